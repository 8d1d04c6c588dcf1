/*
 * Drives MainActivity's bottom navigation by clicking its item views. After each click it checks
 * the page the view pager shows, the fragment class that the pager's adapter reports as current,
 * and the toolbar title, for all five tabs. The second test opens the last tab and checks its
 * version text and its five entries. It then clicks each entry in turn and reads the intent
 * Robolectric recorded on the application, or the latest toast when nothing starts. tapTab idles
 * the main looper after every click, so each assertion sees the work posted by the selection
 * already done.
 */
package musicapp.tubemusic.com.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerMainAdapter;
import musicapp.tubemusic.com.musicapp.Fragment.CategoryFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MainOfflineFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MainOnlineFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MoreFragment;
import musicapp.tubemusic.com.musicapp.Fragment.TabFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The bottom navigation's five tabs and the More tab's entries, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    /**
     * Clicks the navigation's item view at index tab, then runs the main looper's queued tasks so
     * the page switch and the toolbar update have finished before the caller asserts.
     */
    private static void tapTab(MainActivity activity, int tab) {
        AHBottomNavigation navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.getViewAtPosition(tab).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachTabShowsItsPageAndToolbarAndReselectingKeepsIt() throws Exception {
        // The server is started before launch so that the URL property is already set when the
        // activity and its tabs are created.
        Phone.startMusicApi();
        MainActivity activity = Phone.launch();
        ViewPager pager = activity.findViewById(R.id.view_pager_navigation);
        // Expected fragment class per tab index. Tabs 1 and 2 are both CategoryFragment, so only
        // their toolbar titles in titles tell them apart.
        Class<?>[] pages = {MainOnlineFragment.class, CategoryFragment.class, CategoryFragment.class,
                MainOfflineFragment.class, MoreFragment.class};
        int[] titles = {R.string.toolbar_title_home, R.string.toolbar_title_vn, R.string.toolbar_title_en,
                R.string.toolbar_title_local, R.string.toolbar_title_more};
        for (int tab = 0; tab < 5; tab++) { // tab 0 first: a reselection of the tab the start shows
            tapTab(activity, tab);
            // The fragment reported as current is checked as well as the pager position, so a page
            // that shows the wrong fragment also fails.
            TabFragment shown = ((ViewPagerMainAdapter) pager.getAdapter()).getCurrentFragment();
            assertEquals(tab, pager.getCurrentItem());
            assertSame(pages[tab], shown.getClass());
            // The title is read from the activity's support action bar, so each tab must have set
            // it by the time tapTab has idled the looper.
            assertEquals(activity.getString(titles[tab]), activity.getSupportActionBar().getTitle().toString());
        }

        // The More fragment is kept so its identity can be compared after the reselect below;
        // assertSame fails if reselection puts a new instance in its place.
        TabFragment more = ((ViewPagerMainAdapter) pager.getAdapter()).getCurrentFragment();
        tapTab(activity, 4); // reselected: refreshed in place (every tab's refresh() is empty)
        assertEquals(4, pager.getCurrentItem());
        assertSame(more, ((ViewPagerMainAdapter) pager.getAdapter()).getCurrentFragment());
        assertEquals(activity.getString(R.string.toolbar_title_more), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void moreTabShowsItsEntriesAndOpensStoreListsAndSettings() throws Exception {
        Phone.startMusicApi();
        MainActivity activity = Phone.launch();
        tapTab(activity, 4);
        Application app = RuntimeEnvironment.getApplication();

        // The version text is compared with a literal, so a change to what the More tab shows
        // there needs this line changed too.
        assertEquals("4.4.4", ((TextView) activity.findViewById(R.id.txt_number_version)).getText().toString());
        // entries and labels are parallel arrays: index i pairs a view id with its expected
        // string. isShown also needs every ancestor to be visible, so the More page must be on
        // screen.
        int[] entries = {R.id.recently_played, R.id.favourite, R.id.setting, R.id.rate, R.id.more_app};
        int[] labels = {R.string.fragment_more_txt_recently_played, R.string.fragment_more_txt_favourite,
                R.string.fragment_more_txt_setting, R.string.fragment_more_txt_rate, R.string.fragment_more_txt_more_app};
        for (int i = 0; i < entries.length; i++) {
            TextView entry = activity.findViewById(entries[i]);
            assertEquals(activity.getString(labels[i]), entry.getText().toString());
            assertTrue(entry.isShown());
        }

        // getNextStartedActivity removes and returns the oldest recorded start, so each click's
        // intent is read right after that click.
        activity.findViewById(R.id.rate).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=musicapp.tubemusic.com.musicapp", rate.getDataString());

        activity.findViewById(R.id.more_app).performClick();
        Intent moreApps = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertEquals("market://search?q=pub:Sample+Publisher", moreApps.getDataString());

        // The setting entry only shows a toast. The null check proves that it started nothing,
        // which holds only because the earlier intents were already taken off the queue above.
        activity.findViewById(R.id.setting).performClick();
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.findViewById(R.id.recently_played).performClick();
        assertEquals(RecentActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Favourite opens the same SearchActivity that the search results use, and the action
        // string alone marks it as the favourites screen.
        activity.findViewById(R.id.favourite).performClick();
        Intent favourite = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), favourite.getComponent().getClassName());
        assertEquals("my.action.favourite", favourite.getAction());
    }
}
