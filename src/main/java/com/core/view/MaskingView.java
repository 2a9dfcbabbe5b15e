/*
 * Draws a translucent black mask over the whole view except a clear centred square 320 dp on a
 * side. It fills four rectangles around that square: a full-height strip on the left, a strip
 * above the square, a strip below it, and a strip on its right between those two. Width and height
 * are read again on every draw, and actionBar only appears in the log.
 */
package com.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.core.utils.LogUtil;
import com.core.utils.Utils;

public class MaskingView extends View {
    /**
     * These fields are overwritten from getHeight() and getWidth() on each draw, so they hold the
     * size of the last frame drawn.
     */
    private int height;
    private int width;
    private int actionBar;


    public MaskingView(Context context) {
        super(context);
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogUtil.i("width " + getWidth() + " height " + getHeight());
        height = getHeight();//这是 控件的高度
        width = getWidth();
        LogUtil.i("actionBar" + actionBar + "height" + height + "wodth" + width);
        Paint paint = new Paint();

        paint.setColor(Color.BLACK);

        paint.setStyle(Paint.Style.FILL);
        // Alpha 60 out of 255 keeps the black translucent, so content under the mask still shows
        // through.
        paint.setAlpha(60);


        // This is the side of the clear square in pixels. For example, with width 1080 and len
        // 960, the left strip is (1080 - 960) / 2 = 60 px wide, and the right strip starts at 1080
        // - 60 = 1020.
        int len = Utils.dip2px(getContext(), 320);

        canvas.drawRect(new Rect(0, 0, (width - len) / 2, height), paint);
        canvas.drawRect(new Rect((width - len) / 2, 0, width, (height - len) / 2), paint);
        canvas.drawRect(new Rect((width - len) / 2, (height - ((height - len) / 2)), width, height), paint);
        canvas.drawRect(new Rect(width - ((width - len) / 2), (height - len) / 2, width, height - ((height - len) / 2)), paint);

    }

}
