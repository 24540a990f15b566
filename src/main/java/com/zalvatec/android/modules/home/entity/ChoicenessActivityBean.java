/*
 * Holds one featured home-page activity: its id, the image shown for it and the page address it
 * opens. Fields are plain strings set and read through accessors that do no checking, so any of
 * them may be null.
 */
package com.zalvatec.android.modules.home.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 首页热门活动。
 */
public class ChoicenessActivityBean extends UnProguard implements Serializable {

	/**
	 * Keep this value unchanged so that serialized copies remain readable after fields are added.
	 */
	private static final long serialVersionUID = 490287440062430273L;

	private String id;
	private String activityImageUrl;
	private String url;// 活动网页地址

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getActivityImageUrl() {
		return activityImageUrl;
	}

	public void setActivityImageUrl(String activityImageUrl) {
		this.activityImageUrl = activityImageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
