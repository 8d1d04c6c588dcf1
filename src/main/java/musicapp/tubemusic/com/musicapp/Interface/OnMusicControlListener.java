package musicapp.tubemusic.com.musicapp.Interface;

/**
 * Playback events sent by MediaPlayerService to the bound player screen.
 */
public interface OnMusicControlListener {
    void onLoadingMusic(boolean isLoading);

    void onPlayMusic(int index, int prevIndex);

    void onPauseMusic(int index);

    void onResumeMusic(int index);

    void onStopMusic();
}
