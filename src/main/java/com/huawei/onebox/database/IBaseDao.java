/*
 * Shared base for every DAO contract here: it holds the column-name strings all table schemas are
 * built from, plus the database handle and last-update-time accessors. Constants in a Java
 * interface are implicitly public static final, so each sub-interface and implementing class can
 * name them unqualified, which is how the TABLE_COMMAND strings are assembled. Several constants
 * share one column name, so two Java names can point at the same SQL column.
 */
package com.huawei.onebox.database;

import android.database.sqlite.SQLiteDatabase;

public interface IBaseDao {
    /**
     * Holds the same text, "owner_id", as OWNER_ID in IAlbumFolderDao and IPreUploadDao.
     */
    String ownerId = "owner_id";
    String current_index = "current_index";
    String id = "id";
    /**
     * IShareINodeDao.itemViewed holds the same "fid" text, so both names address one column.
     */
    String FIELD_ID = "fid";
    String owner_by = "owner_by";
    String inodeid = "inodeid";
    String file_name = "file_name";
    String name = "name";
    String modifiedAt = "modified_at";
    String modified_by = "modified_by";
    String created_at = "created_at";
    String created_by = "created_by";
    String created_by_name = "created_by_name";
    String ownerName = "owner_name";
    String file_size = "file_size";
    String status = "status";
    String trans_status = "trans_status";
    String type = "type";
    String sharedUserId = "shared_userId";
    String sharedUserLoginName = "shared_user_loginname";
    String sharedUserName = "shared_user_name";
    /**
     * Holds the same "role_name" text as roleName below; either name selects the same column.
     */
    String toleName = "role_name";
    String shareDepartment = "share_department";
    String roleName = "role_name";
    String sharedUserType = "shared_user_type";
    String fileIcon = "file_icon";
    String isencrypt = "isencrypt";
    String isshare = "isshare";
    String parent_folder_id = "parent_folder_id";
    String file_md5 = "file_md5";
    String client_ctime = "client_ctime";
    String client_mtime = "client_mtime";
    String server_ctime = "server_ctime";
    String server_mtime = "server_mtime";
    String local_path = "local_path";
    String content_sync_status = "content_sync_status";
    String last_refresh_time = "last_refresh_time";
    String is_file = "is_file";
    String trans_status_ref_cnt = "trans_status_ref_cnt";
    String file_version = "file_version";
    String description = "description";
    String server_path = "server_path";
    String teamspace_id = "teamspace_id";
    String teamspace_name = "teamspace_name";
    String notify_id = "notify_id";
    String static_status = "static_status";
    String is_exist = "is_exist";
    String local_operation_time = "local_operation_time";
    String local_last_modify_time = "local_last_modify_time";
    String isSync = "issync";
    String file_etag = "file_etag";
    String current_progress = "current_progress";
    String current_size = "current_size";
    String current_numbers = "current_numbers";
    String max_version = "max_version";
    String file_sha1 = "file_sha1";
    String objectID = "object_id";
    String file_true_md5 = "file_true_md5";
    String upload_path = "upload_path";
    String extend_identity = "extend_identity";
    String changed_folderId = "changed_folderId";
    String lastUpdateDate = "last_update_date";
    String memberships_id = "memberships_id";
    /**
     * Holds the same "folder_name" text as FOLDER_NAME in IAlbumFolderDao.
     */
    String fodler_name = "folder_name";
    String isshare_link = "isshare_link";
    String user_id = "user_id";
    String user_status = "user_status";
    String role = "role";
    String user_type = "user_type";
    String department = "department";
    String email = "email";
    String max_members = "max_members";
    String team_role = "team_role";
    /**
     * These camelCase names and space_quota/space_used below are separate column names,
     * "spaceQuota" versus "space_quota"; queries must match the table that defines them.
     */
    String recycleDays = "recycleDays";
    String spaceQuota = "spaceQuota";
    String spaceUsed = "spaceUsed";
    String user_modifiedAt = "user_modifiedAt";
    String regionId = "regionId";
    String loginName = "loginName";
    String domain = "domain";
    String objectSid = "objectSid";
    String TEAM_ID = "tid";
    String space_quota = "space_quota";
    String space_used = "space_used";

    /**
     * DAOs run against a handle supplied through setDb, so setDb must be called before any query.
     */
    SQLiteDatabase getDb();

    void setDb(SQLiteDatabase db);

    /**
     * Timestamps are keyed by owner; getLastUpdateTime reads back what this method stores for the
     * same ownerBy value.
     */
    void updateLastUpdateTime(String ownerBy);

    long getLastUpdateTime(String ownerBy);

}
