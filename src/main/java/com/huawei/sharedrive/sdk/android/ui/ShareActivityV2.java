/*
 * A test screen for the V2 share, user and folder SDK calls. Each button press starts a worker
 * thread that builds a request and calls a client singleton. The thread keeps ids from the first
 * item of the result in activity fields, then posts the result through a Handler to the UI thread,
 * which shows it in a text view. The fields carry state between presses. Log in first, so the
 * handler can copy the token and owner id. Then list folders or shares to pick a node and search
 * users to pick a target before setting, listing or deleting share ships.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.crash.SDKApplication;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.MyShareListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareInfo;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareShipsRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareToMeRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.SharedUserV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Thumbnail;
import com.huawei.sharedrive.sdk.android.modelV2.request.ThumbnailRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ServerUrlV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.ShareClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;

import java.util.ArrayList;
import java.util.List;

public class ShareActivityV2 extends Activity {
    private static final String LOG_TAG = ShareActivityV2.class.getSimpleName();

    public static final String INTENT_TOKEN = "token";

    private String address;

    private String username;

    private String password;

    /**
     * Static, so the value is shared by every instance of this activity and outlives a recreated
     * screen; ListSubFolderThread overwrites it with the first listed file's id.
     */
    private static String fileID = "0";

    /**
     * Target user for SetShareThread. ListUserThread, CreateUserThread, ListShareShipsThread and
     * ListShareResourceByMeThread all overwrite it; the last one to finish wins. Null means the
     * user search found nobody.
     */
    private Long shareCloudUserId;

    private String shareLoginName;

    private SharedPreferences preferences;

    private Handler handler = null;

    private TextView tv_server_info = null;

    private Button btn_createuser = null;

    /**
     * Written by LoginV2Thread before it posts the login result, so the handler can read the token
     * from it when that message arrives.
     */
    private UserResponseV2 userResponseV2;

    /**
     * Token copied from the login response on the UI thread (handler case 1) and passed to every
     * later client call; it stays null until a login result has been handled.
     */
    private String authorization;

    /**
     * Cloud user id of the logged-in user, copied alongside the token; share-ship and folder
     * requests use it as the owner.
     */
    private String ownerID;

    /**
     * Node used by the share-ship calls, filled from the first listed file or the first share by
     * me. While it is still null, String.valueOf turns it into the text "null" in requests.
     */
    private Long iNodeId;

    private FileInfoResponseV2 responseItem;

    private FolderListResponseV2 folderListResponse = null;

    /**
     * Set from the first folder in a listing; the folder listing itself still always asks for
     * folder "0".
     */
    private String folderID = "0";

    // 测试界面
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_v2);

        findViews();
        init();

        // Registers this screen with the application-wide singleton.
        SDKApplication.getInstance().addActivity(this);
    }

    private void findViews() {
        tv_server_info = (TextView) findViewById(R.id.tv_server_info);
        btn_createuser = (Button) findViewById(R.id.btn_createuser);
    }

    /**
     * Must run in onCreate on the main thread: a Handler created there is bound to the main
     * looper, so handleMessage runs on the UI thread and workers never touch views directly.
     */
    private void init() {
        // 获取sharedpreference实例
        preferences = getSharedPreferences("config", Activity.MODE_PRIVATE);
        handler = new MyHandler();
    }

    /**
     * 点击事件
     * 
     * @param view 被点击的视图
     */
    public void click(final View view) {
        // Each network action runs on its own new Thread so the blocking client calls stay off the
        // UI thread; results come back only through handler messages.
        switch (view.getId()) {
            case R.id.btn_login:
                // Login
                if (username == null || address == null || password == null) {
                    username = preferences.getString("username", null);
                    address = preferences.getString("address", null);
                    password = preferences.getString("password", null);
                }
                // TextUtils.isEmpty treats null and "" alike, so a missing preference and an empty
                // saved value both end in the toast.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(address) && !TextUtils.isEmpty(password)) {
                    new Thread(new LoginV2Thread()).start();
                } else {
                    Toast.makeText(this, "Param is empty", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_listSubFolder:
                new Thread(new ListSubFolderThread()).start();
                break;
            case R.id.btn_uam:
                // The string picks which server URL is fetched and which V2 client URL is updated
                // in GetServerUrlThread.
                new Thread(new GetServerUrlThread("uam")).start();
                break;
            case R.id.btn_ufm:
                new Thread(new GetServerUrlThread("ufm")).start();
                break;
            case R.id.btn_listShareResource:
                new Thread(new ListShareResourceByMeThread()).start();
                break;
            case R.id.btn_listShareResourceToMe:
                new Thread(new ListShareResourceToMeThread()).start();
                break;
            case R.id.btn_listUser:
                new Thread(new ListUserThread()).start();
                break;
            case R.id.btn_listShareShips:
                new Thread(new ListShareShipsThread()).start();
                break;
            case R.id.btn_createuser:
                new Thread(new CreateUserThread()).start();
                break;
            case R.id.btn_setShare:
                new Thread(new SetShareThread()).start();
                break;
            case R.id.btn_deleteShare:
                new Thread(new DeleteShareThread()).start();
                break;
            default:
                break;
        }
    }

    /**
     * 设置服务器地址事件
     * 
     * @param view 被点击的视图
     */
    public void serverAddress(final View view) {
        switch (view.getId()) {
            case R.id.btn_server_address:
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("ServerConfig");
                // 得到view
                View ll_config = LayoutInflater.from(this).inflate(R.layout.server_config, null);
                final EditText et_address = (EditText) ll_config.findViewById(R.id.et_server_address);
                final EditText et_username = (EditText) ll_config.findViewById(R.id.et_username);
                final EditText et_password = (EditText) ll_config.findViewById(R.id.et_password);

                // 显示数据
                et_address.setText(preferences.getString("address", null));
                et_username.setText(preferences.getString("username", null));
                et_password.setText(preferences.getString("password", null));

                builder.setView(ll_config);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        address = et_address.getText().toString();
                        username = et_username.getText().toString();
                        password = et_password.getText().toString();

                        // 保存到preferences,先获取编辑器
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("address", address);
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.commit();

                        // 如果为空弹框提示
                        if (TextUtils.isEmpty(username)) {
                            Toast.makeText(ShareActivityV2.this, "Name is empty", Toast.LENGTH_LONG).show();
                        }
                        if (TextUtils.isEmpty(password)) {
                            Toast.makeText(ShareActivityV2.this, "Password is empty", Toast.LENGTH_LONG).show();
                        }

                        // Only a non-empty address reaches CommonClient; an empty name or password
                        // only raises a toast and is still kept in the fields.
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(ShareActivityV2.this, "Server is empty", Toast.LENGTH_LONG).show();
                        } else {
                            CommonClient.getInstance().setServiceURL(address);
                        }
                    }
                });

                builder.create().show();
                break;
            default:
                break;
        }
    }

    /**
     * Logs in with the cached credentials. The response is stored in userResponseV2 before
     * sendInfo, so that when message 1 is handled the token and owner id can be copied from it.
     */
    private class LoginV2Thread implements Runnable {
        private UserClientV2 client = UserClientV2.getInstance();

        @Override
        public void run() {
            // 创建UserRequest,保存登陆是使用的参数
            UserRequestV2 request = new UserRequestV2();
            request.setLoginName(username);
            request.setPassword(password);
            // Fixed device details sent with every login from this screen.
            request.setDeviceSN("138888899819589");
            request.setDeviceOS("MIUI 2.3.5");
            request.setDeviceName("xiaomi-one");
            request.setDeviceAgent("V1.1");
            try {
                // 登陆
                userResponseV2 = client.loginV2(request);
                sendInfo(userResponseV2);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * Fetches a server URL with the current token. For "uam" or "ufm" the matching URL on the V2
     * common client is replaced; any other value is only displayed.
     */
    private class GetServerUrlThread implements Runnable {
        private UserClientV2 client = UserClientV2.getInstance();

        String system;

        public GetServerUrlThread(final String system) {
            this.system = system;
        }

        @Override
        public void run() {
            try {
                ServerUrlV2 response = client.getServerAddress(authorization, system);
                if (system.equals("uam")) {
                    CommonClientV2.getInstanceV2().setUAMURL(response.getServerUrl());
                }

                if (system.equals("ufm")) {
                    CommonClientV2.getInstanceV2().setUFMURL(response.getServerUrl());
                }
                sendInfo(response.getServerUrl());
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * Lists the root folder ("0") of the owner: the first 100 entries sorted by name ascending,
     * with 50x50 thumbnails. The first file becomes the current file and node; the first folder
     * becomes folderID.
     */
    private class ListSubFolderThread implements Runnable {
        FolderClientV2 client = FolderClientV2.getInstance();

        @Override
        public void run() {
            try {
                FolderListRequestV2 req = new FolderListRequestV2();
                req.setFolderID("0");
                req.setOwnerID(ownerID);
                req.setOffset(0);
                req.setLimit(100);
                Order o = new Order();
                o.setDirection("ASC");
                o.setField("name");
                List<Order> olist = new ArrayList<Order>();
                olist.add(o);
                req.setOrder(olist);
                Thumbnail nail = new Thumbnail();
                nail.setHeight(50);
                nail.setWidth(50);
                List<Thumbnail> thumbnail = new ArrayList<Thumbnail>();
                thumbnail.add(nail);
                req.setThumbnail(thumbnail);

                // Kept in a field as well as shown, so the last listing stays available on the
                // activity.
                folderListResponse = client.getFolderInfoList(req, authorization);

                if (folderListResponse != null) {
                    List<FileInfoResponseV2> files = folderListResponse.getFiles();
                    List<FolderResponse> folders = folderListResponse.getFolders();
                    if (files != null && !files.isEmpty()) {
                        responseItem = files.get(0);
                        fileID = responseItem.getId();
                        // The file id string is parsed as a number, e.g. "123" becomes 123L, which
                        // the share-ship threads later turn back into "123".
                        iNodeId = Long.valueOf(responseItem.getId());
                    }
                    if (folders != null && !folders.isEmpty()) {
                        FolderResponse folderResponse = folders.get(0);
                        folderID = folderResponse.getId();
                    }
                }

                sendInfo(folderListResponse);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * Lists shares made by the logged-in user, name ascending, with 36x36 thumbnails. The first
     * share supplies both the node and the shared user, so a following delete or set acts on that
     * pair.
     */
    private class ListShareResourceByMeThread implements Runnable {
        ShareClientV2 client = ShareClientV2.getInstance();

        @Override
        public void run() {
            try {
                MyShareListRequestV2 request = new MyShareListRequestV2();
                List<Order> orderList = new ArrayList<Order>();
                Order order = new Order();
                order.setField("name");
                order.setDirection("ASC");
                orderList.add(order);
                request.setOrder(orderList);
                List<ThumbnailRequest> thumbList = new ArrayList<ThumbnailRequest>();
                ThumbnailRequest th = new ThumbnailRequest();
                th.setHeight(36);
                th.setWidth(36);
                thumbList.add(th);
                request.setThumbnail(thumbList);
                ShareResourceV2 response = client.listShareResourceByMe(authorization, request);
                if (response != null) {
                    List<INodeShareV2> files = response.getContents();
                    if (files != null && !files.isEmpty()) {
                        INodeShareV2 item = files.get(0);
                        iNodeId = item.getNodeId();
                        shareCloudUserId = item.getSharedUserId();
                    }
                }
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * Lists the share ships of the current node for the owner. The first entry replaces the target
     * user; an empty list leaves the previous target in place.
     */
    private class ListShareShipsThread implements Runnable {
        ShareClientV2 client = ShareClientV2.getInstance();

        @Override
        public void run() {
            try {
                ShareShipsRequestV2 request = new ShareShipsRequestV2();
                request.setOwnerID(ownerID);
                // Before any node has been picked this sends "null" as the node id.
                request.setNodeId(String.valueOf(iNodeId));
                ShareResourceV2 response = client.listShareShips(authorization, request);
                if (response != null) {
                    List<INodeShareV2> files = response.getContents();
                    if (files != null && !files.isEmpty()) {
                        INodeShareV2 item = files.get(0);
                        shareCloudUserId = item.getSharedUserId();
                    }
                }
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * Lists resources shared to the logged-in user with the same order and thumbnail settings as
     * the by-me list; the result is only displayed and changes no fields.
     */
    private class ListShareResourceToMeThread implements Runnable {
        ShareClientV2 client = ShareClientV2.getInstance();

        @Override
        public void run() {

            try {
                ShareToMeRequestV2 request = new ShareToMeRequestV2();
                List<Order> orderList = new ArrayList<Order>();
                Order order = new Order();
                order.setField("name");
                order.setDirection("ASC");
                orderList.add(order);
                request.setOrder(orderList);
                List<ThumbnailRequest> thumbList = new ArrayList<ThumbnailRequest>();
                ThumbnailRequest th = new ThumbnailRequest();
                th.setHeight(36);
                th.setWidth(36);
                thumbList.add(th);
                request.setThumbnail(thumbList);
                ShareResourceV2 response = client.listShareResourceToMe(authorization, request);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }

        }
    }

    /**
     * Removes share ships on the current node of the owner and shows the returned text, or the
     * fallback message when it is null.
     */
    private class DeleteShareThread implements Runnable {
        ShareClientV2 client = ShareClientV2.getInstance();

        @Override
        public void run() {
            try {
                String response = client.deleteShareShips(authorization, null, ownerID, String.valueOf(iNodeId));
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }

        }
    }

    /**
     * Searches users by the fixed keyword. A hit makes the first user the share target; no hit
     * clears the target and keeps the keyword as the login name for CreateUserThread. It posts 101
     * or 102 instead of calling sendInfo, so the text view is not updated, and a null response
     * posts nothing.
     */
    private class ListUserThread implements Runnable {
        UserClientV2 client = UserClientV2.getInstance();

        @Override
        public void run() {
            try {
                UserSearchRequestV2 request = new UserSearchRequestV2();
                String keyword = "testuser";
                request.setKeyword(keyword);
                UserListResponseV2 response = client.listUser(authorization, request);
                if (response != null) {
                    List<UserInfoV2> users = response.getUsers();
                    if (users != null && !users.isEmpty()) {
                        UserInfoV2 user = users.get(0);
                        shareCloudUserId = user.getCloudUserId();
                        shareLoginName = user.getLoginName();
                    } else {
                        shareCloudUserId = null;
                        shareLoginName = keyword;
                    }
                    // 未找到用户时显示创建按钮
                    Message msg = Message.obtain();
                    // Example: an empty user list sets shareCloudUserId to null, which sends 101,
                    // and the handler then shows the create-user button.
                    if (shareCloudUserId == null) {
                        msg.what = 101;
                    } else {
                        msg.what = 102;
                    }
                    msg.obj = response;
                    handler.sendMessage(msg);
                }
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * Creates a user from shareLoginName and makes the new user the share target. Run it after
     * ListUserThread has set the name, or the call gets null.
     */
    private class CreateUserThread implements Runnable {
        UserClientV2 client = UserClientV2.getInstance();

        @Override
        public void run() {
            try {
                UserInfoV2 response = client.createLDAPUser(authorization, shareLoginName);
                shareCloudUserId = response.getCloudUserId();
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * Adds a share ship that gives the current node of the owner to the current target user, both
     * taken from earlier list, search or create results.
     */
    private class SetShareThread implements Runnable {
        ShareClientV2 client = ShareClientV2.getInstance();

        @Override
        public void run() {

            try {
                SharedUserV2 shareUser = new SharedUserV2();

                // With no target chosen yet, String.valueOf sends "null" as the user id.
                shareUser.setId(String.valueOf(shareCloudUserId));
                // The share-ship path names the owner and the node: the listed node of this owner.
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.setOwnerId(ownerID);
                shareInfo.setNodeId(String.valueOf(iNodeId));
                String response = client.addShareResource(authorization, shareUser, shareInfo);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * Message codes: 1 carries a non-null result from sendInfo; 2 carries display text (an error
     * or the fallback message); 101 and 102 show or hide the create-user button.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(final Message msg) {
            final Object obj = msg.obj;
            switch (msg.what) {
                case 1:
                    if (obj == null) {
                        tv_server_info.setText("Resolve json fail");
                        return;
                    }
                    // Runs on every code 1 message, not just the login one. Once login has stored
                    // userResponseV2, later results copy the same token and owner id again.
                    if (userResponseV2 != null) {
                        authorization = userResponseV2.getToken();
                        ownerID = userResponseV2.getCloudUserId();
                    }
                    showSuccessInfo(obj);
                    break;
                case 2:
                    showSuccessInfo(obj);
                    break;
                case 101:
                    btn_createuser.setVisibility(View.VISIBLE);
                    break;
                case 102:
                    btn_createuser.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            // Passed on to the base Handler after the UI update for every code, including unknown
            // ones.
            super.handleMessage(msg);
        }
    }

    /**
     * Turns a worker result into a UI-thread message. A null result becomes code 2 with fixed
     * text, so code 1 always carries an object to display.
     */
    private void sendInfo(final Object object) {
        if (object != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = object;
            handler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = "Resolve json fail";
            handler.sendMessage(msg);
        }
    }

    private void showSuccessInfo(final Object obj) {
        // Shows the object's own toString, so what appears depends on each response class.
        tv_server_info.setText(obj.toString());
    }

    private void showExceptionInfo(final Exception e) {
        // Prefers the exception message and falls back to toString when it is null. The text is
        // posted as code 2 for display and also logged under the class name tag.
        String errorInfo = e.getMessage() != null ? e.getMessage() : e.toString();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = errorInfo;
        handler.sendMessage(msg);
        Log.e(LOG_TAG, errorInfo);
    }

}
