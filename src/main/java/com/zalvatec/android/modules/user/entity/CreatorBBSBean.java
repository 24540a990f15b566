/*
 * Holds the post fields and the author's fields (userId, name, headPortrait) in one flat object.
 * All are Strings with no defaults, so any field that is never assigned stays null.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 帖子的发帖人与帖子概要。字段是公开的，由 CollectBean 和 MyMessageCommentBean 直接赋值。
 */
public class CreatorBBSBean extends UnProguard implements Serializable {
    private static final long serialVersionUID = 2014105414390000L;

    public String bbsNoteId;
    public String title;
    public String content;
    public String topicName;
    public String projectAt;
    public String bbsReplyCount;
    public String userId;
    public String name;
    public String headPortrait;
}
