/*
 * Covers the 食材 side: a home-screen subject opening its shop's goods, the two-level category
 * picker, keyword search, and a goods detail with its photo pager and shop link. Screens are
 * opened from the home screen or built with Robolectric, and each link is followed into the next
 * FragmentContainerActivity. Text lookups wait for the backend's seeded goods, and null finds show
 * which goods a list must leave out.
 */
package com.valrazo.android;

import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.valrazo.R;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.activity.SearchFoodListActivity;
import com.valrazo.android.activity.SearchRecipeListActivity;
import com.valrazo.android.fragment.GoodsDetailFragment;
import com.valrazo.android.fragment.PhotoViewFragment;
import com.valrazo.test.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 食材 tab's subjects, goods by category, by keyword, by shop, and a goods' detail. */
public class ShopTest extends AppTest {

    @Test
    public void subjectOpensItsShopsGoods() {
        MainActivity home = home();
        // The subject's title is found once loaded, and its parent view takes the tap.
        click((View) waitFor(home, "绿野农场 · 有机蔬菜").getParent());
        FragmentContainerActivity list = follow(home);
        waitFor(list, "有机菠菜");
        waitFor(list, "沙瓤番茄");
        // Only the subject shop's goods are listed, so 赣南脐橙 from another shop is absent.
        assertNull(find(list, "赣南脐橙"));

        click(find(home, home.getString(R.string.hint_search_food)));
        // The home screen's search hint opens the goods search screen.
        assertEquals(SearchFoodListActivity.class.getName(), started(home));
    }

    @Test
    public void categoryShowsItsGoodsInTwoColumns() {
        SearchFoodListActivity search = Robolectric.buildActivity(SearchFoodListActivity.class).setup().get();
        waitFor(search, "叶菜");
        // Only goods categories appear; the recipe category 家常菜 does not.
        assertNull(find(search, "家常菜"));
        ListView first = (ListView) search.findViewById(R.id.listViewFirst);
        // Position 1 of the left list fills the right list, and its position 0, 苹果梨, opens the
        // goods list.
        first.performItemClick(null, 1, 1);
        ListView second = (ListView) search.findViewById(R.id.listViewSecond);
        waitFor(search, "苹果梨");
        second.performItemClick(null, 0, 0);
        FragmentContainerActivity list = follow(search);
        TextView title = (TextView) waitFor(list, "烟台红富士苹果");
        waitFor(list, "库尔勒香梨");
        assertNull(find(list, "赣南脐橙"));
        // The goods list uses a GridLayoutManager with two columns.
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) list.findViewById(R.id.list)).getLayoutManager()).getSpanCount());
        View row = (View) title.getParent();
        TextView price = (TextView) row.findViewById(R.id.tv_price);
        assertEquals("￥ 29.90", price.getText().toString());
        // The original price is struck through while the promoted price shows next to it.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("￥ 24.90", text(row, R.id.tv_promote_price));
        assertEquals("运费:10.00元", text(row, R.id.tv_baoyou));
        assertEquals("山东烟台", text(row, R.id.tv_address));
        // Goods with no freight show 包邮 instead of a freight amount.
        assertEquals("包邮", text((View) find(list, "库尔勒香梨").getParent(), R.id.tv_baoyou));
    }

    @Test
    public void noCategoriesLeaveBothTagListsEmpty() {
        // Removing every tag with pid 0, the top level, leaves both pickers with nothing on the
        // left.
        removeRows("tags", "pid", 0);
        SearchFoodListActivity food = show(SearchFoodListActivity.class, null);
        SearchRecipeListActivity recipes = show(SearchRecipeListActivity.class, null);
        settle();
        assertEquals(0, ((ListView) food.findViewById(R.id.listViewFirst)).getCount());
        assertEquals(0, ((ListView) recipes.findViewById(R.id.listViewFirst)).getCount());
    }

    @Test
    public void keywordFindsGoods() {
        SearchFoodListActivity search = Robolectric.buildActivity(SearchFoodListActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("橙");
        click(search.findViewById(R.id.tv_search));
        FragmentContainerActivity list = follow(search);
        waitFor(list, "赣南脐橙");
        // The keyword 橙 matches only goods whose text contains it.
        assertNull(find(list, "有机菠菜"));
    }

    @Test
    public void detailShowsGoodsAndOpensItsShop() {
        FragmentContainerActivity detail = goodsDetail("菠菜", "有机菠菜");
        assertTrue(hosted(detail) instanceof GoodsDetailFragment);
        assertEquals("￥ 6.90", text(detail, R.id.tv_promote_price));
        assertEquals("产地:山东寿光", text(detail, R.id.tv_address));
        assertEquals("产品规格:500克/份", text(detail, R.id.tv_norms));
        assertEquals("运费:0.00", text(detail, R.id.tv_freight));
        ViewGroup pager = (ViewGroup) detail.findViewById(R.id.view_pager);
        assertEquals(1, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
        click(pager.getChildAt(0));
        // Tapping the one photo starts a container whose fragment_name extra names
        // PhotoViewFragment.
        assertEquals(PhotoViewFragment.class.getName(), shadowOf(detail).getNextStartedActivity().getStringExtra("fragment_name"));

        click(detail.findViewById(R.id.tv_company_info));
        FragmentContainerActivity shop = follow(detail);
        waitFor(shop, "黄心土豆");
        // The company link opens that shop's goods, which do not include other shops' goods.
        assertNull(find(shop, "烟台红富士苹果"));
    }
}
