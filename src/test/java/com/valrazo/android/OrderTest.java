/*
 * Opens My Orders from the profile screen as user 1 and checks the status tabs and a reload after
 * rotation. It also covers the list failure footer, deleting an order, paying an unpaid order, a
 * paid order's detail and a shipped order's express info. openOrders and detail reach each screen
 * by following the activities that taps start. tab() clicks an indicator child, finds the matching
 * OrderFragment through its "status" argument and waits for the row count. Lists are laid out at a
 * height of 1600 so that their rows exist as children and can be read.
 */
package com.valrazo.android;

import android.app.Activity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My orders by status, deleting, paying an unpaid one, a paid order's detail and its shipping. */
public class OrderTest extends AppTest {

    /** Profile → 我的订单. */
    private static MyOrderActivity openOrders() {
        // A bare Activity acts as the caller, and follow picks up the activity that each launch or
        // tap starts.
        Activity caller = show(Activity.class, null);
        ProfileActivity.launch(caller);
        ProfileActivity profile = follow(caller);
        click(profile.findViewById(R.id.my_order));
        return follow(profile);
    }

    /** Selects the tab through the indicator and waits until its list holds the given number of rows. */
    private static ListView tab(MyOrderActivity a, int index, int rows) {
        ((ViewGroup) a.findViewById(R.id.order_indicator)).getChildAt(index).performClick();
        ListView list = (ListView) fragment(a, index).getView().findViewById(R.id.listView);
        waitUntil(() -> count(list) == rows);
        return list;
    }

    private static Fragment fragment(MyOrderActivity a, int index) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Tab i is the fragment whose status argument is i - 1, so tab 0 has status -1 and
            // tabs 1 to 4 have statuses 0 to 3. If no fragment matches, an AssertionError is
            // thrown.
            if (f instanceof OrderFragment && f.getArguments().getInt("status") == index - 1) {
                return f;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    private static View row(ListView list, int i) {
        // getChildAt(i) matches position i only while the list is unscrolled, after the 1600-pixel
        // layout.
        return layout(list, 1600).getChildAt(i);
    }

    @Test
    public void ordersByStatusTabs() {
        loginAs(1);
        MyOrderActivity a = openOrders();
        // Tab 0 holds all 5 orders, and its first row is a paid order that has not shipped yet.
        View first = row(tab(a, 0, 5), 0);
        assertEquals("周末烘焙体验课", text(first, R.id.title));
        assertEquals("北京市朝阳区三里屯路19号", text(first, R.id.desc));
        assertEquals("待发货", text(first, R.id.status));
        View unpaid = row(tab(a, 1, 1), 0);
        assertEquals("有机菠菜", text(unpaid, R.id.desc));
        assertEquals("未支付", text(unpaid, R.id.status));
        // Tab 2 must hold 2 rows. Tabs 3 and 4 hold one shipped order and one signed-for order.
        tab(a, 2, 2);
        assertEquals("已发货", text(row(tab(a, 3, 1), 0), R.id.status));
        assertEquals("签收完成", text(row(tab(a, 4, 1), 0), R.id.status));
    }

    @Test
    public void tabSelectedAfterTurningTheScreenReloads() {
        loginAs(1);
        // After rotation, tab 1 still shows its one unpaid order. Deleting order 1 in the store
        // and then selecting the tab must bring a fresh, empty load.
        MyOrderActivity a = rotate(openOrders());
        assertEquals(1, count((ListView) fragment(a, 1).getView().findViewById(R.id.listView)));
        removeRows("orders", "oid", 1);
        tab(a, 1, 0);
    }

    @Test
    public void orderListFailureShowsInFooter() {
        loginAs(1);
        // Ending the session makes the order request fail, and tab 0's footer shows the failure
        // text.
        endSession(1);
        MyOrderActivity a = openOrders();
        TextView text = (TextView) fragment(a, 0).getView().findViewById(R.id.load_more_text);
        waitUntil(() -> text.getVisibility() == View.VISIBLE && "加载失败!".equals(text.getText().toString()));
    }

    @Test
    public void deleteOrder() {
        loginAs(1);
        ListView all = tab(openOrders(), 0, 5);
        // Row 0 is order 5, which the server deletes, leaving 4 rows.
        click(row(all, 0).findViewById(R.id.delete));
        waitUntil(() -> count(all) == 4);
        assertNull(TestBackend.store().find("orders", "oid", 5));
        // Order 4, now in row 0, is removed from the store first, so its delete fails and the list
        // keeps 4 rows.
        removeRows("orders", "oid", 4);
        click(row(all, 0).findViewById(R.id.delete));
        waitToast("删除失败!");
        assertEquals(4, count(all));
    }

    @Test
    public void payUnpaidOrderFromItsRow() {
        loginAs(1);
        MyOrderActivity a = openOrders();
        click(row(tab(a, 1, 1), 0));
        FragmentContainerActivity confirm = follow(a);
        // The unpaid row opens the confirm screen. Row 0 is the address and row 1 the goods.
        assertTrue(hosted(confirm) instanceof ConfirmOrderFragment);
        RecyclerView list = (RecyclerView) confirm.findViewById(R.id.listview);
        assertEquals(ADDRESS, text(row(list, 0), R.id.tv_address));
        assertEquals("有机菠菜", text(row(list, 1), R.id.tv_title));
        // The order's saved address does not count: one must be chosen.
        click(confirm.findViewById(R.id.ll_pay));
        assertEquals("请您先选择收货地址.", latestToast());

        // Once an address is chosen, payment is attempted and ends in the 支付失败 toast. The store
        // still holds two orders with status 0.
        chooseAddress(confirm, "上海市徐汇区漕溪北路18号10楼");
        click(confirm.findViewById(R.id.ll_pay));
        waitToast("支付失败");
        assertEquals(2, TestBackend.store().where("orders", "status", 0).size());
    }

    /** Opens an order's detail from its row on the tab, as a user does. */
    private static RecyclerView detail(int index, int rows, int row) {
        // Logs in, opens the given tab, taps the given row and checks that an order detail is
        // hosted. It returns the detail list, laid out so that its children can be read.
        loginAs(1);
        MyOrderActivity a = openOrders();
        click(row(tab(a, index, rows), row));
        FragmentContainerActivity host = follow(a);
        assertTrue(hosted(host) instanceof OrderDetailFragment);
        return layout((RecyclerView) host.findViewById(R.id.listview), 1600);
    }

    @Test
    public void paidOrderDetail() {
        // The order in tab 2, row 1: a status header, the address, two goods rows and the total
        // row.
        RecyclerView list = detail(2, 2, 1);
        assertEquals("待发货", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(ADDRESS, text(list.getChildAt(1), R.id.tv_address));
        assertEquals("烟台红富士苹果", text(list.getChildAt(2), R.id.tv_title));
        assertEquals("￥24.90", text(list.getChildAt(2), R.id.tv_price));
        assertEquals("赣南脐橙", text(list.getChildAt(3), R.id.tv_title));
        assertEquals("合计:￥104.70元", ((TextView) list.getChildAt(4)).getText().toString());
    }

    @Test
    public void expressInfoOfShippedOrder() {
        // The shipped order in tab 3. Tapping its status row opens the express info screen, whose
        // text comes from the backend.
        RecyclerView list = detail(3, 1, 0);
        click(list.getChildAt(0));
        FragmentContainerActivity express = follow((Activity) list.getContext());
        waitUntil(() -> text(express, R.id.tv_express_info).equals("快递公司: 顺丰速运\n运单号: SF1234567890"));
    }
}
