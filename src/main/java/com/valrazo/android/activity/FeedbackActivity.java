/*
 * Lets the user send free-text feedback. A tap on the right button trims the text and pairs it
 * with the uid from UserManager. Both go as POST parameters through the shared Volley queue. A
 * success closes the screen; a failure shows a toast and leaves the text in place so the user can
 * retry.
 */
package com.valrazo.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.core.BaseActivity;
import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Declared final so the anonymous click listener can read the field; the text itself is
        // read when the button is tapped, not here.
        final EditText editText = (EditText) findViewById(R.id.edittext);
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = editText.getText().toString().trim();
                // The uid is turned into a String with String.valueOf before it goes into the map.
                String userId = String.valueOf(UserManager.getInstance().getUid());
                Map<String, Object> param = new HashMap<>();
                // The "" + prefix makes each map value a String; content can't be null here
                // because trim() always returns a String.
                param.put("uid", "" + userId);
                param.put("content", "" + content);
                // The queue is obtained with the application instance, not the activity.
                // getResultClass names ApiBase, which matches the type that onSuccess receives.
                VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(BaseRequest.buildPost("http://203.0.113.1:3005/api/user/feedback", param, new BaseCallback<ApiBase>() {
                    @Override
                    public Class getResultClass() {
                        return ApiBase.class;
                    }

                    @Override
                    public void onFail() {
                        ToastManager.show(FeedbackActivity.this, "提交反馈失败!");
                    }

                    @Override
                    public void onSuccess(ApiBase o) {
                        // The activity finishes only on success, so after a failure the typed
                        // feedback is still on screen.
                        finish();
                    }
                }));
            }
        });
    }
}
