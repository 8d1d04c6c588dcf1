/*
 * Shows search results in two tabs, best listening and newest. Each tab is a ListAudioFragment
 * built with the search string and given the favourite flag. Fragments are made on first request
 * and kept for the life of the adapter, and resetPage() resets whichever of the two has been
 * created. Page titles reuse the online tab strings.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import musicapp.tubemusic.com.musicapp.Fragment.ListAudioFragment;
import musicapp.tubemusic.com.musicapp.R;

public class ViewPagerSearchAdapter extends FragmentPagerAdapter {

    private Context _context = null;
    private ListAudioFragment _listAudioFragmentBestListening = null;
    private ListAudioFragment _listAudioFragmentBestNew = null;
    /**
     * Applied to each page once, right after it is created; changing it requires a new adapter.
     */
    private boolean _favourite;
    /**
     * The search text passed to both pages; it is fixed for the adapter's lifetime.
     */
    private String _stringSearch;

    public ViewPagerSearchAdapter(FragmentManager fm, Context context, String stringSearch, boolean favourite) {
        super(fm);
        _context = context;
        _stringSearch = stringSearch;
        _favourite = favourite;
        _listAudioFragmentBestListening = null;
        _listAudioFragmentBestNew = null;
    }

    @Override
    public Fragment getItem(int position) {
        // Logs each page request under the AppDebug tag.
        Log.d("AppDebug","getItem Position: " + position);
        switch (position)
        {
            case 0:
                //cache best listening fragment
                if (_listAudioFragmentBestListening == null) {
                    _listAudioFragmentBestListening = ListAudioFragment.newInstance(_context, ListAudioFragment.TAG_ID_BEST_LISTENING, _stringSearch);
                    // The favourite flag is set before the fragment is returned, so it is in place
                    // before the pager attaches the page.
                    _listAudioFragmentBestListening.setFavourite(_favourite);
                }
                return _listAudioFragmentBestListening;
            case 1:
                if (_listAudioFragmentBestNew == null) {
                    _listAudioFragmentBestNew = ListAudioFragment.newInstance(_context, ListAudioFragment.TAG_ID_BEST_NEW, _stringSearch);
                    // Same setup as the first page, with the newest tag instead.
                    _listAudioFragmentBestNew.setFavourite(_favourite);
                }
                return _listAudioFragmentBestNew;
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position)
        {
            case 0:
                return _context.getResources().getString(R.string.viewpage_main_best_listening);
            case 1:
                return _context.getResources().getString(R.string.viewpage_main_best_new);
        }
        // Positions other than 0 and 1 have no title.
        return null;
    }

    /**
     * Resets both cached pages if they have been created.
     */
    public void resetPage(int position) {
        if(_listAudioFragmentBestListening != null) {
            _listAudioFragmentBestListening.resetPage();
        }
        if(_listAudioFragmentBestNew != null) {
            _listAudioFragmentBestNew.resetPage();
        }
    }

    @Override
    public int getCount() {
        // Must match the two positions handled in getItem and getPageTitle.
        return 2;
    }
}
