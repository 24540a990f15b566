/*
 * Draws a one-pixel rectangle around the text area in a color set through setPaintColor, which
 * triggers a redraw.
 */
package com.zalvatec.android.modules.recommend.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * 带边框的 TextView，边框颜色由 setPaintColor 设置
 */
public class BorderTextView extends TextView {
    private Paint paint = new Paint();

    public BorderTextView(Context context) {
        super(context);
        // STROKE draws only the outline, so the text stays visible.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The right and bottom edges are placed at size minus one, so the one-pixel stroke stays
        // inside the view's bounds. The border is drawn after the text, on top of it.
        canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, paint);
    }
}
