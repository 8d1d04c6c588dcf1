/*
 * The home page of the bottom bar: a toolbar over a view pager of online content, with tabs from a
 * TabLayout. The adapter's search text lives in the static QUERY, which onCreate replaces with a
 * string resource. onCreateView then passes QUERY to ViewPagerMainOnlineAdapter. willBeDisplayed
 * and willBeHidden fade the content and hand the toolbar to the activity, and reset sends the
 * adapter back to its reset page.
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

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerMainOnlineAdapter;
import musicapp.tubemusic.com.musicapp.R;

public class MainOnlineFragment extends TabFragment {

    /**
     * Static, so every instance and any other reader sees the last value written. onCreate
     * overwrites this default.
     */
    public static String QUERY = "nhac moi nhat";
    Toolbar _toolbar = null;
    TabLayout _tabLayout = null;
    View _mainContainer = null;
    private ViewPager _viewPager;
    private ViewPagerMainOnlineAdapter _viewPagerAdapter;

    public MainOnlineFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads QUERY when it builds the adapter.
        QUERY = getResources().getString(R.string.search_key_main_home);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_layout, container, false);

        _mainContainer = view.findViewById(R.id.main_content);
        _toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(_toolbar);
        _toolbar.setTitle(R.string.toolbar_title_home);

        // Child fragment manager, so the inner pages are owned by this fragment.
        _viewPagerAdapter = new ViewPagerMainOnlineAdapter(getChildFragmentManager(), getContext(), QUERY);
        _viewPager = (ViewPager) view.findViewById(R.id.viewpageContainer);
        _viewPager.setAdapter(_viewPagerAdapter);
        _viewPager.setVisibility(View.VISIBLE);
        _tabLayout = (TabLayout) view.findViewById(R.id.tabs);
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

    //---------- Main Methods ---------------------------------------------------

    @Override
    public void willBeDisplayed() {
        ((AppCompatActivity) getActivity()).setSupportActionBar(_toolbar);
        // Checked because the host may call this before onCreateView has set the container.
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

    @Override
    public void refresh() {

    }


}
