/*
 * Serializable holder for one banner entry: an id, a jump type, the linked project's id and name,
 * a target address and an image address, each exposed through a plain getter and setter with no
 * checks or conversion.
 */
package com.zalvatec.android.common.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 轮播图（banner）实体。type 决定点击后的跳转：0/2 项目详情，3 网页，4 浏览器，5 文章，6 不跳转。
 */
public class BannerProjectBean extends UnProguard implements Serializable {

    /**
     * A fixed serialization id lets previously serialized instances still match this class as long
     * as the fields stay compatible.
     */
    private static final long serialVersionUID = 136142101665232776L;

    private String id;
    /**
     * Kept as a String, so the jump codes have to be compared as strings, and the value stays null
     * until it is set.
     */
    private String type;// 跳转类型
    private String projectId;
    private String projectName;
    private String url;// 网页或文章地址
    private String path;// 图片地址

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

}
