/*
 * Drives two app starts through Robolectric: the first MainActivity build must open the guide, the
 * second must open the welcome screen for a result and then fill the home tabs from the backend.
 * Welcome's result is handed back to the home screen with receiveResult. The guide's pager is
 * turned by swipeLeft, which lets its scroll run out with rest before and after each fake drag.
 */
package com.valrazo.android;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrazo.R;
import com.valrazo.android.activity.GuideActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.activity.WelcomeActivity;
import com.valrazo.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: guide on the first run, welcome then the home tabs filled from the server on the next. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsGuideThenWelcomeAndHomeTabs() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        GuideActivity guide = follow(first);
        // follow took the guide's intent, so null here means the first run started nothing more,
        // welcome included.
        assertNull(shadowOf(first).getNextStartedActivity());
        TextView button = (TextView) guide.findViewById(R.id.guide_tv);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_vp);
        assertEquals("跳过", button.getText().toString());
        // One swipe moves from page 0 to 1, where the button still reads 跳过; the second reaches
        // index 2, the last, where it reads 开始使用.
        swipeLeft(pages);
        assertEquals("跳过", button.getText().toString());
        swipeLeft(pages);
        assertEquals(2, pages.getCurrentItem());
        assertEquals("开始使用", button.getText().toString());
        click(button);
        assertTrue(guide.isFinishing());

        final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomeActivity welcome = welcome(home);
        assertNotNull(((ImageView) welcome.findViewById(R.id.welcome_img)).getDrawable());
        // Welcome is still up after 300 ms of app time and finished by 1300 ms (idle() then
        // idle(1000)), with RESULT_OK.
        idle();
        assertFalse(welcome.isFinishing());
        idle(1000);
        assertTrue(welcome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        shadowOf(home).receiveResult(new Intent(home, WelcomeActivity.class), Activity.RESULT_OK, null);
        assertFalse(home.isFinishing());
        // Tab 2 is MainFoodFragment; its views hold the first seeded subjects row's title only
        // once the server's reply has arrived.
        View food = page(home, 2).getView();
        waitUntil(() -> texts(food).contains(title("subjects", 0)));
        // The row's picture comes from the server in place of the loading placeholder.
        final ImageView pic = (ImageView) food.findViewById(R.id.recipe_pic);
        waitUntil(() -> pic.getDrawable() != null
                && shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.img_default);
    }

    @Test
    public void backOnWelcomeClosesApp() {
        Robolectric.buildActivity(MainActivity.class).setup(); // the first run, with the guide
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        WelcomeActivity welcome = welcome(home);
        welcome.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(welcome).getResultCode());
        // On the cancel result the home screen finishes, which closes the app.
        shadowOf(home).receiveResult(new Intent(home, WelcomeActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(home.isFinishing());
    }

    private static WelcomeActivity welcome(MainActivity home) {
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The welcome is built from the very intent MainActivity started, checked to carry request
        // code 1.
        assertEquals(1, started.requestCode);
        return Robolectric.buildActivity(WelcomeActivity.class, started.intent).setup().get();
    }

    /** A finger drag of half the page width to the left, from where the pager has come to rest. */
    static void swipeLeft(ViewPager pager) {
        // The drag is half the width, e.g. -240 px on a 480 px pager; resting after it lets the
        // pager snap to the next page before its text is read.
        rest(pager);
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        rest(pager);
    }

    /** Lets the pager's scroll run out: drawing advances it, and the host draws no frames. */
    static void rest(ViewPager pager) {
        // 50 rounds of 20 ms give the scroll a second of app time, computeScroll each round doing
        // what a drawn frame would.
        for (int i = 0; i < 50; i++) {
            pager.computeScroll();
            idle(20);
        }
    }
}
