package com.huawei.onebox.handler;

import android.os.Message;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.vo.PagedList;

/**
 * Base for file screens: subclasses override only the hooks they need, and the rest stay no-ops.
 */
public abstract class ActionFileHandler extends ClientExceptionRelateHandler
{

    @Override
    public void handleMessage(Message msg)
    {
        // The type of msg.obj depends on msg.what: 20000, 20002 and 20003 carry a PagedList of
        // FileFolderInfo, and 20506 and 20507 a single FileFolderInfo. A sender that mismatches
        // these causes a ClassCastException.
        switch (msg.what)
        {
            case 20000:
            {
                PagedList<FileFolderInfo> pagedListFileList = (PagedList<FileFolderInfo>) msg.obj;
                handleLoadFileList(msg, pagedListFileList);
                break;
            }
            case 20002:
            {
                PagedList<FileFolderInfo> pagedListFileList = (PagedList<FileFolderInfo>) msg.obj;
                handleOpenFolder(msg, pagedListFileList);
                break;
            }
            case 20003:
            {
                PagedList<FileFolderInfo> pagedListFileList = (PagedList<FileFolderInfo>) msg.obj;
                handleOpenParentFolder(msg, pagedListFileList);
                break;
            }
            case 20506:
            {
                FileFolderInfo info = (FileFolderInfo) msg.obj;
                handleDeleteItemSuccess(msg, info);
                break;
            }
            case 20507:
            {
                FileFolderInfo info = (FileFolderInfo) msg.obj;
                handleRenameItemSuccess(msg, info);
                break;
            }
            default:
            {
                // Any other code, including error statuses, is passed to the parent handler.
                super.handleMessage(msg);
                break;
            }
        }
    }

    protected void handleRenameItemSuccess(Message msg, FileFolderInfo obj)
    {
    }

    protected void handleDeleteItemSuccess(Message msg, FileFolderInfo obj)
    {
    }

    protected void handleOpenParentFolder(Message msg,
            PagedList<FileFolderInfo> obj)
    {
    }

    protected void handleOpenFolder(Message msg,
            PagedList<FileFolderInfo> pagedListFileList)
    {
    }

    protected void handleLoadFileList(Message msg,
            PagedList<FileFolderInfo> pagedListFileList)
    {
    }

}
