package musicapp.tubemusic.com.musicapp.Adapter;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import musicapp.tubemusic.com.musicapp.R;

/**
 * Row of item_loading_music, shown for the null placeholder while the next page loads.
 */
public class LoadingViewHolder extends RecyclerView.ViewHolder {
    public ProgressBar progressBar;

    public LoadingViewHolder(View view) {
        super(view);
        progressBar = view.findViewById(R.id.progressBar);
    }
}
