/*
 * Lists every album on the device in a RecyclerView, shown as a one- or two-column grid according
 * to a persisted preference. onCreate reads that preference, and onCreateView binds the views,
 * installs a GridLayoutManager and calls loadAlbum. loadAlbum runs the loadAlbums AsyncTask only
 * when the stored read-permission flag is set, and otherwise shows the empty layout. On a first
 * load or reset, loadAlbums builds a new adapter and decoration; after a sort change it only
 * updates the count and notifies. Menu choices persist either a MediaStore sort order or the grid
 * mode, and a grid change swaps the decoration, rebuilds the adapter and changes the span count.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Adapter.AlbumAdapter;
import musicapp.tubemusic.com.musicapp.DataLoader.AlbumLoader;
import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Widget.DividerItemDecoration;
import musicapp.tubemusic.com.musicapp.Widget.SpacesItemDecoration;

public class AlbumFragment extends Fragment
{
    /**
     * Set by newInstance before attachment; initLayout falls back to getContext when it is still
     * null.
     */
    private Context _context = null;

    private FrameLayout _frameLayoutLoadingListMusic = null;
    private FrameLayout _frameLayoutNetworkError = null;
    private FrameLayout _frameLayoutListEmpty = null;
    private RecyclerView _recyclerView = null;
    private AlbumAdapter _recyclerViewAdapter = null;

    private GridLayoutManager _gridLayoutManager = null;
    private RecyclerView.ItemDecoration _itemDecoration = null;

    /**
     * Refilled on the UI thread after every load; adapters are built around this list.
     */
    private ArrayList<Album> _albumList = new ArrayList<Album>();
    /**
     * Mirrors the stored preference: two columns when true, one when false.
     */
    private boolean _isGrid = false;

    void setContext(Context context)
    {
        _context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _isGrid = new StorageUtil(getContext()).loadAlbumsInGrid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.recyclerview_fragment, container, false);

        initLayout(view);

        setLayoutManager();

        loadAlbum(true);

        return view;
    }

    private void initLayout(View view)
    {
        // Covers fragments created without newInstance, whose context was never set.
        if (_context == null)
            _context = getContext();

        _frameLayoutLoadingListMusic = (FrameLayout) view.findViewById(R.id.layout_progressbar_loading_listmusic);
        // All three overlay layouts start hidden, and only loadAlbum or loadAlbums later show the
        // empty one.
        _frameLayoutLoadingListMusic.setVisibility(View.GONE);

        _frameLayoutNetworkError = (FrameLayout) view.findViewById(R.id.layout_network_error);
        _frameLayoutNetworkError.setVisibility(View.GONE);

        _frameLayoutListEmpty = (FrameLayout) view.findViewById(R.id.layout_list_empty);
        _frameLayoutListEmpty.setVisibility(View.GONE);

        _recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // This linear manager is replaced right afterwards by setLayoutManager in onCreateView.
        _recyclerView.setLayoutManager(new LinearLayoutManager(_context));
    }

    private void initRecyclerViewAdapter()
    {
        // The load-more listener is left empty because loadAlbums fetches every album at once.
        _recyclerViewAdapter = new AlbumAdapter(_context, _albumList, _recyclerView);
        _recyclerView.setAdapter(_recyclerViewAdapter);

        _recyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore() {
            }
        });
    }

    private void setLayoutManager()
    {
        // Span count 2 in grid mode, 1 in list mode; both use GridLayoutManager so
        // updateLayoutManager can just change the span.
        if (_isGrid)
            _gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        else
            _gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        _recyclerView.setLayoutManager(_gridLayoutManager);
    }

    private void setItemDecoration()
    {
        if (_isGrid)
        {
            // Grid mode spaces cards by a dimension resource, and list mode draws dividers; the
            // decoration is kept in _itemDecoration so it can be removed later.
            int spacingInPixels = getActivity().getResources().getDimensionPixelSize(R.dimen.spacing_card_album_grid);
            _itemDecoration = new SpacesItemDecoration(spacingInPixels);
        }
        else
            _itemDecoration = new DividerItemDecoration(getActivity(), 1);

        _recyclerView.addItemDecoration(_itemDecoration);
    }

    private void updateLayoutManager(int grid)
    {
        // Removing the previous decoration first keeps spacing and dividers from stacking when the
        // mode is toggled.
        _recyclerView.removeItemDecoration(_itemDecoration);

        // A fresh adapter is attached so every item is bound again under the new layout.
        initRecyclerViewAdapter();

        _gridLayoutManager.setSpanCount(grid);
        _gridLayoutManager.requestLayout();

        setItemDecoration();
    }

    /**
     * With true a new adapter and decoration are created after loading; with false the existing
     * adapter only gets the new count.
     */
    private void loadAlbum(boolean setItemDecoration)
    {
        if (getActivity() != null)
        {
            // With the stored permission flag false, no query is made and the empty layout is
            // shown if nothing is loaded yet.
            if (new StorageUtil(_context).loadStoreReadExternalPermission())
            {
                try
                {
                    new loadAlbums(setItemDecoration).execute("");
                }
                catch (SecurityException e)
                {
                    // A SecurityException clears the stored flag, so later loads skip the query
                    // and show the empty layout.
                    new StorageUtil(_context).storeReadExternalPermission(false);

                    if (_albumList.size() == 0)
                    {
                        showLayoutListEmpty(true);
                    }
                }
            }
            else
            {
                if (_albumList.size() == 0)
                {
                    showLayoutListEmpty(true);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_sort_by_az: {
                // Each sort choice stores a MediaStore album ORDER BY clause, then
                // loadAlbum(false) reloads into the current adapter.
                new StorageUtil(getContext()).storeAlbumSortOrder(MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
                loadAlbum(false);
            }
            return true;
            case R.id.menu_sort_by_za: {
                new StorageUtil(getContext()).storeAlbumSortOrder(MediaStore.Audio.Albums.ALBUM_KEY + " DESC");
                loadAlbum(false);
            }
            return true;
            case R.id.menu_sort_by_year: {
                new StorageUtil(getContext()).storeAlbumSortOrder(MediaStore.Audio.Albums.FIRST_YEAR + " DESC");
                loadAlbum(false);
            }
            return true;
            case R.id.menu_sort_by_artist: {
                new StorageUtil(getContext()).storeAlbumSortOrder(MediaStore.Audio.Albums.ARTIST);
                loadAlbum(false);
            }
            return true;
            case R.id.menu_show_as_grid:
                // The grid choice is persisted for later visits and applied right away with two
                // columns.
                new StorageUtil(getContext()).storeAlbumsInGrid(true);
                _isGrid = true;
                updateLayoutManager(2);
                return true;
            case R.id.menu_show_as_list:
                new StorageUtil(getContext()).storeAlbumsInGrid(false);
                _isGrid = false;
                updateLayoutManager(1);
                return true;
            case R.id.menu_sort_by_number_of_songs:
                new StorageUtil(getContext()).storeAlbumSortOrder(MediaStore.Audio.Albums.NUMBER_OF_SONGS + " DESC");
                loadAlbum(false);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showLayoutLoadingListMusic(boolean isShow)
    {
        if (isShow)
        {
            _frameLayoutLoadingListMusic.setVisibility(View.VISIBLE);
        }
        else
        {
            _frameLayoutLoadingListMusic.setVisibility(View.GONE);
        }
    }

    private void showLayoutNetworkError(boolean isShow)
    {
        if (isShow)
        {
            _frameLayoutNetworkError.setVisibility(View.VISIBLE);
        }
        else
        {
            _frameLayoutNetworkError.setVisibility(View.GONE);
        }
    }

    private void showLayoutListEmpty(boolean isShow)
    {
        if (isShow)
        {
            _frameLayoutListEmpty.setVisibility(View.VISIBLE);
        }
        else
        {
            _frameLayoutListEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the albums, hides all overlays and reloads with a new adapter and decoration.
     */
    public void resetPage()
    {
        _albumList.clear();

        _recyclerView.removeAllViews();

        showLayoutLoadingListMusic(false);
        showLayoutNetworkError(false);
        showLayoutListEmpty(false);

        loadAlbum(true);
    }

    /**
     * Stores the given context directly so initLayout can use it even before getContext is
     * available.
     */
    public static AlbumFragment newInstance(Context mcontext)
    {
        AlbumFragment fragment = new AlbumFragment();
        fragment.setContext(mcontext);
        return fragment;
    }

    private class loadAlbums extends AsyncTask<String, Void, String>
    {
        /**
         * True on the first load or a reset, where a new adapter and decoration are created; false
         * for sort reloads.
         */
        boolean _shouldRefreshDecoration;
        ArrayList<Album> _loadedAlbums = new ArrayList<Album>();

        public loadAlbums(boolean setItemDecoration)
        {
            _shouldRefreshDecoration = setItemDecoration;
        }

        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected String doInBackground(String... args)
        {
            if (getActivity() != null) {
                // Loaded in the order stored through StorageUtil; onPostExecute puts it in the list.
                _loadedAlbums = AlbumLoader.getAllAlbums(getActivity());

                if (_shouldRefreshDecoration)
                {
                    _recyclerViewAdapter = new AlbumAdapter(_context, _albumList, _recyclerView);
                    _recyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                        }
                    });
                }
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result)
        {
            _albumList.clear();
            _albumList.addAll(_loadedAlbums);
            if (_shouldRefreshDecoration)
            {
                // Attaching the adapter happens here on the UI thread, after the background load
                // has finished.
                _recyclerView.setAdapter(_recyclerViewAdapter);

                if (getActivity() != null) {
                    setItemDecoration();
                }

            }
            else
            {
                // Only the count and a full refresh are needed when the adapter is kept.
                _recyclerViewAdapter.setTotalAudio(_albumList.size());
                _recyclerViewAdapter.notifyDataSetChanged();
            }

            // Shows the empty layout when no albums came back; nothing in this task hides it
            // again.
            if (_albumList.size() == 0)
            {
                showLayoutListEmpty(true);
            }
        }
    }
}
