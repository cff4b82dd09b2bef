/*
 * Asks the server whether a folder or file has changed and reports the answer to a handler as one
 * of two message codes. Each public method hands a RealTaskRunnable to BaseAction's
 * executeRunTask. Its doTask runs the remote query and posts ITEM_SETITEM_HAVE_UPLOAD when a
 * change is reported, or ITEM_SETITEM_NOT_UPLOAD otherwise. If the query throws ClientException,
 * doTask exits before any message is sent.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

public class SyncAction extends BaseAction {
    /**
     * Asks the server whether the folder changed and posts ITEM_SETITEM_HAVE_UPLOAD if it did,
     * ITEM_SETITEM_NOT_UPLOAD if not. The message carries no object.
     */
    public void serverFolderChanged(final Context context, final Handler msgHandler,
            final FileFolderInfo node) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                boolean isUpdata = ServiceFactory.getRemoteFolderService()
                        .isUpdate(context, node);

                // obtainMessage sets msgHandler as the message's target, which is what lets
                // sendToTarget below deliver it without naming the handler again.
                Message msg = msgHandler.obtainMessage();
                if (isUpdata) {
                    msg.what = UiConstant.ITEM_SETITEM_HAVE_UPLOAD;
                } else {
                    msg.what = UiConstant.ITEM_SETITEM_NOT_UPLOAD;
                }
                msg.sendToTarget();
            }
        });
    }
    
    
    /**
     * Same as serverFolderChanged, but checks the node with the remote file service's
     * isFileUpdate. It posts the same two codes with no obj, so the handler cannot tell a file
     * result from a folder result.
     */
    public void serverFileChanged(final Context context, final Handler msgHandler,
            final FileFolderInfo node) {
        executeRunTask(new RealTaskRunnable(context, msgHandler) {
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                boolean isUpdata = ServiceFactory.getRemoteFileService().isFileUpdate(context, node);

                Message msg = msgHandler.obtainMessage();
                if (isUpdata) {
                    msg.what = UiConstant.ITEM_SETITEM_HAVE_UPLOAD;
                } else {
                    msg.what = UiConstant.ITEM_SETITEM_NOT_UPLOAD;
                }
                msg.sendToTarget();
            }
        });
    }
   
    
}
