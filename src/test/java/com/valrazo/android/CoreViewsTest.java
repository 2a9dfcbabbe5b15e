package com.valrazo.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.core.BaseMainActivity;
import com.core.view.DatePickerDialog;
import com.core.view.wheel.WheelView;
import com.valrazo.R;
import com.valrazo.android.fragment.MainPartyFragment;
import com.valrazo.android.fragment.MainShowFragment;
import com.valrazo.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The core library's public views that no screen of the app uses yet: the date picker and the tab host. */
public class CoreViewsTest extends AppTest {

    @Test
    public void datePickerReturnsPickedDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] picked = new int[3];
        new DatePickerDialog(activity, "生日", 2000, 1, 31) {
            @Override
            public void onDateSave(int year, int month, int day) {
                picked[0] = year;
                picked[1] = month;
                picked[2] = day;
            }
        }.show();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Drag the month wheel up by one row: February, whose 29 days in 2000 cap the 31st.
        WheelView month = (WheelView) dialog.findViewById(R.id.month);
        int row = month.getHeight() / 5;
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 - row, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 - row, 0));
        click(dialog.findViewById(R.id.button_right));
        assertArrayEquals(new int[] {2000, 2, 29}, picked);
        assertFalse(dialog.isShowing());
    }

    /** Lets the real TabHost run: Robolectric's ShadowTabHost adds the indicators to the host itself. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** A BaseMainActivity subclass (the app has none) with two of the app's fragments as tabs. */
    public static class TabsActivity extends BaseMainActivity {
        @Override
        public ArrayList<TabInfo> initTabs() {
            return new ArrayList<>(Arrays.asList(
                    new TabInfo("show", MainShowFragment.class, R.drawable.img_select, R.drawable.img_selected),
                    new TabInfo("party", MainPartyFragment.class, R.drawable.img_select, R.drawable.img_selected)));
        }
    }

    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void tabHostShowsAndSwitchesTabs() {
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        idle();
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertTrue(activity.getCurrentFragment() instanceof MainShowFragment);
        assertEquals(R.drawable.img_selected, icon(tabs, 0));

        click(tabs.getChildTabViewAt(1));
        assertTrue(activity.getCurrentFragment() instanceof MainPartyFragment);
        assertTrue(activity.getCurrentFragment().isVisible());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("show").isDetached());
        assertEquals(R.drawable.img_select, icon(tabs, 0));
        assertEquals(R.drawable.img_selected, icon(tabs, 1));
    }

    private static int icon(TabWidget tabs, int tab) {
        ImageView icon = (ImageView) tabs.getChildTabViewAt(tab).findViewById(R.id.navi_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
