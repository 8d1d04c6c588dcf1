/*
 * Holds app-wide playback state in one lazily created instance: the service-bound flag, the player
 * service, the current list type and several audio lists. The queue and favourite lists are cached
 * in memory and backed by StorageUtil. Each getter falls back to the stored copy, and each setter
 * overwrites the cache and then writes the new list to storage. The recent list is never cached;
 * each call reads it from storage and writes it back.
 */
package musicapp.tubemusic.com.musicapp.Utils;

import android.content.Context;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.MediaPlayerService;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;

public class GlobalVariable {
    private static GlobalVariable instance;

    private boolean serviceBound = false;
    private ArrayList<Audio> listAudioStoragePassing = new ArrayList<>();
    private ArrayList<Audio> listAudioPassing = new ArrayList<>();

    /**
     * Null means not loaded yet. The getter loads this once and then keeps whatever is cached,
     * even an empty list.
     */
    private ArrayList<Audio> listFavouriteAudio = null;
    private ArrayList<Audio> listFavouriteAudioNewest = null;

    private MediaPlayerService player = null;

    private int appExited = 0;

    public enum TYPE_LIST_OF_AUDIO {
        kListMost,
        kListNewest,
        kListOffline
    };
    private TYPE_LIST_OF_AUDIO typeListAudio = TYPE_LIST_OF_AUDIO.kListMost;

    //Getter & Setter
    public boolean getServiceBound() {
        return serviceBound;
    }

    public void setServiceBound(boolean serviceBound ) {
        this.serviceBound = serviceBound;
    }


    public void setPlayer(MediaPlayerService mPlayer ) {
        player = mPlayer;
    }

    public MediaPlayerService getPlayer() {
        return player;
    }


    public int getAppExited() {
        return appExited;
    }


    public void setAppExited(int _appExited) {
        appExited = _appExited;
    }


    public TYPE_LIST_OF_AUDIO getTypeListAudio() {
        return typeListAudio;
    }


    public void setTypeListAudio(TYPE_LIST_OF_AUDIO _typeListAudio) {
        typeListAudio = _typeListAudio;
    }


    public ArrayList<Audio> getListAudioPassing(Context context) {
        // An empty cache is treated like an unloaded one. The stored "audioArrayList" value is
        // read again whenever the list is empty, such as after destroyInstance or before anything
        // is queued. loadListAudio never returns null, so the list stays non-null for the setter's
        // clear().
        if (listAudioPassing == null || listAudioPassing.size() == 0) {
            listAudioPassing = new StorageUtil(context).loadListAudio("audioArrayList");
        }
        return listAudioPassing;
    }

    public void setListAudioPassing(ArrayList<Audio> _listAudioPassing, Context context) {
        // The contents are replaced inside the same list object, so a reference returned earlier
        // by the getter sees the new items.
        listAudioPassing.clear();
        listAudioPassing.addAll(_listAudioPassing);

        //update storage
        new StorageUtil(context).storeListAudio(_listAudioPassing, "audioArrayList");
    }

    public ArrayList<Audio> getListAudioStoragePassing(Context context) {
        // Uses the same rule, that an empty list means reload, but against the
        // "audioArrayListFull" key.
        if (listAudioStoragePassing == null || listAudioStoragePassing.size() == 0) {
            listAudioStoragePassing = new StorageUtil(context).loadListAudio("audioArrayListFull");
        }
        return listAudioStoragePassing;
    }

    public void setListAudioStoragePassing(ArrayList<Audio> _listAudioStoragePassing, Context context) {
        listAudioStoragePassing.clear();
        listAudioStoragePassing.addAll(_listAudioStoragePassing);

        //update storage
        new StorageUtil(context).storeListAudio(_listAudioStoragePassing, "audioArrayListFull");
    }

    //listFavouriteAudio
    public ArrayList<Audio> getListFavouriteAudio(Context context) {
        // Unlike the queue lists, this checks only for null, so an empty favourites list is cached
        // and storage is not read again.
        if (listFavouriteAudio == null) {
            listFavouriteAudio = new StorageUtil(context).loadFavouriteAudio();
        }
        return listFavouriteAudio;
    }

    public void setListFavouriteAudio(ArrayList<Audio> _listFavouriteAudio, Context context) {
        // The setter can run before any get, so it creates the cache instead of loading it, since
        // the stored value is overwritten right after.
        if (listFavouriteAudio == null) {
            listFavouriteAudio = new ArrayList<>();
        }
        listFavouriteAudio.clear();
        listFavouriteAudio.addAll(_listFavouriteAudio);

        new StorageUtil(context).storeFavouriteAudio(_listFavouriteAudio);
    }
    //listFavouriteAudio

    //listFavouriteAudioNewest
    public ArrayList<Audio> getListFavouriteAudioNewest(Context context) {
        if (listFavouriteAudioNewest == null) {
            listFavouriteAudioNewest = new StorageUtil(context).loadFavouriteAudioNewest();
        }
        return listFavouriteAudioNewest;
    }

    public void setListFavouriteAudioNewest(ArrayList<Audio> _listFavouriteAudioNewest, Context context) {
        if (listFavouriteAudioNewest == null) {
            listFavouriteAudioNewest = new ArrayList<>();
        }
        listFavouriteAudioNewest.clear();
        listFavouriteAudioNewest.addAll(_listFavouriteAudioNewest);

        new StorageUtil(context).storeFavouriteAudioNewest(_listFavouriteAudioNewest);
    }
    //listFavouriteAudioNewest

    //RecentAudio
    public ArrayList<Audio> getListRecentAudio(Context context) {
        // Each call deserialises a fresh list, so edits to the returned list are kept only if it
        // is passed back to storeRecentAudio.
        return new StorageUtil(context).loadRecentAudio();
    }

    public void addToListRecentAudio(Audio _audio, Context context) {

        ArrayList<Audio> listAudioTemp = getListRecentAudio(context);

        if (listAudioTemp == null) {
            return;
        }

        boolean dataChanged = false;

        int itemContain = Utilities.checkListAudioContain(listAudioTemp, _audio);
        // A match is moved instead of duplicated. For example, with [A, B, C] and B played again,
        // B is removed from position 1 and appended, giving [A, C, B]. The size is unchanged, so
        // no trimming is needed.
        if (itemContain >= 0 ) {
            //item contain in list-recents of app
            listAudioTemp.remove(itemContain);
            listAudioTemp.add(_audio);
            dataChanged = true;
        } else {
            listAudioTemp.add(_audio);

            dataChanged = true;
            // Only this branch grows the list. At 100 entries, a new song makes 101, and the
            // oldest entry at index 0 is dropped to bring it back to 100.
            if (listAudioTemp.size() > 100) {
                listAudioTemp.remove(0);
            }
        }

        if (dataChanged) {
            new StorageUtil(context).storeRecentAudio(listAudioTemp);
        }
    }
    //RecentAudio

    //SIGLETON
    public static GlobalVariable getInstance() {
        if (instance == null) {
            instance = new GlobalVariable();
        }
        return instance;
    }

    /**
     * After this, the next getInstance builds a fresh object. The bound flag, player and list type
     * return to their defaults, and the lists reload from storage.
     */
    public static void destroyInstance() {
        if (instance != null) {
            instance = null;
        }
    }
    //SIGLETON
}
