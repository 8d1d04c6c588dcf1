/*
 * Wraps Firebase Analytics in a process-wide instance that sends one named event per user action.
 * initInstance must run first; until then getInstance returns null. Each method builds a Bundle of
 * parameters and logs it only when the analytics object exists. Load-error events are capped per
 * instance.
 */
package musicapp.tubemusic.com.musicapp.Firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class LogFirebase {
    private static LogFirebase _instance = null;
    private FirebaseAnalytics mFirebaseAnalytics = null;

    /**
     * Each call replaces the shared instance with a new one, which also resets the load-error
     * counter.
     */
    public static void initInstance(Context context) {
        _instance = new LogFirebase(context);
    }
    private LogFirebase(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public static LogFirebase getInstance() {
        return  _instance;
    }

    /**
     * Uses the standard select-content event, with the category as both item id and item name.
     */
    public void logEventChooseCategory(String category) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, category);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, category);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "category");
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    public void logEventOpenAnotherApp(String app) {
        Bundle params = new Bundle();
        params.putString("source", app);
        params.putInt("value", 1);
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("another_app", params);
    }

    public void logEventRate(String source) {
        Bundle params = new Bundle();
        params.putString("source", source);
        params.putInt("value", 1);
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("rate_app", params);
    }

    public void logEventButtonSearch(String queryTerm) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SEARCH_TERM, queryTerm);
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
    }
    public void logEventChoosePlayMusic(String fromScreen) {
        Bundle params = new Bundle();
        params.putString("source", fromScreen);
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("choose_play_music", params);
    }

    public void logEventRequestSoundClound(String from) {
        Bundle params = new Bundle();
        params.putInt("value", 1);
        params.putString("source", from);
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("request_soundclound_music", params);
    }

    /**
     * Upper limit on load-error events sent by one instance.
     */
    public final static int DEFINE_NUMBER_LOG_EVENT_ERROR_LOAD_MUSIC = 5;
    private int _numberLogEventErrorLoadMusic = 0;
    public void logEventErrorLoadMusic(String what) {
        // The counter rises before sending, so calls 1 through 5 are logged and call 6 onward are
        // dropped until initInstance runs again.
        if(_numberLogEventErrorLoadMusic < DEFINE_NUMBER_LOG_EVENT_ERROR_LOAD_MUSIC) {
            ++_numberLogEventErrorLoadMusic;
            Bundle params = new Bundle();
            params.putString("what", what);
            if(mFirebaseAnalytics != null)
                mFirebaseAnalytics.logEvent("mp_error_load_music", params);
        }
    }

    public void logEventShowAds(String what) {
        Bundle params = new Bundle();
        params.putString("screen", what);
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("show_ads", params);
    }

    public void logPageView(String adsNumber) {
        Bundle bundle = new Bundle();
        bundle.putString("index", adsNumber);
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("pageview", bundle);
    }

    /**
     * Sends the event with an empty parameter bundle.
     */
    public void logEventShare() {
        Bundle bundle = new Bundle();
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("share", bundle);
    }

    public void logEventOpenAppDeeplink(String data) {
        Bundle params = new Bundle();
        params.putString("data", data);
        if(mFirebaseAnalytics != null)
            mFirebaseAnalytics.logEvent("open_deeplink", params);
    }
}
