/*
 * Lets the user search a user directory, collect picked users into a pending share list, remove
 * entries, and send a share of one file or folder to the new entries. Each edit to the search box
 * restarts lastDisTimer, and the timer callback checks the network and starts
 * ShareAutoCompleteAsyncTask. That task fills adUserList, which backs the result list. Tapping a
 * result appends an unsent SharedUser to shareADuserList, the same list instance the gallery
 * adapter shows. The next button turns the unsent entries into a batch share request, and a
 * successful send closes the activity. Server calls depend on shareDriveService, which stays null
 * until the bound CloudDriveService connects.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.actions.ShareActions;
import com.huawei.onebox.adapter.ShareFileSearchAdapter;
import com.huawei.onebox.adapter.ShareFileSearchUserAdapter;
import com.huawei.onebox.callback.IOneboxLastDisTimerListener;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.SharedUser;
import com.huawei.onebox.handler.ExceptionHandler;
import com.huawei.onebox.handler.ShareExceptionHandler;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.OneboxLastDisTimer;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.viewImpl.ResizeLinearLayout;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareInfo;
import com.huawei.sharedrive.sdk.android.modelV2.request.SharedUserV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.serviceV2.ShareClientV2;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity offers a interface to add shared user and search user
 */
public class ShareFileSearchActivity extends Activity implements View.OnClickListener,
    ResizeLinearLayout.OnKbStateChangedListner {

    private static final String LOG_TAG = "ShareFileSearchActivity";

    private ResizeLinearLayout mParentLayout;

    /**
     * Container of the gallery of pending users; mHandler and the removal paths toggle it so it is
     * hidden when the keyboard state or an empty list calls for it.
     */
    private View mBottomLayout;

    private View mBtnCancel;

    /**
     * Created in initHandler and fed by onChanged, so keyboard state changes reach the bottom
     * strip through this handler's message queue.
     */
    private Handler mHandler;

    /**
     * Use by service to handle cloudDrive
     */
    private ICloudDriveService shareDriveService;

    /**
     * Receives network, empty-result and server-failure messages from every background path; it is
     * given the service in onServiceConnected.
     */
    private ExceptionHandler exceptionHandler;

    /**
     * Rebuilt on each search result and on clear, always wrapping the current adUserList, so a
     * clicked position indexes adUserList directly.
     */
    private ShareFileSearchUserAdapter shareFileSearchUserAdapter;

    /**
     * Wraps shareADuserList itself, so adding or removing entries and then calling
     * notifyDataSetChanged is enough to refresh the gallery.
     */
    private ShareFileSearchAdapter shareFileUserAdapter;

    private EditText searchEdittext;

    private Button nextButton;

    private ImageView cleanButton;

    private ProgressBar progressBar;

    private ImageView searchButton;

    private ListView userListview;

    private Gallery viewPager;

    /**
     * Holds the most recently started search; a new search replaces the reference without waiting
     * for the earlier task.
     */
    private ShareAutoCompleteAsyncTask autoCompleteAsyncTask;

    /**
     * Directory matches for the current query; positions in the result list map one to one onto
     * this list.
     */
    private List<UserInfoV2> adUserList;

    /**
     * Pending and existing share recipients; entries whose share status is false have not been
     * sent yet and are the only ones confirmShareData submits.
     */
    private List<SharedUser> shareADuserList = null;

    /**
     * The node being shared, read from the launching intent; its id is used in both share creation
     * and share deletion.
     */
    private FileFolderInfo fileInformation;

    /**
     * Fetched lazily inside each background task on first use.
     */
    private ShareClientV2 shareClient;

    /**
     * Debounces search input: each edit installs a fresh callback and restarts the timer, and the
     * search runs from the callback's onFinish.
     */
    private OneboxLastDisTimer lastDisTimer = new OneboxLastDisTimer(800, 800);

    private ShareActions shareAction;

    /**
     * Handle errors
     */
    private Handler serverErrorCodeHandler = new Handler() {
        public void handleMessage(Message msg) {
            // msg.what carries the status code copied by handleServerErrorCode; only status 404
            // gets a toast, and any other code falls to the base Handler, which does nothing with
            // it.
            switch (msg.what) {
                case 404:
                    Toast.makeText(ShareFileSearchActivity.this,
                        getResources().getString(R.string.operation_file_has_been_changed_at_server), Toast.LENGTH_SHORT)
                        .show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Relays a server error from a background thread to serverErrorCodeHandler, which was created
     * on the main thread, so the toast is shown from the UI thread. The status code goes into what
     * and the error code into obj.
     */
    private void handleServerErrorCode(ClientException e) {
        Message msg = new Message();
        msg.what = e.getStatusCode();
        msg.obj = e.getCode();
        serverErrorCodeHandler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_file_search_layout);
        // Registered under a fixed key so the task manager can find this screen; onDestroy removes
        // the same key.
        ActivityTaskManager.getInstance().putActivity("ShareFileSearchActivity", this);
        this.adUserList = new ArrayList<UserInfoV2>();
        // Must exist before bindservice, because onServiceConnected calls setCloudDriveService on
        // it.
        this.exceptionHandler = new ShareExceptionHandler(this);
        bindservice();
        // Views must be looked up before getShareUserData, which sets the adapter on viewPager.
        initView();
        getShareUserData();
        initHandler();
        shareAction = new ShareActions(ShareFileSearchActivity.this);
    }

    /**
     * Message 0 comes from the keyboard being shown and message 1 from it being hidden. With
     * message 1 the strip is shown only if the pending list has entries.
     */
    private void initHandler() {
        mHandler = new Handler() {
            // Counts message-0 deliveries over the handler's lifetime: the first one shows the
            // bottom strip and every later one hides it.
            private int first = 0;

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        Log.i("kbtrace", first + "");
                        Log.i("kbtrace", "0 run");
                        if ((first++) == 0) {
                            Log.i("kbtrace", "0 run");
                            mBottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            Log.i("kbtrace", "1 run");
                            mBottomLayout.setVisibility(View.GONE);
                        }
                        break;
                    case 1:
                        // Empty or null pending list means nothing to show, so the strip is
                        // hidden; for example, after removing the last pending user the strip
                        // stays hidden when the keyboard closes.
                        if (shareADuserList == null || shareADuserList.size() == 0)
                            mBottomLayout.setVisibility(View.GONE);
                        else
                            mBottomLayout.setVisibility(View.VISIBLE);
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the binding made in onCreate; the connection field is initialised at
        // construction, so it is non-null here.
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        ActivityTaskManager.getInstance().removeActivity("ShareFileSearchActivity");
    }

    private void initView() {
        mParentLayout = (ResizeLinearLayout) findViewById(R.id.layout_parent);
        mBottomLayout = findViewById(R.id.share_file_searche_user_viewpage_layout);
        this.searchEdittext = (EditText) findViewById(R.id.share_file_search_edittext);
        this.searchEdittext.setHint(getResources().getString(R.string.share_file_please_enter));
        this.nextButton = (Button) findViewById(R.id.share_file_search_go_button);
        this.cleanButton = (ImageView) findViewById(R.id.share_file_clean_imageview);
        this.progressBar = (ProgressBar) findViewById(R.id.share_file_search_ProgressBar);
        this.searchButton = (ImageView) findViewById(R.id.share_file_search_imageview);
        this.userListview = (ListView) findViewById(R.id.share_file_search_listView);
        this.viewPager = (Gallery) findViewById(R.id.share_file_searche_user_viewpage);
        mBtnCancel = findViewById(R.id.tv_cancel);
        this.viewPager.setSpacing(5);
        SetOnListener();
    }

    /**
     * One SetOnClickListener class handles both the next and clean buttons by comparing the
     * clicked view, while the cancel text uses the activity's own onClick.
     */
    private void SetOnListener() {
        this.searchEdittext.addTextChangedListener(new SearchEdittextChangedListener());
        this.userListview.setOnItemClickListener(new SearchEdittextOnItemListener());
        this.nextButton.setOnClickListener(new SetOnClickListener());
        this.cleanButton.setOnClickListener(new SetOnClickListener());
        this.mBtnCancel.setOnClickListener(this);
        mParentLayout.setOnKbStateChangedListner(this);
    }

    /**
     * delete share direction and user
     * 
     * @param itemID
     */
    public void shareListOperating(final int itemID) {
        // Entries already shared on the server need a server-side deletion, confirmed through
        // deleteSharedUser; unsent entries are only dropped from the local list.
        if (this.shareADuserList.get(itemID).isShareStruts())
            deleteSharedUser(itemID, this.fileInformation.getId(), Long.valueOf(this.shareADuserList.get(itemID)
                .getSharedUserId()));
        else
            deleteSharedListUser(itemID, this.fileInformation.getId());
    }

    /**
     * DELETE unshared user from shared list
     * 
     * @param itemID
     * @param iNodeId
     */
    public void deleteSharedListUser(final int itemID, String iNodeId) {
        // Confirming removes only the local entry at itemID; no server call is made, since an
        // unsent entry has no share on the server yet.
        final ClouddriveDialog delete = new ClouddriveDialog(ShareFileSearchActivity.this, R.style.dialog_upload,
            R.layout.dialog_filedelete);
        View conventView = delete.getConventView();
        Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
        Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
        TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
        dialog_prompt_tv.setText(this.getString(R.string.clouddrive_shared_file_remove_user));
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
                // Removes the entry at itemID and refreshes the gallery adapter, creating one over
                // the same list if none exists.
                for (int i = 0; i < shareADuserList.size(); i++) {
                    if (i == itemID) {
                        shareADuserList.remove(itemID);
                        if (shareFileUserAdapter == null) {
                            shareFileUserAdapter = new ShareFileSearchAdapter(ShareFileSearchActivity.this,
                                shareADuserList);
                        }
                        shareFileUserAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                // When the last pending user is removed the strip is hidden, so an empty gallery
                // is never left on screen.
                if (shareADuserList.size() > 0) {

                } else {
                    mBottomLayout.setVisibility(View.GONE);
                }
            }
        });
        delete.show();
    }

    /**
     * delete share Ship for currently logged-in user id
     * 
     * @param itemID
     * @param iNodeId
     * @param sharedUserId
     */
    public void deleteSharedUser(final int itemID, final String iNodeId, final long sharedUserId) {
        // Confirming checks the network and then starts DeletehareUserAsyncTask; the local list is
        // only changed after the server deletion succeeds.
        final ClouddriveDialog delete = new ClouddriveDialog(ShareFileSearchActivity.this, R.style.dialog_upload,
            R.layout.dialog_filedelete);
        View conventView = delete.getConventView();
        Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
        Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
        TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
        dialog_prompt_tv.setText(this.getString(R.string.clouddrive_shared_file_cancel_shared));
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
                // 检测网络
                int struts = new WifiController(ShareFileSearchActivity.this).getNetWord();
                if (struts == 0) {
                    Message message = new Message();
                    message.arg1 = MessageCode.NETWORK_EXCEPTION;
                    exceptionHandler.sendMessage(message);
                } else {
                    new DeletehareUserAsyncTask(itemID, fileInformation.getId(), sharedUserId).execute();
                }
            }
        });
        delete.show();
    }

    /**
     * Binding delivers the service binder; a null service from the binder triggers an app restart,
     * since searches and shares cannot run without it.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(LOG_TAG, "onServiceConnected()");
            CloudDriveService.CenterShareDriveServiceServiceBinder mclouddirveBinder = (CloudDriveService.CenterShareDriveServiceServiceBinder) service;
            shareDriveService = mclouddirveBinder.getService();
            if (null != shareDriveService) {
                exceptionHandler.setCloudDriveService(shareDriveService);
            } else {
                PublicTools.restartApp(ShareFileSearchActivity.this);
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, searches started later would use a null service until the
            // service connects again.
            shareDriveService = null;
            LogUtil.e(LOG_TAG, "onServiceDisconnected()");
        }
    };

    /**
     * Reads the node under key "sharedNodeInfo" and the current recipients under "userInfoList"
     * from the launching intent.
     */
    private void getShareUserData() {
        Intent intent = getIntent();
        this.fileInformation = (FileFolderInfo) intent.getSerializableExtra("sharedNodeInfo");
        this.shareADuserList = (List<SharedUser>) intent.getSerializableExtra("userInfoList");
        // A missing list is replaced with an empty one so later size checks and adds work without
        // null checks.
        if (this.shareADuserList == null) {
            this.shareADuserList = new ArrayList<SharedUser>();
        }
        // The adapter gets the same list instance, which is why later code edits shareADuserList
        // in place rather than replacing it.
        this.shareFileUserAdapter = new ShareFileSearchAdapter(ShareFileSearchActivity.this, this.shareADuserList);
        viewPager.setAdapter(shareFileUserAdapter);
    }

    /**
     * user is shared user data
     */
    private void confirmShareData() {
        // Null list, empty list, and a list with only already-shared entries all end in the same
        // please-add-share toast.
        if (this.shareADuserList != null) {
            if (this.shareADuserList.size() > 0) {
                final List<SharedUserV2> shareUserList = new ArrayList<SharedUserV2>();
                for (int i = 0; i < this.shareADuserList.size(); i++) {
                    // Only entries not yet shared are converted; for example, a list of two
                    // existing recipients plus one new pick sends a request for just the new one.
                    if (!this.shareADuserList.get(i).isShareStruts()) {
                        SharedUserV2 iNodeShare = new SharedUserV2();
                        iNodeShare.setId(String.valueOf(this.shareADuserList.get(i).getSharedUserId()));
                        iNodeShare.setSharedUserLoginName(this.shareADuserList.get(i).getSharedUserLoginName());
                        iNodeShare.setEmail(this.shareADuserList.get(i).getSharedUserMail());
                        shareUserList.add(iNodeShare);
                    }

                }
                if (shareUserList.size() > 0) {
                    final ClouddriveDialog shared = new ClouddriveDialog(this, R.style.dialog_upload,
                        R.layout.share_file_message_layout);
                    View conventView = shared.getConventView();
                    Button dialog_message_cancal_bt = (Button) conventView.findViewById(R.id.dialog_message_cancal_bt);
                    Button dialog_message_ok_bt = (Button) conventView.findViewById(R.id.dialog_message_ok_bt);
                    final EditText messageED = (EditText) conventView.findViewById(R.id.share_file_message_edittext);
                    // 获取屏幕宽度
                    WindowManager windowManager = getWindowManager();
                    Display display = windowManager.getDefaultDisplay();
                    // The message dialog is stretched to the full screen width taken from the
                    // default display.
                    shared.setWidth(display.getWidth());
                    shared.setPosition(1, 16);
                    dialog_message_cancal_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shared.dismiss();
                        }
                    });
                    dialog_message_ok_bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int struts = new WifiController(ShareFileSearchActivity.this).getNetWord();
                            // With no network the dialog stays open and shows a toast, so the user
                            // can retry after reconnecting.
                            if (struts == 0) {
                                Toast.makeText(
                                    ShareFileSearchActivity.this,
                                    ShareFileSearchActivity.this.getResources().getString(
                                        R.string.allfile_notwork_obstructed), Toast.LENGTH_LONG).show();
                            } else {
                                // The text typed in the message box is sent along with the share;
                                // the dialog closes only once the task is started.
                                new AsyConfirmShareData(fileInformation, shareUserList, messageED.getText().toString()).execute();
                                shared.dismiss();
                            }
                        }
                    });
                    shared.show();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.please_add_share), Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, getResources().getString(R.string.please_add_share), Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getResources().getString(R.string.please_add_share), Toast.LENGTH_LONG).show();
        }
    }

    private void bindservice() {
        // The action string is set on the bind intent; the binding is released in onDestroy.
        Intent intent = new Intent(this, CloudDriveService.class);
        intent.setAction("tokenAlarm");
        if (serviceConnection != null) {
            bindService(intent, serviceConnection, 1);
        }
    }

    /**
     * Result codes: 0 means matches were found, 1 means no network or no matches, 2 means the
     * request threw.
     */
    private class ShareAutoCompleteAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * Stays null only when a non-client exception occurs, in which case onPostExecute keeps
         * the previous adUserList.
         */
        private List<UserInfoV2> foundList;

        @Override
        protected synchronized Integer doInBackground(Integer... arg0) {
            try {
                // 检测网络
                int struts = new WifiController(ShareFileSearchActivity.this).getNetWord();
                if (struts == 0) {
                    Message message = new Message();
                    message.arg1 = MessageCode.NETWORK_EXCEPTION;
                    exceptionHandler.sendMessage(message);
                    return 1;
                } else {
                    // 获取邮箱地址列表
                    foundList = shareDriveService.queryMailList(searchEdittext.getText().toString());
                    // Null and empty answers both produce an empty foundList and code 1, so the
                    // result list is emptied in onPostExecute.
                    if (null != foundList) {
                        if (foundList.size() > 0)
                            return 0;
                        else {
                            foundList.clear();
                            return 1;
                        }
                    } else {
                        foundList = new ArrayList<UserInfoV2>();
                        foundList.clear();
                        return 1;
                    }
                }

            } catch (ClientException e) {
                e.printStackTrace();
                foundList = new ArrayList<UserInfoV2>();
                handleServerErrorCode(e);
                return 2;
            } catch (Exception e) {
                e.printStackTrace();
                return 2;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                // Code 1 posts arg1 RESULT_IS_EMPTY and code 2 posts arg1 SERVER_REQUEST_FAIL to
                // exceptionHandler. Either way, the result list is rebuilt below from whatever
                // adUserList holds.
                if (result == 0) {
                    progressBar.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                } else if (result == 1) {
                    progressBar.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                    Message message = new Message();
                    message.arg1 = MessageCode.RESULT_IS_EMPTY;
                    exceptionHandler.sendMessage(message);
                    cancel(true);
                } else if (result == 2) {
                    progressBar.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                    if (exceptionHandler != null) {
                        Message message = new Message();
                        message.arg1 = MessageCode.SERVER_REQUEST_FAIL;
                        exceptionHandler.sendMessage(message);
                    }
                }
                // A new list replaces adUserList by reference, so the adapter built below and
                // later click positions both index this list.
                if (null != foundList) {
                    adUserList = foundList;
                }
                List<String> adUserName = new ArrayList<String>();
                if (null == adUserList) {
                    adUserList = new ArrayList<UserInfoV2>();
                }
                for (UserInfoV2 user : adUserList) {
                    adUserName.add(user.getName() + user.getDescription());
                }
                // A fresh adapter is set on every completion rather than updating the old one, so
                // it always wraps the current adUserList.
                shareFileSearchUserAdapter = new ShareFileSearchUserAdapter(ShareFileSearchActivity.this,
                    0, adUserList);
                userListview.setAdapter(shareFileSearchUserAdapter);
                shareFileSearchUserAdapter.notifyDataSetChanged();
                cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Sends one batch share for the node to every unsent recipient, with the user's message
     * attached.
     */
    private class AsyConfirmShareData extends AsyncTask<Integer, Integer, Integer> {

        private List<SharedUserV2> putShareRequest;

        private String message;

        /**
         * Holds the node passed in at start; it is used instead of the activity field of the same
         * name.
         */
        FileFolderInfo fileInformation;

        public AsyConfirmShareData(FileFolderInfo fileInformation, List<SharedUserV2> putShareRequest, String message) {
            this.putShareRequest = putShareRequest;
            this.fileInformation = fileInformation;
            this.message = message;
        }

        @Override
        protected Integer doInBackground(Integer... arg0) {
            if (shareClient == null) {
                shareClient = ShareClientV2.getInstance();
            }
            try {
                LogUtil.i(LOG_TAG, "add share data...");

                ShareInfo shareInfo = new ShareInfo();

                shareInfo.setOwnerId(ShareDriveApplication.getInstance().getWnerID());
                shareInfo.setOwnerName(PublicTools.getClientUserName(ShareFileSearchActivity.this));

                shareInfo.setNodeId(this.fileInformation.getId());
                shareInfo.setNodeName(this.fileInformation.getName());

                shareInfo.setMessage(this.message);

                shareAction.batchShare(shareDriveService, exceptionHandler, this.putShareRequest, shareInfo);
                return 0;
            } catch (ClientException e) {
                LogUtil.e(LOG_TAG, "[addShare]code:" + e.getCode() + " | message:" + e.getLocalizedMessage());
                e.printStackTrace();
                Message message = new Message();
                message.what = e.getStatusCode();
                message.getData().putString("code", e.getCode());
                exceptionHandler.sendMessage(message);
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only a successful batch shows the success toast and closes the screen; on failure
            // the screen stays open with the pending list intact.
            if (result == 0) {
                Toast.makeText(ShareFileSearchActivity.this,
                    ShareFileSearchActivity.this.getResources().getString(R.string.share_success), Toast.LENGTH_SHORT)
                    .show();
                ShareFileSearchActivity.this.finish();
            }

        }

    }

    /**
     * Deletes one existing share relationship on the server for the node, then drops the matching
     * entries from the pending list.
     */
    private class DeletehareUserAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        private SharedUserV2 shareUser;

        private int itemID;

        private String iNodeId;

        private long sharedUserId;

        public DeletehareUserAsyncTask(int itemID, String iNodeId, long sharedUserId) {
            this.itemID = itemID;
            this.iNodeId = iNodeId;
            this.sharedUserId = sharedUserId;
        }

        @Override
        protected Integer doInBackground(Integer... arg0) {
            if (shareClient == null) {
                shareClient = ShareClientV2.getInstance();
            }
            try {
                LogUtil.i(LOG_TAG, "delete shared user data...");
                // 检测网络
                int struts = new WifiController(ShareFileSearchActivity.this).getNetWord();
                if (struts == 0) {
                    Message message = new Message();
                    message.arg1 = MessageCode.NETWORK_EXCEPTION;
                    exceptionHandler.sendMessage(message);
                    return 1;
                } else {
                    shareUser = new SharedUserV2();
                    shareUser.setId(String.valueOf(sharedUserId));
                    // The deletion is authorised with the application's stored authorization and
                    // owner id, naming the user only by its id.
                    shareClient.deleteShareShips(ShareDriveApplication.getInstance().getAuthorization(), shareUser,
                        ShareDriveApplication.getInstance().getWnerID(), iNodeId);
                    return 0;
                }

            } catch (ClientException e) {
                LogUtil.e(LOG_TAG, "[deleteSharedUser]code:" + e.getCode() + " | message:" + e.getLocalizedMessage());
                e.printStackTrace();
                handleServerErrorCode(e);
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (result == 0) {
                // Removes every cached entry with this id from the same list the gallery
                // adapter shows, on the UI thread, before the gallery is told to refresh.
                for (int i = shareADuserList.size() - 1; i >= 0; i--) {
                    if (shareADuserList.get(i).getSharedUserId().equals(sharedUserId)) {
                        shareADuserList.remove(i);
                    }
                }
                // On result 1 none of this runs, so a failed deletion leaves the entry in the
                // gallery.
                if (shareFileUserAdapter == null) {
                    shareFileUserAdapter = new ShareFileSearchAdapter(ShareFileSearchActivity.this, shareADuserList);
                }
                shareFileUserAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Watches the search box and defers each search to lastDisTimer, so typing several characters
     * quickly does not start one search per character.
     */
    private class SearchEdittextChangedListener implements TextWatcher {

        private int search_text_size = 0;

        @Override
        public void afterTextChanged(final Editable arg0) {
            IOneboxLastDisTimerListener callback = new IOneboxLastDisTimerListener() {
                @Override
                public void onFinish() {
                    if (arg0.length() > 0) {
                        // 检测网络
                        int struts = new WifiController(ShareFileSearchActivity.this).getNetWord();
                        if (struts == 0) {
                            Message message = new Message();
                            message.arg1 = MessageCode.NETWORK_EXCEPTION;
                            exceptionHandler.sendMessage(message);
                        } else {
                            // Only the reference is dropped; an earlier task still running is not
                            // stopped and may still finish and set the list.
                            if (null != autoCompleteAsyncTask) {
                                autoCompleteAsyncTask = null;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            searchButton.setVisibility(View.GONE);
                            autoCompleteAsyncTask = new ShareAutoCompleteAsyncTask();
                            autoCompleteAsyncTask.execute();
                        }

                    } else {
                        // Empty text shows the search icon instead of the spinner, and no query is
                        // sent.
                        progressBar.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                    }
                    // The clean button is visible only while the box has text, for example hidden
                    // again after a result is tapped, since that clears the box.
                    if (arg0.length() > 0) {
                        cleanButton.setVisibility(View.VISIBLE);
                    } else {
                        cleanButton.setVisibility(View.GONE);
                    }
                }
            };
            lastDisTimer.setCallback(callback);
            lastDisTimer.restartTimer();
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Records the count of characters about to be replaced; onTextChanged and
            // afterTextChanged do not read it.
            search_text_size = arg2;
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

    }

    /**
     * Appends the tapped directory user to the pending list after rejecting the current user and
     * duplicates.
     */
    private class SearchEdittextOnItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // The strip is shown before any checks, so even a rejected pick makes it visible.
            if (!mBottomLayout.isShown()) {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            // Clearing the box fires the text watcher with empty text, which hides the spinner and
            // the clean button once the timer finishes.
            searchEdittext.setText("");
            if (shareADuserList == null) {
                shareADuserList = new ArrayList<SharedUser>();
            }
            if (shareFileUserAdapter == null) {
                shareFileUserAdapter = new ShareFileSearchAdapter(ShareFileSearchActivity.this, shareADuserList);
                viewPager.setAdapter(shareFileUserAdapter);
            }
            // Duplicate checks are needed only when the list already has entries; the else branch
            // adds directly after the self check.
            if (shareADuserList.size() > 0) {
                if (adUserList.size() > 0) {
                    // Login names are compared case-insensitively with the client user name, so
                    // sharing with oneself is blocked in any letter case.
                    if (adUserList.get(arg2).getLoginName().toLowerCase()
                        .equals(PublicTools.getClientUserName(ShareFileSearchActivity.this).toLowerCase())) {
                        Toast.makeText(ShareFileSearchActivity.this,
                            getResources().getString(R.string.not_share_their_own), Toast.LENGTH_LONG).show();
                        return;
                    }
                    boolean isAdd = false;
                    // Duplicates are matched by display name; any match returns at once. With
                    // entries A and B, picking C sets isAdd and adds C, while picking B returns at
                    // B.
                    for (int i = 0; i < shareADuserList.size(); i++) {
                        if (!shareADuserList.get(i).getSharedUserName().equals(adUserList.get(arg2).getName())) {
                            isAdd = true;
                        } else {
                            Toast.makeText(ShareFileSearchActivity.this,
                                getResources().getString(R.string.user_has_add), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Because the list is non-empty and no entry matched, isAdd is always true
                    // when the loop completes.
                    if (isAdd) {
                        SharedUser shareduser = newSharedUser(adUserList.get(arg2), fileInformation);
                        shareADuserList.add(shareduser);
                    }
                } else {
                    Toast.makeText(ShareFileSearchActivity.this,
                        getResources().getString(R.string.add_shared_fail_ineffi), Toast.LENGTH_LONG).show();
                }
            } else {
                if (adUserList.size() > 0) {
                    if (adUserList.get(arg2).getLoginName().toLowerCase()
                        .equals(PublicTools.getClientUserName(ShareFileSearchActivity.this).toLowerCase())) {
                        Toast.makeText(ShareFileSearchActivity.this,
                            getResources().getString(R.string.not_share_their_own), Toast.LENGTH_LONG).show();
                        return;
                    }
                    SharedUser shareduser = newSharedUser(adUserList.get(arg2), fileInformation);
                    shareADuserList.add(shareduser);
                } else {
                    Toast.makeText(ShareFileSearchActivity.this,
                        getResources().getString(R.string.add_shared_fail_ineffi), Toast.LENGTH_LONG).show();
                }
            }
            searchEdittext.clearFocus();
            shareFileUserAdapter.notifyDataSetChanged();
            // Selecting the position equal to the item count moves the gallery to its end, where
            // the new entry was appended.
            viewPager.setSelection(viewPager.getCount());
        }

        /**
         * Builds an unsent entry, share status false, so confirmShareData will include it and
         * removal stays local until it is sent.
         */
        private SharedUser newSharedUser(UserInfoV2 userInfo, FileFolderInfo fileInformation) {
            SharedUser shareduser = new SharedUser();
            // The node id string is parsed as a long; a non-numeric id makes Long.valueOf throw
            // NumberFormatException.
            shareduser.setiNodeId(Long.valueOf(fileInformation.getId()));
            shareduser.setName(fileInformation.getName());
            // 是否已经分享成功
            shareduser.setShareStruts(false);
            // 分享描述
            shareduser.setSharedDepartment(userInfo.getDescription());
            // 用户登录名
            shareduser.setSharedUserLoginName(userInfo.getLoginName());
            // 用户id
            shareduser.setSharedUserId(userInfo.getCloudUserId());
            // 用户名
            shareduser.setSharedUserName(userInfo.getName());
            // 用户邮箱
            shareduser.setSharedUserMail(userInfo.getEmail());
            return shareduser;
        }

    }

    /**
     * Shared by the next and clean buttons; the clicked view is compared with each field to choose
     * the action.
     */
    private class SetOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View arg0) {
            if (arg0.equals(nextButton)) {
                confirmShareData();
            } else if (arg0.equals(cleanButton)) {
                searchEdittext.setText("");
                // The search box is always cleared, but the result list is cleared only if the tap
                // is not a fast repeat.
                if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
                    if (adUserList == null) {
                        adUserList = new ArrayList<UserInfoV2>();
                    }
                    // The list is cleared in place and wrapped in a new adapter, so the results
                    // view shows empty at once.
                    adUserList.clear();
                    shareFileSearchUserAdapter = new ShareFileSearchUserAdapter(ShareFileSearchActivity.this,
                        0, adUserList);
                    userListview.setAdapter(shareFileSearchUserAdapter);
                    shareFileSearchUserAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onChanged(boolean in) {
        if (in) {
            this.mHandler.sendEmptyMessage(0);
        } else {
            this.mHandler.sendEmptyMessage(1);
        }
    }

}
