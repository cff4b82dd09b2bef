/*
 * Wraps session checks for screens. checkLoginState renews an expired session with the stored
 * credentials and then signals the caller. checkIsRootAndNotify blocks a rooted device behind a
 * dialog that logs out, wipes local data and returns to the login screen. Errors become Handler
 * messages through handleException, whose what carries the server status code, or -404 when no
 * exception is given.
 */
package com.huawei.onebox.actions;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.util.CloudDriveDialogUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PollingAlarmUtils;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

public class AuthorizationAction extends Actions {
    public static final String TAG = AuthorizationAction.class.getSimpleName(); 

	public AuthorizationAction(Context context) {
		super(context);
	}

    /**
     * For a null e, the message gets what -404 and arg1 = messageCode. Otherwise what is e's
     * status code and obj is its code string, or "" when that is null. Any exception while
     * building or sending, such as from a null handler, is printed and swallowed.
     */
    public void handleException(Handler handler, ClientException e, int messageCode, Object obj) {
        try {
            Message msg = new Message();
            if (e != null) {
                LogUtil.e(TAG,
                        "[Exception] webservice messageCode:" + messageCode + " | eStatusCode:" + e.getStatusCode() + " | eCode:" + e.getCode() + " | eMsg:" + e.getMessage());
                    msg.what = e.getStatusCode();
                msg.obj = e.getCode() != null ? e.getCode() : "";
            } else {
                msg.arg1 = messageCode;
                msg.what = -404;
            }
            handler.sendMessage(msg);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 检查登录状态信息
     * @param service
     * @param ahandler
     * @param ehandler
     * @param messageCode
     */
    public void checkLoginState(ICloudDriveService service, Handler ahandler, Handler ehandler, int messageCode) {
        LogUtil.i(TAG, "checkLoginState[Actions]");
        // With no network, nothing is sent on either handler, so a caller waiting for messageCode
        // gets no reply.
        if (!ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            return;
        }
        // An expired token triggers a re-login with the stored credentials. A failure is reported
        // on ehandler with code SENDFROMLOGIN and skips the success message.
        if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
            try {
                loginInV2(service, PublicTools.getClientUserName(getContext()), PublicTools.getClientUserPassFail(getContext()), ahandler);
            } catch (ClientException e1) {
                handleException(ehandler, e1, ClientConfig.SENDFROMLOGIN, null);
                return;
            }
        }
        // A messageCode of 0 means no success message is wanted. Any other value is sent on
        // ahandler, including when no re-login was needed.
        if (messageCode!= 0) {
            LogUtil.i(TAG, "checkLoginState success[Actions]");
            Message msg = ahandler.obtainMessage(messageCode);
            msg.sendToTarget();
        }
    }

    /**
     * Check and perform root check whether the host machine is rooted
     * if so, show alert and let user clean up data and quit
     * @param context
     * @param handler
     */
    public boolean checkIsRootAndNotify(final Context context, final Handler handler) {
    	// Returns true whenever the device is reported rooted, even if building or showing the
    	// dialog fails; false lets the caller continue normally.
    	if (PublicTools.mdmRootCheck()) {
    		try {
                // Runs on handler's thread rather than the worker thread, since it shows a Toast,
                // edits preferences and starts LoginActivity. It wipes local data, clears the
                // stored auto-login flag, user names and password, drops the in-memory
                // authorization and owner id, zeroes the expiry and stops the re-login polling.
                final Runnable handleOnExit = new Runnable() {
                    public void run() {
                        PublicTools.clearData(context);
                        Toast.makeText(context, context.getResources().getString(R.string.setting_clear_ok),
                                Toast.LENGTH_LONG).show();
                        SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_APPEND);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("AUTOLOGIN", false);
                        editor.putString("USERNAME", "");
                        editor.putString("CURRENTUSERNAME", "");
                        editor.putString("LOGINPASSWORD", "");
                        editor.commit();
                        ShareDriveApplication.getInstance().setAuthorization(null);
                        ShareDriveApplication.getInstance().setWnerID(null);
                        PublicTools.setExpiredAt(context, 0l);
                        PollingAlarmUtils.stopPollingService(context, 1, "relogin");
                        Intent intent = new Intent();
                        intent.setClass(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // All open activities are closed first; FLAG_ACTIVITY_NEW_TASK lets the
                        // start work from a context that is not an Activity.
                        ActivityTaskManager.getInstance().closeAllActivity();
                        context.startActivity(intent);
                    }
                };

    			// The remote logout is a network call, so the dialog button runs it on a new
    			// thread. A ClientException is only logged, and local cleanup still follows.
    			final Runnable handleExit = new Runnable() {
    			    public void run() {
    			        try {
    			            String res = ServiceFactory.getRemoteFileService().logout();
    	                    LogUtil.e(TAG, "loginout_res:" + res);
    	                } catch (ClientException e) {
    	                    LogUtil.e(TAG, "statueCode:" + e.getStatusCode());
    	                }
    			        
                        // Message.obtain with a Runnable makes handler run handleOnExit as the
                        // message callback on its own thread.
                        Message.obtain(handler, handleOnExit).sendToTarget();
    			    }
    			};
    			// The click listener starts the logout thread. With the non-cancelable settings
    			// below, the dialog cannot be dismissed by back or by an outside touch.
    			Dialog dialog = CloudDriveDialogUtil.getCloudDriveDialog(this, R.string.root_message, new View.OnClickListener() {
                    public void onClick(View v) {
                        new Thread(handleExit).start();
                    }
                }, null);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
        }
		return false;
    }
}
