package musicapp.tubemusic.com.musicapp;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.concurrent.Callable;

import musicapi.MusicApiServer;
import musicapp.tubemusic.com.musicapp.SoundCloud.SoundCloud;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone's and the network's parts that Robolectric lacks: the music API stand-in on 127.0.0.1, and the
 * start of the app from its launcher intent.
 */
public class Phone {

    /** Starts the music API stand-in on a free port of 127.0.0.1 and points the app's client at it. */
    public static MusicApiServer startMusicApi() throws IOException {
        MusicApiServer server = new MusicApiServer(0, "stubs/musicapi/tracks.json");
        System.setProperty(SoundCloud.API_URL_PROPERTY, server.start());
        return server;
    }

    /** Starts MainActivity as the launcher does: the intent that the manifest answers for MAIN/LAUNCHER. */
    public static MainActivity launch() {
        return start().get();
    }

    /** As launch, keeping the system's hold on the screen, which can also recreate it (a rotation). */
    public static ActivityController<MainActivity> start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /** Taps a row of a list as a finger would: down and up at its middle. */
    public static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds (network answers and background tasks). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue("condition not reached in time", condition.call());
    }
}
