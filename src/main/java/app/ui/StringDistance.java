/*
 * Computes a case-insensitive edit distance in which an insertion, deletion, substitution or swap
 * of two adjacent characters each costs one, using a full table of prefix distances. A nested
 * helper runs an operation once and, on OutOfMemoryError, requests garbage collection and pauses
 * before returning false or rethrowing.
 */
package app.ui;

import android.util.Log;

/**
 * Edit distance calculation.
 */
public class StringDistance {

    public static int distance(CharSequence str1, CharSequence str2) {
        if (str1 == null || str2 == null) {
            throw new IllegalArgumentException("editDistance: Arguments should not be null.");
        }
        // Cell [i][j] holds the distance between the first i chars of str1 and the first j of
        // str2, so memory grows with the product of both lengths; an empty argument yields the
        // other argument's length.
        int[][] distance = new int[str1.length() + 1][str2.length() + 1];

        // base cases
        for (int i1 = 0; i1 <= str1.length(); i1++)
            distance[i1][0] = i1;
        for (int j1 = 0; j1 <= str2.length(); j1++)
            distance[0][j1] = j1;

        for (int i = 0; i < str1.length(); i++) {
            for (int j = 0; j < str2.length(); j++) {
                char c1 = Character.toLowerCase(str1.charAt(i));
                char c2 = Character.toLowerCase(str2.charAt(j));
                int cost = c1 == c2 ? 0 : 1;
                distance[i + 1][j + 1] = Math.min(Math.min(distance[i][j + 1] + 1,
                        distance[i + 1][j] + 1),
                        distance[i][j] + cost);
                // adjacent transposition
                if (i > 0 && j > 0 && (c1 == Character.toLowerCase(str2.charAt(j - 1))) && (c2 == Character.toLowerCase(str1.charAt(i - 1)))) {
                    // Example: for "ab" against "BA", the three basic moves give 2 at the last
                    // cell, but the swap test matches, and d[0][0] plus cost 1 lowers the result
                    // to 1.
                    distance[i + 1][j + 1] = Math.min(distance[i + 1][j + 1], distance[i - 1][j - 1] + cost);
                }
            }
        }
        return distance[str1.length()][str2.length()];
    }

    public static class MemoryRetrier {
        private static MemoryRetrier instance = new MemoryRetrier();
        /**
         * Shared by every caller of the static instance; execute sets it back to zero before each
         * run.
         */
        private int retryCount = 0;

        public MemoryRetrier() {
        }

        public static MemoryRetrier getInstance(){
            return instance;
        }

        /**
         * Requests garbage collection when the count is even and gives up once the count exceeds
         * 5; otherwise it counts one more attempt and sleeps one second. An interrupted sleep also
         * returns false.
         */
        private boolean backOff(String operation, Throwable e) {
            if (retryCount % 2 == 0) {
                System.gc();
            }

            if (retryCount > 5) return false;

            retryCount++;
            // retry
            try {
                Thread.sleep(1000);
                return true;
            } catch (InterruptedException e1) {
                Log.e(operation, "Sleep was interrupted.");
                return false;
            }
        }

        private void reset(){
            retryCount = 0;
        }
        /**
         * Only OutOfMemoryError is caught, and other throwables pass through. After that error the
         * method returns false, unless backOff returned false and rethrowExceptionIfFailed is set,
         * in which case the error is rethrown.
         */
        public boolean execute(String operation, Operation queryAction, boolean rethrowExceptionIfFailed) {
            reset();
            try {
                queryAction.perform();
                return true;
            } catch (OutOfMemoryError e) {
                Log.w(operation, "WOW! No memory for operation... I'll try to release some.");
                if (!backOff(operation, e) && rethrowExceptionIfFailed) {
                    throw e;
                } else {
                    return false;
                }
            }
        }

        public interface Operation {
            void perform();
        }
    }

}
