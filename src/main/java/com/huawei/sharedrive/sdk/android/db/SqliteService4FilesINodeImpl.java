/*
 * Reads and writes file inode rows in a files_inode table, in either the app's own database or a
 * prebuilt file opened through a DatabaseContext. The constructor picks the open helper from
 * SqlteDBType. Each operation then asks switchSqliteDatabase for a connection, passing 1 for reads
 * and 2 for writes. With the app helper, queries filter by userId. With the server file, one
 * cached connection is used and userId is ignored. Rows and FilesINode objects are mapped column
 * by column by name.
 */
package com.huawei.sharedrive.sdk.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.sharedrive.sdk.android.model.db.FilesINode;

import java.util.ArrayList;
import java.util.List;

/**
 * 基于Sqlite文件存储
 */
public class SqliteService4FilesINodeImpl implements ISqliteOperate<FilesINode> {

    /**
     * Each method tests its runtime class with instanceof to choose the connection route and
     * whether queries filter by userId.
     */
    private SQLiteOpenHelper dbOpenHelper;

    /** 数据库名 **/
    private String tempTableName;

    /** 服务端数据库连接，首次使用时打开 **/
    private SQLiteDatabase sdCardDatabase;

    public SqliteService4FilesINodeImpl(Context context, String tempTableName, SqlteDBType sqlteDBType) {
        super();
        this.tempTableName = tempTableName;
        // A null sqlteDBType throws NullPointerException at this switch.
        switch (sqlteDBType) {
        case DB_FROM_APP:
            dbOpenHelper = new SharedriveDBOpenHelper(context);
            break;
        case DB_FROM_SERVER:
            DatabaseContext dbContext = new DatabaseContext(context);
            // tempTableName is handed over as the database file name; the table inside is still
            // files_inode.
            dbOpenHelper = new SharedriveSdCardDBOpenHelper(dbContext, tempTableName);
            break;
        default:
            dbOpenHelper = new SharedriveDBOpenHelper(context); // from app
            break;
        }
    }

    @Override
    public void add(FilesINode inode) {
        // Write connection: the writable database for the app helper, or the shared cached
        // connection for the server file.
        SQLiteDatabase database = switchSqliteDatabase(2, tempTableName);

        // Keys must match the CREATE TABLE column names; SQLiteDatabase.insert returns -1 instead
        // of throwing when the insert fails.
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", inode.getId()); // 严格按数据库顺序添加
        contentValues.put("userId", inode.getUserId());
        contentValues.put("parentId", inode.getParentId());
        contentValues.put("type", inode.getType());
        contentValues.put("status", inode.getStatus());
        contentValues.put("name", inode.getName());
        contentValues.put("size", inode.getSize());
        contentValues.put("sha1", inode.getSha1());
        contentValues.put("objectId", inode.getObjectId());
        contentValues.put("createdAt", inode.getCreatedAt());
        contentValues.put("modifiedAt", inode.getModifiedAt());
        contentValues.put("contentCreatedAt", inode.getContentCreatedAt());
        contentValues.put("contentModifiedAt", inode.getContentModifiedAt());
        contentValues.put("syncVersion", inode.getSyncVersion());
        // files_inode has no primary key or unique index, so adding an id that already exists
        // leaves two rows with that id; update changes an existing row instead.
        database.insert("files_inode", null, contentValues);
    }

    @Override
    public void delte(int inodeId, int userId) {
        SQLiteDatabase database = switchSqliteDatabase(2, tempTableName);
        // Arguments are bound as strings, and the columns' INTEGER affinity converts them for
        // comparison, so inodeId 42 becomes '42' and matches id 42. All matching rows, duplicates
        // included, are removed.
        database.delete("files_inode", "id=? and userId=?",
                new String[] { String.valueOf(inodeId), String.valueOf(userId) });
    }

    @Override
    public void delte(int userId) {
        SQLiteDatabase database = switchSqliteDatabase(2, tempTableName);
        // Removes every row of that user; matching no row is not an error.
        database.delete("files_inode", "userId=?", new String[] { String.valueOf(userId) });
    }

    @Override
    public void update(FilesINode inode) {
        SQLiteDatabase database = switchSqliteDatabase(2, tempTableName);

        ContentValues contentValues = new ContentValues();
        contentValues.put("id", inode.getId());
        contentValues.put("userId", inode.getUserId());
        contentValues.put("parentId", inode.getParentId());
        contentValues.put("type", inode.getType());
        contentValues.put("status", inode.getStatus());
        contentValues.put("name", inode.getName());
        contentValues.put("size", inode.getSize());
        contentValues.put("sha1", inode.getSha1());
        contentValues.put("objectId", inode.getObjectId());
        contentValues.put("createdAt", inode.getCreatedAt());
        contentValues.put("modifiedAt", inode.getModifiedAt());
        contentValues.put("contentCreatedAt", inode.getContentCreatedAt());
        contentValues.put("contentModifiedAt", inode.getContentModifiedAt());
        contentValues.put("syncVersion", inode.getSyncVersion());
        // Rows are matched on the inode's own id and userId, so those two columns are rewritten
        // with the same values; if no row matches, nothing is written and no row is created.
        database.update("files_inode", contentValues, "id=? and userId=?",
                new String[] { String.valueOf(inode.getId()), String.valueOf(inode.getUserId()) });
    }

    @Override
    public List<FilesINode> list(int userId) {
        SQLiteDatabase database = switchSqliteDatabase(1, tempTableName);
        Cursor cursor = null;
        // App database: only rows of the given user.
        if (dbOpenHelper instanceof SharedriveDBOpenHelper) {
            cursor = database.query("files_inode", null, "userId=?",
                    new String[] { String.valueOf(userId) }, null, null, null);
        } else if (dbOpenHelper instanceof SharedriveSdCardDBOpenHelper) {
            // Server file: every row is returned, with no user filter.
            cursor = database.query("files_inode", null, null, null, null, null, null);
        }
        // cursor stays null only when the helper is neither type, and the method then returns null
        // rather than an empty list.
        if (cursor != null) {
            List<FilesINode> filesINodes = new ArrayList<FilesINode>();

            while (cursor.moveToNext()) {
                FilesINode inode = new FilesINode();
                // id and parentId are read with getInt, so stored bigint values are narrowed to
                // int.
                int inodeId = cursor.getInt(cursor.getColumnIndex("id"));
                int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                String name = cursor.getString(cursor.getColumnIndex("name"));
                long size = cursor.getLong(cursor.getColumnIndex("size"));
                String sha1Code = cursor.getString(cursor.getColumnIndex("sha1"));
                String objectId = cursor.getString(cursor.getColumnIndex("objectId"));
                String createAt = cursor.getString(cursor.getColumnIndex("createdAt"));
                String modifiedAt = cursor.getString(cursor.getColumnIndex("modifiedAt"));
                String contentCreatedAt = cursor.getString(cursor.getColumnIndex("contentCreatedAt"));
                String contentModifiedAt = cursor.getString(cursor.getColumnIndex("contentModifiedAt"));
                long syncVersion = cursor.getLong(cursor.getColumnIndex("syncVersion"));

                inode.setId(inodeId);
                // userId comes from the argument, not the row, so rows from the server file, whose
                // table has no userId column, carry the caller's userId.
                inode.setUserId(userId);
                inode.setParentId(parentId);
                inode.setType(type);
                inode.setStatus(status);
                inode.setName(name);
                inode.setSize(size);
                inode.setSha1(sha1Code);
                inode.setObjectId(objectId);
                inode.setCreatedAt(createAt);
                inode.setModifiedAt(modifiedAt);
                inode.setContentCreatedAt(contentCreatedAt);
                inode.setContentModifiedAt(contentModifiedAt);
                inode.setSyncVersion(syncVersion);

                filesINodes.add(inode);
            }

            // An empty result gives an empty list, not null.
            cursor.close();
            return filesINodes;
        }

        return null;
    }

    @Override
    public FilesINode findById(Integer inodeId, Integer userId) {
        SQLiteDatabase database = switchSqliteDatabase(1, tempTableName);
        FilesINode inode = null;
        Cursor cursor = null;
        if (dbOpenHelper instanceof SharedriveDBOpenHelper) {
            cursor = database.query("files_inode", null, "id=? and userId=?",
                    new String[] { String.valueOf(inodeId), String.valueOf(userId) }, null, null, null);
        } else if (dbOpenHelper instanceof SharedriveSdCardDBOpenHelper) {
            // Server file: matched on id alone; userId is ignored.
            cursor = database.query("files_inode", null, "id=?",
                    new String[] { String.valueOf(inodeId) }, null, null, null);
        }
        // Only the first matching row is mapped, so with duplicate ids the rest are skipped; no
        // match leaves inode null.
        if (cursor != null && cursor.moveToFirst()) {
            inode = new FilesINode();
            int parentId = cursor.getInt(cursor.getColumnIndex("parentId"));
            int type = cursor.getInt(cursor.getColumnIndex("type"));
            int status = cursor.getInt(cursor.getColumnIndex("status"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            long size = cursor.getLong(cursor.getColumnIndex("size"));
            String sha1Code = cursor.getString(cursor.getColumnIndex("sha1"));
            String objectId = cursor.getString(cursor.getColumnIndex("objectId"));
            String createAt = cursor.getString(cursor.getColumnIndex("createdAt"));
            String modifiedAt = cursor.getString(cursor.getColumnIndex("modifiedAt"));
            String contentCreatedAt = cursor.getString(cursor.getColumnIndex("contentCreatedAt"));
            String contentModifiedAt = cursor.getString(cursor.getColumnIndex("contentModifiedAt"));
            long syncVersion = cursor.getLong(cursor.getColumnIndex("syncVersion"));

            // id and userId are copied from the arguments rather than read from the row.
            inode.setId(inodeId);
            inode.setUserId(userId);
            inode.setParentId(parentId);
            inode.setType(type);
            inode.setStatus(status);
            inode.setName(name);
            inode.setSize(size);
            inode.setSha1(sha1Code);
            inode.setObjectId(objectId);
            inode.setCreatedAt(createAt);
            inode.setModifiedAt(modifiedAt);
            inode.setContentCreatedAt(contentCreatedAt);
            inode.setContentModifiedAt(contentModifiedAt);
            inode.setSyncVersion(syncVersion);
        }
        // Closed whether or not a row was found.
        if (cursor != null) {
            cursor.close();
        }

        return inode;
    }

    /**
     * 帮助切换数据库，查询，更新语句操作
     * 
     * @param databaseAction 操作类型 （1：可读-读操作|2:可写-插入， 删除，更新...）
     * @param tableName 数据库名
     * @return 相对的数据库
     */
    private SQLiteDatabase switchSqliteDatabase(int databaseAction, String tableName) {
        SQLiteDatabase database = null;

        // Server file: databaseAction is ignored, and one connection serves both reads and writes.
        if (dbOpenHelper instanceof SharedriveSdCardDBOpenHelper) {
            SharedriveSdCardDBOpenHelper sqliteSdCardHelper = (SharedriveSdCardDBOpenHelper) dbOpenHelper;
            DatabaseContext dbContext = sqliteSdCardHelper.getDatabaseContext();
            // Opened lazily and reopened only if it was closed, so calls in between reuse the same
            // SQLiteDatabase.
            if (sdCardDatabase == null || !sdCardDatabase.isOpen()) {
                // Opened straight from the context rather than through the helper, so the helper's
                // onCreate does not run here and the file must already contain files_inode.
                sdCardDatabase = dbContext.openOrCreateDatabase(tableName, Context.MODE_PRIVATE, null);
            }
            database = sdCardDatabase;
        } else if (dbOpenHelper instanceof SharedriveDBOpenHelper) { // 默认本地APP数据库
            // 1 selects getReadableDatabase and 2 getWritableDatabase; both go through the helper,
            // which runs onCreate the first time the file is created.
            switch (databaseAction) {
            case 1: // 读操作 select, find ... of inodes.
                database = dbOpenHelper.getReadableDatabase();
                break;
            case 2: // 写操作, insert, delete, update ... of inodes.
                database = dbOpenHelper.getWritableDatabase();
                break;
            // Any other code leaves database null; each caller in this class passes 1 or 2.
            default:
                break;
            }
        }

        return database;
    }

}
