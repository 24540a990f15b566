/*
 * Holds a Sina Weibo user's id, screen name and large avatar URL as a serializable bean with plain
 * accessors and no logic.
 */
package com.zalvatec.android.modules.user;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 新浪微博用户
 */
public class XlwbUser extends UnProguard implements Serializable {

    /**
     * The serialVersionUID is fixed at 1L, so changes to the fields will not be caught by a
     * version mismatch when reading serialized data.
     */
    private static final long serialVersionUID = 1L;
    private String id;
    private String screen_name;
    private String avatar_large;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getScreen_name() {
        return screen_name;
    }

    public void setScreen_name(String screen_name) {
        this.screen_name = screen_name;
    }

    public String getAvatar_large() {
        return avatar_large;
    }

    public void setAvatar_large(String avatar_large) {
        this.avatar_large = avatar_large;
    }
}
