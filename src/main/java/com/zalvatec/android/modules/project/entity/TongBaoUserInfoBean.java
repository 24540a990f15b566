package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 统宝版用户详解
 */
public class TongBaoUserInfoBean extends UnProguard implements Serializable{
	/**
	 * Changing this value breaks reading instances serialized earlier.
	 */
	private static final long serialVersionUID = -6405868916294845626L;
	
	/**
	 * Both ids are plain strings stored as given, null included. Nothing here checks or converts
	 * them.
	 */
	private String id_cpinfo;
	private String id_admin;
	/**
	 * @return the id_cpinfo
	 */
	public String getId_cpinfo() {
		return id_cpinfo;
	}
	/**
	 * @param id_cpinfo the id_cpinfo to set
	 */
	public void setId_cpinfo(String id_cpinfo) {
		this.id_cpinfo = id_cpinfo;
	}
	/**
	 * @return the id_admin
	 */
	public String getId_admin() {
		return id_admin;
	}
	/**
	 * @param id_admin the id_admin to set
	 */
	public void setId_admin(String id_admin) {
		this.id_admin = id_admin;
	}
}
