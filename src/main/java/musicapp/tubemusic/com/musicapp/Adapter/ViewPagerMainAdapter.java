/*
 * Supplies the five pages of the main ViewPager: online home, VN and GLOBAL CategoryFragment
 * pages, the offline library, and the more page. getItem creates each fragment the first time it
 * is asked for and returns the same instance after that. setPrimaryItem records whichever page is
 * in front, and getCurrentFragment() hands it to callers. Every page must be a TabFragment, since
 * setPrimaryItem casts the page object to that type.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import musicapp.tubemusic.com.musicapp.Fragment.CategoryFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MainOfflineFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MainOnlineFragment;
import musicapp.tubemusic.com.musicapp.Fragment.MoreFragment;
import musicapp.tubemusic.com.musicapp.Fragment.TabFragment;

public class ViewPagerMainAdapter extends FragmentPagerAdapter {

    private Context _context = null;
    /**
     * The page currently in front; null until the first setPrimaryItem call.
     */
    private TabFragment _currentFragment = null;
    /**
     * Cached per page and filled lazily by getItem; the adapter never clears them.
     */
    private MainOnlineFragment _fragmentHome = null;
    private CategoryFragment _fragmentCategoryVN = null;
    private CategoryFragment _fragmentCategoryGlobal = null;
    private MainOfflineFragment _fragmentLocal = null;
    private MoreFragment _fragmentMore = null;

    public ViewPagerMainAdapter(FragmentManager fm,Context context) {
        super(fm);
        _context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            // Position to page: 0 home, 1 VN categories, 2 global categories, 3 offline, 4 more.
            case 0:
                if (_fragmentHome == null) {
                    _fragmentHome = new MainOnlineFragment();
                }
                return _fragmentHome;
            case 1:
                if (_fragmentCategoryVN == null) {
                    _fragmentCategoryVN = CategoryFragment.newInstance(_context, CategoryFragment.TypeMusic.VN);
                }
                return _fragmentCategoryVN;
            case 2:
                if (_fragmentCategoryGlobal == null) {
                    _fragmentCategoryGlobal = CategoryFragment.newInstance(_context, CategoryFragment.TypeMusic.GLOBAL);
                }
                return _fragmentCategoryGlobal;
            case 3:
                if (_fragmentLocal == null) {
                    _fragmentLocal = new MainOfflineFragment();
                }
                return _fragmentLocal;
            case 4:
                if (_fragmentMore == null) {
                    _fragmentMore = MoreFragment.newInstance(_context);
                }
                return _fragmentMore;
        }
        // Positions outside 0 to 4 fall through to null; getCount keeps requests within that
        // range.
        return null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Reassigns only when the front page changes, and the cast throws if a page is not a
        // TabFragment.
        if (getCurrentFragment() != object) {
            _currentFragment = (TabFragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    public TabFragment getCurrentFragment() {
        return _currentFragment;
    }

    @Override
    public int getCount() {
        // Must equal the number of cases handled in getItem.
        return 5;
    }
}
