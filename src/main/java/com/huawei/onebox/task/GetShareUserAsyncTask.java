/*
 * Fetches, off the main thread, the share relations of one file or folder and hands them to a
 * Handler as SharedUser objects. The constructor fixes the node and the Handler. doInBackground
 * builds a ShareShipsRequestV2 from the application owner ID and the node ID, then calls
 * listShareShips with the current authorization and returns the response contents. A
 * ClientException is posted to the Handler with what -9999 and the exception, and null is
 * returned, so onPostExecute posts nothing further. On success, onPostExecute runs on the main
 * thread, converts each entry to a SharedUser and posts the list with what 200.
 */
package com.huawei.onebox.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.SharedUser;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareShipsRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;
import com.huawei.sharedrive.sdk.android.serviceV2.ShareClientV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步任务类，获取某文件共享的用户列表信息。文件共享是面向“共享用户”的，用户可以设置文件共享对象信息。
 */
public class GetShareUserAsyncTask extends AsyncTask<FileFolderInfo, Integer, List<INodeShareV2>>
{
    private static final String LOG_TAG = GetShareUserAsyncTask.class.getSimpleName();

    /**
     * The node whose shares are listed. It is set once in the constructor and is never null,
     * because the constructor rejects null; the params passed to execute are not read.
     */
    private FileFolderInfo fileFolderInfomation = null;

    /**
     * Receives both the error message and the result message. It may be null, and then both
     * outcomes are only logged.
     */
    private Handler resultHandlder = null;

    public GetShareUserAsyncTask(FileFolderInfo fileFolderInfo, Handler resultHandlder)
    {
        super();
        if (null == fileFolderInfo)
        {
            throw new IllegalArgumentException("FileFolderInfo instance is null");
        }
        this.fileFolderInfomation = fileFolderInfo;
        this.resultHandlder = resultHandlder;
    }

    @Override
    protected List<INodeShareV2> doInBackground(FileFolderInfo... params)
    {
        // Stays null when the call throws; onPostExecute uses that null to skip posting a result,
        // so the error message is the only one sent.
        List<INodeShareV2> listSharedUser = null;
        try
        {
            LogUtil.i(LOG_TAG, "get list share user data...");
            ShareShipsRequestV2 request = new ShareShipsRequestV2();
            request.setOwnerID(ShareDriveApplication.getInstance().getWnerID());
            request.setNodeId(fileFolderInfomation.getId());
            ShareResourceV2 response = ShareClientV2.getInstance().listShareShips(ShareDriveApplication.getInstance().getAuthorization(), request);
            listSharedUser = response.getContents();
        }
        catch (ClientException e)
        {
            LogUtil.e(LOG_TAG, "[listSharedUser]code:" + e.getCode() + " | message:" + e.getLocalizedMessage());
            if (null != resultHandlder)
            {
                // The exception itself travels as msg.obj, so the handler can read its code and
                // message.
                Message msg = resultHandlder.obtainMessage(-9999, e);
                msg.sendToTarget();
            }
            else
            {
                LogUtil.e(LOG_TAG, "resultHandlder is null");
            }
        }
        return listSharedUser;
    }

    /**
     * {@inheritDoc}
     * 
     * 该方法在主线程中运行，此时可以对UI进行操作，处理结果。
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(List<INodeShareV2> SharedUserList)
    {
        // 如果异步返回为空，说明出现错误，已经在doInBackground方法中处理
        if (null != SharedUserList)
        {
            // An empty server list still produces an empty SharedUser list and a message with what
            // 200.
            List<SharedUser> shareADuserList = new ArrayList<SharedUser>();
            for (INodeShareV2 inodeShare : SharedUserList)
            {
                SharedUser sharedUser = new SharedUser();
                sharedUser.setShareStruts(true);
                sharedUser.setiNodeId(inodeShare.getNodeId());
                sharedUser.setModifiedAt(inodeShare.getModifiedAt());
                sharedUser.setName(inodeShare.getName());
                // The share's user description feeds the department field of SharedUser; the other
                // fields are copied one to one.
                sharedUser.setSharedDepartment(inodeShare.getSharedUserDescription());
                sharedUser.setSharedUserLoginName(inodeShare.getSharedUserLoginName());
                sharedUser.setSharedUserName(inodeShare.getSharedUserName());
                sharedUser.setSharedUserId(inodeShare.getSharedUserId());
                shareADuserList.add(sharedUser);
            }

            if (null != resultHandlder)
            {
                Message msg = resultHandlder.obtainMessage(200, shareADuserList);
                msg.sendToTarget();

            }
            else
            {
                LogUtil.e(LOG_TAG, "resultHandlder is null");
            }
        }
    }

}
