package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * Holds name_admin, id_admin and id_cpinfo as plain strings. Setters store what they are given,
 * null included, with no checks or trimming.
 */
public class ChatUserDataBean extends UnProguard implements Serializable{
	/**
	 * Java serialization checks this value, so changing it makes previously serialized instances
	 * fail to load.
	 */
	private static final long serialVersionUID = -1599825229520430472L;
	private String name_admin;
	private String id_admin;
	private String id_cpinfo;
	/**
	 * @return the name_admin
	 */
	public String getName_admin() {
		return name_admin;
	}
	/**
	 * @param name_admin the name_admin to set
	 */
	public void setName_admin(String name_admin) {
		this.name_admin = name_admin;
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
}
