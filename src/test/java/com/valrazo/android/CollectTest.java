/*
 * Tests the collection screen reached from the profile. It has two tabs, each a ListView inside a
 * fragment tagged "tab0" or "tab1"; rows open by item click and are removed by swipe. Each removal
 * is checked on screen and in TestBackend's store, including the case where the server no longer
 * has the row. The quick-delete test orders work against the main looper by holding the store's
 * monitor, so any code that also locks the store waits until the test releases it.
 */
package com.valrazo.android;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.CollectActivity;
import com.valrazo.android.activity.ProfileActivity;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My collected recipes and shows: opening and removing them. */
public class CollectTest extends AppTest {

    @Test
    public void myCollectedRecipesOpenAndRemoveBySwipe() {
        CollectActivity collect = openCollect();
        final ListView rows = rows(collect, 0);
        waitUntil(() -> count(rows) == 2);
        assertEquals("红烧肉", name(rows, 0));
        assertEquals("番茄炒蛋", name(rows, 1));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final RecyclerView steps = list(hosted(AppTest.<FragmentContainerActivity>follow(collect)));
        // Waiting for more than three items lets the detail's load finish before its title is
        // read.
        waitUntil(() -> steps.getAdapter().getItemCount() > 3);
        assertEquals("红烧肉", text(row(steps, 0), R.id.recipe_title));

        // a collected recipe gone from the server: its detail says so
        removeRows("recipes", "reid", 1);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        follow(collect);
        waitToast("无法获取食谱信息");

        swipeDelete(rows, 0);
        waitUntil(() -> count(rows) == 1);
        // The swiped first row was collection 2.
        assertNull(TestBackend.store().find("collects", "coid", 2));

        // already gone from the collection on the server: the row stays
        removeRows("collects", "coid", 1);
        // Collection 1, the only row left, is already gone on the server, so this delete fails.
        swipeDelete(rows, 0);
        waitToast("删除失败!");
        assertEquals(1, count(rows));
    }

    @Test
    public void myCollectedShowsOpenAndRemoveBySwipe() {
        CollectActivity collect = openCollect();
        click(collect.findViewById(R.id.action_bar_right));
        final ListView rows = rows(collect, 1);
        waitUntil(() -> count(rows) == 1);
        assertEquals("番茄炒蛋的秘诀", name(rows, 0));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        FragmentContainerActivity show = follow(collect);
        assertEquals("番茄炒蛋的秘诀", text(show, R.id.show_name));

        swipeDelete(rows, 0);
        waitUntil(() -> count(rows) == 0);
        assertNull(TestBackend.store().find("collects", "coid", 3));
        assertNotNull(TestBackend.store().find("collects", "coid", 1));
    }

    @Test
    public void twoQuickDeletesRemoveTheTwoRowsTapped() throws Exception {
        JsonObject cake = new JsonObject();
        cake.addProperty("uid", 1);
        cake.addProperty("type", 3);
        cake.addProperty("id", 2);
        // Insert fills in the new row's coid, which is read back below to delete this row.
        synchronized (TestBackend.store()) {
            TestBackend.store().insert("collects", "coid", cake);
        }
        CollectActivity collect = openCollect();
        ListView recipes = rows(collect, 0);
        waitUntil(() -> count(recipes) == 2);
        deleteBothQuickly(recipes, 2);

        click(collect.findViewById(R.id.action_bar_right));
        ListView shows = rows(collect, 1);
        // The inserted row gives the second tab two rows, so both quick deletes can run there too.
        waitUntil(() -> count(shows) == 2);
        deleteBothQuickly(shows, cake.get("coid").getAsLong());
    }

    /**
     * Swipe-deletes rows 0 (collection coid) and 1, the second tap coming after the server took the
     * first delete but before its reply is handled, and the second reply coming after the first.
     */
    private static void deleteBothQuickly(ListView rows, long coid) throws Exception {
        Store store = TestBackend.store();
        // Holding the store while swiping keeps any code that locks the store from taking the
        // delete until the swipe has returned.
        synchronized (store) {
            swipeDelete(rows, 0);
        }
        // the main looper does not run meanwhile, so the first reply waits
        long end = System.currentTimeMillis() + 10000;
        // Polling on the test thread runs no looper, so the first reply is queued but not handled;
        // the 10 s limit fails the test instead of letting it hang.
        while (collected(store, coid)) {
            assertTrue("first delete not taken in time", System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
        // While the store is held the second delete cannot be taken, but waitUntil lets the first
        // reply be handled and drop one row.
        synchronized (store) {
            swipeDelete(rows, 1);
            waitUntil(() -> count(rows) == 1);
        }
        // Releasing the store lets the second delete through; its reply removes the last row.
        waitUntil(() -> count(rows) == 0);
    }

    private static boolean collected(Store store, long coid) {
        // Read under the lock, like every other store access in this test.
        synchronized (store) {
            return store.find("collects", "coid", coid) != null;
        }
    }

    /** My profile's 我的收藏, logged in as user 1. */
    private static CollectActivity openCollect() {
        loginAs(1);
        // Built and set up directly, with no activity starting it.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile.findViewById(R.id.my_collect));
        return follow(profile);
    }

    /** The list of tab 0 (recipes) or 1 (shows). */
    private static ListView rows(CollectActivity collect, int tab) {
        // The fragment's view must already exist, so the tab has to have been shown first; this is
        // why the shows test taps the right action before reading tab 1.
        return (ListView) collect.getSupportFragmentManager().findFragmentByTag("tab" + tab).getView().findViewById(R.id.listView);
    }

    private static String name(ListView rows, int position) {
        // Laying the list out at 2000 px high creates its child views; without this, getChildAt
        // could return null before the list is drawn.
        return text(layout(rows, 2000).getChildAt(position), R.id.name);
    }
}
