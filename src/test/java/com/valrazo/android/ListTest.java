package com.valrazo.android;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.core.view.CustomProgressDialog;
import com.google.gson.JsonObject;
import com.squareup.okhttp.ConnectionPool;
import com.valrazo.R;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.valrazo.android.HomeTest.rowTexts;
import static com.valrazo.android.HomeTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The list behaviour of every BaseListFragment screen, on the home tabs. */
public class ListTest extends AppTest {

    private MainActivity main;

    @Test
    public void firstLoadShowsDialogThenPagesWithCursorUntilNoMore() {
        final RecyclerView list = open(1);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof CustomProgressDialog);
        assertTrue(loading.isShowing());
        waitUntil(() -> rowTexts(main, 1).contains(title("recipes", 0)));
        assertFalse(loading.isShowing());
        assertEquals(1 + 10 + 1, list.getAdapter().getItemCount());

        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + 12 + 1);
        list.scrollBy(0, 100000);
        idle();
        list.scrollBy(0, 100000);
        waitUntil(() -> rowTexts(main, 1).contains(main.getString(R.string.no_more)));
        assertTrue(rowTexts(main, 1).contains(title("recipes", 11)));
        assertEquals(1 + 12 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void failedLoadMoreShowsFooterThatRetries() {
        final RecyclerView list = open(1);
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + 10 + 1);
        idle();
        server(false);
        list.scrollBy(0, 100000);
        waitUntil(() -> rowTexts(main, 1).contains(main.getString(R.string.loading_failed)));
        server(true);
        click(HomeTest.page(main, 1).findViewById(R.id.more_text));
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + 12 + 1);
    }

    @Test
    public void pullToRefreshReloads() {
        open(1);
        waitUntil(() -> rowTexts(main, 1).contains(title("recipes", 0)));
        idle();
        TestBackend.store().rows("recipes").get(0).addProperty("title", "新的番茄炒蛋");
        View ptr = HomeTest.page(main, 1).findViewById(R.id.ptr_frame);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + i * 30, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 350, 0));
        step(() -> rowTexts(main, 1).contains("新的番茄炒蛋"));
    }

    @Test
    public void searchSendsTypedTextAndClearDropsIt() {
        open(0);
        waitUntil(() -> rowTexts(main, 0).contains(title("shows", 0)));
        idle();
        EditText box = (EditText) HomeTest.page(main, 0).findViewById(R.id.search_text);
        View clear = HomeTest.page(main, 0).findViewById(R.id.search_clear);
        box.setText("蛋糕");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        step(() -> !rowTexts(main, 0).contains(title("shows", 0)));
        assertTrue(rowTexts(main, 0).contains(title("shows", 1)));
        assertEquals(View.VISIBLE, clear.getVisibility());
        settle();

        clear.performClick();
        step(() -> rowTexts(main, 0).contains(title("shows", 0)));
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void failedOrEmptyLoadShowsPlaceholderThatRetries() {
        List<JsonObject> events = TestBackend.store().rows("events");
        List<JsonObject> seeded = new ArrayList<>(events);
        server(false);
        open(4);
        final TextView empty = (TextView) HomeTest.page(main, 4).findViewById(R.id.empty);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, HomeTest.page(main, 4).findViewById(R.id.ptr_frame).getVisibility());
        assertEquals(main.getString(R.string.list_empty), empty.getText().toString());

        server(true);
        events.clear();
        empty.performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitUntil(() -> !loading.isShowing());
        assertEquals(View.VISIBLE, empty.getVisibility());

        events.addAll(seeded);
        click(empty);
        waitUntil(() -> rowTexts(main, 4).contains(title("events", 0)));
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Starts at home and selects a tab; returns its list. */
    private RecyclerView open(int tab) {
        main = HomeTest.home();
        ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(tab).performClick();
        return (RecyclerView) HomeTest.page(main, tab).findViewById(R.id.list);
    }

    /** Points the app's requests at a closed port, or back at the stub server. */
    private static void server(boolean up) {
        if (up) {
            TestBackend.start();
        } else {
            System.setProperty("http.proxyPort", "1");
        }
        ConnectionPool.getDefault().evictAll();
    }

    /**
     * Runs the main looper one task at a time, the clock moving 2 ms a task, until the condition holds:
     * PtrFrameLayout's scroller re-posts itself at once and reads the clock, which idleFor never moves.
     */
    private static void step(Callable<Boolean> done) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                if (looper.isIdle()) {
                    Thread.sleep(2);
                } else {
                    looper.runOneTask();
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(2));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Steps 3 s of app time, so that the pull header has closed (before AppTest idles). */
    @After
    public void settle() {
        final long until = SystemClock.uptimeMillis() + 3000;
        step(() -> SystemClock.uptimeMillis() >= until);
    }
}
