/*
 * Data holder for one recommended project, with every field kept as a String and read or written
 * through plain getters and setters that do no checking, so null values pass through unchanged.
 * Being Serializable, instances can be put in a Bundle or Intent extra or written to a stream.
 */
package com.zalvatec.android.modules.recommend.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

public class RecommendProjectBean extends UnProguard implements Serializable {
	
	/**
	 * Fixed so serialized instances stay readable after the class changes; altering it makes older
	 * serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 7387466157287281398L;
	
	private String grade;
	private String projectid;
	private String projectname;
	private String projectimage;
	private String projectSmallImage;
	private String products;
	private String project_category;
	/**
	 * Amounts, counts and dates are held as raw text, so callers must parse them and handle null
	 * or malformed values themselves.
	 */
	private String investment_amount;
	private String city;
	private String v;
	/**
	 * These flags are Strings rather than booleans, so callers compare text values instead of
	 * testing truth.
	 */
	private String isNew;
	private String isHot;
	private String hasRedPacket;
	private String createDate;
	
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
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
	public String getProjectimage() {
		return projectimage;
	}
	public void setProjectimage(String projectimage) {
		this.projectimage = projectimage;
	}
	public String getProjectSmallImage() {
		return projectSmallImage;
	}
	public void setProjectSmallImage(String projectSmallImage) {
		this.projectSmallImage = projectSmallImage;
	}
	public String getProducts() {
		return products;
	}
	public void setProducts(String products) {
		this.products = products;
	}
	public String getProject_category() {
		return project_category;
	}
	public void setProject_category(String project_category) {
		this.project_category = project_category;
	}
	public String getInvestment_amount() {
		return investment_amount;
	}
	public void setInvestment_amount(String investment_amount) {
		this.investment_amount = investment_amount;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getV() {
		return v;
	}
	public void setV(String v) {
		this.v = v;
	}
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	public String getIsHot() {
		return isHot;
	}
	public void setIsHot(String isHot) {
		this.isHot = isHot;
	}
	public String getHasRedPacket() {
		return hasRedPacket;
	}
	public void setHasRedPacket(String hasRedPacket) {
		this.hasRedPacket = hasRedPacket;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
