package com.huawei.onebox.database.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * A context whose databases live in a given folder (for example on the SD card) instead of the
 * app's private database folder. SQLiteOpenHelper asks it for the path and to open the file.
 */
public class DatabaseContext extends ContextWrapper {
    private final File databaseDir;

    public DatabaseContext(File databaseDir, Context base) {
        super(base);
        this.databaseDir = databaseDir;
    }

    @Override
    public File getDatabasePath(String name) {
        if (!databaseDir.exists()) {
            databaseDir.mkdirs();
        }
        return new File(databaseDir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
