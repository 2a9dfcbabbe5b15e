package com.valrazo.android;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.core.FragmentContainerActivity;
import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.stub.Store;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static com.valrazo.android.RecipeTest.holder;
import static com.valrazo.android.RecipeTest.list;
import static com.valrazo.android.RecipeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShowTest extends AppTest {

    private static final DataSource VIDEO = DataSource.toDataSource(ApiUrls.getVideoUrl("show.mp4"));

    @Test
    public void showListSearchesAndPages() throws Exception {
        Store store = TestBackend.store();
        synchronized (store) {
            for (int i = 0; i < 10; i++) {
                JsonObject show = store.find("shows", "vid", 2).deepCopy();
                show.addProperty("title", "甜点" + i);
                store.insert("shows", "vid", show);
            }
        }
        final RecyclerView list = list(RecipeTest.tab(RecipeTest.home(), 0));
        // search header + 10 shows + load-more footer, then the last 3 shows
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        holder(list, 11);
        waitUntil(() -> list.getAdapter().getItemCount() == 15);
        assertEquals("甜点9", text(holder(list, 13), R.id.show_title));

        EditText search = (EditText) holder(list, 0).findViewById(R.id.search_text);
        search.setText("番茄");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecipeTest.pump(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("番茄炒蛋的秘诀", text(holder(list, 1), R.id.show_title));
    }

    @Test
    public void showDetailPlaysTheVideoAndShowsCookStepsCommentsAndRecipe() {
        ShadowMediaPlayer.addMediaInfo(VIDEO, new ShadowMediaPlayer.MediaInfo(60000, 100));
        final FragmentContainerActivity show = openShow();
        waitUntil(() -> show.findViewById(R.id.video_progress).getVisibility() == View.GONE);
        waitUntil(() -> "王师傅".equals(text(show.getWindow().getDecorView(), R.id.cook_name)));
        final ViewGroup steps = (ViewGroup) show.findViewById(R.id.show_step);
        waitUntil(() -> steps.getChildCount() == 3);
        assertEquals("油温七成热下蛋液", text(steps.getChildAt(1), R.id.step_text));
        final ViewGroup comments = (ViewGroup) show.findViewById(R.id.top_comments);
        waitUntil(() -> comments.getChildCount() == 2);
        assertEquals("王师傅讲得真清楚", text(comments.getChildAt(0), R.id.content));

        // the controller: pause, seek to the middle, full screen
        click(show.findViewById(R.id.videoSurfaceContainer));
        ImageButton play = (ImageButton) show.findViewById(R.id.btn_video_play);
        assertEquals(R.drawable.video_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
        click(play);
        assertEquals(R.drawable.video_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        SeekBar seek = (SeekBar) show.findViewById(R.id.video_seek);
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
        idle();
        idle();
        assertEquals("00:30", text(show.getWindow().getDecorView(), R.id.video_current_time));
        assertEquals(500, seek.getProgress());

        // the cook's profile
        click(show.findViewById(R.id.cook_avatar));
        final FragmentContainerActivity cook = follow(show);
        waitUntil(() -> "王师傅".equals(text(cook.getWindow().getDecorView(), R.id.tv_name)));
        assertEquals("国籍:中国", text(cook.getWindow().getDecorView(), R.id.tv_country));

        // the linked recipe, opened by its id
        click(show.findViewById(R.id.show_name));
        final RecyclerView recipe = list(hosted(follow(show)));
        waitUntil(() -> recipe.getAdapter().getItemCount() == 5);
        assertEquals("番茄炒蛋", text(holder(recipe, 0), R.id.recipe_title));

        click(show.findViewById(R.id.btn_video_fullscreen));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, show.getRequestedOrientation());
        assertEquals(View.GONE, show.findViewById(R.id.ll_all_com).getVisibility());
    }

    @Test
    public void playerErrorShowsTheErrorTextAndTappingItRetries() {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(60000, 100);
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(VIDEO, broken);
        FragmentContainerActivity show = openShow();
        final View error = show.findViewById(R.id.video_error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);

        ShadowMediaPlayer.addMediaInfo(VIDEO, new ShadowMediaPlayer.MediaInfo(60000, 100));
        click(error);
        waitUntil(() -> show.findViewById(R.id.video_progress).getVisibility() == View.GONE && error.getVisibility() == View.GONE);
    }

    @Test
    public void collectShowWhenLoggedInToastsTheAnswer() {
        ShadowMediaPlayer.addMediaInfo(VIDEO, new ShadowMediaPlayer.MediaInfo(60000, 100));
        FragmentContainerActivity show = openShow();
        View collect = ((ViewGroup) show.findViewById(R.id.right_extra)).getChildAt(0);
        click(collect);
        idle();
        assertNull(shadowOf(show).getNextStartedActivity());
        assertNull(latestToast());

        loginAs(2);
        click(collect);
        waitUntil(() -> "收藏成功!".equals(latestToast()));
        assertNotNull(TestBackend.store().find("collects", "uid", 2, "type", 3, "id", 1));

        Store store = TestBackend.store();
        synchronized (store) {
            store.rows("shows").remove(store.find("shows", "vid", 1));
        }
        click(collect);
        waitUntil(() -> "收藏失败!".equals(latestToast()));
    }

    /** Taps the first show of the 食秀 tab. */
    static FragmentContainerActivity openShow() {
        MainActivity home = RecipeTest.home();
        final RecyclerView list = list(RecipeTest.tab(home, 0));
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        click(holder(list, 1));
        return follow(home);
    }
}
