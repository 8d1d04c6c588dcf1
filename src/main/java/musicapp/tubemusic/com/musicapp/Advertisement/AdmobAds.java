/*
 * Manages one app-wide interstitial ad. initInstance builds the single instance, which starts the
 * Mobile Ads SDK and begins loading an ad; later callers reach it through getInstance.
 * showInterstitial rolls a percentage chance and shows the ad only if one is already loaded;
 * otherwise it reports completion at once through the callback. The ad listener reloads after each
 * close and retries a failed load once, sharing its failure counter with resetNumberRequestFail.
 */
package musicapp.tubemusic.com.musicapp.Advertisement;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import java.util.Random;

import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Interface.AdmobAdsCallback;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;

public class AdmobAds {
    private static final String TAG = "Admob";
    /**
     * Stays null until initInstance runs, so getInstance returns null before then. Calling
     * initInstance again replaces the instance and its ad.
     */
    private static AdmobAds _instance = null;
    private Context _context;
    private InterstitialAd _interstitialAd;
    private int _numberInterstitialAdLoadFailed;
    /**
     * Holds the callback of the latest showInterstitial call. It is cleared only after the ad
     * closes; otherwise it is kept until the next call replaces it.
     */
    private AdmobAdsCallback _callback;
    private static final boolean TEST = false;

    public static AdmobAds getInstance() {
        return _instance;
    }

    public static void initInstance(Context context) {
        _instance = new AdmobAds(context);
    }

    private AdmobAds(Context context) {
        _context = context;
        _callback = null;
        //- Khoi tao admob
        MobileAds.initialize(_context);

        //- Khoi tao quang cao
        initAds();
    }

    private void initAds() {
        _numberInterstitialAdLoadFailed = 0;

        /* INTERSTITIAL AD - MAN HINH */
        String interstitial_ad_id = _context.getResources().getString(R.string.admob_interstitial_id);
        _interstitialAd = new InterstitialAd(_context);
        _interstitialAd.setAdUnitId(interstitial_ad_id);
        _interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads right after closing so that the next showInterstitial can find a loaded
                // ad.
                requestNewInterstitial();
                if (_callback != null) {
                    _callback.turnOffInterstitial();
                    // Cleared so that the close of a later ad does not notify this caller a second
                    // time.
                    _callback = null;
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d(TAG, "Interstital onAdFailedToLoad " + loadAdError.getMessage());
                _numberInterstitialAdLoadFailed++;
                // Allows one automatic retry: the first failure (count 1) reloads, and the second
                // (count 2) stops. Loading resumes only after resetNumberRequestFail sets the
                // count back to 0.
                if (_numberInterstitialAdLoadFailed <= 1) {
                    requestNewInterstitial();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "Interstital onAdLoaded");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

        //- Request ad
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        // Loads nothing when the config disallows interstitials. isLoaded then stays false, so
        // showInterstitial goes straight to the callback.
        if (!Config.getInstance().getAllowShowInterstital()){
            return;
        }
        // Skips a new request while an ad is already loaded or still loading.
        if (!_interstitialAd.isLoaded() && !_interstitialAd.isLoading()) {

            AdRequest adRequestInterstitial = new AdRequest.Builder().build();

            _interstitialAd.loadAd(adRequestInterstitial);
        }
    }

    public void resetNumberRequestFail(){
        _numberInterstitialAdLoadFailed = 0;
    }

    public void showInterstitial(int percent, String place, AdmobAdsCallback callback) {
        _callback = callback;
        // select runs from 0 to 99, so percent is the chance of showing. With 30, the ad shows
        // when select is 0 to 29; 0 never shows it, and 100 or more always tries.
        int select = new Random().nextInt(100);
        if (select < percent) {
            if (_interstitialAd.isLoaded()) {
                if (LogFirebase.getInstance() != null) {
                    LogFirebase.getInstance().logEventShowAds(place);
                }
                _interstitialAd.show();

            } else {
                // No ad is ready, so start a load for next time and let the caller continue
                // immediately.
                requestNewInterstitial();
                if (_callback != null) {
                    _callback.turnOffInterstitial();
                }

            }
        } else {
            if (_callback != null) {
                _callback.turnOffInterstitial();
            }
        }
    }
}
