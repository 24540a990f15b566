/*
 * A Serializable data holder for a college article: its id, title, thumbnail address, summary,
 * view count and detail page address. All fields are strings with plain getters and setters. The
 * class extends UnProguard.
 */
package com.zalvatec.android.modules.college.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 学院文章实体。
 */
public class ArticleBean extends UnProguard implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible. Changing the value makes those instances fail to deserialize.
     */
    private static final long serialVersionUID = 573386238014684094L;

    private String articleid;
    private String name;// 标题
    private String url;// 缩略图地址
    private String content;// 摘要
    /**
     * Kept as text, so parse it before doing arithmetic or sorting by number.
     */
    private String viewcount;// 阅读数
    private String detailUrl;// 正文网页地址

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

}
