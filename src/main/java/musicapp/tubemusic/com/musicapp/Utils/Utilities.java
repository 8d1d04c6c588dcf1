/*
 * Stateless static helpers used across screens. The effects helpers read the audio session from
 * MusicPlayerActivity, the blur runs box-blur passes over a shrunken copy, and the store links try
 * the market scheme before the web page.
 */
package musicapp.tubemusic.com.musicapp.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;

import musicapp.tubemusic.com.musicapp.MusicPlayerActivity;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;

/**
 * Small helpers for time labels, images, permissions and outside screens.
 */
public class Utilities {
    private static final String PUBLISHER = "Sample+Publisher";

    public static boolean isLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static Intent createEffectsIntent() {
        Intent effects = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // The session id is taken from MusicPlayerActivity when the intent is built, so the panel
        // controls that session.
        effects.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayerActivity.getAudioSessionId());
        effects.putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC);
        return effects;
    }

    public static boolean hasEffectsPanel(Activity activity) {
        // resolveActivity returns null when no installed app handles the effects intent, so
        // callers can hide the entry.
        return activity.getPackageManager().resolveActivity(createEffectsIntent(), PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static void share(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * "m:ss", or "h:mm:ss" from one hour on.
     */
    public static String milliSecondsToTimer(long milliseconds) {
        // Example: 3,725,000 ms is 3725 s, giving 1 h, 2 min, 5 s, shown as 1:02:05; 125,000 ms
        // gives 2:05. Partial seconds are dropped.
        long totalSeconds = milliseconds / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Minutes as "hh:mm", for example 90 gives "01:30".
     */
    public static String minuteToTimer(int minutes) {
        return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
    }

    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        // A zero or negative total gives 0 instead of dividing by zero.
        if (totalDuration <= 0) {
            return 0;
        }
        // Multiplies before dividing, in long, so 45,000 of 180,000 ms gives 25.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * A progress of 0..100 back to milliseconds within totalDuration.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        // The long cast keeps the product from overflowing int: progress 100 with 30,000,000 ms is
        // 3,000,000,000 before dividing, more than int holds.
        return (int) ((long) progress * totalDuration / 100);
    }

    /**
     * Shrinks the bitmap and box-blurs it twice with the given radius; safe off the main thread.
     */
    public static Drawable createBlurredImageFromBitmap(Bitmap bitmap, Context context, int radius) {
        // A quarter of each side, at least 1, so the blur works on about 1/16 of the pixels; a
        // 400x300 bitmap becomes 100x75.
        int width = Math.max(1, bitmap.getWidth() / 4);
        int height = Math.max(1, bitmap.getHeight() / 4);
        // copy gives a mutable ARGB_8888 bitmap, which setPixels needs.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            // The first call blurs rows and transposes to height x width, the second blurs the
            // former columns and transposes back, so pixels is in the original layout after each
            // pass.
            pixels = boxBlur(pixels, width, height, radius);
            pixels = boxBlur(pixels, height, width, radius);
        }
        small.setPixels(pixels, 0, width, 0, 0, width, height);
        return new BitmapDrawable(context.getResources(), small);
    }

    /**
     * Averages each row over 2 * radius + 1 pixels and writes the result transposed, so two calls
     * blur both directions.
     */
    private static int[] boxBlur(int[] in, int width, int height, int radius) {
        int[] out = new int[in.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the row ends, so edge pixels average fewer neighbours:
                // with radius 2, x = 0 uses k = 0..2 and count 3.
                for (int k = Math.max(0, x - radius); k <= Math.min(width - 1, x + radius); k++) {
                    int c = in[y * width + k];
                    a += Color.alpha(c);
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    count++;
                }
                // Transposed write: pixel (x, y) of a width x height image lands at row x of a
                // height x width image.
                out[x * height + y] = Color.argb(a / count, r / count, g / count, b / count);
            }
        }
        return out;
    }

    /**
     * Index of the audio with the same id, or -1.
     */
    public static int checkListAudioContain(ArrayList<Audio> list, Audio audio) {
        for (int i = 0; i < list.size(); i++) {
            // null entries are skipped; only ids are compared, so another object for the same
            // track matches.
            if (list.get(i) != null && list.get(i).getId() == audio.getId()) {
                return i;
            }
        }
        return -1;
    }

    public static Uri getAlbumArtUri(long albumId) {
        // Appends the album id to the media store's album-art URI, so id 7 ends in albumart/7.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static boolean checkPermissionReadExternalEnable(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static Bitmap decodeResourceBitmap(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    public static String makeLabel(Context context, int pluralsId, int count) {
        // count is passed twice: once to pick the plural form, once to fill the format argument.
        return context.getResources().getQuantityString(pluralsId, count, count);
    }

    /**
     * Black or white, whichever reads better on the given colour.
     */
    public static int getBlackWhiteColor(int color) {
        // Weighted brightness in 0..1; pure red gives 0.299, below 0.5, so white is chosen.
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance >= 0.5 ? Color.BLACK : Color.WHITE;
    }

    public static void openStore(Context context) {
        String packageName = context.getPackageName();
        openMarket(context, "market://details?id=" + packageName, "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void openHomeStore(Context context) {
        // Searches the store by the PUBLISHER name instead of opening one app.
        openMarket(context, "market://search?q=pub:" + PUBLISHER, "https://play.google.com/store/search?q=pub:" + PUBLISHER);
    }

    private static void openMarket(Context context, String marketUri, String webUri) {
        try {
            // Tries the market scheme first; if no app handles it, ActivityNotFoundException leads
            // to the web URL.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUri)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }
}
