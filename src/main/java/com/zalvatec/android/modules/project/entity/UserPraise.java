package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite table user_praise. Each row ties a userId to a praiseId with a type.
 */
@DatabaseTable(tableName = "user_praise")
public class UserPraise extends UnProguard implements Serializable {
	
	/**文章*/
	public static final String ARTICLE = "2";
	/**文章评论*/
	public static final String COMMENT = "1";
	/**活动*/
	public static final String FORUM = "3";
	
	private static final long serialVersionUID = 2014111310570000L;
	
	/**
	 * Generated on insert while 0. A non-zero id set beforehand is inserted as given because of
	 * allowGeneratedIdInsert.
	 */
	@DatabaseField(generatedId = true,allowGeneratedIdInsert=true,canBeNull=false)  
	private long localDbId;//本地数据库id
	@DatabaseField
	private String userId;//用户id
	@DatabaseField
	private String praiseId;
	/**
	 * Holds ARTICLE ("2"), COMMENT ("1") or FORUM ("3"). These are strings, so compare them with
	 * equals, not ==.
	 */
	@DatabaseField
	private String type;//2为点赞文章，1为点赞文章评论 3为活动
	
	
	/**
	 * @return the localDbId
	 */
	public long getLocalDbId() {
		return localDbId;
	}
	/**
	 * @param localDbId the localDbId to set
	 */
	public void setLocalDbId(long localDbId) {
		this.localDbId = localDbId;
	}
	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}
	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	/**
	 * @return the praiseId
	 */
	public String getPraiseId() {
		return praiseId;
	}
	/**
	 * @param praiseId the praiseId to set
	 */
	public void setPraiseId(String praiseId) {
		this.praiseId = praiseId;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}
	
}
