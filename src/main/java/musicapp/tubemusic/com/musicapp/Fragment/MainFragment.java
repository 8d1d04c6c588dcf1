/*
 * Hosts the app's bottom navigation bar and the view pager beneath it, and keeps the two in step.
 * onCreateView inflates the layout, then initUI wires the bar to the pager, the tab colors and the
 * activity's floating button. loadConfigSetting then applies the stored colored-bar choice. The
 * tab listener tracks the visible TabFragment in _currentFragment: it tells the old page it will
 * be hidden, tells the new one it will be displayed and resets it, and fades the floating button
 * in or out. The public methods let other code reset the current page or restyle, hide and show
 * the bar.
 */
package musicapp.tubemusic.com.musicapp.Fragment;

import android.animation.Animator;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import musicapp.tubemusic.com.musicapp.Adapter.ViewPagerMainAdapter;
import musicapp.tubemusic.com.musicapp.MainActivity;
import musicapp.tubemusic.com.musicapp.R;
import musicapp.tubemusic.com.musicapp.Utils.StorageUtil;

public class MainFragment extends Fragment {

    //--------- Fields ------------------
    private MainActivity _mainActivity = null;
    private AHBottomNavigation _bottomNavigation;
    private AHBottomNavigationViewPager _viewPage;
    /**
     * The page last shown. The tab listener and reset() call into it, and it stays null until the
     * adapter supplies one.
     */
    private TabFragment _currentFragment = null;
    private ViewPagerMainAdapter _viewPageMainAdapter = null;
    private AHBottomNavigationAdapter _bottomNavigationAdapter = null;
    private int[] _tabColors;
    private FloatingActionButton _floatingActionButton;

    public MainFragment() {
        // Required empty public constructor
    }

    //--------- Overrides -----------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_bottom_view_layout, container, false);
        // Cast to MainActivity because initUI needs its floating button and permission helpers, so
        // the host activity must be a MainActivity or this cast throws.
        _mainActivity = (MainActivity) getActivity();

        initUI(view);
        // Runs after initUI so _bottomNavigation exists; if it ran earlier,
        // setBottomNavigationColor would skip the stored setting.
        loadConfigSetting();
        return view;
    }

    private void initUI(View view) {
        // Before Lollipop, vector drawables in resources need this flag before the bar's icons can
        // load.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }

        // Create items
        _bottomNavigation = (AHBottomNavigation) view.findViewById(R.id.bottom_navigation);
        _viewPage = (AHBottomNavigationViewPager) view.findViewById(R.id.view_pager_navigation);
        // The button belongs to the activity, so this fragment only moves and animates it.
        _floatingActionButton = _mainActivity.getFloatActionButton();

        _tabColors = getResources().getIntArray(R.array.tab_colors);

        /*
         *  INIT BottomNavigation
         */
        _bottomNavigationAdapter = new AHBottomNavigationAdapter(getActivity(), R.menu.menu_bottom_navigation);
        // Fills the bar from the menu resource and pairs its items with _tabColors.
        _bottomNavigationAdapter.setupWithBottomNavigation(_bottomNavigation, _tabColors);

        // Let the bottom navigation move the floating button along with it
        _bottomNavigation.manageFloatingActionButtonBehavior(_floatingActionButton);

        _bottomNavigation.setTranslucentNavigationEnabled(true);

        // Set listeners
        _bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                // The listener is set before the adapter is created further down, so it reads
                // _viewPageMainAdapter only when a tab is picked. A null _currentFragment is
                // filled from the adapter first.
                if (_currentFragment == null) {
                    _currentFragment = _viewPageMainAdapter.getCurrentFragment();
                }

                // Tapping the tab already shown only refreshes that page, so the pager does not
                // move and the button is not animated.
                if (wasSelected) {

                    _currentFragment.refresh();
                    return true;
                }

                if (_currentFragment != null) {
                    _currentFragment.willBeHidden();
                }

                // false jumps straight to the page without sliding. Example: going from tab 1 to
                // tab 4 hides the tab 1 page, jumps to page 4, then displays and resets it.
                _viewPage.setCurrentItem(position, false);

                // If no page was known even after asking the adapter, the hand-off and button
                // steps below are skipped.
                if (_currentFragment == null) {
                    return true;
                }
                // Read again after the jump, because the adapter now reports the newly shown page.
                _currentFragment = _viewPageMainAdapter.getCurrentFragment();
                _currentFragment.willBeDisplayed();
                _currentFragment.reset();

                // Only tab 3 asks the activity for a permission, and only when it is not yet
                // granted.
                if (position == 3 && !_mainActivity.checkEnablePermission()) {
                    _mainActivity.requestPermission(_mainActivity);
                }

                // Tabs 0 to 3 show the button and any other position hides it. For position 4, a
                // visible button shrinks and fades out over 300 ms.
                if (position != 0 && position != 1 && position != 2 && position != 3) {
                    if (_floatingActionButton.getVisibility() == View.VISIBLE)
                        _floatingActionButton.animate().alpha(0.0f).scaleX(0.0f).scaleY(0.0f).setDuration(300)
                                .setInterpolator(new LinearOutSlowInInterpolator())
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                } else {
                    // Starting from zero alpha and scale makes a visible button pop back in with
                    // an overshoot each time tab 0 to 3 is chosen.
                    if (_floatingActionButton.getVisibility() == View.VISIBLE) {
                        _floatingActionButton.setAlpha(0f);
                        _floatingActionButton.setScaleX(0f);
                        _floatingActionButton.setScaleY(0f);
                        _floatingActionButton.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(300)
                                .setInterpolator(new OvershootInterpolator())
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // Takes this listener off and puts a plain easing back on the
                                        // button animator, so the pop-in runs once and later
                                        // animations of it do not overshoot.
                                        _floatingActionButton.animate().setListener(null).setInterpolator(new LinearOutSlowInInterpolator()).start();
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                });
                    }
                }
                return true;
            }
        });


        // Keeps one page on each side of the current one alive, so neighbouring tabs keep their
        // views.
        _viewPage.setOffscreenPageLimit(1);
        _viewPageMainAdapter = new ViewPagerMainAdapter(getChildFragmentManager(), getContext());
        _viewPage.setAdapter(_viewPageMainAdapter);

        // Takes the adapter's current page as the starting page once the adapter is attached.
        _currentFragment = _viewPageMainAdapter.getCurrentFragment();
    }

    private void loadConfigSetting() {
        StorageUtil storage = new StorageUtil(getContext());
        setBottomNavigationColor(storage.loadBottomNavigationColored());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    //------- Main Methods ---------------------------

    public void reset() {
        // Does nothing while no page is known.
        if (_currentFragment != null) {
            _currentFragment.reset();
        }
    }

    public void setBottomNavigationColor(boolean isTintColor) {
        // Does nothing before onCreateView has built the bar.
        if (_bottomNavigation != null) {
            _bottomNavigation.setColored(isTintColor);
        }
    }

    public boolean getBottomNavigationColor() {
        // Reports false while the bar does not exist yet.
        if (_bottomNavigation != null) {
            return _bottomNavigation.isColored();
        }
        return false;
    }

    public void showOrHideBottomNavigation(boolean shown) {
        // Unlike the methods around it, this one has no null check, so the view must already
        // exist. true animates the bar back in and false animates it out.
        if (shown) {
            _bottomNavigation.restoreBottomNavigation(true);
        } else
            _bottomNavigation.hideBottomNavigation(true);
    }

    public void setTitleStateBottomNavigation(AHBottomNavigation.TitleState state) {
        if (_bottomNavigation != null) {
            _bottomNavigation.setTitleState(state);
        }
    }

}
