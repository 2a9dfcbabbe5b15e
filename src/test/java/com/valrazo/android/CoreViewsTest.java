/*
 * Exercises core-library classes on their own. Each test builds a bare or test-only activity,
 * drives the view or helper directly and checks the result, with no app screen in between. Two
 * BaseMainActivity subclasses declared here supply the tabs. The tab tests replace Robolectric's
 * TabHost shadows with empty ones, so the framework's own TabHost code builds the indicators. The
 * dialog test watches live threads by name, and the file test reads the process's open
 * descriptors, so it relies on a Linux /proc file system.
 */
package com.valrazo.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.core.BaseMainActivity;
import com.core.utils.FileUtils;
import com.core.utils.Utils;
import com.core.view.CustomDialog;
import com.core.view.DatePickerDialog;
import com.core.view.PhotoLayout;
import com.core.view.wheel.WheelView;
import com.valrazo.R;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.fragment.MainPartyFragment;
import com.valrazo.android.fragment.MainShowFragment;
import com.valrazo.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The core library's public parts that no screen of the app uses yet: the date picker, the tab host,
 * the photo grid, the dialog shown from a worker thread, and file and network helpers.
 */
public class CoreViewsTest extends AppTest {

    @Test
    public void datePickerReturnsPickedDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array lets the anonymous subclass write the three values that the test reads after
        // the dialog closes.
        final int[] picked = new int[3];
        // Opens on 31 January 2000; months are numbered from 1, as the February result shows.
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
        // The row height is taken as a fifth of the wheel's height, so dragging from y 100 to 100
        // − row moves the wheel by one month.
        int row = month.getHeight() / 5;
        // Down, move and up share down time 0, with event times 0, 10 and 20 ms, so they form a
        // single gesture.
        month.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100 - row, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100 - row, 0));
        // The right button both reports the date through onDateSave and closes the dialog, as the
        // two checks below expect.
        click(dialog.findViewById(R.id.button_right));
        assertArrayEquals(new int[] {2000, 2, 29}, picked);
        assertFalse(dialog.isShowing());
    }

    /** Lets the real TabHost run: Robolectric's ShadowTabHost adds the indicators to the host itself. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * With no shadowed methods, calls on TabHost.TabSpec reach the framework's code, just as
     * RealTabHost does for the host.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** A BaseMainActivity subclass (the app has none) with two of the app's fragments as tabs. */
    public static class TabsActivity extends BaseMainActivity {
        /**
         * The third argument is the unselected icon and the fourth the selected one, as the icon
         * checks in the test show.
         */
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
        // The first tab is current on start and shows its selected icon.
        assertTrue(activity.getCurrentFragment() instanceof MainShowFragment);
        assertEquals(R.drawable.img_selected, icon(tabs, 0));

        click(tabs.getChildTabViewAt(1));
        assertTrue(activity.getCurrentFragment() instanceof MainPartyFragment);
        assertTrue(activity.getCurrentFragment().isVisible());
        // Leaving a tab detaches its fragment instead of removing it, so it is still found by its
        // tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("show").isDetached());
        assertEquals(R.drawable.img_select, icon(tabs, 0));
        assertEquals(R.drawable.img_selected, icon(tabs, 1));
    }

    /** A BaseMainActivity subclass with five tabs, alternating two of the app's fragments. */
    public static class FiveTabsActivity extends BaseMainActivity {
        @Override
        public ArrayList<TabInfo> initTabs() {
            ArrayList<TabInfo> tabs = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                // Even tabs get MainShowFragment and odd tabs MainPartyFragment, so tab4 is a
                // MainShowFragment, which the restore check relies on.
                tabs.add(new TabInfo("tab" + i, i % 2 == 0 ? MainShowFragment.class : MainPartyFragment.class,
                        R.drawable.img_select, R.drawable.img_selected));
            }
            return tabs;
        }
    }

    /** The fifth tab, left for the first, is saved and removed, then rebuilt from its saved state. */
    @Test
    @Config(shadows = {RealTabHost.class, RealTabSpec.class})
    public void tabHostSavesAndRestoresFifthTab() throws Exception {
        FiveTabsActivity activity = show(FiveTabsActivity.class, null);
        TabWidget tabs = (TabWidget) activity.findViewById(android.R.id.tabs);
        // Visiting tab 4 and going back creates tab4's fragment and leaves it in the fragment
        // manager.
        click(tabs.getChildTabViewAt(4));
        click(tabs.getChildTabViewAt(0));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tab4"));

        // Runs the two runnables directly: save drops tab4 from the manager, and restore brings a
        // new MainShowFragment back under the same tag.
        runnable(activity, "saveFragmentStateRunnable").run();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tab4"));
        runnable(activity, "restoreFragmentStateRunnable").run();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab4") instanceof MainShowFragment);
        assertTrue(activity.getCurrentFragment().isVisible());
    }

    /** BaseMainActivity's state runnables, which only its own package can reach. */
    private static Runnable runnable(BaseMainActivity activity, String name) throws Exception {
        Field field = BaseMainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        // Reading the field from this instance gives the runnable bound to this activity's own
        // fragments.
        return (Runnable) field.get(activity);
    }

    /** Ten photos take four rows; a later, shorter list hides the photos it no longer has. */
    @Test
    public void photoLayoutShowsEveryRowAndOnlyTheCurrentPhotos() {
        PhotoLayout photos = new PhotoLayout(show(Activity.class, null));
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Four file URLs repeat over ten photos, as ids 1, 2, 3, 4, 1, 2 and so on.
            urls.add(ApiUrls.getFileUrl("" + (i % 4 + 1)));
        }
        photos.updatePhotos(urls);
        // The width is fixed at 480 px and the height left open, so the measured height covers
        // every row.
        photos.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        photos.layout(0, 0, 480, photos.getMeasuredHeight());
        // The tenth photo sits below the first row and its bottom meets the layout's bottom, so no
        // row is cut off.
        assertTrue(photos.getChildAt(9).getTop() > 0);
        assertEquals(photos.getMeasuredHeight(), photos.getChildAt(9).getBottom());

        photos.updatePhotos(urls.subList(0, 2));
        // Laid out again at the same height; only children 0 and 1 still have photos.
        layout(photos, photos.getMeasuredHeight());
        assertEquals(View.VISIBLE, photos.getChildAt(1).getVisibility());
        for (int i = 2; i < 10; i++) {
            assertEquals(View.GONE, photos.getChildAt(i).getVisibility());
        }
    }

    /** Each dialog shown from a worker thread runs on a thread of its own, which ends when it is dismissed. */
    @Test
    public void dialogInThreadEndsItsThreadWhenDismissed() {
        Activity activity = show(Activity.class, null);
        // The first call passes string resource ids and the second plain strings; each is expected
        // to open a new dialog.
        CustomDialog.showDialogInThread(activity, R.string.app_name, R.string.confirm);
        // Passing null as the earlier dialog lets any showing dialog count.
        Dialog first = shownDialog(null);
        CustomDialog.showDialogInThread(activity, "标题", "内容");
        Dialog second = shownDialog(first);
        assertEquals(2, dialogThreads().size());
        first.findViewById(R.id.button_left).performClick();
        second.findViewById(R.id.button_right).performClick();
        // Dismissing by either button ends that dialog's thread; the wait ends only when no such
        // thread is alive.
        waitUntil(() -> !first.isShowing() && !second.isShowing() && dialogThreads().isEmpty());
    }

    private static Dialog shownDialog(Dialog before) {
        // Waits for a dialog other than the one passed in, and for it to be showing, because it is
        // shown from another thread.
        waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static Set<Thread> dialogThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Threads are matched by name, so any other live thread in the process with this name
            // would be counted too.
            if (t.getName().equals("HandlerThread") && t.isAlive()) {
                threads.add(t);
            }
        }
        return threads;
    }

    /** copyfile leaves an existing target unless asked to rewrite it; write2File leaves no file open. */
    @Test
    public void fileUtilsCopyKeepsTargetUnlessRewriteAndWriteClosesItsFile() throws Exception {
        File from = File.createTempFile("from", ".txt");
        File to = File.createTempFile("target", ".txt");
        Files.write(from.toPath(), "新的".getBytes(StandardCharsets.UTF_8));
        Files.write(to.toPath(), "旧的".getBytes(StandardCharsets.UTF_8));
        // Without the rewrite flag, the existing target keeps its old content.
        FileUtils.copyfile(from.getPath(), to.getPath(), false);
        assertEquals("旧的", new String(Files.readAllBytes(to.toPath()), StandardCharsets.UTF_8));
        FileUtils.copyfile(from.getPath(), to.getPath(), true);
        assertEquals("新的", new String(Files.readAllBytes(to.toPath()), StandardCharsets.UTF_8));

        File written = File.createTempFile("written", ".txt");
        FileUtils.write2File(written.getPath(), "内容".getBytes(StandardCharsets.UTF_8));
        assertEquals("内容", new String(Files.readAllBytes(written.toPath()), StandardCharsets.UTF_8));
        // The resolved path is needed because the descriptor links point to real paths, not to the
        // names the temp file was given.
        assertFalse(openFiles().contains(written.toPath().toRealPath()));
    }

    /** The files this process holds open (Linux). */
    private static Set<Path> openFiles() throws Exception {
        Set<Path> open = new HashSet<>();
        // Each entry of /proc/self/fd links a descriptor number to the file it refers to; the
        // listing's own descriptor appears as well.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            for (Path fd : (Iterable<Path>) fds::iterator) {
                // A listed descriptor can be closed before its link is read, so that failure is
                // skipped.
                try {
                    open.add(Files.readSymbolicLink(fd));
                } catch (Exception e) {
                    // closed meanwhile
                }
            }
        }
        return open;
    }

    @Test
    public void isWifiIsFalseOnDeviceWithoutWifi() {
        Context app = ValrazoApplication.getInstance();
        // Clearing the wifi network info makes the manager report none for that type, the case in
        // which isWifi must answer false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(Utils.isWifi(app));
    }

    private static int icon(TabWidget tabs, int tab) {
        ImageView icon = (ImageView) tabs.getChildTabViewAt(tab).findViewById(R.id.navi_icon);
        // getCreatedFromResId gives the resource id the drawable was loaded from, which can be
        // compared with the R.drawable ids.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }
}
