/*
 * Circular image with optional inner and outer rings that still loads by URL through
 * CacheImageView. onDraw skips ImageView's own drawing: it takes a bitmap from the drawable
 * (rasterising non-bitmap drawables at view size), fills a circle with it through a BitmapShader
 * scaled to cover the circle, then strokes the rings outward. Specific inside or outside
 * attributes override the shared thickness and colour, which default to 0 and white.
 */
package com.zalvatec.android.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zalvatec.android.R;

/**
 * 圆形图片，可带内外两圈边框(attrs: roundedimageview)
 */
public class RoundImageView extends CacheImageView {

	private int insideThickness;
	private int outsideThickness;
	private int insideColor;
	private int outsideColor;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		int thickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		int color = a.getColor(R.styleable.roundedimageview_border_color, Color.WHITE);
		// Specific sizes fall back to the shared one: border_thickness 4px with no inside
		// attribute gives an inner ring of 4px.
		insideThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_inside_thickness, thickness);
		outsideThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_outside_thickness, thickness);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, color);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, color);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Non-bitmap drawables are drawn into a new view-sized bitmap on every draw.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(bitmapCanvas);
		}
		if (bitmap == null) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		// The rings take room from the circle: a 200x150 view with 4px and 6px rings gives radius
		// 75 - 10 = 65.
		float radius = Math.min(width, height) / 2f - insideThickness - outsideThickness;

		// 图片居中裁剪后缩放到圆内
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Moves the scaled bitmap so its centre lands on the circle's centre.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setStyle(Paint.Style.FILL);
		// The shared paint keeps the last ring colour, alpha included, so full opacity is restored
		// before the image fill.
		paint.setAlpha(255);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
		// Cleared so the rings draw in a flat colour instead of the image.
		paint.setShader(null);

		if (insideThickness > 0) {
			// A stroke is centred on its radius, so radius + thickness / 2 makes the inner ring
			// span 65 to 69 and the outer one 69 to 75, the edge of the shorter side.
			drawCircleBorder(canvas, cx, cy, radius + insideThickness / 2f, insideThickness, insideColor);
		}
		if (outsideThickness > 0) {
			drawCircleBorder(canvas, cx, cy, radius + insideThickness + outsideThickness / 2f, outsideThickness,
					outsideColor);
		}
	}

	private void drawCircleBorder(Canvas canvas, float cx, float cy, float radius, int thickness, int color) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(thickness);
		paint.setColor(color);
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
