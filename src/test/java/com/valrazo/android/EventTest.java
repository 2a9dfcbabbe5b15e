/*
 * Walks from the home screen's fifth tab to an event's detail, through the login that joining
 * requires, and on to the order confirmation and payment. Payment fails in the test backend, but
 * the order row it leaves in the store is checked.
 */
package com.valrazo.android;

import android.view.View;

import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.fragment.ActivityDetailFragment;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The 食遇 events, an event's detail and joining it. */
public class EventTest extends AppTest {

    @Test
    public void joiningAnEventOrdersIt() {
        MainActivity home = home();
        tab(home, 4);
        waitFor(home, "家常菜私房聚会");
        // Taps the parent of the title's text view, since that row view is the one that takes the
        // tap.
        click((View) waitFor(home, "周末烘焙体验课").getParent());
        FragmentContainerActivity detail = follow(home);
        assertTrue(hosted(detail) instanceof ActivityDetailFragment);
        assertNotNull(find(detail, "北京市朝阳区三里屯路19号"));
        assertNotNull(find(detail, "￥ 199.00"));
        click(detail.findViewById(R.id.btn_join));
        // Joining while logged out opens the login screen.
        assertEquals(LoginActivity.class.getName(), started(detail));

        loginAs(1);
        click(detail.findViewById(R.id.btn_join));
        FragmentContainerActivity confirm = follow(detail);
        waitFor(confirm, "周末烘焙体验课");
        // The confirmation shows one place at the event's price, so the total equals the 199.00
        // price.
        assertNotNull(find(confirm, "规格: 199.00元/人次"));
        assertNotNull(find(confirm, "合计:￥199.00元"));
        chooseAddress(confirm, ADDRESS);
        click(confirm.findViewById(R.id.ll_pay));
        waitToast("支付失败");
        List<JsonObject> orders = TestBackend.store().rows("orders");
        JsonObject order = orders.get(orders.size() - 1);
        // The new order has status 0, and its first item refers to event 1, the one joined.
        assertEquals(0, Store.num(order, "status"));
        assertEquals(1, Store.num(order.getAsJsonArray("items").get(0).getAsJsonObject(), "acid"));
    }
}
