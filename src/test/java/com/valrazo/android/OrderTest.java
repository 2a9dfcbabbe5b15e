package com.valrazo.android;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.valrazo.R;
import com.valrazo.android.activity.MyOrderActivity;
import com.valrazo.android.activity.ProfileActivity;
import com.valrazo.android.fragment.ConfirmOrderFragment;
import com.valrazo.android.fragment.OrderDetailFragment;
import com.valrazo.android.fragment.OrderFragment;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** G1–G5: my orders by status, deleting, paying an unpaid one, a paid order's detail and its shipping. */
public class OrderTest extends AppTest {

    /**
     * Like waitUntil, but runs the main looper a few tasks per 10 ms of clock, and 3 s more once the
     * condition holds: PtrFrameLayout's scroller re-posts itself at once and reads the clock, which
     * idleFor never moves, so idling during its pull-header animation never ends.
     */
    static void step(Callable<Boolean> condition) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        try {
            long until = Long.MAX_VALUE;
            while (SystemClock.uptimeMillis() < until) {
                if (until == Long.MAX_VALUE && condition.call()) {
                    until = SystemClock.uptimeMillis() + 3000;
                }
                assertTrue("condition not met in time", until != Long.MAX_VALUE || System.currentTimeMillis() < end);
                if (until == Long.MAX_VALUE) {
                    Thread.sleep(5);
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                for (int i = 0; i < 20 && !main.isIdle(); i++) {
                    main.runOneTask();
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void tap(View v) {
        v.performClick();
        step(() -> true);
    }

    /** Profile → 我的订单. */
    private static MyOrderActivity openOrders() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ProfileActivity.launch(caller);
        ProfileActivity profile = follow(caller);
        click(profile.findViewById(R.id.my_order));
        return follow(profile);
    }

    /** Selects the tab through the indicator and waits until its list holds the given number of rows. */
    private static ListView tab(MyOrderActivity a, int index, int rows) {
        ((ViewGroup) a.findViewById(R.id.order_indicator)).getChildAt(index).performClick();
        ListView list = (ListView) fragment(a, index).getView().findViewById(R.id.listView);
        step(() -> list.getCount() - list.getFooterViewsCount() == rows);
        return list;
    }

    private static Fragment fragment(MyOrderActivity a, int index) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderFragment && f.getArguments().getInt("status") == index - 1) {
                return f;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    private static <V extends ViewGroup> V layout(V list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static View row(ListView list, int i) {
        return layout(list).getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersByStatusTabs() {
        loginAs(1);
        MyOrderActivity a = openOrders();
        View first = row(tab(a, 0, 5), 0);
        assertEquals("周末烘焙体验课", text(first, R.id.title));
        assertEquals("北京市朝阳区三里屯路19号", text(first, R.id.desc));
        assertEquals("待发货", text(first, R.id.status));
        View unpaid = row(tab(a, 1, 1), 0);
        assertEquals("有机菠菜", text(unpaid, R.id.desc));
        assertEquals("未支付", text(unpaid, R.id.status));
        tab(a, 2, 2);
        assertEquals("已发货", text(row(tab(a, 3, 1), 0), R.id.status));
        assertEquals("签收完成", text(row(tab(a, 4, 1), 0), R.id.status));
    }

    @Test
    public void orderListFailureShowsInFooter() {
        loginAs(1);
        TestBackend.store().user(1).addProperty("token", "replaced");
        MyOrderActivity a = openOrders();
        TextView text = (TextView) fragment(a, 0).getView().findViewById(R.id.load_more_text);
        step(() -> text.getVisibility() == View.VISIBLE && "加载失败!".equals(text.getText().toString()));
    }

    @Test
    public void deleteOrder() {
        loginAs(1);
        ListView all = tab(openOrders(), 0, 5);
        row(all, 0).findViewById(R.id.delete).performClick();
        step(() -> all.getCount() - 1 == 4);
        assertNull(TestBackend.store().find("orders", "oid", 5));
        TestBackend.store().rows("orders").remove(TestBackend.store().find("orders", "oid", 4));
        row(all, 0).findViewById(R.id.delete).performClick();
        step(() -> "删除失败!".equals(latestToast()));
        assertEquals(4, all.getCount() - 1);
    }

    @Test
    public void payUnpaidOrderFromItsRow() {
        loginAs(1);
        MyOrderActivity a = openOrders();
        tap(row(tab(a, 1, 1), 0));
        FragmentContainerActivity confirm = follow(a);
        assertTrue(hosted(confirm) instanceof ConfirmOrderFragment);
        RecyclerView list = layout((RecyclerView) confirm.findViewById(R.id.listview));
        View header = list.getChildAt(0);
        assertEquals("北京市朝阳区建国路88号1单元101", text(header, R.id.tv_address));
        assertEquals("有机菠菜", text(list.getChildAt(1), R.id.tv_title));
        // The order's saved address does not count: one must be chosen.
        tap(confirm.findViewById(R.id.ll_pay));
        assertEquals("请您先选择收货地址.", latestToast());

        tap(header);
        ShadowActivity.IntentForResult pick = shadowOf(confirm).getNextStartedActivityForResult();
        FragmentContainerActivity addresses = Robolectric.buildActivity(FragmentContainerActivity.class, pick.intent).setup().get();
        RecyclerView rows = (RecyclerView) addresses.findViewById(R.id.list);
        step(() -> layout(rows).getChildCount() >= 2);
        tap(rows.getChildAt(1));
        assertTrue(addresses.isFinishing());
        shadowOf(confirm).receiveResult(pick.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        step(() -> true);
        assertEquals("上海市徐汇区漕溪北路18号10楼", text(layout(list).getChildAt(0), R.id.tv_address));

        confirm.findViewById(R.id.ll_pay).performClick();
        step(() -> "支付失败".equals(latestToast()));
        assertEquals(2, TestBackend.store().where("orders", "status", 0).size());
    }

    /** Opens an order's detail from its row on the tab, as a user does. */
    private static RecyclerView detail(int index, int rows, int row) {
        loginAs(1);
        MyOrderActivity a = openOrders();
        tap(row(tab(a, index, rows), row));
        FragmentContainerActivity host = follow(a);
        assertTrue(hosted(host) instanceof OrderDetailFragment);
        return layout((RecyclerView) host.findViewById(R.id.listview));
    }

    @Test
    public void paidOrderDetail() {
        RecyclerView list = detail(2, 2, 1);
        assertEquals("待发货", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("北京市朝阳区建国路88号1单元101", text(list.getChildAt(1), R.id.tv_address));
        assertEquals("烟台红富士苹果", text(list.getChildAt(2), R.id.tv_title));
        assertEquals("￥24.90", text(list.getChildAt(2), R.id.tv_price));
        assertEquals("赣南脐橙", text(list.getChildAt(3), R.id.tv_title));
        assertEquals("合计:￥104.70元", ((TextView) list.getChildAt(4)).getText().toString());
    }

    @Test
    public void expressInfoOfShippedOrder() {
        RecyclerView list = detail(3, 1, 0);
        tap(list.getChildAt(0));
        FragmentContainerActivity express = follow((Activity) list.getContext());
        step(() -> text(express.getWindow().getDecorView(), R.id.tv_express_info).equals("快递公司: 顺丰速运\n运单号: SF1234567890"));
    }
}
