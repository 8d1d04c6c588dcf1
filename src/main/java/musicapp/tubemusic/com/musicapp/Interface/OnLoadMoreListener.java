/*
 * Argument-free callback; the implementer holds any state that loading more needs.
 */
package musicapp.tubemusic.com.musicapp.Interface;

public interface OnLoadMoreListener {
    void onLoadMore();
}
