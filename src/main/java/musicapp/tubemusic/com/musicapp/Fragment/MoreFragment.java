/*
 * The More tab: a list of action rows under a toolbar, all handled by one onClick switch. Rows
 * open the recent and favourite screens, show a notice for settings, or log an event and open a
 * store page. The context used for navigation comes from newInstance when given, otherwise from
 * the fragment itself when the layout is built. Like the other tab pages, it fades its content
 * when shown or hidden and takes over the action bar, while reset and refresh do nothing.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import musicapp.tubemusic.com.musicapp.Firebase.LogFirebase;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.Utils.NavigationUtil;
import musicapp.tubemusic.com.musicapp.Utils.Utilities;

public class MoreFragment extends TabFragment implements View.OnClickListener {

    public static final String ACTION_FAVOURITE = "my.action.favourite";
    /**
     * Context handed to the navigation and store helpers. It is set by newInstance or, if still
     * null, in initLayout.
     */
    private Context _context = null;
    private View _mainContainer = null;
    private Toolbar _toolbar = null;

    public MoreFragment() {
        // Required empty public constructor

    }

    public void setContext(Context context) {
        this._context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more_layout, container, false);
        initLayout(view);

        return view;
    }

    private void initLayout(View view) {
        // Keeps a context already given through setContext; only a missing one falls back to the
        // fragment's own.
        if (_context == null) {
            _context = getContext();
        }

        _mainContainer = view.findViewById(R.id.main_content);
        _toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        _toolbar.setTitle(R.string.toolbar_title_more);

        // All five rows share this fragment as listener, and onClick tells them apart by id.
        view.findViewById(R.id.recently_played).setOnClickListener(this);
        view.findViewById(R.id.favourite).setOnClickListener(this);
        view.findViewById(R.id.setting).setOnClickListener(this);
        view.findViewById(R.id.rate).setOnClickListener(this);
        view.findViewById(R.id.more_app).setOnClickListener(this);

        TextView version = (TextView) view.findViewById(R.id.txt_number_version);
        // The version text is fixed in code rather than read from the package.
        version.setText("4.4.4");
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall to default and are ignored.
        switch (v.getId()) {
            case R.id.recently_played:
                NavigationUtil.navigateToRecentMusic(_context);
                break;
            case R.id.favourite:
                NavigationUtil.navigateToFavouriteMusic(_context);
                break;
            case R.id.setting:
                // Uses getContext rather than _context for the toast.
                Toast.makeText(getContext(), "Coming soon", Toast.LENGTH_SHORT).show();
                break;
            case R.id.rate:
                /*Add log rate app*/
                if (LogFirebase.getInstance() != null)
                    LogFirebase.getInstance().logEventRate("More Fragment");
                // The rate event is logged only when the logger instance exists, but the store
                // opens either way.
                Utilities.openStore(_context);
                break;
            case R.id.more_app:
                // Add log tap open another app
                if(LogFirebase.getInstance() != null)
                    LogFirebase.getInstance().logEventOpenAnotherApp("Sample+Publisher");
                // As with rating, the store opens whether or not the event was logged.
                Utilities.openHomeStore(_context);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    //----------- Main Methods ----------------------------

    @Override
    public void willBeDisplayed() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(_toolbar);
        // Checked because the host may call this before the view, and so the container, exists.
        if (_mainContainer != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_tab_fade_in);
            _mainContainer.startAnimation(animation);
        }
    }

    @Override
    public void willBeHidden() {
        if (_mainContainer != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fragment_tab_fade_out);
            _mainContainer.startAnimation(animation);
        }
    }

    /**
     * Stores the given context before the fragment is attached, so clicks use it instead of
     * getContext.
     */
    public static MoreFragment newInstance(Context context) {
        MoreFragment instance = new MoreFragment();
        instance.setContext(context);
        return instance;
    }

    /**
     * reset and refresh are empty, so switching to or reselecting this tab leaves its content
     * unchanged.
     */
    @Override
    public void reset() {

    }

    @Override
    public void refresh() {

    }


}
