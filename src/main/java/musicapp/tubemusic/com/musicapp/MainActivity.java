/*
 * Main screen that hosts MainFragment, opens the player screen behind an interstitial ad and
 * handles the storage-read permission. The floating button and event 4 from NotificationManager
 * both set _indexAudioWillPlay, ask AdmobAds for an interstitial and call transformToMusicPlayer
 * from its callback, which starts MusicPlayerActivity with that index. The permission state is
 * stored through StorageUtil on creation and after each request, and MainFragment is reset once
 * the answer arrives.
 */
package musicapp.tubemusic.com.musicapp;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import musicapp.tubemusic.com.musicapp.Advertisement.AdmobAds;
import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Firebase.RemoteConfigFirebase;
import musicapp.tubemusic.com.musicapp.Fragment.MainFragment;
import musicapp.tubemusic.com.musicapp.Interface.AdmobAdsCallback;
import musicapp.tubemusic.com.musicapp.Interface.NotificationCallback;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

/**
 * Main screen: hosts MainFragment with its five tabs, the floating play button, the search field
 * and the sort menu that the list fragments answer, and asks for the read permission of the Local
 * tab.
 */
public class MainActivity extends AppCompatActivity {

    private final static String TAG = "MainActivity";
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to requestPermission.
     */
    private final static int REQUEST_READ_EXTERNAL_STORAGE = 1;

    private MainFragment _mainFragment;
    FloatingActionButton _floatActionButton;
    /**
     * Read only in transformToMusicPlayer, after the ad callback, so it holds the value set last.
     */
    int _indexAudioWillPlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        _floatActionButton = findViewById(R.id.floatbutton);
        _floatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 sends no chosen track and skips the analytics event in
                // transformToMusicPlayer.
                _indexAudioWillPlay = -1;
                // The player opens only from this callback, so it depends on AdmobAds calling
                // turnOffInterstitial whether or not an ad shows.
                AdmobAds.getInstance().showInterstitial(Config.getInstance().getPercentShowAds1(), TAG, new AdmobAdsCallback() {
                    @Override
                    public void turnOffInterstitial() {
                        transformToMusicPlayer();
                    }
                });
            }
        });

        // Stored at every creation, so a grant changed outside the app is recorded too.
        new StorageUtil(this).storeReadExternalPermission(checkEnablePermission());
        // Asked before the tabs are added, so the remote values reach Config before the first list loads.
        RemoteConfigFirebase.getInstance().fetchData(this);

        // On recreation the fragment manager restores MainFragment itself, so it is found by tag
        // instead of being added twice.
        if (savedInstanceState == null) {
            _mainFragment = new MainFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, _mainFragment, "MainFragment").commit();
        } else {
            _mainFragment = (MainFragment) getSupportFragmentManager().findFragmentByTag("MainFragment");
        }
        AdmobAds.getInstance().resetNumberRequestFail();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered only while resumed; onPause removes every registration owned by this
        // activity, so a paused screen never opens the player.
        NotificationManager.getInstance().registerNotification(this, 4, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int eventCode, Bundle notificationBundle) {
                // getInt yields 0 for a missing index key, so senders must put the index in the
                // bundle.
                _indexAudioWillPlay = notificationBundle.getInt("index");
                AdmobAds.getInstance().showInterstitial(Config.getInstance().getPercentShowAds1(), TAG, new AdmobAdsCallback() {
                    @Override
                    public void turnOffInterstitial() {
                        transformToMusicPlayer();
                    }
                });
            }
        });

        // Checked on each resume, so the button follows a player created or cleared while other
        // screens were in front.
        if (GlobalVariable.getInstance().getPlayer() != null) {
            _floatActionButton.setVisibility(View.VISIBLE);
        } else {
            _floatActionButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationManager.getInstance().unregisterNotification(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Queries from this field are delivered to SearchActivity.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, SearchActivity.class)));
        return true;
    }

    // Up on album detail's toolbar goes back to the album list, as Back does.
    @Override
    public boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    public FloatingActionButton getFloatActionButton() {
        return _floatActionButton;
    }

    public boolean checkEnablePermission() {
        return Utilities.checkPermissionReadExternalEnable(this);
    }

    /**
     * The answer reaches onRequestPermissionsResult of the activity passed in.
     */
    public void requestPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
            // An empty result, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            new StorageUtil(this).storeReadExternalPermission(granted);
            // Reset after the answer is stored, so MainFragment rebuilds with the new value saved.
            _mainFragment.reset();
        }
    }

    public void transformToMusicPlayer() {
        // Logged only for a real track index and only when LogFirebase has an instance.
        if (_indexAudioWillPlay >= 0 && LogFirebase.getInstance() != null) {
            LogFirebase.getInstance().logEventChoosePlayMusic("lv_main_activity");
        }
        Intent intent = new Intent(getBaseContext(), MusicPlayerActivity.class);
        intent.putExtra("INDEX_MUSIC", _indexAudioWillPlay);
        startActivity(intent);
    }
}
