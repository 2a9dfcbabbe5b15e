package com.valrazo.android;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.squareup.okhttp.ConnectionPool;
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
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static com.valrazo.android.PostTest.feedList;
import static com.valrazo.android.PostTest.itemCount;
import static com.valrazo.android.PostTest.row;
import static com.valrazo.android.PostTest.step;
import static com.valrazo.android.PostTest.text;
import static com.valrazo.android.PostTest.textIs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Another user's page, following, its tabs and the fans / follows lists (C8-C14). */
public class UserTest extends AppTest {

    @Test
    public void userPageShowsProfileAndLoadsItsTabs() {
        loginAs(1);
        MainActivity main = PostTest.openFeed();
        click(row(feedList(main), 0).findViewById(R.id.avatar));
        UserInfoActivity user = follow(main);
        TextView followView = (TextView) user.findViewById(R.id.tv_follow);
        waitUntil(textIs(followView, "已关注"));
        assertEquals("大胃王", text(user.findViewById(android.R.id.content), R.id.tv_user_name));
        assertEquals("关注:1", text(user.findViewById(android.R.id.content), R.id.tv_followers));
        assertEquals("粉丝:1", text(user.findViewById(android.R.id.content), R.id.tv_fans));
        assertEquals(user.getResources().getColor(R.color.light_gray), ((ColorDrawable) followView.getBackground()).getColor());

        RecyclerView posts = tabList(user, 0);
        waitUntil(itemCount(posts, 6));
        assertEquals("求推荐好吃的汤", text(row(posts, 0), R.id.content));

        click(tab(user, 1));
        RecyclerView recipes = tabList(user, 1);
        waitUntil(itemCount(recipes, 2));
        assertEquals("戚风蛋糕", text(row(recipes, 0), R.id.recipe_text));

        click(tab(user, 2));
        RecyclerView album = tabList(user, 2);
        waitUntil(itemCount(album, 4));
        assertEquals(3, ((GridLayoutManager) album.getLayoutManager()).getSpanCount());
    }

    @Test
    public void followTogglesAndNeedsLogin() {
        UserInfoActivity user = openUser(2);
        click(user.findViewById(R.id.tv_follow));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(user).getNextStartedActivityForResult().intent.getComponent().getClassName());

        loginAs(1);
        user = openUser(2);
        TextView followView = (TextView) user.findViewById(R.id.tv_follow);
        waitUntil(textIs(followView, "已关注"));
        click(followView);
        waitUntil(textIs(followView, "关注"));
        assertEquals(user.getResources().getColor(R.color.gold), ((ColorDrawable) followView.getBackground()).getColor());
        assertNull(TestBackend.store().find("follows", "uid", 1, "foll_uid", 2));
        click(followView);
        waitUntil(textIs(followView, "已关注"));
        assertNotNull(TestBackend.store().find("follows", "uid", 1, "foll_uid", 2));
    }

    @Test
    public void fansAndFollowsLists() throws Exception {
        JsonObject f = new JsonObject();
        f.addProperty("uid", 3);
        f.addProperty("foll_uid", 2);
        TestBackend.store().rows("follows").add(f);
        UserInfoActivity user = openUser(2);
        user.findViewById(R.id.tv_fans).performClick();
        final FriendActivity friends = follow(user);
        step(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(friends, FansFragment.class).equals("小厨娘,面点师傅");
            }
        });
        friends.findViewById(R.id.action_bar_right).performClick();
        step(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(friends, FollersFragment.class).equals("小厨娘");
            }
        });

        // The server out of reach: the proxy points at a closed port and no kept-alive connection is left.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        ConnectionPool.getDefault().evictAll();
        user.findViewById(R.id.tv_followers).performClick();
        final FriendActivity failed = follow(user);
        step(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView footer = (TextView) failed.findViewById(R.id.load_more_text);
                return footer != null && "加载失败!".equals(footer.getText().toString());
            }
        });
        TestBackend.start();
    }

    // ---- helpers

    private static UserInfoActivity openUser(long uid) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfoActivity.launch(caller, uid);
        return follow(caller);
    }

    private static View tab(UserInfoActivity user, int index) {
        return ((ViewGroup) user.findViewById(R.id.main_indicator)).getChildAt(index);
    }

    /** The list of the pager's page index (pages are made in order: posts, recipes, album). */
    private static RecyclerView tabList(UserInfoActivity user, int index) {
        Fragment page = user.getSupportFragmentManager().getFragments().get(index);
        return (RecyclerView) page.getView().findViewById(R.id.list);
    }

    /** The names in the list of FriendActivity's tab, comma separated ("" until it shows). */
    private static String names(FriendActivity friends, Class<?> tab) {
        Fragment page = friends.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
        if (page == null || page.getView() == null) {
            return "";
        }
        ListView list = (ListView) page.getView().findViewById(R.id.listView);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.append(i == 0 ? "" : ",").append(text(row, R.id.name));
        }
        return names.toString();
    }
}
