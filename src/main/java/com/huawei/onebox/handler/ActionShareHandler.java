/*
 * Dispatches share results on a Handler: msg.what picks one of the hooks for a created share, a
 * deleted share relationship, or the paged lists of resources shared by and to the user, and
 * msg.obj is cast to that hook's argument type. The hooks do nothing until a subclass overrides
 * them, and unmatched codes go to the superclass.
 */
package com.huawei.onebox.handler;

import android.os.Message;

import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareInfo;
import com.huawei.sharedrive.sdk.android.modelV2.request.SharedUserV2;

public abstract class ActionShareHandler extends ClientExceptionRelateHandler
{

    @Override
    public void handleMessage(Message msg)
    {
        // SHARE_ACTION_EXECUTE_SHARE_SHIPS_SUCCESS carries a ShareInfo,
        // SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS a SharedUserV2, and
        // SHARE_ACTION_GET_SHARE_RESOURCE_BYME and SHARE_ACTION_GET_SHARE_RESOURCE_TOME a PagedList
        // of FileFolderInfo. The casts fail if a sender puts another type in obj.
        switch(msg.what)
        {
            case UiConstant.SHARE_ACTION_EXECUTE_SHARE_SHIPS_SUCCESS:
            {
                ShareInfo info = (ShareInfo)msg.obj;
                handleExecuteShareSuccess(msg, info);
                break;
            }
            case UiConstant.SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS:
            {
                SharedUserV2 sharedUserV2 = (SharedUserV2)msg.obj;
                handleDeleteShareSuccess(msg, sharedUserV2);
                break;
            }
            case UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_BYME:
            {
                PagedList<FileFolderInfo> pagedListFileList = (PagedList<FileFolderInfo>) msg.obj;
                handleGetResourceByMe(msg, pagedListFileList);
                break;
            }
            case UiConstant.SHARE_ACTION_GET_SHARE_RESOURCE_TOME:
            {
                PagedList<FileFolderInfo> pagedListFileList = (PagedList<FileFolderInfo>) msg.obj;
                handleGetResourceToMe(msg, pagedListFileList);
                break;
            }
            default:
            {
                // An unmatched message reaches the superclass unchanged, so a subclass keeps that
                // behaviour.
                super.handleMessage(msg);
                break;
            }
        }
    }

    protected void handleExecuteShareSuccess(Message msg, ShareInfo obj)
    {
    }

    protected void handleDeleteShareSuccess(Message msg, SharedUserV2 obj)
    {
    }

    /**
     * Both list hooks take the same PagedList type; which one runs depends only on msg.what, so a
     * sender must use the BYME code for the user's own shares and the TOME code for shares
     * received.
     */
    protected void handleGetResourceByMe(Message msg, PagedList<FileFolderInfo> response)
    {

    }

    protected void handleGetResourceToMe(Message msg, PagedList<FileFolderInfo> response)
    {

    }

}
