/*
 * Sends data requests to the app's background service as intents, one requester per resource type.
 * Each send records a random request id as pending for the type, and while it is pending further
 * sends return that same id instead of starting the service again. The service answers through a
 * ResultReceiver built here, and onResultReceived clears the pending entry and passes the result
 * on to the receiver carried inside the original request.
 */
package app.request;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import app.request.model.BaseRequest;
import app.request.model.BulkRequest;
import app.request.model.DeleteRequest;
import app.request.model.GetRequest;
import app.request.model.PostRequest;
import app.request.model.PutRequest;

import app.ui.log.AppLog;

import com.prideria.keyboard.service.Service;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ServiceRequester{
    private static final String TAG = "a";

    private Context context;
    private int resourceType;
    /**
     * Keyed by resourceType, which is fixed for the instance, so it holds at most one entry;
     * sendRequest and onResultReceived share it and both are synchronized.
     */
    private Map<Integer, Long> pendingRequests = new HashMap<>();


    public long sendBulk(BulkRequest request) {
        return sendRequest("POST_BULK", request);
    }
    public long sendDelete(DeleteRequest request) {
        return sendRequest("DELETE", request);
    }
    public long sendGet(GetRequest request) {
        return sendRequest("GET", request);
    }
    public long sendPost(PostRequest request) {
        return sendRequest("POST", request);
    }
    public long sendPut(PutRequest request) {
        return sendRequest("PUT", request);
    }
    /** Sends the request by the method its class stands for. */
    public long submit(BaseRequest request) {
        if (request instanceof BulkRequest bulk) return sendBulk(bulk);
        if (request instanceof PostRequest post) return sendPost(post);
        if (request instanceof PutRequest put) return sendPut(put);
        if (request instanceof DeleteRequest delete) return sendDelete(delete);
        // Anything that is not one of the four checked types reaches this cast, so a BaseRequest
        // subclass other than GetRequest throws ClassCastException here.
        return sendGet((GetRequest) request);
    }

    /**
     * Runs on whichever thread delivers the result, because the callback was created without a
     * Handler.
     */
    public synchronized void onResultReceived(int resultCode, Bundle resultData){
        Intent originalIntent = resultData.getParcelable("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_ORIGINAL_INTENT");

        if (originalIntent != null) {
            originalIntent.getLongExtra("REQUEST", 0L);
            // Removing the entry lets the next send for this type start a new request; if the
            // bundle lacks the original intent, the entry stays and later sends keep returning the
            // old id.
            pendingRequests.remove(resourceType);
            BaseRequest request = originalIntent.getParcelableExtra("com.mavenworkforce.mavenmate.service.EXTRA_REQUEST");
            // The request's own receiver gets the same code and bundle unchanged.
            ResultReceiver receiver = request.getResultReceiver();
            if (receiver != null) {
                receiver.send(resultCode, resultData);
            }
        }
    }

    public ServiceRequester(Context context, int resourceType) {
        this.context = context;
        this.resourceType = resourceType;
    }
    private long generateRequestId() {
        // Only the low 64 bits of a random UUID are kept, so ids are random longs that may be
        // negative.
        return UUID.randomUUID().getLeastSignificantBits();
    }
    private synchronized long sendRequest(String method, BaseRequest request) {
        // isNetworkRequestSupported returns false, so every request flagged as needing network
        // ends here with -1 and no intent is sent.
        if ((request.isRequiresNetwork()) && (!isNetworkRequestSupported())) {
            return -1L;
        }
        if (this.pendingRequests.containsKey(this.resourceType)) {
            AppLog.logError(TAG, "Pending Request Request : " + this.resourceType);
            return this.pendingRequests.get(this.resourceType);
        }
        long requestId = generateRequestId();
        this.pendingRequests.put(this.resourceType, requestId);
        // The intent carries the id, resource type, method name, reply callback and the parcelled
        // request, which the result path later reads back from the original intent.
        Intent intent = new Intent(this.context, Service.class);
        intent.putExtra("REQUEST", requestId);
        intent.putExtra("com.mavenworkforce.mavenmate.service.EXTRA_RESOURCE_TYPE", this.resourceType);
        intent.putExtra("com.mavenworkforce.mavenmate.service.EXTRA_METHOD", method);
        intent.putExtra("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_SERVICE_CALLBACK", createCallback());
        intent.putExtra("com.mavenworkforce.mavenmate.service.EXTRA_REQUEST", request);
        this.context.startService(intent);
        return requestId;
    }

    private ResultReceiver createCallback() {
        // A null Handler makes onReceiveResult run directly on the delivering thread instead of
        // being posted to a looper.
        return new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData)
            {
                onResultReceived(resultCode, resultData);
            }
        };
    }

    private boolean isNetworkRequestSupported() {
        Log.e(TAG, "Not Implement for network request");
        return false;
    }
}
