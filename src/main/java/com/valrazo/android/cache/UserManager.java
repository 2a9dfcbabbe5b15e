/*
 * Manages the signed-in user. The token, uid and avatar URL are kept in preferences, and the full
 * profile is kept only in memory in itemUser. Phone-code login and third-party login both store
 * the returned record through saveUser. The profile and avatar uploads send multipart OkHttp
 * requests and replace the record from the response while keeping the stored token.
 * refreshUserInfo reloads the profile by uid. Logged-in status comes only from the stored uid,
 * with -1 meaning none, so itemUser can be null while the user counts as logged in.
 */
package com.valrazo.android.cache;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.core.net.VolleyHelper;
import com.core.utils.PrefUtils;
import com.core.utils.Utils;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ApiUserDetail;
import com.valrazo.android.model.ItemUser;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp.zhy.http.okhttp.callback.ResultCallback;
import okhttp.zhy.http.okhttp.request.OkHttpRequest;

/**
 * 用户登陆状态管理类
 */
public class UserManager {

    /**
     * Preference keys shared by saveUser, refreshUserInfo, logout and the getters, so changing one
     * changes where existing installs find their saved login.
     */
    private static final String USER_TOKEN = "user_token";
    private static final String USER_AVATAR = "user_avatar";
    private static final String USER_ID = "user_id";

    private static UserManager sInstance;
    /**
     * In-memory profile, not persisted. It is null after a process restart until login or
     * refreshUserInfo fills it again.
     */
    private ItemUser itemUser;

    public static UserManager getInstance() {
        if (sInstance == null) {
            synchronized (UserManager.class) {
                if (sInstance == null) {
                    sInstance = new UserManager();
                }
            }
        }
        return sInstance;
    }

    private UserManager() {
    }

    /**
     * Requires itemUser to be non-null. The avatar is stored as a full file URL, or as an empty
     * value when pic is blank or "0".
     */
    private void saveUser() {
        PrefUtils.putString(ValrazoApplication.getInstance(), USER_TOKEN, itemUser.token);
        PrefUtils.putLong(ValrazoApplication.getInstance(), USER_ID, itemUser.uid);
        PrefUtils.putString(ValrazoApplication.getInstance(), USER_AVATAR,
                (TextUtils.isEmpty(itemUser.pic) || itemUser.pic.equals("0")) ? "" : ApiUrls.getFileUrl(itemUser.pic));
    }

    /**
     * 用户登陆
     *
     * @param phone      手机号
     * @param verifyCode 验证码
     */
    public void login(Context context, String phone, String verifyCode, final LoginListener listener) {
        // Sends the phone, the verification code and the device id, with os fixed to "1".
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", verifyCode);
        params.put("device", Utils.getDeviceId(context));
        params.put("os", "1");
        VolleyHelper.getInstance(context).add(
                new BaseRequest("http://203.0.113.125:3005/api/user/login", params,
                        new BaseCallback<ApiUserDetail>() {
                            @Override
                            public void onSuccess(ApiUserDetail result) {
                                // Replaces the in-memory user before persisting it, so listeners
                                // see both itemUser and the preferences already updated when
                                // onLogged(true) runs.
                                itemUser = result.dat;
                                saveUser();
                                if (listener != null) {
                                    listener.onLogged(true);
                                }
                            }

                            @Override
                            public void onFail() {
                                if (listener != null) {
                                    listener.onLogged(false);
                                }
                            }

                            @Override
                            public Class getResultClass() {
                                return ApiUserDetail.class;
                            }
                        }));
    }

    /**
     * 第三方登陆
     */
    public void loginThird(Context context, String id, int type, final LoginListener listener) {
        // Same request and success flow as login, but sends the external account id and the type
        // instead of phone and code.
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("type", type);
        params.put("device", Utils.getDeviceId(context));
        params.put("os", "1");
        VolleyHelper.getInstance(context).add(
                new BaseRequest("http://203.0.113.125:3005/api/user/login_third", params,
                        new BaseCallback<ApiUserDetail>() {
                            @Override
                            public void onSuccess(ApiUserDetail result) {
                                itemUser = result.dat;
                                saveUser();
                                if (listener != null) {
                                    listener.onLogged(true);
                                }
                            }

                            @Override
                            public void onFail() {
                                if (listener != null) {
                                    listener.onLogged(false);
                                }
                            }

                            @Override
                            public Class getResultClass() {
                                return ApiUserDetail.class;
                            }
                        }));

    }

    /**
     * 上传用户资料
     */
    public void uploadProfile(String filePath, String nickname, final ResultCallback callback) {
        if (filePath.startsWith("file://"))
            filePath = filePath.replace("file://", "");

        // The uid and token come from preferences. When nobody is logged in this sends uid -1 and
        // an empty token.
        String userId = String.valueOf(UserManager.getInstance().getUid());
        Map<String, String> param = new HashMap<>();
        param.put("uid", userId);
        param.put("nickname", nickname);
        param.put("_token", UserManager.getInstance().getToken());

        // The new nickname is applied locally before the upload, and the old one is kept so
        // onError can restore it. When itemUser is null, nothing changes locally.
        final String sourceNickname = itemUser!=null?itemUser.nickname:nickname;
        if(itemUser!=null){
            itemUser.nickname = nickname;
        }

        File file = new File(filePath);
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.url("http://203.0.113.125:3005/api/user/edit").params(param).headers(null).tag(this);
        // The picture is attached only for a non-empty path to an existing file, so a
        // nickname-only edit can pass a blank path.
        if(!TextUtils.isEmpty(filePath) && file.exists()){
            builder.files(new Pair<String, File>("pic", file));
        }
        builder.upload(new ResultCallback<ApiUserDetail>() {

            @Override
            public void onError(Request request, Exception e) {
                if(itemUser!=null){
                    itemUser.nickname = sourceNickname;
                }
                if (callback != null)
                    callback.onError(request, e);
            }

            @Override
            public void onResponse(ApiUserDetail result) {
                // A null result or dat leaves itemUser unchanged, but the caller's callback still
                // gets the result.
                if (result != null && result.dat != null) {
                    itemUser = result.dat;
                    // saveUser writes itemUser.token back to preferences, so the stored token is
                    // copied onto the new record first to keep it in place of whatever the
                    // response carried.
                    itemUser.token = UserManager.getInstance().getToken();
                    saveUser();
                }
                if (callback != null)
                    callback.onResponse(result);
            }
        });
    }

    /**
     * 上传头像
     */
    public void editPorifle(String filePath, final ResultCallback callback) {
        // Same upload as uploadProfile but without a nickname. It always attaches the file without
        // checking that it exists, and makes no local change before the response.
        if (filePath.startsWith("file://"))
            filePath = filePath.replace("file://", "");

        String userId = String.valueOf(UserManager.getInstance().getUid());
        Map<String, String> param = new HashMap<>();
        param.put("uid", userId);
        param.put("_token", UserManager.getInstance().getToken());

        File file = new File(filePath);

        new OkHttpRequest.Builder().url("http://203.0.113.125:3005/api/user/edit").params(param)
                .headers(null).tag(this).files(new Pair<String, File>("pic", file))
                .upload(new ResultCallback<ApiUserDetail>() {

                    @Override
                    public void onError(Request request, Exception e) {

                        if (callback != null)
                            callback.onError(request, e);
                    }

                    @Override
                    public void onResponse(ApiUserDetail result) {
                        if (result != null && result.dat != null) {
                            itemUser = result.dat;
                            itemUser.token = UserManager.getInstance().getToken();
                            saveUser();
                        }
                        if (callback != null)
                            callback.onResponse(result);
                    }
                });

    }

    /**
     * Starts a background refresh when logged in but not loaded, yet still returns the current
     * value, which is null on that call. Callers must handle null and read again later.
     */
    public ItemUser getCurrentUser() {
        if (isLogined() && itemUser == null) {
            refreshUserInfo(ValrazoApplication.getInstance(), null);
        }
        return itemUser;
    }

    /**
     * 请求用户信息
     */
    public void refreshUserInfo(Context context, final LoginListener listener) {
        // The stored uid is sent under the key "uid2".
        String userId = String.valueOf(UserManager.getInstance().getUid());

        Map<String, Object> pInfo = new HashMap<>();
        pInfo.put("uid2", userId);
        VolleyHelper.getInstance(context)
                .add(BaseRequest.buildPost("http://203.0.113.125:3005/api/user/info", pInfo, new BaseCallback<ApiUserDetail>() {

                    @Override
                    public void onSuccess(ApiUserDetail result) {
                        // Only the avatar preference is rewritten; saveUser is not called, so the
                        // stored token and uid stay as they were.
                        itemUser = result.dat;
                        PrefUtils.putString(ValrazoApplication.getInstance(), USER_AVATAR,
                                (TextUtils.isEmpty(itemUser.pic) || itemUser.pic.equals("0")) ? "" : ApiUrls.getFileUrl(itemUser.pic));
                        if (listener != null) {
                            listener.onLogged(true);
                        }
                    }

                    @Override
                    public void onFail() {
                        if (listener != null) {
                            listener.onLogged(false);
                        }

                    }

                    @Override
                    public Class getResultClass() {
                        return ApiUserDetail.class;
                    }
                }));

    }

    /**
     * Resetting USER_ID to -1 is what makes isLogined return false. The token and avatar are
     * cleared to empty values.
     */
    public void logout() {
        itemUser = null;
        PrefUtils.putString(ValrazoApplication.getInstance(), USER_TOKEN, "");
        PrefUtils.putString(ValrazoApplication.getInstance(), USER_AVATAR, "");
        PrefUtils.putLong(ValrazoApplication.getInstance(), USER_ID, -1);
    }

    public boolean isLogined() {
        return getUid() != -1;
    }

    /**
     * Returns -1 when no uid has ever been saved.
     */
    public long getUid() {
        return PrefUtils.getLong(ValrazoApplication.getInstance(), USER_ID, -1);
    }

    public String getToken() {
        return PrefUtils.getString(ValrazoApplication.getInstance(), USER_TOKEN, "");
    }

    public String getAvatarUrl() {
        return PrefUtils.getString(ValrazoApplication.getInstance(), USER_AVATAR, "");
    }

    /**
     * Returns an empty nickname when the profile has not been loaded.
     */
    public String getNickName() {
        return itemUser != null ? itemUser.nickname : "";
    }

    /**
     * 将图片下载到本地
     */
    public void downloadAvatar(String avatarUrl, final DownloadAvatarListener listener) {
        // Uses a new OkHttpClient for each call. OkHttp runs enqueue callbacks on a background
        // thread, so listeners must hand off UI work themselves.
        final Request request = new Request.Builder().url(avatarUrl).build();
        final Call call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                if (listener != null) {
                    listener.onFail();
                }
            }

            @Override
            public void onResponse(Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                // 储存下载文件的目录
                String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = null;
                try {
                    // A non-2xx status becomes an IOException, so it reaches onFail through the
                    // same catch as stream errors.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    is = response.body().byteStream();
                    // Always writes to the same avatar.png in the external storage root, so each
                    // download replaces the previous file.
                    file = new File(SDPath, "avatar.png");
                    fos = new FileOutputStream(file);
                    // Copies the body in 2048-byte chunks until read returns -1 at end of stream.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                    }
                    fos.flush();
                    if (listener != null) {
                        listener.onComplete(file.getAbsolutePath());
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onFail();
                    }
                } finally {
                    if (is != null)
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    if (fos != null)
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                }
            }
        });
    }

    /**
     * Receives true when the request returned a user record and false when the request failed.
     */
    public interface LoginListener {
        void onLogged(boolean success);
    }

    /**
     * onComplete gets the absolute path of the saved file; onFail gets no details about the error.
     */
    public interface DownloadAvatarListener {
        void onComplete(String filePath);

        void onFail();
    }

}
