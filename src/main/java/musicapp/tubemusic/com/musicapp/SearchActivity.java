/*
 * Shows results for one query in tabbed pages over a blurred background. onCreate reads the
 * launching intent's action to fill the query text, toolbar title and favourite flag. These must
 * be set before initLayout hands them to ViewPagerSearchAdapter. The floating button and
 * notifications received while resumed both show an interstitial before transformToMusicPlayer
 * opens the player. They share _indexAudioWillPlay to say which track, if any, to start.
 */
package musicapp.tubemusic.com.musicapp;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerSearchAdapter;
import musicapp.tubemusic.com.musicapp.Advertisement.AdmobAds;
import musicapp.tubemusic.com.musicapp.DataLoader.CategoryLoader;
import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.Interface.AdmobAdsCallback;
import musicapp.tubemusic.com.musicapp.Interface.NotificationCallback;
import musicapp.tubemusic.com.musicapp.SoundCloud.Config;
import musicapp.tubemusic.com.musicapp.Utils.GlobalVariable;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class SearchActivity extends AppCompatActivity{

    private final static String TAG = "SearchActivity";

    Toolbar _toolbar;
    TabLayout _tabLayout;
    /**
     * Stay empty and false when the intent carries none of the four handled actions.
     */
    private String _textSearch = "";
    private String _textTitle = "";
    private boolean _favourite = false;

    private ViewPager _viewPager;
    private ViewPagerSearchAdapter _viewPagerAdapter;
    ImageView _imageviewBackground;

    /**
     * Set just before an interstitial is shown and read by transformToMusicPlayer. -1 opens the
     * player without choosing a track, and a value of 0 or more is passed on as the track index.
     */
    int _indexAudioWillPlay;

    FloatingActionButton _floatActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_layout);

        Intent intent = getIntent();
        // Search and view intents both carry the typed query in SearchManager.QUERY. The query
        // doubles as the title and is logged when a LogFirebase instance exists.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            _textSearch = intent.getStringExtra(SearchManager.QUERY);
            _textTitle = _textSearch;
            _favourite = false;

            //save in suggest search
            if (LogFirebase.getInstance() != null){
                LogFirebase.getInstance().logEventButtonSearch(_textSearch);
            }

            // The authority and mode given here must match what the suggestion provider declares
            // for the saved query to appear among its suggestions.
            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "musicapp.tubemusic.com.musicapp.MySearchSuggestionProvider", 1);
            suggestions.saveRecentQuery(_textSearch, null);

        }else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            _textSearch = intent.getStringExtra(SearchManager.QUERY);
            _textTitle = _textSearch;
            _favourite = false;

            //save in suggest search
            if (LogFirebase.getInstance() != null){
                LogFirebase.getInstance().logEventButtonSearch(_textSearch);
            }

            SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "musicapp.tubemusic.com.musicapp.MySearchSuggestionProvider", 1);
            suggestions.saveRecentQuery(_textSearch, null);

        }else if ("my.action.Category".equals(intent.getAction())) {
            // The extra is a string resource id, resolved both to the search key and, through
            // getString, to the title. getString throws Resources.NotFoundException if the id
            // names no string, as with the default 0.
            int id = intent.getIntExtra("category",0);
            _textSearch = CategoryLoader.getKeySearchCategory(id);
            _textTitle = getResources().getString(id);
            _favourite = false;
        }else if ("my.action.favourite".equals(intent.getAction())) {
            // The localised favourite label serves as both query and title, and the flag lets the
            // pager adapter tell this case apart.
            _textSearch = getResources().getString(R.string.fragment_more_txt_favourite);
            _textTitle = _textSearch;
            _favourite = true;
        }

        initLayout();

        AdmobAds.getInstance().resetNumberRequestFail();

    }
    private void initLayout(){

        _imageviewBackground = findViewById(R.id.imageViewBackground);
        // loadImageSync runs on the calling main thread; only the blur is moved to the background
        // task.
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync("drawable://" + R.drawable.default_background);
        new setBlurredAlbumArt().execute(bitmap);

        _toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(_toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(_textTitle);

        // Reads _textSearch and _favourite, so onCreate must set them before calling initLayout.
        _viewPagerAdapter = new ViewPagerSearchAdapter(getSupportFragmentManager(), this,_textSearch,_favourite);
        _viewPager = findViewById(R.id.viewpageContainer);
        _viewPager.setAdapter(_viewPagerAdapter);
        _viewPager.setVisibility(View.VISIBLE);

        _tabLayout = findViewById(R.id.tabs);
        // Called after the adapter is set so the tabs are built from the pager's pages.
        _tabLayout.setupWithViewPager(_viewPager);

        _floatActionButton = findViewById(R.id.floatbutton);
        _floatActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Go to next activity
                _indexAudioWillPlay = -1;
                // The -1 set above makes the player open in its current state. Navigation runs
                // only from the turnOffInterstitial callback, with the percentage from Config
                // passed to showInterstitial.
                AdmobAds.getInstance().showInterstitial(Config.getInstance().getPercentShowAds1(), TAG, new AdmobAdsCallback(){

                    @Override
                    public void turnOffInterstitial() {

                        //Go to next activity
                        transformToMusicPlayer();

                    }
                });

            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Notification
        NotificationManager.getInstance().registerNotification(this, 4, new NotificationCallback() {
            @Override
            public void executeCallback(Object sender, int eventCode, Bundle notificationBundle) {

                // The bundle's "index" becomes the track to start once the interstitial callback
                // fires.
                int index = notificationBundle.getInt("index");
                _indexAudioWillPlay = index;

                AdmobAds.getInstance().showInterstitial(Config.getInstance().getPercentShowAds1(), TAG, new AdmobAdsCallback(){

                    @Override
                    public void turnOffInterstitial() {

                        //Go to next activity
                        transformToMusicPlayer();

                    }
                });

            }
        });

        // INVISIBLE rather than GONE keeps the button's space in the layout while no player
        // exists.
        if (GlobalVariable.getInstance().getPlayer() != null){
            _floatActionButton.setVisibility(View.VISIBLE);
        }else {
            _floatActionButton.setVisibility(View.INVISIBLE);
        }


    }
    @Override
    protected void onPause() {
        super.onPause();

        NotificationManager.getInstance().unregisterNotification(this);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    //--------------------------------------------ActionBar----------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating a menu resource, so the toolbar gets no extra actions.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        // The up arrow enabled in initLayout arrives as android.R.id.home and simply closes this
        // screen.
        if (itemId == android.R.id.home) {

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    //--------------------------------------------Lifecycle----------------------------------------------
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //-----------------------------------------Go to Music player-----------------------------------
    public void transformToMusicPlayer(){

        // Both branches start MusicPlayerActivity with INDEX_MUSIC; only a chosen track, index 0
        // or more, is logged as a play choice.
        if (_indexAudioWillPlay >= 0){

            if (LogFirebase.getInstance() != null){
                LogFirebase.getInstance().logEventChoosePlayMusic("lv_search_activity");
            }

            Intent intent = new Intent(getBaseContext(),MusicPlayerActivity.class);
            intent.putExtra("INDEX_MUSIC",_indexAudioWillPlay);
            startActivity(intent);
        }else {
            //Open AudioPlayer when a button Play in floating is chosen

            Intent intent = new Intent(getBaseContext(),MusicPlayerActivity.class);
            // -1 matches the floating-button case, where no track was chosen.
            intent.putExtra("INDEX_MUSIC",-1);
            startActivity(intent);
        }

    }
    //------------------AsyncTask
    private class setBlurredAlbumArt extends AsyncTask<Bitmap,Void,Drawable> {

        @Override
        protected void onPreExecute() {
        }
        /**
         * Exceptions from the blur are printed and swallowed, leaving null, and onPostExecute then
         * changes nothing.
         */
        @Override
        protected Drawable doInBackground(Bitmap... params) {
            Drawable drawable = null;

            try {
                drawable = Utilities.createBlurredImageFromBitmap(params[0], getApplicationContext(), 12);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return drawable;
        }
        @Override
        protected void onPostExecute(Drawable result) {

            // A null result leaves the current background in place.
            if (result != null) {
                if (_imageviewBackground.getDrawable() != null) {

                    // A two-layer TransitionDrawable cross-fades from the image already shown to
                    // the blurred one over 100 ms. With no current drawable, the result is set
                    // directly instead.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                            _imageviewBackground.getDrawable(),
                            result
                    });

                    _imageviewBackground.setImageDrawable(td);
                    td.startTransition(100);
                }else {
                    _imageviewBackground.setImageDrawable(result);
                }
            }
        }
    }
}
