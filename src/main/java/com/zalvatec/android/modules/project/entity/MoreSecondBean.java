/*
 * Holds one second-level category for the all-categories page: its id, its display name and its
 * icon URL, as a serializable bean with plain accessors and no logic.
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 全部分类页的二级分类。
 */
public class MoreSecondBean extends UnProguard implements Serializable {

	private static final long serialVersionUID = 120319861760446907L;

	/**
	 * This is the id of the category entry; the bean treats it as an opaque string and never
	 * parses it.
	 */
	private String subTypeId;
	/**
	 * The field name is spelled as it stands, and its accessors carry the same spelling.
	 */
	private String secondClassificatioName;// 分类名称
	private String imageUrl;// 图标地址

	public String getSubTypeId() {
		return subTypeId;
	}

	public void setSubTypeId(String subTypeId) {
		this.subTypeId = subTypeId;
	}

	public String getSecondClassificatioName() {
		return secondClassificatioName;
	}

	public void setSecondClassificatioName(String secondClassificatioName) {
		this.secondClassificatioName = secondClassificatioName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
