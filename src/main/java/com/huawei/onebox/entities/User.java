package com.huawei.onebox.entities;

import android.content.ContentValues;
import android.database.Cursor;

import com.huawei.onebox.database.IObjectConvert;

/**
 * the entity of user.
 */
public class User implements IObjectConvert {
    private String encryPassword;
    private String longName;
    private String userId;
    private String storePath;
    private String albumFolderId;
    /**
     * Defaults for a user not yet read from a row: album off, auto backup off, wifi-only backup
     * on, backup stopped. Flags are ints where 1 means yes.
     */
    private int AlbumEnabled = 0;
    private int albumAutoBackup = 0;
    private int backupAlbumOnlyWifi = 1;
    private int backupStoped = 1;

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    /**
     * get encry Password
     * @return value
     */
    public String getEncryPassword() {
        return encryPassword;
    }
    /**
     * set encry Password
     * @param encryPassword value
     */
    public void setEncryPassword(String encryPassword) {
        this.encryPassword = encryPassword;
    }
    /**
     * get user id
     * @return value
     */
    public String getUserId() {
        return userId;
    }
    /**
     * set user id
     * @param userId value
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * get store Path
     * @return value
     */
    public String getStorePath() {
        return storePath;
    }
    /**
     * set store Path
     * @param storePath value
     */
    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }

    /**
     * get album folder id
     * @return value
     */
    public String getAlbumFolderId() {
        return albumFolderId;
    }
    /**
     * set album folder id
     * @param albumFolderId value
     */
    public void setAlbumFolderId(String albumFolderId) {
        this.albumFolderId = albumFolderId;
    }
    /**
     * get album auto backup flag
     * @return value
     */
    public int getAlbumAutoBackup() {
        return albumAutoBackup;
    }
    /**
     * set album auto backup flag
     * @param albumAutoBackup value
     */
    public void setAlbumAutoBackup(int albumAutoBackup) {
        this.albumAutoBackup = albumAutoBackup;
    }
    /**
     * get backup album only wifi
     * @return value
     */
    public int getBackupAlbumOnlyWifi() {
        return backupAlbumOnlyWifi;
    }
    /**
     * set backup album only wifi
     * @param backupAlbumOnlyWifi value
     */
    public void setBackupAlbumOnlyWifi(int backupAlbumOnlyWifi) {
        this.backupAlbumOnlyWifi = backupAlbumOnlyWifi;
    }
    /**
     * get album enable 1:yes
     * @return value
     */
    public int getAlbumEnabled() {
        return AlbumEnabled;
    }
    /**
     * set album enable 1:yes
     * @param albumEnabled value
     */
    public void setAlbumEnabled(int albumEnabled) {
        AlbumEnabled = albumEnabled;
    }
    /**
     * get backupStoped 1:yes
     * @return value
     */
    public int getBackupStoped() {
        return backupStoped;
    }
    /**
     * set backupStoped
     * @param backupStoped value
     */
    public void setBackupStoped(int backupStoped) {
        this.backupStoped = backupStoped;
    }



    /**
     * Every column named here must be in the cursor's projection. All nine fields are overwritten,
     * including the flags that have defaults.
     */
    @Override
    public void fromCursor(Cursor cursor) {
        setLongName(cursor.getString(cursor.getColumnIndex("long_name")));
        setEncryPassword(cursor.getString(cursor.getColumnIndex("encry_password")));
        setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
        setStorePath(cursor.getString(cursor.getColumnIndex("store_path")));
        setAlbumFolderId(cursor.getString(cursor.getColumnIndex("album_folder_id")));
        setAlbumAutoBackup(cursor.getInt(cursor.getColumnIndex("album_auto_backup")));
        // Wifi-only backup is stored in album_back_onlywifi.
        setBackupAlbumOnlyWifi(cursor.getInt(cursor.getColumnIndex("album_back_onlywifi")));
        setAlbumEnabled(cursor.getInt(cursor.getColumnIndex("album_enable_flag")));
        setBackupStoped(cursor.getInt(cursor.getColumnIndex("album_back_stop")));
    }

    /**
     * Full row for insert, including user_id and the encrypted password.
     */
    @Override
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("long_name", getLongName());
        cv.put("encry_password", getEncryPassword());
        cv.put("user_id", getUserId());
        cv.put("store_path", getStorePath());
        cv.put("album_folder_id", getAlbumFolderId());
        cv.put("album_auto_backup", getAlbumAutoBackup());
        cv.put("album_back_onlywifi", getBackupAlbumOnlyWifi());
        cv.put("album_enable_flag", getAlbumEnabled());
        cv.put("album_back_stop", getBackupStoped());
        return cv;
    }

    /**
     * some fields of content values will be updated
     * @return value
     */
    public ContentValues getUpdateContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("encry_password", getEncryPassword());
        cv.put("store_path", getStorePath());
        cv.put("album_folder_id", getAlbumFolderId());
        cv.put("album_back_onlywifi", getBackupAlbumOnlyWifi());
        cv.put("album_enable_flag", getAlbumEnabled());
        cv.put("album_back_stop", getBackupStoped());

        return cv;
    }

    /**
     * only some fields of encry password
     * @return value
     */
    public ContentValues getEncryPassContentValues() {

        // Single column, so an update touches only the encrypted password.
        ContentValues cv = new ContentValues();

        cv.put("encry_password", getEncryPassword());

        return cv;
    }

    /**
     * only some fields of get Folder Id ContentValues
     * @return value
     */
    public ContentValues getFolderIdContentValues() {

        // Single column, so an update touches only the album folder id.
        ContentValues cv = new ContentValues();

        cv.put("album_folder_id", getAlbumFolderId());

        return cv;
    }
    /**
     * get Backup Flag ContentValues
     * @return value
     */
    public ContentValues getBackupFlagContentValues() {

        // Single column, so an update touches only the auto backup flag and leaves backup stop and
        // wifi-only as stored.
        ContentValues cv = new ContentValues();

        cv.put("album_auto_backup", getAlbumAutoBackup());

        return cv;
    }
    /**
     * get wifi config ContentValues
     * @return value
     */
    public ContentValues getWifiConfigCV() {

        ContentValues cv = new ContentValues();

        cv.put("album_back_onlywifi", getBackupAlbumOnlyWifi());

        return cv;
    }

    /**
     * get album Enable ContentValues
     * @return value
     */
    public ContentValues getAlbumEnableCV() {

        // Single column, so an update touches only the album enable flag.
        ContentValues cv = new ContentValues();

        cv.put("album_enable_flag", getAlbumEnabled());

        return cv;
    }

    /**
     * Single column, so an update touches only album_back_stop.
     */
    @SuppressWarnings("checkstyle:abbreviationaswordinname")
    public ContentValues getAlbumBackStopCV() {

        ContentValues cv = new ContentValues();

        cv.put("album_back_stop", getBackupStoped());

        return cv;
    }

}
