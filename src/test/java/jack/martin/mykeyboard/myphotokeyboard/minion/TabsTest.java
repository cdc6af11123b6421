/*
 * Checks that the three tab labels of MainActivity and its ViewPager stay in step in both
 * directions, and that button1 closes the screen. The second test checks that the progress bar
 * shows until the tab's background tasks have run.
 */
package jack.martin.mykeyboard.myphotokeyboard.minion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

public class TabsTest extends AppTest {

    @Test
    public void tabsAndPagerMoveTogether() {
        MainActivity main = main();
        ViewGroup tabs = main.findViewById(R.id.tabHost);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getChildCount());
        assertEquals("OFFLINE", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("ONLINE", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("RECOMMANDED", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // Changing the pager page selects the matching tab and deselects the previous one.
        pager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());

        // Clicking a tab moves the pager to that tab's index.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(2).isSelected());

        main.findViewById(R.id.button1).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void progressBarShowsWhileATabLoads() {
        MainActivity main = main();
        View progress = main.findViewById(R.id.progressBar1);
        // The bar is visible until runTasks lets the pending load finish.
        assertEquals(View.VISIBLE, progress.getVisibility());
        runTasks();
        assertEquals(View.GONE, progress.getVisibility());
    }
}
