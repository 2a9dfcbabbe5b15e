package com.valrazo.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.activity.SearchRecipeListActivity;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.fragment.MainRecipeFragment;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecipeTest extends AppTest {

    @Test
    public void recipeListPagesAndFiltersByCategory() {
        MainActivity home = home();
        MainRecipeFragment tab = tab(home, 1);
        final RecyclerView list = list(tab);
        // search header + 10 recipes + load-more footer, then the last 2 recipes
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        holder(list, 11);
        waitUntil(() -> list.getAdapter().getItemCount() == 14);
        assertEquals("黄油餐包", text(holder(list, 12), R.id.recipe_text));

        // 烘焙甜点 on the left, then its child 蛋糕
        click(holder(list, 0).findViewById(R.id.search_text));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        SearchRecipeListActivity search = Robolectric.buildActivity(SearchRecipeListActivity.class, started.intent).setup().get();
        final ListView first = (ListView) search.findViewById(R.id.listViewFirst);
        waitUntil(() -> first.getAdapter().getCount() == 2);
        first.performItemClick(null, 1, 1);
        ((ListView) search.findViewById(R.id.listViewSecond)).performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("戚风蛋糕", text(holder(list, 1), R.id.recipe_text));
        assertEquals("苹果派", text(holder(list, 2), R.id.recipe_text));
    }

    @Test
    public void recipeDetailShowsMaterialsStepsCommentsAndWorks() {
        RecyclerView steps = list(hosted(openRecipe()));
        View header = holder(steps, 0);
        assertEquals("番茄炒蛋", text(header, R.id.recipe_title));
        ViewGroup materials = (ViewGroup) header.findViewById(R.id.recipe_material);
        assertEquals(4, materials.getChildCount());
        assertEquals("鸡蛋", text(materials.getChildAt(0), R.id.material_name));
        assertEquals("3个", text(materials.getChildAt(0), R.id.material_amount));
        assertEquals("热油炒蛋至凝固盛出", text(holder(steps, 2), R.id.step_text));
        final View footer = holder(steps, 4);
        waitUntil(() -> ((ViewGroup) footer.findViewById(R.id.recipe_works)).getChildCount() == 2);
        ViewGroup comments = (ViewGroup) footer.findViewById(R.id.top_comments);
        waitUntil(() -> comments.getChildCount() == 2);
        assertEquals("加点葱花更香", text(comments.getChildAt(0), R.id.content));
    }

    @Test
    public void collectRecipeNeedsLoginAndToastsTheAnswer() {
        FragmentContainerActivity host = openRecipe();
        View collect = ((ViewGroup) host.findViewById(R.id.right_extra)).getChildAt(0);
        click(collect);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        loginAs(2);
        click(collect);
        waitUntil(() -> "收藏成功!".equals(latestToast()));
        assertNotNull(TestBackend.store().find("collects", "uid", 2, "type", 2, "id", 1));

        // the recipe is gone from the server: collecting fails, and its goods page finds no recipe
        Store store = TestBackend.store();
        synchronized (store) {
            store.rows("recipes").remove(store.find("recipes", "reid", 1));
        }
        click(collect);
        waitUntil(() -> "收藏失败!".equals(latestToast()));
        click(host.findViewById(R.id.buy_material));
        follow(host);
        waitUntil(() -> "无法获取食谱信息".equals(latestToast()));
    }

    @Test
    public void myUploadedWorkShowsInDetailAndInTheWorksPagedByOid() throws Exception {
        loginAs(2);
        FragmentContainerActivity detail = openRecipe();
        click(detail.findViewById(R.id.add_work));
        FragmentContainerActivity add = follow(detail);
        assertEquals("番茄炒蛋", ((TextView) add.findViewById(R.id.tv_recipe)).getText().toString());
        click(((ViewGroup) add.findViewById(R.id.add_photo)).getChildAt(0));
        findList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        File photo = File.createTempFile("work", ".png");
        Files.copy(Paths.get("stubs/server/data/files/12.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) add.findViewById(R.id.et_content)).setText("我的番茄炒蛋");
        click(add.findViewById(R.id.right_btn));
        waitUntil(add::isFinishing);
        JsonObject work = TestBackend.store().find("works", "content", "我的番茄炒蛋");
        assertEquals(1, Store.num(work, "reid"));

        final View footer = holder(list(hosted(openRecipe())), 4);
        waitUntil(() -> ((ViewGroup) footer.findViewById(R.id.recipe_works)).getChildCount() == 3);

        Store store = TestBackend.store();
        synchronized (store) {
            for (int i = 0; i < 10; i++) {
                JsonObject w = new JsonObject();
                w.addProperty("reid", 1);
                w.addProperty("uid", 3);
                w.addProperty("content", "作品" + i);
                w.addProperty("fid", "12");
                store.insert("works", "oid", w);
            }
        }
        FragmentContainerActivity host = (FragmentContainerActivity) footer.getContext();
        click(footer.findViewById(R.id.more_works));
        final RecyclerView works = list(hosted(follow(host)));
        waitUntil(() -> works.getAdapter().getItemCount() == 11);
        assertEquals("作品9", text(holder(works, 0), R.id.content));
        holder(works, 10);
        waitUntil(() -> works.getAdapter().getItemCount() == 14);
        assertEquals("我的番茄炒蛋", text(holder(works, 10), R.id.content));
        assertEquals("照着做的，很成功", text(holder(works, 12), R.id.content));
    }

    @Test
    public void recipeGoodsGoToTheCartOrStraightToAnOrder() {
        FragmentContainerActivity detail = openRecipe();
        click(detail.findViewById(R.id.buy_material));
        FragmentContainerActivity order = follow(detail);
        final RecyclerView goods = list(hosted(order));
        waitUntil(() -> goods.getAdapter().getItemCount() == 3);
        assertEquals("沙瓤番茄", text(holder(goods, 1), R.id.tv_title));
        assertEquals("30枚/盒", text(holder(goods, 2), R.id.tv_norms));
        TextView part = (TextView) order.findViewById(R.id.tv_part);
        click(order.findViewById(R.id.plus));
        click(order.findViewById(R.id.plus));
        assertEquals("3", part.getText().toString());
        for (int i = 0; i < 3; i++) {
            click(order.findViewById(R.id.minus));
        }
        assertEquals("1", part.getText().toString());
        click(order.findViewById(R.id.plus));

        click(order.findViewById(R.id.ll_shop_cart));
        assertEquals(LoginActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
        loginAs(1);
        // what a login through LoginActivity also leaves: the user's info (pay sends the nickname)
        UserManager.getInstance().refreshUserInfo(ValrazoApplication.getInstance(), null);
        click(order.findViewById(R.id.ll_shop_cart));
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        final RecyclerView cart = list(hosted(follow(order)));
        waitUntil(() -> cart.getAdapter().getItemCount() == 3);
        assertEquals(3, Store.num(TestBackend.store().find("cart", "uid", 1, "gid", 3, "reid", 1), "num"));
        assertEquals("3", text(holder(cart, 1), R.id.tv_num));

        // ordered directly: 2 × 6.50 + 2 × 19.80, then 3 of the first
        click(order.findViewById(R.id.add_work));
        FragmentContainerActivity confirm = follow(order);
        RecyclerView rows = (RecyclerView) confirm.findViewById(R.id.listview);
        assertEquals("合计:￥52.60元", ((TextView) holder(rows, 3)).getText().toString());
        EditText num = (EditText) holder(rows, 1).findViewById(R.id.ed_part);
        num.setText("3");
        num.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals("合计:￥59.10元", ((TextView) holder(rows, 3)).getText().toString());
        click(holder(rows, 1));
        final RecyclerView recipe = list(hosted(follow(confirm)));
        waitUntil(() -> recipe.getAdapter().getItemCount() == 5);

        click(holder(rows, 0));
        FragmentContainerActivity addresses = follow(confirm);
        final RecyclerView addressList = list(hosted(addresses));
        waitUntil(() -> addressList.getAdapter().getItemCount() > 1);
        click(holder(addressList, 0));
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivityForResult().intent,
                shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        int before = TestBackend.store().rows("orders").size();
        click(confirm.findViewById(R.id.ll_pay));
        waitUntil(() -> "支付失败".equals(latestToast()));
        JsonObject placed = TestBackend.store().rows("orders").get(before);
        assertEquals("[{\"gid\":3,\"num\":3},{\"gid\":7,\"num\":2}]", placed.get("items").toString());

        // a goods item gone from the server: adding to the cart fails
        Store store = TestBackend.store();
        synchronized (store) {
            store.rows("goods").remove(store.find("goods", "gid", 7));
        }
        click(order.findViewById(R.id.ll_shop_cart));
        waitUntil(() -> "网络错误!".equals(latestToast()));
    }

    // ---- helpers

    /** The home screen with the 食秀 (0) or 食谱 (1) tab selected. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F tab(MainActivity home, int index) {
        ((ViewPager) home.findViewById(R.id.main_vp)).setCurrentItem(index);
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.getClass().getName().endsWith(index == 0 ? "MainShowFragment" : "MainRecipeFragment")) {
                return (F) f;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /** The home screen, with the guide or welcome screen it starts left aside. */
    static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Taps the first recipe of the 食谱 tab and waits for its detail to load. */
    static FragmentContainerActivity openRecipe() {
        MainActivity home = home();
        final RecyclerView list = list(tab(home, 1));
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        click((View) holder(list, 1).findViewById(R.id.recipe_pic).getParent());
        FragmentContainerActivity host = follow(home);
        final RecyclerView steps = list(hosted(host));
        waitUntil(() -> steps.getAdapter().getItemCount() == 5);
        return host;
    }

    static RecyclerView list(Fragment f) {
        return (RecyclerView) f.getView().findViewById(R.id.list);
    }

    /** The row at position, scrolled to and laid out. */
    static View holder(RecyclerView list, int position) {
        idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Runs the main looper in 10 ms steps, a few tasks a step, until the condition holds and 3 s more
     * have passed: the pull header's scroll (autoRefresh, refreshComplete) re-posts itself at once,
     * which idle() would run for ever.
     */
    static void pump(Callable<Boolean> done) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = Long.MAX_VALUE;
        for (int i = 0; i < 3000 && SystemClock.uptimeMillis() < end; i++) {
            if (end == Long.MAX_VALUE && done.call()) {
                end = SystemClock.uptimeMillis() + 3000;
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int n = 0; n < 20 && !looper.isIdle(); n++) {
                looper.runOneTask();
            }
            Thread.sleep(3);
        }
        assertTrue(done.call());
    }

    static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
