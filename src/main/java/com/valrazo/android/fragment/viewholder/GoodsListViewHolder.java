/*
 * Binds a shop item to a goods_list_item row showing its title, price, freight label, location and
 * first picture. A tap on the picture opens GoodsDetailFragment for the item. Money fields are
 * integers divided by 100 and shown with two decimals. With an active promotion the promoted price
 * is shown and the regular price is struck through; otherwise the promoted price is hidden and the
 * strike is removed, which matters because rows are recycled.
 */
package com.valrazo.android.fragment.viewholder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.core.FragmentContainerActivity;
import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.fragment.GoodsDetailFragment;
import com.valrazo.android.model.ItemShop;

public class GoodsListViewHolder extends BaseViewHolder<ItemShop> {
    private TextView tvInfo;
    private TextView tvPrice;
    private TextView tvAddress;
    private TextView tvBaoyou;
    private ImageView ivPic;
    private TextView tvPromotePrice;

    @Override
    public View createView(Context c, int type) {
        View ret = View.inflate(c, R.layout.goods_list_item, null);
        ivPic = (ImageView) ret.findViewById(R.id.iv_pic);
        tvInfo = (TextView) ret.findViewById(R.id.tv_info);
        tvPrice = (TextView) ret.findViewById(R.id.tv_price);
        tvAddress = (TextView) ret.findViewById(R.id.tv_address);
        tvBaoyou = (TextView) ret.findViewById(R.id.tv_baoyou);
        tvPromotePrice = (TextView) ret.findViewById(R.id.tv_promote_price);
        return ret;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, final ItemShop itemShop, int type, int position) {
        tvInfo.setText(itemShop.getTitle());

        // Dividing as a double makes 1999 show as 19.99 instead of being cut to 19.
        double t_price = (double) itemShop.getPrice() / 100;

        // A freight of 0 shows the fixed label; any other value, such as 500, is shown as 5.00.
        if (itemShop.getFreight() == 0)
            tvBaoyou.setText("包邮");
        else {
            double freight = (double) itemShop.getFreight() / 100;
            tvBaoyou.setText("运费:" + String.format("%.2f", freight) + "元");
        }

        // The promotion shows only when the flag is 1 and the promoted price is non-zero; a flag
        // of 1 with a price of 0 falls back to the plain price.
        if (itemShop.getIs_promote() == 1 && itemShop.getPromote_price() != 0) {
            tvPromotePrice.setVisibility(View.VISIBLE);
            double promote_price = (double) itemShop.getPromote_price() / 100;
            tvPromotePrice.setText("￥ " + String.format("%.2f", promote_price));
            tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG); //中间线

        } else {
            tvPromotePrice.setVisibility(View.GONE);
            // setFlags replaces every flag, so this sets anti-aliasing again and clears any
            // strike-through left from an earlier bind.
            tvPrice.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        tvPrice.setText("￥ " + String.format("%.2f", t_price));

        tvAddress.setText(itemShop.getLocal());

        // Uses only the first picture id, so getPics must hold at least one entry or get(0)
        // throws.
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(String.valueOf(itemShop.getPics().get(0))), ivPic, ValrazoApplication.getInstance().getMainOptions());
        ivPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                args.putSerializable("key_good", itemShop);
                FragmentContainerActivity.startFragment((Activity) ivPic.getContext(), GoodsDetailFragment.class.getName(), args);

            }
        });
    }
}
