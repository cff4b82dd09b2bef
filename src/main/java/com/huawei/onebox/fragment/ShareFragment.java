/*
 * Shows a list of shared resources, either the top level or one shared folder. It also handles the
 * item menu, which copies an item into a chosen folder or removes it through
 * deleteINodeFileOrFolder. A load starts as message 10 on handler, which picks the top level or a
 * folder. One worker thread then reads the cached list from the local database, and another asks
 * the server once the cache is older than 30 minutes, has never been filled, or a pull-down
 * refresh asked for it. Lists come back as message 1 and are drawn by showMsgData, while a newer
 * list sent as message 25 only raises a news bar until the user pulls down. Server failures go to
 * handlers, which first releases the loading and refresh state and then maps each status and code
 * string to a toast, a re-login or a reload.
 */
package com.huawei.onebox.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.ShareMoveActivity;
import com.huawei.onebox.actions.FileFolderAction;
import com.huawei.onebox.actions.ShareActions;
import com.huawei.onebox.adapter.ShareFileAdapter;
import com.huawei.onebox.adapter.ShareUplodAdapter;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.CloudPW;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.dialog.MyPopupWindow;
import com.huawei.onebox.view.pulltorefresh.PullDownElasticImp;
import com.huawei.onebox.view.pulltorefresh.PullDownScrollView;
import com.huawei.onebox.view.pulltorefresh.ShareScrollView;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Four handlers are created here: handler drives loading and display, handlers receives server
 * errors, pageHandler receives item-operation results, and moveHandler drives the folder picker
 * built from window_move. onAttach must run before the views are built, because the handlers and
 * loads rely on the activity handler, drive service and starting entry it takes from getObj.
 */
public class ShareFragment extends BaseFragment {

    public static final String TAG = "ShareFragment";
    private ImageView emptyImg;
    private RelativeLayout fragment_state_re;

    /**
     * PULLDOWNTOREFRESH goes in arg2 of message 10 to mark a pull-down refresh, and FROMINODE goes
     * in arg2 of messages 1 and 25 to mark a top-level list rather than a folder list.
     */
    private static final int PULLDOWNTOREFRESH = 1001;
    private static final int FROMINODE = 1002;
    /**
     * SERVERLINKERROR, RESOURCEISNOTEXIST and FAILEDTOAUTHEN are matched as the what of handler,
     * while ERRORREQUEST is matched against arg1 in the 401 branch of handlers.
     */
    private static final int SERVERLINKERROR = 1003;
    private static final int ERRORREQUEST = 1004;
    private static final int RESOURCEISNOTEXIST = 1005;
    private static final int FAILEDTOAUTHEN = 1006;

    private PullDownScrollView share_refresh_root;// refresh layout
    private ShareScrollView shareMyScrollView;

    /**
     * Newer list held back by message 25; it is only drawn when the user pulls down while the news
     * bar is visible.
     */
    private List<FileFolderInfo> news_List;
    /**
     * List last drawn through message 1; pageHandler removes deleted entries from it and builds a
     * new adapter over what is left.
     */
    private List<FileFolderInfo> shareResources;

    private String fileID;
    private String shareFileListName = "";
    /**
     * Title returned by getParent; replaced by the starting entry's name in onAttach when one is
     * given.
     */
    private String returnParent = "Share"; // name returned as the current page name
    private LinearLayout share_list_sv_ll; // from scrollview get the LinearLayout
    private RelativeLayout move_top_re;
    private ShareUplodAdapter adapter = null;
    private TextView folder_name;
    private LinearLayout movenews_lin;
    /**
     * Current level of the folder picker, 0 being the top; it goes up by one for each folder
     * opened and down by one when the top bar steps back.
     */
    private int shareFileListID = 0;

    private LinearLayout share_loading_ll;
    private ICloudDriveService shareDriveService;
    /**
     * Static, so every instance uses the object created by the most recent initData call.
     */
    private static ShareActions actions;
    private Activity activity;
    private Handler activityHandler;
    private View contentView;
    private String currentFolderName;
    /**
     * Set when a pull-down refresh starts, so the next showMsgData stamps the update time and
     * closes the refresh header.
     */
    private boolean scr_isDraging = false;
    private FileFolderInfo shareInfo;

    private List<FileFolderInfo> moveList = null; // move show the fragment lists
    /**
     * Stack of folder listings for the picker, one per level and read at shareFileListID; getData
     * pushes onto it and the top bar pops from it.
     */
    private List<List<FileFolderInfo>> shareFileList = null; // move show the fragment lists of the array

    /**
     * Names of the folders opened in the picker, pushed on item click and popped together with
     * shareFileList.
     */
    private List<String> fileFolderList = null;
    /**
     * Returned by getDir and replaced by setDir; starts at 25.
     */
    private int fromDir = 25;
    private LayoutInflater mInflater;

    private View moreView, window_move;
    private MyPopupWindow pwPopupWindow;
    private Button move_confirm;// determine button
    private Button move_cancel;// cancel the button
    /**
     * Gate for the picker: cleared when an item is clicked and set again when its listing arrives,
     * so a second click cannot push another level while getData is running.
     */
    private boolean isSelect = true;
    private RelativeLayout getfolderListProgressBar;
    private RelativeLayout shareFileListviewLayout;// get the file contains the list layout
    private ListView move_listView; // file list item
    /**
     * Folder whose listing is shown, null meaning the top level; refreshListFromServer reloads it
     * and the 404 branches of handlers reload its parent.
     */
    private FileFolderInfo currnetFolderInfo = null; // record the data information that is currently in folder
    private MyPopupWindow moveMyPopupWindow;
    /**
     * Item whose menu was opened last; written by the MoreWindowsButtonListener constructor and
     * read by the delete action and by onActivityResult when copying.
     */
    private FileFolderInfo sharedItemFolderFileInfo;
    private static FileFolderAction fileFolderactions;
    private int indexID = 0;
    /**
     * Cleared when message 10 starts a load and set again once a list is drawn or an error is
     * handled.
     */
    private boolean isDraging = false;
    /**
     * Set only while message 10 handles a pull-down refresh; the cache read is skipped while it is
     * true.
     */
    private boolean pullFlag = false;
    private LinearLayout shadowLayout;
    /**
     * Folder id and entry of the last cached folder read, written from the worker thread started
     * by message 10.
     */
    private String et_folderId = "";
    private FileFolderInfo et_info;
    /**
     * Shows the offline banner when the broadcast carries statecode 0 and hides it for 1; a
     * missing extra reads as -1 and changes nothing.
     */
    private BroadcastReceiver shareStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("statecode", -1);
            if (code == 0) {
                fragment_state_re.setVisibility(View.VISIBLE);
            }
            if (1 == code) {
                fragment_state_re.setVisibility(View.GONE);
            }
        }
    };

    public List<FileFolderInfo> getNews_List() {
        return news_List;
    }

    public void setNews_List(List<FileFolderInfo> news_List) {
        this.news_List = news_List;
    }

    /**
     * Takes its dependencies from the map returned by getObj: a missing map, activity handler or
     * service calls PublicTools.restartApp, while share_entity is optional and null means the top
     * level is loaded. setBack(false) here is paired with setBack(true) once a list is drawn or an
     * error is handled.
     */
    @Override
    public void onAttach(Activity activity) {
        LogUtil.i(TAG, "onAttach Activity");
        // Kept for the receiver registration in onCreate and for the toasts and database calls
        // made by the handlers.
        this.activity = activity;
        setBack(false);
        if (getObj() == null) {
            PublicTools.restartApp(activity);
        } else {
            Map<String, Object> mp = (Map<String, Object>) getObj();
            if (mp.get("activityhandler") != null) {
                this.activityHandler = (Handler) mp.get("activityhandler");
            } else {
                PublicTools.restartApp(activity);
            }
            if (mp.get("service") != null) {
                shareDriveService = (ICloudDriveService) mp.get("service");
            } else {
                PublicTools.restartApp(activity);
            }
            // When given, the entry's name becomes the page title and initData loads that folder
            // instead of the top level.
            shareInfo = (FileFolderInfo) mp.get("share_entity");
            if (shareInfo != null) {
                returnParent = shareInfo.getName();
                Log.d("name001", "share_name:" + returnParent);
            }
        }

        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate method");
        // Registered here and unregistered in onDestroy, so the banner follows state broadcasts
        // for the whole life of the fragment.
        IntentFilter shareStateFilter = new IntentFilter("com.huawei.sharedrive.SHAREDFORMESTATE");
        activity.registerReceiver(shareStateReceiver, shareStateFilter);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialization the fragment
        LogUtil.i(TAG, "onCreateView method");
        contentView = View.inflate(getActivity(), R.layout.share_fragment, null);
        // Order matters: views must be found before initData and initListenser touch them, and
        // initData posts the first load.
        initFindViewById();
        initData();
        initListenser();
        return contentView;
    }

    private void initListenser() {
        // activity_share_loading_ll
        share_loading_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

        // down refresh the listener
        share_refresh_root.setRefreshListener(new PullDownScrollView.RefreshListener() {
            @Override
            public void onRefresh(PullDownScrollView view) {
                isDraging = true;
                Message msg = new Message();
                if (movenews_lin.getVisibility() == View.VISIBLE) {
                    // arg2 stays 0 here, so showMsgData keeps the current folder name instead of
                    // clearing it as it does for FROMINODE.
                    msg.what = 1;
                    msg.obj = getNews_List();
                    handler.sendMessageDelayed(msg, 310L);
                } else {
                    msg.what = 10;
                    msg.arg2 = PULLDOWNTOREFRESH;
                    msg.obj = currnetFolderInfo;
                    // Called directly rather than posted, so the load starts on the thread
                    // delivering the refresh callback.
                    handler.handleMessage(msg);
                }
                // Marks the refresh so showMsgData closes the header once the list arrives.
                scr_isDraging = true;
            }
        });
    }

    /**
     * Shows the loading overlay, sets up pull-down behavior, creates the action objects and posts
     * the first load; FileFolderAction reports success to handler and errors to handlers.
     */
    private void initData() {
        // The overlay stays until showMsgData or handlers hides it.
        if (View.GONE == share_loading_ll.getVisibility()) {
            share_loading_ll.setVisibility(View.VISIBLE);
        }
        share_refresh_root.setPullDownElastic(new PullDownElasticImp(activity));
        share_refresh_root.setRestSpeed(PullDownScrollView.RESETFAST);
        shareMyScrollView.setLayout(share_list_sv_ll);
        share_list_sv_ll.setBackgroundResource(R.color.white);
        actions = new ShareActions(activity);
        fileFolderactions = new FileFolderAction(activity);
        fileFolderactions.setSuccessHandler(handler);
        fileFolderactions.setExceptionHandler(handlers);
        Message msg = new Message();
        msg.what = 10;
        // shareInfo may be null, in which case message 10 loads the top level; the message is
        // posted, not handled here, so the load runs after onCreateView has returned.
        msg.obj = shareInfo;
        handler.sendMessageDelayed(msg, 310L);
    }

    /**
     * Page views come from contentView; picker views come from window_move, which is inflated
     * separately and not attached to the page.
     */
    private void initFindViewById() {
        Log.d("anim0012", "currents[page]:" + contentView);
        share_loading_ll = (LinearLayout) contentView.findViewById(R.id.share_loading_ll);
        share_refresh_root = (PullDownScrollView) contentView.findViewById(R.id.share_refresh_root);
        share_list_sv_ll = (LinearLayout) contentView.findViewById(R.id.share_layout);
        fragment_state_re = (RelativeLayout) contentView.findViewById(R.id.fragment_state_re);
        shareMyScrollView = (ShareScrollView) contentView.findViewById(R.id.share_scrollview);
        // Inflater from the application context, used for the two separate layouts below.
        mInflater=(LayoutInflater)getActivity().getApplicationContext().getSystemService(getActivity().getApplicationContext().LAYOUT_INFLATER_SERVICE);
        moreView = mInflater.inflate(R.layout.share_window_more, null);
        window_move = mInflater.inflate(R.layout.share_file_window_move, null);
        move_confirm= (Button) window_move.findViewById(R.id.confirm_btn);
        move_cancel= (Button) window_move.findViewById(R.id.canccle_btn);
        getfolderListProgressBar = (RelativeLayout) window_move.findViewById(R.id.share_getfolder_list_progressBar_layout);
        shareFileListviewLayout = (RelativeLayout) window_move.findViewById(R.id.share_file_listview_layout);
        move_listView = (ListView) window_move.findViewById(R.id.FileList_lv);
        move_top_re = (RelativeLayout) window_move.findViewById(R.id.share_file_folder_list_top_re);
        folder_name = (TextView) window_move.findViewById(R.id.list_folder_name_tv);
        movenews_lin = (LinearLayout) contentView.findViewById(R.id.movenews_lin);
        shadowLayout = (LinearLayout) contentView.findViewById(R.id.shadow_ll);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onActivityCreated method");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Brings the offline banner in line with the network state reported by the WiFi controller
     * each time the page resumes.
     */
    @Override
    public void onResume() {
        LogUtil.i(TAG, "onResume method");

        if (!ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
            if (View.GONE == fragment_state_re.getVisibility()) {
                fragment_state_re.setVisibility(View.VISIBLE);
            }
        } else{
            if (fragment_state_re.getVisibility() == View.VISIBLE) {
                fragment_state_re.setVisibility(View.GONE);
            }
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy method");
        if(shareStateReceiver != null){
            activity.unregisterReceiver(shareStateReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * List callback method of displaying
     *
     * @param shareResource
     */
    private void showMsgData(List<FileFolderInfo> shareResource, int msgDir) {
        shareMyScrollView.removeAllItem();
        // A top-level list has no folder name; other lists keep the name set by message 10, with
        // null turned into an empty string.
        if (FROMINODE == msgDir) {
            currentFolderName = "";
        } else {
            if (currentFolderName == null) {
                currentFolderName = "";
            }
        }
        if (null != shareResource && shareResource.size() > 0) {
            BaseAdapter mAdapter = new ShareFileAdapter(this, activity, shareResource, shareDriveService, handler);
            shareMyScrollView.setAdptor(mAdapter);
            shareMyScrollView.notifyAllItem();
        } else {
            if (0 == share_list_sv_ll.getChildCount()) {
                //no share file  background image
                emptyImg = new ImageView(activity);
                emptyImg.setBackgroundResource(R.mipmap.no_share_file_bg);
                shareMyScrollView.resetList();
                share_list_sv_ll.addView(emptyImg);
            }
        }
        isDraging = true;
        // Only a pull-down refresh gets its time stamped with now; other loads keep the cache time
        // shown by message 10.
        if (scr_isDraging) {
            String lastRefreshTime = PublicTools.longToString(System.currentTimeMillis());
            share_refresh_root.setLastUpdateTime(lastRefreshTime);
            share_refresh_root.finishRefresh();
            scr_isDraging = false;
            ShareDriveApplication.getInstance().setScrolling(false);
        }
        if (share_loading_ll.getVisibility() == View.VISIBLE) {
            share_loading_ll.setVisibility(View.GONE);
        }
        setBack(true);
        hideNewsView();
        onDataLoaded();
    }

    /**
     * Reads the cached top-level list for the current owner id on the calling thread, then posts
     * it as message 1 with FROMINODE. Called from worker threads and from handlers on -404.
     */
    private void getBaseShareResourceFromDB(List<FileFolderInfo> shareResource) {
        List<FileFolderInfo> baseDBShareResourceList = shareDriveService.getBaseDBShareResourceList("0", ShareDriveApplication.getInstance().getWnerID(), "desc", 1000, 0, "modified_at");
        Message listMsg = new Message();
        listMsg.what = 1;
        listMsg.arg2 = FROMINODE;
        listMsg.obj = baseDBShareResourceList;
        handler.sendMessage(listMsg);
    }

    /**
     * Reads the cached listing of folderId for the entry's owner and posts it as message 1; arg2
     * is 0, so the folder name set by message 10 is kept.
     */
    private void getShareResourceFromDb(List<FileFolderInfo> shareResource, FileFolderInfo shareInfos, String folderId) {
        List<FileFolderInfo> dbShareResourceList = shareDriveService.getDBShareResourceList(folderId, shareInfos.getOwnerBy(), true, 1000, 0, "modifiedAt");
        Message listMsg = new Message();
        listMsg.what = 1;
        listMsg.obj = dbShareResourceList;
        handler.sendMessage(listMsg);
    }

    /**
     * Opens the login screen and finishes the host activity; handlers calls it after every 401.
     */
    private void returnToLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Listener for the picker's cancel button and top bar. Cancel empties the level stack, resets
     * the title and closes the picker; the top bar steps back one level, but only while no listing
     * is loading.
     */
    private class ButtonClickListener implements View.OnClickListener {

        public ButtonClickListener() {
        }

        @Override
        public void onClick(View view) {

            // View does not override equals, so these tests match the exact button and layout
            // objects found in initFindViewById.
            if (view.equals(move_cancel)) {
                shareFileList.clear();
                shareFileListID = 0;
                folder_name.setText(getActivity().getApplicationContext().getResources().getString(R.string.share));
                moveMyPopupWindow.closePopupWindow();
            } else if (view.equals(move_top_re)) {
                if (isSelect) {
                    if (shareFileListID != 0) {
                        if (shareFileList.size() > 0) {
                            // Pops the listing and name of the current level; for a stack of three
                            // listings at index 2 this leaves two and index 1, whose listing is
                            // then shown.
                            shareFileList.remove(shareFileList.size() - 1);
                            fileFolderList.remove(fileFolderList.size() - 1);
                            shareFileListID--;
                            if (fileFolderList.size() > 0) {
                                folder_name.setText(fileFolderList.get(shareFileListID));
                            } else if (shareFileListID == 0) {
                                folder_name.setText(getActivity().getResources().getString(R.string.share));
                            }
                            // A new adapter and item listener are set so clicks index into the
                            // level now shown.
                            adapter = new ShareUplodAdapter(getActivity(), shareFileList.get(shareFileListID));
                            move_listView.setAdapter(adapter);
                            move_listView.setOnItemClickListener(new FileListItemClickListener());
                        }
                    }
                }
            }
        }
    }

    /**
     * Bound to the looper of the thread that created the fragment, so worker threads post lists
     * and requests here to touch views. The what value selects the work: 1 draws a list, 10 starts
     * a load, 25 holds a newer list, the three status codes show a toast or log in again, and -1
     * forwards to the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // arg2 is FROMINODE for top-level lists and 0 otherwise.
                    int msgDirs = msg.arg2;
                    shareResources = (List<FileFolderInfo>) msg.obj;
                    showMsgData(shareResources, msgDirs);
                    break;
                case 10:
                    final FileFolderInfo shareInfos = (FileFolderInfo) msg.obj;
                    // -1 in arg2 means load the parent of shareInfos, PULLDOWNTOREFRESH means a
                    // pull-down refresh, and any other value loads shareInfos itself.
                    final int shareBack = msg.arg2;
                    pullFlag = false;
                    currnetFolderInfo = shareInfos;
                    // A normal load shows the loading overlay; a pull-down refresh keeps the pull
                    // header on screen instead.
                    if (PULLDOWNTOREFRESH != msg.arg2) {
                        if (View.GONE == share_loading_ll.getVisibility()) {
                            share_loading_ll.setVisibility(View.VISIBLE);
                        }
                    } else {
                        pullFlag = true;
                    }
                    // Copied into a final local because pullFlag is a field that a later message
                    // 10 can change before the worker threads read it.
                    final boolean isPull = pullFlag;
                    isDraging = false;
                    // True when the top level is to be loaded: no folder was given, or the parent
                    // lookup for -1 found no usable folder.
                    boolean isInode = false;
                    final List<FileFolderInfo> shareResource = new ArrayList<>();
                    FileFolderInfo infoEntity = new FileFolderInfo();
                    // Stays empty unless a folder entry is given or its parent row is found.
                    String folderId = "";
                    if (shareInfos != null) {
                        folderId = shareInfos.getId();
                        if (shareInfos.getName() != null) {
                            currentFolderName = shareInfos.getName();
                        } else {
                            currentFolderName = "";
                        }
                        // Going up: the folder row is looked up by id and owner, then its parent
                        // row, which becomes the current folder. If the folder row lacks a parent
                        // or owner, the current folder becomes null; in that case, or when the
                        // parent row is missing, the top level is loaded.
                        if (-1 == shareBack) {
                            infoEntity = DAOFactory.instance(activity).getShareFolderDao().getFolderById(folderId, shareInfos.getOwnerBy());
                            if (infoEntity != null && infoEntity.getParent() != null && infoEntity.getOwnerBy() != null) {
                                infoEntity = DAOFactory.instance(activity).getShareFolderDao().getFolderById(infoEntity.getParent(), infoEntity.getOwnerBy());
                                if (infoEntity != null && infoEntity.getId() != null) {
                                    folderId = infoEntity.getId();
                                    currnetFolderInfo = infoEntity;
                                    if (infoEntity.getName() != null) {
                                        currentFolderName = infoEntity.getName();
                                    } else {
                                        currentFolderName = "";
                                    }
                                } else {
                                    isInode = true;
                                }
                            } else {
                                currnetFolderInfo = null;
                                isInode = true;
                            }
                        }
                    } else {
                        isInode = true;
                    }
                    if (isInode) {
                        // Top level: the cache time stored for folder "0" is shown in the pull
                        // header, then one thread may draw the cached list and another may ask the
                        // server.
                        long DBMills = DAOFactory.instance(activity).getShareINodeDao().getLastUpdateTime(activity, "0");
                        String time = PublicTools.longToString(DBMills);
                        share_refresh_root.setLastUpdateTime(time);
                        if (shareDriveService != null) {
                            // The cache is drawn first only when it has been filled before (time
                            // not 0) and this is not a pull-down refresh.
                            if (0L != DBMills && !pullFlag) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getBaseShareResourceFromDB(shareResource);
                                    }
                                }).start();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    long currentMills = System.currentTimeMillis();
                                    // The server is asked when the cache is more than 1800000 ms
                                    // (30 minutes) old, on pull-down, or when the cache was never
                                    // filled. Example: cached 10 minutes ago with no pull gives
                                    // cache only; cached 45 minutes ago gives the cache and then a
                                    // server call with dir 25; never cached gives a server call
                                    // only, with dir 1.
                                    if (1800000L < currentMills - DBMills || isPull || DBMills == 0) {
                                        // dir goes to the action unchanged; 25 is the number
                                        // handled below as a held newer list, and 1 is the number
                                        // of a list drawn at once.
                                        int dir = 25;
                                        if (0 == DBMills) {
                                            dir = 1;
                                        }
                                        if (isPull) {
                                            dir = 1;
                                        }
                                        actions.getBaseShareResourceFromServer(shareDriveService, handlers, handler, dir);
                                    }
                                }
                            }).start();
                        }
                    } else {
                        if (shareDriveService != null) {
                            long innerCurrentMills = System.currentTimeMillis();
                            long DBMills;
                            // Folder: when the entry has an iNodeId, that id is the one listed and
                            // its refresh time is read; otherwise the entry's own id is used.
                            if (shareInfos.getiNodeId() != null) {
                                folderId = shareInfos.getiNodeId();
                                DBMills = DAOFactory.instance(activity).getShareFolderDao().getLastRefreshTime(shareInfos.getOwnerBy(), folderId);
                                // After 1800000 ms (30 minutes), when the server is also asked
                                // below, the folder row is stamped with the current time.
                                if (1800000L < innerCurrentMills - DBMills) {
                                    FileFolderInfo updataFolder = new FileFolderInfo();
                                    updataFolder.setId(shareInfos.getiNodeId());
                                    updataFolder.setOwnerBy(shareInfos.getOwnerBy());
                                    updataFolder.setName(shareInfos.getName());
                                    updataFolder.setLastRefreshTime(System.currentTimeMillis());
                                    DAOFactory.instance(activity).getShareFolderDao().insertOrUpdateFolder(activity, updataFolder);
                                }
                            } else {
                                DBMills = DAOFactory.instance(activity).getShareFolderDao().getLastRefreshTime(shareInfos.getOwnerBy(), folderId);
                            }
                            // The refresh time read before any stamping below is what the pull
                            // header shows.
                            String time = PublicTools.longToString(DBMills);
                            share_refresh_root.setLastUpdateTime(time);
                            long currentMills = innerCurrentMills;
                            long DBMillss = DBMills;
                            final String resourceId = folderId;
                            // As for the top level, cached rows are drawn first unless this is a
                            // pull-down refresh or the folder was never refreshed.
                            if (0L != DBMills && !pullFlag) {
                                new Thread(new Runnable() {
                                    String shareResourceId = resourceId;

                                    @Override
                                    public void run() {
                                        et_folderId = shareResourceId;
                                        et_info = shareInfos;
                                        getShareResourceFromDb(shareResource, shareInfos, shareResourceId);
                                    }
                                }).start();
                            }
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String shareResourceId = resourceId;
                                    // Same rule as for the top level, where shareBack equal to
                                    // PULLDOWNTOREFRESH is the same test as isPull. DBMillss holds
                                    // the time read before the row was stamped above, so a stale
                                    // folder is still requested here.
                                    if (1800000L < currentMills - DBMillss || PULLDOWNTOREFRESH == shareBack
                                            || 0 == DBMillss) {
                                        int dir = 25;
                                        if (0 == DBMillss) {
                                            dir = 1;
                                        }
                                        if (isPull) {
                                            dir = 1;
                                        }
                                        actions.getShareResourceFromServer(shareInfos, shareResourceId, shareDriveService, handlers, handler, dir);
                                    }
                                }
                            }).start();
                        }
                    }
                    break;
                case 25:
                    // A newer list raises the news bar only when the service reports a change,
                    // checked by kind: the top level for FROMINODE, a folder otherwise. The list
                    // then waits in news_List until a pull-down draws it.
                    if (FROMINODE == msg.arg2) {
                        if (shareDriveService.getInodeResourceIsChange()) {
                            getNewsView();
                            setNews_List((List<FileFolderInfo>) msg.obj);
                        }
                    } else {
                        if (shareDriveService.getShareResourceIsChange()) {
                            getNewsView();
                            setNews_List((List<FileFolderInfo>) msg.obj);
                        }
                    }
                    break;
                case SERVERLINKERROR:
                    Toast.makeText(activity, activity.getString(R.string.allfile_network_inavailable), Toast.LENGTH_SHORT).show();
                    break;
                case RESOURCEISNOTEXIST:
                    Toast.makeText(activity, activity.getString(R.string.allfile_filefolder_no_exist), Toast.LENGTH_SHORT).show();
                    break;
                case FAILEDTOAUTHEN:
                    // Logs in again on a worker thread, using the user name and password returned
                    // by the PublicTools getters.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (shareDriveService != null) {
                                shareDriveService.loginIn(PublicTools.getClientUserName(activity), PublicTools.getClientUserPassFail(activity), null);
                            }
                        }
                    }).start();
                    break;
                case -1:
                    // Forwards msg.obj to the activity handler as message 1.
                    Message activityMsg = new Message();
                    activityMsg.obj = msg.obj;
                    activityMsg.what = 1;
                    activityHandler.sendMessage(activityMsg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Error path for the action objects: msg.what carries an HTTP status or a local code, msg.obj
     * the error code string, and arg1 which request failed. Whatever the branch, each message
     * first hides the loading overlay, closes a running refresh, re-enables back and reports
     * loading as done.
     */
    Handler handlers = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // code may be null; each comparison calls equalsIgnoreCase on the literal, which
            // returns false for null instead of throwing.
            String code = (String) msg.obj;
            int codeDir = msg.arg1;

            // back normal operation
            if (share_loading_ll.getVisibility() == View.VISIBLE) {
                share_loading_ll.setVisibility(View.GONE);
            }
            if (ShareDriveApplication.getInstance().isScrolling()) {
                share_refresh_root.finishRefresh();
                ShareDriveApplication.getInstance().setScrolling(false);
            }

            if (!isDraging) {
                isDraging = true;
            }
            setBack(true);
            onDataLoaded();

            // returns the result processing logic
            switch (msg.what) {
                // -404 from a top-level request falls back to drawing the cached top-level list;
                // the database read runs on this handler's thread.
                case -404:
                    switch (codeDir) {
                        case ClientConfig.SENDFROMGETSHAREBASERESOURCE:
                            List<FileFolderInfo> shareBaseResource = new ArrayList<>();
                            getBaseShareResourceFromDB(shareBaseResource);
                            break;
                        default:
                            break;
                    }
                    break;

                // 400
                // request error, the request may be wrong syntax, the request message
                // framing
                case 400:
                    // Codes are compared ignoring case; a 400 with any other code shows nothing.
                    if ("BadRequest".equalsIgnoreCase(code)) {
                        // illegal request
                        Toast.makeText(activity, getResources().getString(R.string.request_error), Toast.LENGTH_SHORT).show();
                    } else if ("invalid_paramter".equalsIgnoreCase(code)) {
                        // invalid parameter
                        Toast.makeText(activity, getResources().getString(R.string.param_error), Toast.LENGTH_SHORT).show();
                    } else if ("invalid_range".equalsIgnoreCase(code)) {
                        // invalid download range
                        Toast.makeText(activity, getResources().getString(R.string.part_is_not_availible), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 401 authentication failure or not certified
                case 401:
                    // Only ERRORREQUEST gets the detailed code check, and any other source shows
                    // the device-disabled text; every 401 ends on the login screen.
                    switch (codeDir) {
                        case ERRORREQUEST:
                            if ("clientunauthorized".equalsIgnoreCase(code)) {
                                // the equipment has been disabled by the authorities
                                // clear all data users
                                if (null != shareDriveService) {
                                    // Clears cached drive data before the login screen opens.
                                    shareDriveService.clearCloudDriveCache(null);
                                    Toast.makeText(activity, getResources().getString(R.string.device_disable), Toast.LENGTH_SHORT).show();
                                }
                            } else if ("unauthorized".equalsIgnoreCase(code)) {
                                // login failed
                                Toast.makeText(activity, getResources().getString(R.string.passwordiswrong), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        default:
                            Toast.makeText(activity, getResources().getString(R.string.device_disable), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    returnToLoginActivity();
                    break;

                // 403
                // the server received the request, but refused to provide, forbidden
                // users lock
                case 403:
                    // Only UserLocked with a service present clears cached data; 403 codes other
                    // than the two below show nothing.
                    if ("UserLocked".equalsIgnoreCase(code)) {
                        // user is locked
                        if (null != shareDriveService) {
                            shareDriveService.clearCloudDriveCache(null);
                            Toast.makeText(activity, getResources().getString(R.string.login_locked_window_message), Toast.LENGTH_SHORT).show();
                        }
                    } else if ("forbidden".equalsIgnoreCase(code)) {
                        // operation is prohibited
                        Toast.makeText(activity, getResources().getString(R.string.obj_forbidden), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 404NoSuchItem
                case 404:
                    // server can not find the requested content
                    if ("NoSuchItem".equalsIgnoreCase(code)) {
                        // the data record does not exist
                        Toast.makeText(activity, getResources().getString(R.string.resource_is_not_exist), Toast.LENGTH_SHORT).show();

                        // refresh the interface
                        switch (codeDir) {
                            // SENDFROMGETSHAREBASERESOURCE reloads the root list.
                            // SENDFROMGETSHARERESOURCE reloads the parent of the current folder,
                            // and a null or "0" parent means that parent is the root.
                            case ClientConfig.SENDFROMGETSHAREBASERESOURCE:
                                actions.getBaseShareResourceFromServer(shareDriveService, handlers, handler, 1);
                                break;
                            case ClientConfig.SENDFROMGETSHARERESOURCE:
                                String parentFolderId = "0";
                                if (currnetFolderInfo.getParent() != null) {
                                    parentFolderId = currnetFolderInfo.getParent();
                                }
                                if ("0".equals(parentFolderId)) {
                                    actions.getBaseShareResourceFromServer(shareDriveService, handlers, handler, 1);
                                } else {
                                    actions.getShareResourceFromServer(currnetFolderInfo, parentFolderId, shareDriveService, handlers, handler, 1);
                                }
                                break;
                        }
                    } else if ("no_such_user".equalsIgnoreCase(code)) {
                        // user does not exist
                        Toast.makeText(activity, getResources().getString(R.string.user_is_not_exist), Toast.LENGTH_SHORT).show();
                    } else if ("NoSuchFolder".equalsIgnoreCase(code)) {
                        // the folder does not exist
                        Toast.makeText(activity, getResources().getString(R.string.resource_is_not_exist), Toast.LENGTH_SHORT).show();
                        // refresh the interface
                        switch (codeDir) {
                            case ClientConfig.SENDFROMGETSHAREBASERESOURCE:
                                actions.getBaseShareResourceFromServer(shareDriveService, handlers, handler, 1);
                                break;
                            case ClientConfig.SENDFROMGETSHARERESOURCE:
                                String parentFolderId = "0";
                                if (currnetFolderInfo.getParent() != null) {
                                    parentFolderId = currnetFolderInfo.getParent();
                                }
                                if ("0".equals(parentFolderId)) {
                                    actions.getBaseShareResourceFromServer(shareDriveService, handlers, handler, 1);
                                } else {
                                    actions.getShareResourceFromServer(currnetFolderInfo, parentFolderId, shareDriveService, handlers, handler, 1);
                                }
                                break;
                        }
                    } else if ("no_such_version".equalsIgnoreCase(code)) {
                        // the version does not exist
                        Toast.makeText(activity, getResources().getString(R.string.version_is_not_exist), Toast.LENGTH_SHORT).show();
                    } else if ("NoSuchLink".equalsIgnoreCase(code)) {
                        //the link does not exist
                        Toast.makeText(activity, getResources().getString(R.string.link_is_not_exist), Toast.LENGTH_SHORT).show();
                    } else if ("LinkNotEffective".equalsIgnoreCase(code)) {
                        //link has not yet come into effect
                        Toast.makeText(activity, getResources().getString(R.string.link_is_effect), Toast.LENGTH_SHORT).show();
                    } else if ("LinkExpired".equalsIgnoreCase(code)) {
                        //link has expired
                        Toast.makeText(activity, getResources().getString(R.string.link_is_disable), Toast.LENGTH_SHORT).show();
                    } else {
                        // to perform operation and record does not exist
                        Toast.makeText(activity, getResources().getString(R.string.resource_is_not_exist), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 405
                // is not allowed by the request line
                // to perform the operation
                // forbidden operation request
                case 405:
                    Toast.makeText(activity, getResources().getString(R.string.access_is_forbiden), Toast.LENGTH_SHORT).show();
                    break;

                // 409
                // the request resource status is not conducive to the completion of the request
                // In addition, the request fields status is unavailable
                case 409:
                    Toast.makeText(activity, getResources().getString(R.string.exist_same_resource), Toast.LENGTH_SHORT).show();
                    break;

                // 412
                case 412:
                    // A 412 with any other code shows nothing.
                    if ("too_many_requests".equalsIgnoreCase(code)) {
                        // too many requests to the server
                        Toast.makeText(activity, getResources().getString(R.string.requset_to_much), Toast.LENGTH_SHORT).show();
                    } else if ("precondition_failed".equalsIgnoreCase(code)) {
                        // the request does not meet the specified preview
                        Toast.makeText(activity, getResources().getString(R.string.request_preview_conditions_error), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 417
                case 417:
                    // transaction commit exception
                    if ("transactionCommitError".equalsIgnoreCase(code)) {
                        // the request does not meet the specified preview
                        Toast.makeText(activity, getResources().getString(R.string.request_preview_conditions_error), Toast.LENGTH_SHORT).show();
                    } else if ("transactionRollbackError".equalsIgnoreCase(code)) {
                        // the request does not meet the specified preview
                        Toast.makeText(activity, getResources().getString(R.string.request_preview_conditions_error), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // 500
                // internal error
                case 500:
                    Toast.makeText(activity, getResources().getString(R.string.server_inner_error), Toast.LENGTH_SHORT).show();
                    break;

                // 503
                // the server currently can not process the request
                case 503:
                    Toast.makeText(activity, getResources().getString(R.string.serve_is_not_availible), Toast.LENGTH_SHORT).show();
                    break;

                // 901
                // request server timed out
                case 901:
                    // The status number is appended to the text, so the toast ends with "(901)".
                    Toast.makeText(activity, activity.getString(R.string.loginwait_activity_server_not_response) + "("
                            + msg.what + ")", Toast.LENGTH_SHORT).show();

                    switch (codeDir) {
                        default:
                            break;
                    }
                    break;

                case 0:
                    // what 0 with arg1 1020 shows one of two texts: arg2 10000 selects the
                    // not-exist text, and any other value the move-error text. Other arg1 values
                    // show nothing.
                    if (1020 == msg.arg1) {
                        if (10000 == msg.arg2) {
                            Toast.makeText(activity, getResources().getString(R.string.allfile_filefolder_no_exist), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.share_fragment_move_file_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * custom menu listener class
     */
    private class MoreWindowsButtonListener implements View.OnClickListener {
        PopupWindow mPopupWindow = null;

        public MoreWindowsButtonListener(FileFolderInfo itemInfo, PopupWindow mPopupWindow) {
            sharedItemFolderFileInfo = itemInfo;
            this.mPopupWindow = mPopupWindow;
        }

        @Override
        public void onClick(View view) {
            // Copy: closes the menu and, when online, opens ShareMoveActivity with request code 0
            // to pick a destination; onActivityResult performs the copy.
            if (view.getId() == R.id.share_window_more_move_ll) {
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }

                if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
                    Intent intent = new Intent(activity, ShareMoveActivity.class);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.clouddrive_mode_without_internet), Toast.LENGTH_SHORT).show();
                }
            } else if (view.getId() == R.id.share_window_more_delete_ll) {

                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                }
                if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
                    // Delete: after confirmation the removal runs on a worker thread, with errors
                    // going to handlers and the result to pageHandler.
                    final ClouddriveDialog delete = new ClouddriveDialog(activity, R.style.dialog_upload, R.layout.dialog_filedelete);
                    View conventView = delete.getConventView();
                    Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                    Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                    TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                    dialog_prompt_tv.setText(activity.getString(R.string.tip_user_exit_share));
                    dialog_cancal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete.dismiss();
                        }
                    });
                    dialog_OK.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            delete.dismiss();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    actions.deleteINodeFileOrFolder(shareDriveService, handlers, pageHandler, sharedItemFolderFileInfo);
                                }
                            }).start();
                        }
                    });
                    delete.show();
                } else {
                    Toast.makeText(activity, activity.getString(R.string.clouddrive_mode_without_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Only result code 1 is handled. The destination comes from bundle "moverespnse" under
     * "parentInfo", or falls back to the drive root with id "0". The item recorded by the menu is
     * then copied on a worker thread, as a file when getIsFile() is 1 and as a folder otherwise.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case 1:
                Bundle bundle = data.getBundleExtra("moverespnse");
                FileFolderInfo fileFolderInfo = null;
                if (bundle != null) {
                    fileFolderInfo = (FileFolderInfo) bundle.getSerializable("parentInfo");
                }
                if (fileFolderInfo == null) {
                    fileFolderInfo = new FileFolderInfo();
                    fileFolderInfo.setId("0");
                    fileFolderInfo.setName(getString(R.string.my_cloud_drive));
                }
                final FileFolderInfo innerParenttemp = fileFolderInfo;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != sharedItemFolderFileInfo) {
                            if (sharedItemFolderFileInfo.getIsFile() == 1) {
                                actions.shareCopyFile(shareDriveService, handlers, pageHandler, innerParenttemp, sharedItemFolderFileInfo);
                            } else {
                                actions.shareCopyFolder(shareDriveService, handlers, pageHandler, innerParenttemp, sharedItemFolderFileInfo);
                            }
                        }
                    }
                }).start();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Results of item operations: 1 removes a deleted entry, 2 reports failure, and 3 reports a
     * copy into msg.obj's folder and refreshes that folder's listing from the server on a worker
     * thread.
     */
    private Handler pageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // The deleted entry arrives under "sharedItemInfo"; its getItemView() value
                    // removes it from shareResources and from the scroll view, and a fresh adapter
                    // over the shorter list is set.
                    FileFolderInfo entity = (FileFolderInfo) msg.getData().getSerializable("sharedItemInfo");
                    shareResources.remove(entity.getItemView());
                    BaseAdapter sharedAdapter = new ShareFileAdapter(ShareFragment.this, activity, shareResources, shareDriveService, handler);
                    shareMyScrollView.setAdptor(sharedAdapter);
                    shareMyScrollView.removeItem(entity.getItemView());
                    Toast.makeText(activity, getString(R.string.operate_success), Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    Toast.makeText(activity, (getString(R.string.operate_fail)), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    if (null != msg.obj) {
                        final FileFolderInfo innerParent = (FileFolderInfo) msg.obj;
                        Toast.makeText(activity, activity.getString(R.string.share_fragment_move_save_file) + innerParent.getName(), Toast.LENGTH_SHORT).show();
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Fetches the destination's listing by its owner id and folder id;
                                // the last argument, -200, is passed through unchanged.
                                fileFolderactions.getAllFileListFromServer(innerParent.getOwnerId(), innerParent.getId(), shareDriveService, -200);
                            }
                        }).start();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches folder's listing for the picker through getMoveFolderList on a worker thread, pushes
     * it onto shareFileList and posts message 1 to moveHandler. While it loads, the progress bar
     * replaces the list. A ClientException posts message 5 with the status under "loadCode".
     */
    private void getData(final FileFolderInfo folder) {
        getfolderListProgressBar.setVisibility(View.VISIBLE);
        shareFileListviewLayout.setVisibility(View.GONE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != shareDriveService) {
                        moveList = shareDriveService.getMoveFolderList(folder.getOwnerId(),
                                folder.getId(), "DESC", 1000,
                                0, "modifiedAt");
                    }
                    shareFileList.add(moveList);
                    Message message = new Message();
                    message.what = 1;
                    moveHandler.sendMessage(message);
                } catch (ClientException e) {
                    Message message = new Message();
                    message.what = 5;
                    Bundle bundle = new Bundle();
                    bundle.putInt("loadCode", e.getStatusCode());
                    message.setData(bundle);
                    moveHandler.sendMessage(message);
                }
            }
        }).start();
    }

    /**
     * Runs the picker UI: 1 shows the listing at the current level and allows clicks again, while
     * 8 empties the stack, resets the title and closes the picker.
     */
    private Handler moveHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Reads the index already advanced by the click. Example: with one listing at
                    // index 0, a click moves the index to 1 and getData pushes a second listing,
                    // so index 1 is the new one.
                    if (null != shareFileList.get(shareFileListID)) {
                        adapter = new ShareUplodAdapter(getActivity().getApplicationContext(), shareFileList.get(shareFileListID));
                        move_listView.setAdapter(adapter);
                        getfolderListProgressBar.setVisibility(View.GONE);
                        shareFileListviewLayout.setVisibility(View.VISIBLE);
                        isSelect = true;
                        move_listView.setOnItemClickListener(new FileListItemClickListener());
                    }
                    break;
                case 8:
                    shareFileList.clear();
                    folder_name.setText(getActivity().getResources().getString(R.string.share));
                    pwPopupWindow.closePopupWindow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens the clicked folder in the picker: starts getData, records its id and name, pushes the
     * name, moves one level down and blocks further clicks until the listing arrives.
     */
    private class FileListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            if (isSelect) {
                // The position indexes the listing at the current level, read before
                // shareFileListID is increased.
                getData((shareFileList.get(shareFileListID).get(position)));
                fileID = shareFileList.get(shareFileListID).get(position).getId();
                folder_name.setText(shareFileList.get(shareFileListID).get(position).getName());
                shareFileListName = shareFileList.get(shareFileListID).get(position).getName();
                fileFolderList.add(shareFileListName);
                shareFileListID++;
                isSelect = false;
            }
        }
    }

    /**
     * refresh the file list
     */
    @Override
    public void refreshListFromServer() {
        Message msg = new Message();
        msg.what = 10;
        msg.obj = currnetFolderInfo;
        handler.sendMessage(msg);
    }

    public void refreshFileListUI() {
    }

    /** Gets the current page name */
    @Override
    public String getParent() {
        return returnParent;
    }

    /** display animation interface */
    private void getNewsView() {
        if (View.GONE == movenews_lin.getVisibility()) {
            movenews_lin.setVisibility(View.VISIBLE);
        }
    }

    /** Hide the animation interface */
    private void hideNewsView() {
        if (movenews_lin.getVisibility() == View.VISIBLE) {
            movenews_lin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDataLoaded() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (activityHandler != null) {
                    Message dissMissMsg = new Message();
                    dissMissMsg.what = 12;
                    dissMissMsg.arg1 = 1;
                    activityHandler.sendMessageDelayed(dissMissMsg, 100);
                }
            }
        }).start();
    }

    public ShareScrollView getShareScrollView() {
        return shareMyScrollView;
    }

    @Override
    public PullDownScrollView getPullDownScrollView() {
        return share_refresh_root;
    }

    @Override
    public View getConventview() {
        return contentView;
    }

    /**
     * Opens the item menu only when PublicTools.mdmRootCheck() returns false, remembering the
     * item's position in indexID.
     */
    public void MoreButton(View view, int indexID, FileFolderInfo itemInfo){
        if(!PublicTools.mdmRootCheck()){
            this.indexID = indexID;
            showMoreWoindow(view, itemInfo);
        }
    }

    @Override
    public LinearLayout getShawodLayout() {
        return shadowLayout;
    }

    /** pop-operation menu */
    private void showMoreWoindow(View view, FileFolderInfo itemInfo) {
        CloudPW pwPopupWindow = new CloudPW(activity);
        View conventView = pwPopupWindow.initCloudPW(R.layout.share_window_more);
        PopupWindow mPopupWindow = pwPopupWindow.getPw();
        mPopupWindow.showAsDropDown(view);

        LinearLayout share_window_more_move_ll = (LinearLayout) conventView.findViewById(R.id.share_window_more_move_ll);
        LinearLayout share_window_more_delete_ll = (LinearLayout) conventView.findViewById(R.id.share_window_more_delete_ll);

        if (itemInfo.getiNodeId() == null) {
            share_window_more_delete_ll.setVisibility(View.GONE);
        }

        share_window_more_move_ll.setOnClickListener(new MoreWindowsButtonListener(itemInfo, mPopupWindow));
        share_window_more_delete_ll.setOnClickListener(new MoreWindowsButtonListener(itemInfo, mPopupWindow));
    }

    @Override
    public int getDir() {
        return fromDir;
    }

    @Override
    public void setDir(int dir) {
        this.fromDir = dir;
    }
}
