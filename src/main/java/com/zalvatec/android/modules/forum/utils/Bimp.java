/*
 * Keeps the image-selection state in static fields, so the upload, album and preview screens read
 * and change the same lists and counters without passing them to each other.
 */
package com.zalvatec.android.modules.forum.utils;

import java.util.ArrayList;

/**
 * 图片选择的全局状态：上传项目页、相册页和图片预览页共用这些静态字段。
 */
public class Bimp {
    public static int max = 0;//上传页图片网格已刷新到的图片数量，不能大于已选图片数量
    public static int before_max = 0;//上一次刷新完成时的 max
    public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();//当前选中的图片
    public static ArrayList<ImageItem> tempSelectBitmap_cache = new ArrayList<ImageItem>();//已确认的选择，相册取消时据此恢复
    public static String UPLOADPROJECT = "";//上传成功后为 "uploadproject"，我的项目页据此显示审核中
}
