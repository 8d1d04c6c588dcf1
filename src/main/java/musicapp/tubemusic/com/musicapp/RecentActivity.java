/*
 * Shows the recently played audio list, newest first, copying it from a full storage list into the
 * displayed list 20 items at a time as the user scrolls. Each resume registers a handler for
 * notification 4, shows the floating button only when a player exists, and rebuilds the lists
 * through reset and then loadAudio. Tapping a row while online passes the shown list and the
 * storage list to GlobalVariable and posts notification 4 with the row index. The handler keeps
 * that index, shows an interstitial ad, and then opens MusicPlayerActivity. The floating button
 * takes the same ad-then-player path with index -1, and a background task blurs the default
 * background image.
 */
package musicapp.tubemusic.com.musicapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Adapter.RecyclerView_Adapter;
import musicapp.tubemusic.com.musicapp.Advertisement.AdmobAds;
import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Interface.AdmobAdsCallback;
import musicapp.tubemusic.com.musicapp.Interface.NotificationCallback;
import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.Interface.onItemClickListener;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;
import musicapp.tubemusic.com.musicapp.Utils.Connectivity;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class RecentActivity extends AppCompatActivity {
    private static final String TAG = RecentActivity.class.getSimpleName();

    ImageView _imageviewBackground;
    Toolbar _toolbar;
    FloatingActionButton _floatActionButton;

    private FrameLayout _frameLayoutLoadingListMusic;
    private FrameLayout _frameLayoutNetworkError;
    private FrameLayout _frameLayoutListEmpty;
    private RecyclerView_Adapter _recyclerViewAdapter;
    private RecyclerView _recyclerView;
    /**
     * Points to this activity so that anonymous listeners, where this means the listener, can
     * reach it as a Context.
     */
    private RecentActivity _instance = null;

    /**
     * Index that transformToMusicPlayer sends to the player; the floating button sets it to -1 and
     * a row tap sets it to the tapped position.
     */
    int _indexAudioWillPlay;

    /**
     * Holds every recent entry in reverse order; the shown list is always a leading slice of it.
     */
    private ArrayList<Audio> _audioListStorage = new ArrayList<>();
    /**
     * Is the same list object the adapter displays, so changes here followed by a notify call
     * update the view. While a page is loading it can end with a null placeholder.
     */
    private ArrayList<Audio> _audioList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_layout);
        _instance = this;
        initLayout();
        // Resets AdmobAds' count of failed requests each time this screen is created.
        AdmobAds.getInstance().resetNumberRequestFail();
    }

    private void initLayout() {
        _imageviewBackground = (ImageView) findViewById(R.id.imageViewBackground);
        // Loads the image synchronously here; only the blur runs off the main thread, in
        // setBlurredAlbumArt.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.default_background);
        new setBlurredAlbumArt().execute(bitmap);

        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.fragment_more_txt_recently_played);

        _frameLayoutLoadingListMusic = (FrameLayout) findViewById(R.id.layout_progressbar_loading_listmusic);
        _frameLayoutLoadingListMusic.setVisibility(View.GONE);

        _frameLayoutNetworkError = (FrameLayout) findViewById(R.id.layout_network_error);
        _frameLayoutNetworkError.setVisibility(View.GONE);

        _frameLayoutListEmpty = (FrameLayout) findViewById(R.id.layout_list_empty);
        _frameLayoutListEmpty.setVisibility(View.GONE);

        _recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        _recyclerView.setLayoutManager(manager);
        _recyclerViewAdapter = new RecyclerView_Adapter(_audioList, this, _recyclerView, RecyclerView_Adapter.TYPE.RECYCLER_ADAPTER_MAINVIEW);
        _recyclerView.setAdapter(_recyclerViewAdapter);

        _recyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The null entry marks the pending page; the click handler ignores null rows and
                // drops a trailing null before passing the list on.
                _audioList.add(null);
                _recyclerViewAdapter.notifyItemInserted(_audioList.size() - 1);

                // After a one-second delay, removes the placeholder if it is still last, then adds
                // the next page.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (_audioList.size() > 0) {
                            if (_audioList.get(_audioList.size() - 1) == null) {
                                _audioList.remove(_audioList.size() - 1);
                                // After the removal, size() equals the placeholder's old index.
                                _recyclerViewAdapter.notifyItemRemoved(_audioList.size());
                            }
                        }

                        if (loadAudioEachTime()) {
                            _recyclerViewAdapter.notifyDataSetChanged();
                        }
                        // Runs whether or not a page was added, including when storage is
                        // exhausted.
                        _recyclerViewAdapter.setLoaded();
                    }
                }, 1000);
            }
        });

        _recyclerView.addOnItemTouchListener(new CustomTouchListener(this, new onItemClickListener() {
            @Override
            public void onClick(View view, final int pos) {
                if (_audioList.get(pos) != null){
                    if (Connectivity.isConnected(_instance)){
                        // Works on a copy so that removing the placeholder does not change the
                        // displayed list. The copy cannot be empty because pos indexes a row in
                        // it.
                        ArrayList<Audio> _listAudio = new ArrayList<>(_audioList);
                        if (_listAudio.get(_listAudio.size() - 1) == null) {
                            _listAudio.remove(_listAudio.size() - 1);
                        }
                        GlobalVariable.getInstance().setListAudioPassing(_listAudio, _instance);
                        GlobalVariable.getInstance().setListAudioStoragePassing(_audioListStorage, _instance);
                        GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost);

                        Bundle bundle = new Bundle();
                        bundle.putInt("index", pos);
                        // The handler registered in onResume receives this and stores the index.
                        // It is unregistered in onPause, so a post while the screen is paused has
                        // no handler here.
                        NotificationManager.getInstance().postNotification(4, this, bundle);

                    }else {
                        Toast.makeText(_instance, R.string.network_error,Toast.LENGTH_LONG).show();
                    }
                }
            }
        }));

        _floatActionButton = (FloatingActionButton) findViewById(R.id.floatbutton);
        _floatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 tells the player to open without a chosen track.
                _indexAudioWillPlay = -1;
                AdmobAds.getInstance().showInterstitial(Config.getInstance().getPercentShowAds1(), TAG, new AdmobAdsCallback() {
                    @Override
                    public void turnOffInterstitial() {
                        transformToMusicPlayer();
                    }
                });
            }
        });
    }

    public void loadAudio() {
        _audioList.clear();
        _audioListStorage.clear();

        // newest entries first
        ArrayList<Audio> listRecentAudio = GlobalVariable.getInstance().getListRecentAudio(this);
        // Reverses the stored order, so [A, B, C] becomes [C, B, A].
        for (int i = listRecentAudio.size() - 1; i >= 0; i--) {
            _audioListStorage.add(listRecentAudio.get(i));
        }

        // Gives the adapter the full count, not the size of the shown page.
        _recyclerViewAdapter.setTotalAudio(_audioListStorage.size());
        if (loadAudioEachTime()) {
            _recyclerViewAdapter.notifyDataSetChanged();
        }

        // Only ever shows the empty layout; reset is what hides it again.
        if (_audioListStorage.size() == 0)
            showLayoutListEmpty(true);
    }

    // Moves the next page of up to 20 items from storage into the shown list.
    private boolean loadAudioEachTime() {
        if (_audioList.size() < _audioListStorage.size()) {
            int item = 0;
            for (int i = _audioList.size(); item < 20 && i < _audioListStorage.size(); i++, item++) {
                _audioList.add(_audioListStorage.get(i));
            }
            return true;
        }
        return false;
    }

    public void reset() {
        _audioListStorage.clear();
        _audioList.clear();
        // Also removes the current row views before the lists are rebuilt.
        _recyclerView.removeAllViews();

        showLayoutLoadingListMusic(false);
        showLayoutNetworkError(false);
        showLayoutListEmpty(false);

        // Ends by reloading storage and the first page.
        loadAudio();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered again on every resume and paired with the unregister in onPause.
        NotificationManager.getInstance().registerNotification(this,4, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int notification_id, Bundle b) {
                int index = b.getInt("index");
                _indexAudioWillPlay = index;
                AdmobAds.getInstance().showInterstitial(Config.getInstance().getPercentShowAds1(), TAG, new AdmobAdsCallback() {
                    @Override
                    public void turnOffInterstitial() {
                        transformToMusicPlayer();
                    }
                });
            }
        });

        // The button appears only when GlobalVariable holds a player.
        if (GlobalVariable.getInstance().getPlayer() != null) {
            _floatActionButton.setVisibility(View.VISIBLE);
        } else {
            _floatActionButton.setVisibility(View.INVISIBLE);
        }

        // Rebuilds the lists on every resume so the screen reflects the stored recent list at that
        // moment.
        reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NotificationManager.getInstance().unregisterNotification(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showLayoutLoadingListMusic(boolean status) {
        if (status) {
            _frameLayoutLoadingListMusic.setVisibility(View.VISIBLE);
        } else {
            _frameLayoutLoadingListMusic.setVisibility(View.GONE);
        }
    }

    private void showLayoutNetworkError(boolean status) {
        if (status) {
            _frameLayoutNetworkError.setVisibility(View.VISIBLE);
        } else {
            _frameLayoutNetworkError.setVisibility(View.GONE);
        }
    }

    private void showLayoutListEmpty(boolean status) {
        if (status) {
            _frameLayoutListEmpty.setVisibility(View.VISIBLE);
        } else {
            _frameLayoutListEmpty.setVisibility(View.GONE);
        }
    }

    public void transformToMusicPlayer() {
        // Only a chosen track is logged to Firebase; both branches start the player with the
        // stored index or -1.
        if (_indexAudioWillPlay >= 0) {
            if (LogFirebase.getInstance()!=null){
                LogFirebase.getInstance().logEventChoosePlayMusic("lv_recent_activity");
            }
            Intent intent = new Intent(getBaseContext(), MusicPlayerActivity.class);
            intent.putExtra("INDEX_MUSIC", _indexAudioWillPlay);
            startActivity(intent);
        }else  {
            Intent intent = new Intent(getBaseContext(), MusicPlayerActivity.class);
            intent.putExtra("INDEX_MUSIC", -1);
            startActivity(intent);
        }
    }


    /**
     * Blurs the bitmap off the main thread and crossfades the result into the background view.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected Drawable doInBackground(Bitmap... loadedImage) {
            Drawable bitmapDrawable = null;
            try {
                // Any exception leaves the result null, and onPostExecute then keeps the current
                // background.
                bitmapDrawable = Utilities.createBlurredImageFromBitmap(loadedImage[0], getApplicationContext(), 12);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmapDrawable;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                // When an image is already showing, fades from it to the blurred one over 100 ms;
                // otherwise sets the blurred one directly.
                if (_imageviewBackground.getDrawable() != null) {
                    Drawable original = _imageviewBackground.getDrawable();
                    Drawable arrayDrawable[] = new Drawable[2];
                    arrayDrawable[0] = original;
                    arrayDrawable[1] = result;
                    TransitionDrawable transitionDrawable = new TransitionDrawable(arrayDrawable);
                    _imageviewBackground.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(100);
                } else {
                    _imageviewBackground.setImageDrawable(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
