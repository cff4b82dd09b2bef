/*
 * Row mapping contract: toContentValues builds insert values, fromCursor fills fields from the
 * cursor's row.
 */
package com.huawei.onebox.database;

import android.content.ContentValues;
import android.database.Cursor;

public interface IObjectConvert {

    ContentValues toContentValues();

    void fromCursor(Cursor cursor);
}
