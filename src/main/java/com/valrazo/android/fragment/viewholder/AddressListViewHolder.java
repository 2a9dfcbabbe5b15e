/*
 * Binds an ItemAddress to an address_list_item row and wires three taps. Edit copies the fields
 * into a bundle. Delete posts the aid with a BaseRequest on the shared VolleyHelper queue, and
 * only on success removes the item from the adapter's list and redraws. Choosing the row puts the
 * address into an Intent for the hosting FragmentContainerActivity. Each listener is set again on
 * every bind, so a recycled row acts on the address it currently shows.
 */
package com.valrazo.android.fragment.viewholder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.fragment.EditAddressFragment;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ItemAddress;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Address row. The edit button opens EditAddressFragment, the delete button deletes the address on
 * the server and drops the row, and tapping the row hands this address back to the previous screen.
 */
public class AddressListViewHolder extends BaseViewHolder<ItemAddress> {
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvAddress;
    private TextView tvDelete;
    private TextView tvEdit;
    private View parent;
    /**
     * Extra key under which the chosen address is returned; whatever reads the result must use the
     * same key.
     */
    public static final String KEY_ITEMADDRESS = "item_address";

    @Override
    public View createView(Context c, int type) {
        View ret = View.inflate(c, R.layout.address_list_item, null);
        // Kept as the row root so updateView can tag it and listen for taps on the whole row.
        parent = ret;
        tvName = (TextView) ret.findViewById(R.id.tv_name);
        tvPhone = (TextView) ret.findViewById(R.id.tv_phone);
        tvAddress = (TextView) ret.findViewById(R.id.tv_address);
        tvDelete = (TextView) ret.findViewById(R.id.tv_delete);
        tvEdit = (TextView) ret.findViewById(R.id.tv_edit);
        return ret;
    }

    @Override
    public void updateView(final BaseListController.MyAdapter adapter, final ItemAddress itemAddress, int type, int position) {
        tvName.setText(itemAddress.getName());
        tvPhone.setText(itemAddress.getTel());
        tvAddress.setText(itemAddress.getDetails());
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putString("key_name", itemAddress.getName());
                args.putString("key_phone", itemAddress.getTel());
                args.putString("key_mail", itemAddress.getMail());
                args.putString("key_address", itemAddress.getDetails());
                // The aid goes in as an int and the other fields as strings; the edit screen must
                // read them back under these key_ names with the same types.
                args.putInt("key_aid", itemAddress.getAid());
                FragmentContainerActivity.startFragment((Activity) tvName.getContext(), EditAddressFragment.class.getName(), args);

            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> params = new HashMap<String, Object>();
                // Only the aid is sent, and the row stays in the list until the server answers.
                params.put("aid", itemAddress.getAid());
                VolleyHelper.getInstance(ValrazoApplication.getInstance()).add(new BaseRequest("http://203.0.113.10:3005/api/user/address_del", params, new BaseCallback<ApiBase>() {
                    @Override
                    public void onSuccess(ApiBase result) {
                        // List.remove(Object) drops the first element equal to this item, and the
                        // redraw then shows the shorter list.
                        adapter.getData().remove(itemAddress);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail() {
                        // On failure the list is left unchanged and a toast is shown instead.
                        ToastManager.show(tvName.getContext(), "删除失败!");
                    }

                    @Override
                    public Class getResultClass() {
                        return ApiBase.class;
                    }
                }));
            }
        });
        // The click handler below reads the address back from this tag, which holds the item bound
        // most recently.
        parent.setTag(itemAddress);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ItemAddress item = (ItemAddress) view.getTag();
                Intent intent = new Intent();
                intent.putExtra(KEY_ITEMADDRESS, item);
                // The row's context is cast to FragmentContainerActivity, so this row works only
                // when it is hosted in that activity.
                FragmentContainerActivity activity = (FragmentContainerActivity) tvName.getContext();
                activity.onBackResultFragment(intent);
            }
        });
    }
}
