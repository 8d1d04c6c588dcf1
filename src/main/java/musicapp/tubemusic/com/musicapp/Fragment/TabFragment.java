/*
 * Declares refresh, reset and show/hide hooks each tab fragment subclass must implement.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import androidx.fragment.app.Fragment;

public abstract class TabFragment extends Fragment {
    public abstract void refresh();
    public abstract void reset();
    public abstract void willBeDisplayed();
    public abstract void willBeHidden();
}
