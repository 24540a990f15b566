/*
 * Holds the URL constants for the discover module's server calls. Each one appends a path to
 * BASE_DIANPING_URL, which itself extends BASE_URL, so changing BASE_URL moves every endpoint at
 * once.
 */
package com.zalvatec.android.modules.discover.base;

public class DiscoverInternet {

	public static final String BASE_URL = "http://api.shop.example";


	public static final String BASE_DIANPING_URL = BASE_URL + "/78_api";
	
	public static final String DISCOVER_ACTIVITY = BASE_DIANPING_URL + "/api/v1/activity";//发现—优惠活动列表

	//发现—优惠红包列表

	public static final String DISCOVER_REDPACKET = BASE_DIANPING_URL + "/api/v1/redPacket/find";

	// 发现—Banner
	public static final String DISCOVER_BANNER = BASE_DIANPING_URL
			+ "/api/v1/banner/findArea/list";

	//发现—补偿
	public static final String DISCOVER_COMPENSATION = BASE_DIANPING_URL + "/api/v1/v" ;
	
	public static final String FIND_APP_URL =BASE_DIANPING_URL+"/api/v1/findAPP";//发现——发现APP
	/**
	 * These three URLs end in "id=", so callers must append the app id to get a complete query.
	 */
	public static final String FIND_APP_INFO_URL = BASE_DIANPING_URL+"/api/v1/findAPP/getDetail?id="; //发现——APP信息
	public static final String FIND_APP_INSTALLCOUNT_URL = BASE_DIANPING_URL+"/api/v1/findAPP/isntallCount?id="; //APP安装次数修改
	public static final String DOWNLOAD_APP_URL = BASE_DIANPING_URL+"/api/v1/findAPP/getUrl?id=";//发现——APP下载
	
}
