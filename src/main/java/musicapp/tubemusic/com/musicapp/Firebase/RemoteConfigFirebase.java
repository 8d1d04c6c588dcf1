/*
 * Loads Firebase Remote Config values and copies them into the Config singleton. initInstance
 * registers the defaults from an XML resource. fetchData asks for values at most one hour old and,
 * on success, applies them through setupDataFromRemoteConfig. A successful fetch is remembered so
 * later calls skip the network; a failed one leaves the way open to retry.
 */
package musicapp.tubemusic.com.musicapp.Firebase;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;

public class RemoteConfigFirebase {

    public final static String ADD_ARRAY_CLIENT_ID_SC = "add_array_client_id_sc";
    public final static String REMOVE_ARRAY_CLIENT_ID_SC = "remove_array_client_id_sc";
    public final static String ALLOW_SHOW_BANNER_SQUARE = "allow_show_banner_square";
    public final static String ALLOW_SHOW_INTERSTITIAL = "allow_show_interstitial";
    public final static String PERCENT_SHOW_INTERSTITIAL_1 = "percent_show_interstitial_1";
    public final static String PERCENT_SHOW_INTERSTITIAL_2 = "percent_show_interstitial_2";
    public final static String USING_URL_S = "using_url_s";
    public final static String TIME_CREATE_MOST_LISTENING = "time_create_most_listening";
    public final static String TIME_CREATE_NEWEST = "time_create_newest";



    private static RemoteConfigFirebase _instance;

    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;
    /**
     * Set only after a successful fetch, and cleared again on failure so the next fetchData call
     * retries.
     */
    private boolean mIsFetchData = false;
    private Context mContext;

    public static void initInstance(Context context) {
        _instance = new RemoteConfigFirebase(context);
    }

    public static RemoteConfigFirebase getInstance() {
        return _instance;
    }

    private RemoteConfigFirebase(Context context) {
        mContext = context;
        mIsFetchData = false;

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Default settings plus XML defaults, so getters return the bundled values until fetched
        // ones take effect.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

    }

    public void fetchData(final Activity activity) {
        // Once a fetch has succeeded, later calls return without fetching again for the life of
        // this instance.
        if(!mIsFetchData) {
            long cacheExpiration = 3600; // 1 hour in seconds.

            // cacheExpirationSeconds is set to cacheExpiration here, indicating the next fetch request
            // will use fetch data from the Remote Config service, rather than cached parameter values,
            // if cached parameter values are more than cacheExpiration seconds old.
            mFirebaseRemoteConfig.fetch(cacheExpiration)
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                mIsFetchData = true;
                                // After config data is successfully fetched, it must be activated before newly fetched
                                // values are returned.
                                mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Boolean> activation) {
                                        // Read again once the activation is done, so Config gets
                                        // the newly fetched values too.
                                        setupDataFromRemoteConfig();
                                    }
                                });
                                // Meanwhile every key is read and pushed into Config, so Config
                                // reflects whatever values the getters return at this point.
                                setupDataFromRemoteConfig();
                            } else {
                                mIsFetchData = false;
                            }

                        }
                    });
        }
    }
    private void setupDataFromRemoteConfig() {
        {
            String addClientIDs = mFirebaseRemoteConfig.getString(ADD_ARRAY_CLIENT_ID_SC);
            // The value is read as pairs of an id followed by an integer, for example "a,3,b,5"
            // adds a with 3 and b with 5. An empty string adds nothing.
            if(!addClientIDs.isEmpty()) {
                String[] ids = addClientIDs.split(",");
                for(int i = 0; i < ids.length; i += 2) {
                    Config.getInstance().addClientID(ids[i], Integer.parseInt(ids[i + 1]));
                }
            }
        }

        {
            String removeClientIDs = mFirebaseRemoteConfig.getString(REMOVE_ARRAY_CLIENT_ID_SC);
            // An empty value splits into one empty entry, which matches no id, so nothing is
            // removed.
            String[] ids = removeClientIDs.split(",");
            // Walks every entry: "a,b,c,d" removes a, b, c and d.
            for(int i = 0; i < ids.length; ++i) {
                Config.getInstance().removeClientID(ids[i]);
            }
        }


        {
            // Banner and interstitial switches are copied as booleans; a missing key falls back to
            // the XML defaults.
            boolean allowShowBanner = mFirebaseRemoteConfig.getBoolean(ALLOW_SHOW_BANNER_SQUARE);
            Config.getInstance().setAllowShowBannerSquare(allowShowBanner);
        }

        {
            boolean allowShowInterstitial = mFirebaseRemoteConfig.getBoolean(ALLOW_SHOW_INTERSTITIAL);
            Config.getInstance().setAllowShowInterstital(allowShowInterstitial);
        }

        // percent ads
        {
            {
                // Remote Config returns a long; it is narrowed to int for Config.
                long tempParam = mFirebaseRemoteConfig.getLong(PERCENT_SHOW_INTERSTITIAL_1);
                Config.getInstance().setPercentShowAds1((int)tempParam);
            }

            {
                long tempParam = mFirebaseRemoteConfig.getLong(PERCENT_SHOW_INTERSTITIAL_2);
                Config.getInstance().setPercentShowAds2((int)tempParam);
            }
        }
        {
            boolean usingUrls = mFirebaseRemoteConfig.getBoolean(USING_URL_S);
            Config.getInstance().setUsingURLS(usingUrls);
        }
        {
            // Both time values are passed to Config as the raw strings with no parsing here.
            String timeMostListening = mFirebaseRemoteConfig.getString(TIME_CREATE_MOST_LISTENING);
            Config.getInstance().setTimeCreateMostListening(timeMostListening);
        }
        {
            String timeCreateNewest = mFirebaseRemoteConfig.getString(TIME_CREATE_NEWEST);
            Config.getInstance().setTimeCreateNewest(timeCreateNewest);
        }


    }
}
