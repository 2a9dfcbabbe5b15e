package com.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valrazo.R;

/**
 * A divider line: one pixel high unless the layout gives it an exact height, in the divider
 * colour unless the layout gives it a background.
 */
public class LineView extends View {

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) {
            setBackgroundResource(R.color.core_line);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : 1;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }
}
