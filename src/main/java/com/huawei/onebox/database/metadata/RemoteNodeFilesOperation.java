/*
 * Reads and writes rows of the files_inode table in a database file opened through
 * SdCardDBOpenHelper with no table properties, so the table has to exist in the file already. Each
 * method fetches the writable or readable database from the helper on every call. Writes turn a
 * NodeFiles into columns with toContentValues, and reads rebuild one NodeFiles per cursor row with
 * fromCursor. The list and map methods run the same query on the type column: "0" for listFolders
 * and mapFolders, "1" for listFiles and mapFiles, and all rows for listAll. The maps key each node
 * by getStringId.
 */
package com.huawei.onebox.database.metadata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.onebox.database.helper.SdCardDBOpenHelper;
import com.huawei.onebox.entities.NodeFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteNodeFilesOperation {
    private SQLiteOpenHelper dbOpenHelper;
    public RemoteNodeFilesOperation(Context context,File dbFile){
        // Null properties mean the helper's onCreate and onUpgrade run no statements.
        dbOpenHelper = new SdCardDBOpenHelper(context,dbFile, null);
    }
    
    /**
     * 添加云端服务器文件信息
     * @param filesInode
     */
    public long add(NodeFiles filesInode){
        // Always overwritten by insert's result, which is the new row id or -1 when the insert
        // fails.
        long id = -1;
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        ContentValues values = filesInode.toContentValues();
        id = db.insert("files_inode", null, values);
        return id;
    }
    
    /**
     * 删除缓存文件信息
     * @param whereCase
     * @param whereArgs
     */
    public int delte(String whereCase, String[] whereArgs){
        // Returns the number of deleted rows; a null whereCase deletes every row of files_inode.
        return dbOpenHelper.getWritableDatabase().delete("files_inode", whereCase, whereArgs);
    }
    
    /**
     * 更新文件信息
     * @param filesInode
     * @param whereCase
     * @param whereArgs
     */
    public int update(NodeFiles filesInode, String whereCase, String[] whereArgs){
        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Every column from toContentValues is written to every matching row, and the number of
        // rows affected is returned.
        return db.update("files_inode", filesInode.toContentValues(), whereCase, whereArgs);
    }
    
    /**
     * 列出所有的文件信息
     * @return
     */
    public List<NodeFiles> listAll() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        List<NodeFiles> list = null;
        // No selection and no orderBy: all columns of all rows, in whatever order SQLite returns
        // them.
        Cursor cursor = db.query("files_inode", null, null, null, null, null, null);

        // list stays null only when no cursor comes back; an empty table gives an empty list.
        if (cursor != null) {
            list = new ArrayList<NodeFiles>();
            while (cursor.moveToNext()) {
                NodeFiles filesINode = new NodeFiles();
                filesINode.fromCursor(cursor);
                list.add(filesINode);
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * 列出文件夹
     * @return
     */
    public List<NodeFiles> listFolders() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        List<NodeFiles> list = null;
        String select = "type=?";
        // The filter value is bound as a string argument and replaces the ? in "type=?".
        String[] selectArg = { "0" };
        Cursor cursor = db.query("files_inode", null, select, selectArg, null, null, null);

        if (cursor != null) {
            list = new ArrayList<NodeFiles>();
            while (cursor.moveToNext()) {
                NodeFiles filesINode = new NodeFiles();
                filesINode.fromCursor(cursor);
                list.add(filesINode);
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * 列出所有文件
     * @return
     */
    public List<NodeFiles> listFiles() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        List<NodeFiles> list = null;
        String select = "type=?";
        String[] selectArg = { "1" };
        Cursor cursor = db.query("files_inode", null, select, selectArg, null, null, null);

        if (cursor != null) {
            list = new ArrayList<NodeFiles>();
            while (cursor.moveToNext()) {
                NodeFiles filesINode = new NodeFiles();
                filesINode.fromCursor(cursor);
                list.add(filesINode);
            }
            cursor.close();
        }
        return list;
    }
    
    /**
     * 获取目录的map集合
     */
    public HashMap<String, NodeFiles> mapFolders() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        HashMap<String, NodeFiles> map = null;
        String select = "type=?";
        String[] selectArg = { "0" };
        Cursor cursor = db.query("files_inode", null, select, selectArg, null, null, null);

        if (cursor != null) {
            map = new HashMap<String, NodeFiles>();
            while (cursor.moveToNext()) {
                NodeFiles filesINode = new NodeFiles();
                filesINode.fromCursor(cursor);
                // A later row with the same string id replaces the earlier entry, so the map can
                // hold fewer nodes than there are rows.
                map.put(filesINode.getStringId(), filesINode);
            }
            cursor.close();
        }
        return map;
    }
    
    /**
     * 获取文件的hashmap集合
     */
    public HashMap<String, NodeFiles> mapFiles() {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        HashMap<String, NodeFiles> map = null;
        String select = "type=?";
        String[] selectArg = { "1" };
        Cursor cursor = db.query("files_inode", null, select, selectArg, null, null, null);

        if (cursor != null) {
            map = new HashMap<String, NodeFiles>();
            while (cursor.moveToNext()) {
                NodeFiles filesINode = new NodeFiles();
                filesINode.fromCursor(cursor);
                // Same keying as mapFolders: for duplicate ids, the last row read wins.
                map.put(filesINode.getStringId(), filesINode);
            }
            cursor.close();
        }
        return map;
    }
    
    public NodeFiles findById(Integer id) {
        // A null Integer becomes the string "null" through String.valueOf and is then matched as
        // an id.
        return findById(String.valueOf(id));
    }
    
    public NodeFiles findById(String id) {
        SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
        NodeFiles filesINode = null;
        Cursor cursor = db.query("files_inode", null,"id=?",new String[]{id},
                null, null, null);
        if (cursor != null) {
            // Only the first matching row is read; with no match the method returns null.
            if (cursor.moveToFirst()) {
                filesINode = new NodeFiles();
                filesINode.fromCursor(cursor);
            }
            // The cursor is closed whether or not a row was found.
            cursor.close();
        }
        return filesINode;
    }
}
