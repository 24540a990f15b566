/*
 * Holds a single icon address string and adds nothing to it, so joining it with the host is left
 * to whoever loads the icon.
 */
package com.zalvatec.android.modules.other.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 首页底部导航按钮的图标（相对 hostUrl 的地址）。
 */
public class HomeNavigationBean extends UnProguard implements Serializable {

	private static final long serialVersionUID = 687785886852858760L;

	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
