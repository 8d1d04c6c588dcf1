/*
 * A bottom-bar page that shows a toolbar over a tabbed view pager of local content, built by
 * ViewPagerMainOfflineAdapter and linked to a TabLayout. The host calls willBeDisplayed,
 * willBeHidden, reset and refresh as tabs change. The first two fade the main container, and
 * willBeDisplayed also makes this page's toolbar the activity's action bar.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerMainOfflineAdapter;
import musicapp.tubemusic.com.musicapp.R;

public class MainOfflineFragment extends TabFragment {

    //--------- Fields ------------------
    Toolbar _toolbar = null;
    TabLayout _tabLayout = null;
    View _mainContainer = null;
    private ViewPager _viewPager = null;
    private ViewPagerMainOfflineAdapter _viewPagerAdapter = null;

    public MainOfflineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Shares its layout with the online page; only the title and adapter differ.
        View view = inflater.inflate(R.layout.fragment_main_layout, container, false);

        _mainContainer = view.findViewById(R.id.main_content);
        _toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        _toolbar.setTitle(R.string.toolbar_title_local);

        // Uses the child fragment manager, so the inner pages belong to this fragment rather than
        // to the activity.
        _viewPagerAdapter = new ViewPagerMainOfflineAdapter(getChildFragmentManager(), getContext());
        _viewPager = (ViewPager) view.findViewById(R.id.viewpageContainer);
        _viewPager.setAdapter(_viewPagerAdapter);
        _viewPager.setVisibility(View.VISIBLE);
        _tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Creates one tab per adapter page and keeps tab and pager selection in step.
        _tabLayout.setupWithViewPager(_viewPager);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //-------- Main Methods --------------------------------------

    @Override
    public void willBeDisplayed() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(_toolbar);
        // The host may call this before the view exists, hence the check. The toolbar is set as
        // action bar on every display because each tab page has its own toolbar.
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

    @Override
    public void reset() {
        // Null before onCreateView; afterwards the adapter returns to its reset page.
        if (_viewPagerAdapter != null) {
            _viewPagerAdapter.resetPage();
        }

    }

    /**
     * Called when this tab is reselected, and does nothing here.
     */
    @Override
    public void refresh() {

    }

}
