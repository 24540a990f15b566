/*
 * Draws one dashed line through the centre of the view, vertical when the orientation attribute is
 * 1 and horizontal for any other value. Colour and orientation come from XML attributes, with gray
 * and horizontal as defaults. Only the XML constructor exists.
 */
package com.zalvatec.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.zalvatec.android.R;

/**
 * 虚线(attrs: dashedline，lineColor颜色，orientation 0横向 1纵向)
 */
public class DashedLineView extends View {

	private static final int VERTICAL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private int orientation;

	public DashedLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.dashedline);
		paint.setColor(a.getColor(R.styleable.dashedline_lineColor, Color.GRAY));
		orientation = a.getInt(R.styleable.dashedline_orientation, 0);
		a.recycle();
		// Sizes scale with density: at density 2 the stroke is 2 px and the dashes are 8 px on and
		// 6 px off.
		float density = getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path is reused across draws, so it is reset first or old segments would pile up.
		path.reset();
		if (orientation == VERTICAL) {
			path.moveTo(getWidth() / 2f, 0);
			path.lineTo(getWidth() / 2f, getHeight());
		} else {
			path.moveTo(0, getHeight() / 2f);
			path.lineTo(getWidth(), getHeight() / 2f);
		}
		canvas.drawPath(path, paint);
	}
}
