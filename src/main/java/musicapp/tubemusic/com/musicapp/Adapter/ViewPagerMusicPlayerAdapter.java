/*
 * Supplies the two pages of the music player screen. The first page is a MusicPlayer1Fragment
 * built from the player activity and both audio lists. The second is a MusicPlayer2Fragment built
 * with an empty string. Each fragment is created on first request and then reused.
 */
package musicapp.tubemusic.com.musicapp.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

import musicapp.tubemusic.com.musicapp.Fragment.MusicPlayer1Fragment;
import musicapp.tubemusic.com.musicapp.Fragment.MusicPlayer2Fragment;
import musicapp.tubemusic.com.musicapp.MusicPlayerActivity;
import musicapp.tubemusic.com.musicapp.SoundCloud.Audio;

public class ViewPagerMusicPlayerAdapter extends FragmentPagerAdapter {

    private MusicPlayer1Fragment musicPlayer1Fragment = null;
    private MusicPlayer2Fragment musicPlayer2Fragment = null;
    private MusicPlayerActivity player;
    /**
     * Both lists are passed unchanged to the first page when it is created; the adapter itself
     * never reads them.
     */
    private ArrayList<Audio> audioListStorage;
    private ArrayList<Audio> audioList;

    public ViewPagerMusicPlayerAdapter(FragmentManager fm, MusicPlayerActivity player, ArrayList<Audio> audioListStorage, ArrayList<Audio> audioList) {
        super(fm);
        this.player = player;
        this.audioListStorage = audioListStorage;
        this.audioList = audioList;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position)
        {
            case 0:
                if (musicPlayer1Fragment == null) {
                    // Built only once, so lists given to a later adapter never reach an already
                    // cached first page.
                    musicPlayer1Fragment = MusicPlayer1Fragment.newInstance(player, this.audioListStorage, this.audioList);
                }
                return musicPlayer1Fragment;
            case 1:
                if (musicPlayer2Fragment == null) {
                    musicPlayer2Fragment = MusicPlayer2Fragment.newInstance(player, "");
                }
                return musicPlayer2Fragment;
            // Position 2 and any other index return the same cached second page as position 1;
            // with a count of 2 only positions 0 and 1 are requested.
            case 2:
            default:
                if (musicPlayer2Fragment == null) {
                    musicPlayer2Fragment = MusicPlayer2Fragment.newInstance(player, "");
                }
                return musicPlayer2Fragment;
        }
    }

    @Override
    public int getCount() {
        // Two pages are shown, though getItem also answers higher positions.
        return 2;
    }
}
