package musicapp.tubemusic.com.musicapp;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search queries, saved by SearchActivity and offered as suggestions.
 */
public class MySearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public final static String AUTHORITY = "musicapp.tubemusic.com.musicapp.MySearchSuggestionProvider";
    public final static int MODE = DATABASE_MODE_QUERIES;

    public MySearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
