/*
 * Keeps the Application in a static field and starts the image loader, analytics, remote config
 * and ads once per process, before any activity is created.
 */
package musicapp.tubemusic.com.musicapp;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import musicapp.tubemusic.com.musicapp.Advertisement.AdmobAds;
import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Firebase.RemoteConfigFirebase;

/**
 * Sets up once what every screen uses: the image loader, analytics, remote config and ads.
 */
public class MusicApplication extends Application {

    private static MusicApplication _instance = null;

    /**
     * Null until onCreate has run.
     */
    public static MusicApplication getInstance() {
        return _instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;

        // ImageLoader must be initialised before any image is displayed, so it is done here ahead
        // of every screen.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        LogFirebase.initInstance(this);
        RemoteConfigFirebase.initInstance(this);
        AdmobAds.initInstance(this);
    }
}
