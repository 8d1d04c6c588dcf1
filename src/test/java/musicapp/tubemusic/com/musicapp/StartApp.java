package musicapp.tubemusic.com.musicapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Not a test: the README's start command (mvn test -Dtest=StartApp). Starts the music API stand-in and the
 * app as the phone would, waits for the Home tab's first list and writes the screen to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Phone.startMusicApi();
        PhoneMediaStore.install();
        PhoneMediaPlayer.knowEveryTrack();
        final MainActivity activity = Phone.launch();
        Phone.waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerview);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        // The artwork loader delivers in batches after a delay on the phone's clock, which only moves when told.
        final ImageView avatar = activity.findViewById(R.id.avatar);
        for (int i = 0; i < 100 && avatar.getDrawable() == null; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screenshot.png");
    }
}
