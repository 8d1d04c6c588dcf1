/*
 * Supplies the two tabs of the offline library: a list of all local audio and an album list, with
 * titles taken from string resources. References to live fragments are stored by getItem and
 * instantiateItem and cleared by destroyItem. As a result, resetPage() only reaches pages that
 * exist at the moment and skips any that were destroyed.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import musicapp.tubemusic.com.musicapp.Fragment.AlbumFragment;
import musicapp.tubemusic.com.musicapp.Fragment.ListAudioFragment;
import musicapp.tubemusic.com.musicapp.R;

public class ViewPagerMainOfflineAdapter extends FragmentPagerAdapter {

    private Context _context = null;
    /**
     * Null whenever the page is not currently instantiated; destroyItem clears it.
     */
    private ListAudioFragment _listAudioFragmentAllAudio = null;
    private AlbumFragment _listAlbumFragment = null;

    public ViewPagerMainOfflineAdapter(FragmentManager fm, Context context) {
        super(fm);
        _context = context;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                if (_listAudioFragmentAllAudio == null) {
                    // The empty third argument is the query, and the offline "all" list doesn't
                    // use one.
                    _listAudioFragmentAllAudio = ListAudioFragment.newInstance(_context, ListAudioFragment.TAG_ID_OFFLINE_ALL, "");
                }
                return _listAudioFragmentAllAudio;
            case 1:
                if (_listAlbumFragment == null) {
                    _listAlbumFragment = AlbumFragment.newInstance(_context);
                }
                return _listAlbumFragment;
        }
        return null;
    }

    /**
     * Also caches a page that the framework restored (after a rotation) without calling getItem.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object fragment = super.instantiateItem(container, position);
        // Any position other than 0 is treated as the album page; with a count of 2 that can only
        // be position 1.
        if (position == 0) _listAudioFragmentAllAudio = (ListAudioFragment) fragment; else _listAlbumFragment = (AlbumFragment) fragment;
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment is removed by super first, then the field is cleared so resetPage skips it;
        // the next getItem for this position builds a fresh instance.
        super.destroyItem(container, position, object);

        switch (position)
        {
            case 0:
                _listAudioFragmentAllAudio = null;
                break;
            case 1:
                _listAlbumFragment = null;
                break;
        }
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getItem, instantiateItem, destroyItem and
        // getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position)
        {
            case 0:
                // Titles come from resources, so they follow the device language.
                return _context.getResources().getString(R.string.viewpage_main_offline_all);
            case 1:
                return _context.getResources().getString(R.string.viewpage_main_offline_album);
        }

        return null;
    }

    /**
     * Forwards the reset to each page that currently exists and skips the null ones.
     */
    public void resetPage() {
        if(_listAudioFragmentAllAudio != null) {
            _listAudioFragmentAllAudio.resetPage();
        }
        if(_listAlbumFragment != null) {
            _listAlbumFragment.resetPage();
        }
    }
}
