/*
 * Backs the right-hand list of child tags belonging to the highlighted first-level tag. Each row
 * shows a name on white with a 30dp picture. The activities replace its whole list through
 * notifyDataChanged each time the first-level selection changes. It keeps no selection of its own,
 * and row clicks are handled by position in the activities.
 */
package com.valrazo.android.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemTag;

import java.util.ArrayList;
import java.util.List;

public class SearchAreaSecondAdapter extends BaseAdapter {

    private Context mContext;
    private final LayoutInflater layoutInflater;
    private List<ItemTag> mDatas;


    public SearchAreaSecondAdapter(Context context) {

        this.mContext = context;
        mDatas = new ArrayList<>();
        layoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {

        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {

        return mDatas.get(position);
    }

    /**
     * Returns 0 for every row; the click handlers look items up with getItem(position), not with
     * the id.
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        // Same holder pattern as the first-level adapter: only new rows are inflated and have
        // their picture sized. The cast needs a RelativeLayout parent in list_item_search_area.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_item_search_area,
                    parent, false);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.ivPic.getLayoutParams();
            layoutParams.width = dp2px(30);
            layoutParams.height = dp2px(30);
            viewHolder.ivPic.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);

        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        // Colors are reset on each bind so recycled rows look the same.
        viewHolder.textView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.black));

        viewHolder.textView.setText(mDatas.get(position).getTag());

        int fid = mDatas.get(position).getFid();
        String picUrl = ApiUrls.getFileUrl(fid);
        // The URL kept in the ImageView tag lets a recycled row with the same picture skip a
        // reload. This adapter has no empty-URL branch and never changes the picture's visibility.
        if (!picUrl.equals(viewHolder.ivPic.getTag())) {
            viewHolder.ivPic.setTag(picUrl);
            ImageLoader.getInstance().displayImage(picUrl, viewHolder.ivPic, ValrazoApplication.getInstance().getSmallAvatarOptions());
        }

        return convertView;
    }

    /**
     * The activities pass the result of secondMap.get, so this adapter shows the map's own list
     * object, and the redraw follows at once.
     */
    public void notifyDataChanged(List<ItemTag> datas) {
        // a first-level tag without children has no list in the map
        this.mDatas = datas != null ? datas : new ArrayList<ItemTag>();
        notifyDataSetChanged();
    }


    private static class ViewHolder {

        TextView textView;
        ImageView ivPic;
    }

    /**
     * Converts dp to pixels with the display density, truncated; 30dp at density 3.0 gives 90px.
     */
    private int dp2px(int dp) {

        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }
}
