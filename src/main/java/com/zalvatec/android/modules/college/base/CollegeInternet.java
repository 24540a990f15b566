/*
 * Holds the API base address and builds the article list and article search endpoint strings from
 * it by concatenation.
 */
package com.zalvatec.android.modules.college.base;

public class CollegeInternet {
    public static final String BASE_URL = "http://api.service.example";
    public static final String BASE_DIANPING_URL = BASE_URL + "/main_api";

    public static final String ARTICAL_LIST=BASE_DIANPING_URL+"/api/v1/article/list";
    public static final String SEARCH_ARTICAL_LIST=BASE_DIANPING_URL+"/api/v1/article/search?";
}
