/*
 * Lists the folders a file or folder can be moved into, and runs the move once it is confirmed.
 * onAttach reads the activity handler, the cloud drive service, the entry being moved, the target
 * folder and an index from the map returned by getObj. onCreateView then binds the views, and
 * initData loads the folder list on a worker thread and posts it to the inner handler, which fills
 * the scroll view through a MoveAdapter. Taps in that adapter come back as what 1 and are relayed
 * to the activity as what 2. moveConfirm runs the move on another worker thread, and moveCancle
 * sends what 8 to the activity.
 */
package com.huawei.onebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.actions.FileFolderAction;
import com.huawei.onebox.adapter.MoveAdapter;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.pulltorefresh.MyScrollView;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

import java.util.List;
import java.util.Map;

public class MoveFragment extends BaseFragment {
    public static final String TAG = "MoveFragment";

    private View contentView;

    private Activity activity;

    private ICloudDriveService shareDriveService;

    private ListView FileList_lv;
    private MyScrollView moveScr;
    private LinearLayout moveLL;

    private Handler activityHandler;

    private FileFolderInfo moveInfo, parentInfo;

    private FileFolderInfo exceptionInfo;

    private FileFolderAction actions;
    private int index = 0;
    private List<FileFolderInfo> list;
    /**
     * Defaults to "move" and is replaced by the target folder's name in onAttach when one is
     * given; getParent returns it.
     */
    private String returnParent = "move";
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that constructs the
     * fragment; this is how the worker in initData hands its list to view code.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Clears the old rows and builds a new adapter that gets this handler, so row taps
                // return here as case 1; back navigation is turned on only after the list is
                // shown.
                case 0:
                    moveScr.removeAllItem();
                    List<FileFolderInfo> list = (List<FileFolderInfo>) msg.obj;
                    MoveAdapter adapter = new MoveAdapter(activity, handler, list);
                    moveScr.setAdptor(adapter);
                    moveScr.notifyAllItem();
                    setBack(true);
                    break;
                case 1:
                    // Forward the selected entry to the activity handler
                    Message moveMsg = new Message();
                    moveMsg.obj = msg.obj;
                    // A fresh Message is built because the one being dispatched is still in use by
                    // the looper; obj is passed on unchanged.
                    moveMsg.what = 2;
                    moveMsg.arg1 = 0;
                    activityHandler.sendMessage(moveMsg);
                    break;
            }
        };
    };

    @Override
    public void onAttach(Activity activity) {
        LogUtil.i(TAG, "onAttach Activity");
        this.activity = activity;
        // Back stays off until handler case 0 (or showMsgData) turns it on after the list loads.
        setBack(false);
        // With no argument map the whole process exits.
        if (getObj() == null) {
            System.exit(1);
        } else {
            Map<String, Object> mp = (Map<String, Object>) getObj();
            // A missing handler or service calls restartApp, but the rest of this method still
            // runs.
            if (mp.get("activityhandler") != null) {
                activityHandler = (Handler) mp.get("activityhandler");
            } else {
                PublicTools.restartApp(activity);
            }

            if (mp.get("service") != null) {
                shareDriveService = (ICloudDriveService) mp.get("service");
            } else {
                PublicTools.restartApp(activity);
            }
            moveInfo = (FileFolderInfo) mp.get("except_entity");
            parentInfo = (FileFolderInfo) mp.get("move_entity");

            if (parentInfo != null) {
                returnParent = parentInfo.getName();
            }
            // Unboxing the Integer throws NullPointerException if the map has no "index" entry.
            index = (Integer) mp.get("index");
            // Both success and failure of the move are reported to the activity handler.
            actions = new FileFolderAction(activity);
            actions.setSuccessHandler(activityHandler);
            actions.setExceptionHandler(activityHandler);

        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView method");
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.window_move, null);
        initFindViewById();
        initData();
        initListenser();
        return contentView;
    }

    /**
     * Runs on a new thread so the service call stays off the UI thread. If there is no entry to
     * move or no service, it does nothing.
     */
    public void moveConfirm() {
        new Thread(new Runnable() {
            public void run() {
                if (null != moveInfo) {
                    String fileID = moveInfo.getId();
                    if (moveInfo.getParent() != null) {
                        String source_id = moveInfo.getParent();
                    }
                    if (parentInfo != null) {
                        String target_id = parentInfo.getId();
                    }
                    // getIsFile() == 1 picks removeFile, and any other value picks removeFolder;
                    // both get the entry and the target folder.
                    if (moveInfo.getIsFile() == 1) {
                        if (null != shareDriveService) {
                            actions.removeFile(shareDriveService, moveInfo, parentInfo);
                        }
                    } else if (null != shareDriveService) {
                        actions.removeFolder(shareDriveService, moveInfo, parentInfo);
                    }
                }
            }
        }).start();
    }

    public void moveCancle() {
        // Only posts code 8 to the activity handler, so nothing in this fragment changes.
        activityHandler.sendEmptyMessage(8);
    }

    private void initListenser() {
    }

    private void initData() {
        // The scroll view is given its container before handler case 0 adds rows to it.
        moveScr.setLayout(moveLL);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The id is "0" unless index is not 1 and a target folder exists. For example,
                    // index 2 with a target whose id is "57" lists the children of "57", while
                    // index 1 always lists "0".
                    String folderId = "0";
                    if (1 != index && parentInfo != null) {
                        folderId = parentInfo.getId();
                    }
                    // The moved entry's id is passed as the exclusion, so it is not offered as its
                    // own destination. list is null when the service is missing.
                    list = getMoveFolderList(ShareDriveApplication.getInstance().getWnerID(), folderId, moveInfo.getId());

                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = list;
                    handler.sendMessageDelayed(msg, 310);

                } catch (ClientException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initFindViewById() {
        FileList_lv = (ListView) contentView.findViewById(R.id.FileList_lv);
        moveScr = (MyScrollView) contentView.findViewById(R.id.move_scrollview);
        moveLL = (LinearLayout) contentView.findViewById(R.id.move_layout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        LogUtil.i(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogUtil.i(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.i(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        LogUtil.i(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogUtil.i(TAG, "onDetach()");
        super.onDetach();
    }

    /**
     * Both parameters are ignored; the method only turns back navigation on.
     */
    private void showMsgData(List<FileFolderInfo> shareResource, int msgDir) {
        setBack(true);
    }

    /**
     * Reads the folder list through the service's getMoveFolderListDB and returns null when no
     * service was supplied.
     */
    private List<FileFolderInfo> getMoveFolderList(String ownerId, String folderId, String exception) throws ClientException {
        List<FileFolderInfo> moveList = null;
        if (null != shareDriveService) {
            moveList = shareDriveService.getMoveFolderListDB(ownerId, folderId, exception);
        }
        return moveList;
    }

    @Override
    public void refreshListFromServer() {
    }

    @Override
    public String getParent() {
        return returnParent;
    }

    @Override
    public void onDataLoaded() {
        // Posts code 12 after 100 ms, and skips it when no activity handler was supplied.
        if (activityHandler != null) {
            Message dissMissMsg = new Message();
            dissMissMsg.what = 12;
            activityHandler.sendMessageDelayed(dissMissMsg, 100);
        }
    }
}
