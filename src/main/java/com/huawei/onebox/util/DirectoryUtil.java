/*
 * Builds every local cache path the client uses, all rooted at a cache directory saved in the
 * "settings" shared preferences under "CURRENTCACHEPATH". getCurrentCachePath reads that setting
 * and falls back to ClientConfig.CACHE_DEFAULT_PATH, and nearly every other method starts from it,
 * adds "/data/" plus the client user name, then a subfolder such as mydownload, tempdownload,
 * sharedownload, mythumbnail or sharedthumbnail. File names inside those folders join owner and
 * resource ids with "_" and keep either only the extension or the whole base name. The delete and
 * rename helpers rebuild the same names to find the files on disk.
 */
package com.huawei.onebox.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.util.image.ImageUtils;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;

public class DirectoryUtil {

    private static final String TAG = DirectoryUtil.class.getSimpleName();


    /**
     * Writes the root with a blocking commit under the same key that getCurrentCachePath reads, so
     * every path built afterwards starts from the new root.
     */
    public static void saveCachePath(Context context, String cachepath) {
        SharedPreferences settings = context.getSharedPreferences(
                "settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("CURRENTCACHEPATH", cachepath);
        editor.commit();
    }

    /**
     * Every path builder below calls this, so each call rereads the preference and may rewrite it
     * with the default.
     */
    public static String getCurrentCachePath(Context context) {
        String cachePath = null;
        try {
            SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_APPEND);
            cachePath = settings.getString("CURRENTCACHEPATH", "");
            File cacheDir = new File(cachePath);
            // An existing but empty directory counts as unusable just like a blank, missing or
            // non-directory path, so the root falls back to the default until something is stored
            // in the saved directory.
            if (StringUtil.isBlank(cachePath) || !cacheDir.exists() ||
                    !cacheDir.isDirectory() ||
                    cacheDir.listFiles() == null ||
                    cacheDir.listFiles().length <= 0) {
                // Saves the default back so later reads get it straight away, e.g. a saved path
                // that no longer exists is replaced once and then read as the default.
                cachePath = ClientConfig.CACHE_DEFAULT_PATH;
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("CURRENTCACHEPATH", cachePath);
                editor.commit();
            }
        } catch (Exception e) {
        }

        // If an exception is swallowed above, this returns whatever had been assigned by then,
        // which is null if reading the preferences itself failed.
        return cachePath;
    }

    /**
     * Gives <root>/data/<user>/tempdownload/<ownedBy>_<iNodeId><ext>, with the extension kept as
     * generateFileName(String, String, String) does.
     */
    public static String generateTempShareDownloadPath(Context context,
            String ownedBy, String iNodeId, String fileName) {
        StringBuffer sb = new StringBuffer();

        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context));
        sb.append("/tempdownload/");

        sb.append(generateFileName(ownedBy, iNodeId
                , fileName));
        return sb.toString();

    }

    /**
     * Keeps only the extension, e.g. ("7", "42", "docs/report.final.pdf") gives base name
     * "report.final.pdf", lastIndexOf "." picks ".pdf", result "7_42.pdf"; "notes." or "README"
     * give just "7_42".
     */
    public static String generateFileName(String ownedBy, String resourceId, String fileName) {
        // fileName must not be null, because baseName passes null through and the indexOf call
        // below would then throw.
        fileName = baseName(fileName);
        StringBuffer targetBuffer = new StringBuffer();
        targetBuffer.append(ownedBy)
                .append("_")
                .append(resourceId);

        //如果文件名含有.且不以.结尾，追加扩展名
        if (fileName.indexOf(".") != -1 && !fileName.endsWith(".")) {
            targetBuffer.append(fileName.substring(
                    fileName.lastIndexOf("."),
                    fileName.length()));
        }
        return targetBuffer.toString();
    }

    /**
     * Same folder that generateShareDownloadPath puts files into, ending in a slash so a file name
     * can be appended directly.
     */
    public static String generateShareDir(Context context) {

        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context)).append("/sharedownload/");
        return sb.toString();

    }

    public static String generateTempFileDownloadPath(Context context,
            String fileId, String filename) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context));
        sb.append("/tempdownload/");
        sb.append(generateFileName(PublicTools.getOwnerId(context),
                fileId, filename));

        return sb.toString();
    }

    /**
     * Unlike the mydownload names, the whole base name is kept after a second "_", e.g. (3, 9,
     * "a/b.txt") gives ".../sharedownload/3_9_b.txt".
     */
    public static String generateShareDownloadPath(Context context,
            long ownerId, long sharedSpaceId, String fileName) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context));
        sb.append("/sharedownload/");

        sb.append(ownerId).append("_")
                .append(sharedSpaceId).append("_").append(baseName(fileName));

        return sb.toString();
    }

    /**
     * String-typed twin of the overload above; both give the same layout for the same values.
     */
    public static String generateShareDownloadPath(Context context,
            String ownerId, String sharedSpaceId, String fileName) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context));
        sb.append("/sharedownload/");

        sb.append(ownerId).append("_")
                .append(sharedSpaceId).append("_").append(baseName(fileName));

        return sb.toString();
    }

    /**
     * thumbnailPath is appended straight after the trailing slash of the thumbnail folder, so it
     * should be a bare relative name without a leading slash.
     */
    public static String generateLocalFileThumbnailPath(Context context, String thumbnailPath) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentThumbnailPath(context)).append(thumbnailPath);
        return sb.toString();
    }

    /**
     * Folder for thumbnails of the user's own files, ending with "/" so genThumbnailFileFullName
     * can append a name directly.
     */
    public static String getCurrentThumbnailPath(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context));
        sb.append("/mythumbnail/");

        return sb.toString();
    }

    /**
     * Separate folder for thumbnails of shared items, used by genSharedThumbnailFullName.
     */
    public static String getCurrentSharedThumbnailPath(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context));
        sb.append("/sharedthumbnail/");

        return sb.toString();
    }

    /**
     * Ends with File.separator, not a literal "/", so the final separator follows the platform
     * setting.
     */
    public static String generateOwnerDir(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context)).append(File.separator);
        return sb.toString();
    }

    public static String generateDownloadDir(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context)).append("/mydownload/");
        return sb.toString();
    }

    public static String generateTempDir(Context context) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context));
        sb.append("/tempdownload/");
        return sb.toString();
    }

    /**
     * generate thumbnail file path under my thumbnail directory
     */
    public static String genThumbnailFileFullName(Context context, String ownerId, String iNodeId, String fileName) {
        // Names have the form ownerId_iNodeId_baseName, so the same item keeps a stable name and
        // renameThumbnailFile only has to swap the last part.
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentThumbnailPath(context));
        sb.append(ownerId).append("_").append(iNodeId)
                .append("_").append(baseName(fileName));
        return sb.toString();
    }

    /**
     * Pulls the owner from getOwnerBy, the id and the name, so the result matches the
     * four-argument form for the same values.
     */
    public static String genThumbnailFileFullName(Context context, FileFolderInfo localFileInfo) {
        return genThumbnailFileFullName(context, localFileInfo.getOwnerBy(),
                localFileInfo.getId(), localFileInfo.getName());

    }

    /**
     * The owner part comes from the signed-in user through PublicTools.getOwnerId, not from the
     * shared item.
     */
    public static String genSharedThumbnailFullName(Context context, String iNodeId, String fileName) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentSharedThumbnailPath(context));
        sb.append(PublicTools.getOwnerId(context)).append("_").append(iNodeId)
                .append("_").append(baseName(fileName));
        return sb.toString();
    }

    /**
     * Layout <root>/data/<user>/mydownload/<ownerId>_<fileId><ext>; deleteFile rebuilds this same
     * path to remove a download.
     */
    public static String generateFileDownloadPath(Context context, String ownerId,
            String fileId, String fileName) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context)).append("/mydownload/");
        sb.append(generateFileName(ownerId, fileId, fileName));
        return sb.toString();
    }

    /**
     * Uses getFileName from the download record, where the FileFolderInfo overload uses getName.
     */
    public static String generateFileDownloadPath(Context context, DownloadObject fileFolderInfomation) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context)).append("/mydownload/");
        sb.append(generateFileName(fileFolderInfomation.getOwnerBy(), fileFolderInfomation.getId(),
                fileFolderInfomation.getFileName()));
        return sb.toString();
    }

    public static String generateFileDownloadPath(Context context, FileFolderInfo fileFolderInfomation) {
        StringBuffer sb = new StringBuffer();
        sb.append(DirectoryUtil.getCurrentCachePath(context));
        sb.append("/data/");
        sb.append(PublicTools.getClientUserName(context)).append("/mydownload/");
        sb.append(generateFileName(fileFolderInfomation.getOwnerBy(), fileFolderInfomation.getId(),
                fileFolderInfomation.getName()));
        return sb.toString();
    }

    /**
     * Only image names can have a thumbnail, so other types are skipped with a log entry instead
     * of a disk lookup.
     */
    public static void deleteFileThumbnailPath(Context context, String OwnerBy, String fileId, String fileName) {
        String filePath = null;

        if (ImageUtils.isImageType(fileName)) {
            filePath = genThumbnailFileFullName(context, OwnerBy, fileId, fileName);
            File file = new File(filePath);

            if (file.exists()) {
                //将图片从缓存删除
                file.delete();
            }
        } else {
            LogUtil.e(TAG, "rename item is not imageType");
        }
    }

    /**
     * Old and new names differ only in the trailing file name, since owner and id stay the same;
     * nothing happens when no thumbnail exists yet.
     */
    public static void renameThumbnailFile(Context context, String OwnerBy, String fileId, String fileName, String newFileName) {
        //将以前的删除，保存新的

        String srcFileName = null;
        String newTargetFileName = null;

        if (ImageUtils.isImageType(fileName)) {
            srcFileName = genThumbnailFileFullName(context, OwnerBy, fileId, fileName);
            File srcFile = new File(srcFileName);

            if (srcFile.exists()) {
                //保存为新的文件名
                newTargetFileName = genThumbnailFileFullName(context, OwnerBy, fileId, newFileName);
                FileUtil.renameFile(srcFileName, newTargetFileName);
            }
        } else {
            LogUtil.e(TAG, "rename item is not imageType");
        }
    }

    /**
     * Differs from the three-string overload: the owner comes from the context and the full base
     * name is kept, e.g. owner "7", ("42", "x/a.png") gives "7_42_a.png".
     */
    public static String generateFileName(Context context, String fileId, String filename) {
        StringBuffer sb = new StringBuffer();

        sb.append(PublicTools.getOwnerId(context)).append("_").append(fileId).append("_").append(baseName(filename));

        return sb.toString();
    }

    /**
     * Strips directory parts using File.getName, so "a/b/c.txt" becomes "c.txt" and a caller
     * cannot step out of the cache folder through the name.
     */
    private static String baseName(String fileName) {
        return fileName == null ? null : new File(fileName).getName();
    }

    /**
     * Builds the mydownload path from getOwnerId, the id and the name through the four-argument
     * overload, and deletes only when the file exists.
     */
    public static void deleteFile(Context context, FileFolderInfo fileFolderInfomation) {
        String path = DirectoryUtil.generateFileDownloadPath(context, fileFolderInfomation.getOwnerId(),
                fileFolderInfomation.getId(), fileFolderInfomation.getName());
        File file = new File(path);

        if (file.exists()) {
            //将下载的文件从缓存删除
            file.delete();
        }
    }

}
