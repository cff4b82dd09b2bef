/*
 * Shared base for actions that run server calls off the UI thread and report back through a
 * Handler. A subclass wraps its work in RealTaskRunnable.doTask and hands it to executeRunTask.
 * run then checks the network, renews an expired session through checkToken and loginInV2, and
 * turns any ClientException into a message whose what is the server status code. loginInV2
 * switches the client to the stored server address and refreshes the UAM and UFM addresses when
 * they are blank or the server changed. logout clears the session state that login relies on and
 * leaves for the home screen.
 */
package com.huawei.onebox.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.service.UserControl;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

/**
 * 
 * Basic class of the message handling <br>
 */

public class BaseAction {
	
	private static final String TAG = BaseAction.class.getName();

	/**
	 * check whether the token expired or not  
	 * @param context
	 * @param messageHandler
     * @return result 
	 */
	protected boolean checkToken(Context context, Handler messageHandler) {
        LogUtil.i(TAG, "checkToken");
        boolean result = true;
        // Only an expired session triggers a login; otherwise the result stays true and the stored
        // credentials are not used.
        if (PublicTools.isAuthiorzationGotoTimeout(context)) {
            try {
                LogUtil.i(TAG, "start loginIn[Actions]");
                result = loginInV2(context, PublicTools.getClientUserName(context), PublicTools.getClientUserPassFail(context));
            } catch (ClientException e) {
                // Status 10001 restarts the app instead of being reported; any other status is
                // sent to messageHandler. Both cases return false, so the caller skips its task.
                if(e.getStatusCode() != 10001) {
                    handleException(e, messageHandler);
                } else { 
                    PublicTools.restartApp(context);
                }
                result = false;
            }
        }
        return result;
    }
	
	/**
     * log in v2 
	 * @param context
	 * @param userName
	 * @param passWord 
     * @throws ClientException
	 */
    public boolean loginInV2(Context context, String userName, String passWord) throws ClientException {
        // Returns true only when the server returns a user. The previous service URL is kept so it
        // can be restored on a null response or an error other than status 10001, and so it can be
        // compared to detect a server change.
        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_APPEND);
        String oldServerAddress = CommonClient.getInstance().getServiceURL();
        String newServerAddress = settings.getString("SERVER_ADDRESS", "");
        CommonClient.getInstance().setServiceURL(newServerAddress);
        LogUtil.i(TAG, "(" + android.os.Process.myTid() + ") loginInV2...");
        try {
            UserResponseV2 response = UserControl.Login(context, userName, passWord);
            if(null != response) {
                LogUtil.i(TAG, "(" + android.os.Process.myTid() + ") loginIn success");
                /**
                 * after the service context is changed or Ufm/Uam Address is empty, get the site address
                 */
                if (StringUtil.isBlank(Constants.UAM_ADDRESS) || StringUtil.isBlank(ShareDriveApplication.getInstance().getUamAddress()) 
                        || StringUtil.isBlank(oldServerAddress) || !oldServerAddress.equals(newServerAddress)) {
                    // Example: old address A and new address B differ, so both the UAM and UFM
                    // lookups run; with A equal to B and both addresses already known, neither
                    // runs.
                    setAddress("uam");
                }
                if (StringUtil.isBlank(Constants.UFM_ADDRESS) || StringUtil.isBlank(ShareDriveApplication.getInstance().getUfmAddress())
                        || StringUtil.isBlank(oldServerAddress) || !oldServerAddress.equals(newServerAddress)) {
                    setAddress("ufm");
                }
                return true;
            }
            CommonClient.getInstance().setServiceURL(oldServerAddress);
        } catch (ClientException e) {
            // Status 10001 restarts the app and falls through to return false without rethrowing,
            // leaving the new service URL in place. Other errors restore the old URL and
            // propagate.
            if(e.getStatusCode() != 10001) {
                CommonClient.getInstance().setServiceURL(oldServerAddress);
                throw e;
            } else { 
                PublicTools.restartApp(context);
            }
        }
        return false;
    }
    
    /**
     * set the address:Uam|Ufm
     * @param type
     * @throws ClientException
     */
    private void setAddress(String type) throws ClientException {
        LogUtil.i(TAG, "set address:" + type);
        // Asks the server for the address of the given type using the current authorization, which
        // is "" when none is stored; the return value is not used here.
        ShareDriveApplication.getInstance().getUserClientV2().getServerAddress(getAuthCode(), type);
    }

    /**
     * Never returns null: a blank or missing authorization becomes "".
     */
    protected String getAuthCode() {
        String authCode = ShareDriveApplication.getInstance().getAuthorization();
        if(StringUtil.isBlank(authCode)) {
            authCode = "";
        }
        return authCode;
    }
	
	/**
	 * Likewise returns "" when no owner id is set.
	 */
	protected String getOnwerId(){
		String ownerId = "";
		if(ShareDriveApplication.getInstance().getWnerID() != null ){
			ownerId = ShareDriveApplication.getInstance().getWnerID();
		}
		return ownerId;
	}
	
	
	/**
	 * With a null handler, the error is only logged; otherwise the message carries the status code
	 * as what and the exception as obj, matching what RealTaskRunnable sends.
	 */
	protected void handleException(ClientException e, Handler handler) {
		LogUtil.e(TAG, e.getCode() + "_" + e.getStatusCode());
		if (handler == null) {
			return;
		}
        Message message = handler.obtainMessage();
        message.what = e.getStatusCode();
        message.obj = e;
        handler.sendMessage(message);
    }
	
	/**
	 * Template for a background task. run is final, so every subclass gets the same network, token
	 * and error handling; subclasses supply doTask and may override the three hooks. msgHandler
	 * may be null.
	 */
	protected abstract class RealTaskRunnable implements Runnable {
		Context context;
		Handler msgHandler;
		
		public RealTaskRunnable(Context context, Handler handler) {
			this.context = context;
			this.msgHandler = handler;
		}

		@Override
		public final void run() {
			// With no network, the task is skipped; NETWORK_EXCEPTION is sent through
			// onNetworkUnAvailable when a handler exists, and otherwise the failure is only
			// logged.
			if (!ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
				if (msgHandler != null) {
					// No network is reported as what NETWORK_EXCEPTION, and the task is not run.
					onNetworkUnAvailable(context, msgHandler);
				} else {
					LogUtil.e(TAG, "network unavalible and handler is null!");
				}
				return;
			} else {
				// checkToken has already reported its own failure, so the task simply stops.
				if (!checkToken(context, msgHandler)) {
					return;
				}
			}
			try {
				doTask(context, msgHandler);
			} catch (ClientException e) {
				if (msgHandler != null) {
					// A subclass can return true from filterException to swallow an error, which
					// is then only logged.
					if (filterException(e, msgHandler)) {
						LogUtil.e(TAG, e.getCode() + "_" + e.getStatusCode());
					} else {
						Message message = msgHandler.obtainMessage();
						Bundle data = new Bundle();
						// onTaskException may add extra fields to the Bundle attached to the error
						// message; by default the Bundle stays empty.
						onTaskException(e, data);
						message.what = e.getStatusCode();
                        message.obj = e;
						message.setData(data);
						message.sendToTarget();
					}
				} else {
					LogUtil.e(TAG, e.getCode() + "_" + e.getStatusCode());
				}
			}
		}

		protected void onNetworkUnAvailable(Context context,
				Handler msgHandler) {
			Message message = new Message();
			message.what = MessageCode.NETWORK_EXCEPTION;
			msgHandler.sendMessage(message);
		}
		
		protected void onTaskException(ClientException e, Bundle data){
			
		}
		
		/**
		 * By default no error is filtered, so every error is reported.
		 */
		protected boolean filterException(ClientException e, Handler handler){
			boolean result = false;
			
			return result;
		}
		
		protected abstract void doTask(Context context, Handler msgHandler) throws ClientException;
	}
	
	
	/**
	 * Each call starts a new thread; there is no pool or queue, so tasks run concurrently.
	 */
	protected final void executeRunTask(Runnable runTask) {       
        new Thread(runTask).start();
    }	
	
	public void logout(Activity activity) {
        
		// Pending downloads and uploads are cancelled before the session is cleared.
		DownloadTaskManager.cancelAllTask();
		UploadTaskManager.cancelAllTask();
		
        SharedPreferences settings = activity.getSharedPreferences("settings", Context.MODE_APPEND);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("AUTOLOGIN", false);
        // Zero expiry, blank authorization, owner id and passwords clear what checkToken and
        // loginInV2 would otherwise reuse.
        PublicTools.setExpiredAt(activity, 0l);
        editor.putString("USERNAME", "");
        PublicTools.setAuthorization(activity, "");
        PublicTools.setOwnerId(activity, "");
        editor.putString("LOGINPASSWORD", "");
        editor.putBoolean("notNotify",false);
        PublicTools.setClientUserPassFail(activity, "");
        ShareDriveApplication.getInstance().setAuthorization(null);
        ShareDriveApplication.getInstance().setWnerID(null);
        editor.putString("UAM_ADDRESS", "");
        editor.putString("UFM_ADDRESS", "");
        editor.putBoolean("login_status", false);
        editor.commit();
        // Blanking the static addresses makes the next successful loginInV2 fetch both the UAM and
        // UFM addresses again.
        Constants.UAM_ADDRESS = "";
        Constants.UFM_ADDRESS = "";
        Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);  
        mHomeIntent.addCategory(Intent.CATEGORY_HOME);  
        mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
        
        try {
            ActivityTaskManager.getInstance().closeAllActivity();
            activity.finish();
        } 
        finally {
            // Placed in finally so the home screen is launched even if closing the activities
            // throws.
            activity.startActivity(mHomeIntent);  
        }
    }
}
