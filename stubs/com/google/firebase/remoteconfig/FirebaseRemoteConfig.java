// Stand-in for Firebase Remote Config's FirebaseRemoteConfig (firebase-config is not served). There
// is no config service: fetches complete at once and the getters answer the in-app defaults, read
// from the <defaultsMap> XML (or the map) given to setDefaultsAsync. Like the real SDK, which takes
// its context from FirebaseApp, getInstance() has no context argument; this one reads the XML
// through the running Application (ActivityThread.currentApplication) when a value is first asked for.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE_PATTERN = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance = null;
    private int defaultsResId = 0;
    private Map<String, String> defaults = null;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        defaultsResId = resourceId;
        defaults = null;
        return Tasks.forResult(null);
    }

    /** As in the SDK: in-app defaults given as a map instead of the XML resource. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaultsResId = 0;
        defaults = new HashMap<>();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(true);
    }

    public String getString(String key) {
        String value = getDefaults().get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        return TRUE_PATTERN.matcher(getString(key).trim()).matches();
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private synchronized Map<String, String> getDefaults() {
        if (defaults == null) {
            defaults = new HashMap<>();
            if (defaultsResId != 0) {
                try {
                    Context context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                    readDefaults(context.getResources().getXml(defaultsResId));
                } catch (Exception e) {
                    defaults = null;
                    return new HashMap<>();
                }
            }
        }
        return defaults;
    }

    private void readDefaults(XmlResourceParser parser) throws Exception {
        String tag = null;
        String key = null;
        String value = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                tag = parser.getName();
            } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                key = parser.getText().trim();
            } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                value = parser.getText();
            } else if (event == XmlPullParser.END_TAG) {
                if ("entry".equals(parser.getName()) && key != null) {
                    defaults.put(key, value == null ? "" : value);
                    key = null;
                    value = null;
                }
                tag = null;
            }
        }
        parser.close();
    }
}
