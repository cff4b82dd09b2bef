/*
 * Keeps process-wide caches in front of the local database for the drive client. File and folder
 * lookups go straight to DAOs obtained lazily from DAOFactory. Upload objects, download objects
 * and share nodes are held in in-memory maps that fall back to their DAOs on a miss and keep any
 * record found. The single instance comes from getInstance, and initCatch supplies the Context the
 * DAOs are built from; if it has not run, the file and folder DAOs use the application object
 * instead. Share nodes not yet viewed are also tracked in a separate list, whose size is reported
 * as the new-share count and which putShareINode and removeShareINode keep in step with the map.
 */
package com.huawei.onebox.manager;

import android.content.Context;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IFileDao;
import com.huawei.onebox.database.IFolderDao;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.entities.ShareINode;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CatchManager {
    private static final String TAG = "CatchManager";

    /**
     * Single shared instance, created on the first getInstance call and then reused for the life
     * of the process.
     */
    private static CatchManager catchManager = null;

    /**
     * Cached DAO handle; null means not yet resolved, so getFileDao builds it on the next use.
     */
    private IFileDao fileDao = null;

    /**
     * Cached DAO handle; null means not yet resolved, so getFolderDao builds it on the next use.
     */
    private IFolderDao folderDao = null;

    /**
     * Download objects keyed by genDownloadKey, e.g. owner "u1" and resource "123" give "u1_123".
     */
    private HashMap<String, DownloadObject> downloadMap = new HashMap<String, DownloadObject>();

    /**
     * Upload objects keyed by owner, parent folder and local path joined with underscores, e.g.
     * "u1", "f9" and "/sd/a.txt" give "u1_f9_/sd/a.txt".
     */
    private HashMap<String, UploadObject> uploadMap = new HashMap<String, UploadObject>();

    /**
     * Keyed by the INodeShareV2 object itself, so a lookup finds an entry only if that type's
     * equals and hashCode match.
     */
    private HashMap<INodeShareV2, ShareINode> shareINodeMap = new HashMap<INodeShareV2, ShareINode>();

    /**
     * Share nodes whose getItemViewed() was 0 when stored; every access locks on this list, while
     * shareINodeMap is used without a lock.
     */
    private List<ShareINode> newShareShip = new ArrayList<ShareINode>();

    private Context context = null;

    public static CatchManager getInstance() {
        if (catchManager == null) {
            catchManager = new CatchManager();
        }

        return catchManager;
    }

    private CatchManager() {
        fileDao = null;

        folderDao = null;
    }

    /**
     * Clears both DAO handles so the next file or folder lookup rebuilds them from this Context.
     */
    public void initCatch(Context context) {
        this.context = context;
        fileDao = null;
        folderDao = null;
    }

    public String getCurrentUserId() {
        return ShareDriveApplication.getInstance().getWnerID();
    }

    /**
     * get the file dao
     * @return The object of the file dao
     */
    private IFileDao getFileDao() {
        // Resolved once and then reused; the application object stands in as the Context when
        // initCatch has not supplied one.
        if (fileDao == null) {
            if (context == null) {
                context = ShareDriveApplication.getInstance();
            }
            fileDao = DAOFactory.instance(context).getFileDao();
        }
        return fileDao;
    }

    private IFolderDao getFolderDao() {
        if (folderDao == null) {
            if (context == null) {
                context = ShareDriveApplication.getInstance();
            }
            folderDao = DAOFactory.instance(context).getFolderDao();
        }
        return folderDao;
    }

    /**
     * get the information of the file
     * @param fileId fileId
     * @return FileInfo
     */
    public FileInfo getFileInfo(String ownerId, String fileId) {
        // On a miss this returns a new FileInfo carrying only the id, owner and current user, so
        // the result is never null; that placeholder is not written to the database.
        FileInfo catchFile = getFileDao().getFile(ownerId, fileId);
        if (catchFile == null) {
            catchFile = new FileInfo();
            catchFile.setId(fileId);
            catchFile.setOwnerBy(ownerId);
            catchFile.setCurrentUserId(getCurrentUserId());
        }

        return catchFile;
    }

    /**
     * Delegates using the owner and id reported by the server response.
     */
    public FileInfo getFileInfo(FileInfoResponseV2 frServer) {
        return getFileInfo(frServer.getOwnedBy(), frServer.getId());
    }

    public void insertFileInfo(FileInfo fileInfo) {
    }

    /**
     * get Folder Information
     * @param folderId folderId
     * @return FolderInfo
     */
    public FolderInfo getFolderInfo(String ownerId, String folderId) {
        // On a miss this builds a FolderInfo holding only the id, owner and current user instead
        // of returning null, and does not store it.
        FolderInfo catchFolder = getFolderDao().getFolderById(ownerId, folderId);
        if (catchFolder == null) {
            catchFolder = new FolderInfo();
            catchFolder.setId(folderId);
            catchFolder.setOwnerBy(ownerId);
            catchFolder.setCurrentUserId(getCurrentUserId());
        }

        return catchFolder;
    }

    public FolderInfo getFolderInfo(FolderResponse item) {
        return getFolderInfo(item.getOwnedBy(), item.getId());
    }

    public void insertFolderInfo(FolderInfo node) {
    }

    private String genUploadKey(String ownerId, String folderId, String filePath) {
        return ownerId + "_" + folderId + "_" + filePath;
    }

    private String genUploadKey(UploadObject obj) {
        return genUploadKey(obj.getOwnerId(), obj.getParent(), obj.getLoctPath());
    }

    /**
     * Memory is checked first; on a miss the upload DAO is queried with the same three values, and
     * a hit is cached so later calls skip the database.
     */
    public UploadObject getUploadObject(String ownerId, String folderId, String filePath) {
        String uploadKey = genUploadKey(ownerId, folderId, filePath);

        UploadObject uploadObject = uploadMap.get(uploadKey);

        if (null == uploadObject) {
            uploadObject = DAOFactory.instance(context).getUploadFileDao().getUploadFile(ownerId, folderId, filePath);
            // A null result is not cached, so each later miss for the same key queries the
            // database again.
            if (null != uploadObject) {
                putUploadObject(uploadObject);
            }
        }

        return uploadObject;
    }

    public UploadObject getUploadObject(UploadObject obj) {
        return getUploadObject(obj.getOwnerBy(), obj.getParent(), obj.getLoctPath());
    }

    /**
     * A later object with the same owner, parent and path replaces the earlier entry; a null
     * object is only logged.
     */
    public void putUploadObject(UploadObject obj) {
        if (null != obj) {
            String uploadKey = genUploadKey(obj);

            uploadMap.put(uploadKey, obj);
        } else {
            LogUtil.e(TAG, "upload object is null!");
        }
    }

    /**
     * Returns the removed entry, or null when nothing was cached under the key or obj is null; the
     * database is not touched.
     */
    public UploadObject removeUploadObject(UploadObject obj) {
        UploadObject tempObj = null;

        if (null != obj) {
            String uploadKey = genUploadKey(obj);

            tempObj = uploadMap.remove(uploadKey);

        } else {
            LogUtil.e(TAG, "upload object is null!");
        }

        return tempObj;
    }

    private String genDownloadKey(String ownerId, String resId) {
        return ownerId + "_" + resId;
    }

    private String genDownloadKey(DownloadObject object) {
        return genDownloadKey(object.getOwnerBy(), object.getId());
    }

    public DownloadObject getDownloadObject(String ownerId, String resId) {
        String keyWord = genDownloadKey(ownerId, resId);

        DownloadObject downloadObj = downloadMap.get(keyWord);
        if (null == downloadObj) {
            // The DAO takes the resource id first and the owner second, the reverse of this
            // method's parameters.
            downloadObj = DAOFactory.instance(context).getDownloadFileDao().getDownloadFileById(resId, ownerId);
            if (null != downloadObj) {
                putDownloadObject(downloadObj);
            }
        }

        return downloadObj;
    }

    /**
     * Returns the cached instance for the same owner and id, which need not be the object passed
     * in; a database hit is cached before returning.
     */
    public DownloadObject getDownloadObject(DownloadObject downloadObj) {
        String keyWord = genDownloadKey(downloadObj);

        DownloadObject tempDownloadObj = downloadMap.get(keyWord);

        if (null == tempDownloadObj) {
            tempDownloadObj = DAOFactory.instance(context).getDownloadFileDao().getDownloadFileById(downloadObj.getId(),
                    downloadObj.getOwnerBy());
            if (null != tempDownloadObj) {
                putDownloadObject(tempDownloadObj);
            }
        }

        return tempDownloadObj;
    }

    /**
     * A later object with the same owner and id replaces the earlier entry.
     */
    public void putDownloadObject(DownloadObject downloadObject) {
        if (null != downloadObject) {
            String keyObj = genDownloadKey(downloadObject);
            downloadMap.put(keyObj, downloadObject);
        } else {
            LogUtil.e(TAG, "download object is null!");
        }
    }

    public DownloadObject removeDownloadObject(DownloadObject downloadObject) {
        DownloadObject tempObj = null;

        if (null != downloadObject) {
            String keyObj = genDownloadKey(downloadObject);
            tempObj = downloadMap.remove(keyObj);
        } else {
            LogUtil.e(TAG, "download object is null!");
        }

        return tempObj;
    }

    /**
     * Memory first, then the share DAO; only a non-null result is stored through putShareINode,
     * which also updates the new-share list.
     */
    public ShareINode getShareINode(INodeShareV2 keyObj) {
        ShareINode inode = shareINodeMap.get(keyObj);
        if (null == inode) {
            inode = DAOFactory.instance(context).getShareINodeDao().getShareINode(keyObj);
            if (null != inode) {
                putShareINode(keyObj, inode);
            }
        }
        return inode;
    }

    public void putShareINode(INodeShareV2 keyObj, ShareINode valueObject) {

        // put returns the value previously mapped to this key, and that value decides how the
        // new-share list changes.
        ShareINode tempValue = shareINodeMap.put(keyObj, valueObject);

        // A null value is still stored in the map but leaves the new-share list unchanged.
        if (null != valueObject) {
            // First entry for this key: an unviewed node is listed once, with duplicates found
            // through ShareINode equals.
            if (null == tempValue) {
                synchronized (newShareShip) {
                    if (null != valueObject && 0 == valueObject.getItemViewed()) {
                        if (!newShareShip.contains(valueObject)) {
                            newShareShip.add(valueObject);
                        }
                    }

                }
            } else {
                synchronized (newShareShip) {
                    // an unviewed node replaces the previous entry
                    if (null != valueObject && 0 == valueObject.getItemViewed()) {
                        if (newShareShip.contains(tempValue)) {
                            newShareShip.remove(tempValue);
                        }
                        // The old entry is dropped before the new one is added, so one key
                        // contributes at most one listed node; if the new value is already viewed,
                        // the old entry stays listed.
                        newShareShip.add(valueObject);
                    }
                }
            }
        }
    }

    public void removeShareINode(INodeShareV2 keyObj) {
        ShareINode tempValue = shareINodeMap.get(keyObj);

        if (null != tempValue) {
            // This has to run before the map removal, because removeNewShareShipNode finds the
            // listed node through shareINodeMap.
            removeNewShareShipNode(keyObj);
            shareINodeMap.remove(keyObj);
        }

    }

    /**
     * Number of share nodes still recorded as unviewed.
     */
    public int getNewShareShipCount() {
        synchronized (newShareShip) {
            return newShareShip.size();
        }
    }

    public void removeNewShareShipNode(INodeShareV2 keyObj) {
        // An unmapped key yields null, which putShareINode never adds to the list, so nothing is
        // removed.
        ShareINode value = shareINodeMap.get(keyObj);
        synchronized (newShareShip) {
            newShareShip.remove(value);
        }
    }
}
