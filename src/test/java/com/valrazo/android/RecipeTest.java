/*
 * Drives the 食谱 screens end to end against the test backend: the paged recipe list and its
 * category filter, a recipe's detail rows, collecting it, uploading and paging its works, and
 * buying its goods through the cart or a direct order. Each test starts from the home screen or
 * from openRecipe, which later tests and ShowTest also use. Tests that change server data do it
 * through TestBackend.store() before the screen asks for it. Other tests delete rows after a
 * screen has loaded, so the next request fails.
 */
package com.valrazo.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.activity.SearchRecipeListActivity;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 食谱 list and its categories, a recipe, collecting it, its works, its goods. */
public class RecipeTest extends AppTest {

    @Test
    public void recipeListPagesAndFiltersByCategory() {
        MainActivity home = home();
        // Tab 1 of the home screen holds the recipe list.
        final RecyclerView list = list(tab(home, 1));
        // search header + 10 recipes + load-more footer, then the last 2 recipes
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        // Asking for row 11, the load-more footer, is what brings in the second page; the count
        // then grows to 14, the header plus 12 recipes plus the footer.
        row(list, 11);
        waitUntil(() -> list.getAdapter().getItemCount() == 14);
        // Row 12 is the twelfth recipe, the last one on the second page.
        assertEquals("黄油餐包", text(row(list, 12), R.id.recipe_text));

        // 烘焙甜点 on the left, then its child 蛋糕
        click(row(list, 0).findViewById(R.id.search_text));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The search screen is started for a result, so the test shows it from the captured intent
        // and later hands its result back by hand.
        SearchRecipeListActivity search = show(SearchRecipeListActivity.class, started.intent);
        final ListView first = (ListView) search.findViewById(R.id.listViewFirst);
        waitUntil(() -> first.getAdapter().getCount() == 2);
        // Position 1 of the left list is 烘焙甜点; position 0 of the right list, filled for that
        // parent, is its child 蛋糕.
        first.performItemClick(null, 1, 1);
        ((ListView) search.findViewById(R.id.listViewSecond)).performItemClick(null, 0, 0);
        assertTrue(search.isFinishing());
        // The finished search's result code and intent are passed back to the home screen, which
        // then reloads the list for the chosen category.
        shadowOf(home).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        // Four rows: the header, the two recipes of the category and the footer.
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("戚风蛋糕", text(row(list, 1), R.id.recipe_text));
        assertEquals("苹果派", text(row(list, 2), R.id.recipe_text));

        // the category holds on a refresh and on its next page: 9 more cakes, then a bread
        synchronized (TestBackend.store()) {
            for (int i = 0; i < 10; i++) {
                // Each new row copies recipe 9 and gets a fresh reid from insert; nine get tid 21
                // and the tenth gets tid 22, so that one is the bread outside the category.
                JsonObject recipe = TestBackend.store().find("recipes", "reid", 9).deepCopy();
                recipe.addProperty("title", i < 9 ? "蛋糕" + i : "面包");
                recipe.addProperty("tid", i < 9 ? 21 : 22);
                TestBackend.store().insert("recipes", "reid", recipe);
            }
        }
        ((PtrFrameLayout) list.getParent()).autoRefresh();
        // With 2 old and 9 new cakes, the first page is the header, 10 cakes and the footer, which
        // is 12 rows; this shows the refresh kept the category.
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("戚风蛋糕", text(row(list, 1), R.id.recipe_text));
        row(list, 11);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        // The next page adds only the eleventh cake, making 13 rows and not 14, so the bread with
        // tid 22 is never listed.
        assertEquals("蛋糕8", text(row(list, 11), R.id.recipe_text));
    }

    @Test
    public void recipeDetailShowsMaterialsStepsCommentsAndWorks() {
        // openRecipe waits for 5 rows: the header, three steps and the footer.
        RecyclerView steps = list(hosted(openRecipe()));
        View header = row(steps, 0);
        assertEquals("番茄炒蛋", text(header, R.id.recipe_title));
        ViewGroup materials = (ViewGroup) header.findViewById(R.id.recipe_material);
        // Each of the recipe's four materials gets its own child view inside the header.
        assertEquals(4, materials.getChildCount());
        assertEquals("鸡蛋", text(materials.getChildAt(0), R.id.material_name));
        assertEquals("3个", text(materials.getChildAt(0), R.id.material_amount));
        // Row 2 is the second step, because row 0 is the header.
        assertEquals("热油炒蛋至凝固盛出", text(row(steps, 2), R.id.step_text));
        // Row 4 is the footer. Its works and top comments load on their own, so each is waited for
        // separately.
        final View footer = row(steps, 4);
        waitUntil(() -> ((ViewGroup) footer.findViewById(R.id.recipe_works)).getChildCount() == 2);
        ViewGroup comments = (ViewGroup) footer.findViewById(R.id.top_comments);
        waitUntil(() -> comments.getChildCount() == 2);
        assertEquals("加点葱花更香", text(comments.getChildAt(0), R.id.content));
    }

    @Test
    public void recipeWithoutPicturesOpensNoPhotoScreenAndShowsNoneInRecycledStepRows() {
        JsonArray steps = new JsonArray();
        for (int i = 0; i < 12; i++) {
            JsonObject step = new JsonObject();
            // Steps 0 to 7 keep picture id "4"; steps 8 to 11 have an empty pid and so no picture.
            step.addProperty("pid", i < 8 ? "4" : "");
            step.addProperty("info", "第" + i + "步");
            steps.add(step);
        }
        synchronized (TestBackend.store()) {
            // Recipe 1 loses its pics and gets the 12 steps above.
            TestBackend.store().find("recipes", "reid", 1).remove("pics");
            TestBackend.store().find("recipes", "reid", 1).add("steps", steps);
        }
        // The detail then has 14 rows: the header, 12 steps and the footer.
        FragmentContainerActivity detail = openRecipe(1 + 12 + 1);
        RecyclerView rows = list(hosted(detail));

        click(row(rows, 0).findViewById(R.id.recipe_pic));
        // With no pics, tapping the header picture starts no photo screen.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Rows 9 to 12 hold steps 8 to 11, the ones without a picture. Their views may be reused
        // from rows that showed one, so each must have no drawable at all.
        for (int pos = 9; pos <= 12; pos++) {
            View step = row(rows, pos);
            assertEquals("第" + (pos - 1) + "步", text(step, R.id.step_text));
            assertNull(((ImageView) step.findViewById(R.id.step_pic)).getDrawable());
        }
    }

    @Test
    public void collectRecipeNeedsLoginAndToastsTheAnswer() {
        FragmentContainerActivity host = openRecipe();
        // The collect button is the first child of the title bar's right_extra group.
        View collect = ((ViewGroup) host.findViewById(R.id.right_extra)).getChildAt(0);
        click(collect);
        // Logged out, collecting opens the login screen instead of calling the server.
        assertEquals(LoginActivity.class.getName(), started(host));

        loginAs(2);
        click(collect);
        waitToast("收藏成功!");
        // The collect row is keyed by user 2, type 2 and recipe id 1; ShowTest checks type 3 for a
        // show.
        assertNotNull(TestBackend.store().find("collects", "uid", 2, "type", 2, "id", 1));

        // the recipe is gone from the server: collecting fails, and its goods page finds no recipe
        removeRows("recipes", "reid", 1);
        click(collect);
        waitToast("收藏失败!");
        click(host.findViewById(R.id.buy_material));
        follow(host);
        waitToast("无法获取食谱信息");
    }

    @Test
    public void myUploadedWorkShowsInDetailAndInTheWorksPagedByOid() throws Exception {
        loginAs(2);
        FragmentContainerActivity detail = openRecipe();
        click(detail.findViewById(R.id.add_work));
        // Tapping add_work opens the add-work page, which shows the recipe's title.
        FragmentContainerActivity add = follow(detail);
        assertEquals("番茄炒蛋", ((TextView) add.findViewById(R.id.tv_recipe)).getText().toString());
        click(((ViewGroup) add.findViewById(R.id.add_photo)).getChildAt(0));
        ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0)).performItemClick(null, 0, 0);
        // Picking the first dialog item starts a picker for a result. The test answers it with a
        // copy of a stub PNG as the picked file.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        File photo = File.createTempFile("work", ".png");
        Files.copy(Paths.get("stubs/server/data/files/12.png"), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ((EditText) add.findViewById(R.id.et_content)).setText("我的番茄炒蛋");
        click(add.findViewById(R.id.right_btn));
        // Sending with right_btn closes the page once the upload is done. The stored work carries
        // the recipe's reid, 1.
        waitUntil(add::isFinishing);
        JsonObject work = TestBackend.store().find("works", "content", "我的番茄炒蛋");
        assertEquals(1, Store.num(work, "reid"));

        // A freshly opened detail lists 3 works in its footer: the 2 seeded ones plus the upload.
        final View footer = row(list(hosted(openRecipe())), 4);
        waitUntil(() -> ((ViewGroup) footer.findViewById(R.id.recipe_works)).getChildCount() == 3);

        Store store = TestBackend.store();
        synchronized (store) {
            // Ten works by user 3 are inserted with new oids, so they are the newest rows of the
            // works table.
            for (int i = 0; i < 10; i++) {
                JsonObject w = new JsonObject();
                w.addProperty("reid", 1);
                w.addProperty("uid", 3);
                w.addProperty("content", "作品" + i);
                w.addProperty("fid", "12");
                store.insert("works", "oid", w);
            }
        }
        // The footer's context is the detail activity that hosts it, and more_works is followed
        // from there.
        FragmentContainerActivity host = (FragmentContainerActivity) footer.getContext();
        click(footer.findViewById(R.id.more_works));
        final RecyclerView works = list(hosted(follow(host)));
        // The first page is 10 works plus a footer, 11 rows. Row 0 is 作品9, the last inserted, so
        // the list runs from the highest oid down.
        waitUntil(() -> works.getAdapter().getItemCount() == 11);
        assertEquals("作品9", text(row(works, 0), R.id.content));
        row(works, 10);
        // The second page holds the other 3 works, giving 14 rows. The upload sits at row 10,
        // after the ten newer works, and a seeded work sits at row 12.
        waitUntil(() -> works.getAdapter().getItemCount() == 14);
        assertEquals("我的番茄炒蛋", text(row(works, 10), R.id.content));
        assertEquals("照着做的，很成功", text(row(works, 12), R.id.content));
    }

    @Test
    public void recipeGoodsGoToTheCartOrStraightToAnOrder() {
        FragmentContainerActivity detail = openRecipe();
        click(detail.findViewById(R.id.buy_material));
        FragmentContainerActivity order = follow(detail);
        final RecyclerView goods = list(hosted(order));
        // The goods page shows a header and the recipe's two goods.
        waitUntil(() -> goods.getAdapter().getItemCount() == 3);
        assertEquals("沙瓤番茄", text(row(goods, 1), R.id.tv_title));
        assertEquals("30枚/盒", text(row(goods, 2), R.id.tv_norms));
        TextView part = (TextView) order.findViewById(R.id.tv_part);
        click(order.findViewById(R.id.plus));
        click(order.findViewById(R.id.plus));
        // Starting from 1 part, two taps of plus give 3.
        assertEquals("3", part.getText().toString());
        for (int i = 0; i < 3; i++) {
            click(order.findViewById(R.id.minus));
        }
        // Three taps of minus stop at 1, so the part count never drops below 1. One more plus
        // leaves it at 2.
        assertEquals("1", part.getText().toString());
        click(order.findViewById(R.id.plus));

        click(order.findViewById(R.id.ll_shop_cart));
        // The cart button needs a login, like collecting does.
        assertEquals(LoginActivity.class.getName(), started(order));
        loginAs(1);
        click(order.findViewById(R.id.ll_shop_cart));
        // The cart page opens only after the server has answered the add, so the test waits for
        // the started activity before following it.
        waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
        final RecyclerView cart = list(hosted(follow(order)));
        waitUntil(() -> cart.getAdapter().getItemCount() == 3);
        // The stored cart row for goods 3 of recipe 1 and the cart screen both show 3.
        assertEquals(3, Store.num(TestBackend.store().find("cart", "uid", 1, "gid", 3, "reid", 1), "num"));
        assertEquals("3", text(row(cart, 1), R.id.tv_num));

        // ordered directly: 2 × 6.50 + 2 × 19.80, then 3 of the first
        click(order.findViewById(R.id.add_work));
        // add_work on this page goes straight to order confirmation, skipping the cart.
        FragmentContainerActivity confirm = follow(order);
        RecyclerView rows = (RecyclerView) confirm.findViewById(R.id.listview);
        // Row 3 is the total: 2 × 6.50 + 2 × 19.80 = 13.00 + 39.60 = 52.60.
        assertEquals("合计:￥52.60元", ((TextView) row(rows, 3)).getText().toString());
        EditText num = (EditText) row(rows, 1).findViewById(R.id.ed_part);
        num.setText("3");
        num.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        // After the first item is set to 3 and the edit is confirmed with IME_ACTION_DONE, the
        // total is 3 × 6.50 + 2 × 19.80 = 19.50 + 39.60 = 59.10.
        assertEquals("合计:￥59.10元", ((TextView) row(rows, 3)).getText().toString());
        click(row(rows, 1));
        final RecyclerView recipe = list(hosted(follow(confirm)));
        // Tapping an item row opens the recipe detail, which has 5 rows.
        waitUntil(() -> recipe.getAdapter().getItemCount() == 5);

        chooseAddress(confirm, ADDRESS);
        int before = TestBackend.store().rows("orders").size();
        click(confirm.findViewById(R.id.ll_pay));
        // Paying fails, but the order row is still stored. It is the first row after the count
        // taken before the tap.
        waitToast("支付失败");
        JsonObject placed = TestBackend.store().rows("orders").get(before);
        // The items are stored as gid and num pairs, matching the edited 3 of goods 3 and the 2 of
        // goods 7.
        assertEquals("[{\"gid\":3,\"num\":3},{\"gid\":7,\"num\":2}]", placed.get("items").toString());

        // a goods item gone from the server: adding to the cart fails
        removeRows("goods", "gid", 7);
        // Once goods 7 is removed, adding the same goods to the cart gets the network-error toast.
        click(order.findViewById(R.id.ll_shop_cart));
        waitToast("网络错误!");
    }

    @Test
    public void recipeGoodsOfARecipeWithoutPicturesLeftBeforeTheCartAnswers() {
        loginAs(2);
        FragmentContainerActivity detail = openRecipe();
        synchronized (TestBackend.store()) {
            // The pics are removed only after the detail has loaded, so the goods page is the one
            // that fetches the recipe without them.
            TestBackend.store().find("recipes", "reid", 1).remove("pics");
        }
        click(detail.findViewById(R.id.buy_material));
        FragmentContainerActivity order = follow(detail);
        final RecyclerView goods = list(hosted(order));
        waitUntil(() -> goods.getAdapter().getItemCount() == 3);
        // Row 0 of the goods list is the recipe header. Its picture starts nothing when the recipe
        // has no pics.
        click(row(goods, 0).findViewById(R.id.recipe_pic));
        assertNull(shadowOf(order).getNextStartedActivity());

        // the page is left before the main looper runs again, so before the cart's answer can arrive
        order.findViewById(R.id.ll_shop_cart).performClick();
        // performClick skips the click helper. The page is left before the cart request can be
        // answered.
        leave(order);
        waitUntil(AppTest::repliesDelivered);
        // The cart row is still written with the default 1 part, but the page, already gone,
        // starts no cart screen.
        assertEquals(1, Store.num(TestBackend.store().find("cart", "uid", 2, "gid", 3, "reid", 1), "num"));
        assertNull(shadowOf(order).getNextStartedActivity());
    }

    /** Taps the first recipe of the 食谱 tab and waits for its detail to load. */
    static FragmentContainerActivity openRecipe() {
        // Five rows is the seeded recipe's detail: the header, three steps and the footer.
        return openRecipe(5);
    }

    /** Taps the first recipe of the 食谱 tab and waits until its detail shows this many rows. */
    static FragmentContainerActivity openRecipe(int rows) {
        MainActivity home = home();
        final RecyclerView list = list(tab(home, 1));
        // Row 0 is the search header, so the first recipe is row 1. The test waits until its
        // picture view is bound.
        waitUntil(() -> row(list, 1).findViewById(R.id.recipe_pic) != null);
        // The tap goes to the picture's parent view, the part that opens the detail.
        click((View) row(list, 1).findViewById(R.id.recipe_pic).getParent());
        FragmentContainerActivity host = follow(home);
        final RecyclerView steps = list(hosted(host));
        waitUntil(() -> steps.getAdapter().getItemCount() == rows);
        return host;
    }
}
