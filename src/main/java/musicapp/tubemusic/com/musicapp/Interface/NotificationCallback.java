/*
 * Callback that NotificationManager calls for an event code an owner registered.
 */
package musicapp.tubemusic.com.musicapp.Interface;

import android.os.Bundle;

public interface NotificationCallback {
    void executeCallback(Object sender, int event, Bundle bundle);
}
