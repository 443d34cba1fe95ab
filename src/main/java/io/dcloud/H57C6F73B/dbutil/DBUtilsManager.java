/*
 * Holds the one xUtils DbManager for the app's database file. getDbManager creates it on the first
 * request and returns the same object afterward, and both DB helpers obtain their manager here.
 * Opening the database turns on write-ahead logging, and the upgrade listener leaves existing
 * tables untouched.
 */
package io.dcloud.H57C6F73B.dbutil;

import org.xutils.DbManager;
import org.xutils.x;

public class DBUtilsManager {
    private static volatile DBUtilsManager mDBUtilsManager;
    private DbManager mDbManager;
    private final String DB_NAME = "gld_jzyk_student.db";  //数据库名字
    /**
     * When this value rises above the version stored on disk, the upgrade listener below runs.
     */
    private final int DB_VERSION = 1;     //数据库版本

    private DBUtilsManager() {
    }

    public static DBUtilsManager getInstance() {
        if (mDBUtilsManager == null) {
            synchronized (DBUtilsManager.class) {
                if (mDBUtilsManager == null) {
                    mDBUtilsManager = new DBUtilsManager();
                }
            }
        }
        return mDBUtilsManager;
    }

    public DbManager getDbManager() {
        if (mDbManager == null) {
            initDbManager();
        }
        return mDbManager;
    }

    private void initDbManager() {
        // Enables xUtils debug logging for the whole app at the time the manager is built.
        x.Ext.setDebug(true); // 输出debug日志
        mDbManager = x.getDb(new DbManager.DaoConfig()
                .setDbName(DB_NAME)
                .setDbVersion(DB_VERSION)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    // Runs whenever the database is opened. Write-ahead logging lets reads proceed
                    // while a write is in progress.
                    @Override
                    public void onDbOpened(DbManager db) {
                        // 开启WAL
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                }));
    }
}
