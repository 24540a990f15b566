/*
 * Holds the result of a version check: a version number, a version code, a download address and
 * release notes. Setting the notes text through setContent also parses it as a JSON array of
 * strings into contents, so the two stay matched when content is set that way.
 */
package com.zalvatec.android.modules.user.entity;

import com.alibaba.fastjson.JSON;
import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;
import java.util.List;

public class CheckUpdateBean extends UnProguard implements Serializable {

    private static final long serialVersionUID = 2014070114020000L;

    private String content;
    private List<String> contents;
    private String downLoadUrl;
    private String verCode;
    private String versionNo;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        // Replaces contents on every call; a later setContents call changes the list without
        // touching content.
        contents = JSON.parseArray(content, String.class);
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    public void setDownLoadUrl(String downLoadUrl) {
        this.downLoadUrl = downLoadUrl;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getVerCode() {
        return verCode;
    }

    public void setVerCode(String verCode) {
        this.verCode = verCode;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }
}
