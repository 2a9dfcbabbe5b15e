/*
 * Shows photo URLs in the same three-column square grid as the nine-photo layout, but with a pool
 * of one hundred image views and no cap on the number of rows. updatePhotos shows the first count
 * views and starts their loads, then hides the rest and cancels their loads. onMeasure sizes the
 * grid from the width and that count, and onLayout places each visible cell. There is no click
 * handling.
 */
package com.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PhotoLayout extends ViewGroup {

    /**
     * The fixed pool of 100 children is created in the constructors. updatePhotos only switches
     * which of them are visible.
     */
    private ImageView[] mImageViews = new ImageView[100];
    private int mVisibleCount = 0;
    private int mPhotoSize = 0;
    private int gap = -1;

    public PhotoLayout(Context context) {
        super(context);
        initViews();
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (gap == -1) {
            gap = Utils.dip2px(getContext(), 3);
        }
        // The cell side used by both measure and layout is the width minus two gaps, split three
        // ways.
        mPhotoSize = (widthSize - gap * 2) / 3;

        // The row count is ceil(count / 3) with no cap. For example, 10 photos give (10 - 1) / 3 +
        // 1 = 4 rows.
        int lineNum = mVisibleCount == 0 ? 0 : (mVisibleCount - 1) / 3 + 1;
        int heightSize = mPhotoSize * lineNum + gap * (lineNum - 1);
        // With zero photos the sum is -gap, so the height falls back to 1 px.
        if (heightSize <= 0) {
            heightSize = 1;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < mVisibleCount; i++) {
            // Cells are placed row by row. For example, index 7 goes to column 1, row 2.
            int left = i % 3 * (mPhotoSize + gap);
            int top = i / 3 * (mPhotoSize + gap);
            mImageViews[i].layout(left, top, left + mPhotoSize, top + mPhotoSize);
        }
    }

    /**
     * 加载作为容器的View, 在本例中给出的是100个ImageView对象
     */
    private void initViews() {
        for (int i = 0; i < 100; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageViews[i] = iv;
            addView(iv);
        }
    }

    public void updatePhotos(final List<String> photoUrls) {
        mVisibleCount = photoUrls.size();   // 过滤出需要加载的图片的个数
        for (int i = 0; i < mVisibleCount; i++) {
            mImageViews[i].setVisibility(View.VISIBLE);
            // No options are passed here, so the loader's default display options from
            // ValrazoApplication apply.
            ImageLoader.getInstance().displayImage(photoUrls.get(i), mImageViews[i]);
        }
        // The views past the new count are hidden, their pending loads cancelled.
        for (int i = mVisibleCount; i < mImageViews.length; i++) {
            ImageLoader.getInstance().cancelDisplayTask(mImageViews[i]);
            mImageViews[i].setVisibility(View.GONE);
        }
    }

}
