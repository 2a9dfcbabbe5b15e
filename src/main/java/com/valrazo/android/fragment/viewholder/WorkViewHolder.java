/*
 * Binds one recipe-work row. createView inflates the row and sizes the photo to the screen width
 * at a 3:2 ratio. updateView loads the photo and sets the author's name and the text. No tap
 * handling is set on this row.
 */
package com.valrazo.android.fragment.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemRecipeWork;

/**
 * A work of a recipe: the photo, the author's name and the text.
 */
public class WorkViewHolder extends BaseViewHolder<ItemRecipeWork> {
    private ImageView mPhotoView;
    private TextView mNameView;
    private TextView mContentView;

    @Override
    public View createView(Context c, int type) {
        View ret = View.inflate(c, R.layout.work_item, null);
        int w = Utils.getScreenWidth(c);
        mPhotoView = (ImageView) ret.findViewById(R.id.work_pic);
        // The height is w * 2 / 3. A 1080-pixel-wide screen gives a 1080 by 720 photo.
        mPhotoView.setLayoutParams(new LinearLayout.LayoutParams(w, w * 2 / 3));
        mNameView = (TextView) ret.findViewById(R.id.name);
        mContentView = (TextView) ret.findViewById(R.id.content);
        return ret;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, ItemRecipeWork data, int type, int position) {
        // fid goes straight to ApiUrls.getFileUrl, with no fallback id when it is missing.
        ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(data.fid), mPhotoView, ValrazoApplication.getInstance().getMainOptions());
        mNameView.setText(data.nickname);
        mContentView.setText(data.content);
    }
}
