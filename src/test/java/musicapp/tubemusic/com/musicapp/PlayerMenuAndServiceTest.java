/*
 * Robolectric tests of the player's options menu and of the service's own controls, starting from
 * a two-track queue instead of the home list. Setup puts the tracks into GlobalVariable and posts
 * event 4 with index 0. It then acts as the system: it registers the service's binder, builds
 * MusicPlayerActivity from the recorded start, passes over the binding entry with no action, and
 * delivers the real start to onStartCommand before resuming the player. Tests then press menu
 * items and dialogs, send the notification's PendingIntents, call the media session's callback
 * stub, and raise audio-focus and noisy events. closeAll tears down only what a test left alive.
 */
package musicapp.tubemusic.com.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.session.ISessionCallback;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.Author;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The player's menu, and the service's own controls (notification, media session, noisy, focus). */
@RunWith(RobolectricTestRunner.class)
public class PlayerMenuAndServiceTest {
    /** Four hours: no track ends while a test runs its timers. */
    private static final int DURATION = 4 * 60 * 60 * 1000;

    /**
     * Its shadow supplies the recorded activity and service starts that setup and press consume.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MusicPlayerActivity> playerController;
    private MusicPlayerActivity player;
    private ServiceController<MediaPlayerService> serviceController;
    private MediaPlayerService service;

    /** A row of the main screen chose track 0 of two: the list posts event 4, MainActivity opens the player, which starts and binds the service. */
    @Before
    public void openPlayerOnFirstOfTwoTracks() {
        // Every data source reports the four-hour DURATION with no preparation delay, so playback
        // starts as soon as the service prepares it.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
        MainActivity main = Phone.launch();
        ArrayList<Audio> tracks = new ArrayList<>(Arrays.asList(
                new Audio(1, "http://127.0.0.1/1/stream", "First song", "", new Author(1, "Ann"), new Album(1, "A"), DURATION, 1, false),
                new Audio(2, "http://127.0.0.1/2/stream", "Second song", "", new Author(2, "Bob"), new Album(1, "A"), DURATION, 2, false)));
        // Both the playing list and the stored list get the same two tracks, so the player and the
        // service see the same queue.
        GlobalVariable.getInstance().setListAudioPassing(tracks, main);
        GlobalVariable.getInstance().setListAudioStoragePassing(tracks, main);
        Bundle bundle = new Bundle();
        bundle.putInt("index", 0);
        // Event 4 with index 0 is what MainActivity answers by opening the player; unregistering
        // afterwards stands in for its pause, so later events no longer reach it.
        NotificationManager.getInstance().postNotification(4, this, bundle);
        NotificationManager.getInstance().unregisterNotification(main); // the system pauses MainActivity

        // The system hands the player's bindService the service's binder, and its startService reaches onStartCommand.
        serviceController = Robolectric.buildService(MediaPlayerService.class);
        // The controller only creates the object here; onCreate runs with the start command below,
        // after the binder is registered.
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        // Created only: start and resume wait until the service has handled its start command.
        playerController = Robolectric.buildActivity(MusicPlayerActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // The first recorded service start is the bind, which has no action and is skipped.
        assertNull(shadowOf(app).getNextStartedService().getAction()); // the binding
        // The second recorded start is the real one; create runs before startCommand, as the
        // system orders them.
        serviceController.withIntent(shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        player = playerController.start().resume().visible().get();
        ShadowLooper.idleMainLooper();
        assertTrue(service.getMediaIsPlaying());
    }

    @After
    public void closeAll() {
        // Some tests destroy the player themselves, and destroying it twice would fail.
        if (!playerController.get().isDestroyed()) {
            playerController.pause().stop().destroy();
        }
        // A test that already destroyed the service no longer has it in GlobalVariable, so this is
        // skipped then.
        if (GlobalVariable.getInstance().getPlayer() == service) {
            serviceController.destroy();
        }
    }

    @Test
    public void volumeDialogSetsMusicStreamVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stream is set to 4 before the dialog opens, so the bar's starting progress shows it
        // reads the current volume; moving the bar to 9 writes straight back to the stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        select(R.id.action_volume);
        SeekBar bar = ((DialogFragment) player.getFragmentManager().findFragmentByTag("DialogVolume")).getDialog().findViewById(R.id.seekBarVolume);
        assertEquals(15, bar.getMax());
        assertEquals(4, bar.getProgress());

        bar.setProgress(9);
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void sleepTimerStartsRestartsShowsMinutesLeftAndStops() {
        Dialog dialog = openAlarm();
        TextView minutes = dialog.findViewById(R.id.textTimer);
        assertEquals(View.GONE, minutes.getVisibility());
        // Choosing a length while the switch is off creates no timer.
        dialog.findViewById(R.id.radioBtn2).performClick(); // a length alone starts nothing
        assertNull(service.getCountDownTimer());

        // Turning the switch on starts the 60-minute timer chosen above; one minute later the
        // dialog shows "00:59" and the menu icon shows the alarm as on.
        dialog.findViewById(R.id.switchTimer).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(View.VISIBLE, minutes.getVisibility());
        assertEquals("00:59", minutes.getText().toString());
        assertEquals(R.drawable.ic_menu_alarm_on, shadowOf(item(R.id.menu_alarm).getIcon()).getCreatedFromResId());

        // Picking another length while running restarts at 30 minutes; after two more minutes a
        // reopened dialog shows "00:28".
        dialog.findViewById(R.id.radioBtn1).performClick(); // restarts at 30 minutes
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        dialog.dismiss();
        dialog = openAlarm();
        assertEquals("00:28", ((TextView) dialog.findViewById(R.id.textTimer)).getText().toString());

        // Switching off clears the timer, so playback is still going after a further 30 minutes.
        dialog.findViewById(R.id.switchTimer).performClick();
        assertNull(service.getCountDownTimer());
        assertEquals(R.drawable.ic_menu_alarm_off, shadowOf(item(R.id.menu_alarm).getIcon()).getCreatedFromResId());
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertTrue(service.getMediaIsPlaying());
    }

    @Test
    public void backClosesPlayerAndSleepTimerEndStopsPlayback() {
        // Switch on with the default 30 minutes; the player is then backed out and destroyed, so
        // only the timer keeps the service busy.
        openAlarm().findViewById(R.id.switchTimer).performClick(); // 30 minutes
        player.onBackPressed();
        assertTrue(player.isFinishing());
        playerController.pause().stop().destroy();
        MediaPlayer mediaPlayer = service.getMediaPlayer();

        // At 29 minutes the track still plays; at 30 the timer clears itself and the service
        // leaves the foreground and stops itself.
        ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
        assertTrue(mediaPlayer.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertNull(service.getCountDownTimer());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopped and bound to nothing, the service is destroyed by the system.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        serviceController.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
    }

    @Test
    public void menuSettingsShareEqualizerAndHome() {
        select(R.id.action_settings);
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());

        select(R.id.action_share);
        // The started activity is a chooser, and the share intent is carried in its EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Tube Music", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(app.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));

        // Without an activity for the effects intent, the menu item is absent;
        // checkActivities(true) makes the forced click fail, which is reported as the toast below.
        assertNull(item(R.id.action_equalizer)); // this phone has no effects panel
        shadowOf(app).checkActivities(true);
        shadowOf(player).clickMenuItem(R.id.action_equalizer);
        assertEquals("Equalizer not found", ShadowToast.getTextOfLatestToast());
        ResolveInfo panel = new ResolveInfo();
        panel.activityInfo = new ActivityInfo();
        panel.activityInfo.packageName = "fx";
        panel.activityInfo.name = "fx.Panel";
        // Registering a panel and rebuilding the menu shows the item, and its intent carries the
        // service player's audio session id.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(Utilities.createEffectsIntent(), panel);
        player.invalidateOptionsMenu();
        select(R.id.action_equalizer);
        Intent effects = shadowOf(app).getNextStartedActivity();
        assertEquals(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL, effects.getAction());
        assertEquals(service.getMediaPlayer().getAudioSessionId(), effects.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, -1));

        shadowOf(player).clickMenuItem(android.R.id.home);
        assertTrue(player.isFinishing());
    }

    @Test
    public void notificationIntentsPausePlayNextPreviousAndStop() {
        // Action 0 pauses and then turns into ACTION_PLAY, so pressing it again resumes.
        Notification notification = press(0); // pause
        assertFalse(service.getMediaIsPlaying());
        assertEquals(MediaPlayerService.ACTION_PLAY, shadowOf(notification.actions[0].actionIntent).getSavedIntent().getAction());
        press(0); // play
        assertTrue(service.getMediaIsPlaying());

        // Next moves to the second track, and the notification shows its title and author.
        notification = press(1); // next
        assertEquals("Second song", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TEXT));
        // Previous has no button on the notification; its intent is the service's own action.
        serviceController.withIntent(new Intent(app, MediaPlayerService.class).setAction(MediaPlayerService.ACTION_PREVIOUS)).startCommand(0, 9);
        ShadowLooper.idleMainLooper();
        assertEquals(0, service.getAudioIndex());
        assertTrue(service.getMediaIsPlaying());

        // Action 2 stops: the service leaves the foreground and stops itself.
        press(2); // stop
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void mediaSessionTransportControls() throws RemoteException {
        // What the system's session service calls when a controller (lock screen, headset, car) sends a command.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        ISessionCallback controls = ReflectionHelpers.getField(session.getMediaSession(), "mCbStub");
        String caller = "com.android.systemui";

        controls.onPause(caller, 1, 1);
        ShadowLooper.idleMainLooper();
        assertFalse(service.getMediaIsPlaying());
        controls.onPlay(caller, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(service.getMediaIsPlaying());
        controls.onNext(caller, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, service.getAudioIndex());
        assertEquals("Second song", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        controls.onPrevious(caller, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(0, service.getAudioIndex());
        assertTrue(service.getMediaIsPlaying());
        controls.onStop(caller, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void headphonesUnpluggedAndAudioFocus() {
        // Transient loss with ducking lowers the volume to 0.1, gain brings it back to 1.0, and a
        // full loss pauses.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;
        ShadowMediaPlayer mediaPlayer = shadowOf(service.getMediaPlayer());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(0.1f, mediaPlayer.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1.0f, mediaPlayer.getLeftVolume(), 0.001f);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.getMediaIsPlaying());

        press(0); // play
        assertTrue(service.getMediaIsPlaying());
        // The noisy broadcast pauses like the pause action, and the notification's first action
        // goes back to ACTION_PLAY.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        ShadowLooper.idleMainLooper();
        assertFalse(service.getMediaIsPlaying());
        assertEquals(MediaPlayerService.ACTION_PLAY, shadowOf(shadowOf(service).getLastForegroundNotification().actions[0].actionIntent).getSavedIntent().getAction());
    }

    private MenuItem item(int id) {
        return ((Toolbar) player.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void select(int id) {
        // Idling first lets the toolbar menu finish building before the item is looked up, and
        // idling after runs what the handler posted.
        ShadowLooper.idleMainLooper();
        player.onOptionsItemSelected(item(id));
        ShadowLooper.idleMainLooper();
    }

    private Dialog openAlarm() {
        select(R.id.menu_alarm);
        // The alarm dialog is a framework DialogFragment, so it is found in the activity's
        // framework fragment manager by its tag.
        return ((DialogFragment) player.getFragmentManager().findFragmentByTag("DialogAlarm")).getDialog();
    }

    /** Taps action i of the playing notification: its PendingIntent starts the service with its intent. */
    private Notification press(int i) {
        try {
            // Sending records a service start on the application's shadow instead of calling the
            // service directly.
            shadowOf(service).getLastForegroundNotification().actions[i].actionIntent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The recorded start is delivered to onStartCommand with start id 2, and the latest
        // notification is returned so callers can check its new actions.
        serviceController.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        ShadowLooper.idleMainLooper();
        return shadowOf(service).getLastForegroundNotification();
    }
}
