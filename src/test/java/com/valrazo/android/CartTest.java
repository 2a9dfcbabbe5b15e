/*
 * Drives the cart screens through AppTest's helpers against TestBackend's store. Each test taps
 * real views, waits for the asynchronous replies, then checks both what the screen shows and the
 * rows the store now holds. Adding goods needs a login first. The cart, the order confirmation and
 * the order row are checked in the order a user meets them. Deletions are checked both when the
 * server still has the cart row and when it is already gone.
 */
package com.valrazo.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.fragment.ConfirmOrderFragment;
import com.valrazo.android.fragment.ShopCartFragment;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add goods to the cart, see it, select rows, remove them, check them out and order. */
public class CartTest extends AppTest {

    @Test
    public void addToCartOpensTheCartShowingIt() {
        FragmentContainerActivity detail = goodsDetail("苹果", "烟台红富士苹果");
        click(detail.findViewById(R.id.buy_material));
        // Without a login, the buy button opens the login screen instead of adding anything.
        assertEquals(LoginActivity.class.getName(), started(detail));

        loginAs(2);
        click(detail.findViewById(R.id.buy_material));
        // The add goes to the server first, so the cart is started only once its reply arrives;
        // following any earlier would find no started activity.
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        FragmentContainerActivity cart = follow(detail);
        assertTrue(hosted(cart) instanceof ShopCartFragment);
        waitFor(cart, "烟台红富士苹果");
        // User 2's cart now holds goods 4 with a quantity of 1.
        assertEquals(1, Store.num(TestBackend.store().find("cart", "uid", 2L, "gid", 4L), "num"));
    }

    @Test
    public void addToCartRefusedToastsNetworkError() {
        loginAs(2);
        FragmentContainerActivity detail = goodsDetail("苹果", "烟台红富士苹果");
        // With the goods row gone, the server refuses the add, so a toast is the only outcome and
        // no screen opens.
        removeRows("goods", "gid", 4L);
        click(detail.findViewById(R.id.buy_material));
        waitToast("网络错误!");
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void cartFromHomeTotalsSelectedRowsAndChecksThemOut() {
        loginAs(1);
        MainActivity home = home();
        click(home.findViewById(R.id.shopchart));
        FragmentContainerActivity cart = follow(home);
        waitFor(cart, "散养土鸡蛋");
        click(cart.findViewById(R.id.tv_pay));
        // Nothing is selected yet, so paying starts no screen.
        assertNull(shadowOf(cart).getNextStartedActivity());
        // This toggle selects every row, as the full total below shows.
        click(cart.findViewById(R.id.ll_shop_cart));
        // 2 × 6.90 + 6.50 + 19.80, at the prices the rows show
        assertEquals("合计:￥40.10", text(cart, R.id.tv_price_all));
        // Deselecting the spinach row takes off its 2 × 6.90 = 13.80, leaving 40.10 − 13.80 =
        // 26.30 for the egg and tomato rows.
        click(row(cart, "有机菠菜"));
        assertEquals("合计:￥26.30", text(cart, R.id.tv_price_all));

        click(cart.findViewById(R.id.tv_pay));
        FragmentContainerActivity confirm = follow(cart);
        assertTrue(hosted(confirm) instanceof ConfirmOrderFragment);
        waitFor(confirm, "沙瓤番茄");
        assertNotNull(find(confirm, "散养土鸡蛋"));
        // Only the selected rows are carried to the confirmation.
        assertNull(find(confirm, "有机菠菜"));

        // each row keeps its own quantity when the list redraws (done on the second row, an address chosen)
        EditText eggs = (EditText) ((View) find(confirm, "散养土鸡蛋").getParent().getParent()).findViewById(R.id.ed_part);
        eggs.requestFocus();
        eggs.setText("3");
        eggs.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        chooseAddress(confirm, ADDRESS);
        click(confirm.findViewById(R.id.ll_pay));
        waitToast("支付失败");
        List<JsonObject> orders = TestBackend.store().rows("orders");
        // Even though payment fails, the order row is already written: the tomato (gid 3) at 1 and
        // the eggs (gid 7) at the 3 typed above.
        assertEquals("[{\"gid\":3,\"num\":1},{\"gid\":7,\"num\":3}]", orders.get(orders.size() - 1).get("items").toString());
    }

    @Test
    public void deleteRemovesSelectedRows() {
        loginAs(1);
        FragmentContainerActivity cart = openFragment(ShopCartFragment.class, new Bundle());
        waitFor(cart, "散养土鸡蛋");
        // The first extra action-bar button switches the cart into editing, where the pay button
        // is hidden.
        click(((ViewGroup) cart.findViewById(R.id.right_extra)).getChildAt(0));
        assertEquals(View.GONE, cart.findViewById(R.id.tv_pay).getVisibility());
        click(row(cart, "有机菠菜"));
        click(cart.findViewById(R.id.tv_delete));
        waitUntil(() -> find(cart, "有机菠菜") == null);
        assertNotNull(find(cart, "沙瓤番茄"));
        // User 1's spinach row, gid 1, is gone from the store as well.
        assertNull(TestBackend.store().find("cart", "uid", 1L, "gid", 1L));

        // With the server's cart emptied, the next delete fails, and the row must stay on screen.
        TestBackend.store().rows("cart").clear();
        click(row(cart, "沙瓤番茄"));
        click(cart.findViewById(R.id.tv_delete));
        waitToast("删除购物车失败!");
        assertNotNull(find(cart, "沙瓤番茄"));
    }

    /** The cart row showing this title (its root takes the tap). */
    private static View row(Activity cart, String title) {
        // Goes two parents up from the title's text view; a row layout of a different depth would
        // make this return the wrong view.
        return (View) find(cart, title).getParent().getParent();
    }
}
