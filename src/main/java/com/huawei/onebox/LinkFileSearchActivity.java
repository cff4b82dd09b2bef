/*
 * Lets the user pick recipients for a file link and emails the link to them. Each edit in the
 * search box restarts an 800 ms timer, and when it fires ShareAutoCompleteAsyncTask queries the
 * bound CloudDriveService and refills the result list. Tapping a result adds a SharedUser to
 * shareADuserList, which the Gallery shows. The next button asks MailMsgAction for the saved
 * message; its reply reaches uiViewHandler, which opens a message dialog whose OK button starts
 * AsyConfirmShareData to send the mail and save the message. Link details come from the starting
 * Intent's extras, and ClientExceptions are routed through serverErrorCodeHandler.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.huawei.onebox.actions.LinkAction;
import com.huawei.onebox.actions.MailMsgAction;
import com.huawei.onebox.adapter.LinkFileSearchAdapter;
import com.huawei.onebox.adapter.ShareFileSearchUserAdapter;
import com.huawei.onebox.callback.IOneboxLastDisTimerListener;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.SharedUser;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.CloudDriveService.CenterShareDriveServiceServiceBinder;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.OneboxLastDisTimer;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.viewImpl.ResizeLinearLayout;
import com.huawei.onebox.view.viewImpl.ResizeLinearLayout.OnKbStateChangedListner;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.MailMsg;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.serviceV3.MailMsgClientV3;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself handles clicks only for the cancel view, while nextButton and cleanButton
 * use SetOnClickListener. It also receives keyboard show and hide events from mParentLayout
 * through OnKbStateChangedListner.
 */
public class LinkFileSearchActivity extends Activity implements OnClickListener, OnKbStateChangedListner
{
    /**
     * Also used as the key under which ActivityTaskManager registers and later removes this
     * activity.
     */
    private final static String LOG_TAG = "LinkFileSearchActivity";

    private ResizeLinearLayout mParentLayout;

    private EditText searchEdittext;

    private Button nextButton;

    private ImageView cleanButton;

    private ProgressBar progressBar;

    private ImageView searchButton;

    private ListView userListview;

    private Gallery viewPager;

    /**
     * Holds the latest search results. Item positions in userListview index into this list, so
     * whenever it is replaced the list adapter is rebuilt from the new list.
     */
    private List<UserInfoV2> adUserList;

    /**
     * Holds the chosen recipients. The same list object is handed to linkFileUserAdapter, so it
     * must be changed in place and then notifyDataSetChanged called; replacing the reference would
     * leave the Gallery showing the old list.
     */
    private List<SharedUser> shareADuserList = null;

    /**
     * Read from the Intent extras and passed unchanged to LinkAction.sendMail.
     */
    private String linkUrl;

    private String plainAccessCode;

    private String nodeName;
    /**
     * Identifies the node whose saved mail message is loaded and stored under the "link" type.
     */
    private String nodeId;

    private LinkFileSearchAdapter linkFileUserAdapter;

    private ShareFileSearchUserAdapter shareFileSearchUserAdapter;

    /**
     * Dropping this reference does not stop an earlier task, so a slower older search can finish
     * after a newer one and set the list last.
     */
    private ShareAutoCompleteAsyncTask autoCompleteAsyncTask;

    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected.
     */
    private ICloudDriveService shareDriveService;
    // 输入框停止改变后的延时计时器
    private OneboxLastDisTimer lastDisTimer = new OneboxLastDisTimer(800, 800);

    /**
     * Created in initHandler, the last step of onCreate. It takes keyboard messages 0 and 1 from
     * onChanged and MAIL_MSG_LOAD from MailMsgAction.
     */
    private Handler uiViewHandler;

    /**
     * Holds the Gallery of chosen recipients. It is shown or hidden by keyboard changes, by
     * selecting a result and by removing the last recipient.
     */
    private View mBottomLayout;
    private View mBtnCancel;

    /**
     * getContext gives the base handler this activity to work with. The field initializer runs
     * when the activity is constructed on the main thread, so messages sent here from background
     * tasks are handled on the UI thread.
     */
    private ClientExceptionRelateHandler serverErrorCodeHandler = new ClientExceptionRelateHandler()
    {
        @Override
        public Context getContext()
        {
            return LinkFileSearchActivity.this;
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // NETWORK_EXCEPTION is the code this class posts to itself when getNetWord()
                // returns 0. It is handled here with a toast and not passed on.
                case MessageCode.NETWORK_EXCEPTION:
                    Toast.makeText(LinkFileSearchActivity.this,
                            LinkFileSearchActivity.this.getResources().getString(R.string.allfile_notwork_obstructed),
                            Toast.LENGTH_LONG).show();
                    return;

                default:
                    break;
            }
            // Every other code goes to the base class, which gets an HTTP status in what and the
            // server error code in obj.
            super.handleMessage(msg);
        }
    };

    /**
     * Called from doInBackground, off the UI thread. The exception is therefore packed into a
     * Message instead of being handled directly: what carries the status code and obj carries the
     * server error code.
     */
    private void handleServerErrorCode(ClientException e)
    {
        Message msg = new Message();
        msg.what = e.getStatusCode();
        msg.obj = e.getCode();
        serverErrorCodeHandler.sendMessage(msg);
    }

    
    /**
     * The order matters. bindservice starts the asynchronous connection. initView must run before
     * getShareUserData, because the latter sets the Gallery adapter. uiViewHandler stays null
     * until initHandler runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_file_search_layout);
        ActivityTaskManager.getInstance().putActivity(LOG_TAG, this);
        adUserList = new ArrayList<UserInfoV2>();
        bindservice();
        initView();
        getShareUserData();
        initHandler();
    }

    private void initHandler()
    {
        uiViewHandler = new Handler()
        {
            // Counts keyboard-shown messages. Only the first one shows the bottom layout and every
            // later one hides it. For example, with first at 0 the layout is shown and first
            // becomes 1, so the next keyboard show hides it.
            private int first;


            @Override
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                switch (msg.what)
                {
                    case 0:
                        Log.i("devtrace",""+first);
                        Log.i("devtrace","0 run");
                        if(first++==0) {
                            Log.i("devtrace","0 run");
                            mBottomLayout.setVisibility(View.VISIBLE);
                        }else{
                            Log.i("devtrace","1 run");
                            mBottomLayout.setVisibility(View.GONE);
                        }

                        break;
                    // When the keyboard is hidden, the recipient strip is visible only if at least
                    // one recipient has been added.
                    case 1:
                        if (shareADuserList == null || shareADuserList.size() == 0)
                        {
                            mBottomLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                            mBottomLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // obj may be null when no message is saved. The email list is copied now, so
                    // recipients removed while the dialog is open are still sent to.
                    case MessageCode.MAIL_MSG_LOAD:
                        MailMsg mailMsg = (MailMsg)msg.obj;
                        final List<String> emailList = new ArrayList<String>();
                        for (int i = 0; i < shareADuserList.size(); i++)
                        {
                            String mail = shareADuserList.get(i).getSharedUserMail();
                            emailList.add(mail);
                        }

                        final ClouddriveDialog shared = new ClouddriveDialog(
                                LinkFileSearchActivity.this, R.style.dialog_upload,
                                R.layout.share_file_message_layout);
                        View conventView = shared.getConventView();
                        Button dialog_message_cancal_bt = (Button)conventView
                                .findViewById(R.id.dialog_message_cancal_bt);
                        Button dialog_message_ok_bt = (Button)conventView
                                .findViewById(R.id.dialog_message_ok_bt);
                        final EditText messageED = (EditText)conventView
                                .findViewById(R.id.share_file_message_edittext);
                        // The saved message is pre-filled only when it is not blank; otherwise the
                        // field keeps its layout default.
                        if (null != mailMsg && StringUtil.isNotBlank(mailMsg.getMessage()))
                        {
                            messageED.setText(mailMsg.getMessage());
                        }
                        dialog_message_cancal_bt.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                shared.dismiss();
                            }
                        });

                        dialog_message_ok_bt.setOnClickListener(new OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // A getNetWord result of 0 is treated as no network. In that case
                                // the dialog stays open so the user can retry.
                                int struts = new WifiController(LinkFileSearchActivity.this)
                                        .getNetWord();
                                if (struts == 0)
                                {
                                    Toast.makeText(
                                            LinkFileSearchActivity.this,
                                            LinkFileSearchActivity.this.getResources().getString(
                                                    R.string.allfile_notwork_obstructed),
                                            Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    // The dialog closes only once the send task has started. The
                                    // task reads the typed text at this moment.
                                    new AsyConfirmShareData(emailList, messageED.getText()
                                            .toString()).execute();
                                    shared.dismiss();
                                }
                            }
                        });
                        shared.show();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // serviceConnection is assigned by a field initializer, so this check passes unless the
        // field is later set to null.
        if (serviceConnection != null)
        {
            this.unbindService(serviceConnection);
        }
        ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
    }

    

    /**
     * Looks up every view from share_file_search_layout. setSpacing puts 5 pixels between Gallery
     * items.
     */
    private void initView()
    {
        mParentLayout = (ResizeLinearLayout)findViewById(R.id.layout_parent);
        mBottomLayout = findViewById(R.id.share_file_searche_user_viewpage_layout);
        searchEdittext = (EditText)findViewById(R.id.share_file_search_edittext);
        searchEdittext.setHint(getResources().getString(R.string.share_file_please_enter));
        nextButton = (Button)findViewById(R.id.share_file_search_go_button);
        cleanButton = (ImageView)findViewById(R.id.share_file_clean_imageview);
        progressBar = (ProgressBar)findViewById(R.id.share_file_search_ProgressBar);
        searchButton = (ImageView)findViewById(R.id.share_file_search_imageview);
        userListview = (ListView)findViewById(R.id.share_file_search_listView);
        viewPager = (Gallery)findViewById(R.id.share_file_searche_user_viewpage);
        mBtnCancel = findViewById(R.id.tv_cancel);
        viewPager.setSpacing(5);
        setOnListener();

    }

    /**
     * The search box, the result list, the two action buttons, the cancel view and the
     * keyboard-resize layout each get their listener here.
     */
    private void setOnListener()
    {
        searchEdittext.addTextChangedListener(new SearchEdittextChangedListener());
        userListview.setOnItemClickListener(new SearchEdittextOnItemListener());
        nextButton.setOnClickListener(new SetOnClickListener());
        cleanButton.setOnClickListener(new SetOnClickListener());
        mBtnCancel.setOnClickListener(this);
        mParentLayout.setOnKbStateChangedListner(this);
    }

    /**
     * Expects the starting Intent to carry extras. A missing key leaves that field null. The
     * recipient list begins empty and is bound to the Gallery at once.
     */
    private void getShareUserData()
    {
        Bundle bundle = getIntent().getExtras();
        linkUrl = bundle.getString("linkUrl");
        nodeName = bundle.getString("nodeName");
        nodeId = bundle.getString("nodeId");
        plainAccessCode = bundle.getString("plainAccessCode");
        shareADuserList = new ArrayList<SharedUser>();
        linkFileUserAdapter = new LinkFileSearchAdapter(LinkFileSearchActivity.this,
                shareADuserList);
        viewPager.setAdapter(linkFileUserAdapter);
    }

    /**
     * All three failure branches show the same toast. emailList gets one entry per recipient, so
     * its size check matches the recipient count.
     */
    private void confirmShareData()
    {
        if (shareADuserList != null)
        {
            if (shareADuserList.size() > 0)
            {
                List<String> emailList = new ArrayList<String>();
                for (int i = 0; i < shareADuserList.size(); i++)
                {
                    String mail = shareADuserList.get(i).getSharedUserMail();
                    emailList.add(mail);
                }
                if (emailList.size() > 0)
                {
                    MailMsgAction action = new MailMsgAction();
                    // No mail is sent here. The saved message for this "link" node is requested
                    // first, and uiViewHandler receives the reply; case MAIL_MSG_LOAD opens the message
                    // dialog that does the sending.
                    action.getMailMsg(LinkFileSearchActivity.this, uiViewHandler, "link",
                            ShareDriveApplication.getInstance().getWnerID(), nodeId);
                }
                else
                {
                    Toast.makeText(this,
                            getResources().getString(R.string.please_add_share),
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this,
                        getResources().getString(R.string.please_add_share),
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this,
                    getResources().getString(R.string.please_add_share),
                    Toast.LENGTH_LONG).show();
        }
    }

    private class SetOnClickListener implements OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            if (v.equals(nextButton))
            {
                confirmShareData();
            }
            else if (v.equals(cleanButton))
            {
                // Setting empty text fires afterTextChanged, which restarts the timer; when it
                // fires, the progress bar and clean button are hidden. A fast double click returns
                // after the text is cleared but before the results are cleared.
                searchEdittext.setText("");
                if(ShareDriveApplication.getInstance().isFastDoubleClick()) {
                    return;
                }
                if (adUserList == null)
                {
                    adUserList = new ArrayList<UserInfoV2>();
                }
                // The list is cleared in place and a new adapter is built on it, so no stale rows
                // stay clickable.
                adUserList.clear();
                shareFileSearchUserAdapter = new ShareFileSearchUserAdapter(
                        LinkFileSearchActivity.this, 0, adUserList);
                userListview.setAdapter(shareFileSearchUserAdapter);
                shareFileSearchUserAdapter.notifyDataSetChanged();

            }

        }
    }

    private class SearchEdittextChangedListener implements TextWatcher
    {

        @Override
        public void afterTextChanged(final Editable s)
        {
            // The callback reads the live Editable when the timer fires, not when it was created.
            // Each edit replaces the callback and restarts the timer, so typing "abc" quickly and
            // pausing 800 ms produces a single search for "abc".
            IOneboxLastDisTimerListener callback = new IOneboxLastDisTimerListener()
            {

                @Override
                public void onFinish()
                {
                    if (s.length() > 0)
                    {
                        int struts = new WifiController(LinkFileSearchActivity.this).getNetWord();
                        if (struts == 0)
                        {
                            Message message = new Message();
                            message.what = MessageCode.NETWORK_EXCEPTION;
                            serverErrorCodeHandler.sendMessage(message);
                        }
                        else
                        {
                            // The old task is only dereferenced here, not cancelled.
                            if (autoCompleteAsyncTask != null)
                            {
                                autoCompleteAsyncTask = null;
                            }
                            progressBar.setVisibility(View.VISIBLE);
                            searchButton.setVisibility(View.GONE);
                            autoCompleteAsyncTask = new ShareAutoCompleteAsyncTask();// 创建实例
                            autoCompleteAsyncTask.execute();

                        }
                    }
                    else
                    {
                        progressBar.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                    }
                    // The clean button follows the text length at the moment the timer fires.
                    if (s.length() > 0)
                    {
                        cleanButton.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cleanButton.setVisibility(View.GONE);
                    }

                }
            };
            lastDisTimer.setCallback(callback);
            lastDisTimer.restartTimer();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    }

    /**
     * doInBackground returns 0 when users are found, 1 for no network or no match, and 2 when the
     * query throws.
     */
    private class ShareAutoCompleteAsyncTask extends AsyncTask<Integer, Integer, Integer>
    {

        private List<UserInfoV2> foundList;

        /**
         * synchronized locks only this task instance, and each search creates a new instance. The
         * query text is read from the EditText on the background thread.
         */
        @Override
        protected synchronized Integer doInBackground(Integer... params)
        {
            try
            {
                int struts = new WifiController(LinkFileSearchActivity.this).getNetWord();
                if (struts == 0)
                {
                    // In this branch foundList stays null, so onPostExecute keeps the previous
                    // results in adUserList and redraws them.
                    Message msg = new Message();
                    msg.what = MessageCode.NETWORK_EXCEPTION;
                    serverErrorCodeHandler.sendMessage(msg);
                    return 1;
                }
                else
                {
                    String msg = searchEdittext.getText().toString();
                    foundList = shareDriveService.queryMailList(msg);
                    if (foundList != null)
                    {
                        if (foundList.size() > 0)
                        {
                            return 0;
                        }
                        else
                        {
                            foundList.clear();
                            return 1;
                        }
                    }
                    else
                    {
                        // A null result becomes an empty list, so onPostExecute clears the
                        // displayed results.
                        foundList = new ArrayList<UserInfoV2>();
                        foundList.clear();
                        return 1;
                    }
                }
            }
            catch (ClientException e)
            {
                // After a server error the list is emptied, and the error is handed to the handler
                // on the UI thread.
                foundList = new ArrayList<UserInfoV2>();
                handleServerErrorCode(e);
                return 2;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                foundList = new ArrayList<UserInfoV2>();
                return 2;
            }
        }

        /**
         * Every result code restores the search icon, including 1 and 2. The list adapter is
         * rebuilt from adUserList each time, so row positions match the list that onItemClick will
         * index.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(Integer result)
        {
            try
            {
                // Result 2 resets the progress bar the same way as a successful search.
                if (result == 0 || result == 2)
                {
                    progressBar.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                }
                else if (result == 1)
                {
                    progressBar.setVisibility(View.GONE);
                    searchButton.setVisibility(View.VISIBLE);
                    this.cancel(true);
                }
                // Only a non-null foundList replaces the shown results. The no-network path leaves
                // them unchanged.
                if (null != foundList)
                {
                    adUserList = foundList;
                }
                List<String> adUserName = new ArrayList<String>();
                if (null == adUserList)
                {
                    adUserList = new ArrayList<UserInfoV2>();
                }
                for (UserInfoV2 user : adUserList)
                {
                    adUserName.add(user.getName() + user.getDescription());
                }
                shareFileSearchUserAdapter = new ShareFileSearchUserAdapter(
                        LinkFileSearchActivity.this, 0, adUserList);
                userListview.setAdapter(shareFileSearchUserAdapter);
                shareFileSearchUserAdapter.notifyDataSetChanged();
                this.cancel(true);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * position indexes adUserList, which backs the current list adapter. Tapping a result clears
     * the search text, and that in turn empties the results after the timer fires.
     */
    private class SearchEdittextOnItemListener implements OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (!mBottomLayout.isShown())
            {
                mBottomLayout.setVisibility(View.VISIBLE);
            }
            searchEdittext.setText("");
            if (null == shareADuserList)
            {
                shareADuserList = new ArrayList<SharedUser>();
            }
            if (linkFileUserAdapter == null)
            {
                linkFileUserAdapter = new LinkFileSearchAdapter(LinkFileSearchActivity.this,
                        shareADuserList);
                viewPager.setAdapter(linkFileUserAdapter);
            }
            // Duplicates are detected by login name; on a match the user is told and nothing is
            // added.
            if (adUserList.size() > 0)
            {
                for (int i = 0; i < shareADuserList.size(); i++)
                {
                    if (shareADuserList.get(i).getSharedUserLoginName()
                            .equals(adUserList.get(position).getLoginName()))
                    {
                        Toast.makeText(LinkFileSearchActivity.this,
                                getResources().getString(R.string.user_has_add), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }
                // Users with no email are rejected, because the email is the address that receives
                // the link.
                if (StringUtil.isBlank(adUserList.get(position).getEmail()))
                {
                    Toast.makeText(LinkFileSearchActivity.this,
                            getResources().getString(R.string.user_not_config_email),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                SharedUser shareduser = new SharedUser();
                shareduser.setSharedUserLoginName(adUserList.get(position).getLoginName());
                shareduser.setSharedUserId(adUserList.get(position).getCloudUserId());
                // The display name joins name and login, so name "A" with login "a1" is shown as
                // "A(a1)".
                shareduser.setSharedUserName(adUserList.get(position).getName() + "("
                        + adUserList.get(position).getLoginName() + ")");
                shareduser.setSharedUserMail(adUserList.get(position).getEmail());
                shareADuserList.add(shareduser);
            }
            else
            {
                Toast.makeText(LinkFileSearchActivity.this,
                        getResources().getString(R.string.add_shared_fail_ineffi),
                        Toast.LENGTH_LONG).show();
            }
            // Focus is cleared and the Gallery is refreshed and scrolled toward the newly appended
            // recipient, even on the failure toast path.
            searchEdittext.clearFocus();
            linkFileUserAdapter.notifyDataSetChanged();
            viewPager.setSelection(viewPager.getCount());
        }
    }

    /**
     * Passes the value straight on as a list position, not as a user id.
     */
    public void deleteAddedUser(int userId)
    {
        deleteSharedListUser(userId);
    }

    /**
     * itemID is a position in shareADuserList. The loop removes at most one entry, and an
     * out-of-range value removes nothing. For example, with three recipients an itemID of 1
     * removes the second. Once the list is empty the strip is hidden.
     */
    public void deleteSharedListUser(int itemID)
    {
        for (int i = 0; i < shareADuserList.size(); i++)
        {
            if (i == itemID)
            {
                shareADuserList.remove(itemID);
                if (linkFileUserAdapter == null)
                {
                    linkFileUserAdapter = new LinkFileSearchAdapter(LinkFileSearchActivity.this,
                            shareADuserList);
                }
                linkFileUserAdapter.notifyDataSetChanged();
                break;
            }
        }
        if (shareADuserList.size() <= 0)
        {
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binding is asynchronous, so shareDriveService is set later in onServiceConnected. The
     * "tokenAlarm" action is carried on the binding Intent.
     */
    private void bindservice()
    {
        Intent service = new Intent(this, CloudDriveService.class);
        service.setAction("tokenAlarm");
        if (serviceConnection != null)
        {
            bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    public ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            LogUtil.i(LOG_TAG, "onServiceConnected()");
            // The binder is cast to the service's own binder class, which only works for a binder
            // from the same process.
            shareDriveService = ((CenterShareDriveServiceServiceBinder)service).getService();
            if (shareDriveService == null)
            {
                // A null service from the binder makes the app restart instead of running on
                // without a service.
                PublicTools.restartApp(LinkFileSearchActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Searches after this point run without a service until it reconnects.
            shareDriveService = null;
            LogUtil.e(LOG_TAG, "onServiceDisconnected()");
        }
    };

    
    /**
     * Only the cancel view uses this listener, and it behaves like the back key.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            
            case R.id.tv_cancel:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * A shown keyboard sends 0 and a hidden one sends 1, and uiViewHandler toggles the recipient
     * strip for each.
     */
    @Override
    public void onChanged(boolean show)
    {
        if (show)
        {
            uiViewHandler.sendEmptyMessage(0);
        }
        else
        {
            uiViewHandler.sendEmptyMessage(1);
        }
    }

    
    /**
     * Runs on a background thread with the recipient emails and message text captured when the
     * dialog's OK button was pressed.
     */
    private class AsyConfirmShareData extends AsyncTask<Integer, Integer, Integer>
    {
        private List<String> emailList;

        private String message;

        public AsyConfirmShareData(List<String> emailList, String message)
        {
            this.emailList = emailList;
            this.message = message;
        }

        @Override
        protected Integer doInBackground(Integer... params)
        {
            // The error handler is passed along with the service and link details. The message is
            // then saved whatever the send result was.
            boolean result = new LinkAction(LinkFileSearchActivity.this).sendMail(
                    shareDriveService, serverErrorCodeHandler, emailList, message, nodeName,
                    linkUrl, plainAccessCode);
            // 此处是为了保存留言
            MailMsgClientV3.getInstance().setMailMsg(
                    ShareDriveApplication.getInstance().getAuthorization(),
                    "link",
                    ShareDriveApplication.getInstance().getWnerID(),
                    nodeId,
                    null,
                    message);
            // Maps the send result to 0 for success and 1 for failure.
            return result ? 0 : 1;
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            // Only success shows a toast and closes the activity. On failure nothing happens here,
            // and the user stays on the screen with the recipients still selected.
            if (result == 0)
            {
                Toast.makeText(LinkFileSearchActivity.this,
                        getResources().getString(R.string.share_success), Toast.LENGTH_SHORT)
                        .show();
                LinkFileSearchActivity.this.finish();
            }
        }
    }
}
