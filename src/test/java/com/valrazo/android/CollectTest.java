package com.valrazo.android;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.valrazo.R;
import com.valrazo.android.activity.CollectActivity;
import com.valrazo.android.activity.ProfileActivity;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.valrazo.android.RecipeTest.holder;
import static com.valrazo.android.RecipeTest.list;
import static com.valrazo.android.RecipeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class CollectTest extends AppTest {

    @Test
    public void myCollectedRecipesOpenAndRemoveBySwipe() throws Exception {
        CollectActivity collect = openCollect();
        final ListView rows = rows(collect, 0);
        RecipeTest.pump(() -> count(rows) == 2);
        assertEquals("红烧肉", name(rows, 0));
        assertEquals("番茄炒蛋", name(rows, 1));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final RecyclerView steps = list(hosted(follow(collect)));
        waitUntil(() -> steps.getAdapter().getItemCount() > 3);
        assertEquals("红烧肉", text(holder(steps, 0), R.id.recipe_title));

        swipeDelete(rows, 0);
        waitUntil(() -> count(rows) == 1);
        assertNull(TestBackend.store().find("collects", "coid", 2));

        // already gone from the collection on the server: the row stays
        Store store = TestBackend.store();
        synchronized (store) {
            store.rows("collects").remove(store.find("collects", "coid", 1));
        }
        swipeDelete(rows, 0);
        waitUntil(() -> "删除失败!".equals(latestToast()));
        assertEquals(1, count(rows));
    }

    @Test
    public void collectedRecipeGoneFromTheServerToasts() throws Exception {
        CollectActivity collect = openCollect();
        final ListView rows = rows(collect, 0);
        RecipeTest.pump(() -> count(rows) == 2);
        Store store = TestBackend.store();
        synchronized (store) {
            store.rows("recipes").remove(store.find("recipes", "reid", 4));
        }
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        follow(collect);
        waitUntil(() -> "无法获取食谱信息".equals(latestToast()));
    }

    @Test
    public void myCollectedShowsOpenAndRemoveBySwipe() throws Exception {
        CollectActivity collect = openCollect();
        collect.findViewById(R.id.action_bar_right).performClick();
        final ListView rows = rows(collect, 1);
        RecipeTest.pump(() -> count(rows) == 1);
        assertEquals("番茄炒蛋的秘诀", name(rows, 0));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        FragmentContainerActivity show = follow(collect);
        assertEquals("番茄炒蛋的秘诀", text(show.getWindow().getDecorView(), R.id.show_name));

        swipeDelete(rows, 0);
        waitUntil(() -> count(rows) == 0);
        assertNull(TestBackend.store().find("collects", "coid", 3));
        assertNotNull(TestBackend.store().find("collects", "coid", 1));
    }

    /** My profile's 我的收藏, logged in as user 1. */
    static CollectActivity openCollect() {
        loginAs(1);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(profile.findViewById(R.id.my_collect));
        return follow(profile);
    }

    /** The list of tab 0 (recipes) or 1 (shows). */
    static ListView rows(CollectActivity collect, int tab) {
        return (ListView) collect.getSupportFragmentManager().findFragmentByTag("tab" + tab).getView().findViewById(R.id.listView);
    }

    static int count(ListView rows) {
        return rows.getCount() - rows.getFooterViewsCount();
    }

    static String name(ListView rows, int position) {
        layout(rows);
        return text(rows.getChildAt(position), R.id.name);
    }

    static void layout(View v) {
        idle();
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /** Swipes the row left and taps the 删除 its menu reveals. */
    static void swipeDelete(ListView rows, int position) {
        layout(rows);
        ViewGroup row = (ViewGroup) rows.getChildAt(position);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[] xs = {400, 200, 200};
        for (int i = 0; i < 3; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], xs[i], y, 0));
        }
        TextView delete = (TextView) ((ViewGroup) row.getChildAt(1)).getChildAt(0);
        assertEquals("删除", delete.getText().toString());
        assertEquals(-delete.getWidth(), (int) row.getChildAt(0).getTranslationX());
        click(delete);
    }
}
