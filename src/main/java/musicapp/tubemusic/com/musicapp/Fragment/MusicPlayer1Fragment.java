/*
 * Shows the player's track queue as a paged list and lets the user pick a track to play. The full
 * queue sits in audioListStorage while audioList holds the rows shown; each load-more request from
 * the adapter adds a loading row, then a second later swaps it for up to 20 more tracks and
 * publishes the grown list through GlobalVariable. Taps are passed to the MusicPlayerActivity, and
 * play, pause and resume notifications redraw the affected rows. setPlayer and the list setters
 * must run before onCreateView, because the player is the context for the layout manager, adapter
 * and touch listener; newInstance calls them in that order.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Adapter.RecyclerView_Adapter;
import musicapp.tubemusic.com.musicapp.CustomTouchListener;
import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Interface.NotificationCallback;
import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.Interface.onItemClickListener;
import musicapp.tubemusic.com.musicapp.MusicPlayerActivity;
import musicapp.tubemusic.com.musicapp.NotificationManager;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.Connectivity;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;

public class MusicPlayer1Fragment extends Fragment {
    /**
     * Full queue to page through; loadAudioEachTime reads it, and its size is given to the adapter
     * as the total.
     */
    ArrayList<Audio> audioListStorage = new ArrayList<>();
    /**
     * Rows the adapter shows, plus a trailing null placeholder while loading; tap positions index
     * this list.
     */
    ArrayList<Audio> audioList = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerView_Adapter adapter;
    MusicPlayerActivity player;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_player_1_fragment, container, false);
        // All three status overlays are hidden at once, since the list is built from data already
        // passed in.
        FrameLayout layout_progressbar_loading_listmusic =  view.findViewById(R.id.layout_progressbar_loading_listmusic);
        layout_progressbar_loading_listmusic.setVisibility(View.GONE);
        FrameLayout layout_network_error = view.findViewById(R.id.layout_network_error);
        layout_network_error.setVisibility(View.GONE);
        FrameLayout layout_list_empty =view.findViewById(R.id.layout_list_empty);
        layout_list_empty.setVisibility(View.GONE);

        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(player));
        adapter = new RecyclerView_Adapter(audioList, player, recyclerView, RecyclerView_Adapter.TYPE.RECYCLER_ADAPTER_MUSICPLAYER);
        recyclerView.setAdapter(adapter);

        // The adapter gets the total number of tracks, not the number shown.
        adapter.setTotalAudio(audioListStorage.size());
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // A null entry is the loading row; the adapter holds this same list, so it sees
                // the insert at the new last position.
                audioList.add(null);
                adapter.notifyItemInserted(audioList.size() - 1);

                // After a fixed 1000 ms delay the placeholder is replaced; the Handler posts to
                // the looper of the thread that calls onLoadMore.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //Remove loading item
                        if (audioList.size() > 0 && audioList.get(audioList.size() - 1) == null) {
                            audioList.remove(audioList.size() - 1);
                            // After removal the size equals the placeholder's old position, e.g.
                            // 21 rows with the null at 20 leave size 20, which is the position
                            // reported.
                            adapter.notifyItemRemoved(audioList.size());
                        }

                        if (loadAudioEachTime()) {
                            // Hands the grown list and the player to GlobalVariable only when rows
                            // were added.
                            GlobalVariable.getInstance().setListAudioPassing(audioList, player);
                            adapter.notifyDataSetChanged();
                        }

                        // Called on both paths, after the placeholder is gone.
                        adapter.setLoaded();
                    }
                }, 1000);
            }
        });

        recyclerView.addOnItemTouchListener(new CustomTouchListener(player, new onItemClickListener() {
            @Override
            public void onClick(View view, int index) {
                // Taps on the loading row do nothing.
                if(audioList.get(index) != null){
                    // Online, any track plays; offline, only tracks flagged as local music play
                    // and the rest show a network error toast.
                    if(Connectivity.isConnected(player)){
                        GlobalVariable.getInstance().addToListRecentAudio(audioList.get(index), player);
                        // Log firebase
                        if (LogFirebase.getInstance() != null) {
                            LogFirebase.getInstance().logEventChoosePlayMusic("lv_media_player");
                        }
                        // The row position is passed as is, so it is also the track's position in
                        // audioList.
                        player.playAudio(index, true);
                    }
                    else {
                        Audio audio = audioList.get(index);
                        if (audio != null) {
                            if (audio.getMusicLocal()) {
                                GlobalVariable.getInstance().addToListRecentAudio(audio, player);
                                // Log firebase
                                if (LogFirebase.getInstance() != null) {
                                    LogFirebase.getInstance().logEventChoosePlayMusic("lv_media_player");
                                }
                                player.playAudio(index, true);
                            }
                            else {
                                Toast.makeText(player, R.string.network_error, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(player, R.string.network_error, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }));

        // Event 1: play music
        NotificationManager.getInstance().registerNotification(this, 1, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int type, Bundle bundle) {
                // Missing keys read as 0, so an absent index redraws the first row; the range and
                // null checks skip positions past the list or on the loading row.
                int previousIndex = bundle.getInt("prevIndex", 0);
                int index = bundle.getInt("index", 0);
                Log.d("AppDebug", "EVENT_PLAY_MUSIC Previous Index:" + previousIndex);
                Log.d("AppDebug", "EVENT_PLAY_MUSIC Index:" + index);
                // Both the previous and the new row are redrawn when in range.
                if(previousIndex < audioList.size() && previousIndex >=0){
                    if(audioList.get(previousIndex) != null){
                        adapter.notifyItemChanged(previousIndex);
                    }
                }
                if(index < audioList.size() && index >=0){
                    if(audioList.get(index) != null){
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });

        // Event 2: pause music
        NotificationManager.getInstance().registerNotification(this, 2, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int type, Bundle bundle) {
                // Only this one row is redrawn, with the same range and null checks as the play
                // event.
                int index = bundle.getInt("index", 0);
                Log.d("AppDebug", "EVENT_PAUSE_MUSIC Index:" + index);
                if(index < audioList.size() && index >= 0){
                    if(audioList.get(index) != null){
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });

        // Event 3: resume music
        NotificationManager.getInstance().registerNotification(this, 3, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int type, Bundle bundle) {
                int index = bundle.getInt("index", 0);
                Log.d("AppDebug", "EVENT_RESUME_MUSIC Index:" + index);
                if(index < audioList.size() && index >= 0){
                    if(audioList.get(index) != null){
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached and the three callbacks registered under this fragment are
        // dropped, so later events do not reach a recycler view that is gone.
        recyclerView.removeAllViews();
        recyclerView.setAdapter(null);
        NotificationManager.getInstance().unregisterNotification(this);
    }

    // Appends up to 20 more items from the storage list
    private boolean loadAudioEachTime(){
        // Copies from storage starting at the current row count, stopping after 20 or at the end
        // of storage; e.g. 45 stored and 20 shown copies indices 20 to 39, the next call 40 to 44,
        // and a third adds nothing and returns false.
        int count = 0;
        if(audioList.size() < audioListStorage.size()){
            int start = audioList.size();
            count = start;
            while (count < audioListStorage.size()){
                    // count - start is how many were added in this call, which caps each call at
                    // 20.
                    if(count - start >= 20) break;
                    audioList.add(audioListStorage.get(count));
                    count++;
            }
            // True whenever the list was shorter than storage, even if fewer than 20 were added.
            return  true;
        }
        return  false;
    }

    public void setPlayer(MusicPlayerActivity player) {
        this.player = player;
    }

    public void setAudioListStorage(ArrayList<Audio> audioListStorage) {
        // The items are copied into this fragment's own list, so later changes to the caller's
        // list do not reach it.
        this.audioListStorage.clear();
        this.audioListStorage.addAll(audioListStorage);
    }

    public void setAudioList(ArrayList<Audio> audioList) {
        this.audioList.clear();
        this.audioList.addAll(audioList);
    }

    /**
     * The setters only need to run before the fragment's view is created.
     */
    public static MusicPlayer1Fragment newInstance(MusicPlayerActivity player, ArrayList<Audio> audioListStorage, ArrayList<Audio> ls) {
        MusicPlayer1Fragment fragment = new MusicPlayer1Fragment();
        fragment.setPlayer(player);
        fragment.setAudioListStorage(audioListStorage);
        fragment.setAudioList(ls);
        return fragment;
    }

}
