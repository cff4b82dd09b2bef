/*
 * Holds the SQLiteDatabase handle that each DAO subclass reads through getDb; it stays null until
 * setDb is called.
 */
package com.huawei.onebox.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库操作的公共方法
 * 
 */
public abstract class BaseDao implements IBaseDao {
    
    private SQLiteDatabase db;
    
    /** {@inheritDoc} */
    @Override
    public SQLiteDatabase getDb() {
        return db;
    }
    
    /** {@inheritDoc} */
    @Override
    public void setDb(SQLiteDatabase db) {
        this.db = db;
    }
    
}
