/*
 * Checks another user's page against the stub backend: its profile, its posts, recipes and album
 * tabs, the follow button and FriendActivity's fans and follows lists. Each test seeds or edits
 * TestBackend's rows first, opens the page from the feed's avatar or through
 * UserInfoActivity.launch from a bare caller, then runs the looper with waitUntil until the
 * replies fill the views. The helpers at the end reach a tab's list by the fragment manager's
 * order and a friend list by its fragment tag.
 */
package com.valrazo.android;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.FriendActivity;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.activity.UserInfoActivity;
import com.valrazo.android.fragment.FansFragment;
import com.valrazo.android.fragment.FollersFragment;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static com.valrazo.android.PostTest.feedList;
import static com.valrazo.android.PostTest.openFeed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Another user's page, following, its tabs and the fans / follows lists. */
public class UserTest extends AppTest {

    @Test
    public void userPageShowsProfileAndLoadsItsTabs() {
        // Adds collects rows of type 2 for user 2: reid 1 to 12 skipping 9 gives 11 rows, coid 101
        // to 112 skipping 109.
        for (int reid = 1; reid <= 12; reid++) {
            if (reid != 9) {
                JsonObject c = new JsonObject();
                c.addProperty("coid", 100 + reid);
                c.addProperty("uid", 2);
                c.addProperty("type", 2);
                c.addProperty("id", reid);
                TestBackend.store().rows("collects").add(c);
            }
        }
        loginAs(1);
        MainActivity main = openFeed();
        click(row(feedList(main), 0).findViewById(R.id.avatar));
        UserInfoActivity user = follow(main);
        TextView followView = (TextView) user.findViewById(R.id.tv_follow);
        // The button reads 已关注 only after the page's reply, as logged-in user 1 follows this
        // author; the profile counts are read after it.
        waitUntil(() -> "已关注".equals(followView.getText().toString()));
        assertEquals("大胃王", text(user.findViewById(android.R.id.content), R.id.tv_user_name));
        assertEquals("关注:1", text(user.findViewById(android.R.id.content), R.id.tv_followers));
        assertEquals("粉丝:1", text(user.findViewById(android.R.id.content), R.id.tv_fans));
        assertEquals(user.getResources().getColor(R.color.light_gray), ((ColorDrawable) followView.getBackground()).getColor());

        RecyclerView posts = tabList(user, 0);
        waitUntil(() -> posts.getAdapter().getItemCount() == 6);
        assertEquals("求推荐好吃的汤", text(row(posts, 0), R.id.content));

        click(userTab(user, 1));
        RecyclerView recipes = tabList(user, 1);
        // The first page brings 10 recipes; the adapter counts one item more.
        waitUntil(() -> recipes.getAdapter().getItemCount() == 10 + 1);
        assertEquals("黄油餐包", text(row(recipes, 0), R.id.recipe_text));
        idle();
        // Scrolling far past the end brings the next page: the count grows to 12 + 1 and position
        // 10, first of that page, is checked.
        recipes.scrollBy(0, 100000);
        waitUntil(() -> recipes.getAdapter().getItemCount() == 12 + 1);
        assertEquals("番茄炒蛋", text(row(recipes, 10), R.id.recipe_text));

        click(userTab(user, 2));
        RecyclerView album = tabList(user, 2);
        waitUntil(() -> album.getAdapter().getItemCount() == 4);
        assertEquals(3, ((GridLayoutManager) album.getLayoutManager()).getSpanCount());
    }

    @Test
    public void albumCellOfNoPictureShowsNoneWhenRebound() {
        UserInfoActivity user = openUser(2);
        click(userTab(user, 2));
        RecyclerView album = tabList(user, 2);
        // Logged out, user 2's album shows 3 items plus one further adapter item.
        waitUntil(() -> album.getAdapter().getItemCount() == 3 + 1);

        // a newer post whose picture id is 0: the refresh binds it into a cell that showed a picture
        JsonObject post = new JsonObject();
        post.addProperty("uid", 2);
        post.addProperty("title", "没有图");
        post.addProperty("add_time", "1717300000");
        post.addProperty("id_type", 0);
        JsonArray pics = new JsonArray();
        pics.add("0");
        post.add("pics", pics);
        // The store is locked for the insert, as the base class's helpers lock it to read or
        // change rows.
        synchronized (TestBackend.store()) {
            TestBackend.store().insert("posts", "frid", post);
        }
        ((PtrFrameLayout) album.getParent()).autoRefresh();
        waitUntil(() -> album.getAdapter().getItemCount() == 4 + 1);
        // As the newest post it takes position 0, and its cell must hold no drawable rather than
        // keep the earlier picture.
        assertNull(((ImageView) row(album, 0)).getDrawable());
    }

    @Test
    public void followTogglesAndNeedsLogin() {
        UserInfoActivity page = openUser(2);
        waitUntil(() -> "大胃王".equals(text(page, R.id.tv_user_name)));
        click(page.findViewById(R.id.tv_follow));
        // Following while logged out starts LoginActivity for a result instead.
        ShadowActivity.IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
        LoginActivity login = show(LoginActivity.class, request.intent);
        ((TextView) login.findViewById(R.id.phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.verify_code)).setText("1234");
        click(login.findViewById(R.id.confirm));
        waitUntil(login::isFinishing);
        shadowOf(page).receiveResult(request.intent, shadowOf(login).getResultCode(), null);

        // Logged in, the page is loaded again as its viewer sees it: user 1 follows user 2.
        UserInfoActivity user = rebuilt(page);
        TextView followView = (TextView) user.findViewById(R.id.tv_follow);
        waitUntil(() -> "已关注".equals(followView.getText().toString()));
        click(followView);
        waitUntil(() -> "关注".equals(followView.getText().toString()));
        assertEquals(user.getResources().getColor(R.color.gold), ((ColorDrawable) followView.getBackground()).getColor());
        // Unfollowing deletes the follows row of uid 1 and foll_uid 2 on the server; following
        // again puts one back.
        assertNull(TestBackend.store().find("follows", "uid", 1, "foll_uid", 2));
        click(followView);
        waitUntil(() -> "已关注".equals(followView.getText().toString()));
        assertNotNull(TestBackend.store().find("follows", "uid", 1, "foll_uid", 2));
    }

    @Test
    public void fansAndFollowsLists() {
        JsonObject f = new JsonObject();
        f.addProperty("uid", 3);
        f.addProperty("foll_uid", 2);
        // With user 3 following user 2, the fans tab lists two names.
        TestBackend.store().rows("follows").add(f);
        UserInfoActivity user = openUser(2);
        click(user.findViewById(R.id.tv_fans));
        FriendActivity friends = follow(user);
        waitUntil(() -> names(friends, FansFragment.class).equals("小厨娘,面点师傅"));
        click(friends.findViewById(R.id.action_bar_right));
        waitUntil(() -> names(friends, FollersFragment.class).equals("小厨娘"));

        // From here the backend refuses requests, so the followers screen opened next shows the
        // load-failed text.
        TestBackend.refuse();
        click(user.findViewById(R.id.tv_followers));
        FriendActivity failed = follow(user);
        waitUntil(() -> "加载失败!".equals(text(failed, R.id.load_more_text)));
    }

    // ---- helpers

    private static UserInfoActivity openUser(long uid) {
        // A bare Activity serves as caller so launch can start the page, and follow builds what it
        // started.
        Activity caller = show(Activity.class, null);
        UserInfoActivity.launch(caller, uid);
        return follow(caller);
    }

    private static View userTab(UserInfoActivity user, int index) {
        return ((ViewGroup) user.findViewById(R.id.main_indicator)).getChildAt(index);
    }

    /** The list of the pager's page index (pages are made in order: posts, recipes, album). */
    private static RecyclerView tabList(UserInfoActivity user, int index) {
        return list(user.getSupportFragmentManager().getFragments().get(index));
    }

    /** The names in the list of FriendActivity's tab, comma separated. */
    private static String names(FriendActivity friends, Class<?> tab) {
        // The tag is String.valueOf(tab), which for a class is "class " and its full name.
        Fragment page = friends.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        StringBuilder names = new StringBuilder();
        // Rows are built from the adapter with no recycled view, so every row counts whether on
        // screen or not, and the footers after them are left out; two fans give "小厨娘,面点师傅".
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(i == 0 ? "" : ",").append(text(row, R.id.name));
        }
        return names.toString();
    }
}
