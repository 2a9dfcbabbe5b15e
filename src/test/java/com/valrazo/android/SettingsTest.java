/*
 * Exercises the settings screen as user 1: the avatar from the camera or the gallery, the nickname
 * sent when the screen pauses, feedback, contact us, logout and clearing caches. A setup step logs
 * in and builds SettingActivity. It keeps the controller so tests can pause the screen and trigger
 * the nickname upload. Server-side results are read back from TestBackend.store(), and
 * endSession(1) is used to make the server refuse a request. Toasts and UserManager show what the
 * app made of each answer.
 */
package com.valrazo.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.core.utils.FileUtils;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.activity.ContactUsActivity;
import com.valrazo.android.activity.FeedbackActivity;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.ProfileActivity;
import com.valrazo.android.activity.SettingActivity;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.test.AppTest;
import com.valrazo.test.TestBackend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: avatar, nickname, feedback, contact us, logout, clearing the caches. */
public class SettingsTest extends AppTest {

    /**
     * Kept so tests can drive the lifecycle, above all pause, on which the nickname is sent.
     */
    private ActivityController<SettingActivity> controller;
    private SettingActivity settings;

    /** Logged in as user 1, whose profile the app loaded at start, on the settings screen. */
    @Before
    public void openSettings() {
        loginAs(1);
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        settings = controller.get();
    }

    private static JsonObject user1() {
        // Reads user 1's row under the store's lock and returns a deep copy, so later server
        // writes do not change what a test holds.
        synchronized (TestBackend.store()) {
            return TestBackend.store().user(1).deepCopy();
        }
    }

    /** Picks 拍照 in the avatar sheet, and "takes" the photo into the file the camera was given. */
    private void takePhoto(byte[] photo) throws Exception {
        click(settings.findViewById(R.id.avatar));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照"));
        // The sheet's 拍照 entry starts ACTION_IMAGE_CAPTURE for a result, with EXTRA_OUTPUT naming
        // the file to fill.
        Intent camera = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The bytes are written straight to the EXTRA_OUTPUT path, standing in for what the camera
        // would save.
        FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        out.write(photo);
        out.close();
        // The result carries no data intent, because the photo is already in the given file.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
    }

    @Test
    public void changesAvatarFromCamera() throws Exception {
        final byte[] photo = "a photo".getBytes("UTF-8");
        takePhoto(photo);
        // The seeded pic is "1", so any other value means the upload has replaced it.
        waitUntil(() -> !"1".equals(user1().get("pic").getAsString()));
        final String pic = user1().get("pic").getAsString();
        assertArrayEquals(photo, TestBackend.store().file(pic));
        // The cached avatar URL is then rebuilt from the new pic id with ApiUrls.getFileUrl.
        waitUntil(() -> UserManager.getInstance().getAvatarUrl().equals(ApiUrls.getFileUrl(pic)));
    }

    @Test
    public void galleryPickWithoutAFileUploadsNothing() throws Exception {
        // A camera upload comes first, so the pic is already a new value that the gallery pick
        // must leave alone.
        takePhoto("a photo".getBytes("UTF-8"));
        waitUntil(() -> !"1".equals(user1().get("pic").getAsString()));
        String pic = user1().get("pic").getAsString();
        click(settings.findViewById(R.id.avatar));
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从手机相册选择"));
        Intent gallery = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A picture the media provider knows no file of.
        shadowOf(settings).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The content URI resolves to no file, so once work settles, the stored pic is unchanged.
        settle();
        assertEquals(pic, user1().get("pic").getAsString());
    }

    @Test
    public void refusedAvatarUploadToasts() throws Exception {
        // With user 1's session ended, the server refuses the upload and the app shows a toast.
        endSession(1);
        takePhoto(new byte[]{1});
        waitToast("上传图片失败");
    }

    @Test
    public void leavingUploadsANewNickname() {
        ((EditText) settings.findViewById(R.id.editname)).setText("新名字 ");
        controller.pause();
        waitUntil(() -> "新名字".equals(user1().get("nickname").getAsString()));
    }

    @Test
    public void refusedNicknameToastsAndKeepsTheOldOne() {
        endSession(1);
        ((EditText) settings.findViewById(R.id.editname)).setText("新名字");
        controller.pause();
        waitToast("提交资料失败!");
        // When the upload is refused, UserManager keeps the old nickname 小厨娘.
        assertEquals("小厨娘", UserManager.getInstance().getNickName());
    }

    private FeedbackActivity sendFeedback(String text) {
        click(settings.findViewById(R.id.feedback));
        FeedbackActivity feedback = follow(settings);
        ((EditText) feedback.findViewById(R.id.edittext)).setText(text);
        click(feedback.findViewById(R.id.right_btn));
        return feedback;
    }

    @Test
    public void feedbackClosesOnceSent() {
        final FeedbackActivity feedback = sendFeedback("很好用");
        // The feedback screen finishes only after a successful send. The stored row is keyed by
        // uid 1.
        waitUntil(feedback::isFinishing);
        assertEquals("很好用", TestBackend.store().find("feedback", "uid", 1).get("content").getAsString());
    }

    @Test
    public void refusedFeedbackToastsAndStays() {
        endSession(1);
        FeedbackActivity feedback = sendFeedback("很好用");
        waitToast("提交反馈失败!");
        // When feedback is refused, the screen stays open so the text is not lost.
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void contactUsOpens() {
        click(settings.findViewById(R.id.contactus));
        assertTrue(follow(settings) instanceof ContactUsActivity);
    }

    @Test
    public void logoutClosesEveryScreenAndShowsLogin() {
        // A second open screen shows that logout finishes every screen, not just settings.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        click(settings.findViewById(R.id.logout));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("确认退出?", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
        click(dialog.findViewById(R.id.dialog_ok));
        // Confirming the dialog empties the login state: not logged in, empty token, avatar and
        // nickname, and no current user.
        assertFalse(UserManager.getInstance().isLogined());
        assertEquals("", UserManager.getInstance().getToken());
        assertEquals("", UserManager.getInstance().getAvatarUrl());
        assertNull(UserManager.getInstance().getCurrentUser());
        assertEquals("", UserManager.getInstance().getNickName());
        assertTrue(profile.isFinishing() && settings.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(settings));
        // Closing, the settings screen sends no nickname for the user who left.
        controller.pause();
        settle();
        assertNotEquals("提交资料失败!", latestToast());
    }

    @Test
    public void clearDataEmptiesTheCaches() throws Exception {
        // A file placed in FileUtils' temp dir must be deleted by the clear.
        File temp = new File(FileUtils.getTempDir(), "upload.jpeg");
        assertTrue(temp.createNewFile());
        final ImageLoader loader = ImageLoader.getInstance();
        final String avatar = UserManager.getInstance().getAvatarUrl();
        // The test waits until the avatar is in both the memory and disk caches of ImageLoader, so
        // clearing has something to remove.
        waitUntil(() -> !loader.getMemoryCache().keys().isEmpty() && loader.getDiskCache().get(avatar) != null);
        click(settings.findViewById(R.id.cleardata));
        assertEquals("缓存已清除", latestToast());
        assertFalse(temp.exists());
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        assertNull(loader.getDiskCache().get(avatar));
    }
}
