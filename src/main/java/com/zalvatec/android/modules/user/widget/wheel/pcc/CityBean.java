/*
 * Serializable city entry holding a public name and its list of counties; in PCCData's JSON tree
 * it sits inside a province's city list.
 */
package com.zalvatec.android.modules.user.widget.wheel.pcc;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;
import java.util.List;

/**
 * 市
 */
public class CityBean extends UnProguard implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	private List<CountyBean> countyBeans;

	public String getName() {
		return name;
	}

	public List<CountyBean> getCountyBeans() {
		return countyBeans;
	}

	public void setCountyBeans(List<CountyBean> countyBeans) {
		this.countyBeans = countyBeans;
	}
}
