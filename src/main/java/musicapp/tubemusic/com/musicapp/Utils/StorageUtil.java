/*
 * Persists playback queues, favourites, recent plays and UI settings in three private
 * SharedPreferences files: queue data and display settings, favourite and recent lists, and
 * app-wide flags. Lists are written as Gson JSON strings and read back with a TypeToken. Each list
 * loader returns an empty list instead of null when nothing is stored. Writes use apply(), so the
 * in-memory value changes at once and the disk write follows later; only the clear uses commit().
 */
package musicapp.tubemusic.com.musicapp.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;

/**
 * SharedPreferences-backed storage for audio lists and settings.
 */

public class StorageUtil {

    /**
     * Reassigned by every method but the background sort-order write, so this field only ever holds
     * whichever preference file was used last.
     */
    private SharedPreferences preferences;
    private Context context;

    private final String STORAGE = " com.example.audioplayer.STORAGE";
    /**
     * Favourites and recent plays live in this separate file, so clearCachedAudioPlaylist leaves
     * them untouched.
     */
    private final String STORAGE_MUSIC = " com.example.audioplayer.STORAGE_FAVOURITE";
    private final String STORAGE_GLOBAL = "com.example.audioplayer.STORAGE_GLOBAL";

    public StorageUtil(Context context) {
        this.context = context;
    }

    /**
     * keyStore picks the slot in the STORAGE file, and a new call overwrites the previous list
     * under that key. GlobalVariable uses "audioArrayList" and "audioArrayListFull".
     */
    public void storeListAudio(ArrayList<Audio> audioList, String keyStore) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(audioList);
        editor.putString(keyStore, json);
        editor.apply();
    }

    public ArrayList<Audio> loadListAudio(String _keyStore) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key gives null, which Gson turns into a null list. Malformed JSON makes
        // fromJson throw instead.
        String json = preferences.getString(_keyStore, null);
        // The TypeToken carries the generic ArrayList<Audio> type past erasure, so Gson builds
        // Audio objects rather than generic maps.
        Type type = new TypeToken<ArrayList<Audio>>() {}.getType();
        ArrayList<Audio> arrayList = gson.fromJson(json, type);

        // Callers such as GlobalVariable's getters can then always call size() and iterate without
        // a null check.
        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }

        return arrayList;
    }

    public void storeAudioIndex(int index) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioIndex", index);
        editor.apply();
    }

    public int loadAudioIndex() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        // Returns 0, the first position, when no index was stored.
        return preferences.getInt("audioIndex", 0);
    }

    public void storeRepeat(boolean repeatInfo) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("repeat", repeatInfo);
        editor.apply();
    }

    public boolean loadRepeat() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getBoolean("repeat", false);
    }

    /**
     * Writes on an AsyncTask without touching the preferences field. The call returns before the
     * write, so a load made right after may still see the old value or the default.
     */
    private void setSortOrder(final String keyStore, final String sortOrder) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                SharedPreferences.Editor editor = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE).edit();
                editor.putString(keyStore, sortOrder);
                editor.apply();
                return null;
            }
        }.execute();
    }

    public void storeAudioSortOrder(String sortOrder) {
        setSortOrder("audio_sort_order", sortOrder);
    }

    public String loadAudioSortOder() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        // Returns "title_key" until a sort order is stored, and again after the file is cleared.
        // The album loaders below follow the same rule with their own defaults.
        return preferences.getString("audio_sort_order", "title_key");
    }

    public void storeAlbumSortOrder(String sortOrder) {
        setSortOrder("album_sort_order", sortOrder);
    }

    public String loadAlbumSortOrder() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("album_sort_order", "album_key");
    }

    public void storeAlbumAudioSortOrder(String sortOrder) {
        setSortOrder("album_audio_sort_order", sortOrder);
    }

    public String loadAlbumAudioSortOrder() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        return preferences.getString("album_audio_sort_order", "track, title_key");
    }

    // Clears every value stored in the audio list SharedPrefs
    public void clearCachedAudioPlaylist() {
        // The index, repeat flag, sort orders and grid toggle share this file, so they also revert
        // to their defaults: for example, loadAudioIndex gives 0 and loadAlbumsInGrid gives true.
        // commit() writes synchronously, so the clear is on disk when this returns.
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.clear();
        edit.commit();
    }

    public void storeAlbumsInGrid(boolean inGrid) {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("toggle_album_grid", inGrid);
        editor.apply();
    }

    public boolean loadAlbumsInGrid() {
        preferences = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        // Grid layout is the default when nothing was stored.
        return preferences.getBoolean("toggle_album_grid", true);
    }

    public void storeFavouriteAudio(ArrayList<Audio> audioList) {
        // Each list in this file has its own key, so storing the favourites leaves the
        // newest-favourites and recent lists as they were.
        preferences = context.getSharedPreferences(STORAGE_MUSIC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(audioList);
        editor.putString("favouriteAudioArrayList", json);
        editor.apply();
    }

    public ArrayList<Audio> loadFavouriteAudio() {
        preferences = context.getSharedPreferences(STORAGE_MUSIC, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("favouriteAudioArrayList", null);
        Type type = new TypeToken<ArrayList<Audio>>() {
        }.getType();
        // Uses the same null-to-empty handling as loadListAudio. GlobalVariable caches this
        // result, and its setter updates that cache and calls storeFavouriteAudio together.
        ArrayList<Audio> arrayList = gson.fromJson(json, type);

        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }

        return arrayList;
    }


    public void storeFavouriteAudioNewest(ArrayList<Audio> audioList) {
        preferences = context.getSharedPreferences(STORAGE_MUSIC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(audioList);
        editor.putString("favouriteAudioNewestArrayList", json);
        editor.apply();
    }

    public ArrayList<Audio> loadFavouriteAudioNewest() {
        preferences = context.getSharedPreferences(STORAGE_MUSIC, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("favouriteAudioNewestArrayList", null);
        Type type = new TypeToken<ArrayList<Audio>>() {
        }.getType();
        ArrayList<Audio> arrayList = gson.fromJson(json, type);

        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }

        return arrayList;
    }

    public void storeRecentAudio(ArrayList<Audio> audioList) {
        // GlobalVariable.addToListRecentAudio passes the whole list, already reordered and capped
        // at 100, so this overwrites the stored list rather than appending to it.
        preferences = context.getSharedPreferences(STORAGE_MUSIC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(audioList);
        editor.putString("recentAudioArrayList", json);
        editor.apply();
    }

    public ArrayList<Audio> loadRecentAudio() {
        preferences = context.getSharedPreferences(STORAGE_MUSIC, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = preferences.getString("recentAudioArrayList", null);
        Type type = new TypeToken<ArrayList<Audio>>() {
        }.getType();
        ArrayList<Audio> arrayList = gson.fromJson(json, type);

        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }

        return arrayList;
    }


/////////////STORAGE_GLOBAL/////////////

    public void storeReadExternalPermission(boolean isPermission) {
        // Each stored value is logged under the "MusicStorage" tag before it is written.
        Log.i("MusicStorage", "storeReadExternalPermission " + (isPermission ? "true" : "false"));
        preferences = context.getSharedPreferences(STORAGE_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("ReadExternalPermission", isPermission);
        editor.apply();
    }

    public boolean loadStoreReadExternalPermission() {
        preferences = context.getSharedPreferences(STORAGE_GLOBAL, Context.MODE_PRIVATE);
        // Returns false until storeReadExternalPermission has stored a value.
        return preferences.getBoolean("ReadExternalPermission", false);
    }



    public void storeBottomNavigationColored(boolean bottomNavigationColored) {
        preferences = context.getSharedPreferences(STORAGE_GLOBAL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("BottomNavigationColored", bottomNavigationColored);
        editor.apply();
    }

    public boolean loadBottomNavigationColored() {
        preferences = context.getSharedPreferences(STORAGE_GLOBAL, Context.MODE_PRIVATE);
        // Returns true when unset.
        return preferences.getBoolean("BottomNavigationColored", true);
    }


    /**
     * Opens the file with the Context passed here, not the one given to the constructor.
     */
    public String loadATEKey(Context context) {
        preferences = context.getSharedPreferences(STORAGE_GLOBAL, Context.MODE_PRIVATE);
        // An unset or false "dark_theme" flag gives "light_theme", and true gives "dark_theme".
        return !preferences.getBoolean("dark_theme", false) ? "light_theme" : "dark_theme";
    }


}
