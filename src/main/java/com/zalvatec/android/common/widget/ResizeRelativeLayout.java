/*
 * RelativeLayout that reports when its height shrinks or grows while its width stays the same.
 * onSizeChanged decides whether the compressed state flips and records it at once, then posts the
 * listener call to run after the current layout pass.
 */
package com.zalvatec.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 能感知软键盘弹出的RelativeLayout：宽度不变而高度变小时视为被压缩(软键盘弹出)，恢复时视为展开
 */
public class ResizeRelativeLayout extends RelativeLayout {

	private boolean isCompressed = false;
	private OnCompressListener onCompressListener;

	public ResizeRelativeLayout(Context context) {
		super(context);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ResizeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Skips width changes, the first layout (old height 0) and size changes with no height
		// change.
		if (w != oldw || oldh == 0 || h == oldh) {
			return;
		}
		// 1800 to 1000 gives true and 1000 back to 1800 gives false; a second shrink in a row
		// matches isCompressed and reports nothing.
		final boolean compressed = h < oldh;
		if (compressed != isCompressed) {
			isCompressed = compressed;
			// 布局过程中不直接回调，避免监听里修改布局
			post(new Runnable() {
				@Override
				public void run() {
					// The listener is read when the runnable runs, so one set after the size
					// change still gets called.
					if (onCompressListener != null) {
						onCompressListener.onCompress(compressed);
					}
				}
			});
		}
	}

	public boolean isCompressed() {
		return isCompressed;
	}

	public void setOnCompressListener(OnCompressListener onCompressListener) {
		this.onCompressListener = onCompressListener;
	}

	public interface OnCompressListener {
		void onCompress(boolean isCompressed);
	}
}
