/*
 * A Serializable holder for one activity-area entry: an id, an image address, a page address and a
 * creation time, all as strings with getters and setters.
 */
package com.zalvatec.android.modules.discover.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 活动专区的一项活动。
 */
public class Activityareabean extends UnProguard implements Serializable {

	private static final long serialVersionUID = 789923862897828731L;

	private String id;
	private String activityImageUrl;
	private String url;// 活动网页地址
	/**
	 * Milliseconds stored as text, so it must be parsed to a long before it can be formatted as a
	 * date.
	 */
	private String createDate;// 发布时间（毫秒）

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

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
