/*
 * Holds one featured home-page project: its id, name and image address, as strings read and set
 * through plain accessors that do no checking.
 */
package com.zalvatec.android.modules.home.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 首页热门项目。
 */
public class StarProjectBean extends UnProguard implements Serializable {

	/**
	 * Keep this value unchanged so that serialized copies remain readable after fields change.
	 */
	private static final long serialVersionUID = 374260945373773437L;

	private String itemInfoId;// 项目id
	private String itemName;
	private String starItemImage;

	public String getItemInfoId() {
		return itemInfoId;
	}

	public void setItemInfoId(String itemInfoId) {
		this.itemInfoId = itemInfoId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getStarItemImage() {
		return starItemImage;
	}

	public void setStarItemImage(String starItemImage) {
		this.starItemImage = starItemImage;
	}

}
