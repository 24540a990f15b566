/*
 * Serializable holder for one project the user submitted. It carries listing details (name, image,
 * category, amount, products, city, grade) alongside audit state and publish state. All fields are
 * Strings passed through their accessors unchanged, so status codes must be compared as text.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 我的项目（审核中/审核结果）。
 */
public class MyProjectBean extends UnProguard implements Serializable {

    /**
     * Changing this value breaks deserialization of instances saved with the old value.
     */
    private static final long serialVersionUID = 697706449933674664L;

    /**
     * Separate from projectid, so the upload record and the project are looked up by different
     * fields.
     */
    private String id;// 上传记录id
    private String projectid;
    private String projectname;
    private String projectSmallImage;
    private String project_category;
    private String investment_amount;
    private String products;
    private String city;
    private String grade;
    /**
     * A null value, or any value other than "1" or "2", matches neither documented outcome.
     */
    private String auditStatus;// "1" 审核通过，"2" 审核未通过
    private String auditOpinion;// 审核意见
    private String idCt;// 通宝平台id
    /**
     * Compared as text; anything other than "1", including null, does not read as published.
     */
    private String isPublish;// "1" 已发布

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getProjectSmallImage() {
        return projectSmallImage;
    }

    public void setProjectSmallImage(String projectSmallImage) {
        this.projectSmallImage = projectSmallImage;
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

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(String auditStatus) {
        this.auditStatus = auditStatus;
    }

    public String getAuditOpinion() {
        return auditOpinion;
    }

    public void setAuditOpinion(String auditOpinion) {
        this.auditOpinion = auditOpinion;
    }

    public String getIdCt() {
        return idCt;
    }

    public void setIdCt(String idCt) {
        this.idCt = idCt;
    }

    public String getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(String isPublish) {
        this.isPublish = isPublish;
    }

}
