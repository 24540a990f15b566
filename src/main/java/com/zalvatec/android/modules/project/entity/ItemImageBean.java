/*
 * Holds one project image as two URL strings, a full-size one and a thumbnail, in a serializable
 * bean with plain accessors.
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 项目详情中的项目图片。
 */
public class ItemImageBean extends UnProguard implements Serializable {

	/**
	 * A fixed serialVersionUID keeps a serialized form readable after the class is recompiled, as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 823878175434487394L;

	private String imageUrl;// 大图地址
	private String smallImageUrl;// 缩略图地址

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

}
