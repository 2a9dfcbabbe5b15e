package com.valrazo.android.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.core.utils.Utils;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.fragment.CommentListFragment;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller of the comment edit panel (EditText et_comment and Button btn_send). It is not a
 * View itself: the panel it wraps starts hidden, show() reveals it with the keyboard and hide()
 * hides both. Send posts the comment for the type (recipe, post or show) and its id.
 */
public class EditCommentView implements View.OnClickListener, TextWatcher {

    public interface onCommentListener {
        void onCommentSent();

        void onCommentChange(String comment);
    }

    private View mEditPanel;
    private EditText mEditText;
    private int mType;
    private long mTypeId;
    private onCommentListener mListener;

    public EditCommentView(View editPanel, int type, long typeId, onCommentListener listener) {
        mEditPanel = editPanel;
        mType = type;
        mTypeId = typeId;
        mListener = listener;
        mEditText = (EditText) editPanel.findViewById(R.id.et_comment);
        mEditText.addTextChangedListener(this);
        editPanel.findViewById(R.id.btn_send).setOnClickListener(this);
        mEditPanel.setVisibility(View.GONE);
    }

    public void show() {
        mEditPanel.setVisibility(View.VISIBLE);
        mEditText.requestFocus();
        // Delayed, so the keyboard is asked for once the panel is laid out.
        Utils.showInputMethodWithDelay((Activity) mEditPanel.getContext(), mEditText);
    }

    public void hide() {
        Utils.hideInputMethod((Activity) mEditPanel.getContext(), mEditText);
        mEditPanel.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        String content = mEditText.getText().toString().trim();
        // An empty comment is not sent.
        if (content.length() == 0) {
            return;
        }
        String url;
        Map<String, Object> params = new HashMap<>();
        switch (mType) {
            case CommentListFragment.TYPE_RECIPE:
                url = "http://203.0.113.1:3005/api/recipe/com_add";
                params.put("reid", "" + mTypeId);
                break;
            case CommentListFragment.TYPE_POST:
                url = "http://203.0.113.1:3005/api/friend/com_add";
                params.put("frid", "" + mTypeId);
                break;
            case CommentListFragment.TYPE_SHOW:
                url = "http://203.0.113.1:3005/api/video/com_add";
                params.put("vid", "" + mTypeId);
                break;
            default:
                return;
        }
        params.put("content", content);
        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(BaseRequest.buildPost(url, params, new BaseCallback<ApiBase>() {
            @Override
            public void onSuccess(ApiBase result) {
                // Clearing the draft also reports the empty text through onCommentChange.
                mEditText.setText("");
                hide();
                mListener.onCommentSent();
            }

            @Override
            public void onFail() {
                ToastManager.show(mEditPanel.getContext(), R.string.comment_send_fail);
            }

            @Override
            public Class getResultClass() {
                return ApiBase.class;
            }
        }));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        mListener.onCommentChange(s.toString());
    }
}
