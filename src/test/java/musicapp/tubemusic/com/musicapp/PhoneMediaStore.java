/*
 * Serves media-store queries from an in-memory SQLite database, which onCreate fills with six
 * songs. install registers the provider with Robolectric under the authority media. query picks
 * the table only by the URI's last path segment, so any URI ending in albums reads the grouped
 * view and every other URI reads the songs. insert, delete and update throw
 * UnsupportedOperationException.
 */
package musicapp.tubemusic.com.musicapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's media store, which Robolectric lacks: the authority "media" with six songs of three albums by three
 * artists in an in-memory SQLite table. content://media/external/audio/albums answers from a view that groups the
 * songs by album; every other path answers from the songs. Columns, selections and sort orders go to SQLite as given.
 */
public class PhoneMediaStore extends ContentProvider {

    /**
     * Assigned in onCreate, which must run before query.
     */
    private SQLiteDatabase database;

    /** Registers the media store for the authority "media" of the app under test. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path keeps the database in memory, so each provider instance starts from the same
        // six rows.
        database = SQLiteDatabase.create(null);
        database.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, artist TEXT,"
                + " artist_id INTEGER, album TEXT, album_key TEXT, album_id INTEGER, duration INTEGER, track INTEGER,"
                + " year INTEGER, is_music INTEGER, _data TEXT)");
        // Album 10 has tracks 3, 2 and 1 with years 2016, 2015 and 2017 in _id order, so sorting
        // by track, year or title gives a different order from _id.
        song(1, "Apple Tree", "Ben Stone", 2, "Blue Road", 10, 180000, 3, 2016);
        song(2, "Zebra Crossing", "Ben Stone", 2, "Blue Road", 10, 260000, 2, 2015);
        song(3, "Harbour Lights", "Ben Stone", 2, "Blue Road", 10, 95000, 1, 2017);
        song(4, "Morning Train", "Ada Frost", 1, "Night Songs", 20, 312000, 1, 2011);
        song(5, "Cold Water", "Mira Vale", 3, "Winter", 30, 201000, 2, 2021);
        song(6, "Snowfall", "Mira Vale", 3, "Winter", 30, 150000, 1, 2020);
        // One row per album_id: album 10 gets numsongs 3 and minyear 2015, album 20 gets 1 and
        // 2011, and album 30 gets 2 and 2020. Each album's name, artist and keys are the same on
        // all of its songs, so any grouped row gives the right values.
        database.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, album_key, artist, artist_id,"
                + " COUNT(*) AS numsongs, MIN(year) AS minyear FROM audio GROUP BY album_id");
        return true;
    }

    /**
     * Lower-cases the title and album for the key columns, marks the row as music, and builds
     * _data from the title, for example /storage/emulated/0/Music/Apple Tree.mp3.
     */
    private void song(int id, String title, String artist, int artistId, String album, int albumId, int duration,
                      int track, int year) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("title", title);
        values.put("title_key", title.toLowerCase());
        values.put("artist", artist);
        values.put("artist_id", artistId);
        values.put("album", album);
        values.put("album_key", album.toLowerCase());
        values.put("album_id", albumId);
        values.put("duration", duration);
        values.put("track", track);
        values.put("year", year);
        values.put("is_music", 1);
        values.put("_data", "/storage/emulated/0/Music/" + title + ".mp3");
        database.insert("audio", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = "albums".equals(uri.getLastPathSegment()) ? "albums" : "audio";
        // The projection, selection and sort order go to SQLite unchanged, so a column the table
        // lacks makes SQLite throw.
        return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
