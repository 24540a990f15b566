/*
 * Holds one saved article search, the keyword and when it was searched, as a row that ORMLite maps
 * through the @DatabaseField annotations, with a database-assigned local id.
 */
package com.zalvatec.android.modules.college.entity;

import com.zalvatec.android.common.entity.base.UnProguard;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class ArticleSearchHistoryBean extends UnProguard implements Serializable {

    private static final long serialVersionUID = -3068902370297066915L;

    /**
     * generatedId has the database assign localDbId on insert, and allowGeneratedIdInsert lets an
     * insert keep an id already set on the object.
     */
    @DatabaseField(allowGeneratedIdInsert = true, generatedId = true, canBeNull = false)
    private long localDbId; // 本地数据库的ID
    @DatabaseField
    private String searchWords; // 搜索词条的keyword
    @DatabaseField
    private long searchTime; // 搜索时间

    public long getLocalDbId() {
        return localDbId;
    }

    public void setLocalDbId(long localDbId) {
        this.localDbId = localDbId;
    }

    public String getSearchWords() {
        return searchWords;
    }

    public void setSearchWords(String searchWords) {
        this.searchWords = searchWords;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
