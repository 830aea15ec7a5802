/*
 * Decides whether a short word already exists by sending one short_word=? query to requester 2 and
 * another to requester 1, then merging the two replies through a shared DuplicateState. The first
 * reply that finds a row dismisses the progress dialog and calls onDuplicate. onNoDuplicate is
 * called only by the later of the two replies, and only when neither found a row. Both receivers
 * post to the handler from MainHandler.getInstance().
 */
package com.prideria.keyboard.ui.autotext;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.prideria.keyboard.model.Translation;
import app.request.ServiceRequesterPool;
import app.request.model.GetRequest;
import app.ui.MainHandler;
import app.ui.ProgressDialogHelper;

import java.util.ArrayList;

public class DuplicateChecker {


    private DuplicateListener listener;
    private final String shortWord;
    private final DuplicateState state;

    private final ServiceRequesterPool requestDispatcher;


    /**
     * Checks for duplicate autotext values
     *
     * @param context parent context
     * @param shortWord entered word
     * @param listener listener
     */
    public DuplicateChecker(Context context, String shortWord, DuplicateListener listener) {

        this.shortWord = shortWord;
        this.listener = listener;
        state = new DuplicateState();
        requestDispatcher = ServiceRequesterPool.getInstance(context);
    }


    /**
     * Shared by both receivers: each done flag records that one reply has arrived, and resolved is
     * set once onDuplicate has been reported.
     */
    private class DuplicateState {

        boolean firstQueryDone;
        boolean secondQueryDone;
        boolean resolved;
    }


    private void queryCommandDuplicate() {

        GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
        builder.setWhere("short_word=?");
        builder.setSelectionArgs(new String[]{shortWord});
        builder.setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                // Marked before the result is inspected, so the other receiver sees this reply as
                // arrived even when this one returns early on a duplicate.
                state.firstQueryDone = true;

                if(resultCode == 1) {

                    ArrayList<Translation> result = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                    if(result != null && result.size() > 0) {
                        // If both queries find the word, only the first reply to arrive reports
                        // it; the later one just returns.
                        if(!state.resolved) {
                            ProgressDialogHelper.dismissProgress();
                            listener.onDuplicate();
                            state.resolved = true;
                        }
                        return;
                    }
                }

                // An empty list and a result code other than 1 both count as no match. The first
                // such reply only records itself; the second, seeing the other flag set, reports
                // onNoDuplicate.
                if(state.secondQueryDone) {
                    if(!state.resolved) {
                        ProgressDialogHelper.dismissProgress();
                        listener.onNoDuplicate();
                    }}
            }
        });

        GetRequest request = builder.build();
        requestDispatcher.getRequester(2).submit(request);
    }

    private void queryUserDuplicate() {

        GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
        builder.setWhere("short_word=?");
        builder.setSelectionArgs(new String[]{shortWord});
        builder.setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                state.secondQueryDone = true;

                if (resultCode == 1) {

                    ArrayList<Translation> result = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");

                    if(result != null && result.size() > 0) {
                        if(!state.resolved) {
                            ProgressDialogHelper.dismissProgress();
                            listener.onDuplicate();
                            state.resolved = true;
                        }
                        return;
                    }
                }

                if(state.firstQueryDone) {

                    if(!state.resolved) {
                        ProgressDialogHelper.dismissProgress();
                        listener.onNoDuplicate();
                    }
                }
            }
        });

        GetRequest request = builder.build();
        requestDispatcher.getRequester(1).submit(request);
    }


    /**
     * Checks whether the short word already exists as an auto text command.
     */
    public void checkDuplicate() {

        // An empty word returns before any query, so neither listener method is ever called.
        if (TextUtils.isEmpty(shortWord))
            return;

        ProgressDialogHelper.setMessage("Checking duplicate text ...");

        // Both queries are in flight together and the replies may arrive in either order; the
        // state flags give the same outcome for either order.
        queryCommandDuplicate();
        queryUserDuplicate();
    }


    /**
     * Listener for the duplicate check
     */
    public interface DuplicateListener {

        /**
         * Called if no duplicate record is found.
         */
        void onNoDuplicate();

        /**
         * Called if duplicate record is found.
         */
        void onDuplicate();
    }
}
