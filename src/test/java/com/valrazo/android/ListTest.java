/*
 * Drives the home screen's tabbed lists against the stub backend and checks first load,
 * pull-to-refresh, paging to the end, search, and the retry paths for a failed page and for a
 * failed or empty first load. Each test first calls open(), which also stores the activity in main
 * so that later page(main, ...) lookups work. The tests then change TestBackend's store, or make
 * the backend refuse, and wait until the adapter's item count or the rows' texts show the list has
 * reloaded. idle and waitUntil give the asynchronous loads time to finish before anything is
 * asserted.
 */
package com.valrazo.android;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.core.view.CustomProgressDialog;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The list behaviour of every BaseListFragment screen, on the home tabs; the 食秀 list and its search. */
public class ListTest extends AppTest {

    /**
     * Set only by open(), so every test must call open() before it uses page(main, ...) or
     * main.getString.
     */
    private MainActivity main;

    @Test
    public void firstLoadPullRefreshPagingAndSearch() {
        Store store = TestBackend.store();
        // The store is changed while holding its monitor, as the other tests here do when they
        // read it.
        synchronized (store) {
            for (int i = 0; i < 10; i++) {
                // Gson's deepCopy gives each insert its own object, so setting the title changes
                // neither the seed row with vid 2 nor the earlier copies.
                JsonObject show = store.find("shows", "vid", 2).deepCopy();
                show.addProperty("title", "甜点" + i);
                store.insert("shows", "vid", show);
            }
        }
        // The first load starts as soon as the tab is selected, so the loading dialog is checked
        // before any wait.
        final RecyclerView list = open(0);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof CustomProgressDialog);
        assertTrue(loading.isShowing());
        // search header + 10 shows + load-more footer, then the last 3 shows, then no more
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertFalse(loading.isShowing());
        idle();
        // The first row's title is changed only in the store, so seeing the new text in the list
        // proves that the refresh fetched again.
        store.rows("shows").get(0).addProperty("title", "新的秘诀");
        View ptr = page(main, 0).getView().findViewById(R.id.ptr_frame);
        long t = SystemClock.uptimeMillis();
        // A drag of 300 pixels: down at y 50, ten moves of 30 pixels each, then up at y 350 after
        // 110 ms. It is sent to the pull-to-refresh frame, not to the list.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 50 + i * 30, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, 350, 0));
        waitUntil(() -> texts(list).contains("新的秘诀"));
        // Lets the refresh finish completely before paging starts.
        idle(3000);
        list.scrollBy(0, 100000);
        // 15 = header + 13 shows + footer, so the second page brought the last 3 shows.
        waitUntil(() -> list.getAdapter().getItemCount() == 15);
        list.scrollBy(0, 100000);
        idle();
        list.scrollBy(0, 100000);
        // A third scroll asks for a page that is empty, and the footer then reads no_more while
        // the count stays at 15.
        waitUntil(() -> texts(list).contains(main.getString(R.string.no_more)));
        assertEquals(15, list.getAdapter().getItemCount());
        // Row 0 is the search header, so row 13 is the last show, the last copy inserted above.
        assertEquals("甜点9", text(row(list, 13), R.id.show_title));

        // The search box and its clear button live in the header row, at position 0.
        EditText box = (EditText) row(list, 0).findViewById(R.id.search_text);
        View clear = row(list, 0).findViewById(R.id.search_clear);
        box.setText("蛋糕");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // 3 = header + the one matching show + footer.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(title("shows", 1), text(row(list, 1), R.id.show_title));
        assertEquals(View.VISIBLE, clear.getVisibility());
        // Clearing empties the box, hides the button and reloads the unfiltered list, whose first
        // show comes back.
        click(clear);
        waitUntil(() -> texts(list).contains(title("shows", 0)));
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void failedLoadMoreShowsFooterThatRetries() {
        final RecyclerView list = open(1);
        // The first page of tab 1: header, 10 rows and footer.
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + 10 + 1);
        idle();
        // The backend refuses only after the first page has loaded, so it is the next-page request
        // that fails and the footer shows loading_failed.
        TestBackend.refuse();
        list.scrollBy(0, 100000);
        waitUntil(() -> texts(list).contains(main.getString(R.string.loading_failed)));
        TestBackend.start();
        // Tapping the footer's more_text retries the page. 1 + 12 + 1 means the retry added the
        // last 2 rows.
        click(page(main, 1).getView().findViewById(R.id.more_text));
        waitUntil(() -> list.getAdapter().getItemCount() == 1 + 12 + 1);
    }

    @Test
    public void failedOrEmptyLoadShowsPlaceholderThatRetries() {
        // events is the store's own row list, which is cleared and refilled below. seeded keeps a
        // copy of the rows to put back.
        List<JsonObject> events = TestBackend.store().rows("events");
        List<JsonObject> seeded = new ArrayList<>(events);
        // Refusing before the tab opens makes the first load fail. The placeholder then replaces
        // the hidden refresh frame and reads list_empty.
        TestBackend.refuse();
        final RecyclerView list = open(4);
        final TextView empty = (TextView) page(main, 4).getView().findViewById(R.id.empty);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page(main, 4).getView().findViewById(R.id.ptr_frame).getVisibility());
        assertEquals(main.getString(R.string.list_empty), empty.getText().toString());

        TestBackend.start();
        // The server is back but has no events. A tap on the placeholder retries with the loading
        // dialog, and the placeholder stays because the answer is empty.
        events.clear();
        empty.performClick();
        final Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitUntil(() -> !loading.isShowing());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // With the rows back, a second retry fills the list and hides the placeholder.
        events.addAll(seeded);
        click(empty);
        waitUntil(() -> texts(list).contains(title("events", 0)));
        assertEquals(View.GONE, empty.getVisibility());
    }

    /** Starts at home and selects a tab (its first load starts at once); returns its list. */
    private RecyclerView open(int tab) {
        // Stores the activity for the test's later page lookups.
        main = home();
        ((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(tab).performClick();
        return list(page(main, tab));
    }
}
