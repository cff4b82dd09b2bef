/*
 * Shows download records in a pull-to-refresh list and runs bulk actions on them. loadDataList
 * reads every record from the download DAO, replaces each one with its CatchManager instance when
 * one exists, loads the result into the adapter, and then posts a message whose handler ends the
 * refresh. The list field is the same object given to the adapter, and the start, stop and cancel
 * loops hold its lock while they walk it.
 */
package com.huawei.onebox.view.resolve;

import android.content.Context;
import android.os.Message;

import com.huawei.onebox.adapter.DownloadTranslateAdapter;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IDownloadFileDao;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.CatchManager;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.operation.group.BasicItemOperation;

import java.util.ArrayList;
import java.util.List;

public class DownloadResolver extends TranslateResolver<DownloadObject, BasicItemOperation<DownloadObject>, DownloadTranslateAdapter>{

    /**
     * Passed to the adapter when the adapter is created; the bulk task methods synchronize on this
     * instance.
     */
    ArrayList<DownloadObject> list = new ArrayList<DownloadObject>();
    
    IDownloadFileDao downloadDao = null;
    
    /**
     * Message -101010 ends the refresh; any other code goes to the inherited exception handling.
     */
    ClientExceptionRelateHandler msgHandler = new ClientExceptionRelateHandler() {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case -101010:
                    DownloadResolver.this.onRefreshComplete();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        @Override
        public Context getContext()
        {
            return context;
        }
        
    };
    
    public DownloadResolver(Context context)
    {
        super(context);
    }

    @Override
    protected DownloadTranslateAdapter initTemplateAdapter()
    {
        return new DownloadTranslateAdapter(context,list);
    }

    @Override
    protected BasicItemOperation<DownloadObject> initAdapterOperation()
    {
        return new BasicItemOperation<DownloadObject>(){};
    }
    
    protected void loadDataList() {
        List<DownloadObject> catchList = new ArrayList<DownloadObject>();
        List<DownloadObject> dbDownloadList = getDownloadDao().getDownloadFileList();
        for(DownloadObject tempObj:dbDownloadList){
            // Keeps the database order but uses the cached instance of a record in place of the
            // database copy when CatchManager returns one.
            DownloadObject catchObj = CatchManager.getInstance().getDownloadObject(tempObj);
            if(catchObj != null){
                catchList.add(catchObj);
            }else{
                catchList.add(tempObj);
            }
        }
        resetDatas(catchList);
        // Ends the refresh through the handler rather than by a direct call.
        msgHandler.sendEmptyMessage(-101010);
    }
    
    /**
     * Looks up the DAO on first use and reuses it afterward.
     */
    private IDownloadFileDao getDownloadDao(){
        if(downloadDao == null){
            downloadDao = DAOFactory.instance(context).getDownloadFileDao();
        }
        return downloadDao;
    }
    
    public void stopAllTasks(){
        synchronized(list) {
            for(DownloadObject downItem:list){
                DownloadTaskManager.stopTask(context, downItem);
            }
        }
    }
    
    public void startAllTasks(){
        synchronized (list) {
            for (DownloadObject downItem : list) {
                DownloadTaskManager.startTask(context, downItem);
            }
        }
    }
    
    /**
     * Cancels each task under the list lock, then clears the adapter data outside that lock.
     */
    public void deleteAllTasks(){
        synchronized (list) {
            for (DownloadObject downItem : list) {
                DownloadTaskManager.cancelTask(context, downItem);
            }
        }
        this.getAdapter().cleanListDatasAndNotify();
    }
}
