/*
 * Maps one project-browse record to the ORMLite table project_browse_history. Each record holds
 * the project's id, name, investment amount as text and a creation time, plus a database-managed
 * local key, with paired accessors and no other logic.
 */
package com.zalvatec.android.modules.user.entity;

import com.zalvatec.android.common.entity.base.UnProguard;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 项目浏览记录bean
 */
@DatabaseTable(tableName = "project_browse_history")
public class ProjectBrowseHistoryBean extends UnProguard implements Serializable {

    private static final long serialVersionUID = -5962283724572800157L;

    /**
     * ORMLite generates this key on insert when it is left at 0, and allowGeneratedIdInsert lets a
     * nonzero value set through setLocalDbId be inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, canBeNull = false)
    private long localDbId;

    @DatabaseField
    private String prjectid;

    @DatabaseField
    private String projectname;

    @DatabaseField
    private String investment_amount;

    /**
     * Boxed Long, so a record may be stored with no creation time.
     */
    @DatabaseField
    private Long createtime;


    public long getLocalDbId() {
        return localDbId;
    }

    public void setLocalDbId(long localDbId) {
        this.localDbId = localDbId;
    }

    public String getPrjectid() {
        return prjectid;
    }

    public void setPrjectid(String prjectid) {
        this.prjectid = prjectid;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    public String getInvestment_amount() {
        return investment_amount;
    }

    public void setInvestment_amount(String investment_amount) {
        this.investment_amount = investment_amount;
    }

    public Long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(Long createtime) {
        this.createtime = createtime;
    }
}
