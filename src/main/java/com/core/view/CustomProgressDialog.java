package com.core.view;

import android.app.Dialog;
import android.content.Context;

import com.valrazo.R;

/**
 * The modal spinner behind BaseFragment.showLoading. It uses the same dialog style as
 * CustomDialog. Back cancels it; a touch outside does not.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.custom_progress_dialog);
        setCanceledOnTouchOutside(false);
    }
}
