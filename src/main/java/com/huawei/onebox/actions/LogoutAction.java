/*
 * Signs the user out from an activity on the calling thread, with no server call. It stops every
 * running download and upload task, blanks the stored login data in the "settings" preferences and
 * through PublicTools, and drops the authorization and owner id held by ShareDriveApplication. It
 * then empties the SDK's static server address constants and leaves for LoginActivity.
 */
package com.huawei.onebox.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.common.Constants;

import java.util.Set;

/**
 * 登出操作
 */
public class LogoutAction extends Actions {

    public LogoutAction(Context context) {
        super(context);
    }

    /**
     * Tasks are stopped first, before the credentials they might use are blanked. A null or empty
     * task set is simply skipped.
     */
    public void logout(Activity activity) {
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

        SharedPreferences settings = activity.getSharedPreferences(
                "settings", Context.MODE_APPEND);
        // The preference edits are batched and written only by the commit at the end. The
        // PublicTools setters in between are separate calls that do not go through this editor.
        Editor editor = settings.edit();
        editor.putBoolean("AUTOLOGIN", false);
        PublicTools.setExpiredAt(activity, 0);
        editor.putString("USERNAME", "");
        PublicTools.setAuthorization(activity,"");
        PublicTools.setOwnerId(activity, "");
        editor.putString("LOGINPASSWORD", "");
        editor.putBoolean("notNotify", false);
        PublicTools.setClientUserPassFail(activity,"");
        ShareDriveApplication.getInstance().setAuthorization(null);
        ShareDriveApplication.getInstance().setWnerID(null);
        editor.putString("UAM_ADDRESS", "");
        editor.putString("UFM_ADDRESS", "");
        editor.commit();
        // The static SDK addresses are cleared after the commit, so both the saved copy and the
        // in-memory copy end up empty.
        Constants.UAM_ADDRESS = "";
        Constants.UFM_ADDRESS = "";

        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        // The finally block runs startActivity even if finish throws, so the login screen is
        // opened either way.
        try {
            activity.finish();
        } finally {
            activity.startActivity(intent);
        }
    }

}
