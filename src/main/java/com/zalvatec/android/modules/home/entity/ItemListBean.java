/*
 * Holds one home-page category: its type id, display name and icon address, all as strings read
 * and set through plain accessors that do no checking.
 */
package com.zalvatec.android.modules.home.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 首页项目分类。
 */
public class ItemListBean extends UnProguard implements Serializable {

	/**
	 * Keep this value unchanged so that serialized copies remain readable after fields change.
	 */
	private static final long serialVersionUID = 175348019695284905L;

	private String typeId;
	private String secondTypeName;// 分类名称
	private String imageUrl;// 图标地址

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getSecondTypeName() {
		return secondTypeName;
	}

	public void setSecondTypeName(String secondTypeName) {
		this.secondTypeName = secondTypeName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
