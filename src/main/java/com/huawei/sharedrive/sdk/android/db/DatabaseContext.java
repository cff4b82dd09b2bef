package com.huawei.sharedrive.sdk.android.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.os.Environment;

import java.io.File;

/**
 * A Context that keeps its databases in a folder of its own instead of the app's database
 * folder: by default "database" on the external storage, where SyncClient saves the metadata
 * databases it downloads. SQLiteOpenHelper and openOrCreateDatabase given this Context open the
 * file of that name in the folder.
 */
public class DatabaseContext extends ContextWrapper {

    private final File databaseDir;

    public DatabaseContext(Context base) {
        this(new File(Environment.getExternalStorageDirectory(), "database"), base);
    }

    /**
     * @param databaseDir the folder that holds the databases; made when it is missing
     * @param base the Context for all else
     */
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
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, CursorFactory factory,
            DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
