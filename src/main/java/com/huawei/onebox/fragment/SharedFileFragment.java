/*
 * Shows a folder list for choosing a target folder and returns the chosen folder's id and name.
 * onAttach reads the activity handler, the cloud drive service and an optional starting folder
 * from the getObj() map. onCreateView inflates the move layout, shows the loading panel and loads
 * that folder's list on a background thread. The result returns through this fragment's handler,
 * which rebuilds the scroll view with a MoveAdapter and hides the panel. moveConfirm finishes the
 * activity with result code 1 and the folder extras, and moveCancle with code 2.
 */
package com.huawei.onebox.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.huawei.onebox.actions.Actions;
import com.huawei.onebox.adapter.MoveAdapter;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.pulltorefresh.MyScrollView;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

import java.util.List;
import java.util.Map;

public class SharedFileFragment extends BaseFragment {

    public static final String TAG = "MoveFragment";

    private Activity activity;

    /**
     * Folder list last fetched by the loader thread; it is set off the main thread.
     */
    private List<FileFolderInfo> list;

    private View contentView;

    private ListView FileList_lv;

    private ICloudDriveService shareDriveService;

    private FileFolderInfo parentInfo;

    /**
     * Bound to the looper of the constructing thread, so the loader thread's result is applied to
     * views on that thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 holds the fetched list: rows are cleared first, a new MoveAdapter is
                // attached and drawn, then the loading panel is hidden.
                case 0:
                    moveScr.removeAllItem();
                    List<FileFolderInfo> list = (List<FileFolderInfo>) msg.obj;
                    MoveAdapter adapter = new MoveAdapter(activity, handler, list);
                    moveScr.setAdptor(adapter);
                    moveScr.notifyAllItem();
                    showMsgData();
                    break;
                // what 1 is passed on to the activity handler as what 2 with arg1 0 and the same
                // obj, in a new Message because the handled one is still owned by the looper.
                case 1:
                    Message moveMsg = new Message();
                    moveMsg.obj = msg.obj;
                    moveMsg.what = 2;
                    moveMsg.arg1 = 0;
                    activityHandler.sendMessage(moveMsg);
                    break;
                default:
                    break;
            }
        }
    };

    private MyScrollView moveScr;

    private LinearLayout moveLL;

    private LinearLayout loading_ll;

    private int index = 0;

    private String returnParent;

    private Handler activityHandler;

    private Actions actions;

    /**
     * Inputs come from the getObj() map before super.onAttach. With no map the process exits; if
     * the handler or service is missing, PublicTools.restartApp is called and that field is left
     * null.
     */
    @Override
    public void onAttach(Activity activity) {
        LogUtil.i(TAG, "onAttach Activity");
        this.activity = activity;
        setBack(false);
        if (getObj() == null) {
            System.exit(1);
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> mp = (Map<String, Object>) getObj();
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
            // Optional starting folder; null makes the loader use id "0" and leaves returnParent
            // null.
            parentInfo = (FileFolderInfo) mp.get("move_entity");
            if (parentInfo != null) {
                returnParent = parentInfo.getName();
            }
            if (mp.get("index") != null) {
                index = (Integer) mp.get("index");
            }
            actions = new Actions(activity);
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

        // Views must be bound before initData, which touches loading_ll and moveScr right away.
        initFindViewById();

        initData();
        initListenser();
        return contentView;
    }

    /**
     * Result code 1 carries "fileParentID" and "fileParentName". Only when the folder and both its
     * id and name are non-null are they copied; otherwise the pair is "0" and the my_cloud_drive
     * string.
     */
    public void moveConfirm() {
        Intent intent = new Intent();
        if (parentInfo != null && parentInfo.getId() != null && parentInfo.getName() != null) {
            intent.putExtra("fileParentID", parentInfo.getId());
            intent.putExtra("fileParentName", parentInfo.getName());
        } else {
            intent.putExtra("fileParentID", "0");
            intent.putExtra("fileParentName", getString(R.string.my_cloud_drive));
        }
        activity.setResult(1, intent);
        activity.finish();
    }

    public void moveCancle() {
        Intent intent = new Intent();
        activity.setResult(2, intent);
        activity.finish();
    }

    private void initListenser() {
    }

    private void initData() {
        // Shows the loading panel here, before the thread starts, so it is visible until the
        // result or the failure hides it.
        if (View.GONE == loading_ll.getVisibility()) {
            loading_ll.setVisibility(View.VISIBLE);
        }
        moveScr.setLayout(moveLL);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loader falls back to folder id "0" when no starting folder was given.
                    String folderId = "0";
                    if (parentInfo != null) {
                        folderId = parentInfo.getId();
                    }
                    list = getMoveFolderList(folderId, null);
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = list;
                    // Handed to the handler 510 ms later; the list is null if no service was set.
                    handler.sendMessageDelayed(msg, 510);
                } catch (ClientException e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMsgData();
                        }
                    });
                }
            }
        }).start();
    }

    private void initFindViewById() {
        FileList_lv = (ListView) contentView.findViewById(R.id.FileList_lv);
        moveScr = (MyScrollView) contentView.findViewById(R.id.move_scrollview);
        moveLL = (LinearLayout) contentView.findViewById(R.id.move_layout);
        loading_ll = (LinearLayout) contentView.findViewById(R.id.loading_ll);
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
        LogUtil.i(TAG, "onResume()");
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
     * Undoes setBack(false) from onAttach and hides the loading panel; runs on success and on
     * failure.
     */
    private void showMsgData() {
        setBack(true);
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the owner id itself and returns null when no service is set; the exception argument
     * goes straight to getMoveFolderListDB and is null from initData.
     */
    private List<FileFolderInfo> getMoveFolderList(String folderId, String exception) throws ClientException {
        List<FileFolderInfo> moveList = null;
        if (shareDriveService != null) {
            String ownerId = ShareDriveApplication.getInstance().getWnerID();
            moveList = shareDriveService.getMoveFolderListDB(ownerId, folderId, exception);
        }
        return moveList;
    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void refreshListFromServer() {

    }

    @Override
    public String getParent() {
        return returnParent;
    }

}
