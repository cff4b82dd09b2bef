/*
 * Reads and writes user records in user_table through getDb() from BaseDao. Rows are keyed by
 * user_id, and the login lookup uses long_name and encry_password. User supplies the column
 * values: toContentValues() for a full insert, and a separate ContentValues getter for each
 * partial update, so each update changes only the columns its getter returns. Nothing here catches
 * exceptions, so database errors reach the caller.
 */
package com.huawei.onebox.database;

import android.database.Cursor;

import com.huawei.onebox.entities.User;

public class UserDao extends BaseDao implements IUserDao {

  /**
   * Inserts only when getUser finds no row with the same user id. Returns -1 when that user
   * already exists.
   */
  @Override
  public long insertUser(User user) {
    long res = -1;
    User tempUser = getUser(user.getUserId());
    if (tempUser == null) {
      res = getDb().insert("user_table", null, user.toContentValues());
    }
    return res;
  }

  /**
   * Returns null when the login name and encrypted password match no row. When several rows match,
   * the first row is used.
   */
  @Override
  public User getUser(String loginName, String encryPassword) {
    User user = null;
    StringBuilder sb = new StringBuilder();
    sb.append("select * from ").append("user_table");
    sb.append(" where ");
    sb.append("long_name").append("=?");
    sb.append(" and ");
    sb.append("encry_password").append("=?");
    Cursor cursor = getDb().rawQuery(sb.toString(), new String[] { loginName, encryPassword });
    if (null != cursor) {
      if (cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          user = new User();
          user.fromCursor(cursor);
        }
      }
      cursor.close();
    }
    return user;
  }

  /**
   * insertUser also calls this to decide whether the user already exists.
   */
  @Override
  public User getUser(String ownerId) {
    User user = null;
    StringBuilder sb = new StringBuilder();
    sb.append("select * from ").append("user_table");
    sb.append(" where ");
    sb.append("user_id").append("=?");
    Cursor cursor = getDb().rawQuery(sb.toString(), new String[] { ownerId });
    if (null != cursor) {
      if (cursor.getCount() > 0) {
        if (cursor.moveToFirst()) {
          user = new User();
          user.fromCursor(cursor);
        }
      }
      cursor.close();
    }
    return user;
  }

  /**
   * Each update method here returns the number of rows changed, which is 0 when the user id has no
   * row.
   */
  @Override
  public int updateUser(User user) {
    String where = "user_id=?";
    return getDb().update("user_table", user.getUpdateContentValues(), where,
        new String[] { user.getUserId() });
  }

  /**
   * Writes only the columns that getEncryPassContentValues() returns, so the row's other settings
   * are kept.
   */
  @Override
  public int updatePassword(User user) {
    String where = "user_id=?";
    return getDb().update("user_table", user.getEncryPassContentValues(), where,
        new String[] { user.getUserId() });
  }

  @Override
  public long getLastUpdateTime(String objectId) {
    return 0;
  }

  @Override
  public void updateLastUpdateTime(String objectId) {

  }

  /**
   * Deleting an unknown user id removes nothing and is not reported.
   */
  @Override
  public void deleteUser(User user) {
    String where = "user_id=?";
    getDb().delete("user_table", where,
        new String[] { user.getUserId() });
  }

  @Override
  public int updateAlbumFolderId(User user) {
    String where = "user_id=?";
    return getDb().update("user_table", user.getFolderIdContentValues(), where,
        new String[] { user.getUserId() });
  }

  @Override
  public int updateAlbumBackFlag(User user) {
    String where = "user_id=?";
    return getDb().update("user_table", user.getBackupFlagContentValues(), where,
        new String[] { user.getUserId() });
  }

  @Override
  public int updateWifiConfig(User user) {
    String where = "user_id=?";
    return getDb().update("user_table", user.getWifiConfigCV(), where,
        new String[] { user.getUserId() });
  }

  @Override
  public int updateAlbumEnableFlag(User user) {
    String where = "user_id=?";
    return getDb().update("user_table", user.getAlbumEnableCV(), where,
        new String[] { user.getUserId() });
  }

  @Override
  public int updateBackStopFlag(User user) {
    String where = "user_id=?";
    return getDb().update("user_table", user.getAlbumBackStopCV(), where,
        new String[] { user.getUserId() });
  }
}
