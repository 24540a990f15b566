/*
 * Holds one message entry about comments and replies: the replying and commented users, parent
 * ids, project details, forum note details and account fields. All are public strings, and the
 * matching getters and setters copy values with no checks or defaults. Code may read or write a
 * field directly or through its accessor with the same effect. getCreatorBBSBean turns the project
 * and forum fields into a fresh CreatorBBSBean on each call.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

public class MyMessageCommentBean extends UnProguard implements Serializable {
    /**
     * Fixed serial version; editing it breaks the reading of instances serialized before the
     * change.
     */
    private static final long serialVersionUID = 2014105414380000L;


    public String huid;
    /**
     * fatherTopicId, fatherUserId and fatherId are three independent fields, and nothing here
     * keeps them in agreement.
     */
    public String fatherTopicId;
    public String fatherUserId;
    public String fatherName;
    public String fatherImage;
    public String extendReplaynoteId;
    /**
     * project_category, investment_amount and products are carried as text and are not copied into
     * the bean built by getCreatorBBSBean.
     */
    public String project_category;
    public String investment_amount;
    public String products;
    /**
     * extendReplaynoteId and extendTopicId are stored as given, and getCreatorBBSBean uses neither
     * of them.
     */
    public String extendTopicId;


    public String getHuid() {
        return huid;
    }

    public void setHuid(String huid) {
        this.huid = huid;
    }

    public String getFatherTopicId() {
        return fatherTopicId;
    }

    public void setFatherTopicId(String fatherTopicId) {
        this.fatherTopicId = fatherTopicId;
    }

    public String getFatherUserId() {
        return fatherUserId;
    }

    public void setFatherUserId(String fatherUserId) {
        this.fatherUserId = fatherUserId;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getFatherImage() {
        return fatherImage;
    }

    public void setFatherImage(String fatherImage) {
        this.fatherImage = fatherImage;
    }

    public String getExtendReplaynoteId() {
        return extendReplaynoteId;
    }

    public void setExtendReplaynoteId(String extendReplaynoteId) {
        this.extendReplaynoteId = extendReplaynoteId;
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

    public String getExtendTopicId() {
        return extendTopicId;
    }

    public void setExtendTopicId(String extendTopicId) {
        this.extendTopicId = extendTopicId;
    }

    public String puid;
    public String uimage;
    public String uname;
    public String mdate;

    public String getUimage() {
        return uimage;
    }

    public void setUimage(String uimage) {
        this.uimage = uimage;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getMdate() {
        return mdate;
    }

    public void setMdate(String mdate) {
        this.mdate = mdate;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getProjectid() {
        return projectid;
    }

    public void setProjectid(String projectid) {
        this.projectid = projectid;
    }

    /**
     * Declared after its accessors, which Java allows; getCreatorBBSBean copies this value into
     * bbsNoteId.
     */
    public String projectid;

    public String createDate;

    /**
     * Held as raw text; no allowed values are checked here.
     */
    public String type;

    public String projectname;

    public String projectimage;

    public String getCreateDate() {
        return createDate;
    }

    /**
     * The parameter is spelled createFate, but its value is stored in createDate and returned by
     * getCreateDate.
     */
    public void setCreateDate(String createFate) {
        this.createDate = createFate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    /**
     * 消息ID
     **/
    public String id;
    /**
     * 被评论的内容
     **/
    public String putext;
    public String hutext;
    public String huname;
    /**
     * 发表回复用户的头像
     **/
    public String huimage;
    /**
     * Copied unchanged into projectAt of the bean built by getCreatorBBSBean.
     */
    public String projectAt;
    /**
     * 话题相关id
     **/
    public String bbsNoteId;

    public String bbsHeadPortrait;
    /**
     * 话题相关-圈
     **/
    public String bbsname;
    /**
     * 话题相关-话题
     **/
    public String topicName;

    /**
     * 评论数
     **/
    public String bbsReplyCount;
    /**
     * 标题
     */
    public String title;


    /**
     * 注册所用邮箱
     **/
    public String email;
    /**
     * 话题相关内容
     **/
    public String content;
    /**
     * 注册所用手机号
     **/
    public String phone;
    /**
     * 项目链接
     **/
    public String url;
    /**
     * 注册所用IP
     **/
    public String ip;
    /**
     * 场id
     **/
    public String fatherId;
    /**
     * 状态
     **/
    public String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPutext() {
        return putext;
    }

    public void setPutext(String putext) {
        this.putext = putext;
    }

    public String getHutext() {
        return hutext;
    }

    public void setHutext(String hutext) {
        this.hutext = hutext;
    }

    public String getHuname() {
        return huname;
    }

    public void setHuname(String huname) {
        this.huname = huname;
    }

    public String getHuimage() {
        return huimage;
    }

    public void setHuimage(String huimage) {
        this.huimage = huimage;
    }

    public String getBbsNoteId() {
        return bbsNoteId;
    }

    public void setBbsNoteId(String bbsNoteId) {
        this.bbsNoteId = bbsNoteId;
    }

    public String getBbsHeadPortrait() {
        return bbsHeadPortrait;
    }

    public void setBbsHeadPortrait(String bbsHeadPortrait) {
        this.bbsHeadPortrait = bbsHeadPortrait;
    }

    public String getBbsname() {
        return bbsname;
    }

    public void setBbsname(String bbsname) {
        this.bbsname = bbsname;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }


    public String getBbsReplyCount() {
        return bbsReplyCount;
    }

    public void setBbsReplyCount(String bbsReplyCount) {
        this.bbsReplyCount = bbsReplyCount;
    }

    public String getProjectAt() {
        return projectAt;
    }

    public void setProjectAt(String projectAt) {
        this.projectAt = projectAt;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFatherId() {
        return fatherId;
    }

    public void setFatherId(String fatherId) {
        this.fatherId = fatherId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Creates a new CreatorBBSBean on every call instead of caching one, so each result reflects
     * the current fields, and changes to a returned bean touch neither this object nor later
     * results.
     */
    public CreatorBBSBean getCreatorBBSBean() {
        CreatorBBSBean bbsBean = new CreatorBBSBean();
        // The note id comes from projectid, not from this class's own bbsNoteId field; for
        // example, projectid "7" with projectname "A" gives bbsNoteId "7" and title "A", while a
        // message with only bbsNoteId set yields a null note id.
        bbsBean.bbsNoteId = projectid;
        bbsBean.bbsReplyCount = bbsReplyCount;
        bbsBean.content = content;
        // headPortrait comes from bbsHeadPortrait and name from bbsname, the forum-side fields,
        // not from huimage or huname.
        bbsBean.headPortrait = bbsHeadPortrait;
        bbsBean.name = bbsname;
        bbsBean.projectAt = projectAt;
        // The title is taken from projectname, so the title field declared above is not used here.
        bbsBean.title = projectname;
        bbsBean.topicName = topicName;
        // No userId is assigned, so the returned bean keeps CreatorBBSBean's own starting value
        // for it.
        return bbsBean;
    }
}
