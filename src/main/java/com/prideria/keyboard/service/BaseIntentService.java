package com.prideria.keyboard.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * A subclass of IntentService that uses its Intents to store
 * the request/result send/return paths.
 */
public class BaseIntentService
        extends IntentService {

    public BaseIntentService(String name) {
        super(name);
    }

    /**
     * Create a Bundle to send or return to the original caller {@code callerRequestIntent}.
     */
    protected Bundle createResultBundle(Intent callerRequestIntent) {
        // The caller's intent goes into the bundle so getCallbackReceiver can later pull the
        // receiver back out of it.
        Bundle retBundle = new Bundle();

        // stash caller's original intent so we can send result back later
        retBundle.putParcelable(
                "com.mavenworkforce.mavenmate.baseintentservice.EXTRA_ORIGINAL_INTENT",
                callerRequestIntent);
        return retBundle;
    }

    /**
     * Extract the caller {@code ResultReceiver} {@link ResultReceiver} from the
     * {@code Bundle bundle}.
     */
    protected ResultReceiver getCallbackReceiver(Bundle bundle) {
        // If the bundle has no original intent, this throws NullPointerException. An intent
        // without the callback extra yields null instead.
        Intent originalIntent =
                bundle.getParcelable(
                        "com.mavenworkforce.mavenmate.baseintentservice.EXTRA_ORIGINAL_INTENT");
        return originalIntent
                .getParcelableExtra("com.mavenworkforce.mavenmate.baseintentservice.EXTRA_SERVICE_CALLBACK");
    }

    /**
     * Hook method called when an Intent is handled.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // no op -- meant to be overridden in subclasses
    }
}
