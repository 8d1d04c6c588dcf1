/*
 * Plays a playlist of Audio tracks with MediaPlayer inside an Android service, streaming remote
 * tracks or opening local files, and accepts commands from start intents, a bound client, a media
 * session, notification actions and broadcasts. A start-foreground command loads the playlist from
 * GlobalVariable, picks the track index from the intent or from StorageUtil, requests audio focus,
 * then builds the media session and the player. prepareAsync leads to onPrepared, which starts
 * playback and posts the media notification that puts the service in the foreground. Track changes
 * go through setAudioIndex, which updates audioIndex, prevAudioIndex and the per-track state, and
 * then store the index and re-initialise the player. Phone calls, noisy-audio broadcasts and focus
 * loss pause playback, while the stop action, the stop session command and an expiring countdown
 * either stop the service or only pause it, depending on GlobalVariable's app-exited value.
 */
package musicapp.tubemusic.com.musicapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Interface.OnMusicControlListener;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.MyCountDownTimer;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

/**
 * The service registers itself as each MediaPlayer listener in initMediaPlayer and as the focus
 * listener in requestAudioFocus, so all player and focus events arrive in the overrides below.
 */
public class MediaPlayerService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Created lazily by initMediaPlayer and then reused for every track, with reset before each
     * new source; while it is null the public control methods return false.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Optional UI callback supplied by a bound client; every call site checks it for null, and
     * onDestroy clears it.
     */
    private OnMusicControlListener musicControlListener = null;
    private MediaSessionCompat mediaSession = null;
    /**
     * Taken from the session's own controller, so handleIncomingActions reaches the same session
     * callback that external media controls use.
     */
    private MediaControllerCompat.TransportControls transportControls;

    private AudioManager audioManager = null;
    /**
     * One binder per service instance; every bind returns it.
     */
    private final IBinder iBinder = new LocalBinder();

    /**
     * Position in audioList of the current track; prevAudioIndex holds the value it had before the
     * last setAudioIndex call, and both are passed to onPlayMusic.
     */
    private int audioIndex = 0;
    private int prevAudioIndex = 0;
    /**
     * Re-read from GlobalVariable on each start-foreground command; the index checks throughout
     * compare against its size.
     */
    private ArrayList<Audio> audioList= null;
    /**
     * The track loaded into the player, read by initMediaPlayer for the source and by
     * updateMetaData and the notification for the title and author.
     */
    private Audio activeAudio = null;

    /**
     * Becomes true when buildMediaStyleNotification calls startForeground and false wherever
     * stopForeground is called; focus loss and incoming calls pause playback only while it is
     * true.
     */
    boolean startForground;

    //Handle incoming phone calls
    private boolean ongoingCall = false;
    /**
     * Set in onCreate and unregistered in onDestroy; its callback uses ongoingCall to remember
     * that a call caused the pause, so only those pauses are resumed when the call ends.
     */
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;

    /**
     * Written by onError and read then reset by onCompletion, so a failed load does not move on to
     * the next track.
     */
    ERROR_LOAD_MEDIAPLAYER _errorLoadMediaPlayer = ERROR_LOAD_MEDIAPLAYER.NONE;
    /**
     * Non-null only between startCountDownTimer and either the timer's finish or
     * stopCountDownTimer.
     */
    MyCountDownTimer _countDownTimer = null;


    /***************************************************************************************************
     ***************************************************************************************************
     **   Override method
     ***************************************************************************************************
     **************************************************************************************************/
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("MusicPlayer", "Service onBind");
        // Each bind receives the same LocalBinder, whose getService hands the client this
        // instance, so bound clients call the public control methods directly.
        return iBinder;
    }
    // called when the system first creates a service
    @Override
    public void onCreate() {
        Log.i("MusicPlayer", "Service onCreate");
        super.onCreate();
        // Publishes this instance through the GlobalVariable singleton; onDestroy sets it back to
        // null.
        GlobalVariable.getInstance().setPlayer(this);
        //Handle incoming phone calls
        callStateListener();
        //ACTION_AUDIO_BECOMING_NOISY -- change in audio outputs -- BroadcastReceiver
        registerBecomingNoisyReceiver();
        //Listen for new Audio to play -- BroadcastReceiver
        register_playNewAudio();

    }

    public OnMusicControlListener getMusicControlListener() {
        return musicControlListener;
    }

    /**
     * The listener receives loading, play, pause, resume and stop events; passing null silences
     * them.
     */
    public void setMusicControlListener(OnMusicControlListener musicControlListener) {
        this.musicControlListener = musicControlListener;
    }

    // called every time a client starts the service by calling startService()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, runs no branch, and the method only
        // returns START_STICKY.
        if(intent != null) {
            if (intent.getAction().equals(MediaPlayerService.STARTFOREGROUND_ACTION)) {
                Log.i("MusicPlayer", "Service onStartCommand STARTFOREGROUND_ACTION");
                try {
                    // The playlist is fetched again on every start-foreground command, so it
                    // reflects whatever GlobalVariable holds at that moment.
                    audioList = GlobalVariable.getInstance().getListAudioPassing(this);
                    // The local audioIndex shadows the field, and setAudioIndex writes the field.
                    // For example, INDEX_MUSIC 3 while track 1 is current sets prevAudioIndex to 1
                    // and audioIndex to 3, then stores 3.
                    int audioIndex = intent.getIntExtra("INDEX_MUSIC", -1);
                    if (audioIndex != -1) { //is a new audio
                        setAudioIndex(audioIndex);
                        //Store the new index
                        new StorageUtil(getApplicationContext()).storeAudioIndex(this.audioIndex);
                    } else { //a pause audio
                        // With no index in the intent, the last stored index is used again, so a
                        // restart continues with the same track.
                        audioIndex = new StorageUtil(getApplicationContext()).loadAudioIndex();
                        setAudioIndex(audioIndex);
                        //Store the new index
                        new StorageUtil(getApplicationContext()).storeAudioIndex(this.audioIndex);

                    }

                    // Only indexes from 0 to size minus one select a track; for a list of 4, index
                    // 4 leads to stopSelf.
                    if (audioIndex >= 0 && audioIndex < audioList.size()) {
                        //index is in a valid range
                        this.activeAudio = audioList.get(this.audioIndex);
                    } else {
                        stopSelf();
                    }

                    //Request audio focus
                    if (requestAudioFocus() == false) {
                        //Could not gain focus
                        stopSelf();
                    }


                    // The session and the player are built only once per service life, so a later
                    // start-foreground command with a new index does not reload the player here;
                    // the playNewAudio receiver and the skip controls do that.
                    if (mediaSession == null) {
                        try {
                            // The session must exist first: initMediaSession calls updateMetaData
                            // for activeAudio, and the notification built after onPrepared needs
                            // the session token.
                            initMediaSession();
                            initMediaPlayer();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            stopSelf();
                        }
                    }

                    // Routes the intent's action through the transport controls; only the five
                    // playback action strings trigger anything there.
                    handleIncomingActions(intent);
                } catch (NullPointerException ee) {
                    stopSelf();
                }
            } else if (intent.getAction().equals(MediaPlayerService.ACTION_PLAY)) {
                // These actions come from the notification's PendingIntents; each control method
                // returns false only when there is no player, and then the service leaves the
                // foreground and stops.
                Log.i("MusicPlayer", "Service onStartCommand ACTION_PLAY");
                if (controlResumeMusic() == false) {
                    stopForeground(true);
                    startForground = false;
                    stopSelf();
                }
            } else if (intent.getAction().equals(MediaPlayerService.ACTION_PAUSE)) {
                Log.i("MusicPlayer", "Service onStartCommand ACTION_PAUSE");
                if(controlPauseMusic() == false) {
                    stopForeground(true);
                    startForground = false;
                    stopSelf();
                }
            } else if (intent.getAction().equals(MediaPlayerService.ACTION_PREVIOUS)) {
                Log.i("MusicPlayer", "Service onStartCommand ACTION_PREVIOUS");
                if(controlPreviousMusic() == false) {
                    stopForeground(true);
                    startForground = false;
                    stopSelf();
                }
            } else if (intent.getAction().equals(MediaPlayerService.ACTION_NEXT)) {
                Log.i("MusicPlayer", "Service onStartCommand ACTION_NEXT");
                if(controlNextMusic() == false) {
                    stopForeground(true);
                    startForground = false;
                    stopSelf();
                }
            } else if (intent.getAction().equals(MediaPlayerService.ACTION_STOP)) {
                // With a player, the service leaves the foreground and stops when getAppExited
                // returns 0 and otherwise only pauses without a notification; onStop and the
                // countdown's onFinish apply the same rule.
                Log.i("MusicPlayer", "Service onStartCommand ACTION_STOP");
                if (mediaPlayer != null){
                    stopForeground(true);
                    startForground = false;
                    if(GlobalVariable.getInstance().getAppExited() == 0) {
                        stopSelf();
                    }
                    else {
                        pauseMedia(false);
                    }
                }else{
                    stopForeground(true);
                    startForground = false;
                    stopSelf();
                }
            }
        }
        //START_STICKY is used for services that are explicitly started and stopped as needed
        return START_STICKY;
    }
    // Called when all clients have unbound with unbindService()
    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("MusicPlayer", "Service onUnbind");
        return super.onUnbind(intent);
    }
    // Called when clients bind again after all of them had unbound
    @Override
    public void onRebind(Intent intent) {
        Log.i("MusicPlayer", "Service onRebind");
        super.onRebind(intent);
    }
    // Called when The service is no longer used and is being destroyed
    @Override
    public void onDestroy() {
        Log.i("MusicPlayer", "Service onDestroy");
        // The listener is cleared before stopMedia so that stopping during teardown does not call
        // onStopMusic on the UI.
        super.onDestroy();
        musicControlListener = null;
        GlobalVariable.getInstance().setPlayer(null);
        // The timer is cancelled before the player is released, so its onFinish cannot act on the
        // released player.
        stopCountDownTimer();

        if (mediaPlayer != null) {
            // Playback is stopped before release, and the field is set to null so
            // getMediaIsPlaying and the other null checks report no player.
            stopMedia();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (audioManager != null) {
            // audioManager is assigned only by requestAudioFocus, so focus is abandoned only if it
            // was requested.
            removeAudioFocus();
        }
        //Disable the PhoneStateListener
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        if (mediaSession != null) mediaSession.release();

        // Both receivers were registered unconditionally in onCreate, so they are unregistered
        // unconditionally here.
        unregisterReceiver(becomingNoisyReceiver);
        unregisterReceiver(playNewAudio);

        //clear cached playlist
        new StorageUtil(getApplicationContext()).clearCachedAudioPlaylist();

        // Runs last, after setPlayer(null) and the cached playlist clear.
        GlobalVariable.destroyInstance();
    }

    private void removeNotification() {
    }

    /***************************************************************************************************
     ***************************************************************************************************
     **   OnCompletionListener,OnPreparedListener, OnErrorListener, OnSeekCompleteListener, OnInfoListener, OnBufferingUpdateListener
     ***************************************************************************************************
     **************************************************************************************************/
    // Called to indicate the completion of a seek operation.
    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }
    // Called to indicate an info or a warning.
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer that the info event was not handled here.
        return false;
    }
    // Called to update status in buffering a media stream received through progressive HTTP download.
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }
    // Called when media finish
    @Override
    public void onCompletion(MediaPlayer mp) {
        // The repeat setting is read from StorageUtil on every completion. With repeat on,
        // playMedia restarts the same track, because start after completion plays from the
        // beginning; otherwise controlNextMusic advances and wraps from the last track to index 0.
        if(_errorLoadMediaPlayer == ERROR_LOAD_MEDIAPLAYER.NONE) {
            boolean isRepeat = new StorageUtil(getApplicationContext()).loadRepeat();
            if (isRepeat) {
                playMedia();
            } else {
                controlNextMusic();
            }

        }else if(_errorLoadMediaPlayer == ERROR_LOAD_MEDIAPLAYER.RATE_LIMIT){
            Log.e("MusicPlayer", "Error load mediaplayer: Request reach 15.000 request per day");
        }else{
            Log.e("MusicPlayer", "Error load mediaplayer: others");
        }
        // Resetting to NONE means the next normal completion advances again.
        _errorLoadMediaPlayer = ERROR_LOAD_MEDIAPLAYER.NONE;
    }
    // Called when there has been an error during an asynchronous operation (other errors will throw exceptions at method call time).
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Every error code sets a non-NONE flag, so any asynchronous error prevents the following
        // onCompletion from advancing.
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                _errorLoadMediaPlayer = ERROR_LOAD_MEDIAPLAYER.OTHER;
                Log.d("MediaPlayer Error", "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK "+extra);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                _errorLoadMediaPlayer = ERROR_LOAD_MEDIAPLAYER.OTHER;
                Log.d("MediaPlayer Error", "MEDIA ERROR SERVER DIED "+extra);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                // MEDIA_ERROR_UNKNOWN (1) is tagged RATE_LIMIT. The tag only changes the message
                // onCompletion logs.
                _errorLoadMediaPlayer = ERROR_LOAD_MEDIAPLAYER.RATE_LIMIT;
                Log.d("MediaPlayer Error", "MEDIA ERROR RATE LIMIT "+extra);
                break;
            default:
                _errorLoadMediaPlayer = ERROR_LOAD_MEDIAPLAYER.OTHER;
                Log.d("MediaPlayer Error", "MEDIA ERROR UNKNOWN"+extra);
                break;
        }
        // The error code is logged to Firebase only when a LogFirebase instance exists.
        if(LogFirebase.getInstance() != null) {
            LogFirebase.getInstance().logEventErrorLoadMusic(String.valueOf(what));
        }
        // Returning false leads to the onCompletion call described above.
        return false;
    }
    // Called when The media file is ready for playback.
    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepareAsync in initMediaPlayer ends here: the loading indicator is turned off, then
        // playback starts and the playing notification is posted.
        if(musicControlListener != null) {
            musicControlListener.onLoadingMusic(false);
        }
        playMedia();
    }

    /***************************************************************************************************
     ***************************************************************************************************
     **   AudioManager.OnAudioFocusChangeListener
     ***************************************************************************************************
     **************************************************************************************************/
    // Change Audio Focus
    @Override
    public void onAudioFocusChange(int i) {
        //Invoked when the audio focus of the system is updated.
        switch (i) {
            // Restores full volume after a duck to 0.1.
            case AudioManager.AUDIOFOCUS_GAIN:
                //Restore full volume
                if (mediaPlayer != null){
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }

                break;
            // The pause happens only once a notification has put the service in the foreground;
            // before that, focus loss is ignored.
            case AudioManager.AUDIOFOCUS_LOSS:
                //Lost focus for an unbounded amount of time: pause playback
                if (startForground){
                    controlPauseMusic();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                //Lost focus for a short time, but we have to stop playback. We don't release the media player because playback is likely to resume
                if (startForground){
                    controlPauseMusic();
                }
                break;
            // Ducks to 10 percent only while playing; AUDIOFOCUS_GAIN later restores 1.0.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                //Lost focus for a short time, but it's ok to keep playing at an attenuated level
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }
    private boolean requestAudioFocus() {
        // Stored in the field so that removeAudioFocus can use it in onDestroy.
        audioManager =  (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        //We have to get the audio focus in order to play the audio successfully
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Any result other than granted returns false, and onStartCommand then calls stopSelf.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            //Focus gained
            return true;
        }
        //Could not gain focus
        return false;
    }
    private boolean removeAudioFocus() {
        // True only when the AudioManager reports that abandoning focus was granted.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /***************************************************************************************************
     ***************************************************************************************************
     **   MEDIA PLAYER
     ***************************************************************************************************
     **************************************************************************************************/
    private void initMediaPlayer() {
        // The player is created once and then reset below before each new source.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        //Set up MediaPlayer event listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnInfoListener(this);

        //Reset so that the MediaPlayer is not pointing to another data source
        mediaPlayer.reset();

        // Set the audio stream type for the media player.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Local tracks use getData directly as the source; remote tracks get the configured client
        // id appended as a query parameter, so a data value X becomes X followed by ?client_id=
        // and the id.
        try {
            // Set the data source to the mediaFile location
            if(activeAudio.getMusicLocal()){
                mediaPlayer.setDataSource(activeAudio.getData());
            }else{
                if(LogFirebase.getInstance() != null) {
                    // A request event is logged only when a LogFirebase instance exists.
                    LogFirebase.getInstance().logEventRequestSoundClound("k0");
                }
                String url = activeAudio.getData() + "?client_id="+ Config.getInstance().getClientID();

                mediaPlayer.setDataSource(url);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A player without a source can't be prepared, so the service only stops.
            stopSelf();
            return;
        }

        // prepareAsync returns at once; onPrepared starts playback, and a failure arrives at
        // onError. The listener is told that loading has begun right after.
        mediaPlayer.prepareAsync();
        if(musicControlListener != null) {
            musicControlListener.onLoadingMusic(true);
        }
    }

    private void playMedia() {

        // start runs only when not already playing; it reports the current and previous index to
        // the listener and posts a PLAYING notification, which also puts the service in the
        // foreground.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if(musicControlListener != null) {
                musicControlListener.onPlayMusic(audioIndex, prevAudioIndex);
            }
            buildNotification(PlaybackStatus.PLAYING);
        }
    }

    private void stopMedia() {
        if (mediaPlayer == null) return;
        // stop runs only while playing, and onStopMusic is sent only then; a paused player is left
        // as it is.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            if(musicControlListener != null) {
                musicControlListener.onStopMusic();
            }
        }
    }

    /**
     * Playback position in milliseconds captured at pause and used by resumeMedia; for example, a
     * pause at 42000 makes the next resume seek to 42000.
     */
    private int resumePosition;
    private void pauseMedia(boolean isShowNotificationWhenPause) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            resumePosition = mediaPlayer.getCurrentPosition();

            // The current track's state goes from ChoosePlaying to ChoosePause only if it is in
            // range, non-null and in that state; any other state is left alone.
            if(audioIndex >= 0 && audioIndex < audioList.size() && (audioList.get(audioIndex) != null) && (audioList.get(audioIndex).getState() == Audio.State.kStateIsChoosePlaying)){
                audioList.get(audioIndex).setState(Audio.State.kStateIsChoosePause);
            }
            if(musicControlListener != null) {
                musicControlListener.onPauseMusic(audioIndex);
            }
            // The stop paths pass false because they have just left the foreground and should not
            // post a new notification.
            if(isShowNotificationWhenPause){
                buildNotification(PlaybackStatus.PAUSED);
            }
        }
    }

    private void resumeMedia() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            // Seeks to the saved position before starting; nothing happens if the player is
            // already playing.
            mediaPlayer.seekTo(resumePosition);
            mediaPlayer.start();

            // Mirror of the pause step: the track returns from ChoosePause to ChoosePlaying only
            // from that state.
            if(audioIndex >= 0 && audioIndex < audioList.size() && (audioList.get(audioIndex) != null) && (audioList.get(audioIndex).getState() == Audio.State.kStateIsChoosePause)){
                audioList.get(audioIndex).setState(Audio.State.kStateIsChoosePlaying);
            }
            if(musicControlListener != null) {
                musicControlListener.onResumeMusic(audioIndex);
            }
            buildNotification(PlaybackStatus.PLAYING);
        }
    }

    private void seekTo(int seekValue) {
        if (mediaPlayer == null) return;
        // A seek is applied only while playing; requests made while paused are dropped.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(seekValue);
        }
    }

    private void skipToNext() {
        // Wraps around: with 5 tracks, index 4 goes to 0 and index 2 goes to 3.
        if (audioIndex == audioList.size() - 1) {
            //if last in playlist
            setAudioIndex(0);
            activeAudio = audioList.get(audioIndex);

        } else {
            //get next in playlist
            setAudioIndex(audioIndex + 1);
            activeAudio = audioList.get(audioIndex);

        }

        //Update stored index
        new StorageUtil(getApplicationContext()).storeAudioIndex(audioIndex);

        // The old track is stopped, then initMediaPlayer resets the player, sets the new source
        // and prepares it; playback resumes in onPrepared.
        stopMedia();
        //reset mediaPlayer
        initMediaPlayer();
    }

    private void skipToPrevious() {
        // Wraps backwards: with 5 tracks, index 0 goes to 4 and index 3 goes to 2.
        if (audioIndex == 0) {
            //if first in playlist
            //set index to the last of audioList
            setAudioIndex(audioList.size() - 1);
            activeAudio = audioList.get(audioIndex);

        } else {
            //get previous in playlist
            setAudioIndex(audioIndex - 1);
            activeAudio = audioList.get(audioIndex);

        }

        //Update stored index
        new StorageUtil(getApplicationContext()).storeAudioIndex(audioIndex);
        stopMedia();
        //reset mediaPlayer
        initMediaPlayer();
    }

    /***************************************************************************************************
     ***************************************************************************************************
     **   BroadcastReceiver
     ***************************************************************************************************
     **************************************************************************************************/
    //When headphones are unplugged. onReceive() method is called
    private BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
        // Pauses and posts the paused notification; nothing happens if the player is null or not
        // playing.
        @Override
        public void onReceive(Context context, Intent intent) {
            //pause audio on ACTION_AUDIO_BECOMING_NOISY
            pauseMedia(true);
        }
    };
    private void registerBecomingNoisyReceiver() {
        // Registered in onCreate for the whole service life and removed in onDestroy.
        IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(becomingNoisyReceiver, filter);
    }

    //Handle incoming phone calls
    private void callStateListener() {
        // Get the telephony manager
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        //Starting listening for PhoneState changes
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Ringing and off-hook both pause, but only in the foreground and only while
                // playing; ongoingCall is set just in that case.
                switch (state) {
                    //if at least one call exists or the phone is ringing
                    //pause the MediaPlayer
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                    case TelephonyManager.CALL_STATE_RINGING:
                        if (startForground){
                            if (mediaPlayer != null) {
                                if(mediaPlayer.isPlaying()){
                                    controlPauseMusic();
                                    ongoingCall = true;
                                }

                            }
                        }
                        break;
                    // Resumes only if a call caused the pause, so a track the user had already
                    // paused stays paused after the call.
                    case TelephonyManager.CALL_STATE_IDLE:
                        //Phone idle. Start playing.
                        if (ongoingCall) {
                            controlResumeMusic();
                            ongoingCall = false;
                        }
                        break;
                }
            }
        };
        // Register the listener wit the telephony manager
        // Listen for changes to the device call state.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /***************************************************************************************************
     ***************************************************************************************************
     **  Handle Media session
     ***************************************************************************************************
     **************************************************************************************************/
    private void initMediaSession() throws RemoteException {
        Log.i("MusicPlayer", "initMediaSession");
        // The session is created once; repeated calls return early.
        if (mediaSession != null) return; //mediaSession exists?

        // Create a new MediaSession
        ComponentName mediaButtonReceiver = new ComponentName(getPackageName(), RemoteReceiver.class.getName());
        // Media button intents are directed to the RemoteReceiver component, and the session is
        // tagged AudioPlayer.
        mediaSession = new MediaSessionCompat(getApplicationContext(), "AudioPlayer", mediaButtonReceiver, null);
        //Get MediaSessions transport controls
        transportControls = mediaSession.getController().getTransportControls();
        //set MediaSession -> ready to receive media commands
        mediaSession.setActive(true);
        //indicate that the MediaSession handles transport control commands & queue commands
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS);
        //Set mediaSession's MetaData
        updateMetaData();

        // Attach Callback to receive MediaSession updates
        mediaSession.setCallback(new MediaSessionCompat.Callback() {
            // Implement callbacks
            @Override
            public void onPlay() {
                // Each session callback calls the same public control method that bound clients
                // and notification intents use, so all command sources share one code path.
                super.onPlay();
                //Resume track
                controlResumeMusic();
            }

            @Override
            public void onPause() {
                super.onPause();
                //Pause track
                controlPauseMusic();
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                //Skip to next track
                controlNextMusic();
            }

            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                //Skip to previous track
                controlPreviousMusic();
            }

            @Override
            public void onStop() {
                super.onStop();
                //Stop media player
                //Service Stop without Play
                if (mediaPlayer != null){
                    // Same stop-or-pause rule as ACTION_STOP, except that with no player this
                    // callback does nothing instead of stopping the service.
                    stopForeground(true);
                    startForground = false;
                    if(GlobalVariable.getInstance().getAppExited() == 0) {
                        stopSelf();
                    }
                    else {
                        pauseMedia(false);
                    }
                }
            }

            @Override
            public void onSeekTo(long position) {
                super.onSeekTo(position);
            }

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                //MediaButton pressed
                //Handle key events
                if (Intent.ACTION_MEDIA_BUTTON.equals(mediaButtonEvent.getAction())) {
                    KeyEvent keyEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (keyEvent == null) {
                        return super.onMediaButtonEvent(mediaButtonEvent);
                    }
                    int keycode = keyEvent.getKeyCode();
                    int action = keyEvent.getAction();

                    boolean down = action == KeyEvent.ACTION_DOWN;

                    // Logs only the first key-down of a press, ignoring key-up and auto-repeat;
                    // the base implementation then handles the key.
                    if (keyEvent.getRepeatCount() == 0 && down) {
                        switch (keycode) {
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                Log.d("MPS", "KEYCODE_MEDIA_PLAY");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                Log.d("MPS", "KEYCODE_MEDIA_PAUSE");
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                                Log.d("MPS", "KEYCODE_MEDIA_PLAY_PAUSE");
                                break;
                        }
                    }
                }
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
        });
    }



    private void updateMetaData() {
        Log.i("MusicPlayer", "updateMetaData");
        // The album art is always the app icon resource, while the artwork URL is passed
        // separately as the art URI; activeAudio and its author must be non-null here.
        Bitmap albumArt = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon); //replace with medias albumArt
        // Update the current metadata
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, activeAudio.getAuthor().getUserName())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, activeAudio.getArtworkURL())
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, activeAudio.getTitle())
                .build());
    }

    private void buildNotification(PlaybackStatus playbackStatus) {
        // Every notification update goes through this one builder.
        buildMediaStyleNotification(playbackStatus);
    }

    private void buildMediaStyleNotification(PlaybackStatus playbackStatus) {
        /**
         * Notification actions -> playbackAction()
         *  0 -> Play
         *  1 -> Pause
         *  2 -> Next track
         *  3 -> Previous track
         *  4 -> Stop service
         */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // The channel is created on Android O and later before each notification, because the
            // builder below posts to this channel id.
            createChanel();
        }
        // For any status other than PLAYING or PAUSED, the pause icon is shown with a null action.
        int notificationAction = android.R.drawable.ic_media_pause;//needs to be initialized
        PendingIntent play_pauseAction = null;
        //Build a new notification according to the current state of the MediaPlayer
        if (playbackStatus == PlaybackStatus.PLAYING) {
            notificationAction = android.R.drawable.ic_media_pause;
            //create the pause action
            play_pauseAction = playbackAction(1);
        } else if (playbackStatus == PlaybackStatus.PAUSED) {
            notificationAction = android.R.drawable.ic_media_play;
            //create the play action
            play_pauseAction = playbackAction(0);
        }

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),R.drawable.icon);
        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.setAction(MediaPlayerService.ACTION_MAIN);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Opens MainActivity with CLEAR_TOP and SINGLE_TOP so an existing instance is brought back
        // instead of a new one being stacked; UPDATE_CURRENT refreshes the extras of an existing
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The compact indexes match the order of the three addAction calls below; action 3
        // (previous) is never added.
        androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle()
                // show play-pause/next/stop in compact view
                .setShowActionsInCompactView(0, 1, 2)
                // attach the media session to show media buttons
                .setMediaSession(mediaSession.getSessionToken());

        // NOTIFICATION_ID is the channel id, so it must match the id used in createChanel.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_ID)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setLargeIcon(largeIcon)
                .setSmallIcon(android.R.drawable.stat_sys_headset)
                .setContentText(activeAudio.getAuthor().getUserName())
                .setContentTitle(activeAudio.getTitle())
                .setContentInfo(activeAudio.getTitle())
                .setContentIntent(contentIntent)
                .addAction(notificationAction, "pause", play_pauseAction)
                .addAction(android.R.drawable.ic_media_next, "next", playbackAction(2))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "stop", playbackAction(4))
                .setStyle(mediaStyle);
        // The flag is set before startForeground; posting again with FOREGROUND_SERVICE replaces
        // the existing notification instead of adding another one.
        startForground = true;
        startForeground(FOREGROUND_SERVICE, notificationBuilder.build());
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createChanel() {
        NotificationManager mNotificationManager = getSystemService(NotificationManager.class);
        // The id of the channel.
        String id = NOTIFICATION_ID;
        // The user-visible name of the channel.
        CharSequence name = "Media playback";
        // The user-visible description of the channel.
        String description = "Media playback controls";
        // Low importance gives a notification that makes no sound.
        int importance = NotificationManager.IMPORTANCE_LOW;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        // Configure the notification channel.
        mChannel.setDescription(description);
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /***************************************************************************************************
     ***************************************************************************************************
     **   Playback Action & handle audio action
     ***************************************************************************************************
     **************************************************************************************************/
    public static final String ACTION_PLAY = "com.example.audioplayer.ACTION_PLAY";
    /**
     * onStartCommand matches these strings exactly, while handleIncomingActions ignores case; the
     * notification PendingIntents are built with them.
     */
    public static final String ACTION_PAUSE = "com.example.audioplayer.ACTION_PAUSE";
    public static final String ACTION_PREVIOUS = "com.example.audioplayer.ACTION_PREVIOUS";
    public static final String ACTION_NEXT ="com.example.audioplayer.ACTION_NEXT";
    public static final String ACTION_STOP = "com.example.audioplayer.ACTION_STOP";
    public static final String ACTION_MAIN = "com.example.audioplayer.ACTION_MAIN";

    public static final String STARTFOREGROUND_ACTION ="com.example.audioplayer.startforeground";
    public static final String STOPFOREGROUND_ACTION ="com.example.audioplayer.stopforeground";
    /**
     * FOREGROUND_SERVICE is the notification id passed to startForeground, and NOTIFICATION_ID is
     * the channel id string.
     */
    public static final int FOREGROUND_SERVICE = 101;
    private static final String NOTIFICATION_ID = "101";

    /**
     * Maps 0 to 4 onto service intents for play, pause, next, previous and stop, using the number
     * as the request code; for example, 2 gives an ACTION_NEXT intent, and any other number
     * returns null.
     */
    private PendingIntent playbackAction(int actionNumber) {
        Intent playbackAction = new Intent(this, MediaPlayerService.class);
        switch (actionNumber) {
            case 0:
                // Play
                playbackAction.setAction(MediaPlayerService.ACTION_PLAY);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 1:
                // Pause
                playbackAction.setAction(MediaPlayerService.ACTION_PAUSE);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 2:
                // Next track
                playbackAction.setAction(MediaPlayerService.ACTION_NEXT);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 3:
                // Previous track
                playbackAction.setAction(MediaPlayerService.ACTION_PREVIOUS);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            case 4:
                // Stop service
                playbackAction.setAction(MediaPlayerService.ACTION_STOP);
                return PendingIntent.getService(this, actionNumber, playbackAction, 0);
            default:
                break;
        }
        return null;
    }

    private void handleIncomingActions(Intent playbackAction) {
        // A missing intent or action is ignored.
        if (playbackAction == null || playbackAction.getAction() == null) return;

        String actionString = playbackAction.getAction();
        // Each match goes through transportControls, so the command reaches the session callback
        // instead of calling the control methods directly.
        if (actionString.equalsIgnoreCase(MediaPlayerService.ACTION_PLAY)) {
            transportControls.play();
        } else if (actionString.equalsIgnoreCase(MediaPlayerService.ACTION_PAUSE)) {
            transportControls.pause();
        } else if (actionString.equalsIgnoreCase(MediaPlayerService.ACTION_NEXT)) {
            transportControls.skipToNext();
        } else if (actionString.equalsIgnoreCase(MediaPlayerService.ACTION_PREVIOUS)) {
            transportControls.skipToPrevious();
        } else if (actionString.equalsIgnoreCase(MediaPlayerService.ACTION_STOP)) {
            transportControls.stop();
        }
    }

    /***************************************************************************************************
     ***************************************************************************************************
     **   Play another Audio: BroadcastReceiver: MainActivity -> Audio activeAudio (currently playing audio)
     MusicPlayerActivity.BROADCAST_PLAY_NEW_AUDIO - An action received by the MediaPlayerService(headless
     background Service) to inform it that a new audio should be played.
     ***************************************************************************************************
     **************************************************************************************************/
    //Listen for new Audio to play -- BroadcastReceiver
    private BroadcastReceiver playNewAudio = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("MusicPlayer", "BroadcastReceiver playNewAudio");
            //Get the new media index from the intent
            int audioIndex = intent.getIntExtra("INDEX_MUSIC",-1);
            // audioList is null until a start-foreground command has run, so a broadcast before
            // that stops the service.
            if (audioList != null) {
                // With 6 tracks, indexes 6 and -1 end the service and index 2 plays track 2.
                if (audioIndex == -1 || audioIndex >= audioList.size()) {//index is in a not valid range
                    stopSelf();
                }else{
                    setAudioIndex(audioIndex);
                    // The outer field is named explicitly because the local audioIndex shadows it.
                    activeAudio = audioList.get(MediaPlayerService.this.audioIndex);

                    //Update stored index
                    new StorageUtil(getApplicationContext()).storeAudioIndex(MediaPlayerService.this.audioIndex);

                    // The new track replaces the old one in the same order as the skip methods,
                    // and the session metadata then shows the new track.
                    stopMedia();
                    //reset mediaPlayer
                    initMediaPlayer();
                    updateMetaData();

                }

            }else {
                stopSelf();
            }
        }
    };
    private void register_playNewAudio() {
        //Register playNewMedia receiver
        IntentFilter filter = new IntentFilter(MusicPlayerActivity.BROADCAST_PLAY_NEW_AUDIO);
        registerReceiver(playNewAudio, filter);
    }


    /***************************************************************************************************
     ***************************************************************************************************
     **   Public method
     ***************************************************************************************************
     **************************************************************************************************/
    public boolean getMediaIsPlaying(){
        // Reports false when no player exists, rather than failing.
        if (mediaPlayer == null) return false;
        return mediaPlayer.isPlaying();
    }

    public MediaPlayer getMediaPlayer(){
        // Returns the live player itself, so a caller's changes act on this service's playback.
        return mediaPlayer;
    }

    /**
     * Records the old index, resets the old track's state to None and marks the new one
     * ChoosePlaying if it was None. Going from 2 to 5 clears track 2 and marks 5; choosing the
     * current index again clears the track and then marks it ChoosePlaying, so a paused track ends
     * up ChoosePlaying.
     */
    private void setAudioIndex(int aIndex){
        prevAudioIndex = audioIndex;
        audioIndex = aIndex;

        if((prevAudioIndex >= 0 && prevAudioIndex < audioList.size()) && (audioList.get(prevAudioIndex) != null) && (audioList.get(prevAudioIndex).getState() != Audio.State.kStateIsNone)){
            audioList.get(prevAudioIndex).setState(Audio.State.kStateIsNone);
        }
        // A new track already in a non-None state keeps that state.
        if((audioIndex >= 0 && audioIndex < audioList.size()) && (audioList.get(audioIndex) != null) && (audioList.get(audioIndex).getState() == Audio.State.kStateIsNone)){
            audioList.get(audioIndex).setState(Audio.State.kStateIsChoosePlaying);
        }
    }

    public int getAudioIndex(){
        return this.audioIndex;
    }

    public int getPrevAudioIndex(){
        return this.prevAudioIndex;
    }

    public boolean getStartForground(){
        return this.startForground;
    }

    /**
     * The control methods return true whenever a player exists, even if nothing changed; false is
     * reserved for the no-player case, which onStartCommand treats as a reason to stop.
     */
    public boolean controlPauseMusic(){
        if (mediaPlayer != null) {
            pauseMedia(true);
            return true;
        }
        return false;
    }
    public boolean controlResumeMusic(){
        if (mediaPlayer != null) {
            resumeMedia();
            return true;
        }
        return false;
    }
    /**
     * After the skip, the session metadata is refreshed for the new activeAudio.
     */
    public boolean controlPreviousMusic(){
        if (mediaPlayer != null) {
            skipToPrevious();
            updateMetaData();
            return true;
        }
        return false;
    }
    public boolean controlNextMusic(){
        if (mediaPlayer != null) {
            skipToNext();
            updateMetaData();
            return true;
        }
        return false;
    }

    /**
     * The seek applies only while playing, as in seekTo.
     */
    public void controlSeekTo(int seekValue){
        this.seekTo(seekValue);
    }

    public void startCountDownTimer(long millisInFuture, long countDownInterval) {
        // Starting a new countdown cancels any running one, so only one timer exists at a time.
        stopCountDownTimer();

        _countDownTimer = new MyCountDownTimer(millisInFuture, countDownInterval);
        _countDownTimer.setCallBackFinish(new MyCountDownTimer.CountDownTimerCallBackFinish() {
            @Override
            public void onFinish() {
                // The field is cleared first so that getCountDownTimer reports no timer once it
                // has fired.
                _countDownTimer = null;
                if (mediaPlayer != null) {
                    stopForeground(true);
                    startForground = false;
                    // Same rule as ACTION_STOP: stop the service when getAppExited returns 0,
                    // otherwise pause silently; without a player the service always stops.
                    if(GlobalVariable.getInstance().getAppExited() == 0) {
                        stopSelf();
                    }
                    else {
                        pauseMedia(false);
                    }
                } else {
                    stopForeground(true);
                    startForground = false;
                    stopSelf();
                }
            }
        });
        _countDownTimer.start();
    }

    public void stopCountDownTimer() {
        // Safe to call with no timer; the field becomes null so later calls and getCountDownTimer
        // see none.
        if (_countDownTimer != null) {
            _countDownTimer.cancel();
            _countDownTimer = null;
        }
    }

    public void setCountDownTimerCallBackTick(MyCountDownTimer.CountDownTimerCallBackTick callBackTick) {
        // The tick callback can only be attached to a running timer, so this must follow
        // startCountDownTimer.
        if (_countDownTimer != null) {
            _countDownTimer.setCallBackTick(callBackTick);
        }
    }

    public MyCountDownTimer getCountDownTimer() {
        return _countDownTimer;
    }

    public int getAudioSessionId(){
        // Returns -1 when no player exists, so callers can tell that no audio session is
        // available.
        if (mediaPlayer != null){
            return mediaPlayer.getAudioSessionId();
        }else{
            return -1;
        }
    }
    /***************************************************************************************************
     ***************************************************************************************************
     **   public enum/class
     ***************************************************************************************************
     **************************************************************************************************/
    public enum ERROR_LOAD_MEDIAPLAYER {
        /**
         * NONE allows normal completion handling; RATE_LIMIT is set for MEDIA_ERROR_UNKNOWN and
         * OTHER for every other code, and both only change the message onCompletion logs.
         */
        NONE,
        RATE_LIMIT,
        OTHER
    }

    public class LocalBinder extends Binder {
        /**
         * Returns the outer service instance, so the client gets a direct reference within the
         * same process.
         */
        public MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
    }
}
