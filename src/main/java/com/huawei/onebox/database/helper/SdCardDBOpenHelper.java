/*
 * Opens a SQLite database through SQLiteOpenHelper, handing it a DatabaseContext built from the
 * file's parent directory and the given context, plus the bare file name. When the database is
 * created or upgraded, it runs the statement lists of an ITableProperties.
 */
package com.huawei.onebox.database.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.List;

public class SdCardDBOpenHelper extends SQLiteOpenHelper{
    /**
     * Always 1, so onUpgrade runs only when an existing file carries a lower version; raising this
     * value is what makes the upgrade statements run.
     */
    private static int DATABASE_VERSION  = 1;
    ITableProperties properties = null;
    public SdCardDBOpenHelper(Context context,File dbFile,SQLiteDatabase.CursorFactory cf,ITableProperties properties) {
        super(new DatabaseContext(dbFile.getParentFile(), context), dbFile.getName(), cf, DATABASE_VERSION);
        this.properties = properties;
    }
    
    public SdCardDBOpenHelper(Context context,File dbFile,ITableProperties properties){
        super(new DatabaseContext(dbFile.getParentFile(), context), dbFile.getName(), null, DATABASE_VERSION);
        this.properties = properties;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With null properties, as RemoteNodeFilesOperation passes, no statement runs, so queries
        // can only use tables already in the file.
        if(properties!= null){
            List<String> commands = properties.getCreateCommand();
            for(String table : commands){
                db.execSQL(table);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade statement runs regardless of oldVersion and newVersion.
        if(properties!= null){
            List<String> commands = properties.getUpdataCommand();
            for(String table : commands){
                db.execSQL(table);
            }
        }
    }
}
