package com.valrazo.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.fragment.AddressListFragment;
import com.valrazo.android.fragment.GoodsListFragment;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static com.valrazo.android.CartTest.waitToast;
import static com.valrazo.android.ShopTest.find;
import static com.valrazo.android.ShopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F8, F12–F14: buy one item now, choose the address, change the quantity, pay. */
public class PayTest extends AppTest {

    private static final String ADDRESS = "北京市朝阳区建国路88号1单元101";

    @Test
    public void buyNowConfirmsOneItem() {
        FragmentContainerActivity confirm = buyNow();
        waitFor(confirm, "烟台红富士苹果");
        assertEquals("1", ((EditText) confirm.findViewById(R.id.ed_part)).getText().toString());
        assertNotNull(find(confirm, "￥24.90"));
        assertNotNull(find(confirm, "合计:￥24.90元"));
    }

    @Test
    public void chosenAddressShowsInTheHeader() {
        FragmentContainerActivity confirm = buyNow();
        chooseAddress(confirm);
        assertNotNull(find(confirm, "李小厨"));
        assertNotNull(find(confirm, "100020"));
    }

    @Test
    public void quantityChangesTheTotal() {
        FragmentContainerActivity confirm = buyNow();
        waitFor(confirm, "烟台红富士苹果");
        ((EditText) confirm.findViewById(R.id.ed_part)).setText("3");
        idle();
        assertNotNull(find(confirm, "合计:￥74.70元"));
    }

    @Test
    public void payWithoutAddressAsksForOne() {
        FragmentContainerActivity confirm = buyNow();
        click(confirm.findViewById(R.id.ll_pay));
        assertEquals("请您先选择收货地址.", latestToast());
    }

    @Test
    public void unpaidPaymentLeavesAnUnpaidOrder() {
        FragmentContainerActivity confirm = buyNow();
        chooseAddress(confirm);
        int before = TestBackend.store().rows("orders").size();
        click(confirm.findViewById(R.id.ll_pay));
        waitToast("支付失败");
        List<JsonObject> orders = TestBackend.store().rows("orders");
        assertEquals(before + 1, orders.size());
        JsonObject order = orders.get(orders.size() - 1);
        assertEquals(0, Store.num(order, "status"));
        assertEquals(ADDRESS, Store.str(order, "addre_info"));
        assertEquals(4, Store.num(order.getAsJsonArray("items").get(0).getAsJsonObject(), "gid"));
    }

    @Test
    public void refusedOrderToastsFailure() {
        FragmentContainerActivity confirm = buyNow();
        chooseAddress(confirm);
        TestBackend.store().rows("goods").remove(TestBackend.store().find("goods", "gid", 4L));
        click(confirm.findViewById(R.id.ll_pay));
        waitToast("获取订单失败!");
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidPaymentToastsSuccess() {
        FragmentContainerActivity confirm = buyNow();
        chooseAddress(confirm);
        click(confirm.findViewById(R.id.ll_pay));
        waitToast("支付成功");
    }

    /** The payment service answering paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        public Map<String, String> payV2(String orderInfo, boolean showLoading) {
            return Collections.singletonMap("resultStatus", "9000");
        }
    }

    /** Logged in as user 1 (with the profile the app loads at start), goods detail → 立即购买. */
    private static FragmentContainerActivity buyNow() {
        login(1);
        Bundle args = new Bundle();
        args.putString(GoodsListFragment.KEY_SEARCH_CONTENT, "苹果");
        FragmentContainerActivity list = openFragment(GoodsListFragment.class, args);
        click(((View) waitFor(list, "烟台红富士苹果").getParent()).findViewById(R.id.iv_pic));
        FragmentContainerActivity detail = follow(list);
        click(detail.findViewById(R.id.add_work));
        return follow(detail);
    }

    static void login(long uid) {
        loginAs(uid);
        UserManager.getInstance().refreshUserInfo(ValrazoApplication.getInstance(), null);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserManager.getInstance().getCurrentUser() != null;
            }
        });
    }

    /** Header → AddressListFragment → the first address, handed back as the app does. */
    static void chooseAddress(Activity confirm) {
        click((View) waitFor(confirm, "请输入收货地址").getParent());
        ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
        FragmentContainerActivity addresses = Robolectric.buildActivity(FragmentContainerActivity.class, request.intent).setup().get();
        assertTrue(hosted(addresses) instanceof AddressListFragment);
        click((View) waitFor(addresses, ADDRESS).getParent());
        assertTrue(addresses.isFinishing());
        shadowOf(confirm).receiveResult(request.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        waitFor(confirm, ADDRESS);
    }
}
