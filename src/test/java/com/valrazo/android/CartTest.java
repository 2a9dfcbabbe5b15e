package com.valrazo.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.utils.PrefUtils;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.fragment.ConfirmOrderFragment;
import com.valrazo.android.fragment.GoodsListFragment;
import com.valrazo.android.fragment.ShopCartFragment;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static com.valrazo.android.ShopTest.find;
import static com.valrazo.android.ShopTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F6, F7, F9–F11: add goods to the cart, see it, select rows, remove them, check them out. */
public class CartTest extends AppTest {

    @Test
    public void addToCartOpensTheCartShowingIt() {
        FragmentContainerActivity detail = goodsDetail();
        click(detail.findViewById(R.id.buy_material));
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        loginAs(2);
        click(detail.findViewById(R.id.buy_material));
        FragmentContainerActivity cart = follow(waitStarted(detail));
        assertTrue(hosted(cart) instanceof ShopCartFragment);
        waitFor(cart, "烟台红富士苹果");
        assertEquals(1, Store.num(TestBackend.store().find("cart", "uid", 2L, "gid", 4L), "num"));
    }

    @Test
    public void addToCartRefusedToastsNetworkError() {
        loginAs(2);
        FragmentContainerActivity detail = goodsDetail();
        TestBackend.store().rows("goods").remove(TestBackend.store().find("goods", "gid", 4L));
        click(detail.findViewById(R.id.buy_material));
        waitToast("网络错误!");
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void cartFromHomeTotalsSelectedRows() {
        loginAs(1);
        PrefUtils.putBoolean(ValrazoApplication.getInstance(), "show_guide", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(home.findViewById(R.id.shopchart));
        FragmentContainerActivity cart = follow(home);
        waitFor(cart, "散养土鸡蛋");
        click(cart.findViewById(R.id.ll_shop_cart));
        // 2 × 6.90 + 6.50 + 19.80, at the prices the rows show
        assertEquals("合计:￥40.10", total(cart));
        click(row(cart, "有机菠菜"));
        assertEquals("合计:￥26.30", total(cart));
    }

    @Test
    public void deleteRemovesSelectedRows() {
        loginAs(1);
        FragmentContainerActivity cart = cart();
        click(((ViewGroup) cart.findViewById(R.id.right_extra)).getChildAt(0));
        assertEquals(View.GONE, cart.findViewById(R.id.tv_pay).getVisibility());
        click(row(cart, "有机菠菜"));
        click(cart.findViewById(R.id.tv_delete));
        waitGone(cart, "有机菠菜");
        assertNotNull(find(cart, "沙瓤番茄"));
        assertNull(TestBackend.store().find("cart", "uid", 1L, "gid", 1L));

        TestBackend.store().rows("cart").clear();
        click(row(cart, "沙瓤番茄"));
        click(cart.findViewById(R.id.tv_delete));
        waitToast("删除购物车失败!");
        assertNotNull(find(cart, "沙瓤番茄"));
    }

    @Test
    public void payOpensConfirmationWithSelectedRows() {
        loginAs(1);
        FragmentContainerActivity cart = cart();
        click(cart.findViewById(R.id.tv_pay));
        assertNull(shadowOf(cart).getNextStartedActivity());
        click(row(cart, "沙瓤番茄"));
        click(cart.findViewById(R.id.tv_pay));
        FragmentContainerActivity confirm = follow(cart);
        assertTrue(hosted(confirm) instanceof ConfirmOrderFragment);
        waitFor(confirm, "沙瓤番茄");
        assertNull(find(confirm, "有机菠菜"));
    }

    private static FragmentContainerActivity goodsDetail() {
        Bundle args = new Bundle();
        args.putString(GoodsListFragment.KEY_SEARCH_CONTENT, "苹果");
        FragmentContainerActivity list = openFragment(GoodsListFragment.class, args);
        click(((View) waitFor(list, "烟台红富士苹果").getParent()).findViewById(R.id.iv_pic));
        return follow(list);
    }

    private static FragmentContainerActivity cart() {
        FragmentContainerActivity cart = openFragment(ShopCartFragment.class, new Bundle());
        waitFor(cart, "散养土鸡蛋");
        return cart;
    }

    /** The cart row showing this title (its root takes the tap). */
    private static View row(Activity cart, String title) {
        return (View) find(cart, title).getParent().getParent();
    }

    private static String total(Activity cart) {
        return ((TextView) cart.findViewById(R.id.tv_price_all)).getText().toString();
    }

    private static Activity waitStarted(final Activity a) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        return a;
    }

    private static void waitGone(final Activity a, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(a, text) == null;
            }
        });
    }

    static void waitToast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(latestToast());
            }
        });
    }
}
