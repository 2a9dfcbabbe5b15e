/*
 * Backs the left-hand list of first-level tags. Each row shows the tag name and a 60dp picture,
 * and the row at mPosition gets a white background while the others get the f1f1f1 color. The
 * hosting activity hands in the list through setmDatas and moves the highlight with
 * setSelectPosition. It then reads the highlighted row through getSelectPid or
 * getCurrentPositionItem. Both lookups index mDatas with mPosition, which starts at 0, so they
 * need a non-empty list.
 */
package com.valrazo.android.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemTag;

import java.util.ArrayList;
import java.util.List;

public class SearchAreaFirstAdapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater layoutInflater;
    private List<ItemTag> mDatas;
    private int type;
    /**
     * Index into mDatas of the highlighted row, 0 by default; setmDatas does not reset it, so
     * callers set it again when the list changes.
     */
    private  int mPosition = 0;
    public SearchAreaFirstAdapter(Context context) {

        this.mContext = context;
        mDatas = new ArrayList<>();
        layoutInflater = LayoutInflater.from(mContext);
    }
    public List<ItemTag> getmDatas() {
        return mDatas;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show up
     * on the next redraw.
     */
    public void setmDatas(List<ItemTag> mDatas) {

        this.mDatas = mDatas;
        notifyDataSetChanged();
    };

    @Override
    public int getCount() {

        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {

        return mDatas.get(position);
    }

    /**
     * The id comes from the item's hashCode, not from the position.
     */
    @Override
    public long getItemId(int position) {

        return getItem(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Inflating, finding views and sizing the picture happen only for new rows. A recycled row
        // gets its holder back from the view tag, so the bind steps below must set every field
        // again.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_item_search_area_image,
                    parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            viewHolder.llSearch = (LinearLayout) convertView.findViewById(R.id.ll_search);

            // The cast needs the picture's parent in list_item_search_area_image to be a
            // LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.ivPic.getLayoutParams();
            layoutParams.width = dp2px(60);
            layoutParams.height = dp2px(60);
            viewHolder.ivPic.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Colors are set on every bind because a recycled row may still carry the highlight from
        // another position.
        if (mPosition == position){
            viewHolder.llSearch.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.black));
        }else{
            viewHolder.llSearch.setBackgroundColor(mContext.getResources().getColor(R.color.f1f1f1));
            viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.black));

        }

        viewHolder.textView.setText(mDatas.get(position).getTag());
        int fid = mDatas.get(position).getFid();
        String picUrl = ApiUrls.getFileUrl(fid);
        if (!TextUtils.isEmpty(picUrl)) {
            viewHolder.ivPic.setVisibility(View.VISIBLE);
            // The picture URL is stored in the ImageView tag, so a recycled row already showing
            // the same URL skips a reload. A different URL replaces the tag before loading starts.
            if (!picUrl.equals(viewHolder.ivPic.getTag())) {
                viewHolder.ivPic.setTag(picUrl);
                ImageLoader.getInstance().displayImage(picUrl, viewHolder.ivPic, ValrazoApplication.getInstance().getSmallAvatarOptions());
            }
        }else{
            // With no URL the picture is hidden, so the row shows only the text.
            viewHolder.ivPic.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setSelectPosition(int position) {
        mPosition = position;
    }
    /**
     * Returns the tid of the highlighted tag. The activities use it as the key into their child
     * map, whose keys are the children's pid values. With an empty list, getItem(0) throws.
     */
    public int getSelectPid() {
        ItemTag m = (ItemTag) getItem(mPosition);
        return m.getTid();
    }
    /**
     * Name of the highlighted tag, read from mDatas at mPosition.
     */
    public String getCurrentPositionItem(){
        return mDatas.get(mPosition).getTag();
    }
    private static class ViewHolder {

        TextView textView;
        ImageView ivPic;
        LinearLayout llSearch;
    }

    /**
     * Converts dp to pixels with the display density. For example, 60dp at density 2.0 gives
     * 120px, and the int cast truncates any fraction.
     */
    private int dp2px(int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }
}
