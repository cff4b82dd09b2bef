/*
 * Starts folder or file downloads on a background thread through RealTaskRunnable, so each gets
 * the base class's network check, token renewal and error messages before DownloadEntity does the
 * transfer. Each method first checks the item type and ignores a mismatch with only a log entry,
 * sending nothing to the handler.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

/**
 * 下载相关事件处理 <br>
 * 
 */

public class DownloadAction extends BaseAction {

	protected static final String TAG = DownloadAction.class.getSimpleName();

	/**
	 * 下载文件夹
	 * 
	 * @param context
	 * @param folderInfo
	 *            文件夹信息
	 * @param syncStatus
	 *            是否离线同步状态
	 * @param messageHandler
	 *            消息句柄
	 */
	public void downloadFolder(Context context, final FileFolderInfo folderInfo, final boolean syncStatus,
			Handler messageHandler) {
		// Only folders are accepted here; a file passed in is ignored.
		if (folderInfo.getType() != FileType.Folder.value()) {
			LogUtil.e(TAG, "the download item is not a folder!");
			return;
		}

		executeRunTask(new RealTaskRunnable(context, messageHandler) {

			@Override
			protected void doTask(Context context, Handler msgHandler)
					throws ClientException {
				// A ClientException thrown here reaches messageHandler with the server status code
				// as what.
				new DownloadEntity(context, msgHandler, folderInfo, syncStatus)
						.startDownloadFolder();
			}

		});
	}

	/**
	 * 下载文件
	 * 
	 * @param context
	 * @param folderInfo
	 *            文件的信息
	 * @param syncStatus
	 *            是否离线同步状态
	 * @param messageHandler
	 *            消息句柄
	 */
	public void downloadFile(Context context, final FileFolderInfo folderInfo,
			final boolean syncStatus, Handler messageHandler) {
		// Only files are accepted here; a folder passed in is ignored.
		if (folderInfo.getType() != FileType.File.value()) {
			LogUtil.e(TAG, "the download item is not a file!");
			return;
		}

		executeRunTask(new RealTaskRunnable(context, messageHandler) {

			@Override
			protected void doTask(Context context, Handler msgHandler)
					throws ClientException {
				new DownloadEntity(context, msgHandler, folderInfo, syncStatus)
						.startDownloadFile();
			}

		});
	}

}
