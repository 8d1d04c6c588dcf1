/*
 * Looks up albums in the device media store: all albums, one album by id, or albums whose name
 * contains a search string. Each public method gets a cursor from makeAlbumCursor, which applies
 * the stored album sort order and a fixed six-column projection. A helper then reads the columns
 * by position and closes the cursor. Without read-storage permission, makeAlbumCursor records the
 * denial and returns null, which the helpers turn into null or an empty list.
 */
package musicapp.tubemusic.com.musicapp.DataLoader;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class AlbumLoader {
    /**
     * Reads only the first row, so for an id query it returns that album, or null when nothing
     * matches.
     */
    private static Album getAlbumForCursor(Cursor cursor) {
        Album album = null;
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(0);
            String albumName = cursor.getString(1);
            String artistName = cursor.getString(2);
            int artistId = cursor.getInt(3);
            int songCount = cursor.getInt(4);
            int year = cursor.getInt(5);
            album = new Album(id, albumName,artistId,artistName, songCount, year);
        }
        if (cursor != null) {
            cursor.close();
        }
        return album;
    }

    /**
     * Returns an empty list, never null, for a null cursor or one with no rows.
     */
    private static ArrayList<Album> getAlbumsForCursor(Cursor cursor) {
        ArrayList<Album> albums = new ArrayList<Album>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Positions 0 to 5 match the numbered projection columns in makeAlbumCursor.
                int id = cursor.getInt(0);
                String albumName = cursor.getString(1);
                String artistName = cursor.getString(2);
                int artistId = cursor.getInt(3);
                int songCount = cursor.getInt(4);
                int year = cursor.getInt(5);
                albums.add(new Album(id, albumName, artistId, artistName, songCount, year));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return albums;
    }

    public static ArrayList<Album> getAllAlbums(final Context context) {
        Cursor cursor = makeAlbumCursor(context, null, null);
        return getAlbumsForCursor(cursor);
    }

    public static Album getAlbum(final Context context, long albumId) {
        // The id is bound through the ? placeholder as a selection argument.
        Cursor cursor = makeAlbumCursor(context, MediaStore.Audio.Albums._ID + "=?", new String[]{String.valueOf(albumId)});
        return getAlbumForCursor(cursor);
    }

    public static ArrayList<Album> getAlbums(final Context context, String searchString) {
        // Wraps the text in % wildcards for a contains match, so "rock" matches "Classic Rock",
        // since SQLite LIKE ignores ASCII case. An empty search string gives "%%", which matches
        // every album with a non-null name.
        Cursor cursor = makeAlbumCursor(context, MediaStore.Audio.AlbumColumns.ALBUM + " LIKE ?", new String[]{"%" + searchString + "%"});
        return getAlbumsForCursor(cursor);
    }

    /**
     * Null selection and arguments, as getAllAlbums passes, query every album. Any ? in selection
     * is filled from paramArrayOfString in order.
     */
    public static Cursor makeAlbumCursor(Context context, String selection, String[] paramArrayOfString) {
        StorageUtil storageUtil = new StorageUtil(context);
        final String sortOrder = storageUtil.loadAlbumSortOrder();
        if (Utilities.checkPermissionReadExternalEnable(context)) {
            return context.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{
                            /* 0 */
                            MediaStore.Audio.Albums._ID,
                            /* 1 */
                            MediaStore.Audio.Albums.ALBUM,
                            /* 2 */
                            MediaStore.Audio.Albums.ARTIST,
                            /* 3 */
                            MediaStore.Audio.Albums.ARTIST_ID,
                            /* 4 */
                            MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                            /* 5 */
                            MediaStore.Audio.Albums.FIRST_YEAR
                    }, selection, paramArrayOfString, sortOrder);
        } else {
            new StorageUtil(context).storeReadExternalPermission(false);
            Log.i("VietRise", "EXTERNAL_CONTENT_URI makeAlbumCursor false");
            return null;
        }
    }
}
