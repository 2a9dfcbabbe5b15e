/*
 * Lays out up to nine image views in a three-column grid of square cells and loads photo URLs into
 * them. The nine children are created and added once in the constructors. updatePhotos sets how
 * many are shown, starts their loads and attaches click handlers. onMeasure and onLayout read that
 * count on their next pass to size and place the cells. Cell size comes from the measured width,
 * so the height follows the width spec. A click reports the view, its index and its URL to the one
 * registered listener.
 */
package com.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.android.ValrazoApplication;

import java.util.List;

public class NinePhotoLayout extends ViewGroup {

    public interface OnPhotoClickListener {
        void onPhotoClick(ImageView photoImageView, int position, String url);
    }

    private OnPhotoClickListener mListener;

    private ImageView[] mImageViews = new ImageView[9];
    private int mVisibleCount = 0;
    private int mPhotoSize = 0;
    /**
     * The value -1 means the gap has not been converted yet. The first onMeasure turns 3 dp into
     * pixels and keeps the result for later passes.
     */
    private int gap = -1;

    public NinePhotoLayout(Context context) {
        super(context);
        initViews();
    }

    public NinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (gap == -1) {
            gap = Utils.dip2px(getContext(), 3);
        }
        // Three cells and two gaps fill the width. For example, width 330 px with gap 9 px gives
        // cells of (330 - 18) / 3 = 104 px.
        mPhotoSize = (widthSize - gap * 2) / 3;

        // The row count is 0 with no photos, otherwise ceil(count / 3), capped at 3 for seven or
        // more. For 5 photos, (5 - 1) / 3 + 1 = 2 rows, so the height is 2 * 104 + 9 = 217.
        int lineNum = mVisibleCount == 0 ? 0 : (mVisibleCount >= 7 ? 3 : (mVisibleCount - 1) / 3 + 1);
        int heightSize = mPhotoSize * lineNum + gap * (lineNum - 1);
        // With no photos, the formula above gives -gap, so the height is held at 1 px instead.
        if (heightSize <= 0) {
            heightSize = 1;
        }

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < mVisibleCount; i++) {
            // Cells are placed row by row. Index 4 falls in column 1, row 1, so both left and top
            // equal mPhotoSize + gap. Hidden views past the count are not laid out.
            int left = i % 3 * (mPhotoSize + gap);
            int top = i / 3 * (mPhotoSize + gap);
            mImageViews[i].layout(left, top, left + mPhotoSize, top + mPhotoSize);
        }
    }

    /**
     * 加载作为容器的View, 在本例中给出的是9个ImageView对象
     */
    private void initViews() {
        for (int i = 0; i < 9; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImageViews[i] = iv;
            addView(iv);
        }
    }

    public void updatePhotos(final List<String> photoUrls) {
        mVisibleCount = photoUrls.size();   // 过滤出需要加载的图片的个数
        for (int i = 0; i < mVisibleCount; i++) {
            final String url = photoUrls.get(i);

            mImageViews[i].setVisibility(View.VISIBLE);

            // The click handler reads the position back from this tag and looks up the URL in the
            // photoUrls list passed to this call.
            mImageViews[i].setTag(Integer.valueOf(i));
            mImageViews[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (Integer) v.getTag();
                    final String url = photoUrls.get(position);

                    // Clicks are ignored when no listener has been set.
                    if (mListener != null) {
                        mListener.onPhotoClick((ImageView) v, position, url);
                    }
                }
            });

            // 此处为图片加载
            ImageLoader.getInstance().displayImage(url, mImageViews[i],ValrazoApplication.getInstance().getMainOptions());
        }

        // 对多余的View进行处理, 本案例为imageview, 故见此处为 gone(隐藏)
        for (int i = mVisibleCount; i < 9; i++) {
            // Cancelling stops a load that is still in progress from filling a view that is now
            // hidden.
            ImageLoader.getInstance().cancelDisplayTask(mImageViews[i]);

            mImageViews[i].setVisibility(View.GONE);
        }
    }

    public void setOnPhotoClickListener(OnPhotoClickListener listener) {
        mListener = listener;
    }
}
