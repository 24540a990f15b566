/*
 * Maps one saved search entry to the ORMLite table claimproject_search_history, with the search
 * words and their time as columns plus a generated row id.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "claimproject_search_history")
public class ClaimProjectSearchHistoryBean extends UnProguard implements Serializable {

    private static final long serialVersionUID = -7971862376045622648L;

    /**
     * ORMLite fills this id on insert when it is 0, and allowGeneratedIdInsert lets an insert keep
     * a nonzero id that was already set.
     */
    @DatabaseField(canBeNull = false, generatedId = true, allowGeneratedIdInsert = true)
    private long localDbId;

    @DatabaseField
    private String searchWords;

    /**
     * Stored as a raw long with no conversion; the unit is whatever the caller puts in.
     */
    @DatabaseField
    private long searchTime;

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
