/*
 * Caches the four views of a track row once, so an adapter binding the row reuses them without
 * searching the view tree.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import musicapp.tubemusic.com.musicapp.R;

/**
 * Row of item_music_layout.
 */
public class AudioViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView author;
    public TextView time;
    public ImageView avatar;

    /**
     * Each field stays null if the inflated layout lacks that id.
     */
    public AudioViewHolder(View view) {
        super(view);
        title = view.findViewById(R.id.title);
        author = view.findViewById(R.id.author);
        time = view.findViewById(R.id.time);
        avatar = view.findViewById(R.id.avatar);
    }
}
