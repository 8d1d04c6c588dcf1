package musicapp.tubemusic.com.musicapp.SoundCloud;

import com.google.gson.annotations.SerializedName;

/**
 * One track, either on the device (musicLocal, data is the file path) or online (data is the
 * stream URL). Gson reads it from the API's track JSON and stores it in preferences by the same
 * names.
 */
public class Audio {
    private int id;
    @SerializedName("stream_url")
    private String data;
    private String title;
    @SerializedName("artwork_url")
    private String artworkURL;
    @SerializedName("user")
    private Author author;
    private Album album;
    private int duration;
    private int track;
    private boolean musicLocal;
    private State state = State.kStateIsNone;

    public enum State {
        kStateIsNone,
        kStateIsChoosePlaying,
        kStateIsChoosePause
    }

    public Audio(int id, String data, String title, String artworkURL, Author author, Album album, int duration, int track, boolean musicLocal) {
        this.id = id;
        this.data = data;
        this.title = title;
        this.artworkURL = artworkURL;
        this.author = author;
        this.album = album;
        this.duration = duration;
        this.track = track;
        this.musicLocal = musicLocal;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    /**
     * "" when the track has no artwork, so lists show the default icon.
     */
    public String getArtworkURL() {
        return artworkURL == null ? "" : artworkURL;
    }

    /**
     * Never null, so rows can always show the artist name.
     */
    public Author getAuthor() {
        if (author == null) {
            author = new Author(0, "");
        }
        return author;
    }

    public int getDuration() {
        return duration;
    }

    public boolean getMusicLocal() {
        return musicLocal;
    }

    /**
     * Gson builds objects without running the field initialiser, so a missing state reads as
     * kStateIsNone.
     */
    public State getState() {
        return state == null ? State.kStateIsNone : state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
