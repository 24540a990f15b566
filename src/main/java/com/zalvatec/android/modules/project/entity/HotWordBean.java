/*
 * Holds one hot search word as a serializable bean with two string fields and plain accessors; it
 * keeps no logic and no rules between the fields.
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 热门搜索词。typeId 非空时按投资金额筛选。
 */
public class HotWordBean extends UnProguard implements Serializable {

	/**
	 * A fixed serialVersionUID keeps a serialized form readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 425691627819465669L;

	private String keyName;
	private String typeId;

	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

}
