package musicapp.tubemusic.com.musicapp;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The phone's part of playback that Robolectric lacks: its MediaPlayer (ShadowMediaPlayer) plays nothing and
 * refuses a data source it was not told about. Here every data source is a track of TRACK_MILLIS that is
 * prepared at once, and a call in a state that doesn't allow it throws IllegalStateException, as on a phone.
 */
public class PhoneMediaPlayer {

    public static final int TRACK_MILLIS = 180000;

    public static void knowEveryTrack() {
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
    }
}
