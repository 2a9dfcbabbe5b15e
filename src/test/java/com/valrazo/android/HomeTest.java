/*
 * Checks the home screen's pager: which tab opens first, that each tab loads its list the first
 * time it is selected and not again, that a rotated screen keeps loaded data, and that back must
 * be pressed twice to leave. Titles are read from TestBackend's store and compared with the lists'
 * texts.
 */
package com.valrazo.android;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrazo.R;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home and leaving it. */
public class HomeTest extends AppTest {

    @Test
    public void tabsSwitchByIndicatorAndSwipeEachLoadingOnFirstSelection() {
        final MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_vp);
        ViewGroup indicator = (ViewGroup) main.findViewById(R.id.main_indicator);
        // Home opens on tab 2 of the pager, labelled 食材.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("食材", ((TextView) indicator.getChildAt(2)).getText().toString());
        assertTrue(indicator.getChildAt(2).isSelected());
        waitUntil(() -> rows(main, 2).contains(title("subjects", 0)));
        // Tab 0 has not been selected yet, so it has loaded nothing.
        assertFalse(rows(main, 0).contains(title("shows", 0)));

        click(indicator.getChildAt(0));
        assertEquals(0, pager.getCurrentItem());
        waitUntil(() -> rows(main, 0).contains(title("shows", 0)));

        // Swiping left from tab 0 moves the pager to tab 1 and selects its indicator.
        StartTest.swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(1).isSelected());
        waitUntil(() -> rows(main, 1).contains(title("recipes", 0)));

        // A second selection does not reload: no loading dialog, and a renamed show stays as first loaded.
        String old = title("shows", 0);
        TestBackend.store().rows("shows").get(0).addProperty("title", "改过的标题");
        click(indicator.getChildAt(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A second of idle time lets any reload finish before the title is checked.
        idle(1000);
        assertTrue(rows(main, 0).contains(old));
    }

    @Test
    public void turnedScreenKeepsLoadingTabsAndShowsNoWelcome() {
        MainActivity main = home();
        waitUntil(() -> rows(main, 2).contains(title("subjects", 0)));
        MainActivity turned = rotate(main);
        // The rotated activity starts nothing, so the welcome screen does not show again.
        assertNull(shadowOf(turned).getNextStartedActivity());
        // Tab 2's rows are present straight away, with no wait for another load.
        assertTrue(rows(turned, 2).contains(title("subjects", 0)));
        click(((ViewGroup) turned.findViewById(R.id.main_indicator)).getChildAt(0));
        waitUntil(() -> rows(turned, 0).contains(title("shows", 0)));
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity main = home();
        main.onBackPressed();
        idle();
        assertEquals(main.getString(R.string.double_click_toexit), latestToast());
        // The first back only shows the toast and keeps the activity open.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static java.util.List<String> rows(MainActivity main, int tab) {
        View page = page(main, tab).getView();
        // Collects every text shown in the tab page's list view.
        return texts(page.findViewById(R.id.list));
    }
}
