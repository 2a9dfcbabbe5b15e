package com.valrazo.android.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrazo.R;

/**
 * Confirm dialog with a title, a content line, an OK and a cancel button. The setters return the
 * dialog for chaining; OK runs the caller's listener (which dismisses), cancel just dismisses.
 */
public class CommonDialog extends Dialog {
    private TextView mTitleView;
    private TextView mContentView;
    private View mOkButton;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.common_dialog);
        mTitleView = (TextView) findViewById(R.id.dialog_title);
        mContentView = (TextView) findViewById(R.id.dialog_content);
        mOkButton = findViewById(R.id.dialog_ok);
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mOkButton.setOnClickListener(dismissListener);
        findViewById(R.id.dialog_cancel).setOnClickListener(dismissListener);
    }

    /**
     * An overload of Dialog.setTitle(CharSequence), which returns void; a String literal picks this one.
     */
    public CommonDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }

    public CommonDialog setContent(String content) {
        mContentView.setText(content);
        return this;
    }

    /**
     * Replaces the default dismiss of the OK button; the listener dismisses the dialog itself.
     */
    public CommonDialog setOkListener(View.OnClickListener listener) {
        mOkButton.setOnClickListener(listener);
        return this;
    }
}
