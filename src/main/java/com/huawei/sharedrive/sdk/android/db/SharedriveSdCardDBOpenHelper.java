/*
 * Open helper for a prebuilt inode database whose file is located through a DatabaseContext rather
 * than the app's default database folder. Its files_inode table has the app table's columns minus
 * userId. For that reason the inode service does not filter this database by user. The service
 * gets the context back through getDatabaseContext and opens the file with it directly.
 */
package com.huawei.sharedrive.sdk.android.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 基于SDCard生成的数据库，由服务器生成，然后外部直接拿去使用的一个已初始化的sqlite，<br>
 * 也就是说本地APP不维护这个数据库的更新
 */
public class SharedriveSdCardDBOpenHelper extends SQLiteOpenHelper {

    private static int DATABASE_VERSION = 1;

    /** 创建数据表 的 sql语句 **/
    private static final String sql4CreateTable = "CREATE TABLE IF NOT EXISTS files_inode (" +
            "id bigint(20) NOT NULL," +
            "parentId bigint(20) NOT NULL," +
            "type tinyint(4) NOT NULL," +
            "status tinyint(4) NOT NULL," +
            "name varchar(255) NOT NULL," +
            "size bigint(20) NOT NULL," +
            "sha1 varchar(64) default NULL," +
            "objectId varchar(32) default NULL," +
            "createdAt datetime default NULL," +
            "modifiedAt datetime default NULL," +
            "contentCreatedAt datetime default NULL," +
            "contentModifiedAt datetime default NULL," +
            "syncVersion bigint(32) NOT NULL" +
            ")";

    private DatabaseContext databaseContext;

    /**
     * 通过自定义的 DatabaseContext 创建的数据库
     * 
     * @param databaseContext 数据库上下文
     * @param dababaseName 数据库名称
     */
    public SharedriveSdCardDBOpenHelper(DatabaseContext databaseContext, String dababaseName) {
        // The custom context is passed in as the Context, so the helper resolves dababaseName
        // through that context.
        super(databaseContext, dababaseName, null, DATABASE_VERSION);
        this.databaseContext = databaseContext;
    }

    public DatabaseContext getDatabaseContext() {
        return this.databaseContext;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the file is opened through this helper and is newly created; IF NOT
        // EXISTS keeps any table a prebuilt file already holds.
        db.execSQL(sql4CreateTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
