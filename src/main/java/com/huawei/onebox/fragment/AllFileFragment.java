/*
 * Shows one folder of the user's cloud drive as a scrolling list and drives the actions on it:
 * browsing into and out of folders, pull-to-refresh, sorting, upload, create, rename, delete, move
 * and link sharing. Most control flows through the handler field. Click listeners, the two
 * broadcast receivers, onActivityResult and worker threads post numbered messages to it, and its
 * cases redraw the list, open dialogs or forward messages to activityHandler in the host activity.
 * itemIDString names the folder on screen and is the main shared state. Case GET_FILE_FOLDER_LIST
 * shows the cached listing through getAllFileList, asks the server through fileFolderActions when
 * the cache is old, and relabels the title bar. fileFolderActions reports results to handler and
 * failures to exceptionHandlers, and onAttach must supply activity, activityHandler and
 * shareDriveService before onCreate and onCreateView use them.
 */
package com.huawei.onebox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.AllFileMoveActivity;
import com.huawei.onebox.FileBrowserAllFileActivity;
import com.huawei.onebox.FileBrowserDocumentActivity;
import com.huawei.onebox.FileBrowserPictureActivity;
import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.ShareDriveMainFragmentActivity;
import com.huawei.onebox.TranslateActivity;
import com.huawei.onebox.actions.FileFolderAction;
import com.huawei.onebox.actions.LinkAction;
import com.huawei.onebox.adapter.MyFileListAdapter;
import com.huawei.onebox.adapter.MyFileListAdapter.ViewHolder;
import com.huawei.onebox.adapter.UploadSelectTypeAdapter;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.entities.UploadSelectItem;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.util.LinkAccessCodeUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.NameUtils;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.XMLHelper;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.dialog.DateTimePickerDialog;
import com.huawei.onebox.view.dialog.MyPopupWindow;
import com.huawei.onebox.view.pulltorefresh.MyScrollView;
import com.huawei.onebox.view.pulltorefresh.PullDownElasticImp;
import com.huawei.onebox.view.pulltorefresh.PullDownScrollView;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.LinkInfoV2;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 总文件界面
 */

public class AllFileFragment extends BaseFragment {
    private static final String TAG = "AllFileFragment";
    /**
     * handler 消息类型
     */
    private static final int sendFromCreateFolder = 1001;
    /**
     * The sendFrom values travel in msg.arg1 so that case SUCCESS_ON_FILE_FOLDER_INFO_CHANGED,
     * case 4 and case 6 of handler can tell which operation produced the message. The delete
     * handler built in delete() sets sendFromDelete. initData also compares sendFromCreateFolder
     * with fromDir to decide whether to skip the first load.
     */
    private static final int sendFromDelete = 1002;
    private static final int sendFromMove = 1003;
    /**
     * Public so code outside this fragment can tag a download failure. Case 4 then removes the
     * vanished row in the same way it does for delete, move and rename.
     */
    public static final int sendFromDownload = 1004;
    private static final int sendFromRename = 1005;
    /**
     * uplodadUpdate is the arg1 value that makes case SUCCESS_ON_FILE_FOLDER_INFO_CHANGED merge an
     * uploaded file into currentRsource without duplicating an id already in the list.
     */
    private static final int sendFromGetResource = 1008;
    private static final int uplodadUpdate = 1007;
    /**
     * errorRequest, failedToAuthen, resourceIsNotExist, resourceIsExist, userIsLocked and
     * serverLinkError have the same values as the literal case labels 11, 5, 4, 6, 8 and 9 in
     * handler. Changing one of these constants does not change the matching case label.
     */
    private static final int errorRequest = 11;
    // 重新登录
    private static final int failedToAuthen = 5;
    // 资源不存在
    public static final int resourceIsNotExist = 4;
    // 资源存在
    private static final int resourceIsExist = 6;
    // 服务器异常
    private static final int serverError = 7;
    private static final int userIsLocked = 8;
    private static final int serverLinkError = 9;
    /**
     * MOVESUCCESSCODE and MOVEFAILCODE are activity result codes, not handler message codes. They
     * are compared with resultCode in the second switch of onActivityResult, so sharing values
     * with resourceIsNotExist and failedToAuthen causes no clash.
     */
    private static final int MOVESUCCESSCODE = 4;
    private static final int MOVEFAILCODE = 5;
    /**
     * Has the same value as the literal request code 6 passed when the menu opens
     * TranslateActivity.
     */
    private static final int TRANSLATE_REQUEST_CODE = 6;
    
    /**
     * Posted by the more button; case 30 of handler opens the menu through initMenuDialog, so the
     * menu is always built on the handler's thread.
     */
    private static final int MENU_DIALOG = 30;
    /**
     * Comes from the host's parameter map under activityhandler. This fragment sends it messages
     * 0, 12, 14 and SUCCESS_GET_SERVER_FOLDER_INFOMATION; most uses dereference it without a null
     * check.
     */
    private Handler activityHandler;
    /**
     * Comes from the host's parameter map under service. Most worker threads check it for null and
     * then skip their work without posting a result.
     */
    private ICloudDriveService shareDriveService;
    /**
     * Created in initData with handler as its success handler and exceptionHandlers as its
     * exception handler, so every server call made through it reports back to this fragment.
     */
    private FileFolderAction fileFolderActions;
    /**
     * Id of the folder on screen. "0" is the root: there the back button is not clickable, the
     * back arrow is hidden and onResume checks the changed flag.
     */
    private String itemIDString = "0";
    /**
     * Optional folder passed by the host under all_entity. When present, its id becomes request_id
     * and its name becomes returnParent.
     */
    private FileFolderInfo allInfo;
    private PullDownScrollView allfile_refresh_root;
    private MyScrollView allfile_scrollview;
    private Activity activity;
    private LinearLayout allfile_layout;
    private ImageView emptyImg;
    private LinearLayout filelist_title_back_ll;
    private LinearLayout movenews_lin;
    private TextView filelist_tittle_text;
    private RelativeLayout search_re;
    private View viewLayoutInflater;
    /**
     * Holds the list delivered by case 25 while the news banner movenews_lin is visible. Pulling
     * to refresh then draws this list instead of asking the server.
     */
    private List<FileFolderInfo> news_List;
    private ImageView allfile_back_mi;
    private RelativeLayout window_menu_View;
    private RelativeLayout filelist_tittle_more_top_re;
    private RelativeLayout filelist_tittle_upload_re;
    private RelativeLayout cloud_search_back_re;
    private PopupWindow window_upload;
    private MyPopupWindow moveMyPopupWindow;
    private View window_move;
    private GridView uploadSelectTypeGV;
    private UploadSelectTypeAdapter uploadSelectTypeAdapter;
    private Button move_confirm;
    private Button move_cancel;
    private ListView move_listView;
    private ImageView list_folder_name_img;
    private RelativeLayout move_top_re;
    private TextView list_folder_name_tv;
    private RelativeLayout state_re;
    private TextView state_te;
    /**
     * True from the start of a pull-to-refresh until showMsgData or exceptionHandlers stamps the
     * update time and calls finishRefresh, so the spinner stops on either success or failure.
     */
    private boolean isDraging = false;
    /**
     * Id of the folder the fragment was opened with, "0" when no all_entity was given. It is the
     * first folder loaded, the parent for folders created here and the target of
     * SENDFROMUPLOADFILE uploads.
     */
    private String request_id = "0";
    /**
     * Set from the host's dir entry and by setDir. A value of 1 makes GET_FILE_FOLDER_LIST fetch
     * with dir 1, and a value equal to sendFromCreateFolder stops initData from loading anything.
     */
    private int fromDir = 0;
    /**
     * Loading curtain shown in front of the list while work runs. Many paths show it, and
     * completion messages, exceptionHandlers or the cancel buttons of dialogs hide it again.
     */
    private LinearLayout loading_ll;
    private TextView current_folder_text;
    private LinearLayout shadow_ll;
    /**
     * Stays false until the first onResume has run, so the changed-folder check in onResume starts
     * only from the second resume on.
     */
    private boolean canDoResume = false;
    /**
     * The list last handed to showMsgData. Case SUCCESS_ON_FILE_FOLDER_INFO_CHANGED edits it in
     * place and builds a new adapter around it after each create, delete or upload.
     */
    private List<FileFolderInfo> currentRsource;
    /**
     * Returned by getParent. It holds the all_entity name or, without one, the my_cloud_drive
     * string.
     */
    private String returnParent;
    /**
     * Set only when the menu's add-file item is tapped. dialogAddfileClick reads it, and
     * uploadWindowHandler dismisses it when it is not null.
     */
    private ClouddriveDialog addFileDialog;
    private ImageView filelist_tittle_img;
    private ClouddriveDialog newsDialog;
    /**
     * Target folder picked in the move screen. onActivityResult sets it, moveConfirm reads its id,
     * and case SUCCESS_ON_FILE_FOLDER_REMOVE hands it to the activity and then clears it.
     */
    private FileFolderInfo moveParentInfo;
    /**
     * The item the user asked to move, stored by case MOVE_FILE_FOLDER_ITEM before the move screen
     * opens. moveConfirm does nothing while it is null.
     */
    private FileFolderInfo moveInfo;

    public MyScrollView getMyScrollView() {
        return this.allfile_scrollview;
    }

    @Override
    public PullDownScrollView getPullDownScrollView() {
        return this.allfile_refresh_root;
    }

    public List<FileFolderInfo> getNews_List() {
        return news_List;
    }

    public void setNews_List(List<FileFolderInfo> news_List) {
        this.news_List = news_List;
    }

    /**
     * Unpacks the parameter map that the host stores through getObj. A missing map, handler or
     * service restarts the app through PublicTools.restartApp. Reading of the remaining entries
     * goes on after a missing handler or service is found.
     */
    @Override
    public void onAttach(Activity activity) {
        LogUtil.i(TAG, "AllFileFragment onAttach.");
        super.onAttach(activity);
        // The cast means this fragment can only attach to a ShareDriveMainFragmentActivity; any
        // other host throws ClassCastException here.
        this.activity = (ShareDriveMainFragmentActivity) activity;
        setBack(false);
        if (getObj() == null) {
            PublicTools.restartApp(activity);
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> mp = (Map<String, Object>)getObj();
            LogUtil.i(TAG,"map:" +mp);
            if (null != (Handler) mp.get("activityhandler")) {
                this.activityHandler = (Handler) mp.get("activityhandler");
            } else {
                PublicTools.restartApp(activity);
            }

            if (null != (ICloudDriveService) mp.get("service")) {
                this.shareDriveService = (ICloudDriveService) mp.get("service");
            } else {
                PublicTools.restartApp(activity);
            }
            if (mp.get("dir") != null) {
                // The dir entry must be an Integer; the cast unboxes it, and any other type throws
                // ClassCastException.
                this.fromDir = (int) mp.get("dir");
            }

            // Without all_entity, request_id stays "0", so the root folder is loaded first and the
            // title starts as my_cloud_drive.
            allInfo = (FileFolderInfo) mp.get("all_entity");
			if (allInfo != null){
				this.request_id = allInfo.getId();
				this.returnParent = allInfo.getName();
		    }else {
				this.returnParent = getString(R.string.my_cloud_drive);
			}
        }
    }

    /**
     * Both receivers are registered on the host activity before super.onCreate. onDestroy
     * unregisters the same two, so registration and removal must stay paired or unregisterReceiver
     * throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter("com.huawei.sharedrive.NOTIFY_RESLIST");
        activity.registerReceiver(showInnerFolder, filter);
        IntentFilter stateFilter = new IntentFilter("com.huawei.sharedrive.ALLFILESTATE");
        activity.registerReceiver(stateReceiver, stateFilter);
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "AllFileFragment onCreate.");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * The order matters: initFindViewById fills the view fields that initData and initListenser
     * use, and initData posts the first GET_FILE_FOLDER_LIST message, which runs only after this
     * method has returned the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "AllFileFragment onCreateView.");
        viewLayoutInflater = inflater.inflate(R.layout.allfile_fragment, null);
        initFindViewById();
        initData();
        initListenser();
        return viewLayoutInflater;
    }

    @Override
    public void refreshListFromServer() {

    }

    public void refreshFileListUI() {

    }

    /**
     * 设置监听器
     */
    private void initListenser() {
        this.search_re.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Ignored on a fast double tap or while the list scrolls. fromDir is set to 1
                // before message 14 goes to the activity, and case GET_FILE_FOLDER_LIST later uses
                // it to pick dir 1 for server fetches.
                if ((!ShareDriveApplication.getInstance().isFastDoubleClick())&&(!ShareDriveApplication.getInstance().isScrolling())) {
                    Message msg = new Message();
                    msg.what = 14;
                    setDir(1);
                    activityHandler.sendMessage(msg);
                }

            }
        });
        // Set up once here. Every pull calls onRefresh, and showMsgData later ends the animation
        // because isDraging is set to true below.
        allfile_refresh_root.setRefreshListener(new PullDownScrollView.RefreshListener() {
            @Override
            public void onRefresh(PullDownScrollView view) {
                // While the news banner is up, the refresh draws the list held in news_List after
                // an 800 ms delay, so the refresh animation stays visible, and no server call is
                // made.
                if (movenews_lin.getVisibility() == View.VISIBLE) {
                    Message msg = new Message();
                    msg.what = UiConstant.REFRESH_FILELIST_UI_VIEW;
                    msg.obj = getNews_List();
                    handler.sendMessageDelayed(msg, 800);
                } else {
                    // Fetches itemIDString from the server with dir 1. The result comes back to
                    // handler through the success handler wired in initData.
                    fileFolderActions.getAllFileListFromServer(
                            ShareDriveApplication.getInstance().getWnerID(), itemIDString,
                            shareDriveService, 1);
                }
                isDraging = true;
            }
        });
        // Setting a listener makes the curtain clickable, so it takes taps itself and they do not
        // reach the list under it.
        loading_ll.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //not use this method for cancel loading curtain.
            }

        });

        // Builds a fresh popup on each tap. Its items come from XMLHelper.parseUploadItemXml, and
        // the adapter reports a tapped item to uploadWindowHandler, whose msg.what chooses between
        // creating a folder and opening a file browser.
        filelist_tittle_upload_re.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "click upload that will popup upload window.");
                View window_upload_base = activity.getLayoutInflater().inflate(R.layout.window_upload, null);
                RelativeLayout window_upload_rl = (RelativeLayout) window_upload_base.findViewById(R.id.window_upload_rl);
                uploadSelectTypeGV = (GridView) window_upload_base.findViewById(R.id.window_upload_gv);
                ArrayList<UploadSelectItem> ploadSelectItemList = XMLHelper.parseUploadItemXml(activity);
                uploadSelectTypeAdapter = new UploadSelectTypeAdapter(activity, ploadSelectItemList,
                        uploadWindowHandler);
                uploadSelectTypeGV.setAdapter(uploadSelectTypeAdapter);

                window_upload = new PopupWindow(activity);
                // 设置弹窗的背景，必须设置，否则点击Back键和其他地方无法使其消失
                window_upload.setBackgroundDrawable(new BitmapDrawable());
                // 设置弹出窗体的宽和高
                window_upload.setWidth(LayoutParams.MATCH_PARENT);
                window_upload.setHeight(LayoutParams.MATCH_PARENT);

                window_upload.setOutsideTouchable(true); // 触摸popupwindow外部，popupwindow消失。这个要求你的popupwindow要有背景图片才可以成功，如上
                // 设置弹窗的布局界面
                // 如果要点击popup里面的控件，那么这个布局界面里面的控件的触摸事件会传递给popupwindows，因为你点击的区域就在popupwindows上面，
                // 而不在popupwindows后面的布局界面上面
                window_upload.setFocusable(true);
                window_upload.setContentView(window_upload_base);
                window_upload.showAsDropDown(v);
                // The window_upload_rl layout covers the whole popup, so a tap on any area outside
                // a grid item closes it.
                window_upload_rl.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (window_upload != null) {
                            window_upload.dismiss();
                        }
                    }
                });
            }
        });
        // The menu is not built here but by case 30 of handler through initMenuDialog.
        filelist_tittle_more_top_re.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(MENU_DIALOG);
            }
        });

        // These buttons live in window_move, which initFindViewById inflates apart from the
        // fragment layout. Confirming closes the popup and puts up the curtain.
        move_confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View arg0) {
                if (moveMyPopupWindow != null) {
                    moveMyPopupWindow.closePopupWindow();
                }
                if (View.GONE == loading_ll.getVisibility()) {
                    loading_ll.setVisibility(View.VISIBLE);
                }
            }
        });
        // Goes up one level using the local folder table. While the list scrolls the tap is
        // ignored. Otherwise the button is made unclickable until showMsgData or exceptionHandlers
        // make it clickable again, which stops repeated taps from queuing several loads.
        filelist_title_back_ll.setOnClickListener(new OnClickListener() {
            @SuppressWarnings("unused")
            @Override
            public void onClick(View v) {
                if (ShareDriveApplication.getInstance().isScrolling()) {

                } else {
                    filelist_title_back_ll.setClickable(false);

                    // At the root the root is simply loaded again. Below the root the current
                    // folder's record gives the parent to open.
                    if (!"0".equals(itemIDString)) {
                        FileFolderInfo folderInfo = null;
                        try {
                            // A database exception is only logged; folderInfo stays null, and the
                            // else branch below falls back to the root.
                            folderInfo = DAOFactory.instance(activity).getFolderDao().getFolderById(ShareDriveApplication.getInstance().getWnerID(),
                                    itemIDString);
                        } catch (Exception e) {
                            LogUtil.e(TAG, "file list back action exception:" + e.toString());
                            e.printStackTrace();
                        }
                        if (null != folderInfo) {
                            String parentFolder = folderInfo.getParent();
                            // When the record is found but its parent is null, no message is
                            // posted.
                            if (parentFolder != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString("folderID", parentFolder);
                                bundle.putBoolean("return", true);
                                Message msg = new Message();
                                msg.setData(bundle);
                                msg.what = UiConstant.GET_FILE_FOLDER_LIST;
                                handler.sendMessage(msg);
                            }
                        } else {
                            // When the current folder is not in the local table, the user is sent
                            // to the root rather than left in a folder with no known parent.
                            Bundle bundle = new Bundle();
                            itemIDString = "0";
                            bundle.putString("folderID", itemIDString);
                            bundle.putBoolean("return", true);
                            Message msg = new Message();
                            msg.setData(bundle);
                            msg.what = UiConstant.GET_FILE_FOLDER_LIST;
                            handler.sendMessage(msg);
                        }
                    } else {
                        itemIDString = "0";
                        Bundle bundle = new Bundle();
                        bundle.putString("folderID", itemIDString);
                        bundle.putBoolean("return", true);
                        Message msg = new Message();
                        msg.setData(bundle);
                        msg.what = UiConstant.GET_FILE_FOLDER_LIST;
                        handler.sendMessage(msg);
                    }
                }
            }
        });
        move_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (moveMyPopupWindow != null) {
                    moveMyPopupWindow.closePopupWindow();
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Pull-to-refresh setup: the elastic header and fast reset speed go to the pull view, and
        // the scroll view gets the layout its rows are added to.
        allfile_refresh_root.setPullDownElastic(new PullDownElasticImp(activity));
        allfile_refresh_root.setRestSpeed(PullDownScrollView.RESETFAST);
        allfile_scrollview.setLayout(allfile_layout);
        filelist_tittle_text.setText(activity.getString(R.string.my_cloud_drive));
        // setMaxEms(6) caps the title and the current-folder label at six ems so long folder names
        // do not push the title bar controls aside.
        filelist_tittle_text.setMaxEms(6);
        // 当前路径的显示文件名的控件
        current_folder_text.setMaxEms(6);
        list_folder_name_img.setVisibility(View.GONE);
        // The action helper needs both handlers attached before any server call, because
        // GET_FILE_FOLDER_LIST and the list callbacks use it.
        fileFolderActions = new FileFolderAction(activity);
        fileFolderActions.setSuccessHandler(handler);
        fileFolderActions.setExceptionHandler(exceptionHandlers);
        // 获取全网数据 显示UI
        if (sendFromCreateFolder != fromDir) {
            // The first load is skipped when fromDir is sendFromCreateFolder. Otherwise request_id
            // is opened through message GET_FILE_FOLDER_LIST, which reads the cache and decides
            // whether to ask the server.
            Message msg = new Message();
            Bundle bundler = new Bundle();
            bundler.putString("folderID", request_id);
            msg.setData(bundler);
            msg.what = UiConstant.GET_FILE_FOLDER_LIST;
            handler.sendMessage(msg);
        }
    }

    /**
     * 初始化各view控件
     */
    private void initFindViewById() {
        // All lookups use the view inflated in onCreateView, except the move popup views below, so
        // this must run after that inflate and before initData.
        allfile_refresh_root = (PullDownScrollView) viewLayoutInflater.findViewById(R.id.allfile_refresh_root);
        allfile_scrollview = (MyScrollView) viewLayoutInflater
                .findViewById(R.id.allfile_scrollview);
        allfile_layout = (LinearLayout) viewLayoutInflater.findViewById(R.id.allfile_layout);
        cloud_search_back_re = (RelativeLayout) viewLayoutInflater.findViewById(R.id.cloud_search_back_re);

        filelist_title_back_ll = (LinearLayout) viewLayoutInflater.findViewById(R.id.filelist_title_back_ll);
        filelist_tittle_text = (TextView) viewLayoutInflater.findViewById(R.id.filelist_tittle_text);
        allfile_back_mi = (ImageView) viewLayoutInflater.findViewById(R.id.allfile_back_mi);
        filelist_tittle_upload_re = (RelativeLayout) viewLayoutInflater.findViewById(R.id.filelist_tittle_upload_re);
        filelist_tittle_more_top_re = (RelativeLayout) viewLayoutInflater
                .findViewById(R.id.filelist_tittle_more_top_re);
        window_menu_View = (RelativeLayout) viewLayoutInflater.findViewById(R.id.filelist_tittle_re);
        // The move popup has its own layout. Its buttons, list and labels are found in
        // window_move, not in the fragment view.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        window_move = inflater.inflate(R.layout.window_move, null);
        move_confirm = (Button) window_move.findViewById(R.id.confirm_btn);
        move_cancel = (Button) window_move.findViewById(R.id.canccle_btn);
        move_listView = (ListView) window_move.findViewById(R.id.FileList_lv);
        list_folder_name_img = (ImageView) window_move.findViewById(R.id.list_folder_name_img);
        move_top_re = (RelativeLayout) window_move.findViewById(R.id.share_file_folder_list_top_re);
        list_folder_name_tv = (TextView) window_move.findViewById(R.id.list_folder_name_tv);
        state_re = (RelativeLayout) viewLayoutInflater.findViewById(R.id.state_re);
        state_te = (TextView) viewLayoutInflater.findViewById(R.id.state_te);
        filelist_tittle_img = (ImageView) viewLayoutInflater.findViewById(R.id.filelist_tittle_img);
        loading_ll = (LinearLayout) viewLayoutInflater.findViewById(R.id.loading_ll);
        current_folder_text = (TextView) viewLayoutInflater.findViewById(R.id.current_folder_text);
        movenews_lin = (LinearLayout) viewLayoutInflater.findViewById(R.id.movenews_lin);
        search_re = (RelativeLayout) viewLayoutInflater.findViewById(R.id.search_re);
        shadow_ll = (LinearLayout) viewLayoutInflater.findViewById(R.id.shadow_ll);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.i(TAG, "AllFileFragment onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        LogUtil.i(TAG, "AllFileFragment onStart");
        super.onStart();
    }

    /**
     * First matches the offline banner to the current network state. Then, only at the root and
     * only after the first resume, it reloads the root from the database when the folder table
     * marks it as changed.
     */
    @Override
    public void onResume() {
        LogUtil.i(TAG, "AllFileFragment onResume");
        if (!ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {

            if (View.GONE == state_re.getVisibility()) {
                state_re.setVisibility(View.VISIBLE);
            }
        } else {
            if (state_re.getVisibility() == View.VISIBLE) {
                state_re.setVisibility(View.GONE);
            }
        }
        if ("0".equals(itemIDString)) {
            // （全网显示界面已经初始化之后）
            if (canDoResume) {
                String folderIsChanged = DAOFactory.instance(activity).getFolderDao()
                        .getChangedFolderId(ShareDriveApplication.getInstance().getWnerID(),
                                itemIDString);
                LogUtil.i(TAG, "folderIsChanged:" + folderIsChanged);

                // The flag is reset to "0" before the reload, so each change triggers one reload.
                // Passing dir 25 routes the result to case 25, which shows the news banner.
                if ((null != folderIsChanged) && "1".equals(folderIsChanged)) {
                    DAOFactory.instance(activity).getFolderDao()
                            .setChangedFolderId(ShareDriveApplication.getInstance().getWnerID(),
                                    itemIDString, "0");
                    getAllFileList(itemIDString, 25);
                }
            }
            // 在第一次进入到all file界面或者从其他的界面返回的时候会调用这个界面;
            canDoResume = true;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        LogUtil.i(TAG, "AllFileFragment onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        LogUtil.i(TAG, "AllFileFragment onStop");
        super.onStop();
    }

    /**
     * Closes the move popup if it is open and unregisters the two receivers registered in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "AllFileFragment onDestroy");
        if (moveMyPopupWindow != null) {
            moveMyPopupWindow.closePopupWindow();
        }
        activity.unregisterReceiver(showInnerFolder);
        activity.unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "AllFileFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogUtil.i(TAG, "AllFileFragment onDetach");
        super.onDetach();
    }

    /**
     * data must not be null on the handled result codes, because both switches read bundle extras
     * from it without a check.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 covers every file picker. Result code 2 (documents) or
            // UPLOAD_SELECT_FILE_RESULTCODE (pictures, all files) carries the chosen paths in the
            // bundle extra result under resultUIL, and they are uploaded at once.
            case 1:
                if (resultCode == 2 || resultCode == MessageCode.UPLOAD_SELECT_FILE_RESULTCODE) {
                    LogUtil.i(TAG, "Get the Uri of the selected file.");
                    List<String> resultUrlList = data.getBundleExtra("result").getStringArrayList(
                            "resultUIL");
                    // The selected local paths are uploaded through fileFolderActions, which
                    // reports to handler and exceptionHandlers.
                    fileFolderActions.uploadFileOrinitLogin(shareDriveService, resultUrlList);
                }
                break;
            // Result code 3 on request 2 reloads the current folder through message
            // GET_FILE_FOLDER_LIST.
            case 2:
                // Same reload as the back button, but without the return flag, for the folder in
                // itemIDString.
                if (resultCode == 3) {
                    Message refurbishMsg = new Message();
                    Bundle uploadBundle = new Bundle();
                    uploadBundle.putString("folderID", itemIDString);
                    refurbishMsg.setData(uploadBundle);
                    refurbishMsg.what = UiConstant.GET_FILE_FOLDER_LIST;
                    handler.sendMessage(refurbishMsg);
                }
            default:
                break;
        }

        // This switch runs for every request code, so a move result is recognised by resultCode
        // alone: 4 means the move screen picked a target, 5 means it was cancelled. The move screen
        // shares request code 1 with the file pickers. Their success codes are 2 and
        // UPLOAD_SELECT_FILE_RESULTCODE, so the two never clash.
        switch (resultCode) {
            case MOVESUCCESSCODE:
                if (View.GONE == loading_ll.getVisibility()) {
                    loading_ll.setVisibility(View.VISIBLE);
                }
                setBack(false);
                Log.d("moverespnse", "MOVESUCCESSCODE");
                // The target folder comes back in the bundle extra moverespnse under parentInfo.
                // moveConfirm compares it with moveInfo, which case MOVE_FILE_FOLDER_ITEM stored
                // when the move screen was opened.
                moveParentInfo = (FileFolderInfo) data.getBundleExtra("moverespnse").getSerializable("parentInfo");
                moveConfirm();
                break;
            case MOVEFAILCODE: {
                Log.d("moverespnse", "MOVEFAILCODE");
                moveCancle();
                break;
            }
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 服务端主动通知客户端有文件变化 更新列表
     */
    private BroadcastReceiver showInnerFolder = new BroadcastReceiver() {
        // Registered in onCreate for the folder-list broadcast and removed in onDestroy.
        @Override
        public void onReceive(Context context, Intent intent) {

            // Switches the shown folder to fId and reloads it through message GET_FILE_FOLDER_LIST;
            // isShowDailog travels in arg1.
            itemIDString = intent.getStringExtra("fId");
            int isShowDailog = intent.getIntExtra("isShowDailog", 0);
            Message uploadMsg = new Message();
            Bundle uploadBundle = new Bundle();
            uploadBundle.putString("folderID", itemIDString);
            uploadMsg.setData(uploadBundle);
            uploadMsg.what = UiConstant.GET_FILE_FOLDER_LIST;
            uploadMsg.arg1 = isShowDailog;
            handler.sendMessage(uploadMsg);
        }
    };
    /**
     * 刷新view;
     */
    @SuppressLint("ResourceAsColor")
    private Handler handler = new Handler() {
        // Runs on the thread that created the fragment. Worker threads in this file never touch
        // views directly: they post here. The cases are keyed by msg.what, and many read extra
        // detail from arg1, obj or the data bundle.
        @Override
        public void handleMessage(Message msg) {
            LogUtil.i(TAG, "handler get file&folder list from cloud server that refresh ui messgae what:"
                    + msg.what);
            // 刷新UI
            switch (msg.what) {
                // A folder row was opened. The entity goes to the host activity as message 0 with
                // arg1 25, and this fragment does not change itemIDString itself.
                case UiConstant.OPEN_FOLDER_BY_FILEFOLDERINFO:
                    Message ac_msg = new Message();
                    ac_msg.what = 0;
                    ac_msg.obj = msg.obj;
                    ac_msg.arg1 = 25;
                    activityHandler.sendMessage(ac_msg);
                    break;
                case UiConstant.SEARCH_FILE_BY_NAME:
                    search("");
                    break;
                // Search results replace the visible list just as a refresh does, but onDataLoaded
                // is not called, so the activity gets no message 12.
                case UiConstant.DISPLAY_FILELIST_UI_VIEW:
                    @SuppressWarnings("unchecked")
                    List<FileFolderInfo> search_fll = (ArrayList<FileFolderInfo>) msg.obj;
                    showMsgData(search_fll);
                    break;
                // Only records the folder id and resets the page index to 0. The list is not
                // reloaded, and a missing folderID leaves itemIDString as it was.
                case 0:
                    ShareDriveApplication.getInstance().setMyCloudDrivePage(0);
                    Bundle listBundler = msg.getData();
                    String folderID = listBundler.getString("folderID");
                    if (null != folderID) {
                        itemIDString = folderID;
                    }
                    boolean isReturn = listBundler.getBoolean("return");
                    if (isReturn) {
                        // 返回上一个界面(在back键和back按钮的时候到这里)
                    }
                    break;
                // Redraws the list and then calls onDataLoaded, which tells the activity through
                // message 12 that loading is done.
                case UiConstant.REFRESH_FILELIST_UI_VIEW:// 刷新文件与文件夹列表
                    @SuppressWarnings("unchecked")
                    List<FileFolderInfo> ffl = (ArrayList<FileFolderInfo>) msg.obj;
                    showMsgData(ffl);
                    onDataLoaded();
                    break;
                // Applies one finished change to the visible list without reloading the folder.
                // The empty-folder image is removed first, but only when the layout already has a
                // first child.
                case UiConstant.SUCCESS_ON_FILE_FOLDER_INFO_CHANGED:
                    if ((emptyImg != null) && (allfile_layout != null)
                            && (allfile_layout.getChildAt(0) != null)) {
                        allfile_layout.removeView(emptyImg);
                        emptyImg = null;
                    }
                    // Delete: the row's ViewHolder gives the entity to drop from currentRsource. A
                    // new adapter is set so row positions match the shorter list, and then only
                    // that row view is removed.
                    if (sendFromDelete == msg.arg1) {
                        View item = (View) msg.obj;
                        if (null != item) {
                            currentRsource.remove(((ViewHolder) item.getTag()).fileInformation);
                            BaseAdapter mAdapter = new MyFileListAdapter(activity,handler,
                                    currentRsource, shareDriveService);
                            allfile_scrollview.setAdptor(mAdapter);
                            allfile_scrollview.removeItem(item);
                        }
                    } else if (sendFromCreateFolder == msg.arg1) {
                        FileFolderInfo entity = (FileFolderInfo) msg.obj;
                        if (null != entity) {
                            currentRsource.add(0,entity);
                            BaseAdapter mAdapter = new MyFileListAdapter(activity,handler,
                                    currentRsource, shareDriveService);
                            allfile_scrollview.setAdptor(mAdapter);
                            allfile_scrollview.addOneItemAt(0,mAdapter.getView(0,null,null));
                        } else {
                            Toast.makeText(activity, getString(R.string.allfile_have_no_more_filefolder), Toast.LENGTH_SHORT)
                            .show();
                        }
                    } else if (sendFromRename == msg.arg1) {
                        FileFolderInfo entity = (FileFolderInfo) msg.getData().getSerializable("entity");
                        View item = (View) msg.obj;
                        if (null != item && null != entity) {
                            allfile_scrollview.notifyitem(item, entity);
                        }
                    } else if (uplodadUpdate == msg.arg1) {
                        FileFolderInfo fileInformation = (FileFolderInfo) msg.obj;
                        boolean haveNewItemAdded = true;
                        for (FileFolderInfo fileFolderInfo : currentRsource) {
                            if (fileInformation.getId().equals(fileFolderInfo.getId()) ) {
                                haveNewItemAdded = false;
                                break;
                            }
                        }
                        if (haveNewItemAdded){
                            currentRsource.add(0,fileInformation);
                        }
                        BaseAdapter mAdapter = new MyFileListAdapter(activity,handler,
                                currentRsource, shareDriveService);
                        allfile_scrollview.setAdptor(mAdapter);
                        if (haveNewItemAdded) {
                            allfile_scrollview.addOneItemAt(0,mAdapter.getView(0,null,null));
                        }
                    }
                    // The curtain is hidden after any of the four change kinds, and also when arg1
                    // matches none of them.
                    if (loading_ll.getVisibility() == View.VISIBLE) {
                        loading_ll.setVisibility(View.GONE);
                    }
                    break;
                // The server says the item no longer exists. For the four operations listed, the
                // row is dropped from the adapter's list and from the screen, and its local record
                // is deleted through the local file service.
                case 4:
                    // 资源不存在
                    Toast.makeText(activity, getString(R.string.allfile_filefolder_no_exist),
                            Toast.LENGTH_SHORT).show();
                    if ((sendFromDelete == msg.arg1) || (sendFromMove == msg.arg1)
                            || (sendFromRename == msg.arg1)
                            || (sendFromDownload == msg.arg1)) {
                        View viewItem = (View) msg.obj;
                        if (viewItem != null) {
                            ViewHolder viewHolder = (ViewHolder) viewItem.getTag();
                            ((MyFileListAdapter) allfile_scrollview.getAdptor()).fileList.remove(viewHolder.fileInformation);
                            ServiceFactory.instance(activity).getLocalFileService().deleteFile(viewHolder.fileInformation);
                            allfile_scrollview.removeItem(viewItem);
                        }
                    }
                    
                    if (loading_ll.getVisibility() == View.VISIBLE) {
                        loading_ll.setVisibility(View.GONE);
                    }
                    break;

                // Logs in again on a new thread using the values from
                // PublicTools.getClientUserName and getClientUserPassFail, with null as the last
                // argument; nothing here waits for the result.
                case 5:
                    new Thread(new Runnable() {
                        public void run() {
                            if (null != shareDriveService) {
                                shareDriveService.loginIn(
                                    PublicTools.getClientUserName(activity),
                                    PublicTools.getClientUserPassFail(activity), null);
                            }
                        }
                    }).start();
                    break;

                // A name already exists. arg1 selects the reaction, and the three values are
                // distinct, so at most one branch runs.
                case 6:
                    if (sendFromCreateFolder == msg.arg1) {
                        AlertDialog.Builder aDialog = new AlertDialog.Builder(activity);
                        aDialog.setTitle(activity.getString(R.string.rename_dialog_title));
                        aDialog.setMessage(activity.getString(R.string.rename_folder_dialog_message));
                        aDialog.setNegativeButton(activity.getString(R.string.button_no),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                        aDialog.setPositiveButton(activity.getString(R.string.button_yes),
                                new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        createFolder();
                                    }
                                });
                        aDialog.show();
                    }
                    // A move hit a name clash in the target folder; only a toast is shown and the
                    // item stays where it was.
                    if (sendFromMove == msg.arg1) {
                        Toast.makeText(activity, activity.getString(R.string.allfile_file_exists_name),
                                Toast.LENGTH_SHORT).show();
                    }
                    // Rename clash: the entity is read from the data bundle under folderID and the
                    // row from obj. Yes opens the rename dialog again with the current name.
                    if (sendFromRename == msg.arg1) {
                        final View renameItems = (View) msg.obj;
                        Bundle renameBundle_exist = msg.getData();
                        final FileFolderInfo renameInfo_exist = (FileFolderInfo) renameBundle_exist
                                .getSerializable("folderID");
                        AlertDialog.Builder renameDialog = new AlertDialog.Builder(activity);
                        renameDialog.setTitle(activity.getString(R.string.rename_dialog_title));
                        // getIsFile equal to 1 means a file, so the file wording is used; any
                        // other value gets the folder wording.
                        if (1 == renameInfo_exist.getIsFile()) {
                            renameDialog.setMessage(activity
                                .getString(R.string.rename_file_dialog_message));
                        } else {
                            renameDialog.setMessage(activity
                                .getString(R.string.rename_folder_dialog_message));
                        }
                        renameDialog.setNegativeButton(activity.getString(R.string.button_no),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                        renameDialog.setPositiveButton(activity.getString(R.string.button_yes),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    rename(activity, renameInfo_exist, renameItems);
                                }
                            });
                        renameDialog.show();
                    }
                    break;
                case 8:
                    // 帐号被锁定
                    Toast.makeText(activity, activity.getString(R.string.allfile_account_is_locked), Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    Toast.makeText(activity, activity.getString(R.string.allfile_network_inavailable), Toast.LENGTH_SHORT).show();
                    break;
                // The main loader. The curtain goes up and back stays unclickable until
                // showMsgData or exceptionHandlers make it clickable again. The listing is served
                // from the local database when possible and fetched from the server when the cache
                // is stale.
                case UiConstant.GET_FILE_FOLDER_LIST:// 获取新的数据显示(发送给其他的文件的时候到这里)
                    if (View.GONE == loading_ll.getVisibility()) {
                        loading_ll.setVisibility(View.VISIBLE);
                    }
                    if (filelist_title_back_ll.isClickable()) {
                        filelist_title_back_ll.setClickable(false);
                    }
                    boolean isAuto = true;
                    Bundle pullBundler = msg.getData();
                    String pullFolderID = pullBundler.getString("folderID");
                    long currentTimeMills = System.currentTimeMillis();
                    // The last refresh time stored for this folder, in milliseconds; 0 means the
                    // folder has never been fetched.
                    long dbTimeMills = DAOFactory.instance(activity).getFolderDao().getLastRefreshTime(ShareDriveApplication.getInstance().getWnerID(), pullFolderID);
                    // A folder fetched before is shown from the cache at once through
                    // getAllFileList with dir 1, even when a server fetch follows.
                    if (0 != dbTimeMills) {
                        getAllFileList(pullFolderID, 1);
                    }
                    String time = PublicTools.longToString(dbTimeMills);
                    allfile_refresh_root.setLastUpdateTime(time);
                    // 1800000 ms is 30 minutes. For example, a refresh 10 minutes ago gives
                    // 600000, so only the cache is shown; one 40 minutes ago also starts a server
                    // fetch.
                    if (((currentTimeMills - dbTimeMills) > 1800000L || (dbTimeMills == 0))
                        && isAuto) {
                        // The fetch uses dir 25 by default. It switches to dir 1 when the search
                        // tap set fromDir to 1 or when the folder was never fetched.
                        int dir = 25;
                        if(1 == fromDir){
                            dir = 1;
                        }
                        if(0 == dbTimeMills){
                            dir = 1;
                        }
                        fileFolderActions.getAllFileListFromServer(
                            ShareDriveApplication.getInstance().getWnerID(), pullFolderID,
                            shareDriveService, dir);
                    }
                    // itemIDString changes only after the loads have started; they use
                    // pullFolderID directly. changeFolderInfor below reads the new value to
                    // relabel the title bar.
                    if (null != pullFolderID) {
                        itemIDString = pullFolderID;
                    }
                    changeFolderInfor();
                    break;
                // Same re-login on a new thread as case 5.
                case 11:
                    new Thread(new Runnable() {
                        public void run() {
                            if (null != shareDriveService) {
                                shareDriveService.loginIn(
                                    PublicTools.getClientUserName(activity),
                                    PublicTools.getClientUserPassFail(activity), null);
                            }
                        }
                    }).start();
                    break;
                // Remembers the item before the move screen opens. onActivityResult and
                // moveConfirm depend on moveInfo still holding it when the result comes back.
                case UiConstant.MOVE_FILE_FOLDER_ITEM:
                    moveInfo = (FileFolderInfo) msg.obj;
                    startMoveActivity(moveInfo);
                    break;
                // After a successful move the current folder is redrawn from the database. 500 ms
                // later the target folder is sent to the activity as message 0 with arg1 25, and
                // moveParentInfo is cleared before the send.
                case UiConstant.SUCCESS_ON_FILE_FOLDER_REMOVE:
                    getAllFileList(itemIDString, 1);
                    Message amcMsg = new Message();
                    amcMsg.what = 0;
                    amcMsg.arg1 = 25;
                    amcMsg.obj = moveParentInfo;
                    moveParentInfo = null;
                    activityHandler.sendMessageDelayed(amcMsg, 500);
                    break;
                case 22:
                    Toast.makeText(activity, activity.getString(R.string.allfile_notwork_exist),
                            Toast.LENGTH_SHORT).show();
                    break;
                // The entity to rename arrives in the data bundle under rename and the row view in
                // obj; rename() then opens the edit dialog.
                case UiConstant.RENAME_FILEFOLDER_ITEM:
                    Bundle renameBundle = msg.getData();
                    final View renameitem = (View) msg.obj;
                    final FileFolderInfo renameInfo = (FileFolderInfo) renameBundle
                            .getSerializable("rename");
                    rename(activity, renameInfo, renameitem);
                    break;
                // Deletion asks for confirmation first; only the OK button calls delete(), which
                // puts up the curtain.
                case UiConstant.DELETE_FILEFOLDER_ITEM:
                    Bundle deleteBundle = msg.getData();
                    final View deleteitem = (View) msg.obj;
                    final FileFolderInfo deleteInfo = (FileFolderInfo) deleteBundle
                            .getSerializable("delete");
                    // 删除文件或文件夹的提示框
                    final ClouddriveDialog delete = new ClouddriveDialog(activity,
                            R.style.dialog_upload, R.layout.dialog_filedelete);
                    View conventView = delete.getConventView();
                    Button dialog_cancal = (Button) conventView
                            .findViewById(R.id.dialog_add_file_cancal_bt);
                    Button dialog_OK = (Button) conventView
                            .findViewById(R.id.dialog_add_file_ok_bt);
                    TextView dialog_prompt_tv = (TextView) conventView
                            .findViewById(R.id.dialog_prompt_tv);

                    dialog_prompt_tv.setText(activity.getString(R.string.allfile_confirm_delete_filefolder));
                    dialog_cancal.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            delete.dismiss();
                        }
                    });

                    // The dialog is dismissed before delete() starts the worker thread, so it
                    // cannot be confirmed twice.
                    dialog_OK.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            delete.dismiss();
                            delete(activity, deleteInfo, deleteitem);
                        }
                    });
                    delete.show();
                    break;
                // 409 is the HTTP conflict status; here it only shows the name-exists toast for
                // the long duration.
                case 409:
                    Toast.makeText(activity, activity.getString(R.string.allfile_file_exists_name),
                            Toast.LENGTH_LONG).show();
                    break;
                // Cannot reach the server. OK opens LoginActivity without finishing the host
                // activity, and Cancel just closes the dialog.
                case UiConstant.ERROR_OCURRED_CONNECT_SERVER:
                    AlertDialog.Builder serverErrer = new AlertDialog.Builder(activity);
                    serverErrer.setTitle(activity.getString(R.string.rename_dialog_title));
                    serverErrer.setMessage(activity
                            .getString(R.string.allfile_failed_serve_connection_failed));
                    serverErrer.setNegativeButton(activity.getString(R.string.button_cancel),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    serverErrer.setPositiveButton(activity.getString(R.string.button_ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(activity, LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                    serverErrer.show();
                    break;
                // Hides the loading curtain by queuing message HIDE_LODING_PROGREESS, which runs
                // after this case. obj is a map holding LinkInfo and the row view; the row's tag
                // gives the node to share.
                case ClientConfig.SENDFROMSHARELINK:
                	AllFileFragment.this.handler.sendEmptyMessage(UiConstant.HIDE_LODING_PROGREESS);
                	@SuppressWarnings("unchecked")
					HashMap<String,Object> linklMap = (HashMap<String,Object>)msg.obj;
                	LinkInfoV2 infol = (LinkInfoV2)linklMap.get("LinkInfo");
                	ViewHolder viewHolder = (ViewHolder) ((View) linklMap.get("view")).getTag();
                	sendFileLinkPerson(infol,viewHolder.fileInformation);	
                	break;
                // Uploads the paths in obj into folder request_id, with handler passed to the
                // service as the target for its messages.
                case ClientConfig.SENDFROMUPLOADFILE:
                    if (null != shareDriveService) {
                        shareDriveService.uploadFile(request_id,
                                (List<String>) msg.obj, null, handler);
                    }
                    break;
                case UiConstant.NETWORK_OBSTRUCTED:
                    Toast.makeText(activity, activity.getString(R.string.allfile_notwork_obstructed),
                            200).show();
                    break;
                // Hides the curtain. rename() posts this when the new name fails validation.
                case 24:
                    if (loading_ll.getVisibility() == View.VISIBLE) {
                        loading_ll.setVisibility(View.GONE);
                    }
                    break;
                // Shows the news banner and keeps the list in news_List without drawing it. It
                // runs when the service reports a resource change or when arg1 is 200, which
                // getAllFileList sets for dir 25. The list is drawn later by a pull-to-refresh.
                case 25:
                    int dir = msg.arg1;
                    if (shareDriveService.getResourceIsChange() || 200 == dir) {
                        getNewsView();
                        setNews_List((List<FileFolderInfo>) msg.obj);
                    }
                    break;
                // The row's entity arrives under link. setLinkInfo checks on a worker thread
                // whether the node is already linked before getting or creating the link.
                case UiConstant.SET_SHARE_LINK:                	
                	Bundle linkBundle = msg.getData();
                	final View linkitem = (View) msg.obj;
                	FileFolderInfo fileFolderInfo1 = (FileFolderInfo) linkBundle.getSerializable("link");
                	setLinkInfo(activity, fileFolderInfo1, linkitem);
                	break;
                // LinkConfigInfo must be present, because the Boolean is unboxed when
                // shareLinkInfo's boolean parameter is passed and a null value throws
                // NullPointerException.
                case UiConstant.POPUP_SHARE_LINK_UI:
                	Bundle lBundle = msg.getData();
                	final View litem = (View) msg.obj;
                	FileFolderInfo fInfo = (FileFolderInfo)lBundle.getSerializable("FileFolderInfo");
                	LinkInfoV2 info = (LinkInfoV2)lBundle.getSerializable("LinkInfo");
                	Boolean isComplexAccessCode = (Boolean)lBundle.getSerializable("LinkConfigInfo");
                	shareLinkInfo(activity, fInfo, info, litem, isComplexAccessCode);
                	break;
                // Same value as MENU_DIALOG, which the more button posts.
                case 30:
                    initMenuDialog();
                    break;
                case UiConstant.HIDE_LODING_PROGREESS:
                	if (loading_ll.getVisibility() == View.VISIBLE) {
                        loading_ll.setVisibility(View.GONE);
                    }
                	break;
                // Forwards the server's folder information unchanged to the host activity with the
                // same message code.
                case UiConstant.SUCCESS_GET_SERVER_FOLDER_INFOMATION:
                	Message uiHandler = activityHandler.obtainMessage();
                	uiHandler.what = UiConstant.SUCCESS_GET_SERVER_FOLDER_INFOMATION;
                	uiHandler.obj = msg.obj;
                	uiHandler.sendToTarget();
                	break;
				default:
					break;
            }
        }
    };
    /**
     * Receives the item taps from the upload popup's grid. Every message first closes
     * addFileDialog, if there is one. Then what 0 opens the create-folder dialog, and 1, 2 and 3
     * open the picture, document and all-file browsers.
     */
    private Handler uploadWindowHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (addFileDialog != null) {
                addFileDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    createFolder();
                    if (window_upload != null) {
                        window_upload.dismiss();
                    }
                    break;
                // The three browsers use request code 1, so their selections end up in case 1 of
                // onActivityResult and are uploaded there.
                case 1:
                    Intent dataPicture = new Intent();
                    dataPicture.setClass(activity, FileBrowserPictureActivity.class);
                    startActivityForResult(dataPicture, 1);
                    if (window_upload != null) {
                        window_upload.dismiss();
                    }
                    break;
                case 2:
                    Intent dataDocument = new Intent();
                    dataDocument.setClass(activity, FileBrowserDocumentActivity.class);
                    startActivityForResult(dataDocument, 1);
                    if (window_upload != null) {
                        window_upload.dismiss();
                    }
                    break;
                case 3:
                    Intent dataAllFile = new Intent();
                    dataAllFile.setClass(activity, FileBrowserAllFileActivity.class);
                    startActivityForResult(dataAllFile, 1);
                    if (window_upload != null) {
                        window_upload.dismiss();
                    }
                    break;
                default:
                    break;
            }

        }

    };
    /**
     * Receives the online or offline state broadcast. Status code 0 shows the offline banner with
     * its text, 1 hides it, and a missing extra (-1) or any other value changes nothing.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int code = intent.getIntExtra("statecode", -1);
            if (code == 0) {
                LogUtil.i(TAG, "network stateReceiver:offline");
                state_re.setVisibility(View.VISIBLE);
                state_te.setText(activity.getString(R.string.allfile_offline_status));

            }
            if (1 == code) {
                LogUtil.i(TAG, "network stateReceiver:online");
                state_re.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Builds and shows the news dialog only when the passed dialog is null. Closing it in any way
     * posts resource as message REFRESH_FILELIST_UI_VIEW, which redraws the list.
     */
    public void initNewsDialog(final List<FileFolderInfo> resource, ClouddriveDialog newsDialog) {

        if (null == newsDialog) {

            newsDialog = new ClouddriveDialog(activity, R.style.dialog_menu_theme,
                    R.layout.window_news);
            newsDialog.setHeigth(LayoutParams.WRAP_CONTENT);
            newsDialog.setWidth(LayoutParams.MATCH_PARENT);
            newsDialog.setCancelable(false);
            newsDialog.setCanceledOnTouchOutside(true);

            newsDialog.show();
            // The listener is attached after show() but before any dismissal, so closing the
            // dialog by any route redraws the list from resource.
            newsDialog.setOnDismissListener(new OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    Message msg = new Message();
                    msg.what = UiConstant.REFRESH_FILELIST_UI_VIEW;
                    msg.obj = resource;
                    handler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * A fresh menu is built on each call. Its arrows reflect the stored sort field and direction
     * from PublicTools, and its items lead to add file, add folder, the three sorts and the
     * translate screen.
     */
    public void initMenuDialog() {
        final ClouddriveDialog menuDialog = new ClouddriveDialog(activity,
                R.style.dialog_menu_theme, R.layout.dialog_menu);
        menuDialog.setHeigth(LayoutParams.WRAP_CONTENT);
        menuDialog.setWidth(LayoutParams.MATCH_PARENT);
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
        View conventView = menuDialog.getConventView();
        RelativeLayout addFile = (RelativeLayout) conventView.findViewById(R.id.add_lin);
        RelativeLayout addFolder = (RelativeLayout) conventView.findViewById(R.id.add_folder_lin);
        RelativeLayout rangeByTime = (RelativeLayout) conventView
                .findViewById(R.id.range_time_lin);
        RelativeLayout rangeBySize = (RelativeLayout) conventView
                .findViewById(R.id.range_size_lin);
        RelativeLayout rangeByName = (RelativeLayout) conventView
                .findViewById(R.id.range_name_lin);
        RelativeLayout translateList = (RelativeLayout) conventView
                .findViewById(R.id.translate_list_lin);
        final ImageView rangeByTime_Img = (ImageView) conventView
                .findViewById(R.id.range_time_img);
        final ImageView rangeBySize_Img = (ImageView) conventView
                .findViewById(R.id.range_size_img);
        final ImageView rangeByName_Img = (ImageView) conventView
                .findViewById(R.id.range_name_img);
        LinearLayout linearLayout = (LinearLayout) conventView.findViewById(R.id.meun_bg_loaves_ll);
        // Any stored field other than name or size, including modifiedAt and an unset value, marks
        // the time item as active.
        String orderBy = PublicTools.getOrderBy(activity);
        String des = PublicTools.getDes(activity);
        // 初始化显示升降序
        rangeBySize_Img.setVisibility(View.INVISIBLE);
        rangeByName_Img.setVisibility(View.INVISIBLE);
        rangeByTime_Img.setVisibility(View.INVISIBLE);
        if ("name".equals(orderBy)) {
            rangeByName_Img.setVisibility(View.VISIBLE);
            if ("DESC".equals(des)) {
                rangeByName_Img.setImageResource(R.mipmap.order_down);
            } else {
                rangeByName_Img.setImageResource(R.mipmap.order_up);
            }
        } else if ("size".equals(orderBy)) {
            rangeBySize_Img.setVisibility(View.VISIBLE);
            if ("DESC".equals(des)) {
                rangeBySize_Img.setImageResource(R.mipmap.order_down);
            } else {
                rangeBySize_Img.setImageResource(R.mipmap.order_up);
            }
        } else {
            rangeByTime_Img.setVisibility(View.VISIBLE);
            if ("DESC".equals(des)) {
                rangeByTime_Img.setImageResource(R.mipmap.order_down);
            } else {
                rangeByTime_Img.setImageResource(R.mipmap.order_up);
            }
        }
        // Replaces the menu with the add-file dialog, placed at offset (0, 80) and as wide as the
        // display. dialogAddfileClick must come after the assignment because it reads
        // addFileDialog.
        addFile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
                AllFileFragment.this.addFileDialog = new ClouddriveDialog(activity,
                        R.style.dialog_upload, R.layout.dialog_addfile);
                addFileDialog.setPosition(0, 80);
                WindowManager windowManager = activity.getWindowManager();
                @SuppressWarnings("deprecation")
                Display display = windowManager.getDefaultDisplay();
                addFileDialog.setWidth(display.getWidth());
                addFileDialog.show();
                dialogAddfileClick();
            }
        });
        addFolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
                createFolder();
            }
        });
        rangeByTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                menuDialog.dismiss();
                ShareDriveApplication.getInstance().setMyCloudDrivePage(0);
                // Each sort tap flips the stored direction, whichever field was active before;
                // anything other than DESC becomes DESC. So with name DESC active, tapping size
                // gives size ASC. The folder is then reloaded through message GET_FILE_FOLDER_LIST
                // with the new order.
                String des = PublicTools.getDes(activity);
                if ("DESC".equals(des)) {
                    PublicTools.setDes(activity, "ASC");
                } else {
                    PublicTools.setDes(activity, "DESC");
                }
                PublicTools.setOrderBy(activity, "modifiedAt");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("folderID", itemIDString);
                bundle.putBoolean("isAuto", false);
                msg.setData(bundle);
                msg.what = UiConstant.GET_FILE_FOLDER_LIST;
                handler.sendMessage(msg);
                // The arrow is updated from the newly stored direction. The menu itself has
                // already been dismissed at this point.
                des = PublicTools.getDes(activity);
                if ("DESC".equals(des)) {
                    rangeByTime_Img.setImageResource(R.mipmap.order_down);
                } else {
                    rangeByTime_Img.setImageResource(R.mipmap.order_up);
                }
                rangeByTime_Img.setVisibility(View.VISIBLE);
            }
        });
        // Same toggle-and-reload steps as the time item, with size as the stored field.
        rangeBySize.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                menuDialog.dismiss();
                ShareDriveApplication.getInstance().setMyCloudDrivePage(0);
                String des = PublicTools.getDes(activity);
                if ("DESC".equals(des)) {
                    PublicTools.setDes(activity, "ASC");
                } else {
                    PublicTools.setDes(activity, "DESC");
                }
                PublicTools.setOrderBy(activity, "size");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("folderID", itemIDString);
                bundle.putBoolean("isAuto", false);
                msg.setData(bundle);
                msg.what = UiConstant.GET_FILE_FOLDER_LIST;
                handler.sendMessage(msg);
                des = PublicTools.getDes(activity);
                if ("DESC".equals(des)) {
                    rangeBySize_Img.setImageResource(R.mipmap.order_down);
                } else {
                    rangeBySize_Img.setImageResource(R.mipmap.order_up);
                }
                rangeBySize_Img.setVisibility(View.VISIBLE);
            }
        });
        // Same toggle-and-reload steps as the time item, with name as the stored field.
        rangeByName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                menuDialog.dismiss();
                ShareDriveApplication.getInstance().setMyCloudDrivePage(0);
                String des = PublicTools.getDes(activity);
                if ("DESC".equals(des)) {
                    PublicTools.setDes(activity, "ASC");
                } else {
                    PublicTools.setDes(activity, "DESC");
                }
                PublicTools.setOrderBy(activity, "name");
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("folderID", itemIDString);
                bundle.putBoolean("isAuto", false);
                msg.setData(bundle);
                msg.what = UiConstant.GET_FILE_FOLDER_LIST;
                handler.sendMessage(msg);
                des = PublicTools.getDes(activity);
                if ("DESC".equals(des)) {
                    rangeByName_Img.setImageResource(R.mipmap.order_down);
                } else {
                    rangeByName_Img.setImageResource(R.mipmap.order_up);
                }
                rangeByName_Img.setVisibility(View.VISIBLE);
            }
        });
        // The menu's background layout closes the menu when tapped.
        linearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });
        // Opens the translate screen with request code 6. Its result goes through
        // onActivityResult, where only the result-code switch could act on it.
        translateList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent translateActvity = new Intent();
                translateActvity.setClass(activity, TranslateActivity.class);
                startActivityForResult(translateActvity, 6);
                menuDialog.dismiss();
            }
        });
    }

    /**
     * Opens the name dialog for a new folder under request_id. The request itself runs on a worker
     * thread, and its outcome comes back through fileFolderActions' handlers.
     */
    public void createFolder() {
        final ClouddriveDialog createFolder = new ClouddriveDialog(activity,
                R.style.dialog_upload, R.layout.window_dialog_create_folder);
        View conventView = createFolder.getConventView();
        Button confirm_btn = (Button) conventView.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) conventView.findViewById(R.id.cancle_btn);
        TextView tittleText = (TextView) conventView.findViewById(R.id.tittle_tv);
        final EditText input_et = (EditText) conventView.findViewById(R.id.inputText_et);
        tittleText.setText(activity.getString(R.string.create_folder));
        // 取消按钮
        cancle_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling also hides any curtain that was already up.
                createFolder.dismiss();
                if (loading_ll.getVisibility() == View.VISIBLE) {
                    loading_ll.setVisibility(View.GONE);
                }
            }
        });
        // 确定按钮
        confirm_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast double taps are dropped so one confirmation cannot create two folders.
                if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
                    if (ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
                        if (View.GONE == loading_ll.getVisibility()) {
                            loading_ll.setVisibility(View.VISIBLE);
                        }
                    }
                    createFolder.dismiss();
                    // When offline, the dialog closes with a toast and no request is made; the
                    // curtain was never shown in that state.
                    if (!ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
                        Toast.makeText(activity, activity.getString(R.string.allfile_search_is_not_vailible),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // An invalid name gives a toast and then a fresh, empty dialog, so the
                        // typed text is lost.
                        if (!NameUtils.isValidFileName(input_et.getText().toString())) {
                            Toast.makeText(activity, activity.getString(R.string.allfile_file_name_not_standard),
                                    Toast.LENGTH_SHORT).show();
                            if (loading_ll.getVisibility() == View.VISIBLE) {
                                loading_ll.setVisibility(View.GONE);
                            }
                            createFolder();
                        } else {
                            final FolderCreateRequest request = new FolderCreateRequest();
                            request.setName(input_et.getText().toString());
                            // The parent is request_id, the folder the fragment was opened with.
                            request.setParent(request_id);
                            new Thread(new Runnable() {
                                public void run() {
                                    if (null != shareDriveService) {
                                        fileFolderActions.createFolder(
                                            ShareDriveApplication.getInstance().getWnerID(),
                                            shareDriveService, request);
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
        });
        createFolder.show();
        // Brings up the keyboard for the name field once the dialog is showing.
        PublicTools.showKey(input_et, activity);
    }

    /**
     * Opens the rename dialog filled with the item's current name. The file or folder is then
     * renamed on a worker thread, and the outcome comes back through fileFolderActions, which gets
     * the row view to update.
     */
    private void rename(final Context context, final FileFolderInfo fileInformation,
            final View item) {
        // The name shown comes from the local folder or file table when it has one, because it can
        // be newer than the entity in the row. Otherwise the entity's own name is used.
        String name = fileInformation.getName();
        if (0 == fileInformation.getIsFile()) {
            FolderInfo folderInfo = DAOFactory.instance(context).getFolderDao().getFolderById(fileInformation);
            if (null != folderInfo && null != folderInfo.getName()) {
                name = folderInfo.getName();
            }
        } else {
            FileFolderInfo fileInfo = DAOFactory.instance(context).getFileDao().getFile(fileInformation);
            if (null != fileInfo && null != fileInfo.getName()) {
                name = fileInfo.getName();
            }
        }
        final String names = name;
        final ClouddriveDialog rename = new ClouddriveDialog(activity, R.style.dialog_upload,
                R.layout.window_dialog_create_folder);
        View conventView = rename.getConventView();
        Button confirm_btn = (Button) conventView.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) conventView.findViewById(R.id.cancle_btn);
        TextView tittleText = (TextView) conventView.findViewById(R.id.tittle_tv);
        final EditText rename_et = (EditText) conventView.findViewById(R.id.inputText_et);
        // The whole name is selected so typing replaces it.
        rename_et.setText(name);
        rename_et.selectAll();
        tittleText.setText(activity.getString(R.string.rename_title));

        cancle_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rename.dismiss();
                if (loading_ll.getVisibility() == View.VISIBLE) {
                    loading_ll.setVisibility(View.GONE);
                }
            }
        });
        confirm_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (View.GONE == loading_ll.getVisibility()) {
                    loading_ll.setVisibility(View.VISIBLE);
                }
                rename.dismiss();
                // The input is trimmed before validation and comparison, so padding alone does not
                // count as a new name.
                final String newName = rename_et.getText().toString().trim();
                if (NameUtils.isValidFileName(newName)) {
                    // An unchanged name only shows a toast and hides the curtain; no request is
                    // sent.
                    if (newName.equals(names)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("folderID", fileInformation.getParent());
                        Toast.makeText(activity, activity.getString(R.string.rename_filefolder_nochange),
                                Toast.LENGTH_SHORT).show();
                        if (loading_ll.getVisibility() == View.VISIBLE) {
                            loading_ll.setVisibility(View.GONE);
                        }
                    } else {
                        activity.getSharedPreferences("settings", Context.MODE_APPEND);
                        // getIsFile equal to 1 sends the file rename request; any other value
                        // renames a folder.
                        new Thread(new Runnable() {
                            public void run() {
                                if (1 == fileInformation.getIsFile()) {
                                    if (null != shareDriveService) {
                                        fileFolderActions.renameFile(shareDriveService, newName, fileInformation,
                                            item);
                                    }
                                } else {
                                    if (null != shareDriveService) {
                                        fileFolderActions.renameFolder(shareDriveService, newName, fileInformation,
                                            item);
                                    }
                                }
                            }
                        }).start();
                    }
                } else {
                    // An invalid name sends message 24, which only hides the curtain. No toast is
                    // shown and the dialog is not reopened.
                    Message msg = new Message();
                    msg.what = 24;
                    handler.sendMessage(msg);
                }
            }
        });
        rename.show();
        PublicTools.showKey(rename_et, context);
    }

    /**
     * Files and folders take different paths. Files go through deleteFile, whose outcome
     * fileFolderActions reports. Folders are deleted asynchronously with deleteHandler, which turns
     * success into case SUCCESS_ON_FILE_FOLDER_INFO_CHANGED and a 404 into case 4, both carrying
     * sendFromDelete and the row View. Other folder failures are passed to exceptionHandlers.
     */
    private void delete(Context context,final FileFolderInfo fileInformation, final View item) {
        // The curtain goes up before the worker starts. The handler messages for success, case 4
        // and exceptionHandlers each hide it again.
        if (View.GONE == loading_ll.getVisibility()) {
            loading_ll.setVisibility(View.VISIBLE);
        }
        final AsyncTaskHandler deleteHandler = new AsyncTaskHandler() {
            
            @Override
            public void onExecuting() {

            }
            
            @Override
            public void onSuccess() {
                Message msg = new Message();
                msg.what = UiConstant.SUCCESS_ON_FILE_FOLDER_INFO_CHANGED;
                msg.arg1 = sendFromDelete;
                msg.obj = item;
                handler.sendMessage(msg);
            }
            
            @Override
            public void onFailure(ClientException exception) {
                if (exception.getStatusCode() == 404) {
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    msg.arg1 = sendFromDelete;
                    msg.obj = item;
                    msg.sendToTarget();
                } else {
                    Message msg = exceptionHandlers.obtainMessage();
                    msg.what = exception.getStatusCode();
                    msg.arg1 = sendFromDelete;
                    msg.obj = exception;
                    msg.sendToTarget();
                }
            }
        };
        new Thread(new Runnable() {
            public void run() {
                if (null != shareDriveService) {
                    // The type check uses FileType.File.value() here, while rename and moveConfirm
                    // compare getIsFile with 1.
                    if (FileType.File.value() == fileInformation.getIsFile()) {
                        LogUtil.i(TAG, ("start delete file.."));
                        fileFolderActions.deleteFile(shareDriveService, fileInformation, item);
                    } else {
                        LogUtil.i(TAG, ("start delete folder.."));
                        fileFolderActions.deleteFolderAsync(shareDriveService, fileInformation, deleteHandler, item);
                    }
                }
            }
        }).start();
    }
    /**
     * Public shortcut that reloads the folder currently on screen from the database, with dir
     * selecting the handler case as in the private overload.
     */
    public void getAllFileList(int dir){
        getAllFileList(itemIDString, dir);
    }
    /**
     * 获取文件列表;
     * 
     * @param folderID
     */
    private void getAllFileList(final String folderID, final int dir) {

        // Reads the folder from the local database on a worker thread and reports back through
        // handler. The dir argument becomes msg.what, so it selects the handler case. 1 redraws the
        // list in case REFRESH_FILELIST_UI_VIEW. 25 goes to case 25 with arg1 set to 200, which
        // makes that case show the news banner whether or not the service reports a change.
        new Thread(new Runnable() {
            // msg and the list are fields of the Runnable, so the catch block can still fill and
            // send the same message.
            Message msg = new Message();
            List<FileFolderInfo> fileFolderList = new ArrayList<FileFolderInfo>();

            @Override
            public void run() {
                try {
                    // With a null service, msg is sent unfilled as what 0. Case 0 then finds no
                    // folderID in its empty bundle and leaves itemIDString as it is.
                    if (null != shareDriveService) {
                        fileFolderList = shareDriveService.getFileFolderListFromDB(activity,
                                ShareDriveApplication.getInstance().getWnerID(), folderID,
                                PublicTools.getDes(activity), PublicTools.getOrderBy(activity),
                                handler);
                        msg.obj = fileFolderList;
                        // arg1 200 is what makes case 25 show the news banner even when the
                        // service reports no change.
                        if (25 == dir) {
                            msg.arg1 = 200;
                        }
                        msg.what = dir;
                        LogUtil.i(TAG, "[getAllFileList]size:" + fileFolderList.size());
                    }
                } catch (ClientException e) {
                    // A failed database read still redraws through case REFRESH_FILELIST_UI_VIEW.
                    // The list is the empty one created with the Runnable, because the assignment
                    // above never completed.
                    msg.obj = fileFolderList;
                    msg.what = UiConstant.REFRESH_FILELIST_UI_VIEW;
                    LogUtil.e(TAG, "[getAllFileList]e:" + e.getStatusCode());
                }
                // Sent from the worker thread; handler runs the case on its own thread.
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Shows the back arrow everywhere except the root "0".
     */
    private void isIdenticalMethod(String folderID) {
        if ("0".equals(folderID)) {
            allfile_back_mi.setVisibility(View.GONE);
        } else {
            allfile_back_mi.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the whole visible list with fileFolderList, which becomes the currentRsource that
     * case SUCCESS_ON_FILE_FOLDER_INFO_CHANGED later edits. A null or empty list shows the
     * empty-folder image instead; it is kept in emptyImg so case
     * SUCCESS_ON_FILE_FOLDER_INFO_CHANGED can remove it. The method also ends any pull-to-refresh,
     * sets whether back is clickable, and hides the loading curtain and news banner.
     */
    @SuppressLint("ResourceAsColor")
    private synchronized void showMsgData(List<FileFolderInfo> fileFolderList) {
        // The list is stored before it is checked, so currentRsource may be null or empty after an
        // empty result.
        currentRsource = fileFolderList;
        allfile_scrollview.removeAllItem();
        emptyImg = null;
        // A non-empty list gets a new adapter, and notifyAllItem builds the rows from it.
        if (null != fileFolderList && fileFolderList.size() > 0) {
            BaseAdapter mAdapter = new MyFileListAdapter(activity,handler,fileFolderList,shareDriveService);
            allfile_scrollview.setAdptor(mAdapter);

            allfile_scrollview.notifyAllItem();
            Log.d("list01", "size:" + mAdapter.getCount());
        } else {
            // The empty image is kept in emptyImg so a later create, delete or upload change can
            // take it out again.
            emptyImg = new ImageView(activity);
            emptyImg.setBackgroundResource(R.mipmap.no_allfile_no_file_bg);
            allfile_scrollview.resetList();
            allfile_layout.addView(emptyImg);
        }

        // Only a pull-to-refresh stamps the header time. When the folder has no stored refresh
        // time, the current time is shown.
        if (isDraging) {
            long updateTime = DAOFactory.instance(activity).getFolderDao().getLastRefreshTime(ShareDriveApplication.getInstance().getWnerID(), itemIDString);
            if (0 == updateTime) {
                updateTime = System.currentTimeMillis();
            }
            String time = PublicTools.longToString(updateTime);
            allfile_refresh_root.setLastUpdateTime(time);
            allfile_refresh_root.finishRefresh();
            isDraging = false;
        }
        // Back is clickable only below the root. This is one of the two places, with
        // exceptionHandlers, that turn it back on after a load.
        if ("0".equals(this.itemIDString)) {
            filelist_title_back_ll.setClickable(false);
        } else if (!filelist_title_back_ll.isClickable()) {
            filelist_title_back_ll.setClickable(true);
        }
        if (loading_ll.getVisibility() == View.VISIBLE) {
            loading_ll.setVisibility(View.GONE);
        }
        // Drawing a list always clears the news banner, because the banner's list has now been
        // shown or replaced.
        if (movenews_lin.getVisibility() == View.VISIBLE) {
            movenews_lin.setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty name does nothing. Results are posted as DISPLAY_FILELIST_UI_VIEW; any
     * exception is only logged and the list stays as it is.
     */
    public void search(final String name) {

        if (null != name && !"".equals(name)) {
            new Thread(new Runnable() {
                // Runs the database search on a worker thread. Nothing is posted when the service
                // is null.
                Message msg = new Message();

                @Override
                public void run() {
                    try {
                        if (null != shareDriveService) {
                            List<FileFolderInfo> allFileList = shareDriveService.searchInDB(
                                    ShareDriveApplication.getInstance().getWnerID(), name,activity);
                            Log.d("list01", "size:" + allFileList.size());
                            msg.what = UiConstant.DISPLAY_FILELIST_UI_VIEW;
                            msg.obj = allFileList;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.e(TAG, "statueCode:" + e.toString());
                    }
                }
            }).start();
        }

    }

    /**
     * Labels the title bar from the local folder table. The title shows the parent folder's name
     * and the second label shows the current folder's name. For example, folder 42 named Photos
     * with parent 7 named Docs shows Docs and Photos, with the back arrow visible.
     */
    private void changeFolderInfor() {
        String lastFolderName = activity.getString(R.string.my_cloud_drive);
        String currentFolderName = "";

        // 先通过itemIDStirng 获取当前路径，首先是当前的路径的文件夹名字，还有就是当前文件返回上级文件的ID值。
        if (null != DAOFactory.instance(activity).getFolderDao().getFolderById(ShareDriveApplication.getInstance().getWnerID(), itemIDString)) {
            LogUtil.e(TAG, "currentFolder is not null");
            // The same folder record is fetched three times, once each for the null check, the
            // parent id and the name.
            String parentFolderId = DAOFactory.instance(activity).getFolderDao().getFolderById(ShareDriveApplication.getInstance().getWnerID(),
                    itemIDString).getParent();
            currentFolderName = DAOFactory.instance(activity).getFolderDao().getFolderById(ShareDriveApplication.getInstance().getWnerID(),
                    itemIDString).getName();
            // A parent of "0" means the folder sits directly under the root, so my_cloud_drive is
            // the title. A parent missing from the table also leaves that default in place.
            if ("0".equals(parentFolderId)) {
                lastFolderName = getString(R.string.my_cloud_drive);
            } else {
                FileFolderInfo dbFolderInfo = DAOFactory.instance(activity).getFolderDao().getFolderById(ShareDriveApplication.getInstance().getWnerID(),
                        parentFolderId);
                if (null != dbFolderInfo) {
                    lastFolderName = dbFolderInfo.getName();
                }
            }
        } else {
            LogUtil.e(TAG, "currentFolder is null");
        }

        // At the root the title image is shown and the second label is cleared; below the root the
        // image is hidden.
        if ("0".equals(this.itemIDString)) {
            filelist_tittle_text.setText(lastFolderName);
            filelist_tittle_img.setVisibility(View.VISIBLE);
            current_folder_text.setText("");
        } else {
            // 返回的上一级文件的文件名称
            filelist_tittle_text.setText(lastFolderName);
            filelist_tittle_img.setVisibility(View.GONE);
            // 当前文件路径的文件夹名字
            current_folder_text.setText(currentFolderName);
        }
        isIdenticalMethod(itemIDString);
    }

    /**
     * Used by the 401 and 403 hooks of exceptionHandlers. It opens the login screen and finishes
     * the host activity, so the user cannot return to the file list with Back.
     */
    private void returnToLoginActivity() {
        Intent intent = new Intent();
        intent.setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Public entry for uploading local paths, using the same call as case 1 of onActivityResult.
     */
    public void uplodFile(List<String> resultUrlList) {
        fileFolderActions.uploadFileOrinitLogin(shareDriveService, resultUrlList);
    }

    /**
     * addFileDialog must already be set, because its content view is read at once. Both picker
     * buttons use request code 1, so their results upload through onActivityResult.
     */
    public void dialogAddfileClick() {
        View conventView = addFileDialog.getConventView();

        Button dialog_add_file = (Button) conventView.findViewById(R.id.dialog_add_file);
        Button dialog_add_photo = (Button) conventView.findViewById(R.id.dialog_add_photo);
        Button dialog_addfile_cancel = (Button) conventView.findViewById(R.id.dialog_addfile_cancel);
        dialog_add_file.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dataAllFile = new Intent();
                dataAllFile.setClass(activity, FileBrowserAllFileActivity.class);
                startActivityForResult(dataAllFile, 1);
                if (addFileDialog != null) {
                    addFileDialog.dismiss();
                }
            }
        });
        dialog_add_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dataPicture = new Intent();
                dataPicture.setClass(activity, FileBrowserPictureActivity.class);
                startActivityForResult(dataPicture, 1);
                if (addFileDialog != null) {
                    addFileDialog.dismiss();
                }
            }
        });
        dialog_addfile_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addFileDialog != null) {
                    addFileDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns the name captured in onAttach: the all_entity name or my_cloud_drive.
     */
    @Override
    public String getParent() {
        return returnParent;
    }

    /**
     * Shows the news banner; case 25 calls it before storing the list the banner stands for.
     */
    public void getNewsView() {
        if (View.GONE == movenews_lin.getVisibility()) {
            movenews_lin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A new thread calls setBack(true) and sends message 12 with arg1 1 to the activity after 150
     * ms. When activityHandler is null, nothing happens.
     */
    @Override
    public void onDataLoaded() {
        new Thread(new Runnable() {
            public void run() {
                if (null != activityHandler) {
                    setBack(true);
                    Message dissMissMsg = new Message();
                    dissMissMsg.what = 12;
                    dissMissMsg.arg1 = 1;
                    activityHandler.sendMessageDelayed(dissMissMsg, 150);
                }
            }
        }).start();
    }

    public void moveConfirm() {
        // Runs on a worker thread; the outcome comes back through the handlers given to
        // fileFolderActions in initData. moveInfo must have been set by case MOVE_FILE_FOLDER_ITEM,
        // otherwise nothing happens.
        new Thread(new Runnable() {
            public void run() {
                // Both ids default to "0". For example, an item with no parent and no chosen
                // target gives "0" and "0", which counts as an unchanged target.
                String oldParentId = "0";
                String moveCurrentParenId = "0";
                if (null != moveInfo) {
                    moveInfo.getId();
                    if (null != moveInfo.getParent()) {
                        oldParentId = moveInfo.getParent();
                    }
                    if (null != moveParentInfo) {
                        moveCurrentParenId = moveParentInfo.getId();
                    }
                    LogUtil.d(TAG, "{(move):[oldParentId: " + oldParentId + ""
                            + ",newParenId: " + moveCurrentParenId + "]}");
                    // Moving into the folder the item is already in is refused here. Message
                    // FILEPATH_NOT_CHANGE makes exceptionHandlers show the target-unchanged toast
                    // and clear the loading curtain that onActivityResult put up.
                    if (null != oldParentId && null != moveCurrentParenId
                            && moveCurrentParenId.equals(oldParentId)) {
                        exceptionHandlers.sendEmptyMessage(ClientConfig.FILEPATH_NOT_CHANGE);
                        return;
                    }
                    // getIsFile equal to 1 moves a file; any other value moves a folder.
                    if (1 == moveInfo.getIsFile()) {
                        if (null != shareDriveService) {
                            fileFolderActions.removeFile(shareDriveService, moveInfo,
                                moveParentInfo);
                        }
                    } else {
                        if (null != shareDriveService) {
                            fileFolderActions.removeFolder(shareDriveService, moveInfo,
                                moveParentInfo);
                        }
                    }
                }
            }
        }).start();

    }

    public void moveCancle() {}

    /**
     * The item travels under the bundle extra moveItem with key exinfo. Request code 1 is shared
     * with the file pickers, so onActivityResult recognises the move only by result codes 4 and 5.
     */
    public void startMoveActivity(FileFolderInfo moveInfo) {
        Intent intent = new Intent();
        intent.setClass(activity, AllFileMoveActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("exinfo", moveInfo);
        intent.putExtra("moveItem", bundle);
        startActivityForResult(intent, 1);
        // The slide animation is applied after startActivityForResult, as
        // overridePendingTransition must follow the start call.
        activity.overridePendingTransition(R.anim.slide_in_from_right,
            R.anim.slide_out_to_left);
    }
	/**
	 * Puts up the curtain and, on a worker thread, asks whether the node already has a link. State
	 * 0 gets the existing link, state 1 creates one, and any other value is logged and nothing
	 * more happens.
	 */
	private void setLinkInfo(final Context context, final FileFolderInfo fileInformation,
			final View item) {
		if (View.GONE == loading_ll.getVisibility()) {
			loading_ll.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {
			public void run() {
				if (null != shareDriveService) {
					int shared_state = fileFolderActions.getNodeLinkedState(shareDriveService, fileInformation, item);
					if (0 == shared_state) {
						LogUtil.i(TAG, ("start getLink.."));
						fileFolderActions.getLink(shareDriveService, fileInformation, item);
					}else{
						if(1 == shared_state){
							LogUtil.i(TAG, ("start createLink.."));
							fileFolderActions.createLink(shareDriveService, fileInformation, item);
						}else{
							LogUtil.e(TAG, "unknown error occured when get shared state");
						}
					}
				}
			}
		}).start();
	}
    /**
     * Shows the link dialog for info and builds the access-settings dialog behind it. Saving the
     * settings or confirming sends a LinkCreateRequestV2 on a worker thread; the link dialog's own
     * labels are updated from the chosen settings before the request is sent.
     */
    private void shareLinkInfo(final Context context, final FileFolderInfo fileInformation,
			LinkInfoV2 info, final View item, final boolean isComplexAccessCode) {
		SharedPreferences settings = activity.getSharedPreferences("settings",
				Context.MODE_APPEND);
		// A blank SERVER_ADDRESS setting falls back to ClientConfig.SERVICEADD. The link is that
		// address, then /p/, then the link id: address A and id X give A/p/X.
		String address = settings.getString("SERVER_ADDRESS", "");
		if (address.trim().equals("")) {
			address = ClientConfig.SERVICEADD;
		}
		StringBuffer tmp = new StringBuffer(address);
		tmp.append("/").append("p").append("/")
				.append(info.getId());
		final String linkUrl = tmp.toString();
		String plainAccessCode = info.getPlainAccessCode();
		java.lang.Long effectiveAt = info.getEffectiveAt();
		java.lang.Long expireAt = info.getExpireAt();
		final ClouddriveDialog linkDialog = new ClouddriveDialog(activity,
				R.style.dialog_upload, R.layout.window_dialog_link);
		View conventView = linkDialog.getConventView();
		linkDialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (null != loading_ll){
					loading_ll.setVisibility(View.GONE);
				}
			}
		});
		View copy_btn = conventView.findViewById(R.id.copy_link_address);
		Button confirm_btn = (Button) conventView.findViewById(R.id.confirm_btn);
		Button cancle_btn = (Button) conventView.findViewById(R.id.cancle_btn);
		Button delete_link_btn = (Button) conventView.findViewById(R.id.delete_link_btn);
		TextView access_modify_btn = (TextView) conventView.findViewById(R.id.access_modify_btn);
		TextView accessControlLabel = (TextView) conventView.findViewById(R.id.control_label);
		TextView accessCodeLabelView = (TextView) conventView.findViewById(R.id.access_code_text);
		TextView dateLimitLabelView = (TextView) conventView.findViewById(R.id.date_limit_text);
		final EditText address_et = (EditText) conventView.findViewById(R.id.link_address);
		address_et.setText(linkUrl);
		// A null key listener makes the address field read-only, while its text can still be
		// selected.
		address_et.setKeyListener(null);
		// The public label is set only when there is no access code and no start date. Otherwise
		// the label keeps its layout text until the settings are saved.
		if(StringUtil.isBlank(plainAccessCode) && (effectiveAt == null)){
			accessControlLabel.setText(this.activity.getString(R.string.access_limit) + this.activity.getString(R.string.access_public));
		}
		if(StringUtil.isNotBlank(plainAccessCode)){
			accessCodeLabelView.setText(this.activity.getString(R.string.is_control) + plainAccessCode);
		}else{
			accessCodeLabelView.setText("");
		}
		// Times are formatted as yyyy-MM-dd HH:mm in the device's time zone. A start with no end
		// is shown as lasting forever.
		if (effectiveAt != null){
			StringBuffer tipBuffer = new StringBuffer();
			SimpleDateFormat    sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
			tipBuffer.append(this.activity.getString(R.string.link_valid_date));
			tipBuffer.append(sdf.format(new Date(effectiveAt.longValue())));
			if (expireAt != null){
				tipBuffer.append(this.activity.getString(R.string.to));
				tipBuffer.append(sdf.format(new Date(expireAt.longValue())));
			}else{
				tipBuffer.append(this.activity.getString(R.string.to) + " " + this.activity.getString(R.string.forever));
			}
			dateLimitLabelView.setText(tipBuffer.toString());
		}else{
			dateLimitLabelView.setText("");
		}
		
		
		// The settings dialog is only built here; access_modify_btn shows it. Its controls start
		// from the link's current code and dates.
		final ClouddriveDialog linkControlDialog = new ClouddriveDialog(activity,
				R.style.dialog_upload, R.layout.window_dialog_link_control);
		View linkControlView = linkControlDialog.getConventView();
		final CheckBox codeControl = (CheckBox) linkControlView.findViewById(R.id.is_control);
		final CheckBox dateControl = (CheckBox) linkControlView.findViewById(R.id.date_control);
		final Button refresh_btn = (Button) linkControlView.findViewById(R.id.fresh_control_code);
		final Button cancle_control_btn = (Button) linkControlView.findViewById(R.id.cancle_control_btn);
		final Button save_control_btn = (Button) linkControlView.findViewById(R.id.save_control_btn);
		final EditText access_code_control = (EditText) linkControlView.findViewById(R.id.access_code_control);
		final EditText beginValidTime = (EditText) linkControlView.findViewById(R.id.beginValidTime);
		final EditText endValidTime = (EditText) linkControlView.findViewById(R.id.endValidTime);
		final TextView toView = (TextView) linkControlView.findViewById(R.id.date_range_label);
		// With an existing code, the field shows it and the box is checked. The regenerate button
		// appears only for complex access codes.
		if(StringUtil.isNotBlank(plainAccessCode)){
			access_code_control.setText(plainAccessCode);
			codeControl.setChecked(true);
			access_code_control.setVisibility(View.VISIBLE);
			if (isComplexAccessCode){
				refresh_btn.setVisibility(View.VISIBLE);
			}else{
				refresh_btn.setVisibility(View.INVISIBLE);
			}
		}else{
			codeControl.setChecked(false);
			access_code_control.setVisibility(View.INVISIBLE);
			access_code_control.setText("");
			refresh_btn.setVisibility(View.INVISIBLE);
		}
		// Complex codes cannot be typed, only regenerated; simple codes are typed and checked on
		// save with LinkAccessCodeUtil.isValidAccessCode.
		if (isComplexAccessCode){
			access_code_control.setFocusable(false); 
			access_code_control.setFocusableInTouchMode(false);
		}else{
			access_code_control.setFocusable(true); 
			access_code_control.setFocusableInTouchMode(true);
		}
		// With a start date, both date fields are shown and filled. A missing end leaves the end
		// field empty, which saving treats as no expiry.
		if (effectiveAt != null){
			dateControl.setChecked(true);
			beginValidTime.setVisibility(View.VISIBLE);
			endValidTime.setVisibility(View.VISIBLE);
			toView.setVisibility(View.VISIBLE);
			SimpleDateFormat    sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
			beginValidTime.setText(sdf.format(new Date(effectiveAt.longValue())));
			if (expireAt != null){
				endValidTime.setText(sdf.format(new Date(expireAt.longValue())));
			}else{
				endValidTime.setText("");
			}
		}else{
			toView.setVisibility(View.INVISIBLE);
			dateControl.setChecked(false);
			beginValidTime.setVisibility(View.INVISIBLE);
			beginValidTime.setText("");
			endValidTime.setVisibility(View.INVISIBLE);
			endValidTime.setText("");
		}
		// The checks run in order: code not blank, code valid when simple, start date present,
		// dates parse, start not after end. The first failure shows a toast and returns with the
		// settings dialog still open.
		save_control_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (codeControl.isChecked()){
					if (StringUtil.isBlank(access_code_control.getText().toString())){
						Toast.makeText(activity, activity.getString(R.string.access_code_not_empty), Toast.LENGTH_SHORT)
						.show();
						return;
					}else{
						if (!isComplexAccessCode && !LinkAccessCodeUtil.isValidAccessCode(access_code_control.getText().toString())){
							Toast.makeText(activity, activity.getString(R.string.access_code_invalid), Toast.LENGTH_SHORT)
							.show();
							return;
						}
					}
					accessCodeLabelView.setText(AllFileFragment.this.activity.getString(R.string.is_control) + access_code_control.getText().toString());
				}else{
					accessCodeLabelView.setText("");
				}
				if (dateControl.isChecked() ){
					if (StringUtil.isBlank(beginValidTime.getText().toString())){
						Toast.makeText(activity, activity.getString(R.string.access_begin_date_empty), Toast.LENGTH_SHORT)
						.show();
						return;
					}
					try {
						SimpleDateFormat    sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date beginDate = sdf.parse(beginValidTime.getText().toString());
						if (StringUtil.isNotBlank(endValidTime.getText().toString())){
							Date endDate = sdf.parse(endValidTime.getText().toString());
							// Only a start later than the end is refused; equal times pass.
							if (beginDate.getTime() > endDate.getTime()){
								Toast.makeText(activity, activity.getString(R.string.access_date_error), Toast.LENGTH_SHORT)
								.show();
								return;
							}
						}
						
					} catch (Exception e) {
						LogUtil.e("validate date rangle limit error");
						Toast.makeText(activity, activity.getString(R.string.access_date_invalid), Toast.LENGTH_SHORT)
						.show();
						return;
					}
					// The validity label repeats the typed text as is, in the same layout as the
					// label built from the link.
					StringBuffer tipBuffer = new StringBuffer();
					tipBuffer.append(AllFileFragment.this.activity.getString(R.string.link_valid_date));
					tipBuffer.append(beginValidTime.getText().toString());
					if (StringUtil.isNotBlank(endValidTime.getText().toString())){
						tipBuffer.append(AllFileFragment.this.activity.getString(R.string.to));
						tipBuffer.append(endValidTime.getText().toString());
					}else{
						tipBuffer.append(AllFileFragment.this.activity.getString(R.string.to));
						tipBuffer.append(" ");
						tipBuffer.append(AllFileFragment.this.activity.getString(R.string.forever));
					}
					dateLimitLabelView.setText(tipBuffer.toString());
				}else{
					dateLimitLabelView.setText("");
				}
				// The access label loses its public suffix as soon as either the code or the date
				// control is checked.
				if(!codeControl.isChecked() && !dateControl.isChecked()){
					accessControlLabel.setText(AllFileFragment.this.activity.getString(R.string.access_limit) + AllFileFragment.this.activity.getString(R.string.access_public));
				}else{
					accessControlLabel.setText(AllFileFragment.this.activity.getString(R.string.access_limit));
				}
				linkControlDialog.dismiss();
				// The request names the link by its id and goes through LinkAction.updateLink, not
				// through fileFolderActions as the confirm button does.
				new Thread(new Runnable() {
					public void run() {
						LinkCreateRequestV2 linkRequest = new LinkCreateRequestV2();
						// The link service changes the link the request names by its code.
						linkRequest.setLinkCode(info.getId());
						// An unchecked code box sends a null access code.
						linkRequest.setPlainAccessCode(codeControl.isChecked()?(access_code_control.getText().toString()):null);
						if (dateControl.isChecked() ){
							// A parse failure here is only logged, and the request is then sent
							// without the dates that failed.
							try{
								SimpleDateFormat    sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
								linkRequest.setEffectiveAt(sdf.parse(beginValidTime.getText().toString()).getTime());
								if (StringUtil.isNotBlank(endValidTime.getText().toString())){
									linkRequest.setExpireAt(sdf.parse(endValidTime.getText().toString()).getTime());
								}
							}catch(Exception e){
								LogUtil.e("set link date limit error");
							}
						}
						new LinkAction(activity).updateLink(shareDriveService, fileInformation, linkRequest);
					}
				}).start();
			
			}
		});
		codeControl.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked){
					access_code_control.setVisibility(View.INVISIBLE);
					refresh_btn.setVisibility(View.INVISIBLE);
				}else{
					access_code_control.setVisibility(View.VISIBLE);
					if (isComplexAccessCode){
						// For complex codes, each time the box is checked a new eight-character
						// code replaces whatever the field held.
						access_code_control.setText(LinkAccessCodeUtil.getAccessCode(8));
						refresh_btn.setVisibility(View.VISIBLE);
					}else{
						refresh_btn.setVisibility(View.INVISIBLE);
					}
				}
				
			}
		});
		dateControl.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked){
					beginValidTime.setVisibility(View.INVISIBLE);
					endValidTime.setVisibility(View.INVISIBLE);
					toView.setVisibility(View.INVISIBLE);
				}else{
					toView.setVisibility(View.VISIBLE);
					beginValidTime.setVisibility(View.VISIBLE);
					endValidTime.setVisibility(View.VISIBLE);
				}
			}
		});
		// The picker dialog writes the chosen time into the field; 0 is passed as its second
		// argument.
		beginValidTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(activity);
				dateTimePicKDialog.dateTimePicKDialog(beginValidTime,0);
			}
		});
		endValidTime.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(activity);
				dateTimePicKDialog.dateTimePicKDialog(endValidTime,0);

			}
		});
		cancle_control_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linkControlDialog.dismiss();
			}
		});
		refresh_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				access_code_control.setText(LinkAccessCodeUtil.getAccessCode(8));
			}
		});
		// Copies the link URL, without the access code, to the system clipboard and confirms with
		// a toast.
		copy_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) context.getSystemService(android.content.Context.CLIPBOARD_SERVICE); 
				cmb.setText(linkUrl);
				Toast.makeText(activity, AllFileFragment.this.getString(R.string.copy_success), Toast.LENGTH_SHORT)
				.show();
			}
		});
		access_modify_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				linkControlDialog.show();
			}
		});
		// Deleting the link asks for confirmation in a separate dialog.
		delete_link_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final ClouddriveDialog delete = new ClouddriveDialog(activity,
						R.style.dialog_upload, R.layout.dialog_linkdelete);
				View conventView = delete.getConventView();
				Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_del_link_cancel_bt);
				Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_del_link_ok_bt);
				dialog_cancal.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						delete.dismiss();
					}
				});
				// OK closes both dialogs and the curtain, then removes the link on a worker
				// thread, with errors reported to exceptionHandlers.
				dialog_OK.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						linkDialog.dismiss();
						if (loading_ll.getVisibility() == View.VISIBLE) {
							loading_ll.setVisibility(View.GONE);
						}
						delete.dismiss();
						new Thread(new Runnable() {
							public void run() {
								new LinkAction(activity).removeLinkShare(shareDriveService, exceptionHandlers, fileInformation);
							}
						}).start();
					}
				});
				delete.show();
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				linkDialog.dismiss();
				if (loading_ll.getVisibility() == View.VISIBLE) {
					loading_ll.setVisibility(View.GONE);
				}
			}
		});
		// Builds the same request as the save button. It goes through
		// fileFolderActions.updateLink, which is also given the row view.
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (View.GONE == loading_ll.getVisibility()) {
					loading_ll.setVisibility(View.VISIBLE);
				}
				linkDialog.dismiss();
				activity.getSharedPreferences("settings", Context.MODE_APPEND);
				new Thread(new Runnable() {
					public void run() {
						LinkCreateRequestV2 linkRequest = new LinkCreateRequestV2();
						// The link service changes the link the request names by its code.
						linkRequest.setLinkCode(info.getId());
						linkRequest.setPlainAccessCode(codeControl.isChecked()?(access_code_control.getText().toString()):null);
						if (dateControl.isChecked() ){
							try{
								SimpleDateFormat    sdf =   new SimpleDateFormat("yyyy-MM-dd HH:mm");
								linkRequest.setEffectiveAt(sdf.parse(beginValidTime.getText().toString()).getTime());
								if (StringUtil.isNotBlank(endValidTime.getText().toString())){
									linkRequest.setExpireAt(sdf.parse(endValidTime.getText().toString()).getTime());
								}
							}catch(Exception e){
								LogUtil.e("set link date limit error");
							}
						}
						// The request reads the checkboxes and fields of the settings dialog, so
						// settings changed there apply here even if they were never saved.
						fileFolderActions.updateLink(shareDriveService, fileInformation, linkRequest, item);
					}
				}).start();
			}
		});
		// Closing the link dialog by any route hides the curtain through the dismiss listener set
		// above.
		linkDialog.show();
	}

    /**
     * Opens the system share chooser with the link. The message text holds the URL and, when there
     * is an access code, a second line with the code label. The extras linkUrl, nodeName and
     * plainAccessCode carry the parts separately.
     */
    private void sendFileLinkPerson(LinkInfoV2 info, FileFolderInfo fileFolderInfo){
    	SharedPreferences settings = activity.getSharedPreferences("settings",
    			Context.MODE_APPEND);
    	String address = settings.getString("SERVER_ADDRESS", "");
		if (address.trim().equals("")) {
			address = ClientConfig.SERVICEADD;
		}
		// Same URL rule as shareLinkInfo: the stored server address, or ClientConfig.SERVICEADD
		// when blank, followed by /p/ and the link id.
		StringBuffer tmp = new StringBuffer(address);
		tmp.append("/").append("p").append("/").append(info.getId());
		String linkUrl = tmp.toString();
		String plainAccessCode = info.getPlainAccessCode();
		// The access code is appended to tmp after linkUrl was copied from it, so linkUrl holds
		// only the bare URL.
		if(StringUtil.isNotBlank(plainAccessCode)){
			tmp.append("\r\n").append(getString(R.string.is_control)).append(plainAccessCode);
		}
    	Intent sendLinkMail = new Intent(Intent.ACTION_SEND);
    	sendLinkMail.setType("text/plain");
		sendLinkMail.putExtra(Intent.EXTRA_EMAIL, "");
		sendLinkMail.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.share_link_title));
		sendLinkMail.putExtra(Intent.EXTRA_TEXT, tmp.toString());
		sendLinkMail.putExtra("linkUrl", linkUrl);
		sendLinkMail.putExtra("nodeName", fileFolderInfo.getName());
		sendLinkMail.putExtra("plainAccessCode", plainAccessCode);
		startActivity(Intent.createChooser(sendLinkMail, getString(R.string.send_link_choose)));
    }
    
    /**
     * getDir and setDir expose fromDir. The search tap sets it to 1, which changes the dir of
     * later stale-cache fetches in GET_FILE_FOLDER_LIST.
     */
    @Override
    public int getDir() {
        return fromDir;
    }

    @Override
    public void setDir(int dir) {
        this.fromDir = dir;
    }

    public RelativeLayout getSearchView() {
        return search_re;
    }

    @Override
    public View getConventview() {

        return this.viewLayoutInflater;
    }

    @Override
    public LinearLayout getShawodLayout() {

        return this.shadow_ll;
    }

    /**
     * Exposes the loading curtain so other code can show or hide it.
     */
    public LinearLayout getLoadingView() {
        return this.loading_ll;
    }
    /**
     * 处理提取历史数据过程中得到的404请求
     * @param viewItem View 当前404的View
     */
    public void removeItem(View viewItem) {
        // Same steps as case 4 of handler. The row's tag must be a ViewHolder and the scroll
        // view's adapter a MyFileListAdapter, or the casts throw.
        Toast.makeText(activity, R.string.allfile_filefolder_no_exist,
                Toast.LENGTH_SHORT).show();
        ViewHolder viewHolder = (ViewHolder) viewItem.getTag();
        ((MyFileListAdapter) allfile_scrollview.getAdptor()).fileList.remove(viewHolder.fileInformation);
        ServiceFactory.instance(activity).getLocalFileService().deleteFile(viewHolder.fileInformation);
        allfile_scrollview.removeItem(viewItem);
    }
    
    /**
     * Receives failures from fileFolderActions, delete(), moveConfirm and link removal. Every
     * message first resets the screen: curtain hidden, back clickable, refresh ended,
     * setBack(true) and onDataLoaded. Then it picks a reaction by msg.what, which carries the
     * status code or a ClientConfig code.
     */
    ClientExceptionRelateHandler exceptionHandlers = new ClientExceptionRelateHandler() {

        @Override
        public Context getContext() {
            return getActivity();
        }
        
        @Override
        public void handleMessage(Message msg) {
            // The service error code is read only from a ClientException in obj. Other messages
            // log an empty code.
            String code = "";
            if (msg.obj instanceof ClientException) {
                ClientException exception = (ClientException) msg.obj;
                code = exception.getCode();
            }
            if (loading_ll.getVisibility() == View.VISIBLE) {
                loading_ll.setVisibility(View.GONE);
            }
            if (!filelist_title_back_ll.isClickable()) {
                filelist_title_back_ll.setClickable(true);
            }
            if (isDraging) {
                allfile_refresh_root.finishRefresh();
                isDraging = false;
            }
            setBack(true);
            onDataLoaded();
            LogUtil.e(TAG, "error stausCode:" + msg.what + " | code:" + code + " | codeDir:" + msg.arg1);
            // The move-unchanged code gets its toast here. -404 is dropped, and everything else
            // goes to the superclass, which the onException_ overrides below extend.
            switch (msg.what) {
                case ClientConfig.FILEPATH_NOT_CHANGE:// 移动的目标文件夹未改变
                    Toast.makeText(activity,
                            activity.getString(R.string.window_move_target_not_change),
                            Toast.LENGTH_SHORT).show();
                    break;
                case -404:
                    int errorDir = msg.arg1;// 不处理
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }

        }

        // A locked account clears the service cache and leaves for the login screen after the
        // superclass handling.
        @Override
        protected void onException_403_UserLocked(android.os.Message msg, String code) {
            super.onException_403_UserLocked(msg, code);
            if (null != shareDriveService) {
                shareDriveService.clearCloudDriveCache(null);
            }
            returnToLoginActivity();
        };

        // This override does not call the superclass. It clears the cache and shows the service's
        // mobile-forbidden dialog before going to login.
        @Override
        protected void onException_401_ClientUnauthorized(android.os.Message msg, String code) {
            if (null != shareDriveService) {
                shareDriveService.clearCloudDriveCache(null);
                shareDriveService.creatMobileForbiddenDialog();
            }
            returnToLoginActivity();
        };

        // The superclass handles the error first, then the user is sent to login.
        @Override
        protected void onException_401_Unauthorized(android.os.Message msg, String code) {
            super.onException_401_Unauthorized(msg, code);
            returnToLoginActivity();
        };

        @Override
        protected void onException_401_UnknowException(android.os.Message msg, String code) {
            super.onException_401_UnknowException(msg, code);
            returnToLoginActivity();
        };

        // The folder on screen no longer exists. The view climbs to its parent from the local
        // table, or to the root when the record or parent is unknown, fetches that folder with dir
        // 25 and relabels the title.
        @Override
        protected void onException_404_NoSuchItem(android.os.Message msg, String code) {
            super.onException_404_NoSuchItem(msg, code);
            String folderId = "0";
            FileFolderInfo infosEntity = DAOFactory.instance(activity).getFolderDao().getFolderById(ShareDriveApplication.getInstance().getWnerID(), itemIDString);
            if (infosEntity != null && null != infosEntity.getParent()) {
                folderId = infosEntity.getParent();
            }
            if (null != folderId) {
                itemIDString = folderId;
            }
            fileFolderActions.getAllFileListFromServer(ShareDriveApplication.getInstance()
                .getWnerID(), folderId, shareDriveService, 25);
            changeFolderInfor();
        };

        // With a row view in obj, only that row is removed, together with its local record.
        // Without one, the whole view climbs to the parent, as in onException_404_NoSuchItem. The
        // superclass runs last.
        @Override
        protected void onException_404_NoSuchFolder(android.os.Message msg, String code) {
            if (msg.obj instanceof View) {
                View viewItem = (View)msg.obj;
                ViewHolder viewHolder = (ViewHolder) viewItem.getTag();
                ((MyFileListAdapter) allfile_scrollview.getAdptor()).fileList.remove(viewHolder.fileInformation);
                ServiceFactory.instance(getContext()).getLocalFileService().deleteFile(viewHolder.fileInformation);
                allfile_scrollview.removeItem(viewItem);
            } else {
                String folderId = "0";
                FileFolderInfo infosEntity = DAOFactory.instance(activity).getFolderDao().getFolderById(ShareDriveApplication.getInstance().getWnerID(), itemIDString);
                if (infosEntity != null && null != infosEntity.getParent()) {
                    folderId = infosEntity.getParent();
                }
                if (null != folderId) {
                    itemIDString = folderId;
                }
                fileFolderActions.getAllFileListFromServer(ShareDriveApplication.getInstance()
                    .getWnerID(), folderId, shareDriveService, 25);
                changeFolderInfor();
            }
            super.onException_404_NoSuchFolder(msg, code);
        };
        
        // Removes the row and its local record when obj is a row view; the superclass runs in
        // every case.
        @Override
        protected void onException_404_NoSuchFile(android.os.Message msg, String code) {
            if (msg.obj instanceof View) {
                View viewItem = (View)msg.obj;
                ViewHolder viewHolder = (ViewHolder) viewItem.getTag();
                ((MyFileListAdapter) allfile_scrollview.getAdptor()).fileList.remove(viewHolder.fileInformation);
                ServiceFactory.instance(getContext()).getLocalFileService().deleteFile(viewHolder.fileInformation);
                allfile_scrollview.removeItem(viewItem);
            }
            super.onException_404_NoSuchFile(msg, code);
        };
    };

    

}
