/*
 * Sends a like for a post to the server and, once the server accepts it, updates the post and its
 * counter view on screen. A single lazily created instance comes from getInstance. The request
 * goes onto the app-wide Volley queue, and the success callback changes both the model object and
 * the TextView that was passed in.
 */
package com.valrazo.android.cache;

import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ItemPost;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class PraiseManager {

    private static PraiseManager sInstance;

    /**
     * Double-checked locking, so concurrent first callers still end up sharing a single instance.
     */
    public static PraiseManager getInstance() {
        if (sInstance == null) {
            synchronized (PraiseManager.class) {
                if (sInstance == null) {
                    sInstance = new PraiseManager();
                }
            }
        }
        return sInstance;
    }

    private PraiseManager() {
    }

    /**
     * 点赞文章
     */
    public void praisePost(final TextView praiseView, final ItemPost data) {
        // Builds the request from the post's frid, sent as a string, with type fixed to "0".
        Map<String, Object> params = new HashMap<>();
        params.put("id", data.frid + "");
        params.put("type", "0");
        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(new BaseRequest("http://203.0.113.125:3005/api/user/agree", params, new BaseCallback<ApiBase>() {
            @Override
            public void onSuccess(ApiBase result) {
                ToastManager.show(ValrazoApplication.getInstance(), "点赞成功");
                // Updates the passed ItemPost itself, so any other view bound to the same object
                // shows the new count. Example: agree_count 4 becomes 5 and the view shows "5".
                data.agree_count++;
                praiseView.setText(data.agree_count + "");

                // Posting to the view queues the animation on the view's UI thread after the text
                // change has been handled, instead of starting it inside the callback.
                praiseView.post(new Runnable() {
                    @Override
                    public void run() {
                        praiseView.startAnimation(AnimationUtils.loadAnimation(praiseView.getContext(), R.anim.praise));
                    }
                });
            }

            @Override
            public void onFail() {

            }

            @Override
            public Class getResultClass() {
                return ApiBase.class;
            }
        }));
    }

}
