/*
 * Carries one comment record as sixteen String properties, each read and written through a plain
 * getter and setter with no checks or conversion. Project data, the commenting user's data and the
 * data of the comment being answered sit side by side in one object, and any property never set
 * stays null.
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 话题讨论数据模型类
 */
public class CommentBean extends UnProguard implements Serializable {
	/**
	 * Fixed version id for Java serialization; changing it makes instances serialized under the
	 * old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2014009111170000L;
	
	private String id;//项目表id
	private String projectname;//项目名称
	private String projectimage;//活动图片
	private String project_category;//提成类型
	/**
	 * Kept as text with no format enforced, so any numeric use needs parsing by the reader.
	 */
	private String iinvestment_amountd;//投资金额
	private String products;
	private String projectid;//项目id
	/**
	 * A count held as a String; code doing arithmetic on it must parse it and handle null or
	 * non-numeric text.
	 */
	private String suportnum;//点赞数量
	private String uname;//用户名
	private String utext;//评论内容
	private String uimage;//用户头像
	private String uid;//用户登录数据表id
	
	/**
	 * This field and the three father fields stay null until a setter fills them, so a comment
	 * that answers no other comment simply leaves them empty.
	 */
	private String extendTopicId;//需要回复评论的动态id
	
	private String fatherUid;//回复的评论的用户id
	private String fatherUname;//回复的评论的用户
	/**
	 * Stored as a String rather than a boolean, so its encoding is whatever the caller passes in.
	 */
	private String fatherAnonymity;//回复的评论的用户是否为匿名

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	public String getProjectname() {
		return projectname;
	}
	public void setProjectname(String projectname) {
		this.projectname = projectname;
	}
	public String getProjectimage() {
		return projectimage;
	}
	public void setProjectimage(String projectimage) {
		this.projectimage = projectimage;
	}
	public String getProject_category() {
		return project_category;
	}
	public void setProject_category(String project_category) {
		this.project_category = project_category;
	}
	/**
	 * Accessor names follow the field's spelling, so the bean property is iinvestment_amountd;
	 * renaming either side changes the name that property-based mapping sees.
	 */
	public String getIinvestment_amountd() {
		return iinvestment_amountd;
	}
	public void setIinvestment_amountd(String iinvestment_amountd) {
		this.iinvestment_amountd = iinvestment_amountd;
	}
	public String getProducts() {
		return products;
	}
	public void setProducts(String products) {
		this.products = products;
	}
	public String getProjectid() {
		return projectid;
	}
	public void setProjectid(String projectid) {
		this.projectid = projectid;
	}
	public String getSuportnum() {
		return suportnum;
	}
	public void setSuportnum(String suportnum) {
		this.suportnum = suportnum;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getUtext() {
		return utext;
	}
	public void setUtext(String utext) {
		this.utext = utext;
	}
	public String getUimage() {
		return uimage;
	}
	public void setUimage(String uimage) {
		this.uimage = uimage;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	/**
	 * @return the extendTopicId
	 */
	public String getExtendTopicId() {
		return extendTopicId;
	}
	/**
	 * @param extendTopicId the extendTopicId to set
	 */
	public void setExtendTopicId(String extendTopicId) {
		this.extendTopicId = extendTopicId;
	}
	/**
	 * @return the fatherUid
	 */
	public String getFatherUid() {
		return fatherUid;
	}
	/**
	 * @param fatherUid the fatherUid to set
	 */
	public void setFatherUid(String fatherUid) {
		this.fatherUid = fatherUid;
	}
	/**
	 * @return the fatherUname
	 */
	public String getFatherUname() {
		return fatherUname;
	}
	/**
	 * @param fatherUname the fatherUname to set
	 */
	public void setFatherUname(String fatherUname) {
		this.fatherUname = fatherUname;
	}
	/**
	 * @return the fatherAnonymity
	 */
	public String getFatherAnonymity() {
		return fatherAnonymity;
	}
	/**
	 * @param fatherAnonymity the fatherAnonymity to set
	 */
	public void setFatherAnonymity(String fatherAnonymity) {
		this.fatherAnonymity = fatherAnonymity;
	}
}
