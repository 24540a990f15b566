/*
 * Carries one project's listing data as twelve private String fields, each with a plain getter and
 * setter. No field has a default value or any check, so anything never set reads as null.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

public class ClaimProjectBean extends UnProguard implements Serializable {


    /**
     * Fixed serial version, so serialized copies stay readable across builds of the class; change
     * it only when the serialized form is meant to break.
     */
    private static final long serialVersionUID = -3593041711478092520L;

    private String projectid;

    private String projectname;

    private String projectSmallImage;

    private String products;

    private String project_category;

    /**
     * Kept as text, not a number, so any arithmetic or sorting on the amount needs parsing by the
     * caller.
     */
    private String investment_amount;

    private String city;

    /**
     * isNew, isHot and hasRedPacket are strings rather than booleans, so a test on them compares
     * text values that this class never checks.
     */
    private String isNew;

    private String isHot;

    private String v;

    private String hasRedPacket;

    private String grade;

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

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getHasRedPacket() {
        return hasRedPacket;
    }

    public void setHasRedPacket(String hasRedPacket) {
        this.hasRedPacket = hasRedPacket;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }
}
