/*
 * Serializable record of one user action: event name, description, start time and time, all kept
 * as strings. The three-argument constructor sets time equal to startTime, so the two match until
 * setTime changes time; the empty constructor leaves every field null for setters to fill.
 */
package com.zalvatec.android.modules.useraction;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 一条用户行为：事件、描述、开始时间，setTime 给出结束时间
 */
public class UserAction extends UnProguard implements Serializable {

    private static final long serialVersionUID = 1L;
    private String event;
    private String desc;
    private String startTime;
    /**
     * Holds startTime until setTime replaces it.
     */
    private String time;

    public UserAction() {
    }

    public UserAction(String event, String desc, String startTime) {
        this.event = event;
        this.desc = desc;
        this.startTime = startTime;
        this.time = startTime;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
