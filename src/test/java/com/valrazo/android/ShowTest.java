/*
 * Plays and controls a cooking show's video with Robolectric's ShadowMediaPlayer, and checks the
 * show's cook, steps, comments, linked recipe and collecting. Each test first registers MediaInfo
 * for the show's video URL, or the player has nothing to load. strictPlayers makes later players
 * assert on calls their state forbids, like a device's player, and records them so tests can
 * inspect the newest one. openShow taps the first show on the home screen's tab 0 and returns the
 * screen it starts.
 */
package com.valrazo.android;

import android.app.Instrumentation;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.core.FragmentContainerActivity;
import com.valrazo.R;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A cooking show: its video, cook, steps, comments and recipe; collecting it. */
public class ShowTest extends AppTest {

    /**
     * The data source the app's player is given for show.mp4, matched by ShadowMediaPlayer to the
     * MediaInfo each test registers.
     */
    private static final DataSource VIDEO = DataSource.toDataSource(ApiUrls.getVideoUrl("show.mp4"));

    @Test
    public void showDetailPlaysTheVideoAndShowsCookStepsCommentsAndRecipe() {
        // MediaInfo(60000, 100) is a 60-second video that takes 100 ms to prepare. The loading
        // progress hides once it is ready.
        ShadowMediaPlayer.addMediaInfo(VIDEO, new ShadowMediaPlayer.MediaInfo(60000, 100));
        final FragmentContainerActivity show = openShow();
        waitUntil(() -> show.findViewById(R.id.video_progress).getVisibility() == View.GONE);
        waitUntil(() -> "王师傅".equals(text(show, R.id.cook_name)));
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
        // The seek bar runs 0 to 1000, so progress 500 is 500 / 1000 × 60000 ms = 30000 ms, shown
        // as 00:30.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 500, true);
        idle(600);
        assertEquals("00:30", text(show, R.id.video_current_time));
        assertEquals(500, seek.getProgress());

        // the cook's profile
        click(show.findViewById(R.id.cook_avatar));
        final FragmentContainerActivity cook = follow(show);
        waitUntil(() -> "王师傅".equals(text(cook, R.id.tv_name)));
        assertEquals("国籍:中国", text(cook, R.id.tv_country));

        // the linked recipe, opened by its id
        click(show.findViewById(R.id.show_name));
        // The show's name opens its recipe by id, the same 5-row detail as in RecipeTest.
        final RecyclerView recipe = list(hosted(follow(show)));
        waitUntil(() -> recipe.getAdapter().getItemCount() == 5);
        assertEquals("番茄炒蛋", text(row(recipe, 0), R.id.recipe_title));

        click(show.findViewById(R.id.btn_video_fullscreen));
        // Full screen asks for landscape and hides the comments area.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, show.getRequestedOrientation());
        assertEquals(View.GONE, show.findViewById(R.id.ll_all_com).getVisibility());
    }

    @Test
    public void playerErrorShowsTheErrorTextAndTappingItRetries() {
        List<MediaPlayer> players = strictPlayers();
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(60000, 100);
        // The player fails 1000 ms into playback with MEDIA_ERROR_UNKNOWN.
        broken.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(VIDEO, broken);
        FragmentContainerActivity show = openShow();
        // the window makes the video's surface
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) show.findViewById(R.id.video)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        final View error = show.findViewById(R.id.video_error);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // the controller and a state save still ask where the video is
        click(show.findViewById(R.id.videoSurfaceContainer));
        assertEquals("00:00", text(show, R.id.video_current_time));
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(show, new Bundle());

        // A new MediaInfo without the error lets the retry play through.
        ShadowMediaPlayer.addMediaInfo(VIDEO, new ShadowMediaPlayer.MediaInfo(60000, 100));
        click(error);
        waitUntil(() -> show.findViewById(R.id.video_progress).getVisibility() == View.GONE && error.getVisibility() == View.GONE);
        // The newest player, made for the retry, is attached to the same surface holder as before.
        assertSame(surface, ReflectionHelpers.getField(players.get(players.size() - 1), "mSurfaceHolder"));
    }

    @Test
    public void videoPausedInTheBackgroundPlaysOnAndIsReleasedWhenTheScreenCloses() {
        List<MediaPlayer> players = strictPlayers();
        ShadowMediaPlayer.addMediaInfo(VIDEO, new ShadowMediaPlayer.MediaInfo(60000, 100));
        FragmentContainerActivity show = openShow();
        waitUntil(() -> show.findViewById(R.id.video_progress).getVisibility() == View.GONE);
        // The first player created is the one that plays the show.
        ShadowMediaPlayer player = shadowOf(players.get(0));
        assertTrue(player.isReallyPlaying());

        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        // Going to the background and back, then tapping play, resumes the same player.
        android.callActivityOnPause(show);
        android.callActivityOnStop(show);
        android.callActivityOnRestart(show);
        android.callActivityOnStart(show);
        android.callActivityOnResume(show);
        click(show.findViewById(R.id.videoSurfaceContainer));
        click(show.findViewById(R.id.btn_video_play));
        assertTrue(player.isReallyPlaying());

        android.callActivityOnPause(show);
        android.callActivityOnStop(show);
        // Destroying the screen releases the player, which leaves it in State.END.
        android.callActivityOnDestroy(show);
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void collectShowWhenLoggedInToastsTheAnswer() {
        ShadowMediaPlayer.addMediaInfo(VIDEO, new ShadowMediaPlayer.MediaInfo(60000, 100));
        FragmentContainerActivity show = openShow();
        View collect = ((ViewGroup) show.findViewById(R.id.right_extra)).getChildAt(0);
        click(collect);
        idle();
        // Logged out, collecting a show starts nothing and shows no toast, unlike a recipe, which
        // opens login.
        assertNull(shadowOf(show).getNextStartedActivity());
        assertNull(latestToast());

        loginAs(2);
        click(collect);
        waitToast("收藏成功!");
        // The collect row is keyed by uid 2, type 3 and the show's id 1.
        assertNotNull(TestBackend.store().find("collects", "uid", 2, "type", 3, "id", 1));

        // After the show's row is deleted, the same tap gets the failure toast.
        removeRows("shows", "vid", 1);
        click(collect);
        waitToast("收藏失败!");
    }

    /** The players the app makes from now on, each failing on a call its state does not allow, as a device's does. */
    private static List<MediaPlayer> strictPlayers() {
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener is static on ShadowMediaPlayer, so it applies to every player made
        // after this call and adds each one to the list.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
            players.add(player);
        });
        return players;
    }

    /** Taps the first show of the 食秀 tab. */
    static FragmentContainerActivity openShow() {
        MainActivity home = home();
        final RecyclerView list = list(tab(home, 0));
        // Row 0 of the show list is not a show, so the first show is row 1. The test waits until
        // its picture view is bound.
        waitUntil(() -> row(list, 1).findViewById(R.id.show_pic) != null);
        click(row(list, 1));
        return follow(home);
    }
}
