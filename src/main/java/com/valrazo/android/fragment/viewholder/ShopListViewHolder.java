/*
 * Binds one shopping-cart row and turns its taps into adapter calls. createView finds the views
 * once. updateView fills the picture, title, prices and quantity and sets the three click handlers
 * again on every bind. selectedView only swaps the select-mark image. A quantity change writes
 * straight into the ItemShop the holder was given, updates the number text, and then reports the
 * row's position to the adapter through notifySelectItemChanged.
 */
package com.valrazo.android.fragment.viewholder;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemShop;

/**
 * Cart row: select mark, picture, title, price and quantity. A tap on the row toggles its
 * selection through the adapter; minus and plus change the quantity (at least 1) and tell the
 * adapter, so ShopCartFragment recomputes the total.
 */
public class ShopListViewHolder extends BaseViewHolder<ItemShop> {
    /**
     * The inflated row, kept so updateView can set the click handler that covers the whole row.
     */
    private View mRootView;
    private ImageView ivSelect;
    private ImageView ivPic;
    private TextView tvTitle;
    private TextView tvPrice;
    private TextView tvPromotePrice;
    private TextView tvNum;
    private View vMinus;
    private View vPlus;

    @Override
    public View createView(Context c, int type) {
        mRootView = View.inflate(c, R.layout.shop_cart_item, null);
        ivSelect = (ImageView) mRootView.findViewById(R.id.iv_select);
        ivPic = (ImageView) mRootView.findViewById(R.id.iv_pic);
        tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
        tvPrice = (TextView) mRootView.findViewById(R.id.tv_price);
        tvPromotePrice = (TextView) mRootView.findViewById(R.id.tv_promote_price);
        tvNum = (TextView) mRootView.findViewById(R.id.tv_num);
        vMinus = mRootView.findViewById(R.id.minus);
        vPlus = mRootView.findViewById(R.id.plus);
        return mRootView;
    }

    @Override
    public void updateView(final BaseListController.MyAdapter adapter, final ItemShop itemShop, int type, final int position) {
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(itemShop.getItemPic(0)), ivPic, ValrazoApplication.getInstance().getMainOptions());
        tvTitle.setText(itemShop.getTitle());
        // The promotion rule of GoodsListViewHolder: a promo price strikes the regular one through.
        if (itemShop.getIs_promote() == 1 && itemShop.getPromote_price() != 0) {
            tvPromotePrice.setVisibility(View.VISIBLE);
            // Prices are kept in fen, so dividing by 100.0 gives yuan: 1999 is shown as "￥ 19.99".
            // String.format uses the default locale, which decides the decimal separator.
            tvPromotePrice.setText("￥ " + String.format("%.2f", itemShop.getPromote_price() / 100.0));
            // setFlags replaces all of the paint's flags, so anti-aliasing has to be set again
            // alongside the strike-through.
            tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            tvPromotePrice.setVisibility(View.GONE);
            // Rows are reused, so the strike must be cleared here. Otherwise a row that last
            // showed a promoted item would keep a line through a normal price.
            tvPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        tvPrice.setText("￥ " + String.format("%.2f", itemShop.getPrice() / 100.0));
        tvNum.setText(String.valueOf(itemShop.getNum()));
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the tap toggles the position this row was
                // last bound to.
                adapter.unOrSelectItem(position);
            }
        });
        vMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Math.max keeps the quantity at 1 or more. At 1, a minus tap still calls
                // changeNum with 1, which rewrites the text and notifies the adapter again.
                changeNum(adapter, itemShop, position, Math.max(1, itemShop.getNum() - 1));
            }
        });
        vPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No upper limit is applied here. Each tap adds 1 to the quantity stored in the
                // item.
                changeNum(adapter, itemShop, position, itemShop.getNum() + 1);
            }
        });
    }

    private void changeNum(BaseListController.MyAdapter adapter, ItemShop itemShop, int position, int num) {
        itemShop.setNum(num);
        // The count text is updated at once, without waiting for the adapter to bind the row
        // again.
        tvNum.setText(String.valueOf(num));
        // Runs after setNum, so anything the adapter does in response reads the new quantity.
        adapter.notifySelectItemChanged(position);
    }

    @Override
    public void selectedView(BaseListController.MyAdapter myAdapter, ItemShop data, int viewType, int pos, boolean isSelected) {
        // Depends only on isSelected; the other arguments are not used for the mark.
        ivSelect.setImageResource(isSelected ? R.drawable.img_selected : R.drawable.img_select);
    }
}
