/*
 * Defines and maintains the local SQLite schema for a client that caches remote files and folders,
 * transfer queues, album backup state, an address list, team spaces and per-user settings. Code
 * reaches it through getInstance, which keeps one helper per client user name and exposes
 * column-name constants for building queries elsewhere. When the database is opened,
 * SQLiteOpenHelper calls onCreate for a new file, or onUpgrade when the stored version is below
 * DATABASE_VERSION. onCreate runs a fixed series of CREATE TABLE statements. onUpgrade ensures two
 * tables exist, then adds columns listed in the bundled database_update.xml asset, using
 * checkTabbleIsExist to pass over tables that are absent.
 */
package com.huawei.onebox.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Extends SQLiteOpenHelper, which chooses between onCreate and onUpgrade by comparing the version
 * stored in the file with DATABASE_VERSION. Instances come only from getInstance because the
 * constructor is private.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Icon column shared by every file and folder table built below. It is public so query code
     * elsewhere can use the same name.
     */
    public static final String fileIcon = "file_icon";
    public static final String changed_folderId = "changed_folderId";
    private static final String LOG_TAG = "DBHelper";

    /**
     * fid is a plain integer in the shared and per-user file and folder tables, but an
     * autoincrement primary key in the two team space file and folder tables.
     */
    public static final String FIELD_ID = "fid";
    /**
     * User_ID and id hold the same string, so both constants address one column. Together with
     * owner_by, that column forms the key of most file and folder tables.
     */
    public static final String User_ID = "id";
    public static final String id = "id";
    public static final String ownerId = "owner_id";
    public static final String parent_folder_id = "parent_folder_id";
    public static final String file_size = "file_size";
    public static final String file_name = "file_name";
    public static final String objectID = "object_id";
    public static final String lastUpdateDate = "last_update_date";
    public static final String server_ctime = "server_ctime";
    public static final String server_mtime = "server_mtime";
    public static final String server_path = "server_path";
    public static final String client_ctime = "client_ctime";
    public static final String client_mtime = "client_mtime";
    public static final String static_status = "static_status";
    public static final String status = "status";
    public static final String trans_status = "trans_status";
    public static final String trans_status_ref_cnt = "trans_status_ref_cnt";
    public static final String description = "description";
    public static final String is_exist = "is_exist";
    public static final String current_progress = "current_progress";
    public static final String current_size = "current_size";
    public static final String current_index = "current_index";
    public static final String local_path = "local_path";
    public static final String upload_path = "upload_path";
    public static final String NOTIFY_ID = "nid";
    public static final String NOTIFY_CREATE_TIME = "notify_ctime";
    public static final String ownerName = "owner_name";
    /**
     * Unlike its neighbours this constant is private, so only the CREATE statements in this class
     * refer to is_file through it.
     */
    private static final String is_file = "is_file";
    public static final String file_true_md5 = "file_true_md5";

    public static final String created_at = "created_at";
    public static final String modified_by = "modified_by";
    /**
     * roleName and toleName both resolve to role_name, so either constant addresses the same
     * column of tb_shard_inode.
     */
    public static final String roleName = "role_name";
    public static final String toleName = "role_name";
    public static final String file_md5 = "file_md5";
    public static final String file_etag = "file_etag";
    public static final String file_sha1 = "file_sha1";
    /**
     * Only the folder tables use this constant. The file tables declare their version column with
     * the literal name afile_version, so queries must use the name that matches the table.
     */
    public static final String file_version = "file_version";
    public static final String isshare = "isshare";
    public static final String isshare_link = "isshare_link";
    public static final String isencrypt = "isencrypt";
    public static final String sharedUserId = "shared_userId";
    public static final String sharedUserLoginName = "shared_user_loginname";
    public static final String sharedUserName = "shared_user_name";
    public static final String sharedUserType = "shared_user_type";
    public static final String shareDepartment = "share_department";
    public static final String local_operation_time = "local_operation_time";
    public static final String local_last_modify_time = "local_last_modify_time";
    public static final String last_refresh_time = "last_refresh_time";
    public static final String modifiedAt = "modified_at";
    public static final String folder_name = "folder_name";
    public static final String max_version = "max_version";
    public static final String max_members = "max_members";
    public static final String  inodeid = "inodeid";
    public static final String current_numbers = "current_numbers";
    public static final String created_by_name = "created_by_name";
    public static final String owner_by = "owner_by";
    public static final String space_quota = "space_quota";
    public static final String space_used = "space_used";
    public static final String memberships_id = "memberships_id";
    public static final String team_role = "team_role";
    public static final String role = "role";
    public static final String isSync = "issync";
    /**
     * tid is the local autoincrement key of both team space tables. It is separate from
     * teamspace_id, which holds the identifier as text.
     */
    public static final String TEAM_ID = "tid";
    public static final String teamspace_id = "teamspace_id";
    public static final String teamspace_name = "teamspace_name";
    public static final String type = "type";
    public static final String created_by = "created_by";
    /**
     * The helper returned by getInstance. It is replaced whenever the client user name changes,
     * and all reads and writes of it go through the synchronized getInstance.
     */
    private static DBHelper instance = null;
    /**
     * Kept so that onUpgrade can open the update XML from the app's assets.
     */
    private Context mContext;
    private static final String DATABASE_NAME = "cloudrive_db";
    /**
     * Raising this number makes the next open of an older database call onUpgrade with the stored
     * version and this one. A database with no version yet goes to onCreate instead.
     */
    private static final int DATABASE_VERSION = 50;
    private static final String TABLE_NAME_SHARD_FILELIST = "tb_shard_file_list";
    private static final String TABLE_NAME_SHARD_FOLDER_LIST = "tb_shard_folder_list";
    private static final String TABLE_NAME_ENTERPRISE_ADDRESS_LIST = "tb_enterprise_address_list";
    private static final String TABLE_NAME_UPLOAD_NOTIFY_LIST = "tb_upload_notify_list";
    private static final String TABLE_NAME_TEAM_SPACE_LIST = "tb_team_space_list";
    private static final String TABLE_NAME_TEAM_SPACE_MEMBER_LIST = "tb_team_space_member_list";
    private static final String TABLE_NAME_ALBUM_FOLDER_LIST = "tb_album_folder_list";
    /**
     * The two team space table names are public, unlike the other table names, so code outside
     * this class can name them directly.
     */
    public static final String TABLE_NAME_TS_FILELIST = "tb_ts_file_list";
    public static final String TABLE_NAME_TS_FOLDERLIST = "tb_ts_folder_list";
    private static SharedPreferences settings;

    /**
     * The user name this instance was built for. getInstance compares it with the current client
     * user name to decide whether to build a new helper. The file opened is DATABASE_NAME whatever
     * this holds.
     */
    private String mDbName;

    /**
     * Column names for the enterprise address list and team space member tables. name is also used
     * by the team space table, and user_id and loginName appear in both of the first two tables.
     */
    private String department = "department";
    private String user_modifiedAt = "user_modifiedAt";
    private String domain = "domain";
    private String email = "email";
    private String user_id = "user_id";
    private String loginName = "loginName";
    private String name = "name";
    private String objectSid = "objectSid";
    private String recycleDays = "recycleDays";
    private String regionId = "regionId";
    private String spaceQuota = "spaceQuota";
    private String spaceUsed = "spaceUsed";
    private String user_status = "user_status";

    /**
     * 构造函数,创建或打开数据库
     *
     */
    private DBHelper(Context context) {
        // The fixed file name and version passed here are what SQLiteOpenHelper uses to decide
        // whether an open triggers onCreate, onUpgrade or neither. A null factory selects the
        // default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        LogUtil.i(LOG_TAG,"Create database or open database");

        // This assignment must come before the database is opened below, because
        // getWritableDatabase may run onUpgrade, and onUpgrade reads assets through mContext.
        mContext = context;
        // Opening here runs any pending create or upgrade inside the constructor rather than on
        // the first query. If the writable open throws, a read-only handle is requested instead,
        // and any exception from that second call leaves the constructor.
        try {
            this.getWritableDatabase();
        } catch (Exception e) {
            this.getReadableDatabase();
        }
    }

    /**
     * Builds a helper on first use, and again whenever PublicTools reports a client user name
     * different from the one recorded on the current instance. Example: user A gets helper 1;
     * after a switch to user B the names differ, so helper 2 is built, stored and returned. Being
     * synchronized keeps two threads from replacing the instance at the same moment.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
            // The name is recorded after construction, so during the constructor's database open
            // mDbName is still null.
            instance.setmDbName(PublicTools.getClientUserName(context));
        }
        else if (!instance.getmDbName().equals(PublicTools.getClientUserName(context))) {
            // The previous helper is only dropped from the field. The new one opens the same file
            // name, cloudrive_db.
            instance = new DBHelper(context);
            instance.setmDbName(PublicTools.getClientUserName(context));
        }

        return instance;
    }

    public  String getmDbName() {
        return mDbName;
    }

    /**
     * Called only by getInstance in this class; the comparison in getInstance relies on the value
     * set here.
     */
    public  void setmDbName(String mDbName) {
        this.mDbName = mDbName;
    }
    
    
    /**
     * 创建数据库表结构
     * sqlDb 数据库实例
     */
    @Override
    public void onCreate(SQLiteDatabase sqlDb) {


        // Runs once, when the file has no schema version yet. SQLiteOpenHelper wraps this call in
        // a transaction and then records DATABASE_VERSION, so a statement that throws here leaves
        // neither tables nor version behind.
        LogUtil.i(LOG_TAG, "Create table start");

        // Shared file cache keyed by id plus owner_by. Inserting the same file for the same owner
        // a second time violates the key unless the caller chooses a replace or ignore conflict
        // strategy.
        String sqlShardFileList = "Create table " + TABLE_NAME_SHARD_FILELIST
                + "("
                + FIELD_ID + " integer,"
                + User_ID + " text,"
                + owner_by + " text,"
                + file_name + " text,"
                + is_file + " integer,"
                + parent_folder_id + " text,"
                + file_md5 + " text,"
                + file_size + " integer,"
                + server_ctime + " integer,"
                + server_mtime + " integer,"
                + local_path + " text,"
                + client_ctime + " integer,"
                + client_mtime + " integer,"
                + static_status + " integer,"
                + trans_status + " integer,"
                + trans_status_ref_cnt + " integer,"
                + is_exist + " integer,"
                + file_true_md5 + " text,"
                + local_operation_time + " integer,"
                + local_last_modify_time + " integer,"
                + last_refresh_time + " integer,"
                + description + " text,"
                + file_etag + " text,"
                + file_sha1 + " text,"
                + "afile_version text,"
                + isshare + " text,"
                + isshare_link + " text,"
                + isencrypt + " text,"
                + isSync + " integer,"
                + fileIcon + " text,"
                + "CONSTRAINT pk_" + TABLE_NAME_SHARD_FILELIST + " PRIMARY KEY ("
                + User_ID + "," + owner_by
                + ")"
                + ")";

        // Folder counterpart of the shared file table, keyed the same way. It has file_version but
        // no md5, etag or sha1 columns.
        String sqlShardFolderList = "Create table " + TABLE_NAME_SHARD_FOLDER_LIST
                + "("
                + FIELD_ID + " integer,"
                + User_ID + " text,"
                + owner_by + " text,"
                + file_name + " text,"
                + is_file + " integer,"
                + parent_folder_id + " text,"
                + file_size + " integer,"
                + server_ctime + " integer,"
                + server_mtime + " integer,"
                + local_path + " text,"
                + client_ctime + " integer,"
                + client_mtime + " integer,"
                + last_refresh_time + " integer,"
                + static_status + " integer,"
                + trans_status + " integer,"
                + trans_status_ref_cnt + " integer,"
                + is_exist + " integer,"
                + local_operation_time + " integer,"
                + local_last_modify_time + " integer,"
                + description + " text,"
                + file_version + " text,"
                + isshare + " text,"
                + isshare_link + " text,"
                + isencrypt + " text,"
                + isSync + " integer,"
                + fileIcon + " text,"
                + "CONSTRAINT pk_" + TABLE_NAME_SHARD_FOLDER_LIST + " PRIMARY KEY ("
                + User_ID + "," + owner_by
                + ")"
                + ")";

        // One row per notification id, with nid alone as the key, plus the time the notification
        // was created.
        String sqlUploadNotifyList = "Create table " + TABLE_NAME_UPLOAD_NOTIFY_LIST
                + "("
                + NOTIFY_ID + " integer,"
                + NOTIFY_CREATE_TIME + " integer,"
                + "CONSTRAINT pk_tb_upload_notify PRIMARY KEY ("+ NOTIFY_ID
                + ")"
                + ")";

        // photogallery auto backup
        String sqlAlbumFolderList = "Create table " + TABLE_NAME_ALBUM_FOLDER_LIST
                + "("
                + owner_by + " text,"
                + folder_name + " text,"
                + "CONSTRAINT pk_tb_album_folder PRIMARY KEY (" + folder_name +","
                + owner_by
                + ")"
                + ")";

        // Address entries get a local autoincrement id. The columns declared long map to NUMERIC
        // affinity under SQLite's type rules, since that type name matches none of the INT, TEXT
        // or REAL patterns.
        String sqlEnterpriseAddressList = "Create table " + TABLE_NAME_ENTERPRISE_ADDRESS_LIST
                + "("
                + "id integer primary key autoincrement,"
                + department + " text,"
                + user_id + " long,"
                + domain + " text,"
                + email + " text, "
                + loginName + " text,"
                + name + " text,"
                + user_modifiedAt + " long,"
                + objectSid + " text,"
                + regionId + " integer,"
                + recycleDays + " integer,"
                + spaceUsed + " long,"
                + user_status + " text,"
                + spaceQuota + " long"
                + ")";
        // Team spaces get a local autoincrement tid, while teamspace_id keeps the identifier as
        // text. No constraint makes teamspace_id unique, so duplicate rows are possible unless
        // callers prevent them.
        String sqlTeamSpaceList = "Create table " + TABLE_NAME_TEAM_SPACE_LIST
                + "("
                + TEAM_ID + " integer primary key autoincrement,"
                + teamspace_id + " text,"
                + name + " text,"
                + description + " text,"
                + current_numbers + " integer,"
                + created_at + " integer,"
                + created_by + " text,"
                + created_by_name + " text,"
                + owner_by + " text,"
                + ownerName + " text,"
                + status + " integer,"
                + space_quota + " integer,"
                + space_used + " integer,"
                + max_version + " integer,"
                + max_members + " integer,"
                + memberships_id + " text,"
                + team_role + " text,"
                + role + " text"
                + ")";
        // Member rows link a membership to a team space through the text columns memberships_id
        // and teamspace_id. The only key is the local tid, so the same member can be stored more
        // than once.
        String sqlTeamSpaceMemberList = "Create table " + TABLE_NAME_TEAM_SPACE_MEMBER_LIST
                + "("
                + TEAM_ID + " integer primary key autoincrement,"
                + user_id + " text,"
                + memberships_id + " text,"
                + teamspace_id + " text,"
                + type + " text,"
                + name + " text,"
                + loginName + " text,"
                + description + " text,"
                + team_role + " text,"
                + role + " text"
                + ")";

        // Team space file table. Unlike the personal file tables it has no composite key, so the
        // same id and owner_by may occur in several rows. teamspace_id is an integer column here
        // but text in the team space tables.
        String sqlTsFileList = "Create table " + TABLE_NAME_TS_FILELIST
                + "("
                + FIELD_ID + " integer primary key autoincrement,"
                + User_ID + " text,"
                + owner_by + " text,"
                + file_name + " text,"
                + is_file + " integer,"
                + parent_folder_id + " text,"
                + file_md5 + " text,"
                + file_size + " integer,"
                + server_ctime + " integer,"
                + server_mtime + " integer,"
                + local_path + " text,"
                + client_ctime + " integer,"
                + client_mtime + " integer,"
                + static_status + " integer,"
                + trans_status + " integer,"
                + trans_status_ref_cnt + " integer,"
                + is_exist + " integer,"
                + file_true_md5 + " text,"
                + local_operation_time + " integer,"
                + local_last_modify_time + " integer,"
                + last_refresh_time + " integer,"
                + description + " text,"
                + file_etag + " text,"
                + file_sha1 + " text,"
                + "afile_version text,"
                + isshare + " text,"
                + isshare_link + " text,"
                + isencrypt + " text,"
                + isSync + " integer,"
                + fileIcon + " text,"
                + teamspace_id + " integer"
                + ")";

        // Team space folder table, shaped like the file table but with folder columns.
        // changed_folderId is declared char, which SQLite treats with TEXT affinity.
        String sqlTsFolderList = "Create table " + TABLE_NAME_TS_FOLDERLIST
                + "("
                + FIELD_ID + " integer primary key autoincrement,"
                + User_ID + " text,"
                + owner_by + " text,"
                + file_name + " text,"
                + is_file + " integer,"
                + parent_folder_id + " text,"
                + file_size + " integer,"
                + server_ctime + " integer,"
                + server_mtime + " integer,"
                + local_path + " text,"
                + client_ctime + " integer,"
                + client_mtime + " integer,"
                + last_refresh_time + " integer,"
                + static_status + " integer,"
                + trans_status + " integer,"
                + trans_status_ref_cnt + " integer,"
                + is_exist + " integer,"
                + local_operation_time + " integer,"
                + local_last_modify_time + " integer,"
                + description + " text,"
                + file_version + " text,"
                + isshare + " text,"
                + isshare_link + " text,"
                + isencrypt + " text,"
                + isSync + " integer,"
                + fileIcon + " text,"
                + changed_folderId + " char,"
                + teamspace_id + " integer"
                + ")";


        // create file table
        sqlDb.execSQL("Create table " + "tb_file_list" + "("
                + FIELD_ID + " integer,"
                + User_ID + " text,"
                + owner_by + " text,"
                + file_name + " text,"
                + is_file + " integer,"
                + parent_folder_id + " text,"
                 
                + file_md5 + " text,"
                + file_size + " integer,"
                + server_ctime + " integer,"
                + server_mtime + " integer,"
                + local_path + " text,"
                + client_ctime + " integer,"
                + client_mtime + " integer,"

                + "content_sync_status integer,"

                + static_status + " text,"
                + trans_status + " integer,"
                + trans_status_ref_cnt + " integer,"

                + is_exist + " integer,"
                + file_true_md5 + " text,"

                + local_operation_time + " integer,"
                + local_last_modify_time + " integer,"
                + last_refresh_time + " integer,"

                + description + " text,"
                
                + file_etag + " text,"
                + file_sha1 + " text,"
                + "afile_version text,"
                + isshare + " text,"
                + isshare_link + " text,"
                + isencrypt + " text,"
                + isSync + " integer,"
                + fileIcon + " text,"

                + "current_user_jd text,"
                + "CONSTRAINT pk_tb_file_list PRIMARY KEY ("
                + User_ID + "," + owner_by + ","+"current_user_jd"
                + ")"
                + ")");

        // create folder table
        sqlDb.execSQL("Create table " + "tb_folder_list" + "("
                + FIELD_ID + " integer,"
                + User_ID + " text,"
                + owner_by + " text,"
                + file_name + " text,"
                + is_file + " integer,"
                + parent_folder_id + " text,"
                + file_size + " integer,"
                + server_ctime + " integer,"
                + server_mtime + " integer,"
                + local_path + " text,"
                + client_ctime + " integer,"
                + client_mtime + " integer,"
                + last_refresh_time + " integer,"

                + "content_sync_status" + " integer,"
                
                + static_status + " text,"
                + trans_status + " integer,"
                + trans_status_ref_cnt + " integer,"
                + is_exist + " integer,"
                + local_operation_time + " integer,"
                + local_last_modify_time + " integer,"
                + description + " text,"
                + file_version + " text,"
                + isshare + " text,"
                + isshare_link + " text,"
                + isencrypt + " text,"
                + isSync + " integer,"
                + fileIcon + " text,"
                + changed_folderId + " char,"
                + "current_user_jd text,"
                + "CONSTRAINT pk_tb_folder_list PRIMARY KEY ("
                + User_ID + "," + owner_by + ","+"current_user_jd"
                + ")"
                + ")");

        // tb_file_list and tb_folder_list, created just above, also have current_user_jd in their
        // key, so each device user gets their own row for the same id and owner_by. They store
        // static_status as text, while the shared and team space tables declare it integer.
        sqlDb.execSQL(sqlShardFileList);
        sqlDb.execSQL(sqlShardFolderList);

        // create shared file list
        String sqlShareList = new String("Create table tb_shard_inode"
                + "("
                + FIELD_ID + " integer,"
                + User_ID + " text,"
                + owner_by + " text,"
                + inodeid + " integer,"
                + file_name + " text,"
                + modifiedAt + " integer,"
                + modified_by + " text,"
                + ownerName + " text,"
                + ownerId + " integer,"
                + roleName + " text,"
                + file_size + " integer,"
                + status + " text,"
                + type + " text,"
                + sharedUserId + " integer,"
                + sharedUserLoginName + " text,"
                + sharedUserName + " text,"
                + sharedUserType + " text,"
                + trans_status + " integer,"
                + shareDepartment + " text,"
                + isSync + " integer,"
                + last_refresh_time + " integer,"
                + local_path + " text,"
                + fileIcon + " text,"
                + "CONSTRAINT pk_tb_shard_inode PRIMARY KEY ("
                + User_ID + "," + owner_by
                + ")"
                + ")");
        // Items shared with the account are keyed by id and owner_by. They carry the shared user's
        // id, login name, name and type, plus department and role_name.
        sqlDb.execSQL(sqlShareList);

        // download list
        String sqlDownloadList = "Create table tb_download_file_list"
                + "("
                + FIELD_ID + " integer,"
                + User_ID + " text,"
                + owner_by + " text,"
                + file_name + " text,"
                + parent_folder_id + " text,"
                + trans_status + " integer ,"
                + current_progress + " integer,"
                + current_size + " integer,"
                + file_size + " integer,"
                + local_path + " text,"
                + objectID + " text, "
                + lastUpdateDate + " integer,"
                + isSync + " integer,"
                + "current_user_id text,"
                + "CONSTRAINT pk_tb_shard_inode PRIMARY KEY ("
                + User_ID + "," + owner_by
                + ")"
                + ")";
        // Download queue keyed by id and owner_by. current_user_id is not part of the key, so two
        // device users cannot both queue the same file row.
        sqlDb.execSQL(sqlDownloadList);

        // upload list
        String sqlUploadList = "Create table tb_upload_file_list"
                + "("
                + FIELD_ID + " integer,"
                + User_ID + " text,"
                + owner_by + " text,"
                + "file_sha1" + " text,"
                + "extend_identity" + " text,"
                + file_name + " text,"
                + parent_folder_id + " text,"
                + trans_status + " integer,"
                + current_progress + " integer,"
                + file_size + " integer,"
                + current_size + " integer,"
                + current_index + " integer,"
                + local_path + " text,"
                + upload_path + " text,"
                + lastUpdateDate + " integer,"
                + type + " integer,"
                + "notify_id" + " integer,"
                + "current_user_id text,"
                + "CONSTRAINT pk_tb_upload_list PRIMARY KEY("
                + owner_by + "," + parent_folder_id + "," + local_path
                + ")"
                + ")";
        // Upload queue keyed by owner_by, parent_folder_id and local_path. A local file can be
        // queued once for each target folder and owner; queuing it again to the same folder
        // collides with the key.
        sqlDb.execSQL(sqlUploadList);
        // The notify table is created here, after the upload queue whose notify_id column refers
        // to notifications by value only.
        sqlDb.execSQL(sqlUploadNotifyList);


        // add photogallery autobackup sync
        String sqlAlbumSync = "Create table " + "tb_album_sync_list"
                + "("
                + owner_by + " text,"
                + file_name + " text,"
                + parent_folder_id + " text,"
                + local_path + " text,"
                + file_md5 + " text,"
                + file_size + " integer,"
                + status + " integer,"
                + client_ctime + " integer,"
                + client_mtime + " integer,"
                + "CONSTRAINT pk_tb_album_sync PRIMARY KEY (" + local_path +","
                + owner_by
                + ")"
                + ")";
        // Album backup sync state keyed by local_path and owner_by, so each local photo is tracked
        // once per owner.
        sqlDb.execSQL(sqlAlbumSync);

        // None of the tables created here declares a foreign key, so their creation order carries
        // no dependency.
        sqlDb.execSQL(sqlAlbumFolderList);
        sqlDb.execSQL(sqlEnterpriseAddressList);
        sqlDb.execSQL(sqlTeamSpaceList);
        sqlDb.execSQL(sqlTeamSpaceMemberList);

        sqlDb.execSQL(sqlTsFileList);
        sqlDb.execSQL(sqlTsFolderList);

        // add pre upload table
        String sqlPreUpload = "Create table " + "pre_upload_table "
                + "("
                + ownerId + " text,"
                + "upload_folder_id" + " text,"
                + "file_identity" + " text,"
                + "local_filepath" + " text,"
                + "upload_time" + " integer,"
                + "CONSTRAINT pk_tb_preupload_list PRIMARY KEY (" + ownerId + "," + "upload_folder_id" + ","
                + "file_identity"
                + ")"
                + ")";
        // Pending uploads keyed by owner_id, upload_folder_id and file_identity. These columns
        // have no constants, so queries must spell them literally.
        sqlDb.execSQL(sqlPreUpload);

        // add backup_album_folder_table
        String sqlBackupAlbumFolder = "Create table " + "backup_album_folder_table "
                + "("
                + ownerId + " text,"
                + "foldr_path" + " text,"
                + "folder_name" + " text,"
                + "server_folder_id" + " text,"
                + "folder_createAt" + " integer,"
                + "folder_remote_name" + " text,"
                + "CONSTRAINT pk_tb_preupload_list PRIMARY KEY (" + ownerId + "," + "foldr_path"
                + ")"
                + ")";
        // Backup album folders keyed by owner_id and foldr_path. Queries must use the literal
        // column names as written here, including foldr_path.
        sqlDb.execSQL(sqlBackupAlbumFolder);

        // Per-user settings keyed by user_id. The album backup switches are integer columns, and
        // no constants exist for these column names.
        String sqlReserveUser = "Create table " + "user_table "
                + "("
                + "long_name" + " text,"
                + "encry_password" + " text,"
                + "user_id" + " text,"
                + "store_path" + " text,"
                + "album_folder_id" + " text,"
                + "album_auto_backup" + " integer,"
                + "album_back_onlywifi" + " integer,"
                + "album_enable_flag" + " integer,"
                + "album_back_stop" + " integer,"
                + "CONSTRAINT pk_tb_user_list PRIMARY KEY (" + "user_id"
                + ")"
                + ")";
        sqlDb.execSQL(sqlReserveUser);

        LogUtil.i(LOG_TAG, "Create table successfully!");
    }

    /**
     * 数据库版本升级函数, 当构造函数中DATABASE_VERSION被修改时执行
     *
     * @param db
     * @param oldVersion 旧版本号
     * @param newVersion 新版本号
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs when the stored version is below DATABASE_VERSION. oldVersion and newVersion are
        // never read, so every upgrade repeats the same steps and replays the whole update file.
        String sqlUploadNotifyList, sqlEnterpriseAddressList;
        // The if not exists clause lets this statement succeed on databases that already have the
        // notify table.
        sqlUploadNotifyList = "Create table if not exists " + TABLE_NAME_UPLOAD_NOTIFY_LIST
                + "("
                + NOTIFY_ID + " integer,"
                + NOTIFY_CREATE_TIME + " integer,"
                + "CONSTRAINT pk_tb_upload_notify PRIMARY KEY ("+ NOTIFY_ID
                + ")"
                + ")";
        sqlEnterpriseAddressList = "Create table " + TABLE_NAME_ENTERPRISE_ADDRESS_LIST
                + "("
                + "id integer primary key autoincrement,"
                + department + " text,"
                + user_id + " long,"
                + domain + " text,"
                + email + " text, "
                + loginName + " text,"
                + name + " text,"
                + user_modifiedAt + " long,"
                + objectSid + " text,"
                + regionId + " integer,"
                + recycleDays + " integer,"
                + spaceUsed + " long,"
                + user_status + " text,"
                + spaceQuota + " long"
                + ")";
        // The notify table is ensured before the XML is read, so later steps can rely on it
        // whatever the file contains.
        db.execSQL(sqlUploadNotifyList);

        // add photogallery autobackup sync
        String sqlAlbumSync = "Create table if not exists " + "tb_album_sync_list"
                + "("
                + owner_by + " text,"
                + file_name + " text,"
                + parent_folder_id + " text,"
                + local_path + " text,"
                + file_md5 + " text,"
                + file_size + " integer,"
                + status + " integer,"
                + client_ctime + " integer,"
                + client_mtime + " integer,"
                + "CONSTRAINT pk_tb_album_sync PRIMARY KEY (" + local_path +","
                + owner_by
                + ")"
                + ")";
        // Also guarded by if not exists, so existing album sync rows survive the upgrade.
        db.execSQL(sqlAlbumSync);

        LogUtil.i(LOG_TAG, "onUpgrade()");
        // Collects the ALTER statements of one add element. They are executed and the list is
        // cleared when that element closes.
        List<String> sqlList=new ArrayList<String>();
        InputStream inputStream = null;
        try {
            // If the asset is missing, open throws IOException, which is logged below. The upgrade
            // then ends with only the two tables above ensured.
            inputStream= mContext.getAssets().open("database_update.xml");    
            XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
            xmlPullParser.setInput(inputStream, "utf-8");
            // Manual event loop: read the current event, handle it, then advance with next() at
            // the bottom. Reaching END_DOCUMENT returns from onUpgrade, and the finally block
            // still closes the stream.
            while (true) {
                int eventType=xmlPullParser.getEventType();
                if (eventType == XmlPullParser.END_DOCUMENT){
                    return;
                }
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // Only elements named table are acted on. Any other start tag, including
                        // add and item elements under a table that does not exist, is passed over
                        // by this outer loop.
                        if(xmlPullParser.getName().equals("table")){ 
                            // The table name is read from the element's first attribute by
                            // position, so it must be listed first.
                            String tableName=xmlPullParser.getAttributeValue(0);
                            // Tables missing from this database are skipped, so no ALTER is issued
                            // against an absent table.
                            boolean tabbleIsExist=checkTabbleIsExist(db,tableName);
                            if(tabbleIsExist){
                                // nextTag walks the children of table until its end tag. It throws
                                // XmlPullParserException if it meets non-whitespace text, and that
                                // exception ends the whole upgrade through the catch below.
                                while (xmlPullParser.nextTag()!=XmlPullParser.END_TAG){
                                    if(xmlPullParser.getName().equals("add")){
                                        while (xmlPullParser.nextTag()!=XmlPullParser.END_TAG){
                                            if(xmlPullParser.getName().equals("item")){
                                                StringBuilder sb=new StringBuilder();
                                                // Each item becomes ALTER TABLE plus the table name,
                                                // ADD, the item's text, then every attribute value
                                                // in document order. Example: an item with type
                                                // integer and text trans_status under table tb_x
                                                // yields ALTER TABLE tb_x ADD trans_status integer.
                                                sb.append("ALTER TABLE ").append(tableName).append(" ADD ");
                                                // Attribute values are copied before nextText,
                                                // because nextText moves the parser off the start
                                                // tag, where attributes are available.
                                                String []strings=new String[xmlPullParser.getAttributeCount()];
                                                for(int i=0;i<xmlPullParser.getAttributeCount();i++){
                                                    strings[i]=xmlPullParser.getAttributeValue(i);
                                                }
                                                sb.append(xmlPullParser.nextText());
                                                for(int i=0;i<strings.length;i++){
                                                    sb.append(" "+strings[i]+" ");
                                                }
                                                sqlList.add(sb.toString());
                                                // After nextText the parser sits on the item's end
                                                // tag. This next() steps past it so the loop's
                                                // nextTag lands on the following sibling, which
                                                // works when whitespace separates consecutive items.
                                                xmlPullParser.next();
                                            }
                                        }
                                        // Statements run only after the whole add element has been
                                        // read. A SQLException from execSQL, such as SQLite's
                                        // duplicate column error, is not caught in this method.
                                        for(String sql:sqlList){
                                            db.execSQL(sql);
                                        }
                                        sqlList.clear();
                                    } else if (xmlPullParser.getName().equals("delete")){ 
                                        
                                        // Items under delete are stepped over with the same
                                        // nextText and next pair, which keeps the parser aligned
                                        // for the enclosing loop.
                                        while (xmlPullParser.nextTag()!=XmlPullParser.END_TAG){
                                            if(xmlPullParser.getName().equals("item")){
                                                xmlPullParser.nextText();
                                                xmlPullParser.next();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // Advances the outer loop. After a handled table element this moves past its end
                // tag.
                xmlPullParser.next();
            }
            
         } catch (IOException e) {
             e.printStackTrace();
             LogUtil.e(LOG_TAG, "onUpgrade IOException:"+e.getLocalizedMessage());
         } catch (XmlPullParserException e) {
             LogUtil.e(LOG_TAG, "onUpgrade XmlPullParserException:"+e.getLocalizedMessage());
             e.printStackTrace();
         } finally {
             // The stream is closed on every exit path, including the early return at
             // END_DOCUMENT.
             if (inputStream != null) {
                 try {
                     inputStream.close();
                 } catch (IOException e) {
                     LogUtil.e(LOG_TAG, "onUpgrade close IOException:"+e.getLocalizedMessage());
                 }
             }
         } 

    }
    
    /**
     * Returns true only when sqlite_master lists a table named like the trimmed argument. A null
     * name, a null cursor or any exception yields false. Example: " tb_file_list " is trimmed to
     * tb_file_list and matches once onCreate has run.
     */
    public boolean checkTabbleIsExist( SQLiteDatabase db,String tableName){
        LogUtil.i(LOG_TAG, "checkTabbleIsExist");
        boolean result=false;
        if(tableName==null){
            return false;
        }
        try {
            // The name is bound as an argument rather than concatenated. Only rows of type table
            // count, so an index or view with that name returns false.
            String sql="select count(*) as c from Sqlite_master  where type ='table' and name =? ";
            Cursor cursor = db.rawQuery(sql, new String[]{tableName.trim()});  
            if(cursor==null){
                return false;
            }
            // count(*) yields exactly one row, holding 0 when nothing matches, so the result turns
            // true only for a positive count.
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
            // On failure the exception is logged and result keeps its initial false, so callers
            // treat the table as absent.
            LogUtil.e(LOG_TAG, "checkTabbleIsExist Exception:"+e.getLocalizedMessage());
            e.printStackTrace();
        }
        return result;
    }
}
