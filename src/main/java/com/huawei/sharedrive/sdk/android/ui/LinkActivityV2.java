/*
 * Runs a manual test of the V2 link API. Each button handler makes one SDK call on a new worker
 * thread and posts the result to MyHandler, which shows it in tv_content on the UI thread. The
 * calls share state through fields: serverAddress saves the server and credentials, login stores
 * the user id in owerid and the token in authorization, getFolderList picks nodeID, and createLink
 * or getLink set accessCode. So the buttons must be used in that order; a call made before the
 * field it reads is set passes null to the SDK. Messages use what 1 for results and what 2 for
 * errors.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.crash.SDKApplication;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.ImageThumRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.request.Thumbnail;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.LinkInfoV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ServerUrlV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.service.FileClient;
import com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.LinkClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * V2外链测试 ClassName: LinkActivityV2
 */
public class LinkActivityV2 extends Activity {
    private static final String TAG = "LinkActivityV2";

    /**
     * Backed by the private "config" preferences file, which keeps address, username and password
     * across restarts; login falls back to it while the fields are still null.
     */
    private SharedPreferences preferences;

    private String address;

    private String username;

    private String password;

    /**
     * Token returned by login and passed as the authorization argument to the later V2 calls.
     */
    private String authorization;

    /**
     * Cloud user id returned by login; sent as the owner id in folder, link and thumbnail
     * requests.
     */
    private String owerid;

    /**
     * Id of the first entry of the last root folder listing and the target of createLink and
     * downImageThum; an empty listing leaves it unchanged.
     */
    private String nodeID;

    /**
     * Created in onCreate on the main thread, so handleMessage runs there and may touch views;
     * worker threads only send messages to it.
     */
    private Handler handler = null;

    private TextView tv_content;

    /**
     * Id of the link last created or fetched; getImageThum uses it to ask for that link's
     * thumbnail address.
     */
    private String accessCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_v2);
        handler = new MyHandler();
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        findViews();
        SDKApplication.getInstance().addActivity(this);
    }

    private void findViews() {
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    /**
     * 配置服务器地址
     * 
     * @param v
     */
    public void serverAddress(View v) {
        // Only btn_server_address opens the dialog; any other view id is ignored.
        switch (v.getId()) {
        case R.id.btn_server_address:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ServerConfig");
            View ll_config = LayoutInflater.from(this).inflate(R.layout.server_config, null);
            final EditText et_address = (EditText) ll_config.findViewById(R.id.et_server_address);
            final EditText et_username = (EditText) ll_config.findViewById(R.id.et_username);
            final EditText et_password = (EditText) ll_config.findViewById(R.id.et_password);
            // Prefilled with the saved values, or left empty when nothing has been saved yet.
            et_address.setText(preferences.getString("address", null));
            et_username.setText(preferences.getString("username", null));
            et_password.setText(preferences.getString("password", null));
            builder.setView(ll_config);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    address = et_address.getText().toString();
                    username = et_username.getText().toString();
                    password = et_password.getText().toString();
                    // Values are saved before they are checked, so an empty entry replaces the
                    // saved one, and login then rejects it.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("address", address);
                    editor.putString("username", username);
                    editor.putString("password", password);
                    editor.commit();
                    // An empty name or password only warns; only an empty address returns before
                    // the service URL is set.
                    if (TextUtils.isEmpty(username)) {
                        Toast.makeText(LinkActivityV2.this, "Name is empty", Toast.LENGTH_LONG).show();
                    }
                    if (TextUtils.isEmpty(password)) {
                        Toast.makeText(LinkActivityV2.this, "Password is empty", Toast.LENGTH_LONG).show();
                    }
                    if (TextUtils.isEmpty(address)) {
                        Toast.makeText(LinkActivityV2.this, "Server is empty", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Points CommonClient at the new address at once; login sets it again before
                    // each login.
                    CommonClient.getInstance().setServiceURL(address);
                }
            });
            builder.create().show();
            break;
        default:
            break;
        }
    }

    /**
     * 登陆
     * 
     * @param view
     */
    public void login(View view) {
        new Thread() {
            @Override
            public void run() {
                // The fields stay null until the dialog's OK has been pressed, e.g. right after a
                // restart; then all three are reloaded from preferences together, so the saved set
                // is used as a whole.
                if (username == null || address == null || password == null) {
                    username = preferences.getString("username", null);
                    address = preferences.getString("address", null);
                    password = preferences.getString("password", null);
                }

                // Checked after the fallback, so an empty value from either source ends the thread
                // without any request.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(address) || TextUtils.isEmpty(password)) {
                    // Toasts must be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(LinkActivityV2.this, "Param is empty", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                CommonClient.getInstance().setServiceURL(address);
                try {
                    UserRequestV2 request = new UserRequestV2();
                    request.setLoginName(username);
                    request.setPassword(password);
                    // Fixed device values sent with every login from this screen.
                    request.setDeviceSN("138888899819527");
                    request.setDeviceOS("MIUI 2.3.5");
                    request.setDeviceName("xiaomi-one");
                    request.setDeviceAgent("V1.1");
                    UserClientV2 userClient = UserClientV2.getInstance();
                    UserResponseV2 response = userClient.loginV2(request);
                    // Kept for the later calls; both fields are written on this worker thread and
                    // read by the threads the other buttons start.
                    owerid = response.getCloudUserId();
                    authorization = response.getToken();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = response;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    // The status code goes to the log; the message text goes to the screen as an
                    // error.
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = e.getMessage();
                    handler.sendMessage(msg);
                }

            }
        }.start();

    }

    /**
     * 获取文件夹列表
     * 
     * @param view
     */
    public void getFolderList(View view) {
        new Thread() {
            @Override
            public void run() {
                FolderClientV2 folderClient = FolderClientV2.getInstance();

                try {
                    FolderListRequestV2 req = new FolderListRequestV2();
                    // Lists folder "0" for the logged-in owner: the first 100 entries, sorted by
                    // name ascending, each with a 50x50 thumbnail requested.
                    req.setFolderID("0");
                    req.setOwnerID(owerid);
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
                    FolderListResponseV2 folderListRes = folderClient.getFolderInfoList(req, authorization);
                    List<FileInfoResponseV2> files = folderListRes.getFiles();
                    // When there is at least one entry, the first one in name order becomes the
                    // node used by createLink and downImageThum.
                    if (!files.isEmpty()) {
                        nodeID = files.get(0).getId();
                    }

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = folderListRes;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    // Errors are only logged here, so the screen keeps its last text.
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }

    /**
     * 返回Uam服务器地址
     * 
     * @param view
     */
    public void getUam(View view) {
        // Runs on a new thread; GetServerUrlThread stores the returned URL and shows it.
        new Thread(new GetServerUrlThread("uam")).start();
    }

    /**
     * 返回Ufm服务器地址
     * 
     * @param view
     */
    public void getUfm(View view) {
        new Thread(new GetServerUrlThread("ufm")).start();
    }

    /**
     * 创建外链
     * 
     * @param view
     */
    public void createLink(View view) {
        new Thread() {
            @Override
            public void run() {
                LinkClientV2 linkClient = LinkClientV2.getInstance();
                try {
                    LinkCreateRequestV2 request = new LinkCreateRequestV2();
                    // Creates a link with "direct" access on nodeID for owerid; its id is kept as
                    // accessCode for getImageThum.
                    request.setAccess("direct");
                    LinkInfoV2 linkInfo = linkClient.createLink(authorization, owerid, nodeID, request);
                    accessCode = linkInfo.getId();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = linkInfo;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();

    }

    /**
     * 获取外链
     * 
     * @param view
     */
    public void getLink(View view) {
        new Thread() {
            @Override
            public void run() {
                LinkClientV2 linkClient = LinkClientV2.getInstance();
                try {
                    // Fetches the link with id "1" rather than the one createLink made, and
                    // replaces accessCode with its id.
                    LinkInfoV2 linkInfo = linkClient.getLink(authorization, owerid, "1");
                    accessCode = linkInfo.getId();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = linkInfo;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }

    /**
     * 获取外链缩略图地址
     * 
     * @param view
     */
    public void getImageThum(View view) {
        new Thread() {
            @Override
            public void run() {
                LinkClientV2 linkClient = LinkClientV2.getInstance();
                try {
                    ImageThumRequest request = new ImageThumRequest();
                    // Asks for a thumbnail of at least 100x100 for the link in accessCode; the
                    // returned URL is shown as text and not downloaded.
                    request.setMinHeight(100);
                    request.setMinWidth(100);
                    String url = linkClient.getLinkThumAddress(request, accessCode);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = url;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();

    }

    /**
     * 下载缩略图
     * 
     * @param view
     */
    public void downImageThum(View view) {
        new Thread() {
            @Override
            public void run() {
                FileClientV2 fileClient = FileClientV2.getInstance();
                try {
                    ImageThumRequest request = new ImageThumRequest();
                    // Thumbnail of nodeID for owerid, at least 100x100, written to 1.jpg in the
                    // root of external storage; each download replaces that file.
                    request.setFileId(nodeID);
                    request.setOwnerID(owerid);
                    request.setMinHeight(100);
                    request.setMinWidth(100);
                    // A one-element array, because the anonymous callback can set an array element
                    // but cannot assign a captured local boolean.
                    final boolean[] failed = new boolean[1];
                    fileClient.downloadImageThum(request, authorization, new FileClient.ThumbDownloadProcessor() {
                        @Override
                        public void onSuccess(InputStream inputStream) {
                            FileOutputStream outputStream = null;
                            Message msg = Message.obtain();
                            try {
                                msg.what = 1;
                                msg.obj = "getImageThum successed";
                                handler.sendMessage(msg);
                                outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory()
                                        + "/1.jpg"));
                                byte[] buff = new byte[1024];
                                int len = 0;
                                // Copies in 1024-byte chunks until read returns -1 at end of
                                // stream; a 2500-byte thumbnail takes reads of 1024, 1024 and 452
                                // bytes.
                                while ((len = inputStream.read(buff)) != -1) {
                                    outputStream.write(buff, 0, len);
                                }
                                outputStream.flush();
                            } catch (Exception e) {
                                // A new Message, because the one obtained above has already been
                                // sent and now belongs to the queue.
                                msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = e;
                                handler.sendMessage(msg);
                            } finally {
                                // Closed in finally so the file is released on both success and
                                // error; the input stream is not closed here.
                                if (outputStream != null) {
                                    try {
                                        outputStream.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Exception e) {
                            failed[0] = true;
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = e;
                            handler.sendMessage(msg);
                        }
                    });
                    // Read after downloadImageThum returns, so it reflects onFailure only if that
                    // callback has already run by then.
                    if (!failed[0]) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "getImageThum successed";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Catches any exception, not only ClientException, and shows the exception
                    // object itself.
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 发送获取的信息
     * 
     * @param response
     */
    private void sendInfo(Object response) {

        // A null response is shown as the error "Server error"; anything else is shown as a
        // result.
        if (null != response) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = response;
            handler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = "Server error";
            handler.sendMessage(msg);
        }
    }

    /**
     * 显示异常信息
     * 
     * @param e
     */
    private void showExceptionInfo(Exception e) {
        // Falls back to toString when there is no message, so an exception without one shows its
        // class name instead.
        String errorInfo = e.getMessage() != null ? e.getMessage() : e.toString();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = errorInfo;
        handler.sendMessage(msg);
        Log.e(TAG, errorInfo);
    }

    /**
     * 显示界面handler
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        /**
         * Both codes just put the text of msg.obj on screen and differ only in meaning; other
         * codes are dropped.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                tv_content.setText(msg.obj.toString());
                break;
            case 2:
                tv_content.setText(msg.obj.toString());
                break;
            default:
                break;
            }
        }
    }

    /**
     * Fetches the address of the one server named by system with the current token, stores it in
     * CommonClientV2 and shows it.
     */
    private class GetServerUrlThread implements Runnable {
        String system;

        /**
         * Obtained when the runnable is built, on the UI thread.
         */
        UserClientV2 client = UserClientV2.getInstance();

        public GetServerUrlThread(String system) {
            this.system = system;
        }

        @Override
        public void run() {
            ServerUrlV2 response;
            try {
                response = client.getServerAddress(authorization, system);
                // "uam" sets the UAM URL and "ufm" sets the UFM URL; any other name is only shown.
                if (system.equals("uam")) {
                    CommonClientV2.getInstanceV2().setUAMURL(response.getServerUrl());
                }
                if (system.equals("ufm")) {
                    CommonClientV2.getInstanceV2().setUFMURL(response.getServerUrl());
                }
                // The URL is shown, not the response object; a null URL shows "Server error".
                sendInfo(response.getServerUrl());
            } catch (ClientException e) {
                // A failure shows the error text and also logs it.
                showExceptionInfo(e);
            }
        }
    }

}
