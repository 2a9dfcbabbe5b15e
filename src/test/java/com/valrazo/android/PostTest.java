/*
 * Tests the 食缘 feed on home tab 3: its rows, paging, likes, the full-screen photo pager,
 * publishing a post with a camera photo, forwarding a linked recipe as a new post, and how recipe
 * posts and other posts are drawn. openFeed opens the tab and waits for the first page, and
 * feedList looks up the tab's list again from the home activity. Between steps the tests change
 * the store, or log in as another user, to control what the backend answers.
 */
package com.valrazo.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The 食缘 feed and likes, photos full screen, and publishing a post. */
public class PostTest extends AppTest {

    @Test
    public void feedShowsPostsPagesAndLikes() {
        MainActivity main = openFeed();
        RecyclerView list = feedList(main);
        // The newest post comes first, with one comment and one like.
        View first = row(list, 0);
        assertEquals("大胃王", text(first, R.id.name));
        assertEquals("求推荐好吃的汤", text(first, R.id.content));
        assertEquals("1", text(first, R.id.com_count));
        assertEquals("1", text(first, R.id.praise_count));
        // Row 2 is linked to recipe 10 and shows that recipe's title.
        View linked = row(list, 2);
        assertEquals(View.VISIBLE, linked.findViewById(R.id.recipe_post).getVisibility());
        assertEquals(TestBackend.store().find("recipes", "reid", 10).get("title").getAsString(), text(linked, R.id.menu_text));

        list.scrollBy(0, 100000);
        // Scrolling loads the next page, bringing the item count to 13.
        waitUntil(() -> list.getAdapter().getItemCount() == 13);

        // The like is made as user 2. The count goes from 1 to 2, one animation is started on the
        // view, a toast appears, and an agrees row links user 2 to post 12.
        loginAs(2);
        TextView praise = (TextView) row(list, 0).findViewById(R.id.praise_count);
        click(praise);
        waitUntil(() -> "2".equals(praise.getText().toString()));
        assertEquals(1, shadowOf(praise).getAnimations().size());
        waitToast("点赞成功");
        assertNotNull(TestBackend.store().find("agrees", "uid", 2, "frid", 12));
    }

    @Test
    public void photoGridOpensFullScreenAtTappedPhoto() {
        MainActivity main = openFeed();
        // Row 4 has the photo grid, and its second photo is tapped.
        ViewGroup grid = (ViewGroup) row(feedList(main), 4).findViewById(R.id.nine_photo);
        click(grid.getChildAt(1));
        FragmentContainerActivity photos = follow(main);
        ViewPager pager = (ViewPager) ((ViewGroup) hosted(photos).getView()).getChildAt(0);
        // The pager holds all 3 photos and opens on the tapped one, at index 1, with the action
        // bar hidden.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, photos.findViewById(R.id.action_bar).getVisibility());
    }

    @Test
    public void publishPostWithCameraPhotoAndForwardRecipe() throws Exception {
        MainActivity main = openFeed();
        // The last child of the list's grandparent is the control that opens the add-post screen.
        ViewGroup root = (ViewGroup) feedList(main).getParent().getParent();
        click(root.getChildAt(root.getChildCount() - 1));
        FragmentContainerActivity add = follow(main);
        Button publish = (Button) add.findViewById(R.id.right_btn);
        // Publishing with no text and no photo only toasts.
        click(publish);
        assertEquals("请输入内容或添加图片", latestToast());

        click(((ViewGroup) add.findViewById(R.id.add_photo)).getChildAt(0));
        // The list inside the photo-source dialog.
        ListView sources = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        // 拍照: the camera writes the picture to EXTRA_OUTPUT and answers RESULT_OK.
        sources.performItemClick(null, 1, 1);
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // These bytes are written to the camera's output path, so the upload can later be compared
        // byte for byte.
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        FileOutputStream file = new FileOutputStream(out.getPath());
        file.write(jpeg);
        file.close();
        // Delivering RESULT_OK is what makes the screen pick up the written file.
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) add.findViewById(R.id.et_content)).setText("新鲜出炉");

        // Before loginAs(3) the publish is refused. After it, the post is stored under user 3 with
        // the same picture bytes.
        click(publish);
        waitToast("发布失败!");
        loginAs(3);
        click(publish);
        waitUntil(add::isFinishing);
        JsonObject post = TestBackend.store().find("posts", "title", "新鲜出炉");
        assertEquals(3, post.get("uid").getAsInt());
        assertArrayEquals(jpeg, TestBackend.store().file(post.getAsJsonArray("pics").get(0).getAsString()));

        // The linked recipe of a post, forwarded as a new post.
        click((View) row(feedList(main), 2).findViewById(R.id.menu_text).getParent());
        FragmentContainerActivity recipe = follow(main);
        click(((ViewGroup) recipe.findViewById(R.id.right_extra)).getChildAt(1));
        FragmentContainerActivity forward = follow(recipe);
        assertEquals("苹果派", text(forward, R.id.tv_recipe));
        ((EditText) forward.findViewById(R.id.et_content)).setText("分享一个");
        click(forward.findViewById(R.id.right_btn));
        waitUntil(forward::isFinishing);
        post = TestBackend.store().find("posts", "title", "分享一个");
        // The forwarded post is stored with id_type 2 and reid 10.
        assertEquals(2, post.get("id_type").getAsInt());
        assertEquals(10, post.get("reid").getAsInt());

        RecyclerView list = feedList(main);
        ((PtrFrameLayout) list.getParent()).autoRefresh();
        waitUntil(() -> "分享一个".equals(text(row(list, 0), R.id.content)));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.recipe_post).getVisibility());
        assertEquals("新鲜出炉", text(row(list, 1), R.id.content));
        assertEquals(View.VISIBLE, ((ViewGroup) row(list, 1).findViewById(R.id.nine_photo)).getChildAt(0).getVisibility());
    }

    @Test
    public void feedShowsARecipeWithoutPicturesAndNoRecipeForAPostOfAnotherKind() {
        Store store = TestBackend.store();
        // Every post becomes a recipe post linked to recipe 10, except post 1, which gets id_type
        // 1. Recipe 10 loses its pictures.
        synchronized (store) {
            for (JsonObject post : store.rows("posts")) {
                post.addProperty("id_type", 2);
                post.addProperty("reid", 10);
            }
            store.find("posts", "frid", 1).addProperty("id_type", 1);
            store.find("recipes", "reid", 10).remove("pics");
        }
        RecyclerView list = feedList(openFeed());
        // A recipe with no pictures still shows its title.
        assertEquals("苹果派", text(row(list, 0), R.id.menu_text));
        // the oldest post, of another kind, comes into a row that showed a recipe
        list.scrollBy(0, 100000);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        // Row 11 is post 1, the oldest. Its recipe part must be hidden even though the row once
        // showed a recipe.
        View oldest = row(list, 11);
        assertEquals("今天的早餐，简单又满足", text(oldest, R.id.content));
        assertEquals(View.GONE, oldest.findViewById(R.id.recipe_post).getVisibility());
    }

    /** Home, then the 食缘 tab once its first page has come. */
    static MainActivity openFeed() {
        MainActivity main = home();
        RecyclerView list = list(tab(main, 3));
        // More than 10 items means the first page has arrived.
        waitUntil(() -> list.getAdapter().getItemCount() > 10);
        return main;
    }

    static RecyclerView feedList(MainActivity main) {
        return list(page(main, 3));
    }
}
