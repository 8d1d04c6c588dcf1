/*
 * Album record whose fields are set only by the constructors and read through getters.
 */
package musicapp.tubemusic.com.musicapp.SoundCloud;

/**
 * An album from the device's media store.
 */
public class Album {
    private int id;
    private String name;
    private int artistId;
    private String nameArtist;
    private int audioCount;
    private int year;

    /**
     * For an album known only by id and name: artist name becomes "", and artist id, track count
     * and year become 0.
     */
    public Album(int id, String name) {
        this(id, name, 0, "", 0, 0);
    }

    public Album(int id, String name, int artistId, String nameArtist, int audioCount, int year) {
        this.id = id;
        this.name = name;
        this.artistId = artistId;
        this.nameArtist = nameArtist;
        this.audioCount = audioCount;
        this.year = year;
    }

    public int getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameArtist() {
        return nameArtist;
    }

    public int getAudioCount() {
        return audioCount;
    }

    public int getYear() {
        return year;
    }
}
