package musicapp.tubemusic.com.musicapp;

import android.os.Bundle;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Interface.NotificationCallback;

/**
 * In-app event bus: owners register callbacks for event codes (1 play, 2 pause, 3 resume, 4 play
 * this index) and postNotification calls them at once on the calling thread.
 */
public class NotificationManager {
    private static NotificationManager _instance = null;
    private ArrayList<Registration> _registrations = new ArrayList<>();

    private static class Registration {
        Object owner;
        int event;
        NotificationCallback callback;
    }

    public static NotificationManager getInstance() {
        if (_instance == null) {
            _instance = new NotificationManager();
        }
        return _instance;
    }

    public void registerNotification(Object owner, int event, NotificationCallback callback) {
        Registration registration = new Registration();
        registration.owner = owner;
        registration.event = event;
        registration.callback = callback;
        _registrations.add(registration);
    }

    public void unregisterNotification(Object owner) {
        for (int i = _registrations.size() - 1; i >= 0; i--) {
            if (_registrations.get(i).owner == owner) {
                _registrations.remove(i);
            }
        }
    }

    public void postNotification(int event, Object sender, Bundle bundle) {
        // A copy, so callbacks may register or unregister while the event is delivered.
        for (Registration registration : new ArrayList<>(_registrations)) {
            if (registration.event == event) {
                registration.callback.executeCallback(sender, event, bundle);
            }
        }
    }
}
