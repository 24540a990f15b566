/*
 * Maps one row of the ORMLite table user_collect, linking a user id to a collected article or
 * project id. The database assigns localDbId on insert, while the three string columns are stored
 * exactly as set. The type column holds a string code, not a number.
 */
package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table user_collect. Each row ties a userId to a collected collectId with a type.
 */
@DatabaseTable(tableName = "user_collect")
public class UserCollect extends UnProguard implements Serializable {

	/**
	 * A fixed serialVersionUID keeps a serialized row readable after the class is recompiled.
	 */
	private static final long serialVersionUID = 2014111310580000L;

	/**
	 * generatedId makes ORMLite fill this id on insert. allowGeneratedIdInsert lets a row that
	 * already carries a non-zero id be inserted with that id. canBeNull=false keeps the column NOT
	 * NULL.
	 */
	@DatabaseField(generatedId = true,allowGeneratedIdInsert=true,canBeNull=false)
	private long localDbId;//本地数据库id
	@DatabaseField
	private String userId;//用户id
	@DatabaseField
	private String collectId;//收藏的项目或文章id
	@DatabaseField
	private String type;//1为收藏文章，2为收藏项目

	public long getLocalDbId() {
		return localDbId;
	}
	public void setLocalDbId(long localDbId) {
		this.localDbId = localDbId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCollectId() {
		return collectId;
	}
	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

}
