/*
 * Holds one collected item whose string fields cover projects, forum notes, topics, articles and
 * their users, each with a getter and setter. Twelve fields start as empty strings and have
 * setters that ignore null, so those setters can never make them null, while most other fields
 * start null. getCreatorBBSBean builds a CreatorBBSBean from the forum-side fields on its first
 * call and caches it. Fields changed afterwards do not reach that bean unless setCreatorBBSBean
 * replaces or clears the cache.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

public class CollectBean extends UnProguard implements Serializable {

    /**
     * Fixed serial version; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 2014091213390000L;
    /**
     * Starts as an empty string and setId ignores null, so no setter call can make it null.
     */
    private String id = "";
    private String projectid = "";
    private String projectname = "";
    private String projectimage = "";
    private String projectSmallImage = "";
    /**
     * Public fields like this one can also be written directly, skipping any setter, and they
     * start null.
     */
    public String bbsHeadPortrait;
    public String bbsNoteId;
    /**
     * Starts empty, but setBbsReplyCount has no null check, so it can become null; the same holds
     * for title, content, projectSmallImage, viewcount, commentcount, invitationtittle,
     * invitationsupportcount and topicId.
     */
    private String bbsReplyCount = "";
    private String project_category = "";
    private String topicId = "";
    private String collectText = "";
    private String uid = "";
    /**
     * username and userName, userid and userId, headportrait and headPortrait are separate fields
     * that differ only in letter case, each with its own getter, so a value stored in one is never
     * seen through the other.
     */
    private String username = "";
    public String userid;
    public String headportrait;
    private String bbsName;
    private String investment_amount = "";
    private String products = "";
    private String state = "";
    private String datetime = "";
    private String invitationtittle = "";
    private String invitationsupportcount = "";
    public String bbsUserId;
    public String projectAt;
    public String topicName;
    private String title = "";
    private String content = "";
    public String headPortrait;
    public String userName;
    public String userId;
    public String createDate;
    public String createTime;
    public String ucontent;
    /**
     * Counts such as viewcount, commentcount and supportcount are held as text, so parse them
     * before doing any arithmetic.
     */
    private String viewcount = "";
    private String commentcount = "";
    /**
     * city, grade, v, supportcount and bbsName start null, and their setters store null as given.
     */
    private String city;
    public String name;
    public String uimage;
    private String grade;
    private String v;
    private String supportcount;

    /**
     * Cache filled by getCreatorBBSBean on first use; while it is null, the next get rebuilds it
     * from the current fields.
     */
    private CreatorBBSBean creatorBBSBean;

    public String articleid;

    public String deletetime;

    public String url;

    /**
     * These fields are named with a capital letter; their setters assign without this because the
     * lowercase parameter names do not clash with them.
     */
    private String Topictittle;
    private String Topiccontent;
    private String Topicsupportcount;
    private String Topiccommentcount;


    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSupportcount() {
        return supportcount;
    }

    public void setSupportcount(String supportcount) {
        this.supportcount = supportcount;
    }

    public String getBbsHeadPortrait() {
        return bbsHeadPortrait;
    }

    public void setBbsHeadPortrait(String bbsHeadPortrait) {
        this.bbsHeadPortrait = bbsHeadPortrait;
    }

    public String getBbsNoteId() {
        return bbsNoteId;
    }

    public void setBbsNoteId(String bbsNoteId) {
        this.bbsNoteId = bbsNoteId;
    }


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }

    public String getBbsName() {
        return bbsName;
    }

    public void setBbsName(String bbsName) {
        this.bbsName = bbsName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUcontent() {
        return ucontent;
    }

    public void setUcontent(String ucontent) {
        this.ucontent = ucontent;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getProjectAt() {
        return projectAt;
    }

    public void setProjectAt(String projectAt) {
        this.projectAt = projectAt;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUimage() {
        return uimage;
    }

    public void setUimage(String uimage) {
        this.uimage = uimage;
    }

    public String getProjectSmallImage() {
        return projectSmallImage;
    }

    public void setProjectSmallImage(String projectSmallImage) {
        this.projectSmallImage = projectSmallImage;
    }

    public String getBbsUserId() {
        return bbsUserId;
    }

    public void setBbsUserId(String bbsUserId) {
        this.bbsUserId = bbsUserId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Builds the CreatorBBSBean only while the cache is null and returns that same object on every
     * later call, so all callers share one instance and see each other's changes to it.
     */
    public CreatorBBSBean getCreatorBBSBean() {
        if (creatorBBSBean == null) {
            creatorBBSBean = new CreatorBBSBean();
            // The note id comes from projectid, not from the bbsNoteId field, and the head
            // portrait and user id come from bbsHeadPortrait and bbsUserId; changing these sources
            // after the first call has no effect on the cached bean.
            creatorBBSBean.bbsNoteId = projectid;
            creatorBBSBean.content = content;
            creatorBBSBean.headPortrait = bbsHeadPortrait;
            creatorBBSBean.name = name;
            creatorBBSBean.projectAt = projectAt;
            creatorBBSBean.topicName = topicName;
            creatorBBSBean.userId = bbsUserId;
            creatorBBSBean.title = title;
            // This is the last of nine values copied, and fields such as userid, headportrait,
            // createDate and url never reach the built bean.
            creatorBBSBean.bbsReplyCount = bbsReplyCount;
        }

        return creatorBBSBean;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getHeadportrait() {
        return headportrait;
    }

    public void setHeadportrait(String headportrait) {
        this.headportrait = headportrait;
    }

    public String getDeletetime() {
        return deletetime;
    }

    public void setDeletetime(String deletetime) {
        this.deletetime = deletetime;
    }

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Replaces the cached bean outright; passing null makes the next getCreatorBBSBean call
     * rebuild it from the current fields.
     */
    public void setCreatorBBSBean(CreatorBBSBean creatorBBSBean) {
        this.creatorBBSBean = creatorBBSBean;
    }

    public String getTopictittle() {
        return Topictittle;
    }

    public void setTopictittle(String topictittle) {
        Topictittle = topictittle;
    }

    public String getTopiccontent() {
        return Topiccontent;
    }

    public void setTopiccontent(String topiccontent) {
        Topiccontent = topiccontent;
    }

    public String getTopicsupportcount() {
        return Topicsupportcount;
    }

    public void setTopicsupportcount(String topicsupportcount) {
        Topicsupportcount = topicsupportcount;
    }

    public String getTopiccommentcount() {
        return Topiccommentcount;
    }

    public void setTopiccommentcount(String topiccommentcount) {
        Topiccommentcount = topiccommentcount;
    }

    public String getBbsReplyCount() {
        return bbsReplyCount;
    }

    public void setBbsReplyCount(String bbsReplyCount) {
        this.bbsReplyCount = bbsReplyCount;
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

    public String getViewcount() {
        return viewcount;
    }

    public void setViewcount(String viewcount) {
        this.viewcount = viewcount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getInvitationsupportcount() {
        return invitationsupportcount;
    }

    public void setInvitationsupportcount(String invitationsupportcount) {
        this.invitationsupportcount = invitationsupportcount;
    }

    public String getInvitationtittle() {
        return invitationtittle;
    }

    public void setInvitationtittle(String invitationtittle) {
        this.invitationtittle = invitationtittle;
    }

    public String getId() {
        return id;
    }

    /**
     * A null argument leaves the old value in place rather than clearing it, and the same
     * empty-branch guard covers the eleven setters after this one, down to setDatetime.
     */
    public void setId(String id) {
        if (id == null) {
        } else {
            this.id = id;
        }
    }

    public String getProjectid() {
        return projectid;
    }

    /**
     * For example, setProjectid("p1") followed by setProjectid(null) keeps "p1", which a
     * CreatorBBSBean built later would still copy into bbsNoteId.
     */
    public void setProjectid(String projectid) {
        if (projectid == null) {
        } else {
            this.projectid = projectid;
        }
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        if (projectname == null) {
        } else {
            this.projectname = projectname;
        }
    }

    public String getProjectimage() {
        return projectimage;
    }

    public void setProjectimage(String projectimage) {
        if (projectimage == null) {
        } else {
            this.projectimage = projectimage;
        }
    }

    public String getProject_category() {
        return project_category;
    }

    public void setProject_category(String project_category) {
        if (project_category == null) {
        } else {
            this.project_category = project_category;
        }
    }

    public String getCollectText() {
        return collectText;
    }

    public void setCollectText(String collectText) {
        if (collectText == null) {
        } else {
            this.collectText = collectText;
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        if (uid == null) {
        } else {
            this.uid = uid;
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        if (username == null) {
        } else {
            this.username = username;
        }
    }

    public String getInvestment_amount() {
        return investment_amount;
    }

    public void setInvestment_amount(String investment_amount) {
        if (investment_amount == null) {
        } else {
            this.investment_amount = investment_amount;
        }
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        if (products == null) {
        } else {
            this.products = products;
        }
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        if (state == null) {
        } else {
            this.state = state;
        }
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        if (datetime == null) {
        } else {
            this.datetime = datetime;
        }
    }

    public String getTopicId() {
        return topicId;
    }

    /**
     * Unlike the guarded setters above, this one stores null as given, even though topicId starts
     * as an empty string.
     */
    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
