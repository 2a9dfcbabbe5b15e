/*
 * Shows one event from the fragment arguments and lets the user book it. onCreate reads the event
 * before initViews builds the views from it. The join button either opens LoginActivity with
 * request code 2 or, for a logged-in user, starts ConfirmOrderFragment in a new
 * FragmentContainerActivity with the same event object, its num raised to at least 1.
 */
package com.valrazo.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.activity.LoginActivity;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemAcitivity;

/**
 * Detail page of one event passed under "key_act": its picture, title, place, price and text, and
 * a join button that opens ConfirmOrderFragment with the event once the user is logged in.
 */
public class ActivityDetailFragment extends BaseValrazoFragment {

    private ItemAcitivity mItemActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold an ItemAcitivity under this key; every view filled in initViews
        // reads from it.
        mItemActivity = (ItemAcitivity) getArguments().getSerializable("key_act");
    }

    @Override
    protected View initViews(LayoutInflater inflater) {
        View ret = inflater.inflate(R.layout.activity_detail, null);
        ImageView pic = (ImageView) ret.findViewById(R.id.act_pic);
        // Full screen width at 3:2, as in the event list.
        ViewGroup.LayoutParams params = pic.getLayoutParams();
        params.width = Utils.getScreenWidth(getActivity());
        // Two thirds of the width, e.g. a 1080 px wide screen gives a 720 px high picture.
        params.height = params.width * 2 / 3;
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(mItemActivity.fid), pic, ValrazoApplication.getInstance().getMainOptions());
        ((TextView) ret.findViewById(R.id.tv_title)).setText(mItemActivity.title);
        ((TextView) ret.findViewById(R.id.tv_address)).setText(mItemActivity.address);
        ((TextView) ret.findViewById(R.id.tv_info)).setText(mItemActivity.info);
        ((TextView) ret.findViewById(R.id.tv_price)).setText("￥ " + String.format("%.2f", mItemActivity.price / 100.0));
        ret.findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.getInstance().isLogined()) {
                    // Started from the fragment, so the result is routed back to this fragment and
                    // not through the container activity's own hand-off.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 2);
                } else {
                    // One place at least, as GoodsDetailFragment does for buy-now.
                    if (mItemActivity.num <= 0) {
                        // The count is set on mItemActivity itself, so it also stays set on this
                        // page after the order screen opens.
                        mItemActivity.num = 1;
                    }
                    Bundle args = new Bundle();
                    args.putSerializable(ConfirmOrderFragment.KEYARG_ITEMACTIVITY, mItemActivity);
                    // The order opens in its own container activity; the event travels as a
                    // Serializable argument.
                    FragmentContainerActivity.startFragment(getActivity(), ConfirmOrderFragment.class.getName(), args);
                }
            }
        });
        return ret;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("食遇");
    }
}
