/*
 * Declares the file operations that callers reach through the factory: deleting and creating files
 * and folders, opening and copying files, reading names, parents and sizes, renaming, and building
 * file info records for existing paths.
 */
package com.huawei.onebox.filesystem;

import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.io.InputStream;

public interface iFileManager {
 public boolean clearCloudDriveCache();
 public boolean deleteFile(String filePath);
 public void createAbsoluteFilePath(String absoluteFilePath);
 public void createFilePath(String path);
 public InputStream encryptFileToInputStream(String filePath);
 public boolean fileIsExist(String filePath);
 public boolean isWPSType(String filePath);
 public String getFileName(String filePath);
 public String getParentPath(String filePath);
 double getFileSize(String filePath);
 public double getCloudDriveSize();
 public void openFile(String filePath, long fileSize);
 /**
  * The first path is read from and the second is written to.
  */
 public void decryptedFile(String encryptedFilePath, String decryptedFilePath);
 public  FileInfoResponseV2 getFileInfo(String strOldFileId, String strParentId, String strOldFilePath);
public  String getParentFolderName(String filePath);
 public  boolean rename(String filePath, String newFilePath);
}
