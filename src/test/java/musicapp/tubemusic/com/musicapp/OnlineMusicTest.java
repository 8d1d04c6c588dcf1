/*
 * Exercises the online screens against a local HTTP music API started by Phone.startMusicApi,
 * whose base URL the tests put in the system property named by SoundCloud.API_URL_PROPERTY.
 * Fragments are found by the tags a FragmentPagerAdapter gives its pages ("android:switcher:",
 * then the pager id and the position). tab does this for the main pager, and page does it for the
 * inner pager of a list screen. Network results arrive later, so the tests poll with Phone.waitFor
 * and advance the main looper's clock for delayed paging. PhoneSearchManager supplies the
 * searchable info that the SearchView needs, and disconnect clears the active network to drive the
 * offline paths.
 */
package musicapp.tubemusic.com.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.Author;
import musicapp.tubemusic.com.musicapp.SoundCloud.SoundCloud;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

/** Home lists, category results, search, favourites and row taps against the music API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OnlineMusicTest.PhoneSearchManager.class)
public class OnlineMusicTest {

    @Test
    public void homeListsShowTracksAndPageInTwentyMoreAtTheEnd() throws Exception {
        Phone.startMusicApi();
        // Tab 0's child fragment manager holds the inner pager, whose pages 0 and 1 carry the two
        // home lists.
        FragmentManager home = tab(Phone.launch(), 0).getChildFragmentManager();
        RecyclerView best = page(home, 0);
        RecyclerView newest = page(home, 1);
        // Both lists fill only after their network answers, so the test polls until each adapter
        // is non-empty before counting.
        Phone.waitFor(() -> best.getAdapter().getItemCount() > 0 && newest.getAdapter().getItemCount() > 0);

        // The first load shows 20 rows. The later assertions reach the list's total of 42 in
        // pages: 20, then 40, then 42.
        assertEquals(20, best.getAdapter().getItemCount());
        assertEquals("Thư Giãn Cuối Tuần (Phần 2) / Thu Hà | Thời gian: 3:23", row(best, 0));
        // Reaching the last row appends one extra row (count 20 + 1 = 21). The null check below
        // shows that this extra row has no title view.
        scrollToEnd(best);
        assertEquals(21, best.getAdapter().getItemCount());
        // The next page appears only after the main looper's clock is advanced by one second, and
        // it replaces the extra row: 20 + 20 = 40.
        scrollToEnd(best);
        assertNull(best.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.title));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(40, best.getAdapter().getItemCount());
        assertEquals("Nonstop Việt Mix 2020 (Phần 2) / Thu Hà | Thời gian: 4:49", row(best, 20));
        // The third request adds only the 2 tracks that remain, so the count goes from 40 to 42.
        scrollToEnd(best);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(42, best.getAdapter().getItemCount());
        assertEquals("Trôi Theo Gió Remix (Phần 3) / Nhóm Sóng Biển | Thời gian: 4:26", row(best, 41));
        // With all 42 tracks shown, reaching the end and waiting adds nothing more, so paging
        // stops at the total.
        scrollToEnd(best);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(42, best.getAdapter().getItemCount());

        // The newest list holds 14 rows, fewer than a page of 20.
        assertEquals(14, newest.getAdapter().getItemCount());
        assertEquals("Tình Yêu Màu Nắng / Lan Hương | Thời gian: 3:23", row(newest, 13));
    }

    @Test
    public void homeListShowsEmptyOverlayWithServerDownAndNetworkErrorWithoutConnection() throws Exception {
        // Binding port 0 and closing the socket gives a local port with nothing listening, so the
        // app's requests to it fail.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(SoundCloud.API_URL_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        RecyclerView down = page(tab(Phone.launch(), 0).getChildFragmentManager(), 0);
        // With the server down, the list ends on its empty overlay, and the loading and
        // network-error overlays are hidden.
        Phone.waitFor(() -> overlay(down, R.id.layout_list_empty) == View.VISIBLE);
        assertEquals(View.GONE, overlay(down, R.id.layout_progressbar_loading_listmusic));
        assertEquals(View.GONE, overlay(down, R.id.layout_network_error));

        // With the active network null, a new launch shows the network-error overlay without any
        // waiting and leaves the adapter empty.
        disconnect();
        RecyclerView offline = page(tab(Phone.launch(), 0).getChildFragmentManager(), 0);
        assertEquals(View.VISIBLE, overlay(offline, R.id.layout_network_error));
        assertEquals(View.GONE, overlay(offline, R.id.layout_list_empty));
        assertEquals(0, offline.getAdapter().getItemCount());
    }

    @Test
    public void categoryTabsShowEveryCategoryAndATapListsItsTracks() throws Exception {
        Phone.startMusicApi();
        MainActivity main = Phone.launch();
        AHBottomNavigation navigation = main.findViewById(R.id.bottom_navigation);
        // Parallel arrays by loop index i: i = 0 is bottom tab 1 and i = 1 is tab 2. categories
        // holds each grid's cell count, tapped the title to click, found the expected best and
        // newest result counts, and first the expected first best row.
        int[] categories = {34, 32};
        String[] tapped = {"Nhạc DJ", "Jazz"};
        int[][] found = {{10, 2}, {2, 1}};
        String[] first = {"Nonstop Việt Mix 2020 (Phần 3) / DJ Hoàng Long | Thời gian: 2:30",
                "Midnight Jazz Walk / Blue Lane Quartet | Thời gian: 3:58"};
        for (int i = 0; i < 2; i++) {
            // The looper is idled after the switch so the tab's fragment and its grid exist before
            // they are read.
            navigation.setCurrentItem(i + 1);
            ShadowLooper.idleMainLooper();
            RecyclerView grid = tab(main, i + 1).getView().findViewById(R.id.recyclerview);
            assertEquals(categories[i], grid.getAdapter().getItemCount());
            int tappedPosition = -1;
            Set<String> names = new HashSet<>();
            // Each cell is scrolled into view first, because RecyclerView binds holders only for
            // laid-out positions and findViewHolderForAdapterPosition returns null for the others.
            for (int position = 0; position < categories[i]; position++) {
                grid.scrollToPosition(position);
                ShadowLooper.idleMainLooper();
                View cell = grid.findViewHolderForAdapterPosition(position).itemView;
                // The cast requires the image to be a BitmapDrawable that holds a bitmap; any
                // other drawable type makes the cast throw.
                assertNotNull(((BitmapDrawable) ((ImageView) cell.findViewById(R.id.category_image)).getDrawable()).getBitmap());
                names.add(text(cell, R.id.category_title));
                if (tapped[i].equals(text(cell, R.id.category_title))) {
                    tappedPosition = position;
                }
            }
            // A set as large as the cell count proves that every title differs, since a duplicate
            // title would make it smaller.
            assertEquals(categories[i], names.size());
            grid.scrollToPosition(tappedPosition);
            ShadowLooper.idleMainLooper();
            grid.findViewHolderForAdapterPosition(tappedPosition).itemView.performClick();
            // The click's intent is only recorded on the activity, so the test builds
            // SearchActivity from it itself and then checks the category name as the title.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals("my.action.Category", intent.getAction());
            AppCompatActivity results = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
            assertEquals(tapped[i], results.getSupportActionBar().getTitle());
            RecyclerView best = page(results.getSupportFragmentManager(), 0);
            RecyclerView newest = page(results.getSupportFragmentManager(), 1);
            Phone.waitFor(() -> best.getAdapter().getItemCount() > 0 && newest.getAdapter().getItemCount() > 0);
            assertEquals(found[i][0], best.getAdapter().getItemCount());
            assertEquals(found[i][1], newest.getAdapter().getItemCount());
            assertEquals(first[i], row(best, 0));
        }
    }

    @Test
    public void searchFieldOpensResultsAndSavesTheQueryAsSuggestion() throws Exception {
        Phone.startMusicApi();
        MainActivity main = Phone.launch();
        Toolbar toolbar = tab(main, 0).getView().findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();

        // An empty submitted query must start nothing. This is checked before the real query,
        // while the queue of recorded starts is still empty.
        search.setQuery("", true);
        assertNull(shadowOf(main).getNextStartedActivity());
        // Submitting goes through the SearchView's search flow, which uses the searchable info
        // that PhoneSearchManager returns.
        search.setQuery("house", true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        AppCompatActivity results = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("house", results.getSupportActionBar().getTitle());
        RecyclerView best = page(results.getSupportFragmentManager(), 0);
        RecyclerView newest = page(results.getSupportFragmentManager(), 1);
        Phone.waitFor(() -> best.getAdapter().getItemCount() > 0 && newest.getAdapter().getItemCount() > 0);
        // The query house gives 4 best rows and 1 newest row from the server's data.
        assertEquals(4, best.getAdapter().getItemCount());
        assertEquals("Deep House Drive II / Electric Harbor | Thời gian: 5:45", row(best, 3));
        assertEquals(1, newest.getAdapter().getItemCount());

        // The suggestion provider is polled until a row appears, then it must hold exactly the one
        // submitted query.
        Phone.waitFor(() -> !suggestions().isEmpty());
        assertEquals("[house]", suggestions().toString());
    }

    @Test
    public void favouritesScreenListsStoredFavouritesOfEachKindOrEmpty() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<Audio> favourites = new ArrayList<>();
        // 21 favourites is one more than a page of 20, so the list must page once. Each has a
        // duration of 238000 ms, which the row shows as 3:58 (238 s = 3 min 58 s).
        for (int id = 1; id <= 21; id++) {
            favourites.add(new Audio(id, "tracks/" + id + "/stream", "Favourite " + id, "", new Author(506, "Blue Lane Quartet"), null, 238000, 0, false));
        }
        // No server is started here; the lists are stored through GlobalVariable before launch,
        // and the newest list is stored empty so its empty overlay can be checked.
        GlobalVariable.getInstance().setListFavouriteAudio(favourites, context);
        GlobalVariable.getInstance().setListFavouriteAudioNewest(new ArrayList<Audio>(), context);
        MainActivity main = Phone.launch();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(4);
        ShadowLooper.idleMainLooper();
        tab(main, 4).getView().findViewById(R.id.favourite).performClick();

        AppCompatActivity favourite = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Yêu thích", favourite.getSupportActionBar().getTitle());
        RecyclerView best = page(favourite.getSupportFragmentManager(), 0);
        RecyclerView newest = page(favourite.getSupportFragmentManager(), 1);
        // The stored list also pages: 20 rows first, then 21 after reaching the end and advancing
        // the clock by one second.
        assertEquals(20, best.getAdapter().getItemCount());
        scrollToEnd(best);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(21, best.getAdapter().getItemCount());
        assertEquals("Favourite 21 / Blue Lane Quartet | Thời gian: 3:58", row(best, 20));
        assertEquals(0, newest.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, overlay(newest, R.id.layout_list_empty));
    }

    @Test
    public void categoryGridAndHomeListsOutliveARotationAndATabChoiceStillResetsTheLists() throws Exception {
        Phone.startMusicApi();
        // Phone.start keeps the ActivityController so that recreate can rebuild the activity as a
        // rotation would.
        ActivityController<MainActivity> screen = Phone.start();
        ((AHBottomNavigation) screen.get().findViewById(R.id.bottom_navigation)).setCurrentItem(1);
        ShadowLooper.idleMainLooper();

        // After recreation, the restored tab 1 must still show its grid of 34 categories and its
        // own toolbar title.
        MainActivity rotated = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        View category = tab(rotated, 1).getView();
        assertEquals(34, ((RecyclerView) category.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(rotated.getString(R.string.toolbar_title_vn), ((Toolbar) category.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView best = page(tab(rotated, 0).getChildFragmentManager(), 0);
        Phone.waitFor(() -> best.getAdapter().getItemCount() > 0);
        assertEquals(20, best.getAdapter().getItemCount()); // still the best-listening query, not the newest one

        // Choosing tab 0 while disconnected empties the restored home list and shows the
        // network-error overlay, so choosing a tab reloads the lists rather than keeping the
        // restored rows.
        disconnect();
        ((AHBottomNavigation) rotated.findViewById(R.id.bottom_navigation)).setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertEquals(0, best.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, overlay(best, R.id.layout_network_error));
    }

    @Test
    public void tapOnOnlineRowOpensPlayerAtItsIndexOrToastsWithoutConnection() throws Exception {
        Phone.startMusicApi();
        MainActivity main = Phone.launch();
        RecyclerView best = page(tab(main, 0).getChildFragmentManager(), 0);
        Phone.waitFor(() -> best.getAdapter().getItemCount() > 0);

        // The row is tapped with real down and up touch events at its middle rather than with
        // performClick.
        Phone.tapRow(best, 2);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The default of -9 lets a missing extra fail with a value that no valid index could have.
        assertEquals(2, player.getIntExtra("INDEX_MUSIC", -9));
        // GlobalVariable keeps the 20 shown rows as the list to play, and 42 entries in its
        // storage list; index 2 of the first list is the tapped row.
        assertEquals(20, GlobalVariable.getInstance().getListAudioPassing(main).size());
        assertEquals(42, GlobalVariable.getInstance().getListAudioStoragePassing(main).size());
        assertEquals("Gym Motivation Việt (Phần 2)", GlobalVariable.getInstance().getListAudioPassing(main).get(2).getTitle());

        disconnect();
        // Without a network, the tap starts nothing and only shows the network-error string as a
        // toast.
        Phone.tapRow(best, 3);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
    }

    /** The phone's part: the system reads an activity's searchable info from its manifest meta-data. */
    @Implements(SearchManager.class)
    public static class PhoneSearchManager {
        /**
         * Looks up the activity's meta-data entry android.app.searchable, which holds an XML
         * resource id. It parses that resource with SearchableInfo's non-public static
         * getActivityMetaData, called through reflection.
         */
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName activity) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            int xml = context.getPackageManager().getActivityInfo(activity, PackageManager.GET_META_DATA).metaData.getInt("android.app.searchable");
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(XmlPullParser.class, context.getResources().getXml(xml)),
                    ClassParameter.from(ComponentName.class, activity));
        }
    }

    /**
     * Finds the fragment in MainActivity's container, then the page of the main pager at position
     * by its pager tag. It returns null for a page that was never created.
     */
    private static Fragment tab(MainActivity main, int position) {
        Fragment mainFragment = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return mainFragment.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_navigation + ":" + position);
    }

    /**
     * Uses the same tag lookup for the inner pager viewpageContainer and returns that page's list;
     * the page must already exist with a view.
     */
    private static RecyclerView page(FragmentManager manager, int position) {
        return manager.findFragmentByTag("android:switcher:" + R.id.viewpageContainer + ":" + position).getView().findViewById(R.id.recyclerview);
    }

    /**
     * The overlays are searched among the descendants of the list's parent, so they must share
     * that parent with the list. The result is a visibility constant such as View.VISIBLE.
     */
    private static int overlay(RecyclerView list, int id) {
        return ((View) list.getParent()).findViewById(id).getVisibility();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Joins the title, " / ", then the author and the time with no separator. The expected strings
     * show that the time view's own text begins with " | ".
     */
    private static String row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return text(row, R.id.title) + " / " + text(row, R.id.author) + text(row, R.id.time);
    }

    /**
     * Scrolls to the last adapter position and idles the looper, so that any load the list starts
     * on reaching its end is posted.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the shadow ConnectivityManager's active network info to null for the rest of the test.
     */
    private static void disconnect() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Queries the provider's standard suggestion path with one selection argument and collects the
     * SUGGEST_COLUMN_QUERY value of each row.
     */
    private static List<String> suggestions() {
        Uri uri = Uri.parse("content://" + MySearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> queries = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, new String[]{""}, null)) {
            while (cursor.moveToNext()) {
                queries.add(cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY)));
            }
        }
        return queries;
    }
}
