/*
 * Shows one album picture in an ImageView built in code rather than from a layout, a square cell a
 * third of the screen wide, with the image cropped to fill it.
 */
package com.valrazo.android.fragment.viewholder;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.core.list.BaseListController;
import com.core.list.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.android.ValrazoApplication;
import com.valrazo.android.constant.ApiUrls;
import com.valrazo.android.model.ItemAlbum;

public class AlbumViewHolder extends BaseViewHolder<ItemAlbum> {
    ImageView imageView;

    @Override
    public View createView(Context c, int type) {
        imageView = new ImageView(c);
        //图片宽高取屏幕宽度的三分之一
        Resources resources = c.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        // Integer division, so a 1080-pixel-wide screen gives cells of 360 by 360.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width/3, width/3));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    public void updateView(BaseListController.MyAdapter adapter, ItemAlbum data, int type, int position) {
        // fid 0 means no picture: the cell is cleared, so a recycled view drops its earlier image.
        if(data.getFid()!=0){
            // The numeric fid is turned into text before the URL is built, so fid 57 is passed as
            // "57".
            ImageLoader.getInstance().displayImage(ApiUrls.getFileUrl(""+data.getFid()), imageView, ValrazoApplication.getInstance().getDisplayOptions());
        }else{
            ImageLoader.getInstance().displayImage(null, imageView, ValrazoApplication.getInstance().getDisplayOptions());
        }

    }
}
