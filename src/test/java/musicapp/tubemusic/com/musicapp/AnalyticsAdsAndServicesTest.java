/*
 * Robolectric tests that drive the app through launched activities, menu clicks, taps and
 * broadcasts, then check what reaches Firebase Analytics, Config, the Admob and AppLog tags, and
 * the job service. Analytics events are caught by one interceptor, installed on the first
 * recordAnalytics call and kept in a static list. Each event is flattened to its name followed by
 * its sorted, non-underscore parameters as key=value. The player activity is opened through
 * openPlayer, which binds a MediaPlayerService built at most once per test.
 */
package musicapp.tubemusic.com.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.firebase.jobdispatcher.JobService;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Firebase.MyJobService;
import musicapp.tubemusic.com.musicapp.Firebase.RemoteConfigFirebase;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** Analytics, remote config, ads, the scheduled job and the media-button receiver, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAdsAndServicesTest {

    /**
     * Static so the one interceptor, installed during whichever test records first, keeps feeding
     * every later test. recordAnalytics clears the list at each test's start.
     */
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set once the interceptor is installed and never reset, so later calls only clear events.
     */
    private static boolean recording = false;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built by openPlayer or directly in a test, and destroyed in the After method.
     */
    private ServiceController<MediaPlayerService> service;

    @After
    public void handBackTheStartValues() {
        // Config and the player service's globals outlive a test in this JVM: hand the next one the start values.
        Config.getInstance().setAllowShowInterstital(false);
        Config.getInstance().setAllowShowBannerSquare(false);
        Config.getInstance().setPercentShowAds1(0);
        // Only tests that built the service have one to destroy.
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * What the served Firebase Analytics front end passes on, after its own checks of event names and values
     * (under Robolectric it sends nothing on). The library takes one interceptor per process: it is set once.
     */
    private void recordAnalytics() {
        // Clearing here also drops events sent while this test launched its activity, which the
        // interceptor from an earlier test already caught.
        events.clear();
        if (recording) {
            return;
        }
        recording = true;
        AppMeasurementSdk.getInstance(app).setEventInterceptor(new AppMeasurementSdk.EventInterceptor() {
            @Override
            public void interceptEvent(String origin, String name, Bundle params, long timestamp) {
                StringBuilder event = new StringBuilder(name);
                // The TreeSet puts keys in alphabetical order, so the strings are deterministic,
                // for example select_content content_type=category item_id=X item_name=X.
                for (String key : new TreeSet<>(params.keySet())) {
                    if (!key.startsWith("_")) { // the library's own additions, such as the screen class
                        event.append(' ').append(key).append('=').append(params.get(key));
                    }
                }
                events.add(event.toString());
            }
        });
    }

    private int count(String event) {
        synchronized (events) {
            // Collections.frequency iterates the list, and a synchronizedList needs its lock held
            // during iteration.
            return Collections.frequency(events, event);
        }
    }

    /** Taps the first row of the Home tab's first list once the music API stand-in has filled it. */
    private static void tapFirstHomeRow(MainActivity activity) throws Exception {
        // The list fills asynchronously, so the row is tapped only once at least one child is laid
        // out.
        Phone.waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recyclerview)).getChildCount() > 0);
        Phone.tapRow(activity.findViewById(R.id.recyclerview), 0);
        // Advancing the main looper by a second lets delayed main-thread work from the tap run
        // before the caller reads the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the player from the intent the app sent; the phone's part: its bindService creates MediaPlayerService. */
    private MusicPlayerActivity openPlayer(Intent intent) {
        // Built and bound only on the first call, so a second openPlayer in the same test reuses
        // the same service and binding.
        if (service == null) {
            service = Robolectric.buildService(MediaPlayerService.class).create();
            ComponentName name = new ComponentName(app, MediaPlayerService.class);
            // Robolectric then answers bindService for this component with the binder returned by
            // this service's onBind.
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(intent));
        }
        // setup runs create, start, postCreate, resume and visible in turn.
        MusicPlayerActivity player = Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
        // Runs work posted during setup, such as the service connection callback.
        ShadowLooper.idleMainLooper();
        return player;
    }

    @Test
    public void callersEventsReachFirebaseAnalyticsAndLoadErrorsStopAtFive() throws Exception {
        Phone.startMusicApi();
        MainActivity activity = Phone.launch();
        // Recording starts after the launch, so the main screen's startup events are cleared.
        recordAnalytics();

        tapFirstHomeRow(activity);
        // getNextStartedActivity returns the intent the tap sent, and the player is started with
        // it.
        MusicPlayerActivity player = openPlayer(shadowOf(app).getNextStartedActivity());
        ((ViewPager) player.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Switching to page 0 and sharing are expected to produce the pageview index=0 and share
        // events counted below.
        shadowOf(player).clickMenuItem(R.id.action_share);
        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).getViewAtPosition(4).performClick();
        // Position 4 of the bottom bar shows the page whose favourite entry is expected to log
        // select_content, using the favourite label as both id and name.
        activity.findViewById(R.id.favourite).performClick();
        // Seven identical load errors are sent, and the assertion expects only five to be
        // recorded.
        for (int i = 0; i < 7; i++) {
            LogFirebase.getInstance().logEventErrorLoadMusic("100");
        }
        Intent search = new Intent(Intent.ACTION_SEARCH, null, app, SearchActivity.class);
        // Started through ACTION_SEARCH with the query extra, the form in which the system
        // delivers a search.
        Robolectric.buildActivity(SearchActivity.class, search.putExtra(SearchManager.QUERY, "rock")).setup();

        Phone.waitFor(() -> count("search search_term=rock") == 1); // events arrive in order: all the others are in
        // also sent by earlier tests' main screens, still resumed and registered for the row's event
        assertTrue(events.contains("choose_play_music source=lv_main_activity"));
        assertEquals(1, count("pageview index=1"));
        assertEquals(1, count("pageview index=0"));
        assertEquals(1, count("share"));
        String favourite = app.getString(R.string.fragment_more_txt_favourite);
        assertEquals(1, count("select_content content_type=category item_id=" + favourite + " item_name=" + favourite));
        assertEquals(5, count("mp_error_load_music what=100"));
    }

    @Test
    public void interstitialAtZeroNeverShowsAtHundredAlwaysTriesAndReleasesTheCallerOnce() throws Exception {
        service = Robolectric.buildService(MediaPlayerService.class).create(); // music under way: the player button shows
        Phone.startMusicApi();
        MainActivity activity = Phone.launch();
        recordAnalytics();
        View playerButton = activity.findViewById(R.id.floatbutton);
        assertEquals(View.VISIBLE, playerButton.getVisibility());
        Config.getInstance().setAllowShowInterstital(true); // as remote config would

        int[] percents = {0, 100, 100, 0};
        int[] adsLoaded = {0, 1, 2, 2}; // 100 with none loaded asks for one; a shown ad, once closed, asks for the next
        // Each pass sets the show percentage, taps the player button, and checks the single
        // started activity and the running count of Admob log lines.
        for (int i = 0; i < percents.length; i++) {
            Config.getInstance().setPercentShowAds1(percents[i]);
            playerButton.performClick();
            ShadowLooper.idleMainLooper();
            // The button opens the player with INDEX_MUSIC -1. Reading the extra with a default of
            // 0 makes a missing extra fail.
            assertEquals(-1, shadowOf(app).getNextStartedActivity().getIntExtra("INDEX_MUSIC", 0));
            // Exactly one activity per tap: a second start would show up here.
            assertNull(shadowOf(app).getNextStartedActivity());
            // ShadowLog accumulates across passes, so each adsLoaded entry is a running total, not
            // a per-tap count.
            assertEquals(adsLoaded[i], ShadowLog.getLogsForTag("Admob").size());
        }
        // Across all four taps, exactly one interstitial is reported as shown.
        Phone.waitFor(() -> count("show_ads screen=MainActivity") == 1);
    }

    @Test
    public void playerBannerLoadsAndFlipsTheArtworkPageOnlyWhenConfigAllows() throws Exception {
        Phone.startMusicApi();
        MainActivity activity = Phone.launch();

        tapFirstHomeRow(activity);
        MusicPlayerActivity player = openPlayer(shadowOf(app).getNextStartedActivity());
        // With the start values, the flipper stays on its first child.
        assertEquals(0, ((ViewFlipper) player.findViewById(R.id.view_flipper)).getDisplayedChild());

        Config.getInstance().setAllowShowBannerSquare(true); // as remote config would
        // openPlayer reuses the service bound for the first tap.
        tapFirstHomeRow(activity);
        player = openPlayer(shadowOf(app).getNextStartedActivity());
        // The player opened after the flag is set shows its second child.
        assertEquals(1, ((ViewFlipper) player.findViewById(R.id.view_flipper)).getDisplayedChild());
    }

    @Test
    public void remoteValuesReachConfigAtStartByTheirRules() throws Exception {
        Phone.startMusicApi();
        MainActivity activity = Phone.launch(); // the defaults of res/xml/remote_config_defaults.xml
        assertEquals("tubemusic_client_1", Config.getInstance().getClientID());
        assertFalse(Config.getInstance().getAllowShowBannerSquare());
        assertEquals(0, Config.getInstance().getPercentShowAds1());
        assertEquals("2015-01-01 00:00:00", Config.getInstance().getTimeCreateMostListening());
        assertEquals("2020-01-01 00:00:00", Config.getInstance().getTimeCreateNewest());

        RemoteConfigFirebase.initInstance(app); // the app's next start, with other values on the service
        // These are installed as FirebaseRemoteConfig defaults, and fetchData reads them into
        // Config. Every value is a string, and the percentages are read back below as ints.
        Map<String, Object> values = new HashMap<>();
        values.put(RemoteConfigFirebase.ADD_ARRAY_CLIENT_ID_SC, "a,3,c,5");
        values.put(RemoteConfigFirebase.REMOVE_ARRAY_CLIENT_ID_SC, "tubemusic_client_1,a,c,d"); // every id named goes
        values.put(RemoteConfigFirebase.ALLOW_SHOW_BANNER_SQUARE, "true");
        values.put(RemoteConfigFirebase.ALLOW_SHOW_INTERSTITIAL, "true");
        values.put(RemoteConfigFirebase.PERCENT_SHOW_INTERSTITIAL_1, "30");
        values.put(RemoteConfigFirebase.PERCENT_SHOW_INTERSTITIAL_2, "70");
        values.put(RemoteConfigFirebase.TIME_CREATE_MOST_LISTENING, "2019-05-01 00:00:00");
        values.put(RemoteConfigFirebase.TIME_CREATE_NEWEST, "2021-05-01 00:00:00");
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        RemoteConfigFirebase.getInstance().fetchData(activity);
        ShadowLooper.idleMainLooper();
        try {
            assertEquals("", Config.getInstance().getClientID());
            assertTrue(Config.getInstance().getAllowShowBannerSquare());
            assertTrue(Config.getInstance().getAllowShowInterstital());
            assertEquals(30, Config.getInstance().getPercentShowAds1());
            assertEquals(70, Config.getInstance().getPercentShowAds2());
            assertEquals("2019-05-01 00:00:00", Config.getInstance().getTimeCreateMostListening());
            assertEquals("2021-05-01 00:00:00", Config.getInstance().getTimeCreateNewest());
        } finally {
            RemoteConfigFirebase.initInstance(app);
            RemoteConfigFirebase.getInstance().fetchData(activity);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void scheduledJobRunsAndMediaButtonReceiverLogsPlayPause() {
        // The job is located by resolving JobService.ACTION_EXECUTE inside the app's package,
        // which checks the manifest declaration first.
        Intent execute = new Intent(JobService.ACTION_EXECUTE).setPackage(app.getPackageName());
        assertEquals(MyJobService.class.getName(), app.getPackageManager().resolveService(execute, 0).serviceInfo.name);
        // startCommand(0, 1) delivers the execute intent with flags 0 and start id 1.
        MyJobService jobService = Robolectric.buildService(MyJobService.class, execute).create().startCommand(0, 1).get();
        assertTrue(shadowOf(jobService).isStoppedBySelf()); // the job said it was done
        assertEquals("Performing long running task in scheduled job", ShadowLog.getLogsForTag("MyJobService").get(0).msg);

        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON);
        // The first receiver resolved for ACTION_MEDIA_BUTTON must be RemoteReceiver.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(mediaButton, 0);
        assertEquals(RemoteReceiver.class.getName(), receivers.get(0).activityInfo.name);
        // A down event and then an up event for the same key, as a single press sends them.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent press = new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            // Each broadcast uses a copy of the base intent, so the two key events don't overwrite
            // one shared extra.
            app.sendBroadcast(new Intent(mediaButton).putExtra(Intent.EXTRA_KEY_EVENT, press));
            ShadowLooper.idleMainLooper();
        }
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            logged.add(item.msg);
        }
        assertEquals(List.of("RemoteReceiver onReceive", "RemoteReceiver onReceive KEYCODE_MEDIA_PLAY_PAUSE",
                "RemoteReceiver onReceive"), logged); // the key-down alone counts as the press
    }
}
