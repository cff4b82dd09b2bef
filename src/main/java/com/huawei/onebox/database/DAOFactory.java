/*
 * Hands out one shared factory that creates each DAO on first request and points it at a single
 * writable SQLiteDatabase opened through DBHelper. instance(context) opens the database on its
 * first call, and again on the first call after closeDb. The getters pass the current static
 * handle to their DAO. closeDb tears that handle down, so instance must run again before the
 * getters are used, or the DAOs will not receive an open database.
 */
package com.huawei.onebox.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DAOFactory {
    
    /**
     * Created eagerly at class load; the private constructor makes this the only instance, and it
     * keeps its cached DAOs across closeDb.
     */
    private static DAOFactory instance = new DAOFactory();

    /**
     * Static, so the helper and the database handle are shared by every caller; a null dbHelper
     * signals that the database needs opening.
     */
    private static DBHelper dbHelper = null;
    
    private static SQLiteDatabase db = null;
    
    private IFolderDao folderDao = null;

    private IFileDao fileDao = null;

    private IAlbumDao albumDao = null;
    
    private IShareFileDao shareFileDao = null;
    
    private IShareFolderDao shareFolderDao = null;
    
    private IShareINodeDao shareINodeDao = null;
    
    private IEnterpriseAddressDao enterpriseAddressDao = null;
    
    private IUploadFileDao uploadFileDao = null;

    private IDownloadFileDao downloadFileDao = null;
    
    private ITeamSpaceDao teamSpaceDao = null;
    
    private ITeamSpaceMemberDao teamSpaceMemberDao = null;
    
    private ITeamSpaceFolderDao teamSpaceFolderDao = null;
    
    private ITeamSpaceFileDao teamSpaceFileDao = null;
    
    private IPreUploadDao preUploadDao = null;
    
    private IAlbumFolderDao albumFolderDao = null;

    private IUserDao userDao = null;
    
    private DAOFactory() {
    }
    
    public static DAOFactory instance(Context context) {
        // Only this branch uses context, so later calls may pass any context and still get the
        // database that is already open.
        if (dbHelper == null) {
            dbHelper = DBHelper.getInstance(context);
            db = dbHelper.getWritableDatabase();
        }
        
        return instance;
    }
    
    /**
     * db and dbHelper are cleared on close, so the next instance() call reopens the database.
     * DAOs handed out earlier still hold this handle.
     */
    public void closeDb() {
        if (db != null) {
            db.close();
        }
        db = null;
        dbHelper = null;
        // Clearing folderDao matters because getFolderDao calls setDb only when it builds a new
        // DAO; the other DAOs stay cached and pick up the new handle through the setDb call in
        // their getter.
        folderDao = null;
    }
    
    public IFolderDao getFolderDao() {
        // setDb runs only on creation, so this DAO keeps the handle it was built with until
        // closeDb clears it.
        if (folderDao == null) {
            folderDao = new FolderDao();
            folderDao.setDb(db);
        }
        
        return folderDao;
    }
    
    public IFileDao getFileDao() {
        if (fileDao == null) {
            fileDao = new FileDao();
        }
        // setDb runs on every call, not just on creation, so a DAO cached before closeDb is
        // re-bound to the handle that instance reopens; if this is called after closeDb without
        // instance, the DAO receives null.
        fileDao.setDb(db);
        return fileDao;
    }

    public IAlbumDao getAlbumDao() {
        if (albumDao == null) {
            albumDao = new AlbumDao();
        }
        // As in getFileDao, the cached AlbumDao is re-bound to the current handle each time it is
        // fetched.
        albumDao.setDb(db);
        return albumDao;
    }

    public IShareFileDao getShareFileDao() {
        if (shareFileDao == null) {
            shareFileDao = new ShareFileDao();
        }
        shareFileDao.setDb(db);
        return shareFileDao;
    }

    public IShareFolderDao getShareFolderDao() {
        if (shareFolderDao == null) {
            shareFolderDao = new ShareFolderDao();
        }
        shareFolderDao.setDb(db);
        return shareFolderDao;
    }

    public IShareINodeDao getShareINodeDao() {
        if (shareINodeDao == null) {
            shareINodeDao = new ShareINodeDao();
        }
        shareINodeDao.setDb(db);
        return shareINodeDao;
    }
    
    public IEnterpriseAddressDao getEnterpriseAddressDao() {
        if (enterpriseAddressDao == null) {
            enterpriseAddressDao = new EnterpriseAddressDao();
        }
        enterpriseAddressDao.setDb(db);
        return enterpriseAddressDao;
    }
    
    public IDownloadFileDao getDownloadFileDao() {
        if (downloadFileDao == null) {
            downloadFileDao = new DownloadFileDao();
        }
        downloadFileDao.setDb(db);
        return downloadFileDao;
    }
    
    public IUploadFileDao getUploadFileDao() {
        if (uploadFileDao == null) {
            uploadFileDao = new UploadFileDao();
        }
        uploadFileDao.setDb(db);
        return uploadFileDao;
    }

    public ITeamSpaceDao getTeamSpaceDao() {
        if (teamSpaceDao == null) {
            teamSpaceDao = new TeamSpaceDao();
        }
        teamSpaceDao.setDb(db);
        return teamSpaceDao;
    }
    
    public ITeamSpaceMemberDao getTeamSpaceMemberDao() {
        if (teamSpaceMemberDao == null) {
            teamSpaceMemberDao = new TeamSpaceMemberDao();
        }
        teamSpaceMemberDao.setDb(db);
        return teamSpaceMemberDao;
    }
    
    public IPreUploadDao getPreUploadDao() {
        if (preUploadDao == null) {
            preUploadDao = new PreUploadDao();
        }
        preUploadDao.setDb(db);
        return preUploadDao;
    }
    
    public IAlbumFolderDao getAlbumFolderDao() {
        if (albumFolderDao == null) {
            albumFolderDao = new AlbumFolderDao();
        }
        albumFolderDao.setDb(db);
        return albumFolderDao;
    }

    public IUserDao getUserDao() {
        if (userDao == null) {
            userDao = new UserDao();
        }
        userDao.setDb(db);
        return userDao;
    }

}
