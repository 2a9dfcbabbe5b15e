package com.valrazo.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.core.FragmentContainerActivity;
import com.core.net.VolleyHelper;
import com.core.utils.PrefUtils;
import com.core.utils.ToastManager;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.fragment.GoodsListFragment;
import com.valrazo.stub.Store;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stub backend runs (and is reseeded before each test) before
 * Robolectric creates ValrazoApplication from the manifest, so the app's start-up requests reach it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** User 1's first delivery address (seeded). */
    public static final String ADDRESS = "北京市朝阳区建国路88号1单元101";

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** A reseeded backend, and UserManager as a fresh process has it (no user loaded). */
    @Before
    public void resetBackend() throws Exception {
        TestBackend.reset();
        Field instance = UserManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Lets ToastManager's queue (one toast a second) drain, so no text is left queued for the next test,
     * then the replies still on their way (some sent meanwhile) be delivered: the next test's looper
     * starts empty and would drop them.
     */
    @After
    public void drainToastsAndReplies() throws Exception {
        Field queue = ToastManager.class.getDeclaredField("sToastList");
        queue.setAccessible(true);
        List<?> toasts = (List<?>) queue.get(null);
        for (int i = 0; i < 200 && !toasts.isEmpty(); i++) {
            idle(100);
        }
        waitUntil(AppTest::repliesDelivered);
    }

    // ---- the main looper

    /**
     * Runs the main looper for ms of app time, a task at a time: ShadowPausedLooper.idleFor never
     * returns while PtrFrameLayout's scroller animates (it re-posts itself at once and reads the clock).
     * The clock moves 10 ms after every 20 tasks, and to the next task when nothing is due.
     */
    public static void idle(long ms) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + ms;
        while (true) {
            for (int i = 0; i < 20 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            long now = SystemClock.uptimeMillis();
            if (now >= end) {
                return;
            }
            long next = looper.isIdle() ? looper.getNextScheduledTaskTime().toMillis() : now + 10;
            ShadowSystemClock.advanceBy(Duration.ofMillis((next > now ? Math.min(next, end) : end) - now));
        }
    }

    /** Runs the main looper for a moment: what is due now and shortly after runs. */
    public static void idle() {
        idle(300);
    }

    /**
     * Runs the main looper 10 ms at a time until the condition holds (a condition that throws does not
     * hold yet), sleeping briefly in real time when nothing is due so network replies can arrive;
     * fails after 10 s.
     */
    public static void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!holds(condition)) {
                if (System.currentTimeMillis() > end) {
                    assertTrue("condition not met in time", condition.call());
                }
                if (((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).isIdle()) {
                    Thread.sleep(2);
                }
                idle(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean holds(Callable<Boolean> condition) throws Exception {
        try {
            return condition.call();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Gives a request that may have been sent time to come back (when nothing should change). */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(100);
        }
    }

    /** Taps a view and lets what it posts run. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    // ---- what the screen shows

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static void waitToast(String text) {
        waitUntil(() -> text.equals(latestToast()));
    }

    /** The text of the TextView with this id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The shown view whose text is this, under the activity's window; null if none. */
    public static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the activity shows a view with this text, and returns it. */
    public static View waitFor(Activity a, String text) {
        waitUntil(() -> find(a, text) != null);
        return find(a, text);
    }

    /** The texts of the shown TextViews under v, in order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Measures and lays the view out as a 480 x height screen would. */
    public static <V extends View> V layout(V v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
        return v;
    }

    /** The RecyclerView with id list under the fragment's view. */
    public static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.list);
    }

    /** The view of adapter position pos, scrolled into sight and laid out. */
    public static View row(RecyclerView list, int pos) {
        idle();
        list.scrollToPosition(pos);
        layout(list, 800);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** The rows a ListView shows, without its footers. */
    public static int count(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Swipes a SwipeMenuListView row left and taps the 删除 its menu reveals. */
    public static void swipeDelete(ListView rows, int position) {
        ViewGroup row = (ViewGroup) layout(rows, 2000).getChildAt(position);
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

    // ---- screens

    /** The home screen of a later start (the guide was seen), with the welcome screen it starts left aside. */
    public static MainActivity home() {
        PrefUtils.putBoolean(ValrazoApplication.getInstance(), "show_guide", false);
        MainActivity main = show(MainActivity.class, null);
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** Selects a home tab through its indicator and returns the tab's fragment. */
    public static <F extends Fragment> F tab(MainActivity main, int index) {
        click(((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(index));
        return page(main, index);
    }

    /** The fragment of a home tab: 0 食秀, 1 食谱, 2 食材, 3 食缘, 4 食遇. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F page(MainActivity main, int index) {
        String[] names = {"MainShowFragment", "MainRecipeFragment", "MainFoodFragment", "MainPostFragment", "MainPartyFragment"};
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getSimpleName().equals(names[index])) {
                return (F) f;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /** The title of a seeded row. */
    public static String title(String table, int row) {
        synchronized (TestBackend.store()) {
            return TestBackend.store().rows(table).get(row).get("title").getAsString();
        }
    }

    /** Builds and shows the activity that the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started");
        }
        try {
            return show((Class<A>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds and shows an activity for the intent (null: the class's own). setup() idles the looper
     * with the clock standing still but for 15 ms a frame, and a pull-to-refresh header's scroll
     * started there never ends. So it starts once nothing is due, every reply the app asked for has
     * been delivered (a list's reply ends its refresh with that scroll) and no view has a task
     * queued (a header's delayed refresh-complete or a delayed refresh would come due in its frames).
     */
    public static <A extends Activity> A show(Class<A> cls, Intent intent) {
        waitUntil(AppTest::quiet);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Whether nothing is due on the main looper, every reply has been delivered and no view has a task queued. */
    private static boolean quiet() throws Exception {
        return ((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).isIdle() && repliesDelivered() && noViewTasks();
    }

    /** Whether the main looper holds no task posted by a view (View.post and postDelayed). */
    private static boolean noViewTasks() throws Exception {
        MessageQueue queue = Looper.getMainLooper().getQueue();
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        synchronized (queue) {
            for (Message m = (Message) head.get(queue); m != null; m = (Message) next.get(m)) {
                if (m.getCallback() != null && m.getTarget().getClass().getName().equals("android.view.ViewRootImpl$ViewRootHandler")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Whether the app's Volley queue holds no request: one leaves it once its reply is delivered. */
    public static boolean repliesDelivered() throws Exception {
        Field instance = VolleyHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Object helper = instance.get(null);
        if (helper == null) {
            return true;
        }
        Field queue = VolleyHelper.class.getDeclaredField("mQueue");
        queue.setAccessible(true);
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        current.setAccessible(true);
        Set<?> requests = (Set<?>) current.get(queue.get(helper));
        synchronized (requests) {
            return requests.isEmpty();
        }
    }

    /** Turns the screen: Android saves the activity's state and rebuilds it from that (see rebuilt). */
    public static <A extends Activity> A rotate(A activity) {
        waitUntil(AppTest::quiet);
        controller(activity).recreate();
        return rebuilt(activity);
    }

    /**
     * The new instance of an activity that Android rebuilt (rotate(), or the app's own recreate()), once
     * it is there and, as show() waits for before it builds, nothing is due, every reply has been
     * delivered and no view has a task queued.
     */
    public static <A extends Activity> A rebuilt(A activity) {
        ActivityController<A> controller = controller(activity);
        waitUntil(() -> controller.get() != activity && quiet());
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static <A extends Activity> ActivityController<A> controller(A activity) {
        try {
            Field controller = ShadowActivity.class.getDeclaredField("controller");
            controller.setAccessible(true);
            return (ActivityController<A>) controller.get(shadowOf(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The class name of the activity the given one started last (taken from its queue). */
    public static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /** The user leaves the screen: the activity finishes and is paused, stopped and destroyed, as Android does. */
    public static void leave(Activity a) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        a.finish();
        instrumentation.callActivityOnPause(a);
        instrumentation.callActivityOnStop(a);
        instrumentation.callActivityOnDestroy(a);
    }

    /** Opens a fragment screen through FragmentContainerActivity.startFragment, as the app's callers do. */
    public static FragmentContainerActivity openFragment(Class<? extends Fragment> fragment, Bundle args) {
        Activity caller = show(Activity.class, null);
        FragmentContainerActivity.startFragment(caller, fragment.getName(), args);
        FragmentContainerActivity host = follow(caller);
        idle();
        return host;
    }

    /** The fragment a FragmentContainerActivity hosts. */
    @SuppressWarnings("unchecked")
    public static <F extends Fragment> F hosted(FragmentContainerActivity host) {
        return (F) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A goods list found by keyword, then the detail of the goods with this title (its picture tapped). */
    public static FragmentContainerActivity goodsDetail(String keyword, String title) {
        Bundle args = new Bundle();
        args.putString(GoodsListFragment.KEY_SEARCH_CONTENT, keyword);
        FragmentContainerActivity list = openFragment(GoodsListFragment.class, args);
        click(((View) waitFor(list, title).getParent()).findViewById(R.id.iv_pic));
        return follow(list);
    }

    /**
     * On an order confirmation: the header opens my addresses for a result; the row showing this
     * address is tapped and handed back, as the app does.
     */
    public static void chooseAddress(Activity confirm, String address) {
        click(row((RecyclerView) confirm.findViewById(R.id.listview), 0));
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        Activity addresses = show(FragmentContainerActivity.class, request.intent);
        click((View) waitFor(addresses, address).getParent());
        assertTrue(addresses.isFinishing());
        shadowOf(confirm).receiveResult(request.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        waitFor(confirm, address);
    }

    // ---- the user

    /**
     * Logs in as a seeded user as a start with a stored login does: the login in the prefs, and the
     * user's info loaded through UserManager.refreshUserInfo.
     */
    public static void loginAs(long uid) {
        String token;
        synchronized (TestBackend.store()) {
            token = TestBackend.store().user(uid).get("token").getAsString();
        }
        ValrazoApplication app = ValrazoApplication.getInstance();
        PrefUtils.putLong(app, "user_id", uid);
        PrefUtils.putString(app, "user_token", token);
        final Boolean[] loaded = {null};
        UserManager.getInstance().refreshUserInfo(app, success -> loaded[0] = success);
        waitUntil(() -> loaded[0] != null);
        assertTrue("user info not loaded", loaded[0] && UserManager.getInstance().getCurrentUser() != null);
    }

    /** Deletes the rows with these field values from the server's store: the server no longer knows them. */
    public static void removeRows(String table, Object... fieldValues) {
        Store store = TestBackend.store();
        synchronized (store) {
            store.rows(table).removeAll(store.where(table, fieldValues));
        }
    }

    /** The user's session ends on the server (a new token), so the one the app holds is refused. */
    public static void endSession(long uid) {
        synchronized (TestBackend.store()) {
            TestBackend.store().user(uid).addProperty("token", "token-renewed");
        }
    }
}
