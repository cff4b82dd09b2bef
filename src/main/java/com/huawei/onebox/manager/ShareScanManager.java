/*
 * Periodically fetches the resources shared to the current user from the remote share service,
 * reconciles them with the locally stored share records and the cache, and broadcasts whether
 * anything new or unviewed exists. Control alternates between the handler's thread and a
 * short-lived worker thread. The handler posts scanTask, which marks a scan as running and starts
 * a worker that pages server results into the shared list; the worker then reports back with a
 * COMPIRE_SCAN_RESULT message. The handler then compares and reschedules or, after a failure, only
 * reschedules. startScanShare and stopScanShare only set the stop flag and enqueue messages, so
 * every scheduling decision is made on the handler's thread.
 */
package com.huawei.onebox.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IShareINodeDao;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.ShareINode;
import com.huawei.onebox.newservice.IShareService;
import com.huawei.onebox.newservice.RemoteShareService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;

import java.util.ArrayList;
import java.util.List;

public class ShareScanManager {
    private static final String TAG = "ShareScanManager";

    private static final int START_SCAN_SHARE = 0x11;

    private static final int STOP_SCAN_SHARE = 0x10;

    private static final int HAVA_NEW_SHARE = 0x23;

    private static final int COMPIRE_SCAN_RESULT = 0x22;

    private static final int HAVA_NO_NEW_SHARE = 0x24;

    /**
     * 1000 * 60 * 2 = 120000 ms, the delay before the next scan, used both after a comparison and
     * after a failed fetch.
     */
    private static final int SCAN_LIFT_CYCLE = 1000 * 60 * 2;

    /**
     * A response holding exactly this many items means more may follow, so another request is
     * made.
     */
    private static final int SHARE_PAGE_SIZE = 1000;

    private static final int RESULT_ERROR_INDEX = 0;

    private static final int RESULT_NOT_FINISHED = 1;

    private static final int RESULT_GET_FINISHED = 2;

    /**
     * Lazily created without synchronization; the handler field binds to the Looper of whichever
     * thread constructs the instance.
     */
    private static ShareScanManager shareScanManager = null;

    private Context context = null;

    /**
     * Read once paging ends; once set, the scan's comparison is skipped, so no
     * further scan is scheduled.
     */
    private boolean scanTaskStoped = false;

    /**
     * True on the handler's thread from the start of a scan until its result is handled.
     */
    private boolean scanRunning = false;

    private IShareService service = null;

    private IShareINodeDao shareDao = null;

    private CatchManager catchManager = null;

    /**
     * Filled by the worker thread during a scan and read on the handler's thread in
     * compaireScanResult once the worker's result message arrives; cleared at the start of every
     * scan.
     */
    private List<INodeShareV2> list = new ArrayList<INodeShareV2>();

    private ShareScanManager() {
    }

    public static ShareScanManager getInstance() {
        if (shareScanManager == null) {
            shareScanManager = new ShareScanManager();
        }
        return shareScanManager;
    }

    public void init(Context context) {
        this.context = context;
    }

    protected Context getContext() {
        // Falls back to the application instance when init was never called.
        if (context == null) {
            context = ShareDriveApplication.getInstance();
        }
        return context;
    }

    public void startScanShare() {
        LogUtil.i(TAG, "startScanShare....");
        // Clearing the flag before the message lets a scan already in flight reschedule itself
        // when its result arrives, since START posts nothing while scanRunning is set.
        scanTaskStoped = false;
        handler.sendEmptyMessage(START_SCAN_SHARE);
    }

    public void stopScanShare() {
        LogUtil.i(TAG, "stopScanShare....");
        // Only the flag stops a scan already in flight from rescheduling; the message removes a
        // scan that is still pending.
        scanTaskStoped = true;
        handler.sendEmptyMessage(STOP_SCAN_SHARE);
    }

    private IShareService getShareService() {
        if (service == null) {
            service = new RemoteShareService();
        }
        return service;
    }

    private IShareINodeDao getShareDao() {
        if (shareDao == null) {
            shareDao = DAOFactory.instance(getContext()).getShareINodeDao();
        }
        return shareDao;
    }

    private CatchManager getCatchManager() {
        if (catchManager == null) {
            catchManager = CatchManager.getInstance();
        }
        return catchManager;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case START_SCAN_SHARE:
                // Dropping any pending delayed scan first keeps at most one scheduled.
                handler.removeCallbacks(scanTask);
                if (!scanRunning) {
                    handler.post(scanTask);
                }
                break;

            case STOP_SCAN_SHARE:
                handler.removeCallbacks(scanTask);
                break;

            case COMPIRE_SCAN_RESULT:
                scanRunning = false;
                if (scanTaskStoped) {
                    break;
                }
                // arg1 is 1 when the worker's fetch threw; then only a retry is scheduled.
                if (msg.arg1 != 0) {
                    handler.postDelayed(scanTask, SCAN_LIFT_CYCLE);
                } else {
                    compaireScanResult();
                }
                break;

            case HAVA_NEW_SHARE:
                sendNewShareShip();
                break;

            case HAVA_NO_NEW_SHARE:
                sendNoNewShareShip();
                break;

            default:
                super.handleMessage(msg);
            }
        }

        // Both broadcasts carry no extras, so receivers learn the outcome from the action alone.
        private void sendNoNewShareShip() {
            Context context = ShareScanManager.this.getContext();
            if (context != null) {
                Intent newShareShip = new Intent();
                newShareShip.setAction("com.huawei.shareship.find.no.new");
                context.sendBroadcast(newShareShip);
            }
        }

        private void sendNewShareShip() {
            Context context = ShareScanManager.this.getContext();
            if (context != null) {
                Intent newShareShip = new Intent();
                newShareShip.setAction("com.huawei.shareship.find.new");
                context.sendBroadcast(newShareShip);
            }
        }

        private void compaireScanResult() {
            // The chosen value is sent as the handler's message code, so it must stay
            // HAVA_NEW_SHARE or HAVA_NO_NEW_SHARE.
            int compaireResult = HAVA_NO_NEW_SHARE;
            LogUtil.d(TAG, "begin compaireScanResult...");

            // First pass: each stored share that no server entry matches by both node id and owner
            // id is deleted from the database and evicted from the cache. Ids are compared as
            // strings and parsed back with Long.valueOf, so stored ids must be decimal numbers.
            List<FileFolderInfo> dlist = getShareDao().getAllMySharedShip();

            for (FileFolderInfo localItem : dlist) {
                boolean isDirtyItem = true;
                for (INodeShareV2 serverItem : list) {
                    if (localItem.getId().equals(serverItem.getNodeId().toString())
                            && localItem.getOwnerBy().equals(serverItem.getOwnerId().toString())) {
                        isDirtyItem = false;
                        break;
                    }
                }

                if (isDirtyItem) {
                    getShareDao().deleteFolderOrFile(localItem.getId(), localItem.getOwnerBy());

                    INodeShareV2 deleteItem = new INodeShareV2();
                    deleteItem.setNodeId(Long.valueOf(localItem.getId()));
                    deleteItem.setOwnerId(Long.valueOf(localItem.getOwnerBy()));
                    getCatchManager().removeShareINode(deleteItem);
                }
            }

            // Second pass: the result becomes HAVA_NEW_SHARE if any server entry is uncached or
            // cached with itemViewed 0, and uncached entries are inserted into the database and
            // cache. Example: A cached and viewed plus B uncached gives HAVA_NEW_SHARE and stores
            // B; A alone gives HAVA_NO_NEW_SHARE.
            synchronized (list) {
                for (INodeShareV2 data : list) {
                    ShareINode inode = getCatchManager().getShareINode(data);
                    if (inode != null) {
                        if (inode.getItemViewed() == 0) {
                            LogUtil.d(TAG, "hava items been shared without view!");
                            compaireResult = HAVA_NEW_SHARE;
                        }
                    } else {
                        compaireResult = HAVA_NEW_SHARE;
                        LogUtil.d(TAG, "hava new items been shared!");

                        ShareINode shareInode = new ShareINode();
                        shareInode.valueOf(data);
                        getShareDao().insertFolderOrFile(shareInode);

                        getCatchManager().putShareINode(data, shareInode);
                    }
                }
            }

            // The broadcast is queued before the next scan is scheduled.
            handler.sendEmptyMessage(compaireResult);

            handler.postDelayed(scanTask, SCAN_LIFT_CYCLE);
        }
    };

    private Runnable scanTask = new Runnable() {

        public void run() {
            // Set on the handler's thread before the worker starts, so a START arriving meanwhile
            // launches no second scan; the handler clears it when it processes the result.
            scanRunning = true;
            new Thread() {
                private boolean scanFailed = false;

                public void run() {
                    scanShareChange();

                    // Sent even on failure, because handling COMPIRE_SCAN_RESULT is what clears
                    // scanRunning and schedules the next scan.
                    handler.obtainMessage(COMPIRE_SCAN_RESULT, scanFailed ? 1 : 0, 0).sendToTarget();
                }

                private void scanShareChange() {
                    LogUtil.d(TAG, "begin scan share items!");
                    // After a ClientException, paging stops and this scan's comparison is
                    // skipped.
                    list.clear();
                    // i counts requests from zero and is passed as the offset argument; the loop
                    // ends only on RESULT_GET_FINISHED or a ClientException.
                    for (int i = 0;; i++) {
                        try {
                            int result = loadAllShareData(i);
                            LogUtil.d(TAG, "get share items " + i + " page!");
                            if (result == RESULT_GET_FINISHED)
                                break;
                        } catch (ClientException e) {
                            LogUtil.e(TAG, "code: " + e.getCode() + ",msg: " + e.getMessage());
                            scanFailed = true;
                            break;
                        }
                    }
                }

                // Appends one response's contents to list. A null response adds nothing and
                // returns RESULT_NOT_FINISHED; a negative index returns RESULT_ERROR_INDEX without
                // calling the service. Example: 1000 items keeps paging, 999 or 0 ends it.
                public int loadAllShareData(int mCurrentPageOffSet) throws ClientException {
                    int result = RESULT_NOT_FINISHED;
                    List<INodeShareV2> shareList = null;

                    if (mCurrentPageOffSet >= 0) {
                        ShareResourceV2 shareResource = getShareService().getSharedResourceToMe(mCurrentPageOffSet,
                                SHARE_PAGE_SIZE, null);
                        if (shareResource != null) {
                            shareList = shareResource.getContents();
                            list.addAll(shareList);
                        }
                        // a short page is the last one
                        if (shareList != null && shareList.size() < SHARE_PAGE_SIZE) {
                            result = RESULT_GET_FINISHED;
                        }
                    } else {
                        result = RESULT_ERROR_INDEX;
                    }
                    return result;
                }
            }.start();
        }
    };
}
