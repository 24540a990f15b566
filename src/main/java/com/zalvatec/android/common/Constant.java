/*
 * Holds app-wide constants: the app name, string flags where "0" and "1" choose real-name or
 * anonymous complaints and show or hide personal lists, int status codes for collect and message
 * checks, and keys for passing values between screens.
 */
package com.zalvatec.android.common;

/**
 * 项目中的常量
 */
public class Constant {
    public static final String APP_NAME = "78商机";
    public static final String NO_ANONY = "0";//如果是该项目，投诉时以实名提交
    public static final String ANONY = "1";//如果是该项目，投诉时以匿名提交
    public static final String PROJECT_ICON_URL = "project_icon_url";
    public static final String PROJECT_DETAIL = "project_detail";
    public static final String SHOW_MYPOST = "0";//我发起的主题
    public static final String NO_MYPOST = "1";
    public static final String SHOW_MYSTORE = "0";//我发布的项目
    public static final String NO_MYSTORE = "1";
    public static final String SHOW_MYCONSULT = "0";//我的咨询
    public static final String NO_MYCONSULT = "1";


    /**
     * Status codes 0 through 3 are distinct, so callers can switch on them; NO_COME and AL_COME
     * reuse 0 and 1 as a separate series.
     */
    public static final int NO_COLLECT = 0;//没有需要更新
    public static final int AL_COLLECT = 1;//已经收藏了改项目，只是更新了本地数据库
    public static final int ERROR_INT = 2;
    public static final int NO_MORE_INT = 3;

    //消息
    public static final int NO_COME = 0;//没有需要更新
    public static final int AL_COME = 1;

    //跳转所用得字段
    public static final String FLAG = "flag";
    public static final String FROM = "from";
    public static final String ID = "id";
    public static final String PID = "pid";
    public static final String CHANNELID = "channelId";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
}
