/*
 * Static helpers that move the user to other screens. Album detail is layered as a fragment in the
 * current activity. Category, favourite and recent lists open activities through explicit intents,
 * and the equalizer is started for a result. Before navigating, each list helper records the
 * chosen screen through LogFirebase when that logger exists.
 */
package musicapp.tubemusic.com.musicapp.Utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Pair;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Fragment.AlbumDetailFragment;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.RecentActivity;
import musicapp.tubemusic.com.musicapp.SearchActivity;

/**
 * Helpers for navigating between screens.
 */

public class NavigationUtil {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void navigateToAlbum(Context context, int idAlbum, Pair<View, String> sharedElements) {
        // The context must be an AppCompatActivity, or the cast throws ClassCastException.
        AppCompatActivity activity = (AppCompatActivity) context;
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        AlbumDetailFragment frag;

        // sharedElements only picks the animation style, and both branches build the same
        // fragment. The first uses the standard open transition. The second uses fades for enter,
        // exit, pop enter and pop exit.
        if (Utilities.isLollipop() && sharedElements != null) {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            frag = AlbumDetailFragment.newInstance(idAlbum, false, null);
        } else {
            ft.setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out);
            frag = AlbumDetailFragment.newInstance(idAlbum, false, null);
        }

        // The current fragment is hidden, not replaced, so it keeps its views and state. Pressing
        // back pops the "AlbumDetailFragment" entry, which removes the detail and shows the hidden
        // fragment again.
        ft.hide(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        ft.add(R.id.fragment_container, frag, "AlbumDetailFragment");
        ft.addToBackStack("AlbumDetailFragment").commit();
    }

    //navigateToCategoryDetail
    public static void navigateToCategoryDetail(Context context, int categoryId) {
        //LOGFIREBASE
        if (LogFirebase.getInstance() != null) {
            // categoryId is a string resource id. Its text is logged, while the raw id goes into
            // the extra. An id that is not a string resource throws here, before any activity
            // starts.
            LogFirebase.getInstance().logEventChooseCategory(context.getResources().getString(categoryId));
        }

        Intent intent = new Intent (context, SearchActivity.class);
        // SearchActivity is opened for both categories and favourites, and the action string is
        // what tells the two apart.
        intent.setAction("my.action.Category");
        intent.putExtra("category", categoryId);
        context.startActivity(intent);
    }


    //navigateToFavouriteMusic
    public static void navigateToFavouriteMusic(Context context) {
        //LOGFIREBASE
        if (LogFirebase.getInstance() != null) {
            LogFirebase.getInstance().logEventChooseCategory(context.getResources().getString(R.string.fragment_more_txt_favourite));
        }

        Intent intent = new Intent (context, SearchActivity.class);
        intent.setAction("my.action.favourite");
        context.startActivity(intent);
    }


    //navigateToRecentMusic
    public static void navigateToRecentMusic(Context context) {

        //LOGFIREBASE
        if (LogFirebase.getInstance() != null) {
            LogFirebase.getInstance().logEventChooseCategory(context.getResources().getString(R.string.fragment_more_txt_recently_played));
        }

        Intent intent = new Intent (context, RecentActivity.class);
        context.startActivity(intent);
    }


    public static void navigateToEqualizer(Activity activity) {
        try {
            // The result returns to the activity's onActivityResult with request code 666. If no
            // installed app handles the intent, a short toast is shown instead.
            activity.startActivityForResult(Utilities.createEffectsIntent(), 666);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Equalizer not found", Toast.LENGTH_SHORT).show();
        }
    }


}
