/*
 * Artist of a track; Gson fills userName from the JSON key username, and Audio builds an empty one
 * when none came.
 */
package musicapp.tubemusic.com.musicapp.SoundCloud;

import com.google.gson.annotations.SerializedName;

public class Author {
    private int id;
    @SerializedName("username")
    private String userName;

    public Author(int id, String userName) {
        this.id = id;
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
