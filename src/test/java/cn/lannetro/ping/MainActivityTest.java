/*
 * Checks the tab bar and the Logcat tab's search bar and menus. The tests tap views through
 * RunningApp and call the activity's onPageScrolled directly, so they can pose page positions that
 * no real swipe is needed to reach.
 */
package cn.lannetro.ping;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;

public class MainActivityTest extends RunningApp {
    /**
     * Hidden must mean GONE; a view left INVISIBLE fails this check.
     */
    private void assertShown(int id, boolean shown) {
        assertEquals(shown ? View.VISIBLE : View.GONE, view(id).getVisibility());
    }

    @Test
    public void tabHeadersSwitchPageMarkerAndLogcatButtons() {
        ViewPager pager = view(R.id.vPager);
        int[] markers = {R.id.lab_slc_v1, R.id.lab_slc_v2, R.id.lab_slc_v3};
        // The headers are tapped in the order 2, 3, 1, so each step leaves a different page.
        // pages[t] is the page index that header should open. After each tap, only that page's
        // marker is shown, and the search and more buttons are shown only on page 2.
        int[] tabs = {R.id.lab_layout2, R.id.lab_layout3, R.id.lab_layout1};
        int[] pages = {1, 2, 0};
        for (int t = 0; t < tabs.length; t++) {
            tap(tabs[t]);
            assertEquals(pages[t], pager.getCurrentItem());
            for (int m = 0; m < 3; m++) {
                assertShown(markers[m], m == pages[t]);
            }
            assertShown(R.id.lab_btn_search, pages[t] == 2);
            assertShown(R.id.lab_btn_more, pages[t] == 2);
        }
    }

    @Test
    public void halfSwipeClosesTheSearchBarButASettledPageDoesNot() {
        tap(R.id.lab_layout3);
        tap(R.id.lab_btn_search);
        // A scroll at page 2 with no offset is a settled page and leaves the search bar open. A
        // half offset from page 1, partway between pages, closes the bar and brings the main
        // layout back.
        activity.onPageScrolled(2, 0f, 0);
        assertShown(R.id.searchLayout, true);
        assertShown(R.id.mainLayout, false);
        activity.onPageScrolled(1, 0.5f, 120);
        assertShown(R.id.searchLayout, false);
        assertShown(R.id.mainLayout, true);
    }

    @Test
    public void searchBarAndMenusOpenAndCloseWithTheirButtons() {
        tap(R.id.lab_layout3);
        tap(R.id.lab_btn_search);
        assertShown(R.id.mainLayout, false);
        assertShown(R.id.searchLayout, true);
        tap(R.id.cancleBtn);
        assertShown(R.id.mainLayout, true);
        assertShown(R.id.searchLayout, false);

        tap(R.id.lab_btn_search);
        // Each pair is a button and the layout it toggles. Two taps open and close the layout; a
        // third tap reopens it, and an ACTION_DOWN at (5,5) on the output list must close it
        // again.
        int[][] menus = {{R.id.searchLevelSelect, R.id.levelLayout}, {R.id.lab_btn_more, R.id.moreLayout}};
        for (int[] menu : menus) {
            tap(menu[0]);
            assertShown(menu[1], true);
            tap(menu[0]);
            assertShown(menu[1], false);
            tap(menu[0]);
            view(R.id.outputListview).dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertShown(menu[1], false);
        }
    }
}
