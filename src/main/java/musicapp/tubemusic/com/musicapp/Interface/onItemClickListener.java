/*
 * Receives a tapped row's view and its adapter position, as CustomTouchListener sends them.
 */
package musicapp.tubemusic.com.musicapp.Interface;

import android.view.View;

public interface onItemClickListener {
    void onClick(View view, int index);
}
