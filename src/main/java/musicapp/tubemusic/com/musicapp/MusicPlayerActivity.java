/*
 * Runs the full-screen player screen for one list of audio items and keeps its views in step with
 * MediaPlayerService. onCreate reads the list and a start index, builds the views, binds to the
 * service, and then either starts the service or sends it a play-new-audio broadcast. The service
 * reports back through the OnMusicControlListener callbacks, which update the title, author,
 * favourite and play/pause icons, the artwork and the notification. A main-thread Handler polls
 * the playback position to drive the seekbar and timers. The static instance and _player let other
 * code reach the bound service while this screen exists, and onDestroy clears both.
 */
package musicapp.tubemusic.com.musicapp;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerMusicPlayerAdapter;
import musicapp.tubemusic.com.musicapp.Advertisement.AdmobAds;
import musicapp.tubemusic.com.musicapp.Dialog.DialogAlarm;
import musicapp.tubemusic.com.musicapp.Dialog.DialogVolume;
import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Fragment.MusicPlayer2Fragment;
import musicapp.tubemusic.com.musicapp.Interface.AdmobAdsCallback;
import musicapp.tubemusic.com.musicapp.Interface.OnMusicControlListener;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.NavigationUtil;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class MusicPlayerActivity extends AppCompatActivity
        implements SeekBar.OnSeekBarChangeListener, OnMusicControlListener {

    private static final String TAG = "MusicPlayerActivity";

    /**
     * Action string that playAudio broadcasts when the service already holds a media player;
     * whatever receives it must register for this exact string.
     */
    public static final String BROADCAST_PLAY_NEW_AUDIO = "com.acmesoft.audioplayer.PlayNewAudio";
    /**
     * Set in onCreate and cleared in onDestroy, so getAudioSessionId can reach the bound service
     * from static code only while this activity is alive.
     */
    public static MusicPlayerActivity instance = null;

    ImageView _imageViewBackground;
    Toolbar _toolbar;
    LinearLayout layoutHeader, layoutFooter, layoutDots;
    TextView textViewSongTitle, textViewAuthorTitle;
    SeekBar seekBarMusic;
    TextView textViewTimerStart, textViewTimerEnd;
    ImageButton imageButtonRepeat, imageButtonPrevious, imageButtonPlayPause, imageButtonNext, imageButtonFavourite;
    ProgressBar progressBarLoadingMusic;
    ViewPager viewPager;


    ViewPagerMusicPlayerAdapter viewPagerMusciPlayerAdapter;
    /**
     * Two page layout ids; this class only uses the array's length, to decide how many page dots
     * to draw.
     */
    private int[] arrayIntDots;
    private TextView[] arrayTextDots;
    /**
     * Shared list read from GlobalVariable; index and the service's audio index both point into
     * it.
     */
    private ArrayList<Audio> audioList;
    /**
     * Assigned in onServiceConnected and set back to null on disconnect or destroy, so every
     * control path checks it before use.
     */
    private MediaPlayerService _player = null;
    /**
     * Position in audioList of the current track; -1 until loadAudio, then taken from the intent
     * and later overwritten by the service's index.
     */
    int index = -1;
    /**
     * False when the screen was opened with a negative index; onServiceConnected then pulls the
     * current state from the service once and sets it back to true.
     */
    boolean shouldPlayAudio = true;

    /**
     * Created on the main thread, so updateTimeTask runs on the UI thread and can touch views
     * directly.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: loadAudio must come before initLayout, which reads index and audioList,
        // and initLayout before playAudio, which touches seekBarMusic. Binding is asynchronous, so
        // _player is still null when playAudio runs, which is why playAudio checks
        // GlobalVariable's player instead.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        instance = this;
        loadAudio();
        initLayout();
        bindService();
        playAudio(index, shouldPlayAudio);

        //reset value request fail of admob ads for new request
        AdmobAds.getInstance().resetNumberRequestFail();
    }

    private void initLayout() {
        /** Get background image */
        _imageViewBackground = (ImageView) findViewById(R.id.imageViewBackground);

        /** Setup toolbar */
        _toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The home button enabled here arrives as android.R.id.home in onOptionsItemSelected and
        // goes through onButtonBack.
        setSupportActionBar(_toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /** Init layout header */
        layoutHeader = (LinearLayout) findViewById(R.id.player_header);

        textViewSongTitle = (TextView) findViewById(R.id.musicPlayerSongTitle);
        // Title and author are filled only for a non-negative index into a non-empty list;
        // otherwise a "..." placeholder stays until the service reports a track.
        if (index >= 0 && audioList.size() > 0) {
            textViewSongTitle.setText(audioList.get(index).getTitle());
        } else {
            textViewSongTitle.setText("...");
        }

        progressBarLoadingMusic = (ProgressBar) findViewById(R.id.progressbar_loading_music);

        textViewAuthorTitle = (TextView) findViewById(R.id.musicPlayerAuthor);
        if (index >= 0 && audioList.size() > 0) {
            textViewAuthorTitle.setText(audioList.get(index).getAuthor().getUserName());
        } else {
            textViewAuthorTitle.setText("...");
        }

        /** Init layout ViewPager */
        layoutDots = (LinearLayout) findViewById(R.id.layoutDots);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        /** Init layout footer */
        layoutFooter = (LinearLayout) findViewById(R.id.player_footer);

        seekBarMusic = (SeekBar) findViewById(R.id.seekBar);
        // The bar works in 0–100, so progress is a percentage that Utilities converts to and from
        // milliseconds.
        seekBarMusic.setMax(100);
        seekBarMusic.setOnSeekBarChangeListener(this);

        textViewTimerStart = (TextView) findViewById(R.id.timer_start);
        textViewTimerEnd = (TextView) findViewById(R.id.timer_end);

        imageButtonRepeat = (ImageButton) findViewById(R.id.button_repeat);
        StorageUtil storage = new StorageUtil(getApplicationContext());
        // Repeat icon mirrors the stored preference, which the click listener toggles.
        if (storage.loadRepeat()) {
            imageButtonRepeat.setImageResource(R.drawable.player_cycle_repeat);
        } else {
            imageButtonRepeat.setImageResource(R.drawable.player_cycle_normal);
        }
        imageButtonRepeat.setOnClickListener(onButtonClickListener);

        imageButtonPrevious = (ImageButton) findViewById(R.id.button_previous);
        imageButtonPrevious.setOnClickListener(onButtonClickListener);

        imageButtonPlayPause = (ImageButton) findViewById(R.id.button_play);
        imageButtonPlayPause.setOnClickListener(onButtonClickListener);

        imageButtonNext = (ImageButton) findViewById(R.id.button_next);
        imageButtonNext.setOnClickListener(onButtonClickListener);

        imageButtonFavourite = (ImageButton) findViewById(R.id.button_favourite);
        imageButtonFavourite.setOnClickListener(onButtonClickListener);

        // The favourites list to check depends on the list type: kListMost and kListOffline use
        // getListFavouriteAudio, every other type uses the Newest list. The same split appears in
        // fetchDataFromService, onPlayMusic and the click listener, so change them together.
        if (index >= 0 && audioList.size() > 0) {
            if (GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost ||
                    GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline) {
                int position = checkAudioInListFavouriteAudio(audioList.get(index).getId());
                if (position >= 0) {
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                } else {
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
                }
            } else {
                int position = checkAudioInListFavouriteAudioNewest(audioList.get(index).getId());
                if (position >= 0) {
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                } else {
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
                }
            }
        }

        arrayIntDots = new int[]{
                R.layout.music_player_1_fragment,
                R.layout.music_player_2_fragment,
        };

        // Dot 1 is lit to match setCurrentItem(1) in initPageView; the two must stay in step.
        initLayoutDots(1);
        initPageView();
    }

    /**
     * Rebuilds every dot from scratch: removes old views, adds one dark bullet per page, then
     * lights the dot at the given index. With two pages, index 1 lights the second dot; an index
     * past the end leaves all dots dark. This parameter shadows the field index.
     */
    private void initLayoutDots(int index) {
        arrayTextDots = new TextView[arrayIntDots.length];
        layoutDots.removeAllViews();
        for (int i = 0; i < arrayTextDots.length; i++) {
            arrayTextDots[i] = new TextView(this);
            arrayTextDots[i].setText(Html.fromHtml("&#8226;"));
            arrayTextDots[i].setTextSize(32);
            arrayTextDots[i].setTextColor(getResources().getColor(R.color.color_dot_dark));
            layoutDots.addView(arrayTextDots[i]);
        }

        if (index < arrayTextDots.length) {
            arrayTextDots[index].setTextColor(getResources().getColor(R.color.color_dot_light));
        }
    }

    /**
     * The listener is added after setCurrentItem(1), so that first selection fires no
     * onPageSelected; the explicit log of page 1 keeps page-view logging matching what is on
     * screen.
     */
    private void initPageView() {
        viewPagerMusciPlayerAdapter = new ViewPagerMusicPlayerAdapter(getSupportFragmentManager(), this, GlobalVariable.getInstance().getListAudioStoragePassing(this), audioList);
        viewPager.setAdapter(viewPagerMusciPlayerAdapter);
        viewPager.setCurrentItem(1);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        if (LogFirebase.getInstance() != null) {
            LogFirebase.getInstance().logPageView(String.valueOf(1));
        }
    }

    /**
     * Returns null before binding finishes and after disconnect or destroy.
     */
    public MediaPlayerService getPlayer() {
        return _player;
    }

    /**
     * A missing INDEX_MUSIC extra gives 0 and plays the first track; a negative value, e.g. -1,
     * means show whatever the service is already playing without starting a new track.
     */
    private void loadAudio() {
        audioList = GlobalVariable.getInstance().getListAudioPassing(this);

        /**
         * Load from intent.
         */
        index = getIntent().getIntExtra("INDEX_MUSIC", 0);
        if (index >= 0) {
            shouldPlayAudio = true;
        } else {
            shouldPlayAudio = false;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Detaching the listener stops the service calling into a destroyed activity, and removing
     * updateTimeTask ends the polling loop. The bound flag lives in GlobalVariable and is shared,
     * so it is cleared before unbinding and unbindService runs only when that flag says a binding
     * exists.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        if (_player != null) {
            _player.setMusicControlListener(null);
            _player = null;
        }

        handler.removeCallbacks(updateTimeTask);

        if (GlobalVariable.getInstance().getServiceBound()) {
            GlobalVariable.getInstance().setServiceBound(false);
            unbindService(serviceConnection);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The equalizer entry is dropped when Utilities reports no effects panel; the volume entry
        // always stays.
        getMenuInflater().inflate(R.menu.menu_musicplayer, menu);
        if (!Utilities.hasEffectsPanel(this)) {
            //Remove equalizer, but not volumes
            menu.removeItem(R.id.action_equalizer);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home returns true at once; every other case breaks and falls through to the superclass
        // call at the end.
        switch (item.getItemId()) {
            case android.R.id.home:
                onButtonBack();
                return true;
            case R.id.action_volume:
                DialogVolume dialogVolume = new DialogVolume();
                dialogVolume.show(getFragmentManager(), "DialogVolume");
                break;
            case R.id.action_equalizer:
                NavigationUtil.navigateToEqualizer(MusicPlayerActivity.this);
                break;
            case R.id.action_settings:
                Toast.makeText(getApplicationContext(), "Coming soon", Toast.LENGTH_SHORT).show();
                break;
            case R.id.menu_alarm:
                // The alarm dialog needs the bound service, so nothing opens before binding
                // completes; its callbacks change the icon of the captured menu item.
                if (_player != null) {
                    DialogAlarm dialogAlarm = new DialogAlarm();
                    dialogAlarm.setCallBack(new DialogAlarm.DialogAlarmCallBack() {
                        @Override
                        public void onTurnOnAlarm() {
                            item.setIcon(R.drawable.ic_menu_alarm_on);
                        }

                        @Override
                        public void onTurnOffAlarm() {
                            item.setIcon(R.drawable.ic_menu_alarm_off);
                        }
                    });
                    dialogAlarm.setMediaPlayerService(_player);
                    dialogAlarm.show(getFragmentManager(), "DialogAlarm");
                }
                break;
            case R.id.action_share:
                LogFirebase.getInstance().logEventShare();
                Utilities.share(MusicPlayerActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.share_message));
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        onButtonBack();
    }

    /**
     * The activity closes only from inside turnOffInterstitial; AdmobAds gets the show percentage
     * from Config and a tag naming this screen.
     */
    private void onButtonBack() {
        AdmobAds.getInstance().showInterstitial(Config.getInstance().getPercentShowAds2(), "MusicPlayerActivity", new AdmobAdsCallback() {
            @Override
            public void turnOffInterstitial() {
                transformToBack();
            }
        });
    }

    public void transformToBack() {
        finish();
    }

    // Binding this Client to the AudioPlayer Service
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            _player = binder.getService();
            _player.setMusicControlListener(MusicPlayerActivity.this);
            GlobalVariable.getInstance().setServiceBound(true);
            if (shouldPlayAudio == false) {
                shouldPlayAudio = true;
                fetchDataFromService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            GlobalVariable.getInstance().setServiceBound(false);
            if (_player != null) {
                _player.setMusicControlListener(null);
                _player = null;
            }
        }
    };

    public void bindService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the connection result arrives
        // later in serviceConnection.
        Intent intent = new Intent(this, MediaPlayerService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * With start true, a missing global player or media player means the service is started with
     * the foreground action and index and the spinner is shown; otherwise the new index is
     * broadcast. With start false, a running service is left alone and only a stopped one is
     * started. Either way the bar resets to 0 and polling begins after one second.
     */
    public void playAudio(int audioIndex, boolean start) {

        //Check is service is active
        if (start) {
            if (GlobalVariable.getInstance().getPlayer() == null || GlobalVariable.getInstance().getPlayer().getMediaPlayer() == null) {
                Log.i("AcmeSoft", "startService");
                Intent playerIntent = new Intent(this, MediaPlayerService.class);
                playerIntent.setAction(MediaPlayerService.STARTFOREGROUND_ACTION);
                playerIntent.putExtra("INDEX_MUSIC", audioIndex);
                startService(playerIntent);
                onLoadingMusic(true);
            } else {
                //Service is active
                //Send a broadcast to the service -> PLAY_NEW_AUDIO
                Intent broadcastIntent = new Intent(BROADCAST_PLAY_NEW_AUDIO);
                broadcastIntent.putExtra("INDEX_MUSIC", audioIndex);
                sendBroadcast(broadcastIntent);
            }
        } else {
            if (GlobalVariable.getInstance().getPlayer() == null || GlobalVariable.getInstance().getPlayer().getMediaPlayer() == null) {
                Log.i("AcmeSoft", "startService");
                Intent playerIntent = new Intent(this, MediaPlayerService.class);
                playerIntent.setAction(MediaPlayerService.STARTFOREGROUND_ACTION);
                playerIntent.putExtra("INDEX_MUSIC", audioIndex);
                startService(playerIntent);
                onLoadingMusic(true);
            }
        }

        seekBarMusic.setProgress(0);
        updateProgressBar();
    }

    /**
     * Linear scan by id that returns the first matching position or -1, and -1 for a null list;
     * the click listener uses the position to remove that entry.
     */
    private int checkAudioInListFavouriteAudio(int id) {
        ArrayList<Audio> listFavouriteAudio = GlobalVariable.getInstance().getListFavouriteAudio(this);
        if (listFavouriteAudio == null) {
            return -1;
        }

        for (int i = 0; i < listFavouriteAudio.size(); i++) {
            if (listFavouriteAudio.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Same scan as checkAudioInListFavouriteAudio, but over the Newest favourites list.
     */
    private int checkAudioInListFavouriteAudioNewest(int id) {
        ArrayList<Audio> listFavouriteAudio = GlobalVariable.getInstance().getListFavouriteAudioNewest(this);
        if (listFavouriteAudio == null) {
            return -1;
        }

        for (int i = 0; i < listFavouriteAudio.size(); i++) {
            if (listFavouriteAudio.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Update timer on seekbar
     */
    public void updateProgressBar() {
        // The first tick waits 1000 ms; after that updateTimeTask reposts itself every 200 ms.
        handler.postDelayed(updateTimeTask, 1000);
    }

    /**
     * Background Runnable thread
     */
    private Runnable updateTimeTask = new Runnable() {
        // Views change only while the service reports playing; when paused they keep their last
        // values, but the task still reschedules itself. Progress is scaled to the 0–100 bar, so
        // 50000 ms of a 200000 ms track puts the thumb near 25.
        public void run() {
            long totalDuration = 0;
            long currentDuration = 0;
            if (_player != null && _player.getMediaIsPlaying()) {
                totalDuration = _player.getMediaPlayer().getDuration();
                currentDuration = _player.getMediaPlayer().getCurrentPosition();

                textViewTimerEnd.setText("" + Utilities.milliSecondsToTimer(totalDuration));
                textViewTimerStart.setText("" + Utilities.milliSecondsToTimer(currentDuration));

                int progress = Utilities.getProgressPercentage(currentDuration, totalDuration);
                seekBarMusic.setProgress(progress);
            }

            // Running this thread after 200 milliseconds
            handler.postDelayed(this, 200);
        }
    };

    /**
     * Stop timer updates while the user drags the seekbar
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Without this the next tick would drag the thumb back to the playback position mid-drag.
        handler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * Seek to the position the user released the seekbar at
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Removing before reposting leaves a single copy of the polling task. Progress is turned
        // back into milliseconds from the track duration, so 50 on a 240000 ms track seeks to
        // about the midpoint.
        handler.removeCallbacks(updateTimeTask);
        if (_player != null && _player.getMediaPlayer() != null) {
            int totalDuration = _player.getMediaPlayer().getDuration();
            int currentPosition = Utilities.progressToTimer(seekBar.getProgress(), totalDuration);

            _player.controlSeekTo(currentPosition);
        }

        // update timer progress again
        updateProgressBar();
    }

    /**
     * Called only from onServiceConnected after _player is assigned, so it needs no null check on
     * _player. Taking the index from the service replaces the negative start index, so later
     * favourite clicks point at a real entry. Durations fall back to 0 when the service has no
     * media player yet. The artwork goes to the page 1 fragment the adapter returns.
     */
    private void fetchDataFromService() {
        index = _player.getAudioIndex();

        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putInt("prevIndex", _player.getPrevAudioIndex());

        /** update UI Music Player */
        NotificationManager.getInstance().postNotification(1, this, bundle);

        textViewSongTitle.setText(audioList.get(index).getTitle());
        textViewAuthorTitle.setText(audioList.get(index).getAuthor().getUserName());
        if (GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost ||
                GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline) {
            int position = checkAudioInListFavouriteAudio(audioList.get(index).getId());
            if (position >= 0) {
                imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
            } else {
                imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
            }
        } else {
            int position = checkAudioInListFavouriteAudioNewest(audioList.get(index).getId());
            if (position >= 0) {
                imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
            } else {
                imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
            }
        }

        if (_player.getMediaIsPlaying() == true) {
            imageButtonPlayPause.setImageResource(R.drawable.player_button_pause);
        } else {
            imageButtonPlayPause.setImageResource(R.drawable.player_button_play);
        }

        long totalDuration = 0;
        long currentDuration = 0;
        if (_player.getMediaPlayer() != null) {
            totalDuration = _player.getMediaPlayer().getDuration();
            currentDuration = _player.getMediaPlayer().getCurrentPosition();
        }

        textViewTimerEnd.setText("" + Utilities.milliSecondsToTimer(totalDuration));
        textViewTimerStart.setText("" + Utilities.milliSecondsToTimer(currentDuration));

        int progress = Utilities.getProgressPercentage(currentDuration, totalDuration);
        seekBarMusic.setProgress(progress);

        MusicPlayer2Fragment fragment = (MusicPlayer2Fragment) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(1);
        fragment.setImageResource(audioList.get(index).getArtworkURL());
    }

    @Override
    public void onLoadingMusic(boolean isLoading) {
        if (isLoading == true) {
            // INVISIBLE rather than GONE keeps the spinner's space, so the layout does not shift
            // while loading.
            progressBarLoadingMusic.setVisibility(View.VISIBLE);
        } else {
            progressBarLoadingMusic.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPauseMusic(int index) {
        // Notification code 2 carries only the index, unlike code 1, which also carries prevIndex.
        imageButtonPlayPause.setImageResource(R.drawable.player_button_play);

        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        NotificationManager.getInstance().postNotification(2, this, bundle);
    }

    @Override
    public void onResumeMusic(int index) {
        // Notification code 3 carries only the index, like onPauseMusic.
        imageButtonPlayPause.setImageResource(R.drawable.player_button_pause);

        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        NotificationManager.getInstance().postNotification(3, this, bundle);
    }

    @Override
    public void onStopMusic() {

    }

    @Override
    public void onPlayMusic(int index, int index2) {
        // Stored before the try so the click listener uses the new index even if the UI updates
        // below fail.
        this.index = index;
        // An index outside audioList throws at the first get; the catch ends the method quietly,
        // so the title, favourite icon, artwork and notification all keep their old state.
        try {
            imageButtonPlayPause.setImageResource(R.drawable.player_button_pause);

            textViewSongTitle.setText(audioList.get(this.index).getTitle());
            textViewAuthorTitle.setText(audioList.get(this.index).getAuthor().getUserName());
            if (GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost ||
                    GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline) {
                int position = checkAudioInListFavouriteAudio(audioList.get(this.index).getId());
                if (position >= 0) {
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                } else {
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
                }
            } else {
                int position = checkAudioInListFavouriteAudioNewest(audioList.get(this.index).getId());
                if (position >= 0) {
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                } else {
                    imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
                }
            }

            MusicPlayer2Fragment fragment = (MusicPlayer2Fragment) ((FragmentPagerAdapter) viewPager.getAdapter()).getItem(1);
            fragment.setImageResource(audioList.get(this.index).getArtworkURL());
            Bundle bundle = new Bundle();
            bundle.putInt("index", this.index);
            bundle.putInt("prevIndex", index2);
            NotificationManager.getInstance().postNotification(1, this, bundle);
        } catch (IndexOutOfBoundsException e) {

        }
    }

    public void onArtLoaded(Bitmap bitmap) {
        // Blurring runs in an AsyncTask so it stays off the UI thread; the result is applied in
        // onPostExecute.
        new setBlurredAlbumArt().execute(bitmap);
    }

    /**
     * Passes 12 to Utilities for the blur. Any exception yields null, and a null result leaves the
     * current background untouched.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... loadedArt) {
            Drawable result = null;
            try {
                result = Utilities.createBlurredImageFromBitmap(loadedArt[0], getApplicationContext(), 12);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {
                // If there is already a background, fade into next
                if (_imageViewBackground.getDrawable() != null) {
                    final TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            _imageViewBackground.getDrawable(),
                            result
                    });

                    _imageViewBackground.setImageDrawable(td);
                    td.startTransition(200);
                } else {
                    _imageViewBackground.setImageDrawable(result);
                }
            }
        }
    }


    /**
     * Each page change rebuilds the dots with the new page lit and logs the page number when
     * LogFirebase has an instance.
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            initLayoutDots(position);

            viewPager.setCurrentItem(position);

            if (LogFirebase.getInstance() != null) {
                LogFirebase.getInstance().logPageView(String.valueOf(position));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };


    /**
     * Dispatches by view id. Favourite changes copy the stored list into a new ArrayList, edit the
     * copy and store it through the setter, so the stored list is replaced rather than changed in
     * place. Removal uses the position just found by the matching check method, so the stored list
     * and the check must be the same one.
     */
    View.OnClickListener onButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == imageButtonRepeat.getId()) {
                // Flips the stored repeat preference and the icon together, so initLayout shows
                // the same state next time.
                StorageUtil storage = new StorageUtil(getApplicationContext());
                if (storage.loadRepeat()) {
                    storage.storeRepeat(false);
                    imageButtonRepeat.setImageResource(R.drawable.player_cycle_normal);
                } else {
                    storage.storeRepeat(true);
                    imageButtonRepeat.setImageResource(R.drawable.player_cycle_repeat);
                }
            } else if (id == imageButtonPrevious.getId()) {
                // Previous, play/pause and next do nothing until the service is bound.
                if (_player != null) {
                    _player.controlPreviousMusic();
                }
            } else if (id == imageButtonPlayPause.getId()) {
                if (_player != null) {
                    if (_player.getMediaIsPlaying() == true) {
                        _player.controlPauseMusic();
                    } else {
                        _player.controlResumeMusic();
                    }
                }
            } else if (id == imageButtonNext.getId()) {
                if (_player != null) {
                    _player.controlNextMusic();
                }
            } else if (id == imageButtonFavourite.getId()) {
                if (GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost ||
                        GlobalVariable.getInstance().getTypeListAudio() == GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline) {
                    // Uses the field index, which onPlayMusic and fetchDataFromService keep in
                    // line with the service's track.
                    int position = checkAudioInListFavouriteAudio(audioList.get(index).getId());
                    if (position >= 0) {
                        ArrayList<Audio> listNew = new ArrayList<>();
                        listNew.addAll(GlobalVariable.getInstance().getListFavouriteAudio(MusicPlayerActivity.this));
                        listNew.remove(position);
                        GlobalVariable.getInstance().setListFavouriteAudio(listNew, MusicPlayerActivity.this);

                        imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
                        Toast.makeText(MusicPlayerActivity.this, R.string.notification_remove_to_favourite, Toast.LENGTH_LONG).show();
                    } else {
                        ArrayList<Audio> listNew = new ArrayList<>();
                        listNew.addAll(GlobalVariable.getInstance().getListFavouriteAudio(MusicPlayerActivity.this));
                        listNew.add(audioList.get(index));
                        GlobalVariable.getInstance().setListFavouriteAudio(listNew, MusicPlayerActivity.this);

                        imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                        Toast.makeText(MusicPlayerActivity.this, R.string.notification_add_to_favourite, Toast.LENGTH_LONG).show();
                    }
                } else {
                    int position = checkAudioInListFavouriteAudioNewest(audioList.get(index).getId());
                    if (position >= 0) {
                        ArrayList<Audio> listNew = new ArrayList<>();
                        listNew.addAll(GlobalVariable.getInstance().getListFavouriteAudioNewest(MusicPlayerActivity.this));
                        listNew.remove(position);
                        GlobalVariable.getInstance().setListFavouriteAudioNewest(listNew, MusicPlayerActivity.this);

                        imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites);
                        Toast.makeText(MusicPlayerActivity.this, R.string.notification_remove_to_favourite, Toast.LENGTH_LONG).show();
                    } else {
                        ArrayList<Audio> listNew = new ArrayList<>();
                        listNew.addAll(GlobalVariable.getInstance().getListFavouriteAudioNewest(MusicPlayerActivity.this));
                        listNew.add(audioList.get(index));
                        GlobalVariable.getInstance().setListFavouriteAudioNewest(listNew, MusicPlayerActivity.this);

                        imageButtonFavourite.setImageResource(R.drawable.player_add_to_favorites_on);
                        Toast.makeText(MusicPlayerActivity.this, R.string.notification_add_to_favourite, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Returns -1 when the activity is gone or not yet bound; otherwise the session id comes from
     * the bound service.
     */
    public static int getAudioSessionId() {
        if (instance != null && instance.getPlayer() != null) {
            return instance.getPlayer().getAudioSessionId();
        }

        return -1;
    }
}
