/*
 * Shows the folders an item can be moved into and checks the chosen target for a name clash before
 * finishing the hosting activity. onAttach must run first: it reads the activity handler, service,
 * parent folder and index from the map given through setObj. onCreateView finds the views, then
 * initData loads the folder list on a background thread and hands it to the list handler 500 ms
 * later. moveConfirm fetches the target folder's contents on another thread and hands them to
 * checkHandler, which compares names and finishes with result 4. moveCancle finishes with result
 * 5.
 */
package com.huawei.onebox.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.actions.Actions;
import com.huawei.onebox.actions.MoveAction;
import com.huawei.onebox.adapter.MoveAdapter;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.pulltorefresh.MyScrollView;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全部移动文件
 */
public class AllMoveFragment extends BaseFragment {

    /**
     * LOG_TAG
     */
    public static final String TAG = "AllMoveFragment";

    /**
     * Folder whose children are listed and which is returned as the move target; when it is null,
     * folder id "0" is used for both the listing and the name check.
     */
    private FileFolderInfo parentInfo;

    /* 本级目录名称 */
    private String returnParent;

    /* 临时List */
    private List<FileFolderInfo> list;

    /* 文件列表 */
    private ListView FileList_lv;

    /**
     * Renders adapter rows into moveLL, which initData attaches through setLayout.
     */
    private MyScrollView moveScr;

    private LinearLayout moveLL;

    /**
     * Made visible when the views are found and hidden by showMsgData once loading ends, whether
     * it succeeded or failed.
     */
    private LinearLayout loading_ll;

    /* 当前的Activity */
    private Activity activity;

    /**
     * Taken from the "service" map entry; when it is absent, restartApp is called, and
     * getMoveFolderList then yields null.
     */
    private ICloudDriveService shareDriveService;

    /**
     * Handler of the hosting activity, from the "activityhandler" entry; it receives message 2
     * forwarded from case 1 below.
     */
    private Handler activityHandler;

    private Actions actions;

    /**
     * Position from the "index" map entry; it stays 0 when the entry is absent.
     */
    private int index = 0;

    /**
     * 移动列表处理事件
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

            // Carries the list built in initData. The old rows are cleared before the new adapter
            // is set, so a reload does not duplicate rows. showMsgData then hides the loading view
            // and re-enables back.
            case 0:
             // 刷新移动文件
                moveScr.removeAllItem();
                List<FileFolderInfo> fileFolderList = (List<FileFolderInfo>) msg.obj;
                MoveAdapter adeptor = new MoveAdapter(activity, handler, fileFolderList);
                moveScr.setAdptor(adeptor);
                moveScr.notifyAllItem();
                showMsgData();
                break;

            case 1:
                // A fresh Message is built because a Message being dispatched is still in use and
                // cannot be sent again; the payload goes on as what 2 with arg1 0.
                Message moveMsg = new Message();
                moveMsg.obj = msg.obj;
                moveMsg.what = 2;
                moveMsg.arg1 = 0;
                activityHandler.sendMessage(moveMsg);
                break;

            default:
                break;
            }
        };
    };

    @Override
    public void onAttach(Activity activity) {
        LogUtil.i(TAG, "onAttach Activity");
        this.activity = activity;
        setBack(false);
        // With no payload the process is terminated, so nothing below runs.
        if (getObj() == null) {
            System.exit(1);
        } else {
            Map<String, Object> mp = (Map<String, Object>) getObj();

            if (mp.get("activityhandler") != null) {
                activityHandler = (Handler) mp.get("activityhandler");
            }

            if (mp.get("service") != null) {
                shareDriveService = (ICloudDriveService) mp.get("service");
            } else {
                // restartApp is called, but onAttach still continues with the other entries.
                PublicTools.restartApp(activity);
            }

            // 获取移动文件的父目录
            parentInfo = (FileFolderInfo) mp.get("move_entity");
            // When "move_entity" is absent, returnParent stays null, and getParent returns null.
            if (parentInfo != null) {
                returnParent = parentInfo.getName();
            }

            if (mp.get("index") != null) {
                index = (Integer) mp.get("index");
            }
            actions = new Actions(activity);

        }
        // The superclass is called last, after every field read from the map has been set.
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
    }

    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView method");
        // Inflated with a null root, so the container's layout parameters are not applied to the
        // root view.
        contentView = LayoutInflater.from(getActivity()).inflate(R.layout.window_move, null);

        // The views must be found first, because initData uses moveScr and moveLL.
        initFindViewById();
        initData();
        initListenser();

        return contentView;
    }

    /**
     * Receives the target listing from moveConfirm. Every message code other than GET_FILE_LIST
     * goes to the superclass handler, which uses getContext for the activity.
     */
    private ClientExceptionRelateHandler checkHandler = new ClientExceptionRelateHandler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 目标目录同名检查结果
            case MessageCode.GET_FILE_LIST:
                @SuppressWarnings("unchecked")
                Map<String, Object> objResult = (Map<String, Object>) msg.obj;
                // srcObj must be a FileFolderInfo, so moveConfirm callers must pass one.
                FileFolderInfo srcItemObj = (FileFolderInfo) objResult.get("srcObj");
                FolderListResponseV2 response = (FolderListResponseV2) objResult.get("targetObj");
                boolean existSameName = false;
                // Files are compared only with files, and folders only with folders, so a file
                // "Docs" and a folder "docs" do not clash.
                if (FileType.File.value() == srcItemObj.getIsFile()) {
                    List<FileInfoResponseV2> fileList = response.getFiles();
                    for (FileInfoResponseV2 file : fileList) {
                        // The comparison ignores case, so "Report.PDF" clashes with "report.pdf".
                        if (srcItemObj.getName().equalsIgnoreCase(file.getName())) {
                            existSameName = true;
                            break;
                        }
                    }
                }
                else {
                    List<FolderResponse> folderList = response.getFolders();
                    for (FolderResponse folder : folderList) {
                        if (srcItemObj.getName().equalsIgnoreCase(folder.getName())) {
                            existSameName = true;
                            break;
                        }
                    }
                }
                if (existSameName) {
                    // On a clash the user chooses: cancel abandons the move with result 5, and OK
                    // continues exactly like the no-clash branch.
                    final ClouddriveDialog renameTipDialog = new ClouddriveDialog(activity, R.style.dialog_upload,
                            R.layout.dialog_common);
                    View conventView = renameTipDialog.getConventView();
                    Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                    Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                    TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                    dialog_prompt_tv.setText(activity.getString(R.string.exist_same_name_obj));
                    dialog_cancal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            renameTipDialog.dismiss();
                            moveCancle();
                        }
                    });
                    dialog_OK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            renameTipDialog.dismiss();
                            Log.d("moverespnse", "MOVESUCCESSCODE[moveConfirm]");
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            // parentInfo is null when the target is the root folder, so the bundle
                            // then carries null.
                            bundle.putSerializable("parentInfo", parentInfo);
                            intent.putExtra("moverespnse", bundle);
                            // Result code 4 marks a confirmed move; the target folder travels in
                            // the "moverespnse" bundle under "parentInfo".
                            activity.setResult(4,intent);
                            activity.finish();
                        }
                    });
                    renameTipDialog.show();
                }
                else {
                    Log.d("moverespnse", "MOVESUCCESSCODE[moveConfirm]");
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("parentInfo", parentInfo);
                    intent.putExtra("moverespnse", bundle);
                    activity.setResult(4,intent);
                    activity.finish();
                }
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }

        @Override
        public Context getContext() {
            return activity;
        }
    };

    /**
     * Runs the server listing off the main thread and reports back only through checkHandler, so
     * the dialog and finish happen on that handler's thread.
     */
    public void moveConfirm(final Object srcObj) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FolderListRequestV2 payload = new FolderListRequestV2();
                payload.setFolderID(parentInfo == null ? "0" : parentInfo.getId());
                // Only the first 1000 children are fetched, so the name check sees at most that
                // many entries.
                payload.setLimit(1000);
                payload.setOffset(0);
                payload.setOwnerID(ShareDriveApplication.getInstance().getWnerID());
                MoveAction action = new MoveAction(activity);
                // checkHandler is passed in so the call can report errors there. When the response
                // is null, no message GET_FILE_LIST is sent and the activity stays open.
                FolderListResponseV2 response = action.getFileList(shareDriveService, payload, checkHandler);
                if (response != null) {
                    Message message = new Message();
                    Map<String, Object> objResult = new HashMap<String, Object>();
                    objResult.put("srcObj", srcObj);
                    objResult.put("targetObj", response);
                    message.what = MessageCode.GET_FILE_LIST;
                    message.obj = objResult;
                    checkHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Finishes the hosting activity with result 5 and an empty intent, which carries no target
     * folder.
     */
    public void moveCancle() {
        Log.d("moverespnse", "MOVESUCCESSCODE[moveCancle]");
        Intent intent = new Intent();
        activity.setResult(5,intent);
        activity.finish();
    }

    private void initListenser() {
    }

    /**
     * Starts the background load; the list reaches the UI only through the handler, because views
     * cannot be touched from this thread.
     */
    private void initData() {
        moveScr.setLayout(moveLL);

        // 查询所有可移动的文件
        new Thread(new Runnable() {

            public void run() {
                try {

                    String folderId = "0";
                    if (parentInfo != null) {
                        folderId = parentInfo.getId();
                    }
                    String ownerId = ShareDriveApplication.getInstance().getWnerID();
                    // A null exclusion argument is passed, so no entry is left out by the service
                    // query.
                    list = getMoveFolderList(ownerId, folderId, null);

                    Message msg = new Message();

                    msg.what = 0;
                    msg.obj = list;
                    // The list is shown 500 ms after loading, and it is null when no service was
                    // supplied.
                    handler.sendMessageDelayed(msg, 500);
                }
                catch (ClientException e) {
                    // On failure the loading view is hidden and back is enabled again.
                    e.printStackTrace();
                    // Posted to the handler so the views are changed on its thread, not the worker
                    // thread.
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
        // The loading view is shown while the list is fetched.
        if (View.GONE == loading_ll.getVisibility()) {
            loading_ll.setVisibility(View.VISIBLE);
        }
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
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.i(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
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

    private void showMsgData() {
        // Back navigation, turned off in onAttach, is allowed again only here, after loading ends.
        setBack(true);
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.GONE);
        }

    }

    @Override
    public void refreshListFromServer() {

    }

    @Override
    public void onDataLoaded() {

    }

    @Override
    public View getConventview() {
        return contentView;
    }

    /**
     * Returns the parent folder's name from onAttach, not the parent field of BaseFragment.
     */
    public String getParent() {
        return returnParent;
    }

    /**
     * 获取可移动文件列表
     * 
     * @param ownerId
     *            ：所有者ID
     * @param folderId
     *            ：文件夹ID
     * @param exception
     *            ：排除项
     * @return 文件
     */
    private List<FileFolderInfo> getMoveFolderList(String ownerId, String folderId, String exception)
            throws ClientException {

        // Stays null when no service is present, and that null is delivered to handler case 0.
        List<FileFolderInfo> moveList = null;
        if (null != shareDriveService) {

            moveList = shareDriveService.getMoveFolderListDB(ownerId, folderId, exception);
        }
        return moveList;
    }

}
