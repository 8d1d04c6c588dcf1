/*
 * Lists audio tracks for one tab, paging them into a RecyclerView 20 at a time and starting
 * playback through a global notification on tap. The tab id and favourite flag pick the source:
 * stored favourites, tracks found on the device by a background task, or one of two SoundCloud
 * track queries. Every source fills _audioListStorage with the full result. loadAudioEachTime then
 * copies the next slice into _audioList, which the adapter shows. Scrolling to the end appends a
 * null placeholder row, and after a delay it is swapped for the next slice. Three overlay layouts
 * show loading, network-error and empty states.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import musicapp.tubemusic.com.musicapp.Adapter.RecyclerView_Adapter;
import musicapp.tubemusic.com.musicapp.CustomTouchListener;
import musicapp.tubemusic.com.musicapp.DataLoader.AudioLoader;
import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.Interface.onItemClickListener;
import musicapp.tubemusic.com.musicapp.NotificationManager;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;
import musicapp.tubemusic.com.musicapp.SoundCloud.SoundCloud;
import musicapp.tubemusic.com.musicapp.Utils.Connectivity;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The setters must run before onCreateView, because loadAudio reads the tab id, search text and
 * favourite flag there.
 */
public class ListAudioFragment extends Fragment {

    public static final int TAG_ID_BEST_LISTENING = 1;
    public static final int TAG_ID_BEST_NEW = 2;
    public static final int TAG_ID_OFFLINE_ALL = 3;

    private FrameLayout _frameLayoutLoadingListMusic = null;
    private FrameLayout _frameLayoutNetworkError = null;
    private FrameLayout _frameLayoutListEmpty = null;

    private RecyclerView _recyclerView = null;
    private RecyclerView_Adapter _recyclerViewAdapter = null;

    private Context _context = null;
    /**
     * The default 0 matches none of the TAG_ID constants. A non-favourite fragment left at 0 takes
     * the online branch that queries the newest tracks.
     */
    private int _idTab = 0;
    private String _stringSearch = ""; // use to SEARCH in SoundCloud

    //Using list cache because i need to load data into listView when loading from network complete.
    private ArrayList<Audio> _audioListStorage = new ArrayList<Audio>();
    // List of Audio show in RecyclerView each time Load Maximum 20 Audio
    private ArrayList<Audio> _audioList = new ArrayList<Audio>();

    /**
     * Only the BEST_LISTENING and BEST_NEW tabs react to this flag; with other ids loadAudio does
     * nothing while it is true.
     */
    boolean _favourite = false;


    public void setContext(Context context) {
        this._context = context;
    }

    public void setIDTab(int idTab) {
        this._idTab = idTab;
    }

    public void setStringSearch(String search) {
        this._stringSearch = search;
    }

    public void setFavourite(boolean favourite){
        this._favourite = favourite;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system recreates (after a rotation) gets what the setters gave back here.
        if (savedInstanceState != null) {
            this._idTab = savedInstanceState.getInt("id_tab");
            this._stringSearch = savedInstanceState.getString("string_search");
            this._favourite = savedInstanceState.getBoolean("favourite");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id_tab", this._idTab);
        outState.putString("string_search", this._stringSearch);
        outState.putBoolean("favourite", this._favourite);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.recyclerview_fragment, container, false);

        initLayout(root);

        loadAudio();

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (_idTab == TAG_ID_OFFLINE_ALL) {
            // Only the offline tab gets the sort menu, since only device audio depends on the
            // stored sort order.
            setHasOptionsMenu(true); // must call this ,then function: onCreateOptionsMenu will execute.
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Each sort option saves a MediaStore order clause for the offline query and calls
        // loadAudio again. A name like TITLE_KEY gives ascending order, and the " DESC" suffix
        // reverses it.
        switch (item.getItemId()) {
            case R.id.menu_sort_by_az:
                (new StorageUtil(getContext())).storeAudioSortOrder(MediaStore.Audio.Media.TITLE_KEY);
                loadAudio();
                return true;
            case R.id.menu_sort_by_za:
                (new StorageUtil(getContext())).storeAudioSortOrder(MediaStore.Audio.Media.TITLE_KEY + " DESC");
                loadAudio();
                return true;
            case R.id.menu_sort_by_album:
                (new StorageUtil(getContext())).storeAudioSortOrder(MediaStore.Audio.Media.ALBUM);
                loadAudio();
                return true;
            case R.id.menu_sort_by_artist:
                (new StorageUtil(getContext())).storeAudioSortOrder(MediaStore.Audio.Media.ARTIST);
                loadAudio();
                return true;
            case R.id.menu_sort_by_duration:
                (new StorageUtil(getContext())).storeAudioSortOrder(MediaStore.Audio.Media.DURATION + " DESC");
                loadAudio();
                return true;
            case R.id.menu_sort_by_year:
                (new StorageUtil(getContext())).storeAudioSortOrder(MediaStore.Audio.Media.YEAR + " DESC");
                loadAudio();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }



    private void initLayout(View v) {
        if (_context == null) {
            this._context = getContext();
        }

        // Setup layout loading network data
        this._frameLayoutLoadingListMusic = (FrameLayout) v.findViewById(R.id.layout_progressbar_loading_listmusic);
        // All three overlays start hidden; the loadAudio branches reveal at most the ones that
        // apply.
        this._frameLayoutLoadingListMusic.setVisibility(View.GONE);

        this._frameLayoutNetworkError = (FrameLayout) v.findViewById(R.id.layout_network_error);
        this._frameLayoutNetworkError.setVisibility(View.GONE);

        this._frameLayoutListEmpty = (FrameLayout) v.findViewById(R.id.layout_list_empty);
        this._frameLayoutListEmpty.setVisibility(View.GONE);

        // Setup recyclerView
        this._recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        this._recyclerView.setLayoutManager(new LinearLayoutManager(_context));
        // The adapter holds _audioList itself, so later changes to that list followed by a notify
        // call show up without passing a new list.
        this._recyclerViewAdapter = new RecyclerView_Adapter(_audioList, this._context, this._recyclerView, RecyclerView_Adapter.TYPE.RECYCLER_ADAPTER_MAINVIEW);
        this._recyclerView.setAdapter(this._recyclerViewAdapter);
        this._recyclerViewAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Add a null placeholder as the loading item
                _audioList.add(null);
                // The adapter is told about the placeholder at its exact position so a loading row
                // appears at the bottom right away.
                _recyclerViewAdapter.notifyItemInserted(_audioList.size() - 1);
                // The 1000 ms delay keeps the loading row on screen before the next slice is
                // appended on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Remove loading item
                        if (_audioList.size() > 0 && _audioList.get(_audioList.size() - 1) == null) {
                            // The check on the last element removes the placeholder only if it is
                            // still there, so a reset during the delay does not remove a real
                            // track.
                            _audioList.remove(_audioList.size() - 1); // Which is null -> remove it in order to implement LOAD MORE
                            _recyclerViewAdapter.notifyItemRemoved(_audioList.size());
                        }
                        //Load data eachTime
                        if (loadAudioEachTime()) {
                            _recyclerViewAdapter.notifyDataSetChanged();
                        }
                        // Re-arms the adapter so the next scroll to the end can trigger another
                        // load; this runs even when nothing was added.
                        _recyclerViewAdapter.setLoaded();
                    }
                }, 1000);

            }
        });
        this._recyclerView.addOnItemTouchListener(new CustomTouchListener(this._context, new onItemClickListener() {
            @Override
            public void onClick(View view, int index) {
                //Commit to update Index Music need Play.
                if (_audioList.get(index) != null) {
                    if (_idTab != TAG_ID_OFFLINE_ALL) {
                        // Online tabs stream their tracks, so playback only starts with a
                        // connection; otherwise a toast is shown instead.
                        if (Connectivity.isConnected(_context)) {
                            GlobalVariable.getInstance().addToListRecentAudio(_audioList.get(index), _context);

                            // The copy drops a trailing placeholder so the player never gets a
                            // null track. The tapped item is non-null, so the copy is never empty
                            // when its last element is read.
                            ArrayList<Audio> _passListAudio = new ArrayList<Audio>(_audioList);
                            if(_passListAudio.get(_passListAudio.size()-1) == null)
                                _passListAudio.remove(_passListAudio.size()-1);

                            GlobalVariable.getInstance().setListAudioPassing(_passListAudio, _context);
                            GlobalVariable.getInstance().setListAudioStoragePassing(_audioListStorage, _context);
                            // Any other tab id leaves the previously set list type in
                            // GlobalVariable unchanged.
                            if (_idTab == TAG_ID_BEST_LISTENING) {
                                GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListMost);
                            } else if (_idTab == TAG_ID_BEST_NEW) {
                                GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListNewest);
                            }

                            Bundle b = new Bundle();
                            b.putInt("index", index);
                            // The index refers to the list just stored in GlobalVariable, so that
                            // list must be set before this notification is posted.
                            NotificationManager.getInstance().postNotification(4, this, b);
                        } else {
                            Toast.makeText(_context, R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                    } else {

                        GlobalVariable.getInstance().addToListRecentAudio(_audioList.get(index), _context);

                        ArrayList<Audio> _passListAudio = new ArrayList<Audio>(_audioList);
                        if(_passListAudio.get(_passListAudio.size()-1) == null)
                            _passListAudio.remove(_passListAudio.size()-1);

                        GlobalVariable.getInstance().setListAudioPassing(_passListAudio, _context);
                        GlobalVariable.getInstance().setListAudioStoragePassing(_audioListStorage, _context);

                        GlobalVariable.getInstance().setTypeListAudio(GlobalVariable.TYPE_LIST_OF_AUDIO.kListOffline);

                        Bundle b = new Bundle();
                        b.putInt("index", index);
                        NotificationManager.getInstance().postNotification(4, this, b);
                    }

                }
            }
        }));
    }

    private void loadAudio() {

        // Favourites come from GlobalVariable, yet this branch still needs a connection and
        // otherwise shows the network-error overlay.
        if(this._favourite) {
            if (Connectivity.isConnected(_context)) {
                if(this._idTab == TAG_ID_BEST_LISTENING) {
                    this._audioList.clear();
                    this._audioListStorage.clear();
                    this._audioListStorage.addAll(GlobalVariable.getInstance().getListFavouriteAudio(_context));
                    // The adapter gets the full count, while only the first slice goes into
                    // _audioList. For example, 45 favourites give a total of 45 with 20 rows
                    // shown.
                    this._recyclerViewAdapter.setTotalAudio(this._audioListStorage.size());
                    if (loadAudioEachTime()) {
                        _recyclerViewAdapter.notifyDataSetChanged();
                    }
                    if (_audioListStorage.size() == 0) {
                        showLayoutListEmpty(true);
                    }
                }else if(this._idTab == TAG_ID_BEST_NEW) {
                    this._audioList.clear();
                    this._audioListStorage.clear();
                    this._audioListStorage.addAll(GlobalVariable.getInstance().getListFavouriteAudioNewest(_context));
                    this._recyclerViewAdapter.setTotalAudio(this._audioListStorage.size());
                    if (loadAudioEachTime()) {
                        _recyclerViewAdapter.notifyDataSetChanged();
                    }
                    if ( _audioListStorage.size() == 0) {
                        showLayoutListEmpty(true);
                    }
                }
            }else{
                showLayoutNetworkError(true);
            }
        }else {
            if (this._idTab == TAG_ID_OFFLINE_ALL) {
                // The stored permission flag gates the offline query only on Android M and later;
                // on older versions the task always runs.
                if (!(new StorageUtil(_context)).loadStoreReadExternalPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (_audioListStorage.size() == 0)
                        showLayoutListEmpty(true);
                } else {
                    try {
                        new loadAudioOfflines().execute("");
                    } catch (SecurityException exception) {
                        (new StorageUtil(_context)).storeReadExternalPermission(false);
                        if (_audioListStorage.size() == 0)
                            showLayoutListEmpty(true);
                    }
                }
            } else {
                if (Connectivity.isConnected(_context)) {
                    // Hidden again in every response and failure callback below.
                    showLayoutLoadingListMusic(true);

                    final String searchText = this._stringSearch;

                    // Setup url param
                    if (this._idTab == TAG_ID_BEST_LISTENING) {
                        // The two queries differ in service, method and arguments. Both pass the
                        // search text, a number and a creation time from Config.
                        Call<List<Audio>> call = SoundCloud.getService().getRecentTracks(searchText, 1800000, Config.getInstance().getTimeCreateMostListening());

                        call.enqueue(new Callback<List<Audio>>() {
                            @Override
                            public void onResponse(Call<List<Audio>> call, Response<List<Audio>> response) {
                                // The network call was a success and we got a response

                                if (response.isSuccessful()) {

                                    List<Audio> audioList = response.body();

                                    // Retrofit runs these callbacks on the main thread, so views
                                    // and lists are changed here directly.
                                    showLayoutLoadingListMusic(false);
                                    // The old rows are cleared only on success, so a failed
                                    // request keeps what is already shown.
                                    _audioList.clear();
                                    _audioListStorage.clear();
                                    _audioListStorage.addAll(audioList);
                                    _recyclerViewAdapter.setTotalAudio(_audioListStorage.size());
                                    if (loadAudioEachTime()) {
                                        _recyclerViewAdapter.notifyDataSetChanged();
                                    }
                                    if (_audioListStorage.size() == 0) {
                                        showLayoutListEmpty(true);
                                    }
                                } else {
                                    // response.errorBody().string() to get error message server responsed

                                    Log.d("ContentValues", "Error code " + response.code());
                                    showLayoutLoadingListMusic(false);
                                    // The empty overlay appears only when nothing was loaded
                                    // before; earlier results stay visible after an error.
                                    if (_audioListStorage.size() == 0)
                                        showLayoutListEmpty(true);
                                }
                            }

                            @Override
                            public void onFailure(Call<List<Audio>> call, Throwable t) {
                                // there is more than just a failing request (like: no internet connection)
                                Log.d("ContentValues", "Error code " + t.getMessage());
                                showLayoutLoadingListMusic(false);
                                if (_audioListStorage.size() == 0)
                                    showLayoutListEmpty(true);
                            }
                        });
                    } else {
                        // Any online tab id other than BEST_LISTENING, including 0, uses this
                        // newest-tracks query.
                        Call<List<Audio>> call = SoundCloud.getServiceNewest().getRecentTracksNewest(searchText, 60000 * 4, Config.getInstance().getTimeCreateNewest());

                        call.enqueue(new Callback<List<Audio>>() {
                            @Override
                            public void onResponse(Call<List<Audio>> call, Response<List<Audio>> response) {
                                // The network call was a success and we got a response

                                if (response.isSuccessful()) {

                                    List<Audio> audioList = response.body();

                                    showLayoutLoadingListMusic(false);
                                    _audioList.clear();
                                    _audioListStorage.clear();
                                    _audioListStorage.addAll(audioList);
                                    _recyclerViewAdapter.setTotalAudio(_audioListStorage.size());
                                    if (loadAudioEachTime()) {
                                        _recyclerViewAdapter.notifyDataSetChanged();
                                    }
                                    // If list audio empty then show layout Empty
                                    if (_audioListStorage.size() == 0) {
                                        showLayoutListEmpty(true);
                                    }

                                } else {
                                    // response.errorBody().string() to get error message server responsed

                                    Log.d("ContentValues", "Error code " + response.code());
                                    showLayoutLoadingListMusic(false);

                                    // If list audio empty then show layout Empty
                                    if (_audioListStorage.size() == 0)
                                        showLayoutListEmpty(true);

                                }
                            }

                            @Override
                            public void onFailure(Call<List<Audio>> call, Throwable t) {
                                // there is more than just a failing request (like: no internet connection)
                                Log.d("ContentValues", "Error code " + t.getMessage());
                                showLayoutLoadingListMusic(false);
                                if (_audioListStorage.size() == 0)
                                    showLayoutListEmpty(true);
                            }
                        });
                    }
                } else {
                    showLayoutNetworkError(true);
                }
            }
        }
    }

    /**
     * Empties the rows and tells the adapter at once; the reload refills them when it adds items,
     * or when an async reply arrives.
     */
    public void resetPage() {
        this._audioListStorage.clear();
        this._audioList.clear();
        this._recyclerViewAdapter.notifyDataSetChanged();
        this._recyclerView.removeAllViews();
        showLayoutLoadingListMusic(false);
        showLayoutNetworkError(false);
        showLayoutListEmpty(false);
        loadAudio();
    }

    /**
     * Copies up to 20 items after the last shown index from storage into the visible list. With 45
     * stored it yields 20, then 40, then 45, and after that returns false. True means rows were
     * added and the caller must notify the adapter.
     */
    private boolean loadAudioEachTime() {
        if (_audioList.size() < _audioListStorage.size()) {
            for (int i = 0, index = _audioList.size(); (i < 20 && index < _audioListStorage.size()); i++, index++) {
                _audioList.add(_audioListStorage.get(index));
            }
            return true;
        }
        return false;
    }

    /**
     * The background step only fills storage; the paging and overlays happen in onPostExecute on
     * the main thread.
     */
    private class loadAudioOfflines extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            if (getActivity() != null) {
                _audioListStorage.clear();
                // This assigns a new list object rather than filling the old one, so later reads
                // of _audioListStorage see the loader's result.
                _audioListStorage = AudioLoader.getAllAudios(getActivity());
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs even when the activity was gone in doInBackground, with storage then unchanged.
            // The shown list is emptied and refilled from storage here, on the UI thread that the
            // adapter reads it from.
            _audioList.clear();
            _recyclerViewAdapter.setTotalAudio(_audioListStorage.size());
            if (loadAudioEachTime()) {
                _recyclerViewAdapter.notifyDataSetChanged();
            }
            if (_audioListStorage.size() == 0)
                showLayoutListEmpty(true);
        }
    }

    /**
     * The three show helpers only toggle between VISIBLE and GONE; callers decide which states can
     * overlap.
     */
    private void showLayoutLoadingListMusic(boolean bool) {
        if (bool) {
            this._frameLayoutLoadingListMusic.setVisibility(View.VISIBLE);
        } else {
            this._frameLayoutLoadingListMusic.setVisibility(View.GONE);
        }
    }

    private void showLayoutNetworkError(boolean bool) {
        if (bool) {
            this._frameLayoutNetworkError.setVisibility(View.VISIBLE);
        } else {
            this._frameLayoutNetworkError.setVisibility(View.GONE);
        }
    }

    private void showLayoutListEmpty(boolean bool) {
        if (bool) {
            this._frameLayoutListEmpty.setVisibility(View.VISIBLE);
        } else {
            this._frameLayoutListEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaching the adapter ends its link to the view being destroyed. The lists stay in the
        // fragment and are cleared by the next load.
        this._recyclerView.setAdapter(null);
        this._recyclerView.removeAllViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * The favourite flag is not set here and stays false unless setFavourite is called before the
     * view is created.
     */
    public static ListAudioFragment newInstance(Context context, int id_tab, String stringSearch) {
        ListAudioFragment fragment = new ListAudioFragment();

        fragment.setContext(context);
        fragment.setIDTab(id_tab);
        fragment.setStringSearch(stringSearch);

        return fragment;
    }

}
