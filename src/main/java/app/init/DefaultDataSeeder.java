package app.init;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import app.request.ServiceRequesterPool;
import app.request.model.BulkRequest;
import app.request.model.PostRequest;
import app.ui.MainHandler;
import app.ui.log.AppLog;

import com.prideria.keyboard.R;
import com.prideria.keyboard.provider.database.DatabaseHelper;

/**
 * Seeds default templates and auto-text commands through the request pool; its context comes only
 * from initialize.
 */
public class DefaultDataSeeder {

    private static DefaultDataSeeder instance = null;

    /**
     * The argument only matters on the first call, and the constructor ignores it, so call
     * initialize before any insert.
     */
    public static DefaultDataSeeder getInstance(Context context) {
        if (null == instance) {
            instance = new DefaultDataSeeder(context);
        }
        return instance;
    }

    private Context context = null;

    private static final String LOG_TAG = "a";

    private Context getContext() {
        return context;
    }

    private DefaultDataSeeder(Context context) {

    }

    /**
     * An empty templates array still submits a bulk request with zero rows.
     */
    private void insertTemplates() {
        BulkRequest.BulkRequestBuilder bulkRequestBuilder = new BulkRequest.BulkRequestBuilder();
        String[] templates = context.getResources().getStringArray(R.array.templates);
        ContentValues[] contentValuesArray = new ContentValues[templates.length];
        for (int i = 0; i < templates.length; i++) {
            String templateText = templates[i];
            ContentValues contentValues = new ContentValues();
            contentValues.put("text", templateText);
            // Each row reads the clock separately, so timestamps across rows may differ; created
            // and updated match within a row.
            long now = System.currentTimeMillis();
            contentValues.put("created_timestamp", now);
            contentValues.put("updated_timestamp", now);
            contentValuesArray[i] = contentValues;
        }

        bulkRequestBuilder.setRequiresNetwork(false);
        bulkRequestBuilder.setValues(contentValuesArray);
        // Every result code is logged at error level, on the MainHandler thread.
        ResultReceiver resultReceiver = new ResultReceiver(MainHandler.getInstance()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                AppLog.logError(LOG_TAG, "Result Code : " + resultCode);
            }
        };
        bulkRequestBuilder.setResultReceiver(resultReceiver);
        BulkRequest bulkRequest = bulkRequestBuilder.build();
        ServiceRequesterPool pool = ServiceRequesterPool.getInstance(context);
        pool.getRequester(3).submit(bulkRequest);
    }
    /**
     * Public, but reads the context field, so it needs initialize to have run first.
     */
    public void insertAutoTextCommands() {
        BulkRequest.BulkRequestBuilder bulkRequestBuilder = new BulkRequest.BulkRequestBuilder();
        Resources resources = context.getResources();
        String[] autoTextCommands = resources.getStringArray(R.array.auto_text_commands);
        String[] autoTextCommandDescriptions = resources.getStringArray(R.array.auto_text_commands_short_description);
        String[] longDescriptions = resources.getStringArray(R.array.auto_text_commands_description);
        // Both description arrays are indexed by this array's positions and need at least as many
        // entries.
        ContentValues[] contentValuesArray = new ContentValues[autoTextCommands.length];
        for (int i = 0; i < autoTextCommands.length; i++) {
            String autoTextCommand = autoTextCommands[i];
            String autoTextCommandDescription = autoTextCommandDescriptions[i];
            String longDescription = longDescriptions[i];
            ContentValues contentValues = new ContentValues();
            contentValues.put("short_word",
                    autoTextCommand);
            contentValues.put("short_description",
                    autoTextCommandDescription);
            contentValues.put("long_description",
                    longDescription);
            long now = System.currentTimeMillis();
            contentValues.put("created_timestamp",
                    now);
            contentValues.put("updated_timestamp",
                    now);
            contentValuesArray[i] = contentValues;
        }

        bulkRequestBuilder.setRequiresNetwork(false);
        bulkRequestBuilder.setValues(contentValuesArray);
        ResultReceiver resultReceiver = new ResultReceiver(MainHandler.getInstance()){
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                AppLog.logError(LOG_TAG, "Result Code : " + resultCode);
            }
        };
        bulkRequestBuilder.setResultReceiver(resultReceiver);
        BulkRequest bulkRequest = bulkRequestBuilder.build();
        ServiceRequesterPool pool = ServiceRequesterPool.getInstance(context);
        pool.getRequester(2).submit(bulkRequest);

        // The signature row is a single post on another requester, separate from the bulk insert.
        ContentValues contentValues = new ContentValues();
        contentValues.put("short_word", getContext().getString(R.string.sig));
        contentValues.put("expand_words", getContext().getString(R.string.sig_expand));
        long now = System.currentTimeMillis();
        contentValues.put("created_timestamp", now);
        contentValues.put("updated_timestamp", now);
        PostRequest.PostRequestBuilder builder = new PostRequest.PostRequestBuilder();
        builder.setValues(contentValues);
        // Its result is ignored.
        builder.setResultReceiver(new ResultReceiver(MainHandler.getInstance()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {

            }
        });
        PostRequest postRequest = builder.build();
        pool.getRequester(1).submit(postRequest);
    }

    /**
     * Only the first non-null context is kept; later contexts still reach DatabaseHelper but are
     * not stored.
     */
    public void initialize(Context context) {
        if (null == this.context) {
            this.context = context;
        }
        AppLog.setTag(this.context.getString(R.string.app_log_tag));
        AppLog.setLevel(Log.ERROR);
        // The helper is created before any insert is submitted.
        DatabaseHelper.getInstance(context);
        // Every call submits these inserts again.
        insertAutoTextCommands();
        insertTemplates();
    }
}
