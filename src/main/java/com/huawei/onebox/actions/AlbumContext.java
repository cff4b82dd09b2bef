/*
 * Reads the device's image files from the MediaStore, groups them by parent directory into album
 * entries, and saves the user's selected albums to the album-folder database. getAlbumList refills
 * the inner container, and saveAlbumEntity works on whatever that call last loaded.
 * saveAlbumEntity compares the selection with the rows stored before and deletes album file
 * records for folders that are no longer selected. The user ID is read from the application
 * singleton when the object is created and is used for every database call afterwards. The inner
 * AlbumContainer puts the camera folder at index 0, prepends files, and marks an album selected
 * when the database already holds a record for its folder.
 */
package com.huawei.onebox.actions;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IAlbumFolderDao;
import com.huawei.onebox.entities.AbsContainer;
import com.huawei.onebox.entities.AlbumEntity;
import com.huawei.onebox.entities.AlbumFolderInfo;
import com.huawei.onebox.util.DeviceUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 * <一句话功能简述> 这个相册管理操作
 *  
 */
public class AlbumContext {

    /**
     * Holds the albums from the last getAlbumList call; saveAlbumEntity reads the same instance.
     */
    private AlbumContainer albumContainer = new AlbumContainer();

    public static final String ALBUM_ATTRIBUTE_PREFERENCES = "album_catch_attribute";

    IAlbumFolderDao albumFolderdao = null;

    /**
     * Captured once in the field initializer, so a later change of owner ID in the application is
     * not seen by this instance.
     */
    String currentUserId = ShareDriveApplication.getInstance().getWnerID();

    public AlbumContext(Context context) {
        albumFolderdao = DAOFactory.instance(context).getAlbumFolderDao();
    }

    /**
     * Returns every image row whose file exists and is non-empty, keyed by absolute path, so
     * duplicate paths collapse to one entry. An empty map is returned when the query yields no
     * cursor.
     */
    public HashMap<String, File> scanAllMadieFileMap(Context context) {

        HashMap<String, File> madieFileMap = new HashMap<String, File>();
        Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();

        // 只查询图片
        String selection = null;

        String[] selectionArgs = context.getResources().getStringArray(R.array.SUFFIX_PIC_MIME);
        // An empty or missing MIME list leaves selection null, so the query is not filtered by
        // type.
        if (selectionArgs != null && selectionArgs.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectionArgs.length; i++) {
                // One placeholder is added per configured MIME type. With two types the loop
                // yields "mime_type=? or mime_type=? or ", and the delete below removes the last "
                // or", leaving a trailing space.
                sb.append(Media.MIME_TYPE + "=? or ");
            }
            int len = sb.length();
            sb.delete(len - 4, len - 1);
            selection = sb.toString();
        }

        /** 按名称顺序排列 **/
        Cursor mCursor = mContentResolver.query(mImageUri, null, selection, selectionArgs,
                Media.DISPLAY_NAME);

        if (mCursor != null) {
            while (mCursor.moveToNext()) {

                String path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));
                File mediaFile = new File(path);
                if (mediaFile.isFile() && mediaFile.exists() && 0 < mediaFile.length()) {
                    madieFileMap.put(mediaFile.getAbsolutePath(), mediaFile);
                }
            }

            mCursor.close();
        }
        return madieFileMap;
    }

    /**
     * 查询所有图片文件夹内容
     * 
     * @param context 上下文
     * @return 相册列表
     */
    public List<AlbumEntity> getAlbumList(Context context) {
        // Clearing first means each call replaces the previous scan instead of adding to it.
        albumContainer.clear();
        Uri mImageUri = Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();

        // 只查询图片
        String selection = null;

        String[] selectionArgs = context.getResources().getStringArray(R.array.SUFFIX_PIC_MIME);
        if (selectionArgs != null && selectionArgs.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < selectionArgs.length; i++) {
                sb.append(Media.MIME_TYPE + "=? or ");
            }
            int len = sb.length();
            sb.delete(len - 4, len - 1);
            selection = sb.toString();
        }

        /** 按名称顺序排列 **/
        Cursor mCursor = mContentResolver.query(mImageUri, null, selection, selectionArgs,
                Media.DISPLAY_NAME);

        // With no cursor an empty list is returned and the container stays cleared.
        if (mCursor == null) {
            return albumContainer.getListedData();
        }

        while (mCursor.moveToNext()) {

            String path = mCursor.getString(mCursor.getColumnIndex(Media.DATA));

            File file = new File(path);
            // Missing or zero-length files are skipped before grouping.
            if (!file.exists() || 0 >= file.length()) {
                continue;
            }
            File pictrueFile = new File(path);
            try {
                // Files are grouped by the absolute path of their parent folder. A file whose
                // path cannot be resolved is skipped.
                pictrueFile.getParentFile().getCanonicalPath();
                String parentPath = pictrueFile.getParentFile().getAbsolutePath();
                // put routes the file through AlbumContainer, whose hooks below choose the album
                // index and the selection flag.
                albumContainer.put(parentPath, pictrueFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mCursor.close();

        return albumContainer.getListedData();
    }

    /**
     * 保存本次记录
     * 
     * @return boolean
     */
    public boolean saveAlbumEntity(Context context) {
        boolean haveRecored = false;
        // The old rows are read before this user's rows are cleared, so they can be compared with
        // the new ones afterwards.
        List<AlbumFolderInfo> oldAlbumFolderList = albumFolderdao.getAlbumFolders(currentUserId);

        albumFolderdao.clearByUserId(currentUserId);

        // Only selected albums are written, and the method returns true if at least one was.
        for (AlbumEntity en : albumContainer.getListedData()) {
            if (en.isSelected()) {
                haveRecored = true;
                AlbumFolderInfo albumFolder = new AlbumFolderInfo();
                albumFolder.setOwnerBy(currentUserId);
                albumFolder.setFolderPath(en.getParent().getAbsolutePath());
                albumFolder.setFolderName(en.getParent().getName());
                albumFolder.setContentCreateAt(en.getParent().lastModified());
                albumFolderdao.insertAlbumFolder(albumFolder);
            }
        }

        // 获取新保存的相册文件夹
        List<AlbumFolderInfo> newAlbumFolderList = albumFolderdao.getAlbumFolders(currentUserId);

        // 对比出相同的
        newAlbumFolderList.retainAll(oldAlbumFolderList);
        // 相同的更新
        for (AlbumFolderInfo info : newAlbumFolderList) {
            // Folders that are both old and new get their old stored record written back through
            // updateAlumbFolderInfo, so data held in those rows survives the clear and reinsert.
            // The matching relies on AlbumFolderInfo equality.
            int index = oldAlbumFolderList.indexOf(info);
            AlbumFolderInfo oldInfo = oldAlbumFolderList.get(index);
            DAOFactory.instance(context).getAlbumFolderDao().updateAlumbFolderInfo(oldInfo);
        }

        // 对比出多余的
        oldAlbumFolderList.removeAll(newAlbumFolderList);
        // 删除多余文件夹和文件
        for (AlbumFolderInfo info : oldAlbumFolderList) {
            // After retainAll, removing the kept folders from the old list leaves the ones no
            // longer selected, and their album file records are deleted by folder path. For
            // example, with old {A, B} and new selection {B, C}, B is updated, A's files are
            // deleted, and C is only inserted.
            DAOFactory.instance(context).getAlbumDao()
                    .deleteAllAlbumFilesByFolder(info.getFolderPath());
        }

        return haveRecored;
    }

    private class AlbumContainer extends AbsContainer<String, AlbumEntity, File> {
        Set<String> selfAlbum = new HashSet<String>();

        @Override
        protected boolean elementFilter(String key) {
            // Any key in selfAlbum gets true here without the AbsContainer rule being consulted.
            if (selfAlbum.contains(key)) {
                return true;
            }
            return super.elementFilter(key);
        }

        @Override
        protected AlbumEntity makeContainer(String key) {
            return new AlbumEntity();
        }

        @Override
        protected int computContainerIndex(String key) {
            int index;
            // The camera folder from DeviceUtil, compared by absolute path, always gets index 0;
            // other folders take the index that AbsContainer computes.
            File cameraFolder = DeviceUtil.instance().getCameraFolder();
            if (null != cameraFolder && key.equals(cameraFolder.getAbsolutePath())) {
                index = 0;
            } else {
                index = super.computContainerIndex(key);
            }
            return index;
        }

        @Override
        protected void addValueToContainer(String key, AlbumEntity container, File value) {
            if (null != container) {
                // Each file is inserted at position 0, and the cursor is sorted by display name,
                // so the children end up in reverse name order.
                container.addChild(0, value);
                if (container.getParent() == null) {
                    // key是父目录的绝对路径
                    container.setParent(value.getParentFile());
                }
                // The database lookup runs for every file added, with key as the parent folder
                // path. A stored record for this user marks the album selected.
                if (StringUtil.isNotBlank(key)) {
                    AlbumFolderInfo tempAlbumFolder = albumFolderdao.getAlbumFolder(currentUserId,
                            key);
                    if (tempAlbumFolder != null) {
                        container.setSelected(true);
                    }
                }
            }
        }
    }

}
