/*
 * Wraps two raw String values, xdata and li, for a response without its own entity; toString
 * renders them as "xdata:…,li:…", with an unset value shown as the text null.
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 这个是用来封装json数据的，
 * 当返回的json数据没有对应的实体，而且又想用这个返回数据，则可以用此类包装json数据
 *
 */
public class RealmName extends UnProguard implements Serializable {
	
	private static final long serialVersionUID = -7456916605270377332L;

	private String xdata;

	private String li;
	/**
	 * @return the xdata
	 */
	public String getXdata() {
		return xdata;
	}
	/**
	 * @param xdata the xdata to set
	 */
	public void setXdata(String xdata) {
		this.xdata = xdata;
	}
	/**
	 * Lowercase getli and setli give the bean property name li.
	 */
	public String getli() {
		return li;
	}
	public void setli(String li) {
		this.li = li;
	}
	@Override
	public String toString() {
		return "xdata:"+this.xdata+",li:"+this.li;
	}

}
