/*
 * Forwards each ringer-mode-change broadcast to a listener without reading the intent, so the
 * listener must query the current mode itself. createIntentFilter supplies the matching filter for
 * registering the receiver.
 */
package app.ringer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class RingerModeReceiver extends BroadcastReceiver {

    private final RingerModeListener ringerModeListener;

    public RingerModeReceiver(RingerModeListener listener) {
        ringerModeListener = listener;
    }

    public IntentFilter createIntentFilter() {
        return new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent and context are ignored; only the notification is passed on.
        ringerModeListener.onRingerModeChanged();
    }

    public interface RingerModeListener {
        void onRingerModeChanged();
    }
}
