package com.valrazo.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.utils.TimeUtils;
import com.core.view.NinePhotoLayout;
import com.valrazo.R;
import com.valrazo.android.activity.ProfileActivity;
import com.valrazo.android.fragment.PostDetailFragment;
import com.valrazo.android.model.ItemPost;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppTest {

    private ProfileActivity profile;
    private ListView list;

    @Before
    public void openMyProfile() {
        loginAs(1);
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        list = (ListView) profile.findViewById(R.id.listView);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 4 && "小厨娘".equals(text(profile.findViewById(R.id.tv_user_name)));
            }
        });
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The row's own view (the swipe list wraps it with its menu). */
    private ViewGroup row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return (ViewGroup) list.getChildAt(position);
    }

    /** Taps 删除 in the menu a left swipe shows on the row. */
    private void delete(int position) {
        ViewGroup menu = (ViewGroup) row(position).getChildAt(1);
        assertEquals("删除", text(menu.getChildAt(0)));
        click(menu.getChildAt(0));
    }

    @Test
    public void showsMyHeaderAndPostsAndOpensAPost() {
        assertEquals("关注:2", text(profile.findViewById(R.id.tv_followers)));
        assertEquals("粉丝:2", text(profile.findViewById(R.id.tv_fans)));
        View first = row(0).getChildAt(0);
        assertEquals("小厨娘", text(first.findViewById(R.id.name)));
        assertEquals("周末烘焙课收获满满", text(first.findViewById(R.id.content)));
        assertEquals(TimeUtils.getTimeString("1717236000"), text(first.findViewById(R.id.time)));
        ViewGroup photos = (NinePhotoLayout) first.findViewById(R.id.nine_photo);
        int shown = 0;
        for (int i = 0; i < photos.getChildCount(); i++) {
            shown += photos.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);

        list.performItemClick(row(1), 1, 1);
        FragmentContainerActivity detail = follow(profile);
        PostDetailFragment fragment = hosted(detail);
        assertEquals(8, ((ItemPost) fragment.getArguments().getSerializable("key_post")).frid);
    }

    @Test
    public void deletesAPostOnceTheServerAgrees() {
        delete(0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == 3;
            }
        });
        assertEquals("给家人做了一桌菜", text(row(0).findViewById(R.id.content)));
        synchronized (TestBackend.store()) {
            assertNull(TestBackend.store().find("posts", "frid", 11));
        }
    }

    @Test
    public void refusedDeleteKeepsTheRow() {
        synchronized (TestBackend.store()) {
            TestBackend.store().user(1).addProperty("token", "token-renewed");
        }
        delete(0);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("删除文章失败!", latestToast());
        assertEquals(4, list.getCount());
        assertNotNull(TestBackend.store().find("posts", "frid", 11));
    }
}
