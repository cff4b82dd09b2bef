/*
 * Settings-screen operations that run as background tasks through executeRunTask, each reporting
 * to a Handler with a MessageCode. They cover checking for a newer app version, signing out,
 * clearing cached drive data and measuring cache size, plus two synchronous upgrade helpers that
 * hand off to UpgradeUtils. Sign-out and the two cache operations override onNetworkUnAvailable so
 * their local work still happens without a network. Sign-out uses the private clear helper to wipe
 * transfer tasks and stored credentials. Clearing and measuring use readLocalSpace to build the
 * two size strings sent as LOAD_CACHE_SUCCESS.
 */
package com.huawei.onebox.actions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;

import com.huawei.anyoffice.sdk.app.AppInfo;
import com.huawei.anyoffice.sdk.app.AppManager;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.IUpdateStateChangeListener;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.service.FileHelper;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.UpgradeUtils;
import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.ClientInfoResponseV2;

import java.util.Set;

public class SettingAction extends BaseAction {

    private static final String TAG = SettingAction.class.getName();

	/**
	 * Checks for an update by package name and current version name. what VERSION_INFO_SUCCESS is
	 * always sent, and obj is null when no AppInfo comes back. The message is sent before the result
	 * is logged.
	 */
	public void getVersionInfo(final Context context,
			final Handler messageHandler) {
		LogUtil.i(TAG, "getVersionInfo[Actions]");
		executeRunTask(new RealTaskRunnable(context, messageHandler) {

			@Override
			protected void doTask(Context context, Handler msgHandler)
					throws ClientException {
				AppManager appManager = new AppManager();
				String oldAppid = ShareDriveApplication.getInstance()
						.getPackageName();
				String oldVersion = PublicTools
						.getVersionName(ShareDriveApplication.getInstance());
				AppInfo appInfo = appManager.checkUpdateWithAppid(oldAppid,
						oldVersion, 0);
				Message msg = new Message();
				msg.what = MessageCode.VERSION_INFO_SUCCESS;
				msg.obj = appInfo;
				messageHandler.sendMessage(msg);
				if (appInfo != null) {
					LogUtil.i(TAG, "appInfo:" + appInfo.getAppVersion());
				} else {
					LogUtil.i(TAG, "appInfo  is null");
				}
			}
		});
	}

	/**
	 * 退出登录
	 * @param context
	 * @param messageHandler
	 */
	public void logout(final Context context,
			final Handler messageHandler) {
		LogUtil.i(TAG, "getVersionInfo[Actions]");
		executeRunTask(new RealTaskRunnable(context, messageHandler) {
			@Override
			protected void doTask(Context context, Handler msgHandler)
					throws ClientException {
				// resultStatus stays null when deleteToken throws. The exception is caught here so
				// the local clear and the LOGOUT_SUCCESS message happen whatever the server
				// outcome.
				String resultStatus = null;
				try{
					resultStatus = ShareDriveApplication.getInstance().getUserClientV2()
							.deleteToken(getAuthCode());
				}catch (Exception e){
					LogUtil.e("logout fail:"+e.getMessage());
				}
				// clear runs after the deleteToken call has read getAuthCode, so the server
				// request is made before the local credentials are blanked.
				clear(context);							
				Message msg = new Message();
				msg.what = MessageCode.LOGOUT_SUCCESS;
				msg.obj = resultStatus;
				// LOGOUT_SUCCESS is delivered 1500 ms later. obj is the server status string, or
				// null if the token delete failed.
				messageHandler.sendMessageDelayed(msg,1500);			
			}
			
			@Override
			protected void onNetworkUnAvailable(Context context,
					Handler msgHandler) {
				//无网络情况下，也要执行注销操作
				clear(context);							
				Message msg = new Message();
				msg.what = MessageCode.LOGOUT_SUCCESS;
				// Offline sign-out sends the string "200" as obj, so the handler receives a status
				// string just as in the online path.
				msg.obj = "200";
				messageHandler.sendMessageDelayed(msg,1500);
				// The base class's no-network handling still runs, after the local sign-out is
				// done and the delayed message is queued.
				super.onNetworkUnAvailable(context, msgHandler);
			}			
		});
	}
	
	/**
	 * 清空缓存 
	 * @param context
	 * @param messageHandler
	 */
	public void clearCloudDriveCache(final Context context,
			final Handler messageHandler){
		executeRunTask(new RealTaskRunnable(context, messageHandler) {
			@Override
			protected void doTask(Context context, Handler msgHandler)
					throws ClientException {
				// 取消download
				Set<DownloadTask> downloadTasks = DownloadTaskManager
						.getAllTaskes();
				// Downloads are cancelled here rather than stopped as in clear, and this happens
				// before their local data is removed. Upload tasks are not touched.
				if (downloadTasks != null && downloadTasks.size() > 0) {
					for (DownloadTask task : downloadTasks) {
						task.cancelDownloadTask();
					}
				}
				PublicTools.clearCloudDriveData(context);
				// The sizes are reread after the data is removed, so the handler gets the
				// post-clear values.
				readLocalSpace(context, messageHandler);
			}
			
			@Override
			protected void onNetworkUnAvailable(Context context,
					Handler msgHandler) {
				// Offline, the download tasks are not cancelled. Only the local data is removed
				// and the sizes reread.
				PublicTools.clearCloudDriveData(context);
				readLocalSpace(context, messageHandler);
			}
		});		
	}
	
	/**
	 * 获取缓存目录大小
	 * @param context
	 * @param messageHandler
	 */
	public void loadCacheSize(final Context context,
			final Handler messageHandler){
		executeRunTask(new RealTaskRunnable(context, messageHandler) {
			@Override
			protected void doTask(Context context, Handler msgHandler)
					throws ClientException {
				// Reading the cache size needs no network, so the online and offline paths do the
				// same read.
				readLocalSpace(context, msgHandler);				
			}
			
			@Override
			protected void onNetworkUnAvailable(Context context,
					Handler msgHandler) {
				readLocalSpace(context, msgHandler);	
			}
		});		
				
	}
	
	/**
	 * 读取本地空间状态
	 */
	private void readLocalSpace(Context context, Handler msgHandler) {
		// Sends what LOAD_CACHE_SUCCESS with a two-element String array: the formatted cloud drive data size
		// plus the RMS document size, then the formatted cache path usage. If anything fails while
		// reading the first value, it is reported as 0. The second value has no such guard.
		iFileManager mdmTools;
		// Example: a drive size of 1024 plus an RMS document size of 512 gives 1536 before
		// formatting. If any step throws, the sum is reset to 0 even if part of it was already
		// added.
		double CloudDriveSize = 0;
		try {
			mdmTools = FileManagerFactory.getFileManager(context);
			CloudDriveSize = mdmTools.getCloudDriveSize();
			double ecmSize = PublicTools.getCloudDriveRMSDocmentSize();
			CloudDriveSize += ecmSize;
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			CloudDriveSize = 0;
		}
		String cloudDrivesize = FileHelper.formatFileSize(CloudDriveSize);

		// The second element is the space used under the current cache path, as FileHelper
		// measures it.
		String appSpaceStr = FileHelper.formatFileSize(FileHelper.getUsingSDCardSize(context,
				DirectoryUtil.getCurrentCachePath(context)));

		Message message = new Message();
		message.what = MessageCode.LOAD_CACHE_SUCCESS;

		message.obj = new String[] { cloudDrivesize, appSpaceStr };

		msgHandler.sendMessage(message);

	}
	
	/**
	 * Shared by both sign-out paths. It stops, rather than cancels, every download and upload,
	 * then blanks the same stored login fields as LogoutAction plus AUTOLOGIN_SETTING and
	 * login_status. It also clears the application's authorization and owner id, and empties the
	 * SDK address constants after the commit.
	 */
	private void clear(Context context){
		// 停止download
		Set<DownloadTask> downloadTasks = DownloadTaskManager.getAllTaskes();
		if (downloadTasks != null && downloadTasks.size() > 0) {
			for (DownloadTask task : downloadTasks) {
				task.stopDownloadTask();
			}
		}

		// 停止upload
		Set<UploadTask> uploadTasks = UploadTaskManager.getAllTaskes();
		if (uploadTasks != null && uploadTasks.size() > 0) {
			for (UploadTask task : uploadTasks) {
				task.stopUploadTask();
			}
		}
		
		SharedPreferences settings = context.getSharedPreferences(
				"settings", Context.MODE_APPEND);
		Editor editor = settings.edit();
		editor.putBoolean("AUTOLOGIN", false);
		PublicTools.setExpiredAt(context, 0);
		editor.putString("USERNAME", "");
		editor.putBoolean("AUTOLOGIN_SETTING", false);
		editor.putBoolean("login_status", false);
		PublicTools.setAuthorization(context, "");
		PublicTools.setOwnerId(context, "");
		editor.putString("LOGINPASSWORD", "");
		editor.putBoolean("notNotify", false);
		PublicTools.setClientUserPassFail(context, "");
		ShareDriveApplication.getInstance().setAuthorization(null);
		ShareDriveApplication.getInstance().setWnerID(null);
		editor.putString("UAM_ADDRESS", "");
		editor.putString("UFM_ADDRESS", "");
		editor.commit();
		Constants.UAM_ADDRESS = "";
		Constants.UFM_ADDRESS = "";
	}
	
	/**
	 * 升级定制方案
	 */
	public void upgradeCloudDrive(Context context, IUpdateStateChangeListener updateStateChangeListener,
			ClientInfoResponseV2 clientInfo, boolean isManual) {
		// A fresh UpgradeUtils is built per call. The listener is registered before
		// upgradeCloudDrive starts so it can receive state changes from the start, and isManual is
		// passed through unchanged.
		UpgradeUtils upgradeUtils = new UpgradeUtils(context);
		upgradeUtils.setOnUpdateStateChangeListener(updateStateChangeListener);
		upgradeUtils.upgradeCloudDrive(clientInfo, isManual);
	}
	
	/**
	 * 按AppInfo升级
	 */
	public void upgradeCloudDriveVanke(Activity context, AppInfo appInfo, boolean isManual) {
		// This method registers no state listener and needs an Activity rather than a plain
		// Context, unlike upgradeCloudDrive.
		UpgradeUtils upgradeUtils = new UpgradeUtils(context);
		upgradeUtils.upgradeCloudDriveVanke(appInfo, isManual);
	}

}
