/*
 * Shows a list of Audio entries as RecyclerView rows and asks for the next page as the user
 * scrolls near the end. The constructor adds a scroll listener to the given RecyclerView. On each
 * scroll it compares the layout manager's item count with the last visible position and calls the
 * OnLoadMoreListener, after which no further load can start until setLoaded() is called. A null
 * entry in the list is drawn as a loading row, and every other entry uses one of two row layouts
 * picked by the TYPE given at construction. The adapter keeps the caller's list reference, so the
 * caller adds entries to that same list and then notifies the adapter.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class RecyclerView_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; the loading
     * code 2 is kept apart from both item layouts.
     */
    private final int VIEW_TYPE_ITEM_MAIN = 0;
    private final int VIEW_TYPE_ITEM_MUSICPLAYER = 1;
    private final int VIEW_TYPE_LOADING = 2;
    private Context context;
    private ArrayList<Audio> list;
    /**
     * How many rows may remain past the last visible one before a load starts; with 1, loading
     * begins once the final row is on screen.
     */
    private int visibleThreshold = 1;
    /**
     * Written by the scroll listener on each scroll event and read only there.
     */
    private int lastVisibleItem;
    private int totalAudioCount;
    /**
     * Fixed at construction; it picks the row layout for every non-null entry.
     */
    private TYPE type;
    private OnLoadMoreListener onLoadMoreListener = null;
    /**
     * Set by the scroll listener and cleared only by setLoaded(), so at most one page request is
     * outstanding at a time.
     */
    private boolean isLoading = false;
    private int totalAudio = 0;

    public enum TYPE {
        RECYCLER_ADAPTER_MAINVIEW,
        RECYCLER_ADAPTER_MUSICPLAYER,
    }

    public RecyclerView_Adapter(ArrayList<Audio> list, Context context, RecyclerView mRecyclerView, TYPE type) {
        this.list = list;
        this.context = context;
        this.type = type;

        // The cast requires that a LinearLayoutManager is already set on the RecyclerView before
        // this adapter is built; any other manager type throws ClassCastException here.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The count comes from the layout manager, so it includes a trailing null loading
                // row if one is in the list.
                totalAudioCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();

                Log.d("AppDebug","totalAudioCount: " + totalAudioCount);
                Log.d("AppDebug","lastVisibleItem: " + lastVisibleItem);

                // Fires once per page: isLoading stays true until setLoaded() is called. Example:
                // with 20 rows, threshold 1 and last visible row 19, 20 <= 20, so it loads if
                // totalAudio is above 20. While totalAudio is still 0 the last test fails, so
                // nothing loads until setTotalAudio() is called.
                if (!isLoading
                        && totalAudioCount <= (lastVisibleItem + visibleThreshold)
                        && totalAudioCount < totalAudio) {
                    // Set even when no listener is registered, so in that case scrolling stops
                    // asking for pages until setLoaded() is called.
                    isLoading = true;
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position) {
        // The null check runs before the type switch, so a loading row shows a spinner in either
        // mode.
        if (list.get(position) == null) {
            return VIEW_TYPE_LOADING;
        }

        switch (type) {
            case RECYCLER_ADAPTER_MAINVIEW:
                return VIEW_TYPE_ITEM_MAIN;
            case RECYCLER_ADAPTER_MUSICPLAYER:
                return VIEW_TYPE_ITEM_MUSICPLAYER;
        }

        // Fallback for any TYPE constant not handled by the switch above.
        return VIEW_TYPE_ITEM_MAIN;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ITEM_MAIN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_layout, parent, false);
            return new AudioViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM_MUSICPLAYER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_layout_media_player, parent, false);
            return new AudioViewHolderMusicPlayer(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_music, parent, false);
            return new LoadingViewHolder(view);
        }

        // Not reached with the three codes that getItemViewType produces.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding switches on the holder class. The two item branches repeat the title, author,
        // duration and artwork steps and differ only in the equalizer handling at the end.
        if (holder instanceof AudioViewHolder) {
            AudioViewHolder audioViewHolder = (AudioViewHolder) holder;
            audioViewHolder.title.setText(list.get(position).getTitle());
            audioViewHolder.author.setText(list.get(position).getAuthor().getUserName());

            // A zero duration hides the time text with INVISIBLE, which keeps its space so rows
            // stay the same height. The else branch sets VISIBLE again because a recycled holder
            // may arrive hidden.
            if (list.get(position).getDuration() == 0) {
                audioViewHolder.time.setVisibility(View.INVISIBLE);
            } else {
                String duration = Utilities.milliSecondsToTimer(list.get(position).getDuration());
                audioViewHolder.time.setText(" | Thời gian: " + duration);
                audioViewHolder.time.setVisibility(View.VISIBLE);
            }

            // An empty artwork URL gets the bundled default icon, which also replaces any cover
            // left over from a recycled row; a null URL fails this test and is passed to the
            // loaders.
            if (!"".equals(list.get(position).getArtworkURL())) {
                // Local tracks load through Universal Image Loader with a memory cache, the
                // default icon on failure and a view reset before loading, so a recycled row
                // doesn't show the previous cover. Remote tracks load through Picasso with no
                // placeholder.
                if (list.get(position).getMusicLocal()) {
                    ImageLoader.getInstance().displayImage(list.get(position).getArtworkURL(),
                            audioViewHolder.avatar,
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .showImageOnFail(R.drawable.icon_music_default_small)
                                    .resetViewBeforeLoading(true)
                                    .build());
                } else {
                    Picasso.with(context)
                            .load(list.get(position).getArtworkURL())
                            .into(audioViewHolder.avatar);
                }
            } else {
                audioViewHolder.avatar.setImageBitmap(Utilities.decodeResourceBitmap(context.getResources(), R.drawable.icon_music_default_small));
            }
        } else if (holder instanceof AudioViewHolderMusicPlayer) {
            AudioViewHolderMusicPlayer audioViewHolderMusicPlayer = (AudioViewHolderMusicPlayer) holder;
            audioViewHolderMusicPlayer.title.setText(list.get(position).getTitle());
            audioViewHolderMusicPlayer.author.setText(list.get(position).getAuthor().getUserName());

            if (list.get(position).getDuration() == 0) {
                audioViewHolderMusicPlayer.time.setVisibility(View.INVISIBLE);
            } else {
                String duration = Utilities.milliSecondsToTimer(list.get(position).getDuration());
                audioViewHolderMusicPlayer.time.setText(" | Thời gian: " + duration);
                audioViewHolderMusicPlayer.time.setVisibility(View.VISIBLE);
            }

            if (!"".equals(list.get(position).getArtworkURL())) {
                if (list.get(position).getMusicLocal()) {
                    ImageLoader.getInstance().displayImage(list.get(position).getArtworkURL(),
                            audioViewHolderMusicPlayer.avatar,
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .showImageOnFail(R.drawable.icon_music_default_small)
                                    .resetViewBeforeLoading(true)
                                    .build());
                } else {
                    Picasso.with(context)
                            .load(list.get(position).getArtworkURL())
                            .into(audioViewHolderMusicPlayer.avatar);
                }
            } else {
                audioViewHolderMusicPlayer.avatar.setImageBitmap(Utilities.decodeResourceBitmap(context.getResources(), R.drawable.icon_music_default_small));
            }

            // A playing track shows and animates the equalizer, a paused one keeps it visible but
            // stopped, and any other state stops it and hides it. Checking isAnimating first means
            // stopBars is only called on bars that are running.
            if (list.get(position).getState() == Audio.State.kStateIsChoosePlaying) {
                audioViewHolderMusicPlayer.equalizerView.setVisibility(View.VISIBLE);
                audioViewHolderMusicPlayer.equalizerView.animateBars();
            } else if (list.get(position).getState() == Audio.State.kStateIsChoosePause) {
                audioViewHolderMusicPlayer.equalizerView.setVisibility(View.VISIBLE);
                if (audioViewHolderMusicPlayer.equalizerView.isAnimating()) {
                    audioViewHolderMusicPlayer.equalizerView.stopBars();
                }
            } else {
                if (audioViewHolderMusicPlayer.equalizerView.isAnimating()) {
                    audioViewHolderMusicPlayer.equalizerView.stopBars();
                }
                audioViewHolderMusicPlayer.equalizerView.setVisibility(View.INVISIBLE);
            }
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // Loading rows only switch their progress bar to indeterminate; they carry no data.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        // Includes any null loading rows, so the count can be one more than the number of real
        // tracks.
        return list.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * The load-more handler must call this once its page has been appended or has failed; until
     * then isLoading stays true and no further pages are requested.
     */
    public void setLoaded() {
        isLoading = false;
    }

    /**
     * This is the server-side total. Loading stops once the loaded count reaches totalAudio.
     */
    public void setTotalAudio(int totalAudio) {
        // Any value at or below the current item count stops further loads, and 0 blocks them.
        this.totalAudio = totalAudio;
    }
}
