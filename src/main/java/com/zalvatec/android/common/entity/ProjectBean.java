/*
 * Serializable data holder for one project record, in which every value is a String set and read
 * only through plain getters and setters, with no parsing, validation or defaults. Flags such as
 * the new, hot and red-packet markers stay as Strings, and any interpretation of their values
 * happens outside this class. It extends UnProguard, an empty base class.
 */
package com.zalvatec.android.common.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 项目实体
 **/
public class ProjectBean extends UnProguard implements Serializable {

    /**
     * Fixed explicitly so that adding fields keeps previously serialized instances readable, with
     * new fields read back as null. Changing this value makes those older instances fail to
     * deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 2014061116180000L;

    /**
     * Kept as a String, so any numeric id is neither parsed nor range-checked here.
     */
    private String projectid;

    private String projectname;

    private String projectimage;

    private String v;

    private String products;

    /**
     * 项目类别
     */
    private String project_category;

    /**
     * 投资金额
     */
    private String investment_amount;

    /**
     * logo路径
     */
    private String smallLogoPath;

    /**
     * 城市
     */
    private String city;

    /**
     * 是否是新加盟
     */
    private String isNew;

    /**
     * 等 级
     */
    private String grade;

    /**
     * No set of allowed values is enforced; any String, including null, is accepted.
     */
    private String auditStatus;

    /**
     * 品牌的新增时间
     */
    private String createDate;

    /**
     * 是否有红包
     */
    private String hasRedPacket;

    /**
     * 是否热门
     */
    private String isHot;

    /**
     * 报表请求时间
     */
    private String requestTime;

    /**
     * Set independently of projectimage; neither value is derived from the other.
     */
    private String projectSmallImage;

    /**
     * Each getter returns the stored reference unchanged, which is null for any field never set.
     */
    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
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

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getSmallLogoPath() {
        return smallLogoPath;
    }

    public void setSmallLogoPath(String smallLogoPath) {
        this.smallLogoPath = smallLogoPath;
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

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getHasRedPacket() {
        return hasRedPacket;
    }

    public void setHasRedPacket(String hasRedPacket) {
        this.hasRedPacket = hasRedPacket;
    }

    public String getIsHot() {
        return isHot;
    }

    public void setIsHot(String isHot) {
        this.isHot = isHot;
    }

    public String getProjectSmallImage() {
        return projectSmallImage;
    }

    public void setProjectSmallImage(String projectSmallImage) {
        this.projectSmallImage = projectSmallImage;
    }
}
