/*
 * Top level of the tree that PCCData loads: a province's name with its cities, each city holding
 * its counties; every level is Serializable.
 */
package com.zalvatec.android.modules.user.widget.wheel.pcc;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;
import java.util.List;

/**
 * 省
 */
public class ProvinceBean extends UnProguard implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;
	private List<CityBean> cityBeans;

	public String getName() {
		return name;
	}

	public List<CityBean> getCityBeans() {
		return cityBeans;
	}

	public void setCityBeans(List<CityBean> cityBeans) {
		this.cityBeans = cityBeans;
	}
}
