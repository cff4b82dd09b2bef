package com.huawei.onebox.database.helper;

import android.content.Context;

import java.io.File;

/**
 * A context whose databases live in a given folder (for example on the SD card) instead of the
 * app's private database folder; the SDK's DatabaseContext does the work.
 */
public class DatabaseContext extends com.huawei.sharedrive.sdk.android.db.DatabaseContext {

    public DatabaseContext(File databaseDir, Context base) {
        super(databaseDir, base);
    }
}
