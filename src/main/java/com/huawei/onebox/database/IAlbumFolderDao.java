/*
 * Contract for the per-owner list of local folders chosen for album backup, each mapped to a
 * server folder id and remote name; rows are added, updated, deleted, read one at a time by owner
 * and path, or cleared per user.
 */
package com.huawei.onebox.database;

import com.huawei.onebox.entities.AlbumFolderInfo;

import java.util.List;

public interface IAlbumFolderDao extends IBaseDao{
	
	String TABLE_NAME = "backup_album_folder_table";

	String OWNER_ID = "owner_id";

	String FOLDER_NAME = "folder_name";

	String SERVER_FOLDER_ID = "server_folder_id";

	String FOLDER_CREATEAT = "folder_createAt";

	String FOLDER_PATH ="foldr_path";

	String FOLDER_REMOTE_NAME="folder_remote_name";
	/**
	 * The path column is literally named "foldr_path", so raw SQL must use FOLDER_PATH rather than
	 * retyping the name; the key (owner_id, foldr_path) allows one row per folder per owner.
	 */
	String TABLE_COMMAND = "Create table " + TABLE_NAME + " (" +
			OWNER_ID + " text," +
            FOLDER_PATH + " text," +
			FOLDER_NAME + " text," +
			SERVER_FOLDER_ID + " text," +
			FOLDER_CREATEAT + " integer," +
			FOLDER_REMOTE_NAME + " text," +
			"CONSTRAINT pk_tb_preupload_list PRIMARY KEY (" +
            OWNER_ID + "," +
            FOLDER_PATH +"))";

	int clearByUserId(String userId);

	long insertAlbumFolder(AlbumFolderInfo mFolderInfo);

	int updateAlumbFolderInfo(AlbumFolderInfo mFolderInfo);

	void deleteAlumbFolderInfo(AlbumFolderInfo mFolderInfo);

	AlbumFolderInfo getAlbumFolder(String userId,String localPath);

	List<AlbumFolderInfo> getAlbumFolders(String userId);
	

}
