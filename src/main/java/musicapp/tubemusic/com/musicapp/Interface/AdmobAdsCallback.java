package musicapp.tubemusic.com.musicapp.Interface;

/**
 * Told once the interstitial is closed or was not shown.
 */
public interface AdmobAdsCallback {
    void turnOffInterstitial();
}
