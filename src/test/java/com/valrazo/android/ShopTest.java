package com.valrazo.android;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.utils.PrefUtils;
import com.valrazo.R;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.activity.SearchFoodListActivity;
import com.valrazo.android.fragment.GoodsDetailFragment;
import com.valrazo.android.fragment.GoodsListFragment;
import com.valrazo.android.fragment.PhotoViewFragment;
import com.valrazo.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** F1–F5: the 食材 tab's subjects, goods by category, by keyword, by shop, and a goods' detail. */
public class ShopTest extends AppTest {

    @Test
    public void subjectOpensItsShopsGoods() {
        PrefUtils.putBoolean(ValrazoApplication.getInstance(), "show_guide", false);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        click((View) waitFor(home, "绿野农场 · 有机蔬菜").getParent());
        FragmentContainerActivity list = follow(home);
        waitFor(list, "有机菠菜");
        waitFor(list, "沙瓤番茄");
        assertNull(find(list, "赣南脐橙"));

        click(find(home, home.getString(R.string.hint_search_food)));
        assertEquals(SearchFoodListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void categoryShowsItsGoodsInTwoColumns() {
        SearchFoodListActivity search = Robolectric.buildActivity(SearchFoodListActivity.class).setup().get();
        waitFor(search, "叶菜");
        assertNull(find(search, "家常菜"));
        ListView first = (ListView) search.findViewById(R.id.listViewFirst);
        first.performItemClick(null, 1, 1);
        ListView second = (ListView) search.findViewById(R.id.listViewSecond);
        waitFor(search, "苹果梨");
        second.performItemClick(null, 0, 0);
        FragmentContainerActivity list = follow(search);
        TextView title = (TextView) waitFor(list, "烟台红富士苹果");
        waitFor(list, "库尔勒香梨");
        assertNull(find(list, "赣南脐橙"));
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) list.findViewById(R.id.list)).getLayoutManager()).getSpanCount());
        View row = (View) title.getParent();
        TextView price = (TextView) row.findViewById(R.id.tv_price);
        assertEquals("￥ 29.90", price.getText().toString());
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("￥ 24.90", text(row, R.id.tv_promote_price));
        assertEquals("运费:10.00元", text(row, R.id.tv_baoyou));
        assertEquals("山东烟台", text(row, R.id.tv_address));
        assertEquals("包邮", text((View) find(list, "库尔勒香梨").getParent(), R.id.tv_baoyou));
    }

    @Test
    public void keywordFindsGoods() {
        SearchFoodListActivity search = Robolectric.buildActivity(SearchFoodListActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("橙");
        click(search.findViewById(R.id.tv_search));
        FragmentContainerActivity list = follow(search);
        waitFor(list, "赣南脐橙");
        assertNull(find(list, "有机菠菜"));
    }

    @Test
    public void detailShowsGoodsAndOpensItsShop() {
        Bundle args = new Bundle();
        args.putString(GoodsListFragment.KEY_SEARCH_CONTENT, "菠菜");
        FragmentContainerActivity list = openFragment(GoodsListFragment.class, args);
        click(((View) waitFor(list, "有机菠菜").getParent()).findViewById(R.id.iv_pic));
        FragmentContainerActivity detail = follow(list);
        assertTrue(hosted(detail) instanceof GoodsDetailFragment);
        assertEquals("￥ 6.90", text(detail.getWindow().getDecorView(), R.id.tv_promote_price));
        assertEquals("产地:山东寿光", text(detail.getWindow().getDecorView(), R.id.tv_address));
        assertEquals("产品规格:500克/份", text(detail.getWindow().getDecorView(), R.id.tv_norms));
        assertEquals("运费:0.00", text(detail.getWindow().getDecorView(), R.id.tv_freight));
        ViewGroup pager = (ViewGroup) detail.findViewById(R.id.view_pager);
        assertEquals(1, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        click(pager.getChildAt(0));
        assertEquals(PhotoViewFragment.class.getName(), shadowOf(detail).getNextStartedActivity().getStringExtra("fragment_name"));

        click(detail.findViewById(R.id.tv_company_info));
        FragmentContainerActivity shop = follow(detail);
        waitFor(shop, "黄心土豆");
        assertNull(find(shop, "烟台红富士苹果"));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the activity shows a view with this text, and returns it. */
    static View waitFor(final Activity a, final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(a, text) != null;
            }
        });
        return find(a, text);
    }

    static View find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
