/*
 * Buys goods 4 with Buy Now from its detail screen. It checks the price and total, changes the
 * quantity, makes sure an address is required, then pays. PaidPayTask replaces PayTask so that
 * payment reports success, and the order the backend stored is checked for its address and items.
 * A second test removes the goods after the confirm screen opens, so creating the order fails.
 */
package com.valrazo.android;

import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Buy one item now, change the quantity, choose the address, pay. */
public class PayTest extends AppTest {

    @Test
    @Config(shadows = PaidPayTask.class)
    public void buyNowChangeQuantityChooseAddressAndPay() {
        FragmentContainerActivity confirm = buyNow();
        waitFor(confirm, "烟台红富士苹果");
        EditText num = (EditText) confirm.findViewById(R.id.ed_part);
        assertEquals("1", num.getText().toString());
        assertNotNull(find(confirm, "￥24.90"));
        assertNotNull(find(confirm, "合计:￥24.90元"));
        // A quantity of 3 gives a total of 3 × 24.90 = 74.70.
        num.setText("3");
        idle();
        assertNotNull(find(confirm, "合计:￥74.70元"));

        click(confirm.findViewById(R.id.ll_pay));
        // Paying before an address is chosen only toasts.
        assertEquals("请您先选择收货地址.", latestToast());
        chooseAddress(confirm, ADDRESS);
        assertNotNull(find(confirm, "李小厨"));
        assertNotNull(find(confirm, "100020"));

        click(confirm.findViewById(R.id.ll_pay));
        waitToast("支付成功");
        List<JsonObject> orders = TestBackend.store().rows("orders");
        // The newest order is the last row of the store's orders.
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(ADDRESS, Store.str(order, "addre_info"));
        // A single item: gid 4, quantity 3.
        assertEquals("[{\"gid\":4,\"num\":3}]", order.get("items").toString());
    }

    @Test
    public void refusedOrderToastsFailure() {
        FragmentContainerActivity confirm = buyNow();
        chooseAddress(confirm, ADDRESS);
        // The goods disappear after the confirm screen is set up, so the server cannot create the
        // order.
        removeRows("goods", "gid", 4L);
        click(confirm.findViewById(R.id.ll_pay));
        waitToast("获取订单失败!");
    }

    /** The payment service answering paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        public Map<String, String> payV2(String orderInfo, boolean showLoading) {
            // The same fixed map is returned for every call, whatever the order info, so no real
            // payment runs.
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    /** Logged in as user 1, goods detail → 立即购买. */
    private static FragmentContainerActivity buyNow() {
        loginAs(1);
        FragmentContainerActivity detail = goodsDetail("苹果", "烟台红富士苹果");
        // add_work opens the confirm screen for this one item.
        click(detail.findViewById(R.id.add_work));
        return follow(detail);
    }
}
