/*
 * A comment row view that inflates its layout, shows the given name, number and comment in three
 * text views, and keeps the same three values in public fields for callers to read back.
 */
package com.zalvatec.android.modules.project.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvatec.android.R;

/**
 * 评论的item
 */
public class MoreCommentItem extends LinearLayout {

    public String name ;
    public String number;
    public String comment;
    public MoreCommentItem(Context context, String name, String number, String comment) {
        super(context);
        View v = LayoutInflater.from(getContext()).inflate(R.layout.more_comment_item, this);
        TextView nameTv = (TextView)v.findViewById(R.id.more_comment_item_name_tv);
        nameTv.setText(name);
        TextView floorTv = (TextView)v.findViewById(R.id.more_comment_item_floor_tv);
        floorTv.setText(number);
        TextView commentTv = (TextView)v.findViewById(R.id.more_comment_item_comment_tv);
        commentTv.setText(comment);
        this.name = name;
        this.number = number;
        this.comment = comment;
    }


}
