/*
 * Signs the user in with a phone number and an SMS code, or with a third-party account through
 * UMShareAPI. On the phone path, requestCode checks the agreement box and the number, asks SMSSDK
 * for a code, and starts a resend countdown on mHandler; confirm checks again and calls
 * UserManager.login. On the social path, onComplete maps the platform to a type, calls
 * UserManager.loginThird, then downloads the avatar and uploads it with the nickname. Every
 * successful path sets RESULT_OK, launches MainActivity and finishes. The SMSSDK handler is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.valrazo.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.core.BaseActivity;
import com.core.utils.LogUtil;
import com.core.utils.ToastManager;
import com.core.utils.Utils;
import com.squareup.okhttp.Request;
import com.valrazo.R;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.model.ApiUserDetail;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Timer;

import okhttp.zhy.http.okhttp.callback.ResultCallback;

public class LoginActivity extends BaseActivity implements View.OnClickListener, UMAuthListener, TextWatcher {

    /**
     * Starts as true, so the agreement counts as accepted until the user taps the box; both
     * requestCode and confirm refuse to run while it is false.
     */
    private boolean isChecked = true;

    private Timer mTimer;

    private EditText mPhoneNumber;

    private EditText mVerifyCode;

    private TextView mRequestText;

    private TextView mConfirmButton;

    private ImageView mCheckImage;

    // Counts down the resend delay, one message per second
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what holds the seconds left. Each message shows that number and posts what - 1
            // one second later. At 0 the request button is enabled again and its label restored.
            int i = msg.what;
            if (i == 0) {
                mRequestText.setEnabled(true);
                mRequestText.setText(R.string.reqeust_code);
            } else {
                mRequestText.setText(i + "s后可以重发");
                this.sendEmptyMessageDelayed(i - 1, 1000);
            }

        }
    };

    /**
     * SMSSDK callbacks only log here. For any result other than SMSSDK.RESULT_COMPLETE, data is
     * cast to Throwable and printed.
     */
    EventHandler eh = new EventHandler() {

        @Override
        public void afterEvent(int event, int result, Object data) {
            LogUtil.d("test", event + "|" + result);
            switch (event) {
                case SMSSDK.EVENT_GET_VERIFICATION_CODE:
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        if (data instanceof Boolean) {
                            if ((boolean) data) {

                            }
                        }
                    } else {

                    }
                    break;
            }
            if (result != SMSSDK.RESULT_COMPLETE) {
                ((Throwable) data).printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any code can be requested, and paired with the unregister call in
        // onDestroy.
        SMSSDK.registerEventHandler(eh);
        setContentView(R.layout.login_activity);
        mPhoneNumber = (EditText) findViewById(R.id.phone);
        mVerifyCode = (EditText) findViewById(R.id.verify_code);
        mCheckImage = (ImageView) findViewById(R.id.lisence_check);
        mRequestText = (TextView) findViewById(R.id.request_code);
        mConfirmButton = (TextView) findViewById(R.id.confirm);
        mRequestText.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
        mVerifyCode.addTextChangedListener(this);
        findViewById(R.id.skip).setOnClickListener(this);
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.wb).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.check_container).setOnClickListener(this);
        // Confirm starts disabled. requestCode enables it, and afterTextChanged enables or
        // disables it by the length of the code field.
        mConfirmButton.setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SMSSDK.unregisterEventHandler(eh);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_container:
                toggleChecked();
                break;
            case R.id.wx:
                // Because this activity is passed as the listener, the platform's result comes
                // back to onComplete, onError or onCancel below.
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
                break;
            case R.id.wb:
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, this);
                break;
            case R.id.qq:
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, this);
                break;
            case R.id.skip:
                finish();
                break;
            case R.id.request_code:
                requestCode();
                break;
            case R.id.confirm:
                confirm();
                break;
            default:
                break;
        }
    }

    private void confirm() {
        String phoneNumber = mPhoneNumber.getText().toString().trim();
        // The checks run in order: agreement, phone format, then a non-empty code. The first one
        // that fails shows a toast and returns without calling UserManager.
        if (!isChecked) {
            ToastManager.show(this, "请先同意《注册用户协议》");
            return;
        }
        if (!Utils.isMobilePhoneNumber(phoneNumber)) {
            ToastManager.show(this, "请输入有效的手机号码");
            return;
        }
        String verifyCode = mVerifyCode.getText().toString().trim();
        if (TextUtils.isEmpty(verifyCode)) {
            ToastManager.show(this, "请输入验证码");
            return;
        }

        UserManager.getInstance().login(this, phoneNumber, verifyCode, new UserManager.LoginListener() {
            @Override
            public void onLogged(boolean isSuccess) {
                // A failed login does nothing here, so the activity stays open for another try.
                if (isSuccess) {
                    LoginActivity.this.setResult(RESULT_OK);
                    MainActivity.launch(LoginActivity.this);
                    finish();
                }
            }
        });
    }

    private void requestCode() {
        String phoneNumber = mPhoneNumber.getText().toString().trim();
        if (!isChecked) {
            ToastManager.show(this, "请先同意《注册用户协议》");
            return;
        }
        if (!Utils.isMobilePhoneNumber(phoneNumber)) {
            ToastManager.show(this, "请输入有效的手机号码");
            return;
        }
        // The SMS request is fired without waiting; its result reaches only the logging handler
        // eh.
        SMSSDK.getVerificationCode("86", phoneNumber);
        // Posting to the view's queue runs the enabling and the countdown on the UI thread after
        // this click returns. They run whether or not the SMS request later succeeds.
        mPhoneNumber.post(new Runnable() {
            @Override
            public void run() {
                mConfirmButton.setEnabled(true);
                startTimer();
            }
        });
    }

    private void startTimer () {
        mRequestText.setEnabled(false);
        // Starting at 59 shows the label "59s" first. The handler then counts down once a second
        // and re-enables the button when the count reaches 0.
        mHandler.sendEmptyMessage(59);
    }

    private void toggleChecked() {
        isChecked = !isChecked;
        if (isChecked) {
            mCheckImage.setImageResource(R.drawable.checked);
        } else {
            // Unchecking clears the image with a null bitmap, and checking again restores the
            // checked drawable.
            mCheckImage.setImageBitmap(null);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Four characters or more enable confirm. Editing the code below four disables it again,
        // even after requestCode enabled it.
        if (editable.length() >= 4) {
            mConfirmButton.setEnabled(true);
        } else {
            mConfirmButton.setEnabled(false);
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
        Log.i("valrazo", "onComplete action=" + action);
        for (String key : map.keySet()) {
            Log.i("valrazo", "onComplete valrazo key = " + key);
        }
        // The id defaults to the "uid" value, but for WeChat it is replaced by "unionid". The type
        // is 0 for QQ, 1 for WEIXIN and 2 for SINA; any other platform keeps the initial 0, the
        // same as QQ.
        String id = map.get("uid");
        final String nickname = map.get("screen_name");
        final String avatarUrl = map.get("profile_image_url");
        int type = 0;
        if (share_media == SHARE_MEDIA.QQ) {
            type = 0;
        } else if (share_media == SHARE_MEDIA.WEIXIN) {
            type = 1;
            id = map.get("unionid");
        } else if (share_media == SHARE_MEDIA.SINA) {
            type = 2;
        }

        UserManager.getInstance().loginThird(this, id, type, new UserManager.LoginListener() {
            @Override
            public void onLogged(boolean isSuccess) {
                if (isSuccess) {
                    // nickname and avatarUrl are final so these nested callbacks can use them. The
                    // profile upload still runs when the avatar download fails, with an empty path
                    // in place of the file.
                    UserManager.getInstance().downloadAvatar(avatarUrl, new UserManager.DownloadAvatarListener() {
                        @Override
                        public void onComplete(String path) {
                            LoginActivity.this.uploadProfile(path, nickname);
                        }

                        @Override
                        public void onFail() {
                            LoginActivity.this.uploadProfile("", nickname);
                        }
                    });
                } else {
                    ToastManager.show(LoginActivity.this, "登录失败!");
                }
            }
        });
    }

    @Override
    public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
        Log.e("valrazo", "onError action=" + action);
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int action) {
        Log.e("valrazo", "onCancel action=" + action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("valrazo", "onActivityResult requestCode=" + requestCode);
        // The result is passed to UMShareAPI so it can complete the authorization that
        // getPlatformInfo started; the QQ-specific handler is called first.
        UMShareAPI.get(this).HandleQQError(this, requestCode, this);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    private void uploadProfile(String headerPath, String nickName) {
        // The third-party login has already succeeded, so both upload outcomes lead to the same
        // exit: RESULT_OK, MainActivity, finish. An upload error is not shown to the user.
        UserManager.getInstance().uploadProfile(headerPath, nickName, new ResultCallback<ApiUserDetail>() {
            @Override
            public void onError(Request request, Exception e) {
                LoginActivity.this.setResult(RESULT_OK);
                MainActivity.launch(LoginActivity.this);
                finish();
            }

            @Override
            public void onResponse(ApiUserDetail response) {
                LoginActivity.this.setResult(RESULT_OK);
                MainActivity.launch(LoginActivity.this);
                finish();
            }
        });
    }

}
