/*
 * Carries out file manager operations on SvnFile paths and streams, tying cache clearing and cache
 * size to the folder that DirectoryUtil.generateOwnerDir gives for the stored context. Deletion
 * walks folders depth first, removing files before their folder and stopping at the first failure.
 * Copying a file pairs an SvnFileInputStream with an SvnFileOutputStream through their channels.
 * Opening a file passes its path to ViewActivity in a new task. Many methods catch exceptions and
 * return false, zero, an empty string or null instead of throwing.
 */
package com.huawei.onebox.filesystem;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.ShowImageActivity;
import com.huawei.onebox.ViewActivity;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.FileUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.svn.sdk.fsm.SvnFile;
import com.huawei.svn.sdk.fsm.SvnFileInputStream;
import com.huawei.svn.sdk.fsm.SvnFileOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Arrays;

public class LocalFileManageImpl implements iFileManager {
	private String TAG = "IDeskMDMTools";
	/**
	 * Supplies the owner folder for cache work and starts activities, for as long as this object
	 * lives.
	 */
	private Context context;

	public LocalFileManageImpl(Context context) {
		this.context = context;
	}

	public boolean clearCloudDriveCache() {
		LogUtil.i(TAG, "clearLocalCache");
		// Starts true, so a missing cache folder counts as already cleared.
		boolean isClear = true;
		try {
			String folderPath = DirectoryUtil.generateOwnerDir(context);
			SvnFile folder = new SvnFile(folderPath);
			if (folder.exists()) {
				LogUtil.i(TAG, "file Is  exist!");
				// The cache root itself is removed along with its contents, not just emptied.
				isClear = delete(folderPath);
			} else {
				LogUtil.i(TAG, "file Is NOT exist!");
			}
		} catch (Exception e) {
			isClear = false;
			e.printStackTrace();
		}
		return isClear;
	}

	/**
	 * Returns true when nothing exists at the path; otherwise it returns the result of removing
	 * the path as a file or as a folder tree.
	 */
	private boolean delete(String fileName) {
		boolean result = false;
		SvnFile file = new SvnFile(fileName);

		if (!file.exists()) {
			LogUtil.i(TAG, "file isn't  exist!");
			result = true;
		} else {
			result = file.isFile() ? deleteFile(fileName)
					: deleteDirectory(fileName);
		}

		return result;
	}

	public boolean deleteFile(String filePath) {
		SvnFile file = new SvnFile(filePath);
		// All three checks must hold, so a folder or a missing path returns false and no delete is
		// attempted.
		if (file.isFile() && file.exists() && file.delete()) {
			LogUtil.i(TAG, "delete file successed!");
			return true;
		} else {
			LogUtil.i(TAG, "delete file failed!");
			return false;
		}
	}

	/**
	 * Removes a folder tree bottom up: each child file is deleted, each child folder is handled by
	 * recursion, and the folder itself is deleted only after its children. The first failing child
	 * stops the walk, leaves later entries in place and makes the call return false.
	 */
	public boolean deleteDirectory(String dir) {
		// A trailing separator is added before the checks, so "a/b" is opened as "a/b/".
		if (!dir.endsWith(SvnFile.separator)) {
			dir = dir + SvnFile.separator;
		}
		SvnFile dirFile = new SvnFile(dir);
		if ((!dirFile.exists()) || (!dirFile.isDirectory())) {
			LogUtil.i(TAG, "delete directory failed!");
			return false;
		}
		boolean flag = true;
		SvnFile[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				flag = deleteFile(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			} else {
				flag = deleteDirectory(files[i].getAbsolutePath());
				if (!flag) {
					break;
				}
			}
		}
		// If a child failed, the folder is kept and false is reported.
		if (!flag) {
			LogUtil.i(TAG, "delete directory failed!");
			return false;
		}
		if (dirFile.delete()) {
			LogUtil.i(TAG, "delete directory successed!");
			return true;
		}
		LogUtil.i(TAG, "delete directory failed!");
		return false;
	}

	/**
	 * Makes sure the parent folder of a file path exists, creating any missing ancestors; the file
	 * itself is not created. For "x/y/z.txt" only "x/y" is made.
	 */
	public void createAbsoluteFilePath(String absoluteFilePath) {
		LogUtil.i(TAG, "createAbsoluteFilePath");

		try {
			SvnFile file = new SvnFile(absoluteFilePath);
			SvnFile parentFolder = file.getParentFile();
			if (!parentFolder.exists()) {
				parentFolder.mkdirs();
				LogUtil.i(TAG, "creat dir successed!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike createAbsoluteFilePath, the whole path is treated as a folder and is created along
	 * with its missing ancestors.
	 */
	public void createFilePath(String path) {
		LogUtil.i(TAG, "createFilePath");
		try {
			SvnFile dir = new SvnFile(path);
			if (!dir.exists()) {
				dir.mkdirs();
				LogUtil.i(TAG, "creat dir successed!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens a read stream on the file, or returns null when the file is missing or opening throws;
	 * a returned stream is the caller's to close.
	 */
	public InputStream encryptFileToInputStream(String filePath) {
		InputStream fis = null;
		try {
			SvnFile encryptFile = new SvnFile(filePath);
			if(encryptFile.exists()){
				fis = new SvnFileInputStream(filePath);
			} else{
				LogUtil.e(TAG, "encryptFileToInputStream file is not exists...");
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "encryptFileToInputStream Exception:" + e.getLocalizedMessage());
			e.printStackTrace();
		}
		return fis;
	}

	public boolean fileIsExist(String filePath) {
		SvnFile file = new SvnFile(filePath);
		return file.exists();
	}

	/**
	 * True when PublicTools.isFileType accepts the path against the merged excel, pdf, word, ppt
	 * and txt type lists; any exception gives false.
	 */
	public boolean isWPSType(String filePath) {
		boolean isMDMWPS = false;
		try {
			String[] wholeType = concatAll(Constant.EXCEL_TYPE, Constant.PDF_TYPE,
					Constant.WORD_TYPE, Constant.PPT_TYPE, Constant.TXT_TYPE);
			if (PublicTools.isFileType(filePath, wholeType)) {
				isMDMWPS = true;
			} else {
				isMDMWPS = false;
			}
		} catch (Exception e) {
			isMDMWPS = false;
		}

		return isMDMWPS;
	}

	/**
	 * Joins the arrays in order into one new array of first's type. With lengths 2, 3 and 1 the
	 * result has 6 slots, filled from offsets 0, 2 and 5.
	 */
	private <T> T[] concatAll(T[] first, T[]... rest) {
		int totalLength = first.length;
		for (T[] array : rest) {
			totalLength += array.length;
		}
		T[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (T[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	/**
	 * Returns the last name part of an existing path, or an empty string for a missing path or on
	 * error.
	 */
	public String getFileName(String filePath) {
		LogUtil.i(TAG, "getFileNameMDM");
		String fileName = "";
		try {
			SvnFile f = new SvnFile(filePath);
			if (f.exists()) {
				fileName = f.getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileName = "";
		}
		return fileName;
	}

	public String getParentPath(String filePath) {
		LogUtil.i(TAG, "getFileNameMDM");
		String fatherPath;
		try {
			SvnFile f = new SvnFile(filePath);
			// Unlike getFileName, this makes no existence check.
			fatherPath = f.getParent();
		} catch (Exception e) {
			e.printStackTrace();
			fatherPath = "";
		}
		return fatherPath;
	}

	/**
	 * Reports the byte length of an existing file as a double, or 0 for a missing file or on
	 * error.
	 */
	public double getFileSize(String filePath) {
		LogUtil.i(TAG, "getFileSizeMDM");
		double fileSize = 0;
		try {
			SvnFile f = new SvnFile(filePath);
			if (f.exists()) {
				fileSize = f.length();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileSize = 0;
		}
		return fileSize;
	}

	/**
	 * Total bytes of every file under the owner folder, counted through all subfolders.
	 */
	public double getCloudDriveSize() {
		LogUtil.i(TAG, "getCloudDriveSizeMDM");

		String cloudDrivePath = DirectoryUtil.generateOwnerDir(context);
		return getFolderSizeMDM(cloudDrivePath);
	}

	/**
	 * Adds 0 for a missing folder or a null listing. Each recursive call catches its own
	 * exceptions, so an error at any level makes only that level return 0, and its whole subtree
	 * drops out of the parent's total.
	 */
	private double getFolderSizeMDM(String path) {
		double size = 0;
		try {
			SvnFile f = new SvnFile(path);
			if (f.exists()) {
				SvnFile flist[] = f.listFiles();
				if (flist != null) {
					for (int i = 0; i < flist.length; i++) {
						if (flist[i].isDirectory()) {
							size = size + getFolderSizeMDM(flist[i].getAbsolutePath());
						} else {
							size = size + flist[i].length();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			size = 0;
		}
		return size;
	}

	public void openFile(String filePath, long fileSize) {

		LogUtil.i(TAG, "mdmOpenFile");
		LogUtil.i(TAG, "mdmOpenFile");
		// Only the path travels to ViewActivity, in the "view_mdm_path" extra;
		// FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
		Intent intent = new Intent(context, ViewActivity.class);
		intent.putExtra("view_mdm_path", filePath);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	private void toScanPictureActivity(String path, long fileSize) {
		LogUtil.i(TAG, "toScanPictureActivity");
		// pictures of 8 MB or more are not shown
		if (8388608L <= fileSize) {
			Toast.makeText(context, context.getString(R.string.picture_limit), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			Bundle b = new Bundle();
			intent.putExtra("scanpicture", b);
			b.putString("path", path);
			intent.setClass(context, ShowImageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Copies the bytes read by an SvnFileInputStream on the first path into an SvnFileOutputStream
	 * on the second path, using their channels.
	 */
	public void decryptedFile(String encryptedFilePath, String decrypedFile) {
		SvnFileInputStream inputStream = null;
		SvnFileOutputStream outputStream = null;
		FileChannel fic = null;
		FileChannel foc = null;
		try {
			inputStream = new SvnFileInputStream(encryptedFilePath);
			outputStream = new SvnFileOutputStream(decrypedFile);
			fic = inputStream.getChannel();
			foc = outputStream.getChannel();
			// Copies the whole source, from position 0 to its size, repeating transfer calls until done.
			FileUtil.transferAll(fic, foc);
		} catch (IOException e) {
			e.printStackTrace();
			// A copy that broke off is removed, so the caller finds no copy rather than part of one.
			new SvnFile(decrypedFile).delete();
		} finally {
			// The null checks cover a failure partway through setup, when later streams or
			// channels were never created.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fic != null) {
					fic.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
				if (foc != null) {
					foc.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns null for a missing path, and an empty record for an existing path with a null id.
	 * Otherwise name and size come from the file, id and parent come from the arguments, and the
	 * modified time is the current time rather than the file's.
	 */
	@Override
	public FileInfoResponseV2 getFileInfo(String strOldFileId,
				String strParentId, String strOldFilePath) {
		FileInfoResponseV2 fileinfo = null;
		SvnFile file = new SvnFile(strOldFilePath);
		if(file.exists()){
			fileinfo = new FileInfoResponseV2();
			if(strOldFileId != null){
				fileinfo.setId(strOldFileId);
				fileinfo.setName(file.getName());
				fileinfo.setSize(file.length());
				fileinfo.setParent(strParentId);
				fileinfo.setModifiedAt(PublicTools.getCurrentTime());;
			}
		}
		return fileinfo;
	}

	/**
	 * Gives the name of the immediate parent folder of an existing path, so "a/docs/report.doc"
	 * gives "docs"; returns an empty string when the path is missing or on error.
	 */
	public String getParentFolderName(String filePath) {
		LogUtil.i(TAG, "getFileNameMDM");
		String fileName = "";
		try {
			SvnFile f = new SvnFile(filePath);
			if (fileIsExist(filePath)) {
				fileName = f.getParentFile().getName();
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileName = "";
		}
		return fileName;
	}

	/**
	 * Renames only an existing regular file; a folder or a missing path returns false without any
	 * attempt, and otherwise renameTo's own answer is returned.
	 */
	public boolean rename(String oldFilePath, String newFilePath) {
		boolean result = false;
		LogUtil.i(TAG, "renameMDM");
		try {
			SvnFile oldFile = new SvnFile(oldFilePath);
			if (oldFile.isFile() && oldFile.exists()) {
				SvnFile newFile = new SvnFile(newFilePath);
				boolean bool = oldFile.renameTo(newFile);
				LogUtil.i(TAG, "[" + oldFile.getAbsolutePath() + " rename:" + bool);
				result = bool;
			} 				
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
