/*
 * Parses the province list once from an asset JSON file and keeps it in a static field, so every
 * later call returns that same list.
 */
package com.zalvatec.android.modules.user.widget.wheel.pcc;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.zalvatec.android.modules.user.utils.Util;

import java.util.List;

/**
 * 省市县数据，首次使用时从 assets/data/pcc.json 读取
 */
public class PCCData {
	private static List<ProvinceBean> provinceBeans;

	public static synchronized List<ProvinceBean> getProvinceBeans(Context context) {
		// Synchronized, so only one thread parses; the result is kept for later calls.
		if (provinceBeans == null) {
			provinceBeans = JSON.parseArray(Util.readAssetStr(context, "data/pcc.json"), ProvinceBean.class);
		}
		return provinceBeans;
	}
}
