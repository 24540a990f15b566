/*
 * Opens the app's local SQLite database through OrmLite and manages its six tables of search
 * history, browse history, praise and collect records. A single shared instance comes from
 * getInstance, and each table DAO is created on first request and cached in a field for later
 * calls. Creation builds every table, and an upgrade drops all six and builds them again, so
 * stored rows do not survive a version change. SQL errors in the table operations are printed and
 * not rethrown, so callers get no signal that a step failed.
 */
package com.zalvatec.android.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zalvatec.android.modules.college.entity.ArticleSearchHistoryBean;
import com.zalvatec.android.modules.project.entity.ProjectSearchHistoryBean;
import com.zalvatec.android.modules.project.entity.UserCollect;
import com.zalvatec.android.modules.project.entity.UserPraise;
import com.zalvatec.android.modules.user.entity.ClaimProjectSearchHistoryBean;
import com.zalvatec.android.modules.user.entity.ProjectBrowseHistoryBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

public class DBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "app78.db";

    /**
     * Shared instance, created on the first getInstance call and held in a static field.
     */
    private static DBHelper mDbHelper;

    /**
     * Raising this number makes the framework call onUpgrade, which drops and recreates every
     * table.
     */
    private static final int DATABASE_VERSION = 1;

    Dao<ProjectSearchHistoryBean, Integer> mUserProjectSearchHistoryDao = null;
    Dao<ProjectBrowseHistoryBean, Integer> mUserProjectBrowseHistoryDao = null;
    Dao<ArticleSearchHistoryBean, Integer> mUserArticleSearchHistoryDao = null;
    Dao<ClaimProjectSearchHistoryBean, Integer> mUserClaimProjectSearchHistoryDao = null;

    Dao<UserPraise, Integer> mUserPraiseDao = null;
    Dao<UserCollect, Integer> mUserCollectDao = null;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
    }

    public static DBHelper getInstance(Context context) {
        // Only the first caller's context is used; later calls get the same instance whatever
        // context they pass.
        if (mDbHelper == null) {
            mDbHelper = new DBHelper(context);
        }
        return mDbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connSource) {
        try {
            // Each call leaves an existing table untouched, so calling it again after the drops in
            // onUpgrade only builds what is missing.
            TableUtils.createTableIfNotExists(connectionSource, ProjectSearchHistoryBean.class);
            TableUtils.createTableIfNotExists(connectionSource, ProjectBrowseHistoryBean.class);
            TableUtils.createTableIfNotExists(connectionSource, UserPraise.class);
            TableUtils.createTableIfNotExists(connectionSource, UserCollect.class);
            TableUtils.createTableIfNotExists(connectionSource, ArticleSearchHistoryBean.class);
            TableUtils.createTableIfNotExists(connectionSource, ClaimProjectSearchHistoryBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connSource, int oldVersion, int newVersion) {
        try {
            // The true argument ignores errors for tables that do not exist, so a partly created
            // schema can still be upgraded.
            TableUtils.dropTable(connectionSource, ProjectSearchHistoryBean.class, true);
            TableUtils.dropTable(connectionSource, ProjectBrowseHistoryBean.class, true);
            TableUtils.dropTable(connectionSource, UserPraise.class, true);
            TableUtils.dropTable(connectionSource, UserCollect.class, true);
            TableUtils.dropTable(connectionSource, ArticleSearchHistoryBean.class, true);
            TableUtils.dropTable(connectionSource, ClaimProjectSearchHistoryBean.class, true);

            // Rebuilds the same six tables right after they are dropped.
            onCreate(database, connSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every row but keeps the tables; a failure stops the sequence, leaving the later
     * tables as they were.
     */
    public void clearAllTables() {
        try {
            TableUtils.clearTable(connectionSource, ProjectSearchHistoryBean.class);
            TableUtils.clearTable(connectionSource, ProjectBrowseHistoryBean.class);
            TableUtils.clearTable(connectionSource, UserPraise.class);
            TableUtils.clearTable(connectionSource, UserCollect.class);
            TableUtils.clearTable(connectionSource, ArticleSearchHistoryBean.class);
            TableUtils.clearTable(connectionSource, ClaimProjectSearchHistoryBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears any one table class; the class must be one mapped for OrmLite.
     */
    public void clearTable(Class<?> table) {
        try {
            TableUtils.clearTable(connectionSource, table);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same lazy pattern in each getter: getDao runs only while the field is null, then the cached
     * DAO is returned; a failing lookup throws SQLException to the caller and leaves the field
     * null for the next try.
     */
    public Dao<ProjectSearchHistoryBean, Integer> getProjectSearchHistoryBeanDao() throws SQLException {
        if (mUserProjectSearchHistoryDao == null) {
            mUserProjectSearchHistoryDao = getDao(ProjectSearchHistoryBean.class);
        }
        return mUserProjectSearchHistoryDao;
    }

    public Dao<ProjectBrowseHistoryBean, Integer> getmUserProjectBrowseHistoryDao() throws SQLException {
        if (mUserProjectBrowseHistoryDao == null) {
            mUserProjectBrowseHistoryDao = getDao(ProjectBrowseHistoryBean.class);
        }
        return mUserProjectBrowseHistoryDao;
    }

    public Dao<ArticleSearchHistoryBean, Integer> getArticleSearchHistoryBeanDao() throws SQLException {
        if (mUserArticleSearchHistoryDao == null) {
            mUserArticleSearchHistoryDao = getDao(ArticleSearchHistoryBean.class);
        }
        return mUserArticleSearchHistoryDao;
    }

    public Dao<ClaimProjectSearchHistoryBean, Integer> getClaimProjectSearchHistoryDao() throws SQLException {
        if (mUserClaimProjectSearchHistoryDao == null) {
            mUserClaimProjectSearchHistoryDao = getDao(ClaimProjectSearchHistoryBean.class);
        }
        return mUserClaimProjectSearchHistoryDao;
    }

    public Dao<UserPraise, Integer> getUserPraiseDao() throws SQLException {
        if (mUserPraiseDao == null) {
            mUserPraiseDao = getDao(UserPraise.class);
        }
        return mUserPraiseDao;
    }

    public Dao<UserCollect, Integer> getUserCollectDao() throws SQLException {
        if (mUserCollectDao == null) {
            mUserCollectDao = getDao(UserCollect.class);
        }
        return mUserCollectDao;
    }

    static Map<String, Dao> daoMap = null;

    /**
     * Drops the map reference and closes the helper; mDbHelper is not cleared, so getInstance
     * keeps returning this same object.
     */
    public void release() {
        if (null != daoMap) {
            Collection<Dao> daoColl = daoMap.values();
            for (Dao dao : daoColl) {
            }
        }
        daoMap = null;
        mDbHelper.close();
    }

}
