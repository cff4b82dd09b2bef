/*
 * Turns server error messages into user feedback: msg.what holds a status code, and for 400, 401
 * and 403 a "code" string in the message data picks the toast. Most codes just show a short toast
 * in the activity; 401 also opens LoginActivity and finishes the current activity. The
 * cloudDriveService is set separately through setCloudDriveService, and the branches that need it
 * do nothing while it is null. Unlisted codes are ignored.
 */
package com.huawei.onebox.handler;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.service.ICloudDriveService;

/**
 * Exception event handler
 */
public class ExceptionHandler extends Handler
{
    /**
     * Context for toasts and string lookups and the activity a 401 replaces; every path that shows
     * a message uses it, so it must not be null.
     */
    protected Activity activity;

    /**
     * Stays null until setCloudDriveService is called; while null, UserLocked gives no toast and
     * clientunauthorized from login gives no toast or dialog.
     */
    protected ICloudDriveService cloudDriveService;

    public ExceptionHandler(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 403:
            {
            	String key = msg.getData().getString("code");
                eventForUserLockedOrForbidden(key);
                break;
            }
            case 400:
            {
            	String key = msg.getData().getString("code");
                eventForErrorRequest(key);
                break;
            }
            case 401:
            {
                // arg1 names the request that got the 401; only SENDFROMLOGIN is treated differently.
                int messageFrom = msg.arg1;
                String key = msg.getData().getString("code");
                eventForUnAuthorized(messageFrom, key);
                break;
            }
            case 404:
            {
                // event handler for resource not found
                eventForResNotExist(R.string.resource_is_not_exist);
                break;
            }
            case 409:
            {
                exceptionMsg(R.string.exist_same_resource);
                break;
            }
            case 500:
            {
                exceptionMsg(R.string.server_inner_error);
                break;
            }
            case 503:
            {
                exceptionMsg(R.string.serve_is_not_availible);
                break;
            }
            case 405:
            {
                exceptionMsg(R.string.access_is_forbiden);
                break;
            }
            case 412:
            {
                exceptionMsg(R.string.request_preview_conditions_error);
                break;
            }
            case 417:
            {
                exceptionMsg(R.string.object_submit_failed);
                break;
            }
            case 901:
            {
                exceptionMsg(R.string.loginwait_activity_server_not_response);
                break;
            }
            default:
            {
                break;
            }
        }
    }

    protected void exceptionMsg(int strId)
    {
        Toast.makeText(activity,
                activity.getResources().getString(strId),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Kept separate from exceptionMsg so a subclass can change only the 404 reaction.
     */
    protected void eventForResNotExist(int strId)
    {
        exceptionMsg(strId);
    }

    protected void eventForUserLockedOrForbidden(String key2)
    {
        // The constant is the receiver, so a null key matches nothing and shows no toast; matching
        // ignores case, so "userlocked" also counts.
        if ("UserLocked".equalsIgnoreCase(key2))
        {
            if (cloudDriveService != null)
            {
                exceptionMsg(R.string.login_locked_window_message);
            }
        }
        else if ("forbidden".equalsIgnoreCase(key2))
        {
            exceptionMsg(R.string.method_is_forbiden);
        }
    }

    /**
     * Keys other than the three below, and a null key, give no toast.
     */
    protected void eventForErrorRequest(String key)
    {
        if ("BadRequest".equalsIgnoreCase(key))
        {
            // 请求出错
            exceptionMsg(R.string.request_error);
        }
        else if ("invalid_paramter".equalsIgnoreCase(key))
        {
            // 参数出错
            exceptionMsg(R.string.param_error);
        }
        else if ("invalid_range".equalsIgnoreCase(key))
        {
            // 页码超出范围
            exceptionMsg(R.string.part_is_not_availible);
        }
    }

    /**
     * Example: messageFrom SENDFROMLOGIN and key "Unauthorized" shows the wrong-password toast,
     * then reaches the login launch; any other key from login shows nothing but still leaves for
     * LoginActivity.
     */
    protected void eventForUnAuthorized(int messageFrom, String key)
    {
        Intent intent;
        switch (messageFrom)
        {
            case ClientConfig.SENDFROMLOGIN:
            {
                if ("clientunauthorized".equalsIgnoreCase(key))
                {
                    if (cloudDriveService != null)
                    {
                        cloudDriveService.clearCloudDriveCache(null);
                        exceptionMsg(R.string.device_disable);
                        cloudDriveService.creatMobileForbiddenDialog();
                    }
                    // This break leaves only the switch, so the login screen still opens after the
                    // dialog is requested.
                    break;
                }
                else if ("unauthorized".equalsIgnoreCase(key))
                {
                    exceptionMsg(R.string.passwordiswrong);
                }
                break;
            }
            default:
            {
                // Any request other than SENDFROMLOGIN shows the device-disabled message regardless
                // of the key.
                exceptionMsg(R.string.device_disable);
                break;
            }
        }
        // Every 401 path, whatever its source or key, ends here.
        intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        // Finishing removes the failed screen, so back does not return to it.
        activity.finish();
    }

    public void setCloudDriveService(ICloudDriveService cloudDriveService)
    {
        this.cloudDriveService = cloudDriveService;
    }

}
