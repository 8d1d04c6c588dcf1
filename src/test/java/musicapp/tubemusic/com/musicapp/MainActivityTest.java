/*
 * Checks that starting the app from its launcher intent through Phone.launch lands on
 * MainActivity, and that its bottom navigation holds exactly five items.
 */
package musicapp.tubemusic.com.musicapp;

import static org.junit.Assert.assertEquals;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentOpensMainScreenWithFiveTabs() {
        MainActivity activity = Phone.launch();

        AHBottomNavigation navigation = activity.findViewById(R.id.bottom_navigation);
        assertEquals(5, navigation.getItemsCount());
    }
}
