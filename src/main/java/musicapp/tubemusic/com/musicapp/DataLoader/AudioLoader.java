/*
 * Loads songs from the device media store as Audio objects: the whole library, one song by id, or
 * songs whose title contains a search string. makeSongCursor limits every query to music with a
 * non-empty title, adds any caller condition with AND and applies the stored song sort order. It
 * also requests nine columns whose positions the row readers depend on, and each reader closes the
 * cursor it is given. Without read-storage permission the cursor is null, so list queries return
 * an empty list and the single lookup returns null.
 */
package musicapp.tubemusic.com.musicapp.DataLoader;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.Author;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class AudioLoader {
    /**
     * Shared zero-length result that getListAudioIDForCursor returns for a null cursor; having no
     * elements, it cannot be changed by callers.
     */
    private static final int[] sEmptyList = new int[0];

    /**
     * Builds one Audio per row. Unlike AlbumAudioLoader, this keeps the TRACK value as stored,
     * without removing the thousands part.
     */
    private static ArrayList<Audio> getListAudioForCursor(Cursor cursor) {
        ArrayList<Audio> audios = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {

                // Positions 0 to 8 follow the numbered projection columns in makeSongCursor.
                int id = cursor.getInt(0);
                String trackName = cursor.getString(1);
                String trackArtistName = cursor.getString(2);
                String trackAlbumName = cursor.getString(3);
                int trackDuration = cursor.getInt(4);
                int trackNumber = cursor.getInt(5);
                int trackAuthorId = cursor.getInt(6);
                int trackAlbumId = cursor.getInt(7);
                String trackLinkPlay = cursor.getString(8);


                audios.add(new Audio(id,trackLinkPlay, trackName, Utilities.getAlbumArtUri(trackAlbumId).toString(), new Author(trackAuthorId,trackArtistName), new Album(trackAlbumId,trackAlbumName),trackDuration, trackNumber, true));

            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return audios;

    }

    /**
     * Reads only the first row, returning null when the cursor is null or empty.
     */
    private static Audio getAudioForCursor(Cursor cursor) {
        Audio audio = null;
        if (cursor != null && cursor.moveToFirst()) {

            int id = cursor.getInt(0);
            String trackName = cursor.getString(1);
            String trackArtistName = cursor.getString(2);
            String trackAlbumName = cursor.getString(3);
            int trackDuration = cursor.getInt(4);
            int trackNumber = cursor.getInt(5);
            int trackAuthorId = cursor.getInt(6);
            int trackAlbumId = cursor.getInt(7);
            String trackLinkPlay = cursor.getString(8);

            audio = new Audio(id,trackLinkPlay, trackName, Utilities.getAlbumArtUri(trackAlbumId).toString(), new Author(trackAuthorId,trackArtistName), new Album(trackAlbumId,trackAlbumName), trackDuration, trackNumber, true);


        }
        if (cursor != null) {
            cursor.close();
        }
        return audio;
    }

    /**
     * Collects one integer id per row. Playlist member cursors expose AUDIO_ID, and any other
     * cursor falls back to its _ID column.
     */
    private static final int[] getListAudioIDForCursor(final Cursor cursor) {
        if (cursor == null) {
            return sEmptyList;
        }
        final int len = cursor.getCount();
        int[] list;
        list = new int[len];
        // Moving to the first row and then advancing once per index visits exactly getCount rows,
        // so a zero-row cursor gives an empty array.
        cursor.moveToFirst();
        int columnIndex = -1;
        try {
            columnIndex = cursor.getColumnIndexOrThrow(
                    MediaStore.Audio.Playlists.Members.AUDIO_ID);
        } catch (final IllegalArgumentException notPlaylist) {
            // getColumnIndexOrThrow throws when AUDIO_ID is absent, which marks the cursor as not
            // coming from a playlist.
            columnIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
        }
        for (int i = 0; i < len; i++) {
            list[i] = cursor.getInt(columnIndex);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }


    public static ArrayList<Audio> getAllAudios(final Context context) {
        Cursor cursor = makeSongCursor(context, null, null);
        return getListAudioForCursor(cursor);
    }

    public static Audio getAudioForID(final Context context, long id) {
        // The id is written into the selection text and joined to the base filter. For id 42, the
        // query keeps music rows with a non-empty title and _ID=42.
        Cursor cursor = makeSongCursor(context, MediaStore.Audio.AudioColumns._ID + "=" + String.valueOf(id), null);
        return getAudioForCursor(cursor);
    }

    public static ArrayList<Audio> searchAudios(final Context context, final String searchString) {
        Cursor cursor = makeSongCursor(context, MediaStore.Audio.AudioColumns.TITLE + " LIKE ?", new String[]{"%" + searchString + "%"});
        // Wraps the text in % wildcards so any title containing it matches. The ? is bound by
        // makeSongCursor's query.
        return getListAudioForCursor(cursor);
    }

    public static Cursor makeSongCursor(final Context context, final String selection, final String[] paramArrayOfString) {

        StorageUtil storageUtil = new StorageUtil(context);
        final String songSortOrder = storageUtil.loadAudioSortOder();
        // Base filter applied to every query: only entries flagged as music with a non-empty
        // title.
        String selectionStatement = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND " + MediaStore.Audio.AudioColumns.TITLE + " != ''";


        // A null or empty selection, as getAllAudios passes, leaves only the base filter.
        // Otherwise the caller's condition must also hold.
        if (!TextUtils.isEmpty(selection)) {
            selectionStatement = selectionStatement + " AND " + selection;
        }

        // When permission is missing, the denial is recorded and null is returned, which the
        // readers treat as no rows.
        if (Utilities.checkPermissionReadExternalEnable(context)) {
            return context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{
                            /* 0 */
                            MediaStore.Audio.Media._ID,
                            /* 1 */
                            MediaStore.Audio.AudioColumns.TITLE,
                            /* 2 */
                            MediaStore.Audio.AudioColumns.ARTIST,
                            /* 3 */
                            MediaStore.Audio.AudioColumns.ALBUM,
                            /* 4 */
                            MediaStore.Audio.AudioColumns.DURATION,
                            /* 5 */
                            MediaStore.Audio.AudioColumns.TRACK,
                            /* 6 */
                            MediaStore.Audio.AudioColumns.ARTIST_ID,
                            /* 7 */
                            MediaStore.Audio.AudioColumns.ALBUM_ID,
                            /* 8 */
                            MediaStore.Audio.AudioColumns.DATA,
                    }, selectionStatement, paramArrayOfString, songSortOrder);
        } else {
            new StorageUtil(context).storeReadExternalPermission(false);
            Log.i("VietRise", "EXTERNAL_CONTENT_URI makeSongCursor false");
            return null;
        }
    }

}
