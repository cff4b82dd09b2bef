/*
 * A manual test screen for the V2 user and folder APIs. Each button handler starts a background
 * thread that builds a request, calls a client singleton and posts the result or error to
 * MyHandler, which writes it into one text view on the main thread. Login has to run first,
 * because it fills owerid and authorization, which every later call reads. Listing or creating
 * folders then sets folderID, which info, rename, delete, copy and move use. The server address
 * and credentials come from a dialog and are kept in the private "config" preferences so login can
 * reload them.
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
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.model.request.ImageThumRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.request.Thumbnail;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.ServerUrlV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.service.FileClient;
import com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Results reach the UI through Message codes: what 1 carries a result and what 2 carries an error
 * text or exception, and both are shown with toString().
 */
public class FolderActivityV2 extends Activity {

    private static final String TAG = "FolderActivityV2";

    private TextView tv_content;

    /**
     * Set by the dialog's OK button, or reloaded from preferences by login when any of the three
     * credential fields is still null.
     */
    private String username;

    private String address;

    private String password;

    /**
     * Null until getFolderList finds at least one folder or createFolder succeeds; rename, delete,
     * copy and move send whatever value it holds at that moment.
     */
    private String folderID;

    /**
     * Starts as "6" so folder calls made before login still carry an owner ID; a successful login
     * replaces it with the cloud user ID from the response.
     */
    private String owerid = "6";

    /**
     * Token from the login response, null until login succeeds; every folder, server-address and
     * thumbnail call passes it.
     */
    private String authorization;

    /**
     * Created in onCreate and shared by all worker threads, so buttons must not fire before
     * onCreate has run.
     */
    private Handler handler = null;

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_v2);
        // Built on the main thread, so it binds to the main looper and handleMessage may touch
        // tv_content even though the messages come from worker threads.
        handler = new MyHandler();
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        findViews();
        SDKApplication.getInstance().addActivity(this);
    }

    private void findViews() {
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    /**
     * Click handler for the config button; any other view ID falls through to the default case and
     * does nothing.
     */
    public void serverAddress(View v) {
        switch (v.getId()) {
            case R.id.btn_server_address:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("ServerConfig");
                View ll_config = LayoutInflater.from(this).inflate(R.layout.server_config, null);
                final EditText et_address = (EditText) ll_config.findViewById(R.id.et_server_address);
                final EditText et_username = (EditText) ll_config.findViewById(R.id.et_username);
                final EditText et_password = (EditText) ll_config.findViewById(R.id.et_password);
                // Pre-fills the dialog with the saved values; a missing key yields null, which
                // leaves the field empty.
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

                        // Values are saved before they are checked, so empty entries are stored
                        // too and replace earlier ones.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("address", address);
                        editor.putString("username", username);
                        editor.putString("password", password);
                        editor.commit();
                        // These checks only warn and do not stop one another, so several toasts
                        // can appear; only a non-empty address is pushed to the client.
                        if (TextUtils.isEmpty(username)) {
                            Toast.makeText(FolderActivityV2.this, "Name is empty", Toast.LENGTH_LONG).show();
                        }
                        if (TextUtils.isEmpty(password)) {
                            Toast.makeText(FolderActivityV2.this, "Password is empty", Toast.LENGTH_LONG).show();
                        }
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(FolderActivityV2.this, "Server is empty", Toast.LENGTH_LONG).show();
                        } else {
                            // Applies the address at once; login sets it again from the field
                            // before each attempt.
                            CommonClient.getInstance().setServiceURL(address);
                        }
                    }
                });
                AlertDialog addDialog = builder.create();
                addDialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * Runs on a worker thread because loginV2 makes a blocking network call.
     */
    public void login(View view) {
        new Thread() {
            public void run() {
                // Preferences are read only when a field is still null; after the dialog's OK the
                // fields hold strings, possibly empty, and the saved values are not consulted.
                if (username == null || address == null || password == null) {
                    username = preferences.getString("username", null);
                    address = preferences.getString("address", null);
                    password = preferences.getString("password", null);
                }
                // All three values must be non-empty; otherwise no request is sent and the user
                // only sees a toast.
                if (!(TextUtils.isEmpty(username)) && !(TextUtils.isEmpty(address)) && !(TextUtils.isEmpty(password))) {
                    CommonClient.getInstance().setServiceURL(address);
                    try {
                        UserRequestV2 request = new UserRequestV2();
                        request.setLoginName(username);
                        request.setPassword(password);
                        // The device fields are fixed literals, sent the same way on every login.
                        request.setDeviceSN("138888899819527");
                        request.setDeviceOS("MIUI 2.3.5");
                        request.setDeviceName("xiaomi-one");
                        request.setDeviceAgent("V1.1");
                        UserClientV2 userClient = UserClientV2.getInstance();
                        UserResponseV2 response = userClient.loginV2(request);
                        // The user ID and token are stored before the message is posted, so folder
                        // buttons pressed after the result appears already see them.
                        owerid = response.getCloudUserId();
                        authorization = response.getToken();
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = response;
                        handler.sendMessage(msg);
                    } catch (ClientException e) {
                        // Only the status code is logged; the exception's message text is what
                        // reaches the screen.
                        Log.e(TAG, String.valueOf(e.getStatusCode()));
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = e.getMessage();
                        handler.sendMessage(msg);
                    }
                }else{
                    // Toast 只能在主线程显示
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FolderActivityV2.this, "Param is empty", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Lists folder "0", the same ID createFolder uses as parent, asking for at most 100 entries
     * from offset 0, sorted by name ascending, with 50x50 thumbnails.
     */
    public void getFolderList(View v) {
        new Thread() {
            public void run() {
                FolderClientV2 folderClient = FolderClientV2.getInstance();
                try {
                    FolderListRequestV2 req = new FolderListRequestV2();
                    req.setFolderID("0");
                    req.setOwnerID(owerid);
                    // Offset 0 with limit 100 fetches only the first page; with 150 entries the
                    // last 50 are not returned.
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
                    List<FolderResponse> folders = folderListRes.getFolders();
                    // The first entry in name order becomes the working folder; an empty list
                    // keeps the previous folderID.
                    if (!folders.isEmpty()) {
                        folderID = folders.get(0).getId();
                    }

                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = folderListRes;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                    Message msg = Message.obtain();
                    msg.what = 2;
                    // Here the exception object itself is posted, so the screen shows its
                    // toString() rather than just its message.
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * The "uam" and "ufm" keys select which base URL on CommonClientV2 the response updates.
     */
    public void getUam(View view) {
        new Thread(new GetServerUrlThread("uam")).start();
    }

    public void getUfm(View view) {
        new Thread(new GetServerUrlThread("ufm")).start();
    }

    /**
     * Runnable shared by getUam and getUfm; the system key decides which URL setter is called.
     */
    private class GetServerUrlThread implements Runnable {

        String system;

        /**
         * Taken once per task, when the task object is created.
         */
        UserClientV2 client = UserClientV2.getInstance();

        public GetServerUrlThread(String system) {
           this.system = system;
        }

        @Override
        public void run() {
            try {
                ServerUrlV2 response = client.getServerAddress(authorization, system);
                // Only "uam" and "ufm" update a URL; any other key would just display the returned
                // address.
                if(system.equals("uam")){
                    CommonClientV2.getInstanceV2().setUAMURL(response.getServerUrl());
                }
                    
                if(system.equals("ufm")){
                    CommonClientV2.getInstanceV2().setUFMURL(response.getServerUrl());
                }
                // sendInfo shows the URL, or "Server error" when it is null.
                sendInfo(response.getServerUrl());
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }

    }

    /**
     * Creates a folder named "testfolder001" under parent "0" and makes the new folder's ID the
     * working folderID.
     */
    public void createFolder(View view) {
        new Thread() {
            public void run() {
                FolderClientV2 folderClient = FolderClientV2.getInstance();
                try {
                    FolderCreateRequest fr = new FolderCreateRequest();
                    fr.setName("testfolder001");
                    fr.setParent("0");
                    // Creation time is sent as milliseconds since the epoch, taken from the device
                    // clock at the time of the call.
                    fr.setContentCreatedAt(new Date().getTime());
                    FolderResponse folder = folderClient.create(owerid, fr, authorization);
                    folderID = folder.getId();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = folder;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                    Message msg = Message.obtain();
                    msg.what = 2;
                    msg.obj = e;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Falls back to folder ID "2" when no folder has been listed or created yet.
     */
    public void getFolderInfo(View view) {
        new Thread() {
            public void run() {
                FolderClientV2 folderClient = FolderClientV2.getInstance();
                try {
                    FolderBaseRequest fr = new FolderBaseRequest();
                    fr.setAuthorization(authorization);
                    fr.setOwnerID(owerid);
                    if(null!=folderID){
                        fr.setFolderID(folderID);
                    }else{
                        fr.setFolderID("2");
                    }
                    
                    FolderResponse folder = folderClient.getFolderInfo(fr);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = folder;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    // Failures here are only logged, so the text view keeps showing the previous
                    // result.
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }

    /**
     * Renames the working folder to the fixed name "rename"; as in getFolderInfo, errors are only
     * logged.
     */
    public void renameFolder(View view) {
        new Thread() {
            public void run() {
                FolderClientV2 folderClient = FolderClientV2.getInstance();
                try {
                    FolderBaseRequest fr = new FolderBaseRequest();
                    fr.setAuthorization(authorization);
                    fr.setOwnerID(owerid);
                    fr.setFolderID(folderID);
                    FolderResponse folder = folderClient.renameFolderInfo(fr, "rename");
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = folder;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }

    /**
     * Shows the string returned by deleteFolder; folderID is not cleared afterwards, so later
     * calls still send the deleted folder's ID.
     */
    public void deleteFolder(View view) {
        new Thread() {
            public void run() {
                FolderClientV2 folderClient = FolderClientV2.getInstance();
                try {
                    FolderBaseRequest fr = new FolderBaseRequest();
                    fr.setAuthorization(authorization);
                    fr.setOwnerID(owerid);
                    fr.setFolderID(folderID);

                    String result = folderClient.deleteFolder(fr);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }

    /**
     * Copies the working folder into parent "7" for the same owner; with auto-rename set, a name
     * clash at the target is handled by the server and does not simply fail.
     */
    public void copyFolder(View view) {
        new Thread() {
            public void run() {
                FolderClientV2 folderClient = FolderClientV2.getInstance();
                try {
                    FolderCopyRequstV2 request = new FolderCopyRequstV2();
                    request.setDestParent("7");
                    request.setDestOwnerId(owerid);
                    request.setAutoRename(true);
                    FolderResponse result = folderClient.copyFolder(owerid, folderID, authorization, request);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }

    /**
     * Same target and flags as copyFolder, but it calls moveFolder.
     */
    public void moveFolder(View view) {
        new Thread() {
            public void run() {
                FolderClientV2 folderClient = FolderClientV2.getInstance();
                try {
                    FolderMoveRequstV2 request = new FolderMoveRequstV2();
                    request.setDestParent("7");
                    request.setDestOwnerId(owerid);
                    request.setAutoRename(true);
                    FolderResponse result = folderClient.moveFolder(owerid, folderID, authorization, request);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }

    /**
     * Uses the same folder, paging, order and thumbnail settings as getFolderList, and adds a name
     * filter of "Koala".
     */
    public void search(View view) {
        new Thread() {
            public void run() {
                FolderClientV2 folderClient = FolderClientV2.getInstance();
                try {
                    FolderSearchRequestV2 req = new FolderSearchRequestV2();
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

                    req.setName("Koala");
                    // Unlike getFolderList, search results do not change folderID.
                    FolderListResponseV2 result = folderClient.search(req, authorization);
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.obj = result;
                    handler.sendMessage(msg);
                } catch (ClientException e) {
                    Log.e(TAG, String.valueOf(e.getStatusCode()));
                }
            }
        }.start();
    }

    // 获取图片缩略图并保存到外部存储
    public void getImageThum(View view) {
        // Requests the thumbnail of file "73" owned by "488"; these IDs are fixed and do not come
        // from login or folderID.
        new Thread() {
            public void run() {
                FileClient fileClient = FileClient.getInstance();
                try {
                    ImageThumRequest request = new ImageThumRequest();
                    request.setFileId("73");
                    request.setOwnerID("488");
                    // A one-element array lets the anonymous callback set a flag that this thread
                    // reads later, since captured locals must be effectively final.
                    final boolean[] failed = new boolean[1];
                    fileClient.getImageThum(request, authorization, new FileClient.ThumbDownloadProcessor() {

                        @Override
                        public void onSuccess(InputStream is) {
                            // Success is posted before the stream is written, so a later write
                            // error replaces this text with a code 2 message.
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = "getImageThum successed";
                            handler.sendMessage(msg);
                            FileOutputStream fos = null;
                            try {
                                // Always writes to 1.jpg at the top of external storage,
                                // overwriting any earlier file.
                                fos = new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/1.jpg"));
                                // Copies in 1024-byte chunks until read returns -1; a 2500-byte
                                // image is written as 1024, 1024 and then 452 bytes.
                                byte[] buff = new byte[1024];
                                int len;
                                while (true) {
                                    len = is.read(buff);
                                    if (len == -1) {
                                        break;

                                    }
                                    fos.write(buff, 0, len);
                                }
                                fos.flush();
                            } catch (Exception e) {
                                Message msg1 = Message.obtain();
                                msg1.what = 2;
                                msg1.obj = e;
                                handler.sendMessage(msg1);
                            } finally {
                                try {
                                    // fos stays null if opening the file failed, so the check
                                    // avoids closing a stream that was never opened.
                                    if (fos != null)
                                        fos.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                        @Override
                        public void onFailure(Exception e) {
                            failed[0] = true;
                            Message msg = Message.obtain();
                            msg.what = 2;
                            msg.obj = String.valueOf(e);
                            handler.sendMessage(msg);
                        }
                    });
                    // Posts a second success message unless onFailure set the flag; the flag only
                    // counts if the callback ran before getImageThum returned.
                    if (!failed[0]) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = "getImageThum successed";
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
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
     * Turns a null result into a code 2 message with the text "Server error"; anything else is
     * posted as a code 1 result.
     */
    private void sendInfo(Object response) {
        if (response != null) {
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

    private void showExceptionInfo(Exception e) {
        // Falls back to toString() when the message is null, so the handler always gets a non-null
        // string to display.
        String errorInfo = e.getMessage() != null ? e.getMessage() : e.toString();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = errorInfo;
        handler.sendMessage(msg);
        Log.e(TAG,errorInfo);
    }

    /**
     * The annotation silences the lint warning about a non-static inner Handler holding a
     * reference to the enclosing activity.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Both codes display the same way, so a result and an error look alike apart from
            // their text; messages with any other code are ignored.
            switch (msg.what) {
                case 1:
                    tv_content.setText(msg.obj.toString());
                    break;
                case 2:
                    tv_content.setText(msg.obj.toString());
                    break;
            }
        }

    }

}
