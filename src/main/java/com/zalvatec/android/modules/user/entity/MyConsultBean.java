/*
 * Serializable holder for one consultation message on a project. It pairs project details
 * (projectid, projectname, project_category, investment_amount, city) with the message text and
 * the poster's uname, utel and portrait. Every field is a String that its accessors pass through
 * unchanged, with no parsing or validation.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 一条项目留言。
 */
public class MyConsultBean extends UnProguard implements Serializable {

    /**
     * Changing this value breaks deserialization of instances saved with the old value.
     */
    private static final long serialVersionUID = 639033380263986974L;

    private String projectid;
    private String projectname;
    private String project_category;
    private String investment_amount;
    private String city;
    private String consulttext;// 留言内容
    /**
     * Because the millisecond time is a String, it must be parsed to a long before formatting; a
     * null or non-numeric value fails at that point.
     */
    private String createDate;// 留言时间（毫秒）
    /**
     * Compared as text; any value other than "0", including null, does not mark the project as
     * removed.
     */
    private String projectDeleteStatus;// "0" 表示项目已下架
    private String uname;// 留言人
    private String utel;// 留言人电话
    private String portrait;// 留言人头像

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

    public String getConsulttext() {
        return consulttext;
    }

    public void setConsulttext(String consulttext) {
        this.consulttext = consulttext;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getProjectDeleteStatus() {
        return projectDeleteStatus;
    }

    public void setProjectDeleteStatus(String projectDeleteStatus) {
        this.projectDeleteStatus = projectDeleteStatus;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getUtel() {
        return utel;
    }

    public void setUtel(String utel) {
        this.utel = utel;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

}
