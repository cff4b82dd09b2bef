/*
 * Maps an error code to a reaction. Codes 8 and 401 close every tracked activity, start the login
 * screen in a new task with a login_back extra, and show a long toast. Code 901 and every other
 * code close the activities and show a short toast with the code appended in parentheses; the
 * wording differs between 901 and the rest.
 */
package com.huawei.onebox.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.LogUtil;

public class ExceptionPrompt {
    private static final String LOG_TAG = "ExceptionPrompt";

    public static void showException(int exceptionCode, Context context) {
        LogUtil.e(LOG_TAG, "exceptionCode:" + exceptionCode);
        Intent intent = null;
        Bundle mBundle = null;
        if (exceptionCode == 8) {
            LogUtil.e("~~", "aaaa");
            intent = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK allows the login screen to be started from a context that is
            // not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBundle = new Bundle();
            mBundle.putString("login_back", "share_login_Verification");
            intent.putExtras(mBundle);
            // Activities are closed before the login screen starts, so it is not stacked on top of
            // them.
            ActivityTaskManager.getInstance().closeAllActivity();
            context.startActivity(intent);
            Toast.makeText(context, context.getResources().getString(R.string.please_login_huawei_cloud_disk), Toast.LENGTH_LONG).show();
        } else if (exceptionCode == 401) {
            LogUtil.e("~~", "bbbb");
            intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mBundle = new Bundle();
            mBundle.putString("login_back", "share_login_Verification");
            intent.putExtras(mBundle);
            ActivityTaskManager.getInstance().closeAllActivity();
            context.startActivity(intent);
            Toast.makeText(context, context.getResources().getString(R.string.user_NP_Expired) + "(401)", Toast.LENGTH_LONG).show();
        } else if (901 == exceptionCode) {
            ActivityTaskManager.getInstance().closeAllActivity();
            Toast.makeText(context,
                context.getString(R.string.loginwait_activity_server_not_response) + "(" + exceptionCode + ")",
                Toast.LENGTH_SHORT).show();
        } else {
            ActivityTaskManager.getInstance().closeAllActivity();
            // For example, code 500 shows the busy message followed by (500).
            Toast.makeText(context, context.getString(R.string.loginwait_activity_server_busy) + "(" + exceptionCode
                + ")", Toast.LENGTH_SHORT).show();
        }
    }

}
