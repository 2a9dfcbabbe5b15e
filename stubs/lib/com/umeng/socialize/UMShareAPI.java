// Stand-in for the UMeng social SDK (com.umeng.socialize), an outside sign-in service. No platform
// app is asked: the account of a platform is the one this device has there, derived from its id.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sign-in through a platform: getPlatformInfo answers onComplete with this device's account
 * there (uid/openid, unionid for WEIXIN, screen_name, profile_image_url).
 */
public class UMShareAPI {

    /** UMAuthListener action of a profile request. */
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI sInstance;

    private final Context mContext;

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI(context);
        }
        return sInstance;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String uid = hash(platform.name() + ":" + deviceId());
        final Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uid);
        map.put("openid", uid);
        if (platform == SHARE_MEDIA.WEIXIN) {
            map.put("unionid", hash("unionid:" + uid));
        }
        map.put("screen_name", platform.name().toLowerCase() + "_" + uid.substring(0, 6));
        map.put("profile_image_url", "http://203.0.113.1:3005/api/file/0");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, ACTION_GET_PROFILE, map);
            }
        });
    }

    /** Nothing to do: no QQ activity is started. */
    public void HandleQQError(Activity activity, int requestCode, UMAuthListener listener) {
    }

    /** Nothing to do: no platform activity is started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Settings.Secure.ANDROID_ID, or, where the device has none, an id made once and kept.
     */
    private String deviceId() {
        String id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = mContext.getSharedPreferences("umeng_device", Context.MODE_PRIVATE);
            id = sp.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                sp.edit().putString("id", id).apply();
            }
        }
        return id;
    }

    private static String hash(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
