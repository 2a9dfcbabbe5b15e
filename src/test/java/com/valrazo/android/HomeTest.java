package com.valrazo.android;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.utils.PrefUtils;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.fragment.MainFoodFragment;
import com.valrazo.android.fragment.MainPartyFragment;
import com.valrazo.android.fragment.MainPostFragment;
import com.valrazo.android.fragment.MainRecipeFragment;
import com.valrazo.android.fragment.MainShowFragment;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home (A3) and leaving it (A4). */
public class HomeTest extends AppTest {

    private static final Class<?>[] TABS = {MainShowFragment.class, MainRecipeFragment.class,
            MainFoodFragment.class, MainPostFragment.class, MainPartyFragment.class};

    @Test
    public void tabsSwitchByIndicatorAndSwipeEachLoadingOnFirstSelection() {
        final MainActivity main = home();
        ViewPager pager = (ViewPager) main.findViewById(R.id.main_vp);
        ViewGroup indicator = (ViewGroup) main.findViewById(R.id.main_indicator);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("食材", ((TextView) indicator.getChildAt(2)).getText().toString());
        assertTrue(indicator.getChildAt(2).isSelected());
        waitUntil(() -> rowTexts(main, 2).contains(title("subjects", 0)));
        assertFalse(rowTexts(main, 0).contains(title("shows", 0)));

        click(indicator.getChildAt(0));
        assertEquals(0, pager.getCurrentItem());
        waitUntil(() -> rowTexts(main, 0).contains(title("shows", 0)));

        StartTest.swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(1).isSelected());
        waitUntil(() -> rowTexts(main, 1).contains(title("recipes", 0)));

        // A second selection does not reload: no loading dialog, and a renamed show stays as first loaded.
        String old = title("shows", 0);
        TestBackend.store().rows("shows").get(0).addProperty("title", "改过的标题");
        click(indicator.getChildAt(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(rowTexts(main, 0).contains(old));
    }

    @Test
    public void avatarAndCartLeadToLoginWhenLoggedOut() {
        MainActivity main = home();
        for (int id : new int[] {R.id.main_avatar, R.id.shopchart}) {
            click(main.findViewById(id));
            ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            assertEquals(2, login.requestCode);
        }
    }

    @Test
    public void secondBackWithinTwoSecondsExits() {
        MainActivity main = home();
        main.onBackPressed();
        idle();
        assertEquals(main.getString(R.string.double_click_toexit), latestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The home screen of a later start (the guide was seen), past the welcome screen. */
    static MainActivity home() {
        PrefUtils.putBoolean(ValrazoApplication.getInstance(), "show_guide", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).getNextStartedActivityForResult();
        return main;
    }

    static String title(String table, int row) {
        return TestBackend.store().rows(table).get(row).get("title").getAsString();
    }

    /** The page of a home tab. */
    static View page(MainActivity main, int tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == TABS[tab]) {
                return f.getView();
            }
        }
        return null;
    }

    /** The texts shown in the list of a home tab. */
    static List<String> rowTexts(MainActivity main, int tab) {
        List<String> out = new ArrayList<>();
        texts(page(main, tab).findViewById(R.id.list), out);
        return out;
    }

    static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
