/*
 * Holds one home-page compensation entry. Every field is a string, including type, so callers
 * compare type as text such as "2" and not as an int. The class checks nothing: a type outside the
 * codes listed above gets no special handling here, and any field may be null.
 */
package com.zalvatec.android.modules.home.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 首页先行赔付入口。type 决定点击后的跳转：0 先行赔付介绍，2 项目详情，3 网页，4 浏览器，5 文章。
 */
public class CompensateFirstBean extends UnProguard implements Serializable {

	/**
	 * Keep this value unchanged so that serialized copies remain readable.
	 */
	private static final long serialVersionUID = 179854426129631430L;

	private String id;
	/**
	 * Stored as text exactly as received, with no validation.
	 */
	private String type;
	private String imageUrl;
	private String projectid;
	private String projectname;
	private String webUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getProjectid() {
		return projectid;
	}

	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}

	public String getProjectname() {
		return projectname;
	}

	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}

	public String getWebUrl() {
		return webUrl;
	}

	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}

}
