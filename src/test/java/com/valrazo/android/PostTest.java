package com.valrazo.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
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
import com.valrazo.android.fragment.MainPostFragment;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 食缘 feed and likes, photos full screen, and publishing a post (C1, C2, C6, C7). */
public class PostTest extends AppTest {

    @Test
    public void feedShowsPostsPagesAndLikes() {
        MainActivity main = openFeed();
        RecyclerView list = feedList(main);
        View first = row(list, 0);
        assertEquals("大胃王", text(first, R.id.name));
        assertEquals("求推荐好吃的汤", text(first, R.id.content));
        assertEquals("1", text(first, R.id.com_count));
        assertEquals("1", text(first, R.id.praise_count));
        View linked = row(list, 2);
        assertEquals(View.VISIBLE, linked.findViewById(R.id.recipe_post).getVisibility());
        assertEquals(TestBackend.store().find("recipes", "reid", 10).get("title").getAsString(), text(linked, R.id.menu_text));

        list.scrollBy(0, 100000);
        waitUntil(itemCount(list, 13));

        loginAs(2);
        TextView praise = (TextView) row(list, 0).findViewById(R.id.praise_count);
        click(praise);
        waitUntil(textIs(praise, "2"));
        assertEquals(1, shadowOf(praise).getAnimations().size());
        waitUntil(toastIs("点赞成功"));
        assertNotNull(TestBackend.store().find("agrees", "uid", 2, "frid", 12));
    }

    @Test
    public void photoGridOpensFullScreenAtTappedPhoto() {
        MainActivity main = openFeed();
        ViewGroup grid = (ViewGroup) row(feedList(main), 4).findViewById(R.id.nine_photo);
        click(grid.getChildAt(1));
        FragmentContainerActivity photos = follow(main);
        ViewPager pager = (ViewPager) ((ViewGroup) hosted(photos).getView()).getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, photos.findViewById(R.id.action_bar).getVisibility());
    }

    @Test
    public void publishPostWithCameraPhoto() throws Exception {
        MainActivity main = openFeed();
        ViewGroup root = (ViewGroup) feedList(main).getParent().getParent();
        click(root.getChildAt(root.getChildCount() - 1));
        FragmentContainerActivity add = follow(main);
        Button publish = (Button) add.findViewById(R.id.right_btn);
        click(publish);
        assertEquals("请输入内容或添加图片", latestToast());

        click(((ViewGroup) add.findViewById(R.id.add_photo)).getChildAt(0));
        ListView sources = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        // 拍照: the camera writes the picture to EXTRA_OUTPUT and answers RESULT_OK.
        sources.performItemClick(null, 1, 1);
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        FileOutputStream file = new FileOutputStream(out.getPath());
        file.write(jpeg);
        file.close();
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        ((EditText) add.findViewById(R.id.et_content)).setText("新鲜出炉");

        click(publish);
        waitUntil(toastIs("发布失败!"));
        loginAs(3);
        click(publish);
        waitUntil(finishing(add));
        JsonObject post = TestBackend.store().find("posts", "title", "新鲜出炉");
        String fid = post.getAsJsonArray("pics").get(0).getAsString();
        assertEquals(3, post.get("uid").getAsInt());
        assertArrayEquals(jpeg, TestBackend.store().file(fid));

        final RecyclerView list = feedList(main);
        ((PtrFrameLayout) list.getParent()).autoRefresh();
        step(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "新鲜出炉".equals(text(row(list, 0), R.id.content));
            }
        });
        assertEquals(View.VISIBLE, ((ViewGroup) row(list, 0).findViewById(R.id.nine_photo)).getChildAt(0).getVisibility());
    }

    @Test
    public void forwardRecipeAsPost() {
        loginAs(1);
        MainActivity main = openFeed();
        click((View) row(feedList(main), 2).findViewById(R.id.menu_text).getParent());
        FragmentContainerActivity recipe = follow(main);
        click(recipe.findViewById(R.id.recipe_pic));
        FragmentContainerActivity photo = follow(recipe);
        assertEquals(0, ((ViewPager) ((ViewGroup) hosted(photo).getView()).getChildAt(0)).getCurrentItem());

        click(((ViewGroup) recipe.findViewById(R.id.right_extra)).getChildAt(1));
        FragmentContainerActivity add = follow(recipe);
        assertEquals("苹果派", text(add.getWindow().getDecorView(), R.id.tv_recipe));
        ((EditText) add.findViewById(R.id.et_content)).setText("分享一个");
        click(add.findViewById(R.id.right_btn));
        waitUntil(finishing(add));
        JsonObject post = TestBackend.store().find("posts", "title", "分享一个");
        assertEquals(2, post.get("id_type").getAsInt());
        assertEquals(10, post.get("reid").getAsInt());

        final RecyclerView list = feedList(main);
        ((PtrFrameLayout) list.getParent()).autoRefresh();
        step(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "分享一个".equals(text(row(list, 0), R.id.content));
            }
        });
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.recipe_post).getVisibility());
    }

    // ---- helpers

    static MainActivity openFeed() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(((ViewGroup) main.findViewById(R.id.main_indicator)).getChildAt(3));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                RecyclerView list = feedList(main);
                return list != null && list.getAdapter().getItemCount() > 10;
            }
        });
        return main;
    }

    static RecyclerView feedList(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainPostFragment && f.getView() != null) {
                return (RecyclerView) f.getView().findViewById(R.id.list);
            }
        }
        return null;
    }

    /** The laid-out view of adapter position pos, scrolled into sight. */
    static View row(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Callable<Boolean> textIs(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    /**
     * Like waitUntil, but runs the main looper a few tasks per 10 ms of clock, and 3 s more once the
     * condition holds: PtrFrameLayout's scroller re-posts itself at once and reads the clock, so
     * idling a paused looper never gets past its pull-to-refresh animation.
     */
    static void step(Callable<Boolean> condition) {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        try {
            boolean met = false;
            for (int after = 300; after > 0; ) {
                try {
                    met = condition.call();
                } catch (RuntimeException e) {
                    met = false;
                }
                if (met || System.currentTimeMillis() > end) {
                    after--;
                } else {
                    Thread.sleep(5);
                }
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                for (int i = 0; i < 20 && !main.isIdle(); i++) {
                    main.runOneTask();
                }
            }
            assertTrue("condition not met in time", met);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Gives a request that may have been sent time to come back. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Callable<Boolean> itemCount(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        };
    }

    static Callable<Boolean> finishing(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(latestToast());
            }
        };
    }
}
