/*
 * Reads the tracks of one album from the device media store and turns each row into an Audio with
 * its author, album and album-art URI. makeAlbumAudioCursor builds the query: music only,
 * non-empty title, the given album, sorted by the stored preference. getAudioForAlbum then walks
 * the rows by fixed column positions. Without read-storage permission no query runs, the denial is
 * stored and the result is an empty list.
 */
package musicapp.tubemusic.com.musicapp.DataLoader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.SoundCloud.Album;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;
import musicapp.tubemusic.com.musicapp.SoundCloud.Author;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class AlbumAudioLoader {
    private static final long[] sEmptyList = new long[0];


    public static ArrayList<Audio> getAudioForAlbum(Context context, long albumID) {
        Cursor cursor = makeAlbumAudioCursor(context, albumID);
        ArrayList<Audio> audios = new ArrayList<>();
        // A null cursor or a cursor with zero rows yields an empty list, never null.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                // These column indexes follow the projection order in makeAlbumAudioCursor, so
                // reordering one requires changing the other.
                int id = cursor.getInt(0);
                String trackName = cursor.getString(1);
                String trackArtistName = cursor.getString(2);
                String trackAlbumName = cursor.getString(3);
                int trackDuration = cursor.getInt(4);
                int trackNumber = cursor.getInt(5);
                int trackAuthorId = cursor.getInt(6);
                int trackAlbumId = cursor.getInt(7);
                String trackLinkPlay = cursor.getString(8);
                //- Keep only the part of the track number below 1000
                while (trackNumber >= 1000) {
                    trackNumber -= 1000;
                }

                audios.add(new Audio(id, trackLinkPlay, trackName, Utilities.getAlbumArtUri(trackAlbumId).toString(), new Author(trackAuthorId, trackArtistName), new Album(trackAlbumId, trackAlbumName), trackDuration, trackNumber, true));
            } while (cursor.moveToNext());
        }
        // The cursor is closed here after reading, so callers of getAudioForAlbum need not close
        // it. Direct callers of makeAlbumAudioCursor own the cursor they get.
        if (cursor != null) {
            cursor.close();
        }
        return audios;
    }

    public static Cursor makeAlbumAudioCursor(Context context, long albumID) {
        ContentResolver contentResolver = context.getContentResolver();
        StorageUtil storageUtil = new StorageUtil(context);

        final String sortOrder = storageUtil.loadAlbumAudioSortOrder();

        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // Every row must be flagged as music, have a non-empty title and belong to albumID.
        String selection = MediaStore.Audio.AudioColumns.IS_MUSIC + "=1" + " AND " + MediaStore.Audio.AudioColumns.TITLE + " != ''" + " AND " + MediaStore.Audio.AudioColumns.ALBUM_ID + "=" + albumID;


        String[] projection = {BaseColumns._ID,// 0
                MediaStore.Audio.AudioColumns.TITLE,// 1
                MediaStore.Audio.AudioColumns.ARTIST,// 2
                MediaStore.Audio.AudioColumns.ALBUM,// 3
                MediaStore.Audio.AudioColumns.DURATION,// 4
                MediaStore.Audio.AudioColumns.TRACK,// 5
                MediaStore.Audio.AudioColumns.ARTIST_ID,// 6
                MediaStore.Audio.AudioColumns.ALBUM_ID,// 7
                MediaStore.Audio.AudioColumns.DATA// 8
        };

        // When permission is missing, returns null rather than an empty cursor, after recording
        // the denial through StorageUtil.
        if (Utilities.checkPermissionReadExternalEnable(context)) {
            return contentResolver.query(contentUri, projection, selection, null, sortOrder);
        } else {
            new StorageUtil(context).storeReadExternalPermission(false);
            Log.i("VietRise", "EXTERNAL_CONTENT_URI makeAlbumAudioCursor false");
            return null;
        }
    }
}
