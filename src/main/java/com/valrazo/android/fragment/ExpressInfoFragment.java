/*
 * initViews reads the order id, inflates the layout and queues the request in one step, so a
 * request is sent each time the view is built. On success the callback stores the tracking number
 * and the carrier and writes both into one text view. On failure the text stays as inflated.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.core.net.VolleyHelper;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.model.ApiExpressInfo;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Requests the express details for the order id passed under KEY_OID and shows the carrier and
 * tracking number.
 */
public class ExpressInfoFragment extends BaseValrazoFragment {

    public static final String KEY_OID = "key_oid";

    private long mOid;
    private String logisticCode;
    private String mMail;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("快递详情");
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        // Without arguments mOid stays 0 and is still sent as the order id.
        if (getArguments() != null) {
            mOid = getArguments().getLong(KEY_OID);
        }

        // Final so the callback can find the text view in this layout once the response arrives.
        final View view = inflater.inflate(R.layout.express_info, null);

        Map<String, Object> params = new HashMap<>();
        params.put("uid", UserManager.getInstance().getUid());
        params.put("oid", mOid);
        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(new BaseRequest("http://203.0.113.10:3005/api/express/info", params, new BaseCallback<ApiExpressInfo>() {
            @Override
            public void onSuccess(ApiExpressInfo result) {
                // For example, a carrier "X" and code "123" display as two lines: the carrier
                // after its label, then the tracking number after its label.
                logisticCode = result.dat.logisticCode;
                mMail = result.dat.mail;
                ((TextView) view.findViewById(R.id.tv_express_info)).setText("快递公司: " + mMail + "\n运单号: " + logisticCode);
            }

            @Override
            public void onFail() {

            }

            @Override
            public Class getResultClass() {
                return ApiExpressInfo.class;
            }
        }));
        return view;
    }
}
