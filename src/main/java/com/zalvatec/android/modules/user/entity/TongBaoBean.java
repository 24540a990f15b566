/*
 * Serializable holder for one account entry: a project name plus a username and password, kept as
 * plain Strings and returned unchanged. None of the fields is transient, so the password is
 * included whenever the object is serialized.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;

import java.io.Serializable;

/**
 * 我的通宝账号
 */
public class TongBaoBean extends UnProguard implements Serializable {
	private static final long serialVersionUID = 2015122810000004L;
	private String projectName;
	private String username;
	private String password;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
