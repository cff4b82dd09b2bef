/*
 * Routes file-list and file-operation messages on a Handler to overridable hooks, choosing the
 * hook by msg.what and casting msg.obj to the type that hook takes. Every hook here is empty, so a
 * subclass overrides only the results it needs to show. Codes not listed fall through to the
 * superclass's handling.
 */
package com.huawei.onebox.handler;

import android.os.Message;

import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.vo.PagedList;

public abstract class ActionFileHandler extends ClientExceptionRelateHandler
{

    @Override
    public void handleMessage(Message msg)
    {
        // The type of msg.obj depends on msg.what: LOAD_FILE_LIST, OPEN_FOLDER and
        // OPEN_PARENT_FOLDER carry a PagedList of FileFolderInfo, and DELETE_FILE_SUCCESS and
        // RENAME_SUCCESS a single FileFolderInfo. A sender that mismatches these causes a
        // ClassCastException.
        switch (msg.what)
        {
            case MessageCode.LOAD_FILE_LIST:
            {
                PagedList<FileFolderInfo> pagedListFileList = (PagedList<FileFolderInfo>) msg.obj;
                handleLoadFileList(msg, pagedListFileList);
                break;
            }
            case MessageCode.OPEN_FOLDER:
            {
                PagedList<FileFolderInfo> pagedListFileList = (PagedList<FileFolderInfo>) msg.obj;
                handleOpenFolder(msg, pagedListFileList);
                break;
            }
            case MessageCode.OPEN_PARENT_FOLDER:
            {
                PagedList<FileFolderInfo> pagedListFileList = (PagedList<FileFolderInfo>) msg.obj;
                handleOpenParentFolder(msg, pagedListFileList);
                break;
            }
            case MessageCode.DELETE_FILE_SUCCESS:
            {
                FileFolderInfo info = (FileFolderInfo) msg.obj;
                handleDeleteItemSuccess(msg, info);
                break;
            }
            case MessageCode.RENAME_SUCCESS:
            {
                FileFolderInfo info = (FileFolderInfo) msg.obj;
                handleRenameItemSuccess(msg, info);
                break;
            }
            default:
            {
                // An unmatched message reaches the superclass unchanged, so a subclass keeps that
                // behaviour without repeating it.
                super.handleMessage(msg);
                break;
            }
        }
    }

    /**
     * These hooks run on the thread of the Handler's Looper, so a subclass created on the main
     * thread can update views in them; msg is passed as well so arg1, arg2 and the data bundle
     * stay reachable.
     */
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
