/*
 * Shows one album, chosen by the "album_id" argument, as a header with blurred artwork, a title
 * and a detail line, above a paged list of its tracks. onCreateView binds the views and loads the
 * Album. It then starts loading the artwork asynchronously and runs the toolbar, detail and
 * song-list setup in that order. The artwork bitmap, or a fallback when loading fails, is blurred
 * on an AsyncTask and cross-faded into the background view. All tracks are fetched into
 * _audioListStorage and copied into the shown _audioList twenty at a time, with a null placeholder
 * row during each load-more. Sort menu choices persist a MediaStore order and reload the tracks,
 * and tapping a row hands both lists and the tapped index to the player side through
 * GlobalVariable and NotificationManager.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Adapter.RecyclerView_Adapter;
import musicapp.tubemusic.com.musicapp.CustomTouchListener;
import musicapp.tubemusic.com.musicapp.DataLoader.AlbumAudioLoader;
import musicapp.tubemusic.com.musicapp.DataLoader.AlbumLoader;
import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.Interface.onItemClickListener;
import musicapp.tubemusic.com.musicapp.NotificationManager;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;
import musicapp.tubemusic.com.musicapp.Widget.CircleImageView;
import musicapp.tubemusic.com.musicapp.Widget.DividerItemDecoration;

public class AlbumDetailFragment extends Fragment
{
    private Context _context;

    /**
     * Stays -1 unless onCreate finds arguments carrying "album_id".
     */
    private int _albumID = -1;
    private Album _album;

    private AppBarLayout _appBarLayout;
    private CollapsingToolbarLayout _collapsingToolbarLayout;
    private Toolbar _toolbar;
    private ImageView _imageViewBackground;
    private ImageView _albumArt;
    private CircleImageView _artistArt;
    private TextView _albumTitle;
    private TextView _albumDetail;

    private RecyclerView _recycleView;
    private RecyclerView_Adapter _recycleViewAdapter;

    /**
     * Set to true only in the artwork failure callback.
     */
    private boolean _loadFailed = false;

    /**
     * Rows the adapter shows, filled in pages copied from _audioListStorage; while a load-more is
     * pending its last entry is null.
     */
    private ArrayList<Audio> _audioList = new ArrayList<Audio>();
    /**
     * Every track of the album as returned by AlbumAudioLoader, replaced on first setup and on
     * every sort reload.
     */
    private ArrayList<Audio> _audioListStorage = new ArrayList<Audio>();

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
            _albumID = getArguments().getInt("album_id");

        // Cached activity used later as the Context for the touch listener and StorageUtil.
        _context = getActivity();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_album_detail_layout, container, false);

        _appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar);
        _collapsingToolbarLayout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        _toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        _imageViewBackground = (ImageView) view.findViewById(R.id.imageViewBackground);
        _albumArt = (ImageView) view.findViewById(R.id.album_art);
        _artistArt = (CircleImageView) view.findViewById(R.id.artist_art);
        _albumTitle = (TextView) view.findViewById(R.id.album_title);
        _albumDetail = (TextView) view.findViewById(R.id.album_details);

        // Gives the art view the shared-element name only when the caller asked for a transition;
        // setTransitionName needs API 21, which is why the method carries TargetApi(LOLLIPOP).
        if (getArguments().getBoolean("transition"))
            _albumArt.setTransitionName(getArguments().getString("transition_name"));

        _recycleView = (RecyclerView) view.findViewById(R.id.recyclerview);
        _recycleView.setEnabled(false);
        _recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must be loaded before setUpEverything, because the toolbar title and the detail line
        // both read from _album.
        _album = AlbumLoader.getAlbum(getActivity(), _albumID);

        // Artwork loads asynchronously, so the list setup below does not wait for it.
        setAlbumArt();
        setUpEverything();

        return view;
    }

    private void setAlbumArt()
    {
        // Caches in memory, shows the default icon on failure and clears the view before loading
        // so a previous image is not left showing.
        ImageLoader.getInstance().displayImage(Utilities.getAlbumArtUri(_albumID).toString(),
                _albumArt, new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .showImageOnFail(R.drawable.icon_music_default)
                        .resetViewBeforeLoading(true)
                        .build(),
                new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {}

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                    {
                        _loadFailed = true;

                        // Loads a fallback bitmap synchronously from a fixed drawable URI so the
                        // blurred background still gets a source when no album art exists.
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.default_background);

                        onArtLoaded(bitmap);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        onArtLoaded(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                });
    }


    /**
     * Reached from both the success and the failure callback, so the background is always blurred
     * from some bitmap.
     */
    public void onArtLoaded(Bitmap bitmap)
    {
        new setBlurredAlbumArt().execute(bitmap);
    }

    /**
     * Blurs in doInBackground and applies the result in onPostExecute on the UI thread.
     */
    private class setBlurredAlbumArt extends AsyncTask<Bitmap, Void, Drawable> {
        @Override
        protected void onPreExecute()
        {
        }

        @Override
        protected Drawable doInBackground(Bitmap... loadedBitmap)
        {
            Drawable drawable = null;
            try
            {
                // Any exception from the blur leaves drawable null, and onPostExecute then keeps
                // the current background unchanged.
                drawable = Utilities.createBlurredImageFromBitmap(loadedBitmap[0], getActivity(), 6);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return drawable;
        }

        @Override
        protected void onPostExecute(Drawable drawable)
        {
            if (drawable != null)
            {
                // When a background already shows, it fades from the old drawable to the new one
                // over 200 ms instead of swapping abruptly; on the first load the blur is set
                // directly.
                if (_imageViewBackground.getDrawable() != null)
                {
                    Drawable drawables[] = new Drawable[2];
                    drawables[0] = _imageViewBackground.getDrawable();
                    drawables[1] = drawable;

                    TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
                    _imageViewBackground.setImageDrawable(transitionDrawable);
                    transitionDrawable.startTransition(200);
                }
                else
                {
                    _imageViewBackground.setImageDrawable(drawable);
                }
            }
        }
    }

    private void setupToolbar()
    {
        ((AppCompatActivity)getActivity()).setSupportActionBar(_toolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title goes on the collapsing layout, which draws it in both the expanded and the
        // collapsed state.
        _collapsingToolbarLayout.setTitle(_album.getName());
    }

    private void setAlbumDetails()
    {
        // Builds a pluralised label from the album's song count, e.g. a count of 12 with the
        // Nsongs plural.
        String songCount = Utilities.makeLabel(getActivity(), R.plurals.Nsongs, _album.getAudioCount());

        // A year of 0 adds nothing; any other year is appended after " - ".
        String year = _album.getYear() != 0 ? " - " + String.valueOf(_album.getYear()) : "";

        _albumTitle.setText(_album.getName());
        _albumDetail.setText(_album.getNameArtist() + " - " + songCount + year);
    }

    private void setUpAlbumSongs()
    {
        // The adapter is given _audioList itself, so adding to that list and notifying is what
        // changes the rows.
        _recycleViewAdapter = new RecyclerView_Adapter(_audioList, getActivity(), _recycleView, RecyclerView_Adapter.TYPE.RECYCLER_ADAPTER_MAINVIEW);
        _recycleView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
        _recycleView.setAdapter(_recycleViewAdapter);

        _recycleViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // Appends a null entry as the loading placeholder row and notifies its insertion
                // at the last index.
                _audioList.add(null);
                _recycleViewAdapter.notifyItemInserted(_audioList.size() - 1);

                // After one second the placeholder is dropped, the next page is appended and the
                // adapter is told loading finished.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (_audioList.size() > 0)
                        {
                            // Only a trailing null is removed; notifyItemRemoved gets the size
                            // after removal, which equals the index the placeholder had.
                            if (_audioList.get(_audioList.size() - 1) == null)
                            {
                                _audioList.remove(_audioList.size() - 1);
                                _recycleViewAdapter.notifyItemRemoved(_audioList.size());
                            }
                        }

                        if (loadAudioEachTime())
                        {
                            _recycleViewAdapter.notifyDataSetChanged();
                        }

                        // Called even when nothing was added, so the adapter's loading state is
                        // always reset.
                        _recycleViewAdapter.setLoaded();
                    }
                }, 1000);
            }
        });

        _recycleView.addOnItemTouchListener(new CustomTouchListener(_context, new onItemClickListener() {
            @Override
            public void onClick(View view, int index) {

                // The null placeholder row ignores taps.
                if (_audioList.get(index) != null)
                {
                    GlobalVariable.getInstance().addToListRecentAudio(_audioList.get(index), _context);

                    // A copy is made so dropping the trailing placeholder does not change the
                    // shown list; because the placeholder is only ever last, the tapped index
                    // still points at the same track in the copy.
                    ArrayList<Audio> audioList = new ArrayList<Audio>(_audioList);
                    if ( audioList.get(audioList.size() - 1) == null )
                        audioList.remove(audioList.size() - 1);

                    GlobalVariable.getInstance().setListAudioPassing(audioList, _context);
                    GlobalVariable.getInstance().setListAudioStoragePassing(_audioListStorage, _context);
                    GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline);

                    Bundle bundleData = new Bundle();
                    bundleData.putInt("index", index);
                    // Posts notification 4 with the tapped position in the bundle under "index".
                    NotificationManager.getInstance().postNotification(4, this, bundleData);
                }
            }
        }));


        // The full track list is fetched on the UI thread here, and the adapter learns the total
        // before the first page of 20 is copied in.
        _audioListStorage = AlbumAudioLoader.getAudioForAlbum(getActivity(), _albumID);

        _recycleViewAdapter.setTotalAudio(_audioListStorage.size());

        if (loadAudioEachTime())
        {
            _recycleViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order matters: the toolbar and detail line read _album, and setUpAlbumSongs attaches the
     * adapter the load-more path relies on.
     */
    private void setUpEverything()
    {
        setupToolbar();
        setAlbumDetails();
        setUpAlbumSongs();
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
        inflater.inflate(R.menu.album_song_sort_by, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_sort_by_az:
                // Each sort choice is stored as a MediaStore ORDER BY clause through StorageUtil,
                // then reloadAdapter fetches the tracks again.
                new StorageUtil(_context).storeAlbumAudioSortOrder(MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_za:
                new StorageUtil(_context).storeAlbumAudioSortOrder(MediaStore.Audio.AudioColumns.TITLE_KEY + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_year:
                new StorageUtil(_context).storeAlbumAudioSortOrder(MediaStore.Audio.AudioColumns.YEAR + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_duration:
                new StorageUtil(_context).storeAlbumAudioSortOrder(MediaStore.Audio.AudioColumns.DURATION + " DESC");
                reloadAdapter();
                return true;
            case R.id.menu_sort_by_track_number:
                // Track number first, with ties ordered by the default title order.
                new StorageUtil(_context).storeAlbumAudioSortOrder(MediaStore.Audio.AudioColumns.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
                reloadAdapter();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * Empties both lists and refetches the tracks in the background; since _audioList is empty
     * afterwards, loadAudioEachTime starts again from index 0 and shows the first 20.
     */
    private void reloadAdapter()
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                _audioListStorage.clear();

                _audioListStorage = AlbumAudioLoader.getAudioForAlbum(getActivity(), _albumID);

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                _audioList.clear();
                _recycleViewAdapter.setTotalAudio(_audioListStorage.size());

                if (loadAudioEachTime())
                {
                    _recycleViewAdapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    // Moves up to 20 more items from the loaded storage list into the displayed list
    private boolean loadAudioEachTime()
    {
        boolean audioAdded = false;
        // The next page starts where the shown list ends. With 45 stored tracks, successive calls
        // copy 20, 20 and 5 items, and a fourth call returns false.
        int recyclerViewStartIndex = _audioList.size();

        if (recyclerViewStartIndex < _audioListStorage.size())
        {
            int numberOfItemPerTime = 20;

            for (int i = 0; i < numberOfItemPerTime ; ++i)
            {
                if (recyclerViewStartIndex >= _audioListStorage.size())
                    break;
                _audioList.add(_audioListStorage.get(recyclerViewStartIndex));
                ++recyclerViewStartIndex;
            }

            // True whenever at least one item was copied, which tells callers to notify the
            // adapter.
            audioAdded = true;
        }
        return audioAdded;
    }

    /**
     * Builds the arguments bundle; "transition_name" is stored only when transition is true,
     * matching the only case in which onCreateView reads it.
     */
    public static AlbumDetailFragment newInstance(int albumID, boolean transition, String transition_name)
    {
        AlbumDetailFragment fragment = new AlbumDetailFragment();
        Bundle data = new Bundle();

        data.putInt("album_id", albumID);
        data.putBoolean("transition", transition);
        if (transition)
            data.putString("transition_name", transition_name);

        fragment.setArguments(data);

        return fragment;
    }
}
