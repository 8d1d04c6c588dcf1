/*
 * Supplies two online tabs, a best-listening list and a newest list. Both are ListAudioFragment
 * pages built with the same query string given at construction. getItem and instantiateItem store
 * the live fragment for each position, and destroyItem clears it. This lets resetPage() reset only
 * the pages that are alive at the moment. Page titles come from string resources.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import musicapp.tubemusic.com.musicapp.Fragment.ListAudioFragment;
import musicapp.tubemusic.com.musicapp.R;

public class ViewPagerMainOnlineAdapter extends FragmentPagerAdapter {

    private Context _context = null;
    private ListAudioFragment _listAudioFragmentBestListening = null;
    private ListAudioFragment _listAudioFragmentBestNew = null;
    /**
     * Given to both pages when they are first created; it is never updated, so a new query needs a
     * new adapter.
     */
    private String _query;

    public ViewPagerMainOnlineAdapter(FragmentManager fm, Context context, String query) {
        super(fm);
        _context = context;
        _query = query;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                if (_listAudioFragmentBestListening == null) {
                    // Both pages differ only by their tag constant; the query is shared.
                    _listAudioFragmentBestListening = ListAudioFragment.newInstance(_context, ListAudioFragment.TAG_ID_BEST_LISTENING, _query);
                }
                return _listAudioFragmentBestListening;
            case 1:
                if (_listAudioFragmentBestNew == null) {
                    _listAudioFragmentBestNew = ListAudioFragment.newInstance(_context, ListAudioFragment.TAG_ID_BEST_NEW, _query);
                }
                return _listAudioFragmentBestNew;
        }
        return null;
    }

    /**
     * Also caches a page that the framework restored (after a rotation) without calling getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast holds because both getItem branches return a ListAudioFragment, whether or not
        // the fragment was restored.
        ListAudioFragment fragment = (ListAudioFragment) super.instantiateItem(container, position);
        // Any position other than 0 is stored as the newest page; only 1 occurs with a count of 2.
        if (position == 0) _listAudioFragmentBestListening = fragment; else _listAudioFragmentBestNew = fragment;
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clearing after super keeps resetPage from touching a destroyed fragment, and getItem
        // rebuilds the page if it comes back.
        super.destroyItem(container, position, object);

        switch (position)
        {
            case 0:
                _listAudioFragmentBestListening = null;
                break;
            case 1:
                _listAudioFragmentBestNew = null;
                break;
        }
    }

    @Override
    public int getCount() {
        // Must match the positions handled by getItem, instantiateItem, destroyItem and
        // getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position)
        {
            case 0:
                // The best-listening and newest titles are the same string resources used by the
                // search adapter.
                return _context.getResources().getString(R.string.viewpage_main_best_listening);
            case 1:
                return _context.getResources().getString(R.string.viewpage_main_best_new);
        }

        return null;
    }

    /**
     * Resets each page that currently exists; null fields are skipped.
     */
    public void resetPage() {
        if(_listAudioFragmentBestListening != null) {
            _listAudioFragmentBestListening.resetPage();
        }
        if(_listAudioFragmentBestNew != null) {
            _listAudioFragmentBestNew.resetPage();
        }
    }
}
