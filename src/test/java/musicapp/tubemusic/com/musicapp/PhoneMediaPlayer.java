package musicapp.tubemusic.com.musicapp;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's part of playback that Robolectric lacks: its MediaPlayer (ShadowMediaPlayer) plays nothing and
 * refuses a data source it was not told about. Here every data source is a track of TRACK_MILLIS that is
 * prepared at once.
 */
public class PhoneMediaPlayer {

    public static final int TRACK_MILLIS = 180000;

    public static void knowEveryTrack() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
    }
}
