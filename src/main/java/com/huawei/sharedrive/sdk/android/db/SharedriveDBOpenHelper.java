/*
 * Opens the app-private SQLite database sharedrive_change_metadata_db.db at version 1 and, when
 * the file is first created, builds the files_inode table that the inode service uses for
 * DB_FROM_APP. SQLite maps the MySQL-style column types by affinity, so bigint(20) is stored as
 * INTEGER and varchar(255) as TEXT. The table has no primary key.
 */
package com.huawei.sharedrive.sdk.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地APP维护的Inode相关信息存储数据库
 */
public class SharedriveDBOpenHelper extends SQLiteOpenHelper {

    /** 数据库名 **/
    public static final String DATABASE_NAME = "sharedrive_change_metadata_db.db";
    /** 数据库版本号 **/
    private static final int VERSION = 1;

    /** 创建数据表的 sql语句 **/
    private static final String sql4CreateTable = "CREATE TABLE IF NOT EXISTS files_inode (" +
            "id bigint(20) NOT NULL," +
            "userId bigint(20) NOT NULL," +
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


    /**
     * SQLiteOpenHelper opens the file lazily on the first getReadableDatabase or
     * getWritableDatabase call, not in this constructor.
     */
    public SharedriveDBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建保存文件元数据的表
        db.execSQL(sql4CreateTable);
    }

    /**
     * SQLiteOpenHelper calls this only when the stored version is below VERSION; the empty body
     * leaves the existing schema as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
