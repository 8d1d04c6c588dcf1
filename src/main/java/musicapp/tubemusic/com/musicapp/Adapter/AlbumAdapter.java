/*
 * Shows albums in a RecyclerView, as grid cards or list rows depending on a stored preference read
 * once when the adapter is built. Each bind sets the title and artist text and loads album art
 * asynchronously through Universal Image Loader. In grid mode it then tints the card footer and
 * text from a Palette of the loaded art. A scroll listener added by the constructor asks an
 * OnLoadMoreListener for more albums near the end of the list. The caller reports completion
 * through setLoaded and the known total through setTotalAudio, and a click opens the album screen
 * with a shared-element transition on its art.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Interface.OnLoadMoreListener;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.Utils.NavigationUtil;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnLoadMoreListener _onLoadMoreListener = null;
    /**
     * Set when onLoadMore fires and cleared only by setLoaded, so a burst of scroll events starts
     * at most one load. If the caller never calls setLoaded, no further loads start.
     */
    private boolean _isLoading = false;
    /**
     * How many positions short of the end the last visible item may be for a load to start.
     */
    private int _visibleThreshold = 1;
    /**
     * Number of albums the source can supply, as given to setTotalAudio; loading stops once the
     * list holds this many.
     */
    private int _totalAudio = 0;

    private Context _context;
    private ArrayList<Album> _arrayList;
    /**
     * Read only in the constructor, so a changed grid preference needs a new adapter to take
     * effect.
     */
    private boolean _isGrid;

    private RecyclerView _recyclerView;
    /**
     * Refreshed on every scroll event and read only inside the scroll listener.
     */
    private int _totalAudioCount;
    private int _lastVisibleItem;

    public AlbumAdapter(Context context, ArrayList<Album> listData, RecyclerView recyclerView) {
        this._context = context;
        this._arrayList = listData;
        this._recyclerView = recyclerView;
        this._isGrid = new StorageUtil(context).loadAlbumsInGrid();

        // The RecyclerView must already have a LinearLayoutManager, or a subclass such as
        // GridLayoutManager, before this adapter is built. The manager is captured once here, and
        // the cast fails for any other kind.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        this._recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                _totalAudioCount = linearLayoutManager.getItemCount();
                _lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads more only when none is pending, the last visible item is within
                // _visibleThreshold of the end, and fewer than _totalAudio items are loaded.
                // Example: 20 loaded, threshold 1, last visible 19, total 50, so 20 <= 20 and 20 <
                // 50 and a load starts. If _totalAudio is still 0, this never triggers.
                if (!_isLoading && _totalAudioCount <= (_lastVisibleItem + _visibleThreshold) && _totalAudioCount < _totalAudio ) {
                    // End has been reached
                    _isLoading = true;
                    if (_onLoadMoreListener != null) {
                        _onLoadMoreListener.onLoadMore();
                    }

                }
            }
        });
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same holder type; only the inflated layout differs, grid card or list
        // row.
        if (_isGrid){
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_grid_layout, null);
            AlbumHolder albumHolder = new AlbumHolder(view);
            return albumHolder;
        }else {
            View view  = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_list_layout, null);
            AlbumHolder albumHolder = new AlbumHolder(view);
            return albumHolder;
        }


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof AlbumHolder){
            // position indexes the list directly, so the list must not change size without
            // notifying the adapter.
            Album item = _arrayList.get(position);
            final AlbumHolder albumHolder = (AlbumHolder)viewHolder;

            albumHolder.title.setText(item.getName());
            albumHolder.artist.setText((item.getNameArtist()));

            // resetViewBeforeLoading clears art left over from a recycled row before the new image
            // arrives, and a failed load shows the default music icon.
            ImageLoader.getInstance().displayImage(Utilities.getAlbumArtUri(item.getID()).toString(), albumHolder.albumArt, new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .showImageOnFail(R.drawable.icon_music_default)
                    .resetViewBeforeLoading(true)
                    .displayer(new FadeInBitmapDisplayer(400))
                    .build(), new SimpleImageLoadingListener(){

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {

                    // Palette colouring runs only in grid mode, where the footer and text sit over
                    // a coloured card.
                    if (_isGrid){
                        Palette.Builder paletteBuilder = new Palette.Builder(loadedImage);
                        // generate works off the main thread and calls back later, which is why
                        // the row is checked against its position before colouring.
                        paletteBuilder.generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                // A row recycled for another album meanwhile keeps that album's colours.
                                if (albumHolder.getAdapterPosition() != position) {
                                    return;
                                }
                                // The vibrant swatch is preferred and the muted swatch is the
                                // fallback. If both are null, the footer and text colours are left
                                // as they were.
                                Palette.Swatch swatch = palette.getVibrantSwatch();
                                if (swatch != null) {
                                    int defaultColor = swatch.getRgb();
                                    // footer is null-checked because findViewById returns null
                                    // when the inflated layout has no view with that id.
                                    if (albumHolder.footer != null) {
                                        albumHolder.footer.setBackgroundColor(defaultColor);
                                    }
                                    // The swatch's title text colour goes through
                                    // getBlackWhiteColor, then is applied to both title and
                                    // artist.
                                    int textColor = Utilities.getBlackWhiteColor(swatch.getTitleTextColor());
                                    albumHolder.title.setTextColor(textColor);
                                    albumHolder.artist.setTextColor(textColor);
                                } else {
                                    Palette.Swatch swatchDefault = palette.getMutedSwatch();
                                    if (swatchDefault != null) {
                                        int defaultColor = swatchDefault.getRgb();
                                        if (albumHolder.footer != null) {
                                            albumHolder.footer.setBackgroundColor(defaultColor);
                                        }
                                        int textColor = Utilities.getBlackWhiteColor(swatchDefault.getTitleTextColor());
                                        albumHolder.title.setTextColor(textColor);
                                        albumHolder.artist.setTextColor(textColor);
                                    }
                                }
                            }
                        });
                    }

                }
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (_isGrid){
                        if (albumHolder.footer != null) {
                            // On failure the footer becomes transparent and the text white, so
                            // it stays readable over the placeholder image.
                            albumHolder.footer.setBackgroundColor(Color.TRANSPARENT);
                        }
                        if (_context != null) {
                            // Resources.getColor with a Theme argument exists only from API 23, so
                            // older devices use the single-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                albumHolder.title.setTextColor(_context.getResources().getColor(R.color.color_white,_context.getTheme()));
                                albumHolder.artist.setTextColor(_context.getResources().getColor(R.color.color_white,_context.getTheme()));
                            }else {
                                albumHolder.title.setTextColor(_context.getResources().getColor(R.color.color_white));
                                albumHolder.artist.setTextColor(_context.getResources().getColor(R.color.color_white));
                            }
                        }
                    }
                }
            });

            // The position is part of the name so each row's art is a distinct shared element.
            // onClick builds the same string from its adapter position so the two match.
            if(Utilities.isLollipop()){
                // Set correct transitions names
                albumHolder.albumArt.setTransitionName("transition_album_art" + position);
            }
        }

    }
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return _arrayList != null ? _arrayList.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this._onLoadMoreListener = onLoadMoreListener;
    }
    /**
     * The load-more owner must call this after appending new albums, or no further load is
     * requested.
     */
    public void setLoaded() {
        _isLoading = false;
    }
    /**
     * Example: with 20 albums shown and setTotalAudio(50), reaching the end keeps requesting loads
     * until 50 are in the list.
     */
    public void setTotalAudio(int total){
        this._totalAudio = total;
    }

    class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView title;
        public TextView artist;
        public ImageView albumArt;
        public View footer;

        public AlbumHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.album_title);
            this.artist = view.findViewById(R.id.album_artist);
            this.albumArt = view.findViewById(R.id.album_art);
            this.footer = view.findViewById(R.id.footer);


            // The holder handles its own clicks, so the listener is set once per created view
            // rather than on every bind.
            view.setOnClickListener(this);


        }

        /**
         * The album is looked up by getAdapterPosition at click time rather than by the bound
         * position, so the click follows items that moved since binding.
         */
        @Override
        public void onClick(View v) {
            // Launch the album activity
            NavigationUtil.navigateToAlbum(_context, _arrayList.get(getAdapterPosition()).getID(), new Pair<>(albumArt, "transition_album_art" + getAdapterPosition()));
        }
    }
}
