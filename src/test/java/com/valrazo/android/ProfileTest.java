/*
 * Before each test, logs in as user 1, opens the own profile, and waits until four posts and the
 * header counts are shown. It checks the header, the first post's content, time and single photo,
 * and that tapping a post opens its detail. It also checks that swipe-deleting a post removes it
 * only when the server agrees. row() unwraps the swipe list's wrapper to reach each post's own
 * view.
 */
package com.valrazo.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.core.FragmentContainerActivity;
import com.core.utils.TimeUtils;
import com.valrazo.R;
import com.valrazo.android.activity.ProfileActivity;
import com.valrazo.android.fragment.PostDetailFragment;
import com.valrazo.android.model.ItemPost;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** My profile and my posts, deleting one. */
public class ProfileTest extends AppTest {

    private ProfileActivity profile;
    private ListView list;

    @Before
    public void openMyProfile() {
        loginAs(1);
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        list = (ListView) profile.findViewById(R.id.listView);
        // Both the four posts and the followers header must be present before any test reads them.
        waitUntil(() -> list.getCount() == 4 && text(profile, R.id.tv_followers).startsWith("关注:"));
    }

    /** The row's own view (the swipe list wraps it with its menu). */
    private View row(int position) {
        // The list is laid out 2000 pixels tall, and child 0 of each wrapper is the post view.
        return ((ViewGroup) layout(list, 2000).getChildAt(position)).getChildAt(0);
    }

    @Test
    public void showsMyHeaderAndPostsAndOpensAPost() {
        View root = profile.getWindow().getDecorView();
        assertEquals("关注:2", text(root, R.id.tv_followers));
        assertEquals("粉丝:2", text(root, R.id.tv_fans));
        View first = row(0);
        assertEquals("小厨娘", text(first, R.id.name));
        assertEquals("周末烘焙课收获满满", text(first, R.id.content));
        // Compared with TimeUtils' own output for the stored timestamp rather than with a fixed
        // string.
        assertEquals(TimeUtils.getTimeString("1717236000"), text(first, R.id.time));
        ViewGroup photos = (ViewGroup) first.findViewById(R.id.nine_photo);
        // Counts the visible photo cells in the first post's grid, which must be exactly one.
        int shown = 0;
        for (int i = 0; i < photos.getChildCount(); i++) {
            shown += photos.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);

        // Row 1 opens a post detail whose key_post argument is post 8.
        list.performItemClick(row(1), 1, 1);
        PostDetailFragment fragment = hosted(AppTest.<FragmentContainerActivity>follow(profile));
        assertEquals(8, ((ItemPost) fragment.getArguments().getSerializable("key_post")).frid);
    }

    @Test
    public void deletesAPostOnceTheServerAgrees() {
        // Row 0 is post 11. After the server deletes it, 3 rows remain and the next post moves up.
        swipeDelete(list, 0);
        waitUntil(() -> list.getCount() == 3);
        assertEquals("给家人做了一桌菜", text(row(0), R.id.content));
        assertNull(TestBackend.store().find("posts", "frid", 11));
    }

    @Test
    public void refusedDeleteKeepsTheRow() {
        // Ending the session makes the delete fail, so the toast shows, 4 rows stay and post 11 is
        // still in the store.
        endSession(1);
        swipeDelete(list, 0);
        waitToast("删除文章失败!");
        assertEquals(4, list.getCount());
        assertNotNull(TestBackend.store().find("posts", "frid", 11));
    }
}
