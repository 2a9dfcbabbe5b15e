package com.valrazo.android;

import android.app.Activity;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    private LoginActivity login;

    private TextView view(int id) {
        return (TextView) login.findViewById(id);
    }

    /** Taps the view and returns the toast it leads to, once ToastManager may show the next. */
    private String toastAfter(int id) {
        ShadowToast.reset();
        click(login.findViewById(id));
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return latestToast() != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return ShadowToast.getTextOfLatestToast();
    }

    private void waitFinished() {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
    }

    @Test
    public void phoneLoginChecksInputCountsDownAndLogsIn() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(R.id.phone).setText("13800000001");
        view(R.id.verify_code).setText("1234");
        click(login.findViewById(R.id.check_container));
        assertEquals("请先同意《注册用户协议》", toastAfter(R.id.confirm));
        click(login.findViewById(R.id.check_container));
        view(R.id.phone).setText("1380000000");
        assertEquals("请输入有效的手机号码", toastAfter(R.id.confirm));

        view(R.id.phone).setText("13800000001");
        view(R.id.verify_code).setText("");
        click(view(R.id.request_code));
        assertEquals("59s后可以重发", view(R.id.request_code).getText().toString());
        assertFalse(view(R.id.request_code).isEnabled());
        assertEquals("请输入验证码", toastAfter(R.id.confirm));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(view(R.id.request_code).isEnabled());
        assertEquals(login.getString(R.string.reqeust_code), view(R.id.request_code).getText().toString());

        view(R.id.verify_code).setText("1234");
        click(view(R.id.confirm));
        waitFinished();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, UserManager.getInstance().getUid());
        assertEquals("token-1", UserManager.getInstance().getToken());
        assertEquals(ApiUrls.getFileUrl("1"), UserManager.getInstance().getAvatarUrl());
    }

    @Test
    public void refusedLoginLeavesTheScreen() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        view(R.id.phone).setText("13800abcdef");
        view(R.id.verify_code).setText("1234");
        click(view(R.id.confirm));
        Thread.sleep(1000);
        idle();
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(UserManager.getInstance().isLogined());
    }

    @Test
    public void weixinLoginUploadsThePlatformProfile() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.wx));
        waitFinished();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        JsonObject user;
        synchronized (TestBackend.store()) {
            user = TestBackend.store().user(UserManager.getInstance().getUid());
        }
        assertTrue(user.get("nickname").getAsString().startsWith("weixin_"));
        String pic = user.get("pic").getAsString();
        assertEquals(ApiUrls.getFileUrl(pic), UserManager.getInstance().getAvatarUrl());
        byte[] served = Files.readAllBytes(Paths.get(StubServer.class.getResource("/files/0.png").toURI()));
        assertArrayEquals(served, TestBackend.store().file(pic));
    }

    @Test
    @Config(shadows = NoUnionidAccount.class)
    public void refusedThirdLoginToasts() {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("登录失败!", toastAfter(R.id.wx));
        assertFalse(login.isFinishing());
    }

    /** Sign-in through a WeChat app that is bound to no open-platform account: no unionid comes back. */
    @Implements(UMShareAPI.class)
    public static class NoUnionidAccount {
        @Implementation
        protected void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
            Map<String, String> account = new HashMap<String, String>();
            account.put("uid", "openid-1");
            account.put("screen_name", "wx");
            listener.onComplete(platform, 2, account);
        }
    }
}
