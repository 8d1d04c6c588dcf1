package musicapp.tubemusic.com.musicapp.SoundCloud;

/**
 * A music category: its picture (drawable id) and its name (string id, also the search key).
 */
public class Category {
    private int idImage;
    private int idText;

    public Category(int idImage, int idText) {
        this.idImage = idImage;
        this.idText = idText;
    }

    public int getIdImage() {
        return idImage;
    }

    public int getIdText() {
        return idText;
    }
}
