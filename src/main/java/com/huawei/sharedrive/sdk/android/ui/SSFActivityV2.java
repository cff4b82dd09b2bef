/*
 * Drives a cloud drive client from button taps: serverAddress and click read the pressed view id
 * and either edit settings or start a worker thread that calls one of the V2 client singletons.
 * The workers share the activity's fields: login fills userResponse, the handler then copies its
 * token and cloud user id into authorization and ownerID, and the folder listing picks the fileID,
 * folderID and responseItem that the later file actions use. Results and errors come back as
 * numbered messages through sendInfo and showExceptionInfo to MyHandler, which updates the text
 * view and progress bar on the main thread. The expected order is server setup, login, listing,
 * then any file action.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.crash.SDKApplication;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FileSmartUploadRequest;
import com.huawei.sharedrive.sdk.android.model.request.GetChangeMetadataRequest;
import com.huawei.sharedrive.sdk.android.model.request.StreamUploadRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.CopyFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.MoveFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileVersionsInfoListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.ServerUrlV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.serviceV2.AbsMetadataListener;
import com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.IDownloadProcessorV2;
import com.huawei.sharedrive.sdk.android.serviceV2.SyncClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSHA1;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSmartUploadV2;
import com.huawei.sharedrive.sdk.android.uploadfile.FileUploadCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * 客户端入口类V2
 */
public class SSFActivityV2 extends Activity {
    
    /**
     * Tag for the Log.e call in showExceptionInfo.
     */
    private static final String LOG_TAG = "SSFActivityV2";
    
    /**
     * 根据绑定后的协议上传文件
     */
    private FileSmartUploadV2 fileSmartUpload;
    
    /**
     * Message code that makes MyHandler show the progress bar; it must stay distinct from the
     * literal codes 1, 2 and 8 to 11 that share the same switch.
     */
    private static final int DOWNLOAD_START = 3;
    
    /**
     * Message code whose obj is a ready-made text such as "download:25%", which MyHandler shows as
     * it is.
     */
    private static final int DOWNLOAD = 4;
    
    /**
     * Private "config" preferences holding the keys address, username and password; the settings
     * dialog writes them and the login button reads them back when the fields are still null.
     */
    private SharedPreferences preferences;
    
    private TextView tv_server_info = null;
    
    /**
     * Set by LoginThread on a worker thread and null until a login returns; the two upload buttons
     * refuse to start while it is null.
     */
    private UserResponseV2 userResponse;
    
    /**
     * Token passed to every client call; it stays null until login, after which MyHandler case 1
     * and the upload buttons copy it from userResponse.
     */
    private String authorization;
    
    /**
     * Last folder listing from ListSubFolderThread, also posted to the handler for display.
     */
    private FolderListResponseV2 folderListResponse = null;
    
    /**
     * First file of the last listing; DownloadThread names the local file after it and reports its
     * size, and it stays null until a listing finds at least one file.
     */
    private FileInfoResponseV2 responseItem;
    
    // default current folder id;
    private String folderID = "6";
    
    // default file id in current folder id;
    private static String fileID = "1";
    
    /**
     * Cloud user id from the login response; copy and move parse it with Long.valueOf, so it must
     * be a numeric string, and they check it for null first.
     */
    private String ownerID;
    
    /**
     * Server address from the dialog or preferences, handed to CommonClient.setServiceURL.
     */
    private String address;
    
    /**
     * Login name; null until the dialog's OK button runs or the login button loads it from
     * preferences.
     */
    private String username;
    
    /**
     * Password kept alongside username with the same lifecycle.
     */
    private String password;
    
    /**
     * Created in init on the main thread; every worker and upload callback posts here instead of
     * touching views.
     */
    private Handler handler = null;
    
    /**
     * Shared by the upload progress messages and the download callbacks, which both scale it to
     * 0..100.
     */
    private ProgressBar pb = null;
    
    /**
     * External storage root, computed once when the class loads; both upload samples read their
     * source files directly under it.
     */
    private static final String fileNeedToUpoloadAbsoluteDir = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    
    /**
     * SHA-1 of the file about to be uploaded, recomputed each time an upload request is built and
     * passed with the request.
     */
    private String sha1A;
    
    /**
     * setContentView must come before findViews, since the view lookups need the inflated layout,
     * and init must come before any button can post to the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_client_test_v2);
        
        findViews();
        init();
        
        SDKApplication.getInstance().addActivity(this);
    }
    
    private void init() {
        // MODE_PRIVATE keeps the saved address and credentials readable only by this app.
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        handler = new MyHandler();
    }
    
    /**
     * Handles the server buttons by view id: one opens a dialog to edit and save address, name and
     * password, the other two start a GetServerUrlThread for "uam" or "ufm".
     */
    public void serverAddress(View view) {
        switch (view.getId()) {
            case R.id.btn_server_address:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("ServerConfig");
                LayoutInflater mInflater = LayoutInflater.from(this);
                View ll_config = mInflater.inflate(R.layout.server_config, null);
                
                final EditText et_address = (EditText) ll_config.findViewById(R.id.et_server_address);
                final EditText et_username = (EditText) ll_config.findViewById(R.id.et_username);
                final EditText et_password = (EditText) ll_config.findViewById(R.id.et_password);
                
                // getString returns null when nothing was saved yet, which leaves the field empty.
                et_address.setText(preferences.getString("address", null));
                et_username.setText(preferences.getString("username", null));
                et_password.setText(preferences.getString("password", null));
                
                builder.setView(ll_config);
                // Values are saved even when empty. The toasts only warn and never block the save;
                // an empty server is not set as the URL.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        address = et_address.getText().toString();
                        username = et_username.getText().toString();
                        password = et_password.getText().toString();
                        
                        // 保存至sp文件
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("address", address);
                        editor.putString("username", username);
                        editor.putString("password", password);
                        // commit writes synchronously, so the keys are on disk before the login
                        // button might read them.
                        editor.commit();
                        
                        if (TextUtils.isEmpty(username)) {
                            Toast.makeText(SSFActivityV2.this, "Name is empty", Toast.LENGTH_LONG).show();
                        }
                        
                        if (TextUtils.isEmpty(password)) {
                            Toast.makeText(SSFActivityV2.this, "Password is empty", Toast.LENGTH_LONG).show();
                        }
                        
                        if (TextUtils.isEmpty(address)) {
                            Toast.makeText(SSFActivityV2.this, "Server is empty", Toast.LENGTH_LONG).show();
                        } else {
                            // Only a non-empty address reaches the client; the login button sets
                            // it again from the same field before each login.
                            CommonClient.getInstance().setServiceURL(address);
                        }
                    }
                });
                
                builder.create().show();
                
                break;
            case R.id.btn_uam:
                // Needs a prior login, because the server lookup is sent with the current
                // authorization.
                new Thread(new GetServerUrlThread("uam")).start();
                break;
            
            case R.id.btn_ufm:
                new Thread(new GetServerUrlThread("ufm")).start();
                break;
            
            default:
                break;
        }
    }
    
    /**
     * 智能上传文件测试
     */
    private void InitFileUploadSamples() {
        // Builds, but does not run, an upload of testUpload.txt from the storage root; the caller
        // must have set authorization and ownerID first, and click runs excute on a new thread
        // afterwards. Upload events map to handler codes 8 start, 9 failure, 10 success and 11
        // progress.
        String txtname = "testUpload.txt";
        String txtFilePath = fileNeedToUpoloadAbsoluteDir + "/" + txtname;
        
        FileSmartUploadRequest frRequest = new FileSmartUploadRequest();
        try {
            // The hash is taken before the request is filled so it can be sent with setSha1.
            sha1A = FileSHA1.getFileSha1(txtFilePath);
            
        } catch (IOException e1) {
        }
        
        frRequest.setAuthorization(authorization);
        frRequest.setContext(this);
        frRequest.setFilePath(txtFilePath);
        frRequest.setOwnerID(ownerID);
        // The same "0" is used as parent id by the stream upload and as the listed folder by
        // ListSubFolderThread.
        frRequest.setUptoFolderID("0");
        frRequest.setSha1(sha1A);
        
        // 支持smartupload
        fileSmartUpload = new FileSmartUploadV2(frRequest, new FileUploadCallBack() {
            
            @Override
            public void onStart() {
                super.onStart();
                // Callbacks arrive on the upload thread, so they only post codes and MyHandler
                // changes the text.
                handler.sendEmptyMessage(8);
            }
            
            @Override
            public void onFailure(Throwable t) {
                System.out.println(t.getMessage() + t.getCause());
                handler.sendEmptyMessage(9);
                super.onFailure(t);
            }
            
            @Override
            public void onSuccess(String fileID) {
                handler.sendEmptyMessage(10);
            }
            
            @Override
            public void onProgres(long bytesWritten, long totalSize) {
                // Both sizes are boxed as Long in a two-element array, written first and total
                // second; MyHandler case 11 unboxes them in that order.
                Message msg = Message.obtain();
                msg.what = 11;
                msg.obj = new Object[] {bytesWritten, totalSize};
                handler.sendMessage(msg);
            }
            
        });
        
    }
    
    /**
     * 
     * 流上传
     */
    private void InitStreamUploadSamples() {
        // Like the file upload, but the request carries a file name, parent id and an opened
        // FileInputStream for safetips.rar instead of a path; the same handler codes report its
        // events.
        String txtname = "safetips.rar";
        
        StreamUploadRequest frRequest = new StreamUploadRequest();
        try {
            sha1A = FileSHA1.getFileSha1(fileNeedToUpoloadAbsoluteDir, txtname);
            
        } catch (IOException e1) {
        }
        
        frRequest.setAuthorization(authorization);
        frRequest.setContext(this);
        frRequest.setFileName(txtname);
        frRequest.setOwnerID(ownerID);
        frRequest.setParentId("0");
        frRequest.setSha1(sha1A);
        
        try {
            // If the file is missing the stack trace is printed and the request is built without a
            // resource.
            frRequest.setResouce(new FileInputStream(new File(fileNeedToUpoloadAbsoluteDir, txtname)));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        // Replaces any earlier upload object, so cancel afterwards acts on this one.
        fileSmartUpload = new FileSmartUploadV2(frRequest, new FileUploadCallBack() {
            
            @Override
            public void onStart() {
                super.onStart();
                handler.sendEmptyMessage(8);
            }
            
            @Override
            public void onFailure(Throwable t) {
                System.out.println(t.getMessage() + t.getCause());
                handler.sendEmptyMessage(9);
                super.onFailure(t);
            }
            
            @Override
            public void onSuccess(String fileID) {
                handler.sendEmptyMessage(10);
            }
            
            @Override
            public void onProgres(long bytesWritten, long totalSize) {
                Message msg = Message.obtain();
                msg.what = 11;
                msg.obj = new Object[] {bytesWritten, totalSize};
                handler.sendMessage(msg);
            }
            
        });
        
    }
    
    /**
     * Caches the two views that MyHandler updates; requires the layout from onCreate.
     */
    private void findViews() {
        tv_server_info = (TextView) findViewById(R.id.tv_server_info);
        pb = (ProgressBar) findViewById(R.id.pb);
    }
    
    /**
     * Dispatches the file action buttons; every network call runs on a new Thread because Android
     * rejects network access on the main thread.
     */
    public void click(View view) {
        
        switch (view.getId()) {
            case R.id.btn_login:
                // The fields are still null if the dialog's OK was never pressed in this session,
                // so the last saved values are loaded; once any field is set by the dialog, its
                // in-memory values are used.
                if (username == null || address == null || password == null) {
                    username = preferences.getString("username", null);
                    address = preferences.getString("address", null);
                    password = preferences.getString("password", null);
                }
                
                // isEmpty treats null and "" alike, so both unsaved and blank entries stop the
                // login.
                if (TextUtils.isEmpty(username) || TextUtils.isEmpty(address) || TextUtils.isEmpty(password)) {
                    Toast.makeText(this, "Param is empty", Toast.LENGTH_LONG).show();
                } else {
                    // The service URL is set before the thread starts so the login request goes to
                    // the chosen address.
                    CommonClient.getInstance().setServiceURL(address);
                    new Thread(new LoginThread()).start();
                }
                
                break;
            
            case R.id.btn_listSubFolder:
                new Thread(new ListSubFolderThread()).start();
                break;
            
            case R.id.btn_deleteFile:
                new Thread(new DeleteFileThread()).start();
                break;
            
            case R.id.btn_copyFile:
                new Thread(new CopyFileThread()).start();
                break;
            
            case R.id.btn_moveFile:
                new Thread(new MoveFileThread()).start();
                break;
            
            case R.id.btn_file_versions_info:
                new Thread(new FileVersionsInfoThread()).start();
                break;
            
            case R.id.btn_file_rename:
                new Thread(new FileRenameThread()).start();
                break;
            
            case R.id.btn_file_info:
                new Thread(new FileInfoThread()).start();
                break;
            
            case R.id.btn_file_upload_smart:
                if (userResponse != null) {
                    // The token and user id are copied here as well, because the upload request is
                    // built immediately from these fields.
                    authorization = userResponse.getToken();
                    ownerID = userResponse.getCloudUserId();
                    // The upload object is built on the main thread before the worker starts, so
                    // the worker calls excute on this new instance.
                    InitFileUploadSamples();
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            fileSmartUpload.excute();
                            
                        }
                    }).start();
                    
                } else {
                    Toast.makeText(SSFActivityV2.this, "no token,please login", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_cancle_smartupload:
                new Thread(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The null check covers a cancel pressed before any upload was built.
                        if (fileSmartUpload != null) {
                            fileSmartUpload.cancelPartsUpload();
                        }
                    }
                }).start();
                break;
            case R.id.btn_stream_upload_smart:
                if (userResponse != null) {
                    authorization = userResponse.getToken();
                    ownerID = userResponse.getCloudUserId();
                    // Same order as the file upload: copy credentials, build the request, then run
                    // it on a worker.
                    InitStreamUploadSamples();
                    new Thread(new Runnable() {
                        
                        @Override
                        public void run() {
                            fileSmartUpload.excute();
                        }
                    }).start();
                    
                } else {
                    Toast.makeText(SSFActivityV2.this, "no token,please login", Toast.LENGTH_SHORT).show();
                }
                
                break;
            
            case R.id.btn_getChangeMetadata:
                new Thread(new GetChangeMetadataThread()).start();
                break;
                
            case R.id.btn_getMetadata:
                new Thread(new GetFolderMetadataThread()).start();
                break;
            
            case R.id.btn_downloadFile_v2:
                new Thread(new DownloadThread()).start();
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Created on the main thread in init, so handleMessage runs there and may touch views. Codes:
     * 1 a response object, 2 an error or plain text, 3 and 4 download start and text, 8 to 11
     * upload start, failure, success and progress.
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            
            Object obj = msg.obj;
            
            switch (msg.what) {
                case 1:
                    // sendInfo only posts code 1 with a non-null object, so this branch guards
                    // direct posts of code 1.
                    if (obj == null) {
                        tv_server_info.setText("Resolve json fail");
                        return;
                    }
                    
                    // Each success refreshes the credentials from userResponse; after login this
                    // is how authorization and ownerID get their values for later calls.
                    if (userResponse != null) {
                        authorization = userResponse.getToken();
                        ownerID = userResponse.getCloudUserId();
                    }
                    
                    showSuccessInfo(obj);
                    break;
                
                case 2:
                    showSuccessInfo(obj);
                    
                    break;
                
                case DOWNLOAD_START:
                    pb.setVisibility(View.VISIBLE);
                    break;
                
                case DOWNLOAD:
                    tv_server_info.setText(obj.toString());
                    break;
                
                case 8:
                    tv_server_info.setText("begin upload");
                    break;
                
                case 9:
                    tv_server_info.setText("upload fail");
                    
                    break;
                
                case 10:
                    tv_server_info.setText("upload success");
                    
                    break;
                
                case 11:
                    // Example: 512 of 2048 bytes gives 0.25 * 100 = 25.0, ceil 25; 1 of 1000 bytes
                    // gives 0.1, which ceil rounds up to 1.
                    Object[] response = (Object[]) msg.obj;
                    Object writtten = response[0];
                    Object total = response[1];
                    pb.setMax(100);
                    // The cast to double before dividing makes the division floating point; with
                    // two longs, 512 / 2048 would be 0 and the bar would not move until the end.
                    double m = ((double) (Long) writtten / (Long) total) * 100;
                    System.out.println("" + writtten);
                    int progress = (int) Math.ceil(m);
                    System.out.println(m + "");
                    // A computed 0 is shown as 1 so the bar shows the upload has started.
                    if (progress != 0) {
                        pb.setProgress(progress);
                    } else {
                        pb.setProgress(1);
                    }
                    
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Asks the server for the address of the named system using the current authorization, stores
     * it in the matching CommonClientV2 setter and posts the returned URL for display.
     */
    private class GetServerUrlThread implements Runnable {
        
        UserClientV2 client = UserClientV2.getInstance();
        
        String system;
        
        /**
         * serverAddress passes only "uam" or "ufm"; any other value would be looked up and shown
         * but stored nowhere.
         */
        public GetServerUrlThread(String system) {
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
     * Logs in with the current username and password plus fixed device fields, storing the
     * response in userResponse.
     */
    private class LoginThread implements Runnable {
        UserClientV2 client = UserClientV2.getInstance();
        
        @Override
        public void run() {
            
            UserRequestV2 request = new UserRequestV2();
            request.setLoginName(username);
            request.setPassword(password);
            request.setDeviceSN("138888899819589");
            request.setDeviceOS("MIUI 2.3.5");
            request.setDeviceName("xiaomi-one");
            request.setDeviceAgent("V1.1");
            
            try {
                client.setServerRequestParamter(null);
                // userResponse is assigned before sendInfo posts it, so by the time MyHandler case
                // 1 runs it can read the token from it.
                userResponse = client.loginV2(request);
                sendInfo(userResponse);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }
    
    /**
     * Lists up to 100 entries from offset 0 of folder "0" and makes the first file and first
     * subfolder current. Example: files [a, b] and folders [x] make fileID a and folderID x; an
     * empty list keeps the previous ids, starting from the defaults.
     */
    private class ListSubFolderThread implements Runnable {
        FolderClientV2 client = FolderClientV2.getInstance();
        
        @Override
        public void run() {
            
            try {
                FolderListRequestV2 request = new FolderListRequestV2();
                request.setOwnerID(ownerID);
                request.setFolderID("0");
                request.setOffset(0);
                request.setLimit(100);
                
                folderListResponse = client.getFolderInfoList(request, authorization);
                
                if (folderListResponse != null) {
                    List<FileInfoResponseV2> files = folderListResponse.getFiles();
                    List<FolderResponse> folders = folderListResponse.getFolders();
                    
                    if (files != null && !files.isEmpty()) {
                        responseItem = files.get(0);
                        
                        fileID = responseItem.getId();
                    }
                    
                    if (folders != null && !folders.isEmpty()) {
                        FolderResponse folderResponse = folders.get(0);
                        
                        folderID = folderResponse.getId();
                    }
                }
                // Posted even when null, in which case sendInfo shows "Resolve json fail".
                sendInfo(folderListResponse);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }
    
    /**
     * Deletes the current fileID, which is the default until a listing has run.
     */
    private class DeleteFileThread implements Runnable {
        FileClientV2 client = FileClientV2.getInstance();
        
        @Override
        public void run() {
            try {
                String response = client.deleteFile(ownerID, fileID, authorization);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }
    
    /**
     * Copies the current file with automatic renaming into parent 6, a fixed id rather than
     * folderID.
     */
    private class CopyFileThread implements Runnable {
        FileClientV2 client = FileClientV2.getInstance();
        
        @Override
        public void run() {
            
            // Checked first because Long.valueOf(null) would throw NumberFormatException before
            // any request is sent.
            if (ownerID == null) {
                handler.obtainMessage(2, "no token,please login").sendToTarget();
                return;
            }
            CopyFileRequestV2 request = new CopyFileRequestV2();
            request.setAutoRename(true);
            request.setDestOwnerId(Long.valueOf(ownerID));
            request.setDestParent(Long.valueOf("6"));
            request.setLink(null);
            
            try {
                FileInfoResponseV2 response = client.copyFile(ownerID, fileID, authorization, request);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }
    
    /**
     * Moves the current file with automatic renaming into folderID, which the listing sets to the
     * first subfolder it sees.
     */
    private class MoveFileThread implements Runnable {
        FileClientV2 client = FileClientV2.getInstance();
        
        @Override
        public void run() {
            if (ownerID == null) {
                handler.obtainMessage(2, "no token,please login").sendToTarget();
                return;
            }
            MoveFileRequestV2 request = new MoveFileRequestV2();
            request.setAutoRename(true);
            
            request.setDestOwnerId(Long.valueOf(ownerID));
            // folderID must parse as a long; the listing copies ids straight from the server
            // response.
            request.setDestParent(Long.valueOf(folderID));
            
            try {
                String response = client.moveFile(ownerID, fileID, request, authorization);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }
    
    /**
     * Renames the current file to a random number from 0 to 99 followed by "tesetrename.txt", for
     * example "42tesetrename.txt", so repeated presses usually pick a new name.
     */
    private class FileRenameThread implements Runnable {
        FileClientV2 client = FileClientV2.getInstance();
        
        FileInfoResponseV2 response = null;
        
        @Override
        public void run() {
            try {
                response = client.renameFile(ownerID,
                        fileID,
                        authorization,
                        new Random().nextInt(100) + "tesetrename.txt",
                        true);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
                
            }
        }
    }
    
    /**
     * Fetches details of the current fileID and posts them for display.
     */
    private class FileInfoThread implements Runnable {
        FileClientV2 client = FileClientV2.getInstance();
        
        FileInfoResponseV2 response = null;
        
        @Override
        public void run() {
            
            try {
                response = client.getFileInfo(ownerID, fileID, authorization);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
            
        }
    }
    
    /**
     * Lists versions of the current file, passing "0" and "100" as strings along with the ids.
     */
    private class FileVersionsInfoThread implements Runnable {
        FileClientV2 client = FileClientV2.getInstance();
        
        FileVersionsInfoListResponseV2 response = null;
        
        @Override
        public void run() {
            try {
                response = client.listFileVersionInfo(ownerID, fileID, "0", "100", authorization);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
            
        }
    }
    
    private class DownloadThread implements Runnable {
        FileClientV2 client = FileClientV2.getInstance();
        
        @Override
        public void run() {
            try {
                // With no listing yet, the listing runs here first, so the download takes the first
                // file it finds.
                if (responseItem == null) {
                    // run() is called directly, not on a new thread, so the listing finishes and
                    // sets responseItem and fileID before the download starts.
                    new ListSubFolderThread().run();
                }
                client.download(ownerID, fileID, "", authorization, new IDownloadProcessorV2() {
                    
                    @Override
                    protected void onStoped() {
                    }
                    
                    @Override
                    protected boolean isStoped() {
                        return false;
                    }
                    
                    @Override
                    protected boolean isCanceld() {
                        return false;
                    }
                    
                    @Override
                    protected void onCanceled() {
                        
                    }
                    
                    // Writes to a file under the storage root named after responseItem. The
                    // canonical path must start with the root plus a separator, so a name such as
                    // "../x" that resolves outside is refused with IOException; adding the
                    // separator keeps a sibling such as "/sdcard2" from matching "/sdcard".
                    @Override
                    protected OutputStream getOutputStream() throws IOException {
                        File baseDir = Environment.getExternalStorageDirectory();
                        File target = new File(baseDir, responseItem.getName());
                        String basePath = baseDir.getCanonicalPath();
                        if (!basePath.endsWith(File.separator)) {
                            basePath = basePath + File.separator;
                        }
                        if (!target.getCanonicalPath().startsWith(basePath)) {
                            throw new IOException("Invalid file name: " + responseItem.getName());
                        }
                        return new FileOutputStream(target);
                    }
                    
                    @Override
                    protected void onProgress(int progress, long currentSize, long totalSize) {
                        
                        pb.setProgress(progress);
                        Message msg_download = Message.obtain();
                        msg_download.what = DOWNLOAD;
                        msg_download.obj = "download:" + (currentSize * 100) / totalSize + "%";
                        handler.sendMessage(msg_download);
                    }
                    
                    @Override
                    protected void onFailure(ClientException e) {
                        showExceptionInfo(e);
                    }
                    
                    @Override
                    protected void onSuccess() {
                    }
                    
                    @Override
                    protected void onDownloadStart(long currentPosition, long maxSize) {
                        // Posts DOWNLOAD_START so the handler makes the bar visible; the bar's
                        // maximum is 100 because progress arrives as a percentage.
                        Message msg = Message.obtain();
                        msg.what = DOWNLOAD_START;
                        msg.obj = maxSize;
                        handler.sendMessage(msg);
                        pb.setMax(100);
                    }
                    
                    @Override
                    protected void InputStreamIsInvalid() {
                        
                    }
                    
                    @Override
                    protected void onDownloadFinished() {
                        
                    }
                    
                    @Override
                    protected long getFileSize(String objectId) {
                        // Reports the listed size of responseItem, or 0 when no file has been
                        // listed.
                        return responseItem != null ? responseItem.getSize() : 0;
                    }
                    
                    @Override
                    protected long getStartIndex(String objectId) {
                        // Returns 0 for every object id.
                        return 0;
                    }
                });
            } catch (Exception e) {
                showExceptionInfo(e);
            }
        }
    }
    
    /**
     * Requests folder metadata for the current owner and folderID; the listener names the local
     * file the client saves it to, and its other callbacks do nothing.
     */
    private class GetFolderMetadataThread implements Runnable {
        SyncClientV2 client = SyncClientV2.instance();
        
        @Override
        public void run() {
            try {
                AbsMetadataListener listener = new AbsMetadataListener() {
                    
                    @Override
                    protected void onSaveMetadataSuccess(File targetFile) {
                    }
                    
                    @Override
                    protected void onMetadataStreamNull() {
                        
                    }
                    
                    @Override
                    protected File getFileToSave(String ownerId, String syncVersion) {
                        File path = Environment.getExternalStorageDirectory();
                        // Files land under ShareDrive/db on the storage root, named owner, sync
                        // version and suffix, for example owner 12 and version 5 give
                        // "12_5_metadata.db".
                        return new File(path, "/ShareDrive/db/" + ownerId + "_" + syncVersion + "_metadata.db");
                    }

                    @Override
                    protected void onFileNotFoundException(Throwable e) {
                        
                    }

                    @Override
                    protected void onIOException(Throwable e) {
                        
                    }
                };
                
                client.getFolderMetadata(ownerID, folderID, authorization, false, listener);
                
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }
    
    /**
     * Requests change metadata for the current owner from a fixed sync version, saving it through
     * the listener; errors from the client or from file handling are both shown through
     * showExceptionInfo.
     */
    private class GetChangeMetadataThread implements Runnable {
        SyncClientV2 client = SyncClientV2.instance();
        
        @Override
        public void run() {
            AbsMetadataListener listener = new AbsMetadataListener() {
                
                @Override
                protected void onSaveMetadataSuccess(File targetFile) {
                }
                
                @Override
                protected void onMetadataStreamNull() {
                    
                }
                
                @Override
                protected File getFileToSave(String ownerId, String syncVersion) {
                    File path = Environment.getExternalStorageDirectory();
                    // The "_change_metadata.db" suffix keeps this file apart from the folder
                    // metadata file for the same owner and version.
                    return new File(path, "/ShareDrive/db/" + ownerId + "_" + syncVersion + "_change_metadata.db");
                }

                @Override
                protected void onFileNotFoundException(Throwable e) {
                    
                }

                @Override
                protected void onIOException(Throwable e) {
                    
                }
            };
            
            try {
                GetChangeMetadataRequest request = new GetChangeMetadataRequest();
                
                Calendar c = Calendar.getInstance();
                
                c.set(2014, 2, 10);
                
                request.setModifiedAt(c.getTimeInMillis());
                String syncVersion = "70311";
                // The owner id is given to the listener before the call that makes it save a file.
                listener.setOwnewrId(ownerID);
                client.getChangeMetadata(ownerID, syncVersion, authorization, false, listener);
                
            } catch (ClientException e) {
                showExceptionInfo(e);
            } catch (IOException e) {
                showExceptionInfo(e);
            }
        }
    }
    
    /**
     * Callable from any thread: it posts the exception message as code 2 for display and logs it;
     * String.valueOf turns a null message into the text "null" for the log.
     */
    private void showExceptionInfo(Exception e) {
        String errorInfo = e.getMessage();
        
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = errorInfo;
        handler.sendMessage(msg);
        
        Log.e(LOG_TAG, String.valueOf(errorInfo));
    }
    
    /**
     * Maps results onto handler codes: a non-null response goes out as code 1 with the object, a
     * null one as code 2 with the text "Resolve json fail".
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
            msg.obj = "Resolve json fail";
            handler.sendMessage(msg);
        }
    }
    
    /**
     * Shows the object's toString, or "error null" when a code 2 message carries no text.
     */
    private void showSuccessInfo(Object obj) {
        if (obj != null) {
            tv_server_info.setText(obj.toString());
        } else {
            tv_server_info.setText("error null");
        }
    }
}
