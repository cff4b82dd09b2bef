/*
 * Shows who a file or folder is shared with, and lets the user remove one share, clear all shares,
 * or open a screen to add more. onCreate reads the item from the intent and fills the header.
 * onResume starts GetShareUserAsyncTask, whose onPostExecute rebuilds shareADuserList in place and
 * posts SUCCESS_GET_SHARED_FRIENDS to handler. The handler field receives the asynchronous
 * results: it decodes and shows the thumbnail, drops removed users, refreshes the count text and
 * recomputes resultCode. Leaving by back or by the left title button returns resultCode with the
 * item, so the caller can refresh.
 */
package com.huawei.onebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.onebox.actions.ActionShare;
import com.huawei.onebox.actions.ThumbnailAction;
import com.huawei.onebox.adapter.ActionShowSharedFriendsAdapter;
import com.huawei.onebox.callback.OnViewClickListener;
import com.huawei.onebox.callback.ShareListOperation;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileType;
import com.huawei.onebox.entities.SharedUser;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.BitmapUtil;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareShipsRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;
import com.huawei.sharedrive.sdk.android.serviceV2.ShareClientV2;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 共享文件/文件夹，界面控制
 * 
 */
public class ActionShareActivity extends BaseTitleActivity
        implements ShareListOperation, OnViewClickListener<SharedUser>
{

    /**
     * 日志标记
     */
    private static final String LOG_TAG = ActionShareActivity.class
            .getSimpleName();

    /**
     * 获取共享好友监听
     */
    public static final int SUCCESS_GET_SHARED_FRIENDS = 1048577;

    /**
     * 共享列表
     */
    private ListView friendsList;

    /**
     * 共享好友列表
     */
    private List<SharedUser> shareADuserList = new ArrayList<SharedUser>();

    /**
     * 共享好友适配器
     */
    private ActionShowSharedFriendsAdapter shareFileUserAdapter = null;

    /**
     * 文件/文件夹 类型
     */
    private ImageView itemIcon;

    /**
     * 文件/文件夹 名称
     */
    private TextView itemName;

    /**
     * 修改时间
     */
    private TextView itemDate;

    /**
     * 共享总数
     */
    private TextView friendsRecepit;

    /**
     * 清空共享
     */
    private TextView cleanAllShareShip;

    /**
     * 返回结果
     */
    private int resultCode = IntentConstant.INTENT_RESPONSE_MYSHARE_UNKNOW;

    /**
     * 共享的文件
     */
    private FileFolderInfo mInfo;

    /**
     * 文件缩略图地址
     */
    private String iconPath;

    /**
     * 获取缩略图成功
     */
    private static final int LOAD_IMG_ICON_SUCCESS = 21000;

    /**
     * 显示缩略图
     */
    private static final int SHOW_IMG_ICON = 115;

    /**
     * 从服务取消共享
     */
    private static final int SERVER_CANCEL_SHARE = 100001;

    /**
     * 重新获取共享列表
     */
    private static final int MOVE_FILE_SUCC_CODE = 100006;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_share);
        Intent intent = getIntent();
        // The item comes from the intent_share_data extra and may be null; the header fields and
        // onResume's fetch are skipped in that case.
        mInfo = (FileFolderInfo) intent
                .getSerializableExtra("intent_share_data");
        switchTypeOne();
        // The right title icon is the add button; tapping it reaches onRightClicked, which opens
        // the friend search screen.
        setCurrentRightIcon(R.mipmap.ic_menu_share_add);
        setCurrentTitle(getString(R.string.nav_share_txt));

        itemIcon = (ImageView) findViewById(R.id.item_type_img);
        itemName = (TextView) findViewById(R.id.item_name_text);
        itemDate = (TextView) findViewById(R.id.item_date_text);
        friendsRecepit = (TextView) findViewById(R.id.share_friends_recepit);
        friendsList = (ListView) findViewById(R.id.share_friends_info);
        cleanAllShareShip = (TextView) findViewById(
                R.id.share_friends_clean_all);
        // Clearing all shares asks for confirmation first; the server call is made only from the
        // dialog's OK button.
        cleanAllShareShip.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                final ClouddriveDialog delete = new ClouddriveDialog(
                        ActionShareActivity.this, R.style.dialog_upload,
                        R.layout.dialog_filedelete);
                View conventView = delete.getConventView();
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                // The dialog spans the full display width and is centred both horizontally and
                // vertically.
                delete.setWidth(display.getWidth());
                delete.setPosition(Gravity.CENTER_HORIZONTAL, Gravity.CENTER_VERTICAL);
                Button dialog_cancal = (Button) conventView
                        .findViewById(R.id.dialog_add_file_cancal_bt);
                Button dialog_OK = (Button) conventView
                        .findViewById(R.id.dialog_add_file_ok_bt);
                TextView dialog_prompt_tv = (TextView) conventView
                        .findViewById(R.id.dialog_prompt_tv);
                dialog_prompt_tv
                        .setText(R.string.action_share_promit_cancel_share);
                dialog_cancal.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View v)
                    {
                        delete.dismiss();
                    }
                });

                dialog_OK.setOnClickListener(new View.OnClickListener()
                {

                    public void onClick(View v)
                    {
                        // The dialog is dismissed before the request starts, and the request gets
                        // the activity's handler together with the item's owner id and node id.
                        delete.dismiss();
                        new ActionShare().deleteAllShareShips(
                                ActionShareActivity.this, handler,
                                mInfo.getOwnerId(), mInfo.getId());
                    }
                });
                delete.show();
            }
        });

        // This runs before any fetch, so the list is still empty and the text shows the plain
        // share title rather than a count.
        friendsRecepit.setText(formatRecepit());

        if (mInfo != null) // 设定文件/文件夹名称
        {
            itemName.setText(mInfo.getName());
            itemDate.setText(formatDate());
            // getTypeImgeID also starts the thumbnail load when the name is an image type, so this
            // line can start disk or network work.
            itemIcon.setImageResource(getTypeImgeID());
        }

        // The adapter is given shareADuserList itself; the list is later cleared, filled and
        // trimmed in place, never replaced, and each change is followed by notifyDataSetChanged.
        shareFileUserAdapter = new ActionShowSharedFriendsAdapter(getContext(),
                0, shareADuserList);
        friendsList.setAdapter(shareFileUserAdapter);
    }

    @Override
    protected void onResume()
    {
        // The list is fetched on every resume, including the return from the friend search screen,
        // so shares added there show up here; the null check matters because the task constructor
        // throws IllegalArgumentException on a null item.
        if (mInfo != null)
        {
            new GetShareUserAsyncTask(mInfo, handler).execute();
        }
        super.onResume();
    }

    /**
     * 功能描述： 格式化回执信息
     * 
     * @return 回执信息
     */
    private String formatRecepit()
    {
        String str = getResources().getString(
                R.string.share_friends_count_info);
        String strReturn = getResources().getString(R.string.nav_share_txt);
        // With users present, the count is formatted into share_friends_count_info, so three users
        // give String.format(str, 3); an empty list falls back to the nav_share_txt title.
        if (shareADuserList.size()>0)
        {
            strReturn = String.format(str, shareADuserList.size());
        }
        return strReturn;
    }

    /**
     * 功能描述： 获取上下文
     * 
     * @return 上下文
     */
    private Context getContext()
    {
        return this;
    }

    @Override
    protected void onLeftClicked(View clickView)
    {
        super.onLeftClicked(clickView);
        // 列表刷新
        Intent intent = new Intent();
        // Hands the item back with resultCode: INTENT_RESPONSE_MYSHARE_UNKNOW if no list result has
        // arrived, INTENT_RESPONSE_MYSHARE_CANCELED if no shares remain, INTENT_RESPONSE_MYSHARE if
        // some remain.
        intent.putExtra("intent_share_data", mInfo);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onRightClicked(View clickView)
    {
        // The search screen receives the same item under intent_search_friends_data; when it
        // closes, onResume fetches the list again.
        Intent searchFriendIntent = new Intent();
        searchFriendIntent.setClass(getBaseContext(),
                ActionSearchShareFriendsActivity.class);
        searchFriendIntent.putExtra(
                "intent_search_friends_data", mInfo);
        // Request code INTENT_REQUEST_SEARCH_FRIENDS identifies this launch in the result callback.
        startActivityForResult(searchFriendIntent,
                IntentConstant.INTENT_REQUEST_SEARCH_FRIENDS);
    }

    /**
     * 功能描述： 加载缩略图
     * 
     */
    private void loadImagIcon()
    {
        // The thumbnail file name is built from the owner, node id and file name and stored in
        // iconPath, which the decoding thread reads later.
        try
        {
            // 缩略图路径
            iconPath = DirectoryUtil.genThumbnailFileFullName(
                    getBaseContext(), mInfo.getOwnerBy(),
                    mInfo.getId(), mInfo.getName());
            SvnFile thumBnail = new SvnFile(iconPath);
            // A missing thumbnail is downloaded to iconPath with the handler passed along; an
            // existing one is announced at once with LOAD_IMG_ICON_SUCCESS, so it goes straight to
            // decoding.
            if (!thumBnail.exists())
            {
                new ThumbnailAction().downloadThumbnailIcon(getBaseContext(),
                        mInfo.getOwnerBy(), mInfo.getId(), iconPath, handler);
            }
            else
            {
                // 如果文件已经下载到本地，直接读取
                Message msg_download = new Message();
                msg_download.what = LOAD_IMG_ICON_SUCCESS;
                handler.sendMessage(msg_download);
            }
        }
        catch (Exception e)
        {
            // Failures are only logged; the empty_pic placeholder already set by getTypeImgeID
            // stays in place.
            e.printStackTrace();
            LogUtil.e(TAG, "[getTypeImgeID] fileType is image that show fail..."
                    + e.getLocalizedMessage());
        }
    }

    /**
     * 功能描述： 格式化文件/文件夹 日期
     * 
     * @return 格式化后的日期
     */
    private String formatDate()
    {
        // 格式化时间
        SimpleDateFormat timeDateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm");
        // The pattern gives year/month/day followed by 24-hour hours and minutes; a new formatter
        // is created on each call, so no formatter state is shared.
        return (timeDateFormat.format(mInfo.getModifiedAt()));
    }

    /**
     * Background steps post messages here, and all view updates happen in handleMessage. Codes not
     * matched below, such as the -9999 failure message from GetShareUserAsyncTask, fall through to
     * the parent class.
     */
    ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case LOAD_IMG_ICON_SUCCESS:

                    // Decoding the file can be slow, so it runs on a new thread; the bitmap is
                    // sent back as SHOW_IMG_ICON, so only handleMessage touches itemIcon.
                    new Thread(new Runnable()
                    {

                        public void run()
                        {
                            LogUtil.i(TAG, "thumb path: " + iconPath);
                            Bitmap bmp = BitmapUtil.decodeSvnFile(iconPath);
                            // The bitmap is handed to the application object before it is shown,
                            // whether or not decoding produced one.
                            ShareDriveApplication.getInstance()
                                    .addCloudBitmaps(bmp);
                            Message message = new Message();
                            message.what = SHOW_IMG_ICON;
                            message.obj = bmp;
                            handler.sendMessage(message);
                        }
                    }).start();
                    break;
                case SHOW_IMG_ICON:
                    Object obj = msg.obj;
                    Bitmap bmp = (Bitmap) obj;
                    // A null bitmap leaves the placeholder icon untouched.
                    if (bmp != null)
                    {
                        itemIcon.setImageBitmap(bmp);
                    }
                    else
                    {
                        LogUtil.e(TAG, "bitmap is null, show default img...");
                    }
                    break;
                case SERVER_CANCEL_SHARE:
                    // 移除手机端的好友
                    SharedUser shareUser = (SharedUser) msg.obj;
                    // remove relies on SharedUser equality; if the object is not in the list,
                    // nothing is removed, but the count text and resultCode are still recomputed.
                    shareADuserList.remove(shareUser);
                    if (shareFileUserAdapter != null)
                    {
                        shareFileUserAdapter.notifyDataSetChanged();
                    }
                    friendsRecepit.setText(formatRecepit());

                    // The adapter count reflects the shared list, so
                    // INTENT_RESPONSE_MYSHARE_CANCELED means the last share was removed.
                    if (shareFileUserAdapter.getCount() == 0)
                    {
                        resultCode = IntentConstant.INTENT_RESPONSE_MYSHARE_CANCELED;
                    }
                    else
                    {
                        resultCode = IntentConstant.INTENT_RESPONSE_MYSHARE;
                    }
                    break;
                case SUCCESS_GET_SHARED_FRIENDS: // 获得已经共享的好友
                    // onPostExecute has already rebuilt shareADuserList before posting this
                    // message, so the count is the server's answer: an empty list gives
                    // INTENT_RESPONSE_MYSHARE_CANCELED, and two shares give
                    // INTENT_RESPONSE_MYSHARE.
                    if (shareFileUserAdapter.getCount() == 0)
                    {
                        resultCode = IntentConstant.INTENT_RESPONSE_MYSHARE_CANCELED;
                    }
                    else
                    {
                        resultCode = IntentConstant.INTENT_RESPONSE_MYSHARE;
                    }
                    shareFileUserAdapter.notifyDataSetChanged();
                    friendsRecepit.setText(formatRecepit());
                    break;
                // Fetches the whole list again with the same task that onResume uses, instead of
                // patching the list locally.
                case MOVE_FILE_SUCC_CODE:
                    // 重新请求列表
                    new GetShareUserAsyncTask(mInfo, handler).execute();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

        @Override
        public Context getContext()
        {
            return ActionShareActivity.this.getBaseContext();
        }
    };

    /**
     * 功能描述： 获取文件/文件夹 类型
     * 
     * @return 类型图标
     */
    private int getTypeImgeID()
    {
        int typeImgResId;
        // Folders get folder_im. For files, the name is tested against each type group in turn and
        // the first match wins, so the order of these checks decides the icon for a name that fits
        // two groups; RAR and ZIP share the rar icon, and any unmatched name gets
        // default_file_icon.
        if (mInfo.getIsFile() == FileType.File.value())
        {
            // 设置文件图标
            if (PublicTools.isFileType(mInfo.getName(), Constant.WORD_TYPE))
            {
                typeImgResId = R.mipmap.doc;
            }
            else if (PublicTools.isFileType(mInfo.getName(), Constant.PPT_TYPE))
            {
                typeImgResId = R.mipmap.ppt;
            }
            else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.IMAGE_TYPE))
            {
                // 加载缩略图
                typeImgResId = R.mipmap.empty_pic;
                // Images return the empty_pic placeholder at once, and loadImagIcon replaces it
                // later through the handler, so this call has a side effect beyond choosing the
                // icon.
                loadImagIcon();
            }
            else if (PublicTools.isFileType(mInfo.getName(), Constant.RAR_TYPE))
            {
                typeImgResId = R.mipmap.rar;
            }
            else if (PublicTools.isFileType(mInfo.getName(), Constant.ZIP_TYPE))
            {
                typeImgResId = R.mipmap.rar;
            }
            else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.VIDEO_TYPE))
            {
                typeImgResId = R.mipmap.video;
            }
            else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.MUSIC_TYPE))
            {
                typeImgResId = R.mipmap.music;
            }
            else if (PublicTools.isFileType(mInfo.getName(), Constant.TXT_TYPE))
            {
                typeImgResId = R.mipmap.txt;
            }
            else if (PublicTools.isFileType(mInfo.getName(), Constant.PDF_TYPE))
            {
                typeImgResId = R.mipmap.pdf;
            }
            else if (PublicTools.isFileType(mInfo.getName(),
                    Constant.EXCEL_TYPE))
            {
                typeImgResId = R.mipmap.excel;
            }
            else
            {
                typeImgResId = R.mipmap.default_file_icon;
            }
        }
        else
        // 文件夹类型
        {
            typeImgResId = R.mipmap.folder_im;
        }
        return typeImgResId;
    }

    @Override
    public void shareListOperating(int id)
    {
    }

    /**
     * 获取服务端数据
     */
    public class GetShareUserAsyncTask
            extends AsyncTask<FileFolderInfo, Integer, List<INodeShareV2>>
    {
        /**
         * The item is kept from the constructor; doInBackground ignores its varargs and uses this
         * field.
         */
        private FileFolderInfo fileFolderInfomation = null;

        private Handler resultHandlder = null;

        /**
         * 构造函数
         * 
         * @param fileFolderInfo
         * @param resultHandlder
         */
        public GetShareUserAsyncTask(FileFolderInfo fileFolderInfo,
                Handler resultHandlder)
        {
            // 文件不能为空
            if (fileFolderInfo == null)
            {
                // Failing here stops doInBackground from dereferencing a null item on the worker
                // thread.
                throw new IllegalArgumentException(
                        "FileFolderInfo instance is null");
            }
            this.fileFolderInfomation = fileFolderInfo;
            this.resultHandlder = resultHandlder;
        }

        @Override
        protected List<INodeShareV2> doInBackground(FileFolderInfo... arg0)
        {
            List<INodeShareV2> listSharedUser = null;
            try
            {

                LogUtil.i(LOG_TAG, "get list share user data...");
                ShareShipsRequestV2 requestV2 = new ShareShipsRequestV2();
                // 设置拥有者ID
                requestV2.setOwnerID(fileFolderInfomation.getOwnerBy());
                // 设置节点ID
                requestV2.setNodeId(fileFolderInfomation.getId());

                // Runs on the worker thread with the application's current authorization; the
                // request's owner is getOwnerBy and its node is getId.
                ShareResourceV2 rs = ShareClientV2.getInstance()
                        .listShareShips(
                                ShareDriveApplication.getInstance()
                                        .getAuthorization(),
                                requestV2);
                // If getContents returns null, onPostExecute treats it like a failure and keeps
                // the current list.
                listSharedUser = rs.getContents();
            }
            catch (ClientException e)
            {
                // Only ClientException is caught: the exception travels as the obj of a -9999
                // message, which handleMessage passes to the parent handler, and the method then
                // returns null.
                LogUtil.e(LOG_TAG, "[listSharedUser]code:" + e.getCode()
                        + " | message:" + e.getLocalizedMessage());
                if (resultHandlder != null)
                {
                    // 失败的handler
                    Message msg = resultHandlder
                            .obtainMessage(-9999, e);
                    msg.sendToTarget();
                }
                else
                {
                    LogUtil.e(LOG_TAG, "resultHandlder is null");
                }
            }
            return listSharedUser;
        }

        protected void onPostExecute(List<INodeShareV2> SharedUserList)
        {
            // Runs on the UI thread; a null result from a failed call leaves the shown list and
            // resultCode as they were.
            if (SharedUserList != null)
            {

                // The list is cleared and refilled in place so the adapter keeps the same list
                // object, and every entry is marked as shared through setShareStruts(true).
                shareADuserList.clear();
                for (INodeShareV2 inodeShare : SharedUserList)
                {
                    SharedUser sharedUser = new SharedUser();
                    sharedUser.setShareStruts(true);
                    sharedUser.setiNodeId(inodeShare.getNodeId());
                    sharedUser.setModifiedAt(inodeShare.getModifiedAt());
                    sharedUser.setName(inodeShare.getName());
                    sharedUser.setSharedDepartment(
                            inodeShare.getSharedUserDescription());
                    sharedUser.setSharedUserLoginName(
                            inodeShare.getSharedUserLoginName());
                    sharedUser.setSharedUserName(inodeShare.getSharedUserName());
                    sharedUser.setSharedUserId(inodeShare.getSharedUserId());
                    sharedUser.setSharedUserType(inodeShare.getSharedUserType());
                    shareADuserList.add(sharedUser);
                }
                // This is posted after the list is complete, so the handler computes resultCode
                // and the count text from the new contents.
                resultHandlder
                        .obtainMessage(
                                ActionShareActivity.SUCCESS_GET_SHARED_FRIENDS)
                        .sendToTarget();
                if (shareFileUserAdapter != null)
                {
                    shareFileUserAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onViewClick(View view, SharedUser data)
    {

        switch (view.getId())
        {
            // A row's delete control reports here with that row's user; the request gets the base
            // context, the owner id from getOwnerBy, and the handler.
            case R.id.shared_friends_delete:// 删除共享的好友
                ActionShare actionShare = new ActionShare();
                actionShare.deleteShareShips(getBaseContext(), data,
                        mInfo.getOwnerBy(), handler);
                break;
            default:
                break;
        }

    }

    /**
     * back时返回结果
     */
    public void onBackPressed()
    {
        // 列表刷新
        Intent intent = new Intent();
        // Returns the same intent and resultCode as onLeftClicked, so back and the left title
        // button report the same way.
        intent.putExtra("intent_share_data", mInfo);
        setResult(resultCode, intent);
        finish();
        super.onBackPressed();
    }
}
