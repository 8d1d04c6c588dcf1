/*
 * Robolectric tests of the Local tab. Each starts MainActivity, opens bottom tab 3, answers the
 * storage permission request, and reads titles and artists straight off the laid-out rows of the
 * songs, albums and album-detail lists. The expected lists assume the six songs and three albums
 * that PhoneMediaStore.install provides before each test. Sorting is checked twice: by the row
 * order, polled with Phone.waitFor, and by the clause StorageUtil stores. Pages are found by class
 * through a depth-first walk of nested fragment managers below MainFragment.
 */
package musicapp.tubemusic.com.musicapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import musicapp.tubemusic.com.musicapp.Fragment.AlbumDetailFragment;
import musicapp.tubemusic.com.musicapp.Fragment.AlbumFragment;
import musicapp.tubemusic.com.musicapp.Fragment.ListAudioFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MainFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MainOfflineFragment;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The Local tab: the phone's songs and albums (PhoneMediaStore), its read permission, sort, grid, album detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class DeviceMusicTest {

    /**
     * The default order of the songs list, and also the order after menu_sort_by_az.
     */
    private static final List<String> SONGS_A_TO_Z = Arrays.asList(
            "Apple Tree", "Cold Water", "Harbour Lights", "Morning Train", "Snowfall", "Zebra Crossing");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads the same stored preferences the app writes, so tests can check the saved permission,
     * sort and grid choices.
     */
    private final StorageUtil storage = new StorageUtil(context);
    /**
     * Kept so the album-detail test can recreate this same activity as a rotation would.
     */
    private ActivityController<MainActivity> screen;

    @Before
    public void installMediaStore() {
        // Runs before each test, so every test starts from the same device media.
        PhoneMediaStore.install();
    }

    @Test
    public void localTabAsksForReadPermissionThenLoadsSongsAndAlbumsOrStaysEmpty() throws Exception {
        MainActivity activity = openLocalTab();
        // Opening the tab alone triggers the request, and the first permission it names must be
        // external-storage read.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // A denial delivered without granting in the shadow leaves the permission unheld.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        assertFalse(storage.loadStoreReadExternalPermission());
        // When access is denied, both pages show their empty layout.
        assertEquals(View.VISIBLE, page(activity, ListAudioFragment.class).findViewById(R.id.layout_list_empty).getVisibility());
        assertEquals(View.VISIBLE, page(activity, AlbumFragment.class).findViewById(R.id.layout_list_empty).getVisibility());

        // Opening the tab again asks again; this time the user grants it.
        AHBottomNavigation navigation = activity.findViewById(R.id.bottom_navigation);
        // Switching to tab 4 and back to 3 reopens the Local tab, which asks again.
        navigation.setCurrentItem(4);
        navigation.setCurrentItem(3);
        ShadowLooper.idleMainLooper();
        // A different request object shows that a second request was made.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        grant(activity);
        assertTrue(storage.loadStoreReadExternalPermission());
        RecyclerView songs = list(activity, ListAudioFragment.class);
        Phone.waitFor(() -> SONGS_A_TO_Z.equals(texts(songs, R.id.title)));
        assertEquals(Arrays.asList("Ben Stone", "Mira Vale", "Ben Stone", "Ada Frost", "Mira Vale", "Ben Stone"), texts(songs, R.id.author));
        // The time field holds a fixed label prefix followed by the duration in m:ss.
        assertEquals(" | Thời gian: 3:00", texts(songs, R.id.time).get(0));
        // Once songs load, the empty layout shown after the denial is hidden again.
        assertEquals(View.GONE, page(activity, ListAudioFragment.class).findViewById(R.id.layout_list_empty).getVisibility());
        RecyclerView albums = list(activity, AlbumFragment.class);
        Phone.waitFor(() -> Arrays.asList("Blue Road", "Night Songs", "Winter").equals(texts(albums, R.id.album_title)));
        assertEquals(Arrays.asList("Ben Stone", "Ada Frost", "Mira Vale"), texts(albums, R.id.album_artist));
    }

    @Test
    public void sortItemsOfTheMenuStoreTheirOrderAndReloadSongsAndAlbums() throws Exception {
        MainActivity activity = openLocalTabWithSongs();
        RecyclerView songs = list(activity, ListAudioFragment.class);
        sort(activity, songs, R.id.menu_sort_by_za, R.id.title, reversed(SONGS_A_TO_Z));
        // The stored value is a MediaStore ORDER BY clause, here the title key descending.
        assertEquals("title_key DESC", storage.loadAudioSortOder());
        sort(activity, songs, R.id.menu_sort_by_album, R.id.author, Arrays.asList("Ben Stone", "Ben Stone", "Ben Stone", "Ada Frost", "Mira Vale", "Mira Vale"));
        sort(activity, songs, R.id.menu_sort_by_artist, R.id.author, Arrays.asList("Ada Frost", "Ben Stone", "Ben Stone", "Ben Stone", "Mira Vale", "Mira Vale"));
        sort(activity, songs, R.id.menu_sort_by_duration, R.id.title, Arrays.asList("Morning Train", "Zebra Crossing", "Cold Water", "Apple Tree", "Snowfall", "Harbour Lights"));
        sort(activity, songs, R.id.menu_sort_by_year, R.id.title, Arrays.asList("Cold Water", "Snowfall", "Harbour Lights", "Apple Tree", "Zebra Crossing", "Morning Train"));
        assertEquals("year DESC", storage.loadAudioSortOder());
        // Returning to A to Z last leaves the songs page in its default order for the final check.
        sort(activity, songs, R.id.menu_sort_by_az, R.id.title, SONGS_A_TO_Z);

        // With the albums page showing, the same menu items sort albums and store their clause
        // under a separate key.
        RecyclerView albums = showAlbums(activity);
        sort(activity, albums, R.id.menu_sort_by_za, R.id.album_title, Arrays.asList("Winter", "Night Songs", "Blue Road"));
        assertEquals("album_key DESC", storage.loadAlbumSortOrder());
        sort(activity, albums, R.id.menu_sort_by_year, R.id.album_title, Arrays.asList("Winter", "Blue Road", "Night Songs"));
        sort(activity, albums, R.id.menu_sort_by_artist, R.id.album_title, Arrays.asList("Night Songs", "Blue Road", "Winter"));
        sort(activity, albums, R.id.menu_sort_by_number_of_songs, R.id.album_title, Arrays.asList("Blue Road", "Winter", "Night Songs"));
        assertEquals("numsongs DESC", storage.loadAlbumSortOrder());
        sort(activity, albums, R.id.menu_sort_by_az, R.id.album_title, Arrays.asList("Blue Road", "Night Songs", "Winter"));
        // The songs page kept its own order.
        assertEquals(SONGS_A_TO_Z, texts(songs, R.id.title));
    }

    @Test
    public void albumsSwitchBetweenGridAndListAndKeepTheChoiceForTheNextStart() throws Exception {
        RecyclerView albums = showAlbums(openLocalTabWithSongs());
        // Albums start as a grid when nothing is stored yet.
        assertGrid(albums, true);
        // The menu belongs to the activity, which is reached through the list's context.
        shadowOf(activityOf(albums)).clickMenuItem(R.id.menu_show_as_list);
        ShadowLooper.idleMainLooper();
        assertGrid(albums, false);

        // A second Phone.start is the app's next start, and it must read back the stored list
        // choice.
        RecyclerView albumsNextStart = showAlbums(openLocalTab());
        assertGrid(albumsNextStart, false);
        shadowOf(activityOf(albumsNextStart)).clickMenuItem(R.id.menu_show_as_grid);
        ShadowLooper.idleMainLooper();
        assertGrid(albumsNextStart, true);
        // The stored flag follows the most recent choice.
        assertTrue(storage.loadAlbumsInGrid());
    }

    @Test
    public void tappingAnAlbumOpensItsDetailWithSortableSongsAndBackOrUpReturns() throws Exception {
        MainActivity activity = openLocalTabWithSongs();
        RecyclerView albums = showAlbums(activity);
        // Position 0 is Blue Road in the default A to Z album order.
        albums.getLayoutManager().findViewByPosition(0).performClick();
        ShadowLooper.idleMainLooper();

        // The detail is added under this tag while MainFragment is hidden rather than removed,
        // which lets back return to it.
        Fragment detail = activity.getSupportFragmentManager().findFragmentByTag("AlbumDetailFragment");
        assertTrue(detail instanceof AlbumDetailFragment);
        assertTrue(main(activity).isHidden());
        assertEquals("Blue Road", ((TextView) detail.getView().findViewById(R.id.album_title)).getText().toString());
        // Artist, song count with its label, and the album's year, joined by dashes.
        assertEquals("Ben Stone - 3 bài hát - 2015", ((TextView) detail.getView().findViewById(R.id.album_details)).getText().toString());
        RecyclerView songs = detail.getView().findViewById(R.id.recyclerview);
        // The first order equals the track-number order checked at the end of the sort run, not A
        // to Z.
        Phone.waitFor(() -> Arrays.asList("Harbour Lights", "Zebra Crossing", "Apple Tree").equals(texts(songs, R.id.title)));
        sort(activity, songs, R.id.menu_sort_by_az, R.id.title, Arrays.asList("Apple Tree", "Harbour Lights", "Zebra Crossing"));
        sort(activity, songs, R.id.menu_sort_by_za, R.id.title, Arrays.asList("Zebra Crossing", "Harbour Lights", "Apple Tree"));
        sort(activity, songs, R.id.menu_sort_by_year, R.id.title, Arrays.asList("Harbour Lights", "Apple Tree", "Zebra Crossing"));
        sort(activity, songs, R.id.menu_sort_by_duration, R.id.title, Arrays.asList("Zebra Crossing", "Apple Tree", "Harbour Lights"));
        sort(activity, songs, R.id.menu_sort_by_track_number, R.id.title, Arrays.asList("Harbour Lights", "Zebra Crossing", "Apple Tree"));
        // Stored separately from the other two lists. title_key breaks ties between equal track
        // numbers.
        assertEquals("track, title_key", storage.loadAlbumAudioSortOrder());
        // The tap passes index 1 and the detail's current track order, so item 1 of the
        // handed-over list is Zebra Crossing.
        Phone.tapRow(songs, 1);
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("INDEX_MUSIC", -1));
        assertEquals("Zebra Crossing", GlobalVariable.getInstance().getListAudioPassing(context).get(1).getTitle());

        // Back removes the detail and shows MainFragment again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("AlbumDetailFragment"));
        assertFalse(main(activity).isHidden());

        // Opened again, the detail outlives a rotation of the screen, and its Up arrow returns to the albums.
        albums.getLayoutManager().findViewByPosition(0).performClick();
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity as a configuration change does, so the
        // detail has to come back from the fragment manager's saved state.
        MainActivity rotated = screen.recreate().get();
        ShadowLooper.idleMainLooper();
        detail = rotated.getSupportFragmentManager().findFragmentByTag("AlbumDetailFragment");
        assertTrue(main(rotated).isHidden());
        Toolbar toolbar = detail.getView().findViewById(R.id.toolbar);
        ArrayList<View> up = new ArrayList<>();
        // The Up arrow has no id, so it is found by the toolbar's navigation content description.
        toolbar.findViewsWithText(up, toolbar.getNavigationContentDescription(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        up.get(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(null, rotated.getSupportFragmentManager().findFragmentByTag("AlbumDetailFragment"));
        assertFalse(main(rotated).isHidden());
    }

    @Test
    public void tappingADeviceSongHandsItsListAndIndexToThePlayerWithOrWithoutAConnection() throws Exception {
        MainActivity activity = openLocalTabWithSongs();
        RecyclerView songs = list(activity, ListAudioFragment.class);
        // Row 2 is Harbour Lights in A to Z order.
        Phone.tapRow(songs, 2);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(2, player.getIntExtra("INDEX_MUSIC", -1));
        List<String> passed = new ArrayList<>();
        // The whole list, not just the tapped song, is handed over through GlobalVariable.
        for (Audio audio : GlobalVariable.getInstance().getListAudioPassing(context)) {
            passed.add(audio.getTitle());
        }
        assertEquals(SONGS_A_TO_Z, passed);

        // With no active network, a local song must still open the player at its index.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Phone.tapRow(songs, 5);
        assertEquals(5, shadowOf(activity).getNextStartedActivity().getIntExtra("INDEX_MUSIC", -1));
    }

    // ---- as a user would: the bottom tab, the permission dialog, the page tabs, the menu, a finger

    private MainActivity openLocalTab() {
        // The controller is kept in screen so a test can recreate the activity.
        screen = Phone.start();
        MainActivity activity = screen.get();
        ((AHBottomNavigation) activity.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // Idling runs the tab switch and the permission request that follows it.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private MainActivity openLocalTabWithSongs() throws Exception {
        MainActivity activity = openLocalTab();
        grant(activity);
        RecyclerView songs = list(activity, ListAudioFragment.class);
        Phone.waitFor(() -> SONGS_A_TO_Z.equals(texts(songs, R.id.title)));
        return activity;
    }

    /** The system's answer when the user allows the request: the permission is held, then the activity is told. */
    private void grant(MainActivity activity) {
        // Answers whichever request came last, with whatever permissions it named.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Granting in the shadow first means any later permission check by the app agrees with the
        // result delivered next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView showAlbums(MainActivity activity) throws Exception {
        // The page tabs live in MainOfflineFragment, and tab 1 is the albums page.
        View offline = page(activity, MainOfflineFragment.class);
        ((TabLayout) offline.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        RecyclerView albums = list(activity, AlbumFragment.class);
        // Waits for three album rows, the count the installed store gives.
        Phone.waitFor(() -> texts(albums, R.id.album_title).size() == 3);
        return albums;
    }

    private static void sort(MainActivity activity, RecyclerView list, int menuItem, int column, List<String> expected) throws Exception {
        // The item goes through the activity's menu, and waitFor then polls until the column reads
        // the expected order. A wrong order therefore fails inside Phone.waitFor.
        shadowOf(activity).clickMenuItem(menuItem);
        Phone.waitFor(() -> expected.equals(texts(list, column)));
    }

    private static void assertGrid(RecyclerView albums, boolean grid) {
        // Grid means two spans and list means one; both modes use a GridLayoutManager.
        assertEquals(grid ? 2 : 1, ((GridLayoutManager) albums.getLayoutManager()).getSpanCount());
        for (int i = 0; i < albums.getChildCount(); i++) {
            // Only grid rows contain a footer view, so each child's layout is checked as well as
            // the span count.
            assertEquals(grid, albums.getChildAt(i).findViewById(R.id.footer) != null);
        }
        // All three albums must be laid out, or the per-row check could pass on fewer rows.
        assertEquals(3, albums.getChildCount());
    }

    // ---- reading the screen

    private static MainActivity activityOf(View view) {
        // The view's context is the activity that inflated it.
        return (MainActivity) view.getContext();
    }

    private static MainFragment main(MainActivity activity) {
        return (MainFragment) find(activity.getSupportFragmentManager(), MainFragment.class);
    }

    private static RecyclerView list(MainActivity activity, Class<? extends Fragment> type) {
        return page(activity, type).findViewById(R.id.recyclerview);
    }

    private static View page(MainActivity activity, Class<? extends Fragment> type) {
        // Pages sit inside MainFragment, so the search starts at its child fragment manager.
        return find(main(activity).getChildFragmentManager(), type).getView();
    }

    private static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            // Depth-first: a fragment of the wanted class is returned; otherwise its own children
            // are searched. The result is null when nothing matches at any depth.
            Fragment found = type.isInstance(fragment) ? fragment : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The given text of each row, in the list's order (null for a row not laid out). */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // A list without an adapter yields an empty result. Otherwise there is one entry per
        // adapter item, laid out or not.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = list.getLayoutManager().findViewByPosition(i);
            texts.add(row == null ? null : ((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static List<String> reversed(List<String> list) {
        // Copies first, so the caller's list, such as SONGS_A_TO_Z, is never reversed in place.
        List<String> reversed = new ArrayList<>(list);
        Collections.reverse(reversed);
        return reversed;
    }
}
