package com.zalvatec.android.modules.project.entity;

import com.zalvatec.android.common.entity.base.UnProguard;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite maps this class to the project_search_history table. Renaming the table or a mapped
 * field changes the stored schema.
 */
@DatabaseTable(tableName = "project_search_history")
public class ProjectSearchHistoryBean extends UnProguard implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * ORMLite generates this id on insert while it is 0. allowGeneratedIdInsert lets a non-zero id
	 * set beforehand be inserted as given.
	 */
	@DatabaseField(generatedId = true,allowGeneratedIdInsert=true,canBeNull=false)  
	private long localDbId;//本地数据库id
	@DatabaseField
	private String searchWords;
	@DatabaseField
	private long searchTime;
	
	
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
	 * @return the searchWords
	 */
	public String getSearchWords() {
		return searchWords;
	}
	/**
	 * @param searchWords the searchWords to set
	 */
	public void setSearchWords(String searchWords) {
		this.searchWords = searchWords;
	}
	/**
	 * @return the searchTime
	 */
	public long getSearchTime() {
		return searchTime;
	}
	/**
	 * @param searchTime the searchTime to set
	 */
	public void setSearchTime(long searchTime) {
		this.searchTime = searchTime;
	}

	
	
}
