package com.huawei.onebox.database;

import com.huawei.onebox.entities.User;

/**
 * 用户相关接口类.
 */
public interface IUserDao extends IBaseDao {

    /**
     * Table holding one row per user.
     */
    String TABLE_NAME = "user_table";
    /**
     * The stored column is named "long_name". Raw SQL must use this constant's value, not the
     * constant's name.
     */
    String LOGIN_NAME = "long_name";
    String USER_ID = "user_id";
    String STORE_PATH = "store_path";
    String ENCRY_PASSWORD = "encry_password";
    String ALBUM_FOLDER_ID = "album_folder_id";
    String ALBUM_AUTO_BACKUP = "album_auto_backup";
    String ALBUM_BACKUP_ONLYWIFI = "album_back_onlywifi";


    /**
     * Integer flags stored in integer columns: 1 means on, 0 means off.
     */
    int ALBUM_AUTO_BACKUP_TRUE = 1;
    int ALBUM_AUTO_BACKUP_FALSE = 0;

    /**
     * 只在WIFI环境下备份config
     */
    int ALBUM_BACKUP_ONLYWIFI_TRUE = 1;
    /**
     * Used for album_back_onlywifi: 1 means back up only on WIFI.
     */
    int ALBUM_BACKUP_ONLYWIFI_FALSE = 0;


    /**
     * 是否开启相册备份
     */
    String ALBUM_ENABLED_FLAG = "album_enable_flag";
    /**
     * Used for album_enable_flag: 1 means album backup is enabled.
     */
    int ALBUM_ENABLED_TRUE = 1;
    int ALBUM_ENABLED_FALSE = 0;

    /**
     * 备份是否手动暂停
     */

    String ALBUM_BACK_STOP_FLAG = "album_back_stop";
    /**
     * Inverted compared with the other flags: STOPED_TRUE is 0 and STOPED_FALSE is 1, so a stored
     * 1 means backup is not stopped.
     */
    int ALBUM_BACKUP_STOPED_TRUE = 0;
    int ALBUM_BACKUP_STOPED_FALSE = 1;

    /**
     * user_id is the primary key, so inserting a second row with the same user id fails.
     */
    String TABLE_COMMAND = "Create table " + TABLE_NAME + " (" + LOGIN_NAME + " text,"
            + ENCRY_PASSWORD + " text," + USER_ID + " text,"
            + STORE_PATH + " text,"+

            ALBUM_FOLDER_ID + " text,"+
            ALBUM_AUTO_BACKUP + " integer,"+
            ALBUM_BACKUP_ONLYWIFI + " integer,"+
            ALBUM_ENABLED_FLAG + " integer,"+


            ALBUM_BACK_STOP_FLAG + " integer"+

            ",CONSTRAINT pk_tb_user_list PRIMARY KEY (" + USER_ID + ")" + ")";

    /**
     * 删除一个用户信息记录列表.
     *
     * @param user 用户信息
     */
    void deleteUser(User user);

    /**
     * 获取一个用户信息实例通过userId.
     *
     * @param userId userId
     * @return 用户信息
     */
    User getUser(String userId);

    /** 获取一个用户信息实例通过用户名.
     *
     * @param userName 用户名
     * @param userPrim 用户主要身份信息
     * @return 用户信息
     */
    User getUser(String userName, String userPrim);
    /**
     * updateUser.
     *
     * @param user user
     * @return int
     */
    int updateUser(User user);

    /** 插入新用户信息接口.
     *
     * @param user 用户
     * @return 是否更新成功标志
     */
    long insertUser(User user);

    /** 修改用户密码接口.
     *
     * @param user 用户
     * @return 是否修改成功标志
     */
    int updatePassword(User user);

    /** 更新相册文件夹Id接口
     *
     * @param user 用户
     * @return 是否更新成功标志
     */
    int updateAlbumFolderId(User user);
    /**
     * 更新是否开启备份标志接口
     *
     * @param user 用户
     * @return 是否更新成功标志
     */
    int updateAlbumBackFlag(User user);
    /**
     * 是否在Wifi情况下备份 接口
     *
     * @param user 用户
     * @return 是否更新成功标志
     */
    int updateWifiConfig(User user);
    /**
     * 是否开启图库备份功能 接口
     *
     * @param user 用户
     * @return 是否更新成功标志
     */
    int updateAlbumEnableFlag(User user);
    /**
     * 是否需要后台备份 接口
     *
     * @param user 用户
     * @return 是否更新成功标志
     */
    int updateBackStopFlag(User user);
}
