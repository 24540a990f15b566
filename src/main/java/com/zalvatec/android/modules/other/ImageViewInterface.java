/*
 * Contract for loading the image at a URL into an ImageView.
 */
package com.zalvatec.android.modules.other;

import android.widget.ImageView;

public interface ImageViewInterface {

	public void loadImage(ImageView img, String imgUrl);
	
}
