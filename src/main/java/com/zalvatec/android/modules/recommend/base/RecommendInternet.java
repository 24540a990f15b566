/*
 * Defines the recommendation module's server URL constants, with the project list path built on
 * the app API base.
 */
package com.zalvatec.android.modules.recommend.base;

public class RecommendInternet {
	public static final String BASE_DIANPING_URL="http://api.projects.example/app_api";
    public static final String BASE_URL="http://api.projects.example";
	//推荐项目列表
	public static final String RECOMMEND_LIST=BASE_DIANPING_URL + "/api/v1/project/recommend";

	
}
