/*
 * Robolectric tests that drive playback from the app's launch screen to the running service, with
 * the test acting as the system in between. startApp launches MainActivity against a local music
 * API and waits for the home list to fill. Taps on rows record activity and service starts.
 * openPlayer turns them into a real MusicPlayerActivity and MediaPlayerService: bindPlayer builds
 * the screen and hands over the service's binder, then startService delivers the recorded start
 * intents. Results are read from GlobalVariable, StorageUtil, the service's foreground
 * notification and the player's views. endProcess pauses and destroys every screen and the service
 * kept in the fields.
 */
package musicapp.tubemusic.com.musicapp;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.io.IOException;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import musicapi.MusicApiServer;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.Author;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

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
import org.robolectric.shadows.util.DataSource;

/** Playback from the app's start: a list row opens the player screen, whose service plays the track. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Application whose shadow records the activity starts, service starts and broadcasts that the
     * helpers below consume.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every activity controller built by bindPlayer or openScreen, in creation order, so
     * endProcess can close each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private MusicApiServer api;
    private MainActivity main;
    /**
     * Null until the first bindPlayer; later player screens reuse the same instance so all of them
     * bind to one service, and a test that destroys it sets this back to null.
     */
    private ServiceController<MediaPlayerService> service;

    @Before
    public void startApp() throws Exception {
        PhoneMediaPlayer.knowEveryTrack();
        api = Phone.startMusicApi();
        main = Phone.launch();
        // Tests tap rows 0 and 1 of the first home page, so setup waits until at least two rows
        // are bound.
        Phone.waitFor(() -> homeList(0).getAdapter().getItemCount() >= 2);
    }

    @After
    public void endProcess() {
        // The app keeps its state in statics, so the process ends here: the screens close, the service stops
        // (its onDestroy drops GlobalVariable).
        getInstrumentation().callActivityOnPause(main);
        // Each screen goes through pause, stop and destroy in that order, as the system would
        // close it.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Null when the test opened no player or already destroyed the service itself.
        if (service != null) {
            service.destroy();
        }
        api.stop();
    }

    @Test
    public void homeRowTapPlaysTheTrackAndKeepsItInTheRecents() throws Exception {
        // One hundred seeded entries, so the assertions at the end show what happens to the oldest
        // entries when more tracks are added.
        playedBefore(100);
        RecyclerView list = homeList(0);
        // Three taps record three player starts; bindPlayer keeps only the last recorded intent,
        // so the player opens for row 1.
        Phone.tapRow(list, 1);
        Phone.tapRow(list, 0);
        Phone.tapRow(list, 1);
        // The queue the taps left in GlobalVariable; the player was opened on its index 1.
        Audio first = GlobalVariable.getInstance().getListAudioPassing(app).get(0);
        Audio second = GlobalVariable.getInstance().getListAudioPassing(app).get(1);

        MusicPlayerActivity player = openPlayer(main);

        assertEquals(1, service.get().getAudioIndex());
        assertTrue(service.get().getMediaIsPlaying());
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(second.getTitle(), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(second.getAuthor().getUserName(), notification.extras.getString(Notification.EXTRA_TEXT));
        // While playing, the notification's first three actions read pause, next and stop, in that
        // order.
        assertEquals("pause next stop", notification.actions[0].title + " " + notification.actions[1].title + " " + notification.actions[2].title);
        assertEquals(second.getTitle(), text(player, R.id.musicPlayerSongTitle));
        assertEquals(second.getAuthor().getUserName(), text(player, R.id.musicPlayerAuthor));
        assertEquals(R.drawable.player_button_pause, icon(player, R.id.button_play));
        assertEquals(View.INVISIBLE, player.findViewById(R.id.progressbar_loading_music).getVisibility());
        // The same artwork URL is fetched again through the local API, and the pixel at (32, 32)
        // is compared with the thumbnail on pager page 1; the wait is needed because the thumbnail
        // can still be loading when the player opens.
        Bitmap artwork = BitmapFactory.decodeStream(new URL(second.getArtworkURL()).openStream());
        ImageView shown = page(player, 1).getView().findViewById(R.id.imageSongThumbnail);
        Phone.waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(32, 32) == artwork.getPixel(32, 32));

        // The list stays at 100 entries: seeds 1 and 2 are gone, so index 0 holds id 3, and the
        // two queued tracks sit at the end with first before second.
        List<Audio> recents = GlobalVariable.getInstance().getListRecentAudio(app);
        assertEquals(100, recents.size());
        assertEquals(3, recents.get(0).getId());
        assertEquals(first.getId(), recents.get(98).getId());
        assertEquals(second.getId(), recents.get(99).getId());
    }

    @Test
    public void playerControlsPauseSkipAroundSeekAndRepeat() {
        // Row 0 makes the service start at queue index 0, so previous and next below wrap around
        // the ends.
        Phone.tapRow(homeList(0), 0);
        MusicPlayerActivity player = openPlayer(main);
        List<Audio> queue = GlobalVariable.getInstance().getListAudioPassing(app);

        // The play button toggles: the first click pauses and shows the play icon, the second
        // resumes and shows the pause icon.
        click(player, R.id.button_play);
        assertFalse(service.get().getMediaIsPlaying());
        assertEquals(R.drawable.player_button_play, icon(player, R.id.button_play));
        click(player, R.id.button_play);
        assertTrue(service.get().getMediaIsPlaying());
        assertEquals(R.drawable.player_button_pause, icon(player, R.id.button_play));

        // Previous from index 0 wraps to the last queue entry, and next from there wraps back to
        // 0.
        click(player, R.id.button_previous);
        assertEquals(queue.size() - 1, service.get().getAudioIndex());
        assertEquals(queue.get(queue.size() - 1).getTitle(), text(player, R.id.musicPlayerSongTitle));
        click(player, R.id.button_next);
        assertEquals(0, service.get().getAudioIndex());
        assertEquals(queue.get(0).getTitle(), notificationTitle());

        SeekBar bar = player.findViewById(R.id.seekBar);
        // A seek is the touch-start, progress, touch-stop sequence; with progress 50 the expected
        // position is TRACK_MILLIS / 2, so 50 on the bar lands on the track's middle.
        player.onStartTrackingTouch(bar);
        bar.setProgress(50);
        player.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(PhoneMediaPlayer.TRACK_MILLIS / 2, service.get().getMediaPlayer().getCurrentPosition());

        // Repeat on is saved through StorageUtil; playToTheEnd runs the looper for one track
        // length, and the same index 0 starts again.
        click(player, R.id.button_repeat);
        assertTrue(new StorageUtil(app).loadRepeat());
        assertEquals(R.drawable.player_cycle_repeat, icon(player, R.id.button_repeat));
        playToTheEnd();
        assertEquals(0, service.get().getAudioIndex());
        assertTrue(service.get().getMediaIsPlaying());

        // With repeat off, the end of track 0 moves playback on to index 1, and the title view
        // follows.
        click(player, R.id.button_repeat);
        assertFalse(new StorageUtil(app).loadRepeat());
        playToTheEnd();
        assertEquals(1, service.get().getAudioIndex());
        assertTrue(service.get().getMediaIsPlaying());
        assertEquals(queue.get(1).getTitle(), text(player, R.id.musicPlayerSongTitle));
    }

    @Test
    public void aStreamThatCantBeOpenedStopsTheServiceAndASeekBeforeThePlayerExistsDoesNothing() {
        Phone.tapRow(homeList(0), 0);
        Audio first = GlobalVariable.getInstance().getListAudioPassing(app).get(0);
        // Only the bind happens here, so the service exists but has no MediaPlayer yet; the seek
        // below must leave it that way without failing.
        MusicPlayerActivity player = bindPlayer(main);
        SeekBar bar = player.findViewById(R.id.seekBar);
        player.onStartTrackingTouch(bar);
        bar.setProgress(50);
        player.onStopTrackingTouch(bar); // bound, but the start that makes the service's player is still on its way
        assertEquals(null, service.get().getMediaPlayer());

        // The failure is registered for the exact source the service opens, the track's data URL
        // with the client_id query appended; the start then ends with the service stopping itself.
        ShadowMediaPlayer.addException(DataSource.toDataSource(first.getData() + "?client_id=tubemusic_client_1"), new IOException("no such stream"));
        startService();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(service.get().getMediaIsPlaying());
    }

    @Test
    public void queuePageRowPlaysThroughThePlayNewAudioBroadcast() {
        Phone.tapRow(homeList(0), 0);
        MusicPlayerActivity player = openPlayer(main);
        Audio third = GlobalVariable.getInstance().getListAudioPassing(app).get(2);

        ((ViewPager) player.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Pager page 0 lists the queue; tapping its row 2 reaches the service through a broadcast
        // rather than a new activity start.
        Phone.tapRow(page(player, 0).getView().findViewById(R.id.recyclerview), 2);

        // Being the first recorded broadcast shows that the row tap sent the play-new-audio
        // action.
        assertEquals(MusicPlayerActivity.BROADCAST_PLAY_NEW_AUDIO, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(2, service.get().getAudioIndex());
        assertTrue(service.get().getMediaIsPlaying());
        assertEquals(third.getTitle(), text(player, R.id.musicPlayerSongTitle));
        assertEquals(third.getTitle(), notificationTitle());
        List<Audio> recents = GlobalVariable.getInstance().getListRecentAudio(app);
        // The track played from the queue page becomes the newest recents entry.
        assertEquals(third.getId(), recents.get(recents.size() - 1).getId());
    }

    @Test
    public void favouriteButtonKeepsThePlayingTrackInTheFavouritesOfItsKind() throws Exception {
        Phone.tapRow(homeList(0), 0);
        MusicPlayerActivity player = openPlayer(main);
        Audio best = GlobalVariable.getInstance().getListAudioPassing(app).get(0);

        // The first click saves the playing track, shows the add toast and lights the icon; the
        // second click removes it again, leaving the list empty.
        click(player, R.id.button_favourite);
        assertEquals(best.getId(), new StorageUtil(app).loadFavouriteAudio().get(0).getId());
        assertEquals(app.getString(R.string.notification_add_to_favourite), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.player_add_to_favorites_on, icon(player, R.id.button_favourite));
        click(player, R.id.button_favourite);
        assertEquals(0, new StorageUtil(app).loadFavouriteAudio().size());
        assertEquals(app.getString(R.string.notification_remove_to_favourite), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.player_add_to_favorites, icon(player, R.id.button_favourite));

        // Back closes the player, and resuming MainActivity lets home page 1 load; a track played
        // from that list is saved to loadFavouriteAudioNewest, while loadFavouriteAudio stays
        // empty.
        player.onBackPressed();
        getInstrumentation().callActivityOnResume(main);
        Phone.waitFor(() -> homeList(1).getAdapter().getItemCount() > 0);
        Phone.tapRow(homeList(1), 0);
        player = openPlayer(main);
        Audio newest = GlobalVariable.getInstance().getListAudioPassing(app).get(0);
        assertEquals(newest.getTitle(), text(player, R.id.musicPlayerSongTitle));
        click(player, R.id.button_favourite);
        assertEquals(newest.getId(), new StorageUtil(app).loadFavouriteAudioNewest().get(0).getId());
        assertEquals(0, new StorageUtil(app).loadFavouriteAudio().size());
        assertEquals(R.drawable.player_add_to_favorites_on, icon(player, R.id.button_favourite));
    }

    @Test
    public void recentlyPlayedListsNewestFirstPagedBy20AndPlaysATap() {
        // Seeds "Seed 1" to "Seed 25"; the screen lists them newest first.
        playedBefore(25);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        main.findViewById(R.id.recently_played).performClick();
        Activity recent = openScreen(main);
        assertEquals(View.INVISIBLE, recent.findViewById(R.id.floatbutton).getVisibility());

        RecyclerView list = recent.findViewById(R.id.recyclerview);
        // The first page shows 20 rows; scrolling to row 19 and waiting two seconds loads the
        // other 5, for 25 rows with "Seed 1" last.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Seed 25", rowTitle(list, 0));
        list.scrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("Seed 1", rowTitle(list, 24));

        // Newest first, row 1 is "Seed 24", which becomes the playing title and the notification
        // title.
        Phone.tapRow(list, 1);
        MusicPlayerActivity player = openPlayer(recent);
        assertEquals("Seed 24", text(player, R.id.musicPlayerSongTitle));
        assertEquals("Seed 24", notificationTitle());
    }

    @Test
    public void floatingPlayButtonShowsOnlyWithAPlayerAndReopensIt() {
        // No player has been opened yet, so the button starts hidden.
        View button = main.findViewById(R.id.floatbutton);
        assertEquals(View.INVISIBLE, button.getVisibility());
        Phone.tapRow(homeList(0), 1);
        String title = text(openPlayer(main), R.id.musicPlayerSongTitle);

        // Resuming MainActivity after a player exists is what makes the button visible.
        getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, button.getVisibility());
        // Choosing a list tab pops the button in once: the looper goes idle and the button ends at full size.
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, button.getScaleX(), 0f);
        button.performClick();
        MusicPlayerActivity player = openPlayer(main);
        // getIntExtra defaults to 0 here, so -1 shows the button passes -1 explicitly; the player
        // then shows the track already playing.
        assertEquals(-1, player.getIntent().getIntExtra("INDEX_MUSIC", 0));
        assertEquals(title, text(player, R.id.musicPlayerSongTitle));

        getInstrumentation().callActivityOnResume(main);
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        Activity screen = null;
        // The recents and favourites screens show the same button, and it reopens the same track;
        // openScreen picks the activity class from each recorded intent.
        for (int entry : new int[]{R.id.recently_played, R.id.favourite}) {
            main.findViewById(entry).performClick();
            screen = openScreen(main);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.floatbutton).getVisibility());
            screen.findViewById(R.id.floatbutton).performClick();
            player = openPlayer(screen);
            assertEquals(-1, player.getIntent().getIntExtra("INDEX_MUSIC", 0));
            assertEquals(title, text(player, R.id.musicPlayerSongTitle));
        }
        // None of the reopenings changed the service's queue position.
        assertEquals(1, service.get().getAudioIndex());

        // Clearing the field keeps endProcess from destroying the service a second time; resuming
        // a screen with no service hides the button again.
        service.destroy();
        service = null;
        getInstrumentation().callActivityOnResume(screen);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.floatbutton).getVisibility());
    }

    // ---- the phone's part: taps, screens the app starts, the service the system binds and starts ----

    private RecyclerView homeList(int page) {
        // The home fragment is the first child of the container's fragment, and each pager page is
        // found by the FragmentPagerAdapter tag "android:switcher:<pager id>:<position>".
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments().get(0);
        Fragment list = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpageContainer + ":" + page);
        return list.getView().findViewById(R.id.recyclerview);
    }

    /** Opens the player the app last asked for; the system pauses the screen it left, binds and starts the service. */
    private MusicPlayerActivity openPlayer(Activity from) {
        MusicPlayerActivity player = bindPlayer(from);
        startService();
        return player;
    }

    /** The system starts the service as the app asked. */
    private void startService() {
        // Drains every recorded service start; intents with no action are not delivered, and each
        // one with an action reaches onStartCommand with start id 1.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            if (start.getAction() != null) {
                service.withIntent(start).startCommand(0, 1);
            }
        }
        // Runs the work the start commands posted, so callers see the playing state and updated
        // views.
        ShadowLooper.idleMainLooper();
    }

    /** As openPlayer, up to the service's binding: the start that it asked for has not come yet. */
    private MusicPlayerActivity bindPlayer(Activity from) {
        Intent intent = null;
        // Keeps only the newest recorded activity start; at least one must have been recorded, or
        // the next line fails on a null intent.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            intent = next;
        }
        assertEquals(MusicPlayerActivity.class.getName(), intent.getComponent().getClassName());
        getInstrumentation().callActivityOnPause(from);
        // The service is created and its binder registered only once per test, so every later
        // bindService to this component gets the same binder.
        if (service == null) {
            service = Robolectric.buildService(MediaPlayerService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.get().onBind(null));
        }
        ActivityController<MusicPlayerActivity> screen = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Tracks played in an earlier session: "Seed 1" (oldest) to "Seed count" (newest). */
    private void playedBefore(int count) {
        for (int i = 1; i <= count; i++) {
            // Ids run 1 to count, titles "Seed i", and each has the author "Seeder" and length
            // 1000, so tests can check order by title or id.
            GlobalVariable.getInstance().addToListRecentAudio(new Audio(i, "seed", "Seed " + i, "", new Author(i, "Seeder"), null, 1000, 0, false), app);
        }
    }

    private String notificationTitle() {
        return shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE);
    }

    private static void playToTheEnd() {
        // Advances the main looper by exactly one track length, so the playing track reaches its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(PhoneMediaPlayer.TRACK_MILLIS));
    }

    /** Opens the screen the app asked for last; the system pauses the screen it left. */
    private Activity openScreen(Activity from) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        getInstrumentation().callActivityOnPause(from);
        // A component other than RecentActivity is built as SearchActivity.
        Class<? extends Activity> type = intent.getComponent().getClassName().equals(RecentActivity.class.getName()) ? RecentActivity.class : SearchActivity.class;
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String rowTitle(RecyclerView list, int position) {
        // Scrolling and then idling lets the layout bind the row; without this, findViewByPosition
        // can return null for rows off screen.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(R.id.title)).getText().toString();
    }

    private static Fragment page(MusicPlayerActivity player, int position) {
        return player.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int icon(Activity screen, int id) {
        // Returns the resource id the button's drawable was created from, so icons are compared by
        // resource and not by bitmap.
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
