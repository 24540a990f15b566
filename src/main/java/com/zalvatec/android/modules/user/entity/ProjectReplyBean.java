/*
 * Carries one project review: the project's name, image, category, investment scale and features,
 * plus the reviewer's id, name, avatar, review text and review time, and an extendTopicId. Every
 * field is a public String that also has a getter and setter, so direct access and the accessors
 * read and write the same value. Nothing here validates or converts the values, and the class is
 * not mapped to a database table.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

public class ProjectReplyBean extends UnProguard implements Serializable {

    /**
     * Unlike the other beans, this UID is public; changing its value makes previously serialized
     * instances fail to deserialize.
     */
    public static final long serialVersionUID = 2014101517270000L;

    public String projectname;//项目名称
    public String projectimage;//附图
    public String project_category;//分类
    public String investment_amount;//投资规模
    public String products;//项目特点
    public String uname;//评论人姓名
    public String utext;//点评文本
    public String uimage;//头像
    public String extendTopicId;
    public String projectid;//项目ID
    public String uid;//点评人ID
    /**
     * Kept as raw text; no date parsing or formatting happens in this class.
     */
    public String createDate;//点评时间

    /**
     * 项目名称
     */
    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    /**
     * 附图
     */
    public String getProjectimage() {
        return projectimage;
    }

    public void setProjectimage(String projectimage) {
        this.projectimage = projectimage;
    }

    /**
     * 分类
     */
    public String getProject_category() {
        return project_category;
    }

    public void setProject_category(String project_category) {
        this.project_category = project_category;
    }

    /**
     * 投资规模
     */
    public String getInvestment_amount() {
        return investment_amount;
    }

    public void setInvestment_amount(String investment_amount) {
        this.investment_amount = investment_amount;
    }

    /**
     * 项目特点
     */
    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    /**
     * 评论人姓名
     */
    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * 点评文本
     */
    public String getUtext() {
        return utext;
    }

    public void setUtext(String utext) {
        this.utext = utext;
    }

    /**
     * 头像
     */
    public String getUimage() {
        return uimage;
    }

    public void setUimage(String uimage) {
        this.uimage = uimage;
    }

    public String getExtendTopicId() {
        return extendTopicId;
    }

    public void setExtendTopicId(String extendTopicId) {
        this.extendTopicId = extendTopicId;
    }

    /**
     * 项目ID
     */
    public String getProjectid() {
        return projectid;
    }

    /**
     * The field is projectid here but prjectid in ProjectBrowseHistoryBean, so code copying
     * between the two must map the names by hand.
     */
    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    /**
     * 点评人ID
     */
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * 点评时间
     */
    public String getCreateDate() {
        // Returns the stored string as given, which is null if it was never set.
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }


}
