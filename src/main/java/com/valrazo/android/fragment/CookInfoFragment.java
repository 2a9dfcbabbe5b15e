/*
 * Fetches one cook's profile, keyed by the id passed under KEY_CID, and shows the picture, name
 * and labelled details. onCreate reads the id and queues the request before any view exists.
 * initViews then inflates the layout and binds and sizes the views through updateCookInfo. The
 * response callback fills those views and keeps the record in mItemCook. A failed request changes
 * nothing, so the views stay as inflated.
 */
package com.valrazo.android.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.net.VolleyHelper;
import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ApiCookInfo;
import com.valrazo.android.model.ItemCook;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class CookInfoFragment extends BaseValrazoFragment {

    public static final String KEY_CID = "key_cid";

    private long mCid;
    private ItemCook mItemCook;

    ImageView ivCook;
    TextView tvName;
    TextView tvCountry;
    TextView tvAge;
    TextView tvLanguage;
    TextView tvJob;
    TextView tvInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments Bundle, since there is no null check here; a missing KEY_CID reads
        // as 0 and that id is still requested.
        mCid = getArguments().getLong(KEY_CID);

        Map<String, Object> params = new HashMap<>();
        // The id travels as its decimal text, so 42 is sent as "42".
        params.put("cid", mCid + "");

        // onSuccess writes to the view fields assigned in updateCookInfo, so initViews must have
        // run before a response is delivered.
        VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(new BaseRequest("http://203.0.113.10:3005/api/cook/info", params, new BaseCallback<ApiCookInfo>() {
            @Override
            public void onSuccess(ApiCookInfo result) {
                mItemCook = result.dat;
                ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(String.valueOf(mItemCook.getPic())), ivCook);
                tvName.setText(mItemCook.getName());
                // Each value is joined to a fixed label by string concatenation, so a null string
                // value shows as the text "null".
                tvCountry.setText("国籍:" + mItemCook.getCountry());
                tvAge.setText("年龄:" + mItemCook.getAge());
                tvLanguage.setText("语言:" + mItemCook.getLanguage());
                tvJob.setText("职业:" + mItemCook.getJob());
                tvInfo.setText("职业告白:" + mItemCook.getInfo());
            }

            @Override
            public void onFail() {

            }

            @Override
            public Class getResultClass() {
                return ApiCookInfo.class;
            }
        }));
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        // Inflating with a null root leaves the returned root without layout params, so the sizing
        // in updateCookInfo relies on the picture's parent being a view inside the layout rather
        // than its root.
        View ret = inflater.inflate(R.layout.cook_info, null);

        updateCookInfo(ret);
        return ret;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("");
    }

    /**
     * Only looks up the views and sizes the picture; the text and image come later from the
     * request callback.
     */
    private void updateCookInfo(View root) {
        ivCook = (ImageView) root.findViewById(R.id.cook_pic);

        // picture and its container are sized to screen width with a 5:4 ratio
        ViewGroup.LayoutParams params = ((View) ivCook.getParent()).getLayoutParams();
        params.width = Utils.getScreenWidth(getActivity());
        // Integer math truncates: a 1080 px screen gives 4320 / 5 = 864, and 1081 px gives 4324 /
        // 5 = 864 as well.
        params.height = (params.width * 4) / 5;

        params = ivCook.getLayoutParams();
        params.width = Utils.getScreenWidth(getActivity());
        params.height = (params.width * 4) / 5;

        tvName = (TextView) root.findViewById(R.id.tv_name);
        tvCountry = (TextView) root.findViewById(R.id.tv_country);
        tvAge = (TextView) root.findViewById(R.id.tv_age);
        tvLanguage = (TextView) root.findViewById(R.id.tv_language);
        tvJob = (TextView) root.findViewById(R.id.tv_job);
        tvInfo = (TextView) root.findViewById(R.id.tv_info);
    }
}
