/*
 * Holds one endpoint URL, built on its own copy of the main API base string rather than on
 * InternetInterface.
 */
package com.zalvatec.android.modules.user.utils;

import com.zalvatec.android.common.entity.base.UnProguard;

public class NewInternetInterface extends UnProguard {

	public static final String BASE_DIANPING_URL = "http://api.example/main_api";
	public static final String  UPLOADPROJECT_FINDONE = BASE_DIANPING_URL + "/api/v1/project/upload/findOne?";
	

}
