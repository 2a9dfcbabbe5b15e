/*
 * Tests logging in by phone and SMS code, reached from the home screen, including its input checks
 * and the resend countdown. It also covers a login the server refuses, a WeChat login that uploads
 * the platform profile and avatar, and a WeChat login whose account has no unionid, which the
 * NoUnionidAccount shadow supplies. The login field holds the activity under test, and view and
 * toastAfter read from it, so each test assigns it first. Success shows as the activity finishing
 * with RESULT_OK and starting MainActivity, and in the user held by UserManager.
 */
package com.valrazo.android;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.valrazo.R;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.activity.MainActivity;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.test.AppTest;
import com.valrazo.stub.StubServer;
import com.valrazo.test.TestBackend;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in by phone and SMS code (from home), and through WeChat. */
public class LoginTest extends AppTest {

    /**
     * Assigned by each test before view() or toastAfter() are used.
     */
    private LoginActivity login;

    private TextView view(int id) {
        return (TextView) login.findViewById(id);
    }

    /** Taps the view and waits for the toast it leads to. */
    private void toastAfter(int id, String toast) {
        click(login.findViewById(id));
        waitToast(toast);
    }

    @Test
    public void phoneLoginChecksInputCountsDownAndLogsIn() {
        MainActivity home = home();
        click(home.findViewById(R.id.shopchart));
        // Tapping shopchart must start LoginActivity for a result. Reading it here takes that
        // intent off the queue, so the next read returns the avatar's intent.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
        click(home.findViewById(R.id.main_avatar));
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The avatar tap starts the login with request code 2, and that intent is the one shown.
        assertEquals(2, started.requestCode);
        login = show(LoginActivity.class, started.intent);
        view(R.id.phone).setText("13800000001");
        view(R.id.verify_code).setText("1234");
        // The first tap on check_container leaves the agreement unticked, as the toast shows. The
        // second tap ticks it again.
        click(login.findViewById(R.id.check_container));
        toastAfter(R.id.confirm, "请先同意《注册用户协议》");
        click(login.findViewById(R.id.check_container));
        // A 10-digit number is rejected before any request is made.
        view(R.id.phone).setText("1380000000");
        toastAfter(R.id.confirm, "请输入有效的手机号码");

        view(R.id.phone).setText("13800000001");
        view(R.id.verify_code).setText("");
        // With a valid number, requesting a code starts the countdown at once: the button reads
        // 59s and is disabled.
        click(view(R.id.request_code));
        assertEquals("59s后可以重发", view(R.id.request_code).getText().toString());
        assertFalse(view(R.id.request_code).isEnabled());
        toastAfter(R.id.confirm, "请输入验证码");
        // After 60 simulated seconds the countdown is over, and the button is enabled again with
        // its normal text.
        idle(60000);
        assertTrue(view(R.id.request_code).isEnabled());
        assertEquals(login.getString(R.string.reqeust_code), view(R.id.request_code).getText().toString());

        view(R.id.verify_code).setText("1234");
        click(view(R.id.confirm));
        // The activity finishing is the signal that the login round trip is done.
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MainActivity.class.getName(), started(login));
        // The stub answers for this number with uid 1 and token-1, and the avatar URL is built
        // from file id "1".
        assertEquals(1, UserManager.getInstance().getUid());
        assertEquals("token-1", UserManager.getInstance().getToken());
        assertEquals(ApiUrls.getFileUrl("1"), UserManager.getInstance().getAvatarUrl());
    }

    @Test
    public void refusedLoginLeavesTheScreen() {
        // The activity is built directly, without home. The stub refuses a phone number containing
        // letters.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(R.id.phone).setText("13800abcdef");
        view(R.id.verify_code).setText("1234");
        click(view(R.id.confirm));
        // After the refused reply the screen stays open, starts nothing and leaves the user logged
        // out.
        settle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserManager.getInstance().isLogined());
    }

    @Test
    public void weixinLoginUploadsThePlatformProfile() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.wx));
        waitUntil(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MainActivity.class.getName(), started(login));
        JsonObject user;
        // The user row is read while holding the store's monitor.
        synchronized (TestBackend.store()) {
            user = TestBackend.store().user(UserManager.getInstance().getUid());
        }
        // A nickname beginning with weixin_ shows that the platform profile was registered.
        assertTrue(user.get("nickname").getAsString().startsWith("weixin_"));
        String pic = user.get("pic").getAsString();
        assertEquals(ApiUrls.getFileUrl(pic), UserManager.getInstance().getAvatarUrl());
        // The uploaded avatar must match byte for byte the picture that the stub server serves
        // from /files/0.png.
        byte[] served = Files.readAllBytes(Paths.get(StubServer.class.getResource("/files/0.png").toURI()));
        assertArrayEquals(served, TestBackend.store().file(pic));
    }

    @Test
    @Config(shadows = NoUnionidAccount.class)
    public void refusedThirdLoginToasts() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        toastAfter(R.id.wx, "登录失败!");
        assertFalse(login.isFinishing());
    }

    /** Sign-in through a WeChat app that is bound to no open-platform account: no unionid comes back. */
    @Implements(UMShareAPI.class)
    public static class NoUnionidAccount {
        @Implementation
        protected void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
            // The account map has a uid and a screen_name but no unionid, and it is handed
            // straight to the listener's onComplete.
            Map<String, String> account = new HashMap<String, String>();
            account.put("uid", "openid-1");
            account.put("screen_name", "wx");
            listener.onComplete(platform, 2, account);
        }
    }
}
