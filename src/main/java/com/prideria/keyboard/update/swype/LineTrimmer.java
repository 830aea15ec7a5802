/*
 * Runs on its own thread to shorten the swype trail from its oldest end. While the manager's point
 * vector is non-empty and running stays set, it removes one x,y pair under the vector's lock, asks
 * the manager to redraw, then sleeps. Clearing running through setRunning ends the loop at its
 * next check.
 */
package com.prideria.keyboard.update.swype;

import android.util.Log;

import java.util.Vector;

class LineTrimmer extends Thread {
    private final SwypeManager manager;
    private volatile boolean running;
    public long delay;

    LineTrimmer(SwypeManager manager) {
        this.manager = manager;
        delay = 22;
    }

    void setRunning(boolean status) {
        running = status;
    }

    boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        try {
            Log.i("SWYPE_LINE_TRIMMER", "start Trimming the line");
            while (manager.getPoints() != null && manager.getPointCount() > 0 && running) {
                Vector<Float> points = manager.getPoints();
                synchronized (points) {
                    points.remove(0);
                    if (points.size() > 0) points.remove(0);
                }
                manager.invalidateView();

                int pointCount = points.size();
                // A longer trail is trimmed faster: 150 floats give 22 - 15 = 7 ms, and anything
                // above 200 floats gives 3 ms.
                delay = pointCount > 200 ? 3 : 22 - (pointCount / 10);

                Thread.sleep(delay);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        running = false;
        super.run();
    }
}
