/*
 * Lowest level of the province, city and county tree: a serializable holder for one county's name.
 */
package com.zalvatec.android.modules.user.widget.wheel.pcc;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 区县
 */
public class CountyBean extends UnProguard implements Serializable {

	private static final long serialVersionUID = 1L;
	public String name;

	public String getName() {
		return name;
	}
}
