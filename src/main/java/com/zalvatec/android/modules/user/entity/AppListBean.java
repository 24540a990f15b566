/*
 * Serializable holder for one recommended app entry. It is filled through its setters and read
 * through its getters, with no checks or conversion, and every field is a String that stays null
 * until set.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 发现页推荐的应用。
 */
public class AppListBean extends UnProguard implements Serializable {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 209371301850619995L;

    private String id;
    private String appName;
    private String appHeadImage;// 图标地址
    /**
     * Size is kept as text, so any unit or number format comes from whoever sets it.
     */
    private String size;// 大小
    private String content;// 简介
    private String packageName;
    private String fileName;// 下载保存的文件名
    private String downloadUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppHeadImage() {
        return appHeadImage;
    }

    public void setAppHeadImage(String appHeadImage) {
        this.appHeadImage = appHeadImage;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

}
