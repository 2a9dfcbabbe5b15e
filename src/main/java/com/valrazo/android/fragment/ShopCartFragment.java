/*
 * Shows the user's shopping cart as a list with no paging, loaded with the user's uid and token,
 * and adds a bottom bar beneath it. The title-bar button switches that bar between checkout mode,
 * with the total and a pay button, and delete mode, with a delete button. Selection callbacks from
 * the base list and the select-all row both call refreshPriceView, which rebuilds the select-all
 * icon and the total from the selected items. Paying hands the selected items to
 * ConfirmOrderFragment. Deleting posts them to the server and, on a non-null response, asks the
 * base list to drop them.
 */
package com.valrazo.android.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.list.BaseViewHolder;
import com.core.net.VolleyHelper;
import com.core.utils.ToastManager;
import com.core.utils.Utils;
import com.valrazo.R;
import com.valrazo.android.cache.UserManager;
import com.valrazo.android.fragment.viewholder.ShopListViewHolder;
import com.valrazo.android.model.ApiBase;
import com.valrazo.android.model.ApiShopList;
import com.valrazo.android.model.ItemShop;
import com.valrazo.android.net.BaseCallback;
import com.valrazo.android.net.BaseRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartFragment extends BaseListFragment<ItemShop> {

    /**
     * Price summary area. In delete mode it is hidden with INVISIBLE rather than GONE, so it keeps
     * its space in the bar.
     */
    View ll_price_all;//显示金额
    TextView tv_price_all;//显示金额
    TextView tv_delete;//删除
    TextView tv_play;//结算
    TextView tvShopCartSelect;


    /**
     * Sum of unit price times quantity over the selected items, in the same integer units as
     * ItemShop prices. refreshPriceView resets it to zero and rebuilds it on every call.
     */
    private int totalPrice = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("购物车");
        // The button's own selected state is the mode flag: each tap flips it, and selected means
        // delete mode.
        addExtraButton(R.drawable.gouwuche_gianji_selector, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                switchDeleteBottom(v.isSelected());
            }
        });
        startInflate();
    }

    @Override
    public String getUrl() {
        return "http://203.0.113.1:3005/api/shop/list";
    }

    @Override
    public Map<String, Object> getRefreshParam() {
        long uid = UserManager.getInstance().getUid();
        String token = UserManager.getInstance().getToken();
        Map<String, Object> ret = new HashMap<>();
        ret.put("uid", uid);
        ret.put("_token", token);
        return ret;
    }


    @Override
    public Class getResultClass() {
        return ApiShopList.class;
    }

    @Override
    public Map<String, Object> getLoadMoreParam() {
        // No paging parameters: the whole cart comes from the refresh request, and canLoadMore
        // returns false.
        return null;
    }

    @Override
    public void onUnOrSelectItem(ItemShop item, int position, boolean selected) {
        refreshPriceView();
    }

    @Override
    public void onSelectDataChanged(ItemShop item, int position) {
        refreshPriceView();
    }


    @Override
    public boolean canLoadMore() {
        return false;
    }

    /**
     * The bottom bar is inflated before the list is enabled and refreshIfNeed runs. This ensures
     * the price views exist before any selection callback reaches refreshPriceView.
     */
    private void startInflate() {
        RecyclerView lv = mListController.getmListView();
        lv.setBackgroundColor(getResources().getColor(R.color.f1f1f1));
        inflateBottom();
        mListController.setEnabled(true);
        refreshIfNeed();
    }


    /**
     * Delete mode hides the price area (keeping its space) and the pay button, and shows delete.
     * The null checks let this run even if inflateBottom has not yet set the views.
     */
    private void switchDeleteBottom(boolean del) {
        if (ll_price_all != null) {
            ll_price_all.setVisibility(del ? View.INVISIBLE : View.VISIBLE);
        }
        if (tv_play != null) {
            tv_play.setVisibility(del ? View.GONE : View.VISIBLE);
        }
        if (tv_delete != null) {
            tv_delete.setVisibility(del ? View.VISIBLE : View.GONE);
        }
    }

    private void inflateBottom() {
        // Requires the list controller's root view to be a RelativeLayout, because the bar is
        // pinned with a RelativeLayout rule.
        RelativeLayout root = (RelativeLayout) mListController.getRootView();
        View bottom = View.inflate(getActivity(), R.layout.shop_cart_bottom, null);
        // Full width and 50dp high, pinned to the bottom of the root.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.dip2px(getContext(), 50));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(bottom, params);
        ll_price_all = bottom.findViewById(R.id.ll_price_all);
        tv_price_all = (TextView) bottom.findViewById(R.id.tv_price_all);
        tv_delete = (TextView) bottom.findViewById(R.id.tv_delete);
        tv_play = (TextView) bottom.findViewById(R.id.tv_pay);
        tvShopCartSelect = (TextView) bottom.findViewById(R.id.tv_select_all);

        bottom.findViewById(R.id.ll_shop_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles selection of every item through the base list, then redraws the
                // select-all icon and total.
                unOrSelectAll();
                refreshPriceView();
            }
        });
        tv_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ItemShop> data = getSelectedData();
                // Checkout only starts when at least one item is selected. The selection is passed
                // under the key itemshops.
                if (data != null && data.size() > 0) {
                    Bundle args = new Bundle();
                    args.putSerializable("itemshops", (Serializable) data);
                    FragmentContainerActivity.startFragment(getActivity(), ConfirmOrderFragment.class.getName(), args);
                }
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<ItemShop> data = getSelectedData();
                // An empty or null selection sends no request.
                if (data != null && data.size() > 0) {
                    Map<String, Object> param = getDelShop(data);
                    VolleyHelper.getInstance(getActivity()).add(BaseRequest.buildPost("http://203.0.113.1:3005/api/shop/edits", param, new BaseCallback<ApiBase>() {
                        @Override
                        public Class getResultClass() {
                            return ApiBase.class;
                        }

                        @Override
                        public void onFail() {
                            ToastManager.show(getActivity(), "删除购物车失败!");
                        }

                        @Override
                        public void onSuccess(ApiBase result) {
                            // A null parsed result leaves the selection in the list, just as a
                            // failure does.
                            if (result != null) {
                                notifyDelSelectedData();
                            }
                        }
                    }));
                }
            }
        });
    }

    /**
     * Builds the delete request body. Each entry copies gid, num and reid from one selected item
     * and sets cancel to 1; the list goes under items, beside the current uid.
     */
    public Map<String, Object> getDelShop(List<ItemShop> list) {
        List<DelItem> delItemList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            ItemShop item = list.get(i);
            DelItem delItem = new DelItem();
            delItem.gid = item.getGid();
            delItem.num = item.getNum();
            delItem.reid = item.getReid();
            delItem.cancel = 1;
            delItemList.add(delItem);
        }
        long uid = UserManager.getInstance().getUid();
        Map<String, Object> param = new HashMap<>();
        param.put("uid", uid);
        param.put("items", delItemList);
        return param;
    }

    private class DelItem {
        public int gid;
        public int num;
        public long reid;
        public int cancel;
    }


    /**
     * Both the select-all icon and the total are rebuilt from the current selection. This relies
     * on inflateBottom having set tvShopCartSelect and tv_price_all.
     */
    private void refreshPriceView() {
        if (isSelectedAll()) {
            Drawable img_on = getResources().getDrawable(R.drawable.img_selected);
            tvShopCartSelect.setCompoundDrawablesWithIntrinsicBounds(img_on, null, null, null);
        } else {
            Drawable img_on = getResources().getDrawable(R.drawable.img_select);
            tvShopCartSelect.setCompoundDrawablesWithIntrinsicBounds(img_on, null, null, null);
        }

        this.totalPrice = 0;
        List<ItemShop> data = getSelectedData();
        for (int i = 0; i < data.size(); i++) {
            int num = data.get(i).getNum();
            ItemShop item = data.get(i);
            // The promote price is used only when is_promote is 1 and the promote price is
            // nonzero. Example: promote price 1250 with num 2 gives 2500; a plain price of 399
            // with num 1 adds 399, for 2899.
            this.totalPrice = (item.getIs_promote() == 1 && item.getPromote_price() != 0 ? item.getPromote_price() : item.getPrice()) * num + this.totalPrice;
        }
        // Continuing the example, 2899 / 100.0 = 28.99, shown with two decimals.
        double t_price = this.totalPrice / 100.0;
        tv_price_all.setText("合计:￥" + String.format("%.2f", t_price));
    }

    @Override
    public BaseViewHolder<ItemShop> newViewHolder() {
        return new ShopListViewHolder();
    }

}
