/*
 * Keeps static state shared by the image-picking screens: the selection limit and the open
 * screens.
 */
package com.zalvatec.android.modules.forum.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
    public static int num = 5;//默认允许选择添加图片数量
    public static List<Activity> activityList = new ArrayList<Activity>();//已打开的图片选择页面列表
}
