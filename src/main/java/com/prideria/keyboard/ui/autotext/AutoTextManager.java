package com.prideria.keyboard.ui.autotext;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;

import com.prideria.keyboard.model.BaseModel;
import com.prideria.keyboard.model.Translation;
import com.prideria.keyboard.model.WordEntry;
import app.request.ServiceRequesterPool;
import app.request.model.GetRequest;
import app.request.model.PostRequest;
import app.request.model.PutRequest;
import app.ui.MainHandler;
import app.ui.ProgressDialogHelper;
import app.ui.SnackbarHelper;

import com.prideria.keyboard.R;

import java.util.ArrayList;

/**
 * Process-wide singleton that loads, inserts and renames auto text entries through the requester
 * pool. Fetch state lives on the instance and is shared by every caller.
 */
public class AutoTextManager {

    private static AutoTextManager instance;
    private int commandCount;
    private ArrayList<BaseModel> cachedCommands;
    private ArrayList<Translation> userCommands;
    private boolean listLoaded;
    private boolean userLoaded;

    ServiceRequesterPool requestDispatcher;

    private AutoTextManager(ServiceRequesterPool requestDispatcher) {

        this.requestDispatcher = requestDispatcher;
        MainHandler.getInstance();

    }

    /**
     * Only the dispatcher from the first call is kept; later arguments are ignored. Creation has
     * no locking, so it assumes calls from one thread.
     */
    public static AutoTextManager getInstance(ServiceRequesterPool requestDispatcher) {

        if(instance == null) {
            instance = new AutoTextManager(requestDispatcher);
        }

        return instance;
    }


    /**
     * Merges the loaded command lists & calls listener once both lists are loaded.
     *
     * @param listener command fetch listener
     */
    private void notifyIfLoaded(AutoTextFetchListener listener) {

        // The two fetch replies can arrive in either order, so each receiver calls this and only
        // the second one proceeds.
        if(listLoaded && userLoaded) {

            ProgressDialogHelper.hideProgress();
            // Appends userCommands to cachedCommands in place. commandCount was taken before the
            // append, so it marks where the appended entries begin. Example: 10 cached plus 3 more
            // gives a list of 13 with commandCount 10.
            cachedCommands.addAll(userCommands);

            listener.onCommandsFetched(cachedCommands, userCommands, commandCount);
        }

    }


    /**
     * Displays a message in a dialog
     *
     * @param activity activity to display message
     * @param messageId message id
     */
    public void showMessage(Activity activity, int messageId) {

        // Plain message dialog whose single OK button only dismisses it.
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(activity);

        builder.setMessage(activity.getString(messageId));

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Updates the short word of an auto text command
     *
     * @param activity activity
     * @param position index position of the command to update
     * @param wordEntry command text entry
     * @param shortWord short word
     * @param listener command change listener
     */
    public void updateCommandText(Activity activity, int position, WordEntry wordEntry, Editable shortWord,
                                  AutoTextChangeListener listener) {

        // Renames only the short word of an entry, never its expansion. Empty or space-containing
        // input shows a message. An unchanged word does nothing.
        if(TextUtils.isEmpty(shortWord)) {
            showMessage(activity, R.string.invalid_data_text);
            return;
        }

        String shortWordStr = shortWord.toString().trim();
        // Short words must be one token, since the executor reads the word back from the last
        // space before the cursor.
        if(shortWordStr.contains(" ")) {
            showMessage(activity, R.string.remove_space_text);
        }
        else if(TextUtils.isEmpty(shortWordStr))
            showMessage(activity, R.string.invalid_data_text);
        else if(!shortWordStr.equals(wordEntry.getKey())) {

            // This progress dialog is dismissed by the DuplicateChecker or hidden by the put
            // receiver.
            ProgressDialogHelper.showProgress(activity,
                    null, "Updating auto text command...");
            DuplicateChecker checker = new DuplicateChecker(activity, shortWordStr,
                    new UpdateCommandCallback(this, activity, wordEntry, shortWordStr, listener, position));
            checker.checkDuplicate();
        }
    }

    /**
     * Inserts or updates a user auto text.
     * Bails out of the user does not add all inputs.
     *
     * @param activity activity
     * @param position adapter pos
     * @param translation existing translation to update
     * @param shortWordText source text
     * @param expansionText target text
     * @param insertListener insert listener
     * @param changeListener change listener
     */
    public void saveUserCommand(Activity activity, int position, Translation translation,
                                       Editable shortWordText, Editable expansionText, AutoTextInsertListener insertListener,
                                       AutoTextChangeListener changeListener) {

        if(TextUtils.isEmpty(shortWordText) || TextUtils.isEmpty(expansionText)) {
            showMessage(activity, R.string.invalid_data_text);
            return;
        }

        final String shortWord = shortWordText.toString().trim();
        final String expandWords = expansionText.toString().trim();

        if(shortWord.contains(" ")) {
            showMessage(activity, R.string.remove_space_text);
            return;
        }

        // bail out if any data is invalid
        if(TextUtils.isEmpty(shortWord) || TextUtils.isEmpty(expandWords)){
            showMessage(activity, R.string.invalid_data_text);
            return;
        }

        // no existing translation, insert a new one
        if(translation == null) {

            // A new entry is inserted only after both requesters report no row with this short
            // word.
            DuplicateChecker checker = new DuplicateChecker(activity, shortWord,
                    new DuplicateChecker.DuplicateListener() {
                        @Override
                        public void onNoDuplicate() {
                            AutoTextManager.this.insertUserCommand(activity, position,
                                    shortWord, expandWords, insertListener);
                        }

                        @Override
                        public void onDuplicate() {
                            SnackbarHelper.showGreenSnackbar(activity,
                                    "enter key string is duplicate . Please try again with new string.");
                        }
                    });
            checker.checkDuplicate();
        }
        // an actual user translation. check if any change made
        else {

            // if all old data is sam as new, return.
            if(shortWord.equals(translation.getSource()) && expandWords.equals(translation.getTarget()))
                return;

            // only rhs expansion changed
            if(shortWord.equals(translation.getSource())) {
                // The short word is kept, so no duplicate check is needed on this path.
                ProgressDialogHelper.showProgress(activity, null,
                        "Updating user auto text...");
                updateUserCommand(activity, shortWord, expandWords,
                        translation.getSource(), translation.getTarget(), position, changeListener);
            }
            // lhs source changed, with or without the expansion. check for duplicate
            else {

                // The short word changed, so it must be checked for duplicates before the update.
                DuplicateChecker checker = new DuplicateChecker(activity, shortWord,
                        new DuplicateChecker.DuplicateListener() {
                            @Override
                            public void onNoDuplicate() {
                                AutoTextManager.this.updateUserCommand(activity, shortWord, expandWords,
                                        translation.getSource(), translation.getTarget(), position, changeListener);
                            }

                            @Override
                            public void onDuplicate() {
                                SnackbarHelper.showGreenSnackbar(activity,
                                        "enter key string is duplicate . Please try again with new string.");
                            }
                        });
                checker.checkDuplicate();
            }
        }
    }


    /**
     * Inserts a new user command
     * @param activity activity
     * @param position list position
     * @param shortWord source text
     * @param expandedWords expansion text
     * @param listener listener for inserting items.
     */
    public void insertUserCommand(final Activity activity, final int position, final String shortWord,
                                  final String expandedWords, final AutoTextInsertListener listener) {

        // Created and updated timestamps share one value, so a new row's update time equals its
        // creation time.
        ProgressDialogHelper.setMessage("Inserting user auto text...");

        ContentValues cv = new ContentValues();
        cv.put("short_word", shortWord);
        cv.put("expand_words", expandedWords);

        long nowTime = System.currentTimeMillis();
        cv.put("created_timestamp", nowTime);
        cv.put("updated_timestamp", nowTime);

        PostRequest.PostRequestBuilder builder = new PostRequest.PostRequestBuilder();
        builder.setValues(cv);
        builder.setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                // Progress is hidden for every result code, success or not.
                ProgressDialogHelper.hideProgress();

                if(resultCode == 1) {

                    ArrayList<Translation> translations = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                    // A success reply with no rows calls no listener and shows no message.
                    if(translations != null && translations.size() > 0) {

                        Translation translation = translations.get(0);
                        listener.onCommandInserted(translation);
                        SnackbarHelper.showGreenSnackbar(activity, activity.getString(R.string.result_post_user_auto_text));
                    }
                }
                else {
                    AutoTextManager.this.showMessage(activity, R.string.error_post_user_auto_text);
                }
            }
        });

        PostRequest request = builder.build();
        requestDispatcher.getRequester(1).submit(request);
    }

    /**
     *
     * Loads the auto text commands
     *
     * @param activity parent activity
     * @param listener command fetch listener
     */
    public void fetchCommands(final Activity activity, final AutoTextFetchListener listener) {

        // Flags and lists are cleared first so notifyIfLoaded waits for both replies of this
        // fetch.
        listLoaded = false;
        userLoaded = false;

        cachedCommands = null;
        // Stays -1 until the first list arrives.
        commandCount = -1;

        userCommands = null;

        ProgressDialogHelper.showProgress(activity,
                null, "Fetching auto text ...");

        MainHandler handler = MainHandler.getInstance();
        queryCommands(new ResultReceiver(handler) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {


                // Only result code 1 marks this half as loaded. With any other code notifyIfLoaded
                // never reaches the listener, and the progress is hidden.
                if(resultCode == 1) {

                    listLoaded = true;
                    cachedCommands = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                    commandCount = cachedCommands.size();
                    notifyIfLoaded(listener);
                } else {
                    ProgressDialogHelper.hideProgress();
                }
            }
        });

        queryUserCommands(new ResultReceiver(handler) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                if (resultCode == 1) {

                    userLoaded = true;
                    userCommands = resultData.getParcelableArrayList("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT");
                    notifyIfLoaded(listener);
                } else {
                    ProgressDialogHelper.hideProgress();
                }
            }
        });
    }


    /**
     * Updates a user command.
     *
     * @param activity activity
     * @param shortWord new source
     * @param expandWords new destination
     * @param oldShortWord old source
     * @param oldExpandedWords old destination
     */
    public void updateUserCommand(final Activity activity, final String shortWord, final String expandWords,
                                  final String oldShortWord, final String oldExpandedWords,
                                  final int position, final AutoTextChangeListener listener) {

        // The row is matched by the old short word and old expansion together. created_timestamp
        // is left unchanged.
        ProgressDialogHelper.setMessage("Updating user auto text...");

        ContentValues cv = new ContentValues();
        cv.put("short_word", shortWord);
        cv.put("expand_words", expandWords);
        cv.put("updated_timestamp", System.currentTimeMillis());

        PutRequest.PutRequestBuilder builder = new PutRequest.PutRequestBuilder();
        builder.setWhere("short_word=? AND expand_words=?");
        builder.setWhereArgs(new String[]{oldShortWord, oldExpandedWords});
        builder.setValues(cv);
        builder.setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                ProgressDialogHelper.hideProgress();

                if(resultCode == 1) {

                    // The listener gets the new values, not the stored row.
                    listener.onCommandUpdated(position, shortWord, expandWords);
                    SnackbarHelper.showGreenSnackbar(activity, activity.getString(R.string.result_put_user_auto_text));
                }
                else {
                    AutoTextManager.this.showMessage(activity, R.string.error_put_user_auto_text);
                }
            }
        });

        PutRequest request = builder.build();
        requestDispatcher.getRequester(1).submit(request);
    }


    /**
     * Fetches auto text commands from requester 2, newest first.
     * @param listener result listener
     */
    public void queryCommands(ResultReceiver listener) {

        // No filter is set, so every row requester 2 returns is delivered. queryUserCommands
        // does the same against requester 1.
        GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
        builder.setRequiresNetwork(false);
        builder.setSortOrder("updated_timestamp DESC");
        builder.setResultReceiver(listener);
        GetRequest request = builder.build();
        requestDispatcher.getRequester(2).submit(request);
    }

    /**
     * Fetches the user's auto texts from requester 1, newest first.
     *
     * @param listener result listener
     */
    public void queryUserCommands(ResultReceiver listener) {

        GetRequest.GetRequestBuilder builder = new GetRequest.GetRequestBuilder();
        builder.setRequiresNetwork(false);
        builder.setSortOrder("updated_timestamp DESC");
        builder.setResultReceiver(listener);
        GetRequest request = builder.build();
        requestDispatcher.getRequester(1).submit(request);
    }


    /**
     * Listener for auto text command fetch
     */
    public interface AutoTextFetchListener {

        /**
         * Called on command fetch
         *
         * @param defList all fetched commands
         * @param userList user defined strings
         * @param commandCount count of commands before the user strings were added
         */
        void onCommandsFetched(ArrayList<BaseModel> defList, ArrayList<Translation> userList,
                               int commandCount);
    }


    /**
     * Listener for auto text command update
     */
    public interface AutoTextChangeListener {

        /**
         * Called on command updated.
         *
         * @param position position in adapter if applicable
         */
        void onCommandUpdated(int position, String shortString, String expandedString);
    }


    /**
     * Listener for auto text insert
     */
    public interface AutoTextInsertListener {

        /**
         * Called on item inserted
         *
         * @param translation inserted translation
         */
        void onCommandInserted(Translation translation);
    }


    /**
     * Callback class for update operations
     */
    class UpdateCommandCallback implements DuplicateChecker.DuplicateListener {

        /**
         * Duplicate-check callback that renames a command's short word in requester 2. It keeps
         * everything the put receiver needs to report back.
         */
        final Activity activity;
        final AutoTextManager manager;
        final WordEntry entry;
        final String shortWord;
        final AutoTextChangeListener listener;
        final int position;

        UpdateCommandCallback(AutoTextManager manager, Activity activity, WordEntry entry, String shortWord, AutoTextChangeListener listener,
                              int position) {
            this.manager = manager;
            this.activity = activity;
            this.entry = entry;
            this.shortWord = shortWord;
            this.listener = listener;
            this.position = position;
        }

        @Override
        public void onNoDuplicate() {

            String oldKey = entry.getKey();
            ProgressDialogHelper.setMessage("Updating auto text command...");

            ContentValues cv = new ContentValues();
            cv.put("short_word", shortWord);
            // Only the short word and update time change; the expansion stays as stored.
            cv.put("updated_timestamp", System.currentTimeMillis());

            PutRequest.PutRequestBuilder builder = new PutRequest.PutRequestBuilder();
            builder.setWhere("short_word=?");
            // Matched by the old key alone, so every row with that key is renamed.
            builder.setWhereArgs(new String[]{oldKey});
            builder.setValues(cv);
            builder.setResultReceiver(new PutAutoTextResultReceiver(this, MainHandler.getInstance()));

            PutRequest request = builder.build();
            manager.requestDispatcher.getRequester(2).submit(request);
        }

        @Override
        public void onDuplicate() {
            // The DuplicateChecker has already dismissed the progress dialog before this runs.
            SnackbarHelper.showGreenSnackbar(activity, "enter key string is duplicate . Please try again with new string.");
        }

        class PutAutoTextResultReceiver extends ResultReceiver {

            final UpdateCommandCallback callback;

            PutAutoTextResultReceiver(UpdateCommandCallback callback, Handler handler) {

                super(handler);
                this.callback = callback;
            }

            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

                ProgressDialogHelper.hideProgress();

                if(resultCode == 1) {

                    SnackbarHelper.showGreenSnackbar(callback.activity, callback.activity.getString(R.string.result_put_auto_text_command));
                    // A null expansion tells the listener that only the short word changed.
                    callback.listener.onCommandUpdated(callback.position, callback.shortWord, null);
                }
                else {
                    callback.manager.showMessage(callback.activity, R.string.error_put_auto_text_command);
                }
            }
        }
    }
}
