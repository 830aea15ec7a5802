/*
 * Runs keyboard data requests (query, insert, update, delete and bulk insert) on the IntentService
 * worker thread and reports each outcome to the caller's ResultReceiver. onHandleIntent reads the
 * method name, request parcel and resource type from the intent extras. It answers types other
 * than 1, 2 or 3 with result code -1 and otherwise picks a repository for the type. executeRequest
 * stores the intent in pendingIntents under its resource type, then dispatches on the method
 * string with a callback. The callback takes the intent back out and sends the result list, with
 * the original intent, to the receiver carried in that intent.
 */
package com.prideria.keyboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import app.request.model.BaseRequest;
import app.request.model.BulkRequest;
import app.request.model.DeleteRequest;
import app.request.model.GetRequest;
import app.request.model.PostRequest;
import app.request.model.PutRequest;
import keyboard.resolver.PhrasesRepository;
import keyboard.resolver.RequestHandler;
import keyboard.resolver.ResultCallback;
import keyboard.resolver.ShortcutsRepository;
import keyboard.resolver.WordsRepository;
import app.ui.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

public class Service extends BaseIntentService {
    private static final String TAG = Service.class.getSimpleName();
    /**
     * Maps from resource types to the intents of requests that were submitted.
     */
    private HashMap<Integer, Intent> pendingIntents
            = new HashMap<>();

    /**
     * IntentService uses this name for its worker thread.
     */
    public Service() {
        super("Service");
    }

    /**
     * Execute the {@code request} using the {@code requestHandler} and {@code requestMethod}.
     */
    private void executeRequest(final RequestHandler requestHandler,
                                String requestMethod,
                                final int resourceType,
                                Intent intent,
                                BaseRequest request) {
        // Validate the Resource type.
        if (isSupportedResourceType(resourceType)) {
            // stash original intent so we can send result back later
            pendingIntents.put(resourceType, intent);
        } else {
            // whine about unsupported Resource
            getCallbackReceiver(
                createResultBundle(pendingIntents.remove(resourceType)))
                .send(-1,
                    createResultBundle(pendingIntents.remove(resourceType)));
            return;
        }

        // make the request
        ResultCallback resultCallback = new ResultCallback<Parcelable>() {
            @Override
            public void onResult(int resultCode,
                                 ArrayList<Parcelable> result) {
                // Takes the stored intent back out of pendingIntents so the map does not keep
                // finished requests. The map holds one intent per resource type, so this is
                // whichever request of that type was stored last.
                Bundle resultBundle = createResultBundle(pendingIntents.remove(resourceType));
                resultBundle.putParcelableArrayList(
                    "com.mavenworkforce.mavenmate.baseintentservice.EXTRA_RESULT",
                    result);
                // The receiver is read from the service-callback extra of the stored original
                // intent, so every request intent must carry one.
                getCallbackReceiver(resultBundle).send(resultCode, resultBundle);
            }
        };

        // Only these five method strings dispatch. Any other value sends no result and leaves the
        // intent in pendingIntents.
        switch (requestMethod) {
            case "GET":
                // Each cast needs the request parcel to be the subclass that matches its method,
                // or a ClassCastException is thrown.
                requestHandler.handleQuery((GetRequest) request, resultCallback);
                break;
            case "POST":
                requestHandler.handleInsert((PostRequest) request, resultCallback);
                break;
            case "PUT":
                requestHandler.handleUpdate((PutRequest) request, resultCallback);
                break;
            case "DELETE":
                requestHandler.handleDelete((DeleteRequest) request, resultCallback);
                break;
            case "POST_BULK":
                requestHandler.handleBulkInsert((BulkRequest) request, resultCallback);
                break;
        }
    }

    /**
     * @return Return true if Resource is supported resource type else returns false.
     */
    private boolean isSupportedResourceType(int resourceType) {
        // The three accepted values match the three repositories chosen in onHandleIntent.
        return resourceType == 1
            || resourceType == 2
            || resourceType == 3;
    }

    /**
     * Perform the operation associated with the {@code intent}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        AppLog.logError(TAG, "onHandleIntent");
        // parse the intent bundle
        final Bundle extras = intent.getExtras();
        try {
            // The extras use the app's own class loader so getParcelable can rebuild the request
            // classes. If the package context cannot be created, the stack trace is printed and
            // the default loader stays in use.
            extras.setClassLoader(this.createPackageContext(getPackageName(),
                Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY).getClassLoader());
        } catch (Exception e){
            e.printStackTrace();
        }
        String method = extras.getString("com.mavenworkforce.mavenmate.service.EXTRA_METHOD");
        BaseRequest request = extras.getParcelable("com.mavenworkforce.mavenmate.service.EXTRA_REQUEST");
        // A missing type defaults to -1, which fails the check below.
        final int resourceType = extras.getInt("com.mavenworkforce.mavenmate.service.EXTRA_RESOURCE_TYPE", -1);
        AppLog.logError(TAG, "Request  : " + resourceType);
        // Validate the Resource type.
        if (!isSupportedResourceType(resourceType)) {
            // A rejected request is answered with code -1 and a bundle holding only the original
            // intent, with no result list.
            Bundle errorBundle =
                createResultBundle(intent);
            getCallbackReceiver(errorBundle).send(-1, errorBundle);
            return;
        }

        // execute the appropriate request using a fitting handler
        RequestHandler requestHandler;
        switch (resourceType) {
            case 1:
                // Type 1 uses ShortcutsRepository, 2 uses WordsRepository and 3 uses
                // PhrasesRepository, each built fresh per request on the application context.
                requestHandler = new ShortcutsRepository(getApplicationContext());
                break;
            case 2:
                requestHandler = new WordsRepository(getApplicationContext());
                break;
            case 3:
                requestHandler = new PhrasesRepository(getApplicationContext());
                break;
            default:
                getCallbackReceiver(
                    createResultBundle(pendingIntents.remove(resourceType)))
                    .send(-1, createResultBundle(pendingIntents.remove(resourceType)));
                return;
        }

        executeRequest(requestHandler, method, resourceType, intent, request);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logError(TAG, "start");
        // IntentService queues the intent and hands it to onHandleIntent on its worker thread;
        // this override only adds a log line.
        return super.onStartCommand(intent, flags, startId);
    }
}
