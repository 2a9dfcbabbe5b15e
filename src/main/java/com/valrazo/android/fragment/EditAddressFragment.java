/*
 * Shows a form for one delivery address, prefilled from the arguments, and sends it to the server
 * either as a new address or as an edit of an existing one. initViews reads the arguments into
 * fields, fills the four text fields and wires the confirm row. Each tap builds a request from the
 * current text and the logged-in user's id. The KEY_IS_Add flag chooses both the endpoint and
 * whether the address id is sent.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.core.net.VolleyHelper;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class EditAddressFragment extends BaseValrazoFragment {

    public static final String KEY_AID = "key_aid";
    public static final String KEY_NAME = "key_name";
    public static final String KEY_MAIL = "key_mail";
    public static final String KEY_PHONE = "key_phone";
    public static final String KEY_ADDRESS = "key_address";
    public static final String KEY_IS_Add = "key_is_add";

    private int mAid;
    private String mName;
    private String mMail;
    private String mPhone;
    private String mAddress;
    private boolean isAdd;

    private EditText etName;
    private EditText etPhone;
    private EditText etMail;
    private EditText etAddress;
    private LinearLayout llConfirm;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("编辑收货地址");
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        // Without arguments every field keeps its default: mAid 0, the strings null and isAdd
        // false, so a confirm goes to the edit endpoint with aid 0.
        if (getArguments() != null) {
            // The id must be stored with putInt; a value put under another type reads back as 0.
            mAid = getArguments().getInt(KEY_AID);
            mName = getArguments().getString(KEY_NAME);
            mMail = getArguments().getString(KEY_MAIL);
            mPhone = getArguments().getString(KEY_PHONE);
            mAddress = getArguments().getString(KEY_ADDRESS);
            isAdd = getArguments().getBoolean(KEY_IS_Add);
        }
        View view = inflater.inflate(R.layout.edit_address_info, null);

        etName = (EditText) view.findViewById(R.id.et_name);
        etPhone = (EditText) view.findViewById(R.id.et_phone);
        etMail = (EditText) view.findViewById(R.id.et_mail);
        etAddress = (EditText) view.findViewById(R.id.et_address);

        // A null argument leaves the field empty.
        etName.setText(mName);
        etPhone.setText(mPhone);
        etMail.setText(mMail);
        etAddress.setText(mAddress);

        llConfirm = (LinearLayout) view.findViewById(R.id.ll_confirm);
        llConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is rebuilt on every tap from what the fields hold at that moment, not
                // from the values read out of the arguments.
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("uid", UserManager.getInstance().getUid());
                // Values are trimmed, so a field holding only spaces is sent as an empty string.
                params.put("name", etName.getText().toString().trim());
                params.put("tel", etPhone.getText().toString().trim());
                params.put("mail", etMail.getText().toString().trim());
                params.put("details", etAddress.getText().toString().trim());
                // For example, isAdd true posts uid, name, tel, mail and details to address_add;
                // isAdd false also adds aid and posts to address_edit.
                if (!isAdd) {
                    params.put("aid", mAid);
                }
                VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(new BaseRequest(isAdd ?
                        "http://203.0.113.10:3005/api/user/address_add" : "http://203.0.113.10:3005/api/user/address_edit", params, new BaseCallback<ApiBase>() {
                    @Override
                    public void onSuccess(ApiBase result) {
                        // Success closes the host activity, unless the user has left it already. On
                        // failure nothing happens and the entered text stays in the form.
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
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
        });
        return view;
    }
}
