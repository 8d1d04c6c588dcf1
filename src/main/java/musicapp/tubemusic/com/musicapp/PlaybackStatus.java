package musicapp.tubemusic.com.musicapp;

/**
 * What the playback notification shows: a pause button while PLAYING, a play button when PAUSED.
 */
public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
