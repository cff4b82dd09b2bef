/*
 * Fetches mail message data for a node on a background task and posts the result to the caller's
 * Handler, using the application's current authorization.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.MailMsg;
import com.huawei.sharedrive.sdk.android.serviceV3.MailMsgClientV3;

public class MailMsgAction extends BaseAction {
    private static final String TAG = MailMsgAction.class.getSimpleName();

    /**
     * type, ownerId and nodeId are passed unchanged to MailMsgClientV3. They are final so the
     * anonymous runnable can capture them.
     */
    public void getMailMsg(final Context context, final Handler msgHandler,
            final String type, final String ownerId, final String nodeId) {
        LogUtil.i(TAG, "batchShare[Actions]");
        // A ClientException thrown by doTask is left to RealTaskRunnable. On success msgHandler
        // receives what MAIL_MSG_LOAD with the MailMsg as obj.
        executeRunTask(new RealTaskRunnable(context, msgHandler) {

            @Override
            protected void doTask(Context context, Handler msgHandler)
                    throws ClientException {
                MailMsg mailMsg = MailMsgClientV3
                        .getInstance()
                        .getMailMsg(ShareDriveApplication.getInstance().getAuthorization(),
                                type, ownerId, nodeId);
                // obtainMessage binds the message to msgHandler, which is why sendToTarget needs
                // no handler argument. obj is whatever getMailMsg returned.
                Message msg = msgHandler.obtainMessage();
                msg.what = MessageCode.MAIL_MSG_LOAD;
                msg.obj = mailMsg;
                msg.sendToTarget();
            }
        });
    }

}
