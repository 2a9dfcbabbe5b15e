/*
 * Shows a fixed grid of up to nine square image cells, four per row, where the cell after the last
 * photo acts as an add button. All nine ImageViews are created once; updatePhotos decides how many
 * are visible, loads photo URLs through ImageLoader into the leading cells and the add drawable
 * into the next one, and attaches click callbacks that report the cell index. onMeasure derives
 * the cell size from the width and the row count from the visible count, and onLayout places the
 * visible cells with that size and a 10 dp gap.
 */
package com.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.core.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valrazo.R;

import java.util.List;

public class AddPhotoLayout extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int GAP_IN_DP = 10;
    private static final int ROW_COUNT = 4;

    /**
     * Created and added once in initViews; cells are never removed, only shown or hidden.
     */
    private ImageView[] mImageViews = new ImageView[MAX_COUNT];

    /**
     * The photo count plus one for the add cell, capped at MAX_COUNT; it drives both measuring and
     * layout.
     */
    private int mVisibleCount = 0;
    private int mPhotoSize = 0;
    /**
     * -1 means not yet computed; onMeasure converts GAP_IN_DP once and caches the result.
     */
    private int gap = -1;
    private int mAddBtnResId = R.drawable.add_photo_default;

    public AddPhotoLayout(Context context) {
        super(context);
        initViews();
    }

    public AddPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        if (gap == -1) {
            gap = Utils.dip2px(this.getContext(), GAP_IN_DP);
        }
        // Example at density 3 and a width of 1080: the gap is 30, and each cell is (1080 - 90) /
        // 4 = 247.
        mPhotoSize = (width - gap * (ROW_COUNT - 1)) / ROW_COUNT;

        // Integer division gives the row count: 5 visible cells make 4 / 4 + 1 = 2 rows, for a
        // height of 2 * 247 + 30 = 524. With 0 visible, -1 / 4 is 0, so one row is still reserved.
        int line = (mVisibleCount - 1) / ROW_COUNT + 1;
        int height = mPhotoSize * line + (line - 1) * gap;
        // Prevents a zero or negative height when the width is too small for the gaps.
        if (height <= 0) {
            height = 1;
        }
        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are relative to this view; cells from mVisibleCount on are GONE and are not
        // laid out.
        for (int i = 0; i < mVisibleCount; i++) {
            int left = (i % ROW_COUNT) * (mPhotoSize + gap);
            int top = (i / ROW_COUNT) * (mPhotoSize + gap);
            mImageViews[i].layout(left, top, left + mPhotoSize, top + mPhotoSize);
        }
    }

    private void initViews() {
        for (int i = 0; i < MAX_COUNT; i++) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setBackgroundColor(0xffa3a3a3);
            mImageViews[i] = iv;
            addView(iv);
        }
    }

    /**
     * Takes effect only on the next updatePhotos call.
     */
    public void setmAddBtnResId(int mAddBtnResId) {
        this.mAddBtnResId = mAddBtnResId;
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mListener = listener;
    }

    public void updatePhotos(List<String> photoUrls) {
        // With nine or more photos the cap leaves no add cell; with fewer, the cell at index
        // photoUrls.size() is the add button, which is how a listener tells it apart.
        mVisibleCount = photoUrls.size() + 1;
        if (mVisibleCount > MAX_COUNT) {
            mVisibleCount = MAX_COUNT;
        }

        for (int i = 0; i < mVisibleCount; i++) {
            final int index = i;
            mImageViews[i].setVisibility(View.VISIBLE);
            mImageViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClicked(index);
                    }
                }
            });
            if (i < photoUrls.size()) {
                ImageLoader.getInstance().displayImage(photoUrls.get(i), mImageViews[i]);
            } else {
                mImageViews[i].setImageResource(mAddBtnResId);
            }
        }
        // Pending loads into hidden cells are cancelled, so an earlier request cannot complete
        // into a cell that is no longer shown.
        for (int i = mVisibleCount; i < MAX_COUNT; i++) {
            ImageLoader.getInstance().cancelDisplayTask(mImageViews[i]);
            mImageViews[i].setVisibility(View.GONE);
        }
    }

    private OnItemClickedListener mListener;

    public interface OnItemClickedListener {
        void onItemClicked(int index);
    }
}
