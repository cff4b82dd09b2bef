/*
 * Lists upload entries. loadDataList reads the stored upload records, swaps each for the object
 * CatchManager holds when there is one, and hands the result to resetDatas. It then posts a
 * message whose handling ends the pull-to-refresh. The bulk actions walk list, the ArrayList given
 * to the adapter's constructor, and pass each entry to UploadTaskManager; deleteAllTasks also
 * empties the adapter.
 */
package com.huawei.onebox.view.resolve;

import android.content.Context;
import android.os.Message;

import com.huawei.onebox.adapter.UploadTranslateAdapter;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IUploadFileDao;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.CatchManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.operation.group.BasicItemOperation;

import java.util.ArrayList;
import java.util.List;

public class UploadResolver extends TranslateResolver<UploadObject, BasicItemOperation<UploadObject>,
        UploadTranslateAdapter> {

    /**
     * List given to the adapter in initTemplateAdapter; the bulk task methods lock it while they
     * iterate.
     */
    ArrayList<UploadObject> list = new ArrayList<UploadObject>();
    /**
     * Created on first use by getUploadDao and reused after that.
     */
    IUploadFileDao downloadDao = null;

    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {

        public void handleMessage(Message msg) {

            switch (msg.what) {

            // sent by loadDataList once the list has been reloaded
            case -101010:

                onRefreshComplete();

                break;

            default:
                super.handleMessage(msg);
                break;
            }

        }

        @Override
        public Context getContext() {

            return context;
        }
    };

    public UploadResolver(Context context) {
        super(context);
    }

    @Override
    protected UploadTranslateAdapter initTemplateAdapter() {
        return new UploadTranslateAdapter(context, list);
    }

    @Override
    protected BasicItemOperation<UploadObject> initAdapterOperation() {
        return new BasicItemOperation<UploadObject>() {
        };
    }

    @Override
    protected void loadDataList() {

        List<UploadObject> catchList = new ArrayList<UploadObject>();

        List<UploadObject> dbDownloadList = getUploadDao().getUploadFileList();

        for (UploadObject tempObj : dbDownloadList) {

            // Prefers the object CatchManager returns for this record and falls back to the
            // database row, so the list keeps one entry per stored record.
            UploadObject catchedObject = CatchManager.getInstance().getUploadObject(tempObj);

            if (catchedObject != null) {
                catchList.add(catchedObject);
            } else {
                catchList.add(tempObj);
            }

        }

        resetDatas(catchList);
        // Posted after resetDatas, so the refresh indicator ends only once the new list is in
        // place, when the handler processes the message.
        msgHandler.sendEmptyMessage(-101010);
    }

    private IUploadFileDao getUploadDao() {
        if (downloadDao == null) {
            downloadDao = DAOFactory.instance(context).getUploadFileDao();
        }
        return downloadDao;
    }

    @Override
    public void stopAllTasks() {
        // Each bulk action holds list's lock while iterating, which keeps out other code that
        // synchronizes on the same list.
        synchronized (list) {
            for (UploadObject uploadItem : list) {

                UploadTaskManager.stopTask(context, uploadItem);

            }
        }

    }

    @Override
    public void startAllTasks() {
        synchronized (list) {
            for (UploadObject uploadItem : list) {

                UploadTaskManager.startTask(context, uploadItem);

            }
        }

    }

    @Override
    public void deleteAllTasks() {
        synchronized (list) {
            for (UploadObject uploadItem : list) {

                UploadTaskManager.cancelTask(context, uploadItem);

            }
        }

        // Runs after the lock is released, once each entry has been cancelled.
        getAdapter().cleanListDatasAndNotify();

    }

}
