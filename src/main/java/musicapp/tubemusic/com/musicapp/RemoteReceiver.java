/*
 * Receives media button broadcasts and only writes log lines, adding a second line when play/pause
 * is pressed; playback is never changed.
 */
package musicapp.tubemusic.com.musicapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class RemoteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("AppLog","RemoteReceiver onReceive");

        String action = intent.getAction();
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Checking ACTION_DOWN logs a press once rather than again on key release.
            if ((keyEvent != null) && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                Log.i("AppLog","RemoteReceiver onReceive KEYCODE_MEDIA_PLAY_PAUSE");
            }
        }
    }
}
