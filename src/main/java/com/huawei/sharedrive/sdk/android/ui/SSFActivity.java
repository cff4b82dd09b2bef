/*
 * Demo screen that drives the cloud storage client SDK one call at a time. A dialog stores the
 * server address and credentials in shared preferences, and login then gets a token and user ID.
 * The other buttons start worker threads for listing, file info, rename, copy, move, delete,
 * versions, download, two upload styles and metadata sync. Worker threads report back by posting
 * codes to MyHandler, which writes text or progress on the main thread. State passes through
 * fields: login fills userResponse, the handler copies its token and user ID into authorization
 * and ownerID, and listing fills fileID, responseItem and folderID. So login and then a listing
 * must come before the file operations.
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.crash.SDKApplication;
import com.huawei.sharedrive.sdk.android.db.SqliteService4FilesINodeImpl;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.db.FilesINode;
import com.huawei.sharedrive.sdk.android.model.request.CopyFileRequest;
import com.huawei.sharedrive.sdk.android.model.request.FileSmartUploadRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderListRequest;
import com.huawei.sharedrive.sdk.android.model.request.GetChangeMetadataRequest;
import com.huawei.sharedrive.sdk.android.model.request.MoveFileRequest;
import com.huawei.sharedrive.sdk.android.model.request.StreamUploadRequest;
import com.huawei.sharedrive.sdk.android.model.request.UserRequest;
import com.huawei.sharedrive.sdk.android.model.response.FileInfoResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileVersionsInfoListResponse;
import com.huawei.sharedrive.sdk.android.model.response.FolderListResponse;
import com.huawei.sharedrive.sdk.android.model.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.model.response.UserResponse;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.service.FileClient;
import com.huawei.sharedrive.sdk.android.service.FolderClient;
import com.huawei.sharedrive.sdk.android.service.SyncClient;
import com.huawei.sharedrive.sdk.android.service.UserClient;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSHA1;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSmartUpload;
import com.huawei.sharedrive.sdk.android.uploadfile.FileUploadCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

public class SSFActivity extends Activity
{
    private static final String LOG_TAG = "SSFActivity";

    /**
     * Download codes 3 and 4 share MyHandler's switch with literal codes: 1 is a success object, 2
     * is error text, and 8 to 11 are upload start, failure, success and progress. A new code must
     * not reuse any of these values.
     */
    private static final int DOWNLOAD_START = 3;

    private static final int DOWNLOAD = 4;

    /**
     * Username
     */
    private String username;

    /**
     * Password
     */
    private String password;

    /**
     * Server address
     */
    private String address;

    /**
     * Handler
     */
    private Handler handler = null;

    /**
     * Associated controls
     */
    private TextView tv_server_info = null;
    
    private ProgressBar pb = null;

    /**
     * File list
     */
    private FolderListResponse folderListResponse = null;

    /**
     * Storage Access Interface
     */
    private SharedPreferences preferences;

    /**
     * User information
     */
    private UserResponse userResponse;

    /**
     * Returned from the request file information
     */
    private FileInfoResponse responseItem;

    /**
     * Authorization
     */
    private String authorization;

    /**
     * User ID
     */
    private String ownerID;

    /**
     * Folder ID
     */
    private String folderID;

    /**
     * File ID
     */
    private static String fileID;

    /**
     * Built once when the class loads, from the external storage root. Both upload samples hash
     * and read this one file, so it must exist there before either upload button is pressed.
     * Otherwise hashing fails and the upload is abandoned.
     */
    private static final String fileNeedToUpoloadAbsolutePath = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/"
            + "test.txt";

    /**
     * Personalized file upload instance, calls several methods of the sample can
     */
    private FileSmartUpload smartUpload;

    /**
     * SHA-1 of the upload file. Each upload set-up recomputes it and passes it to the request, so
     * a changed file gets a fresh hash on the next press.
     */
    private String sha1A;

    /**
     * onCreate
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set before findViews, because findViewById looks up views in the
        // current content view.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_client_test);
        findViews();
        // init creates the handler here, before any button can start a worker thread that posts to
        // it.
        init();

        // Registers this activity with the application-wide SDKApplication instance.
        SDKApplication.getInstance().addActivity(this);
    }

    /**
     * init
     */
    private void init()
    {
        // Initialize Preferences
        preferences = getSharedPreferences("config", MODE_PRIVATE);
        // The no-argument Handler binds to the looper of the creating thread. Creating it in
        // onCreate therefore makes every handleMessage run on the main thread, even when the
        // message is posted from a worker.
        handler = new MyHandler();
    }

    /**
     * serverAddress
     *
     * @param view view
     */
    public void serverAddress(View view)
    {
        // Only the server-address button opens the dialog; any other view ID falls through and
        // nothing happens.
        switch (view.getId())
        {
            case R.id.btn_server_address:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("ServerConfig");
                View ll_config = LayoutInflater.from(this).inflate(
                        R.layout.server_config, null);

                final EditText et_address = (EditText) ll_config
                        .findViewById(R.id.et_server_address);
                final EditText et_username = (EditText) ll_config
                        .findViewById(R.id.et_username);
                final EditText et_password = (EditText) ll_config
                        .findViewById(R.id.et_password);
                // Pre-fills the fields with the last saved values, so the user edits the stored
                // configuration instead of retyping it.
                et_address.setText(preferences.getString("address", null));
                et_username.setText(preferences.getString("username", null));
                et_password.setText(preferences.getString("password", null));
                builder.setView(ll_config);

                builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which)
                            {
                                // The fields are assigned and committed before the checks below.
                                // An empty entry therefore still overwrites the stored value, and
                                // login's fallback to preferences will not apply, because the
                                // fields are now non-null.
                                address = et_address.getText().toString();
                                username = et_username.getText().toString();
                                password = et_password.getText().toString();
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("address", address);
                                editor.putString("username", username);
                                editor.putString("password", password);
                                editor.commit();

                                // The three checks are independent, so leaving several fields
                                // blank shows several toasts in a row.
                                if (TextUtils.isEmpty(username))
                                {
                                    Toast
                                            .makeText(SSFActivity.this,
                                                    "Name is empty",
                                                    Toast.LENGTH_LONG).show();
                                }
                                if (TextUtils.isEmpty(password))
                                {
                                    Toast
                                            .makeText(SSFActivity.this,
                                                    "Password is empty",
                                                    Toast.LENGTH_LONG).show();
                                }
                                if (TextUtils.isEmpty(address))
                                {
                                    Toast.makeText(SSFActivity.this,
                                            "Server is empty", Toast.LENGTH_LONG)
                                            .show();
                                }
                                else
                                {

                                    // The service URL is set as soon as the address is non-empty,
                                    // even when username or password is blank; login sets it again
                                    // before connecting.
                                    CommonClient.getInstance()
                                            .setServiceURL(address);
                                }
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;

            default:
                break;
        }
    }

    /**
     * FileUploadUtils
     */

    private void InitFileUploadSamples(){


        // Instantiate a personalized upload request
        FileSmartUploadRequest frRequest = new FileSmartUploadRequest();
        //Get SHA1
        try {
            // The whole file is hashed on the calling thread, which is the main thread when
            // reached from click. On failure the error goes through the handler and smartUpload is
            // cleared, so the worker started by click finds null and does nothing.
            sha1A = FileSHA1.getFileSha1(fileNeedToUpoloadAbsolutePath);
        } catch (IOException e) {
            showExceptionInfo(e);
            smartUpload = null;
            return;
        }

        // authorization and ownerID must already hold the login token and user ID; click copies
        // them from userResponse just before calling this method.
        frRequest.setAuthorization(authorization);
        frRequest.setContext(SSFActivity.this);
        frRequest.setFilePath(fileNeedToUpoloadAbsolutePath);
        frRequest.setOwnerID(ownerID);
        // Upload into the root folder (id 0)
        frRequest.setUptoFolderID("0");
        frRequest.setSha1(sha1A);
        // The callbacks turn upload events into handler codes 8, 9, 10 and 11, so the text view
        // and progress bar are only updated from the main thread.
        smartUpload = new FileSmartUpload(frRequest, new FileUploadCallBack(){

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
            public void onSuccess(String fileId) {
                handler.sendEmptyMessage(10);
            }

            @Override
            public void onProgres(long currentProgres, long totalSize)
            {
                /**
                 * The execution of the upload
                 */
                Message msg = Message.obtain();
                msg.what = 11;
                // The two longs are boxed into an Object array. Case 11 in MyHandler unpacks them
                // in this same order: bytes written, then total.
                msg.obj = new Object[]
                        { currentProgres, totalSize };
                handler.sendMessage(msg);
            }
        });
    }

    private void InitStreamUploadSamples(){

        // Same flow as the file upload, except the data goes in as an open input stream with an
        // explicit file name and parent folder. The parent is the same root ID, "0".
        StreamUploadRequest frRequest = new StreamUploadRequest();
        try {
            sha1A = FileSHA1.getFileSha1(fileNeedToUpoloadAbsolutePath);
        } catch (IOException e) {
            showExceptionInfo(e);
            smartUpload = null;
            return;
        }

        frRequest.setAuthorization(authorization);
        frRequest.setContext(SSFActivity.this);
        // The remote name is fixed to "test.rar" whatever the local file holds.
        frRequest.setFileName("test.rar");
        frRequest.setOwnerID(ownerID);
        frRequest.setParentId("0");//Specified Folder ID


        //Important: raw data flow, to upload the data stream
        frRequest.setSha1(sha1A);
        try {
            // The stream is opened after the hash was taken, so it reads the file from its first
            // byte.
            frRequest.setResouce(new FileInputStream(new File(fileNeedToUpoloadAbsolutePath)));
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            showExceptionInfo(e1);
            smartUpload = null;
            return;
        }

        smartUpload = new FileSmartUpload(frRequest, new FileUploadCallBack(){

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
            public void onSuccess(String fileId) {
                handler.sendEmptyMessage(10);
            }

            @Override
            public void onProgres(long currentProgres, long totalSize)
            {
                /**
                 * The execution of the upload
                 */
                Message msg = Message.obtain();
                msg.what = 11;
                msg.obj = new Object[]
                        { currentProgres, totalSize };
                handler.sendMessage(msg);

            }
        });

    }

    /**
     * findViews
     */
    private void findViews() {
        tv_server_info = (TextView) findViewById(R.id.tv_server_info);
        pb = (ProgressBar) findViewById(R.id.pb);
    }

    public void click(View view) {
        switch (view.getId()) {
            // Login Function
            case R.id.btn_login:
                // Falls back to saved preferences only while a field is still null, meaning the
                // dialog has not been confirmed in this activity instance. After the dialog, even
                // empty strings stay.
                if (username == null || address == null || password == null) {
                    username = preferences.getString("username", null);
                    address = preferences.getString("address", null);
                    password = preferences.getString("password", null);
                }
                // All three values must be non-empty before a login thread starts. Otherwise only
                // a toast is shown and userResponse keeps its previous value.
                if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(address)
                        && !TextUtils.isEmpty(password)) {
                    CommonClient.getInstance().setServiceURL(address);
                    // The network login runs off the main thread. Its result arrives later as code
                    // 1 or code 2 through the handler.
                    new Thread(new LoginThread()).start();
                } else {
                    Toast.makeText(SSFActivity.this, "Param is empty",
                            Toast.LENGTH_LONG).show();
                }
                break;
            // List subfolders
            // This interface can get folders and sub-files of files,
            // folder id, folder name
            case R.id.btn_listSubFolder:
                // Each press starts a new thread, and nothing orders these threads. Two quick
                // presses can run the same operation concurrently, and they share the same fields.
                new Thread(new ListSubFolderThread()).start();
                break;
            // Delete File
            case R.id.btn_deleteFile:
                new Thread(new DeleteFileThread()).start();
                break;
            // Download Files
            case R.id.btn_downloadFile:
                new Thread(new DownloadThread()).start();
                break;
            // Copy Files
            case R.id.btn_copyFile:
                new Thread(new CopyFileThread()).start();
                break;
            // Move File
            case R.id.btn_moveFile:
                new Thread(new MoveFileThread()).start();
                break;
            case R.id.btn_file_versions_info:
                new Thread(new FileVersionsInfoThread()).start();
                break;
            case R.id.btn_file_rename:
                new Thread(new FileRenameThread()).start();
                break;
            // File Information
            case R.id.btn_file_info:
                new Thread(new FileInfoThread()).start();
                break;
            case R.id.btn_file_upload_smart:
                // Upload needs a prior successful login. The token and user ID are refreshed from
                // userResponse here, so the request built next carries the latest values.
                if (userResponse != null) {
                    authorization = userResponse.getToken();
                    ownerID = userResponse.getUserId();
                    // Set-up, including hashing, runs here on the main thread. Only excute runs on
                    // the worker, which skips the call when set-up cleared smartUpload.
                    InitFileUploadSamples();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (smartUpload != null)
                                smartUpload.excute();
                        }
                    }).start();
                } else {
                    Toast.makeText(SSFActivity.this, "no token,please login",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_cancle_smartupload:
                // Cancel the smart upload
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (smartUpload != null)
                            smartUpload.cancelPartsUpload();
                    }

                }).start();
                break;
            case R.id.btn_stream_upload_smart:
                if (userResponse != null) {
                    authorization = userResponse.getToken();
                    ownerID = userResponse.getUserId();
                    InitStreamUploadSamples();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (smartUpload != null)
                                smartUpload.excute();
                        }
                    }).start();
                } else {
                    Toast.makeText(SSFActivity.this, "no token,please login",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_getChangeMetadata:
                new Thread(new GetChangeMetadataThread()).start();
                break;
            case R.id.btn_getMetadata:
                new Thread(new GetFolderMetadataThread()).start();
                break;
            default:
                break;
        }
    }

    /**
     * showExceptionInfo
     *
     * @param e e
     */
    private void showExceptionInfo(Exception e) {
        // Some exceptions carry no message; toString then gives at least the exception class name
        // to display and log.
        String errorInfo = e.getMessage() != null ? e.getMessage() : e.toString();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = errorInfo;
        handler.sendMessage(msg);    /// Show the error message through MyHandler

        // The same text is also written to the log under this activity's tag, so failures can
        // still be traced after the text view has been overwritten.
        Log.e(LOG_TAG, errorInfo);
    }

    /**
     * sendInfo
     *
     * @param response response
     */
    private void sendInfo(Object response) {
        // A null result is turned into error code 2 with fixed text, so code 1 is only posted with
        // a non-null object.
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
     * show Success Info
     *
     * @param obj
     */
    private void showSuccessInfo(Object obj) {
        // Shows the result's toString, so what appears depends on each response class's own
        // toString.
        tv_server_info.setText(obj.toString());
    }

    /**
     * MyHandler
     */
    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, so the branches below may touch views directly.
            Object obj = msg.obj;
            switch (msg.what) {
                case 1:
                    if (obj == null) {
                        tv_server_info.setText("Resolve json fail");
                        return;
                    } else {
                        // Runs for every code-1 message, not only the login result. Once logged
                        // in, any later success re-copies the token and user ID from userResponse.
                        if (userResponse != null) {
                            authorization = userResponse.getToken();
                            ownerID = userResponse.getUserId();
                        }
                        showSuccessInfo(obj);
                    }
                    break;
                case 2:
                    showSuccessInfo(obj);
                    break;
                case DOWNLOAD_START:
                    /// Download begins: show the progress bar
                    pb.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOAD:
                    // obj is the "download:N%" string built by the download loop.
                    tv_server_info.setText(obj.toString());
                    break;

                case 8:
                    tv_server_info.setText("upload start");
                    break;
                case 9:
                    tv_server_info.setText("upload fail");
                    break;
                case 10:
                    tv_server_info.setText("upload success");
                    break;

                // Converts the byte counts into a percentage on a 0 to 100 scale.
                case 11:
                    Object[] response = (Object[]) msg.obj;
                    Object writtten = response[0];
                    Object total = response[1];
                    //  The value is 100 percent

                    pb.setMax(100);
                    // Percent is computed in floating point and rounded up. For example, 512 of
                    // 2048 gives 25.0, so 25, and 1 of 1000 gives 0.1, so 1.
                    double m = (((long) writtten * 1.0) / (long) total) * 100;
                    System.out.println("" + writtten);
                    // Round up
                    int a = (int) Math.ceil(m);
                    System.out.println(m + "");
                    // A result of 0 happens when nothing has been written yet. It is raised to 1
                    // so the bar visibly starts.
                    if (a == 0)
                        pb.setProgress(1);
                    else
                        pb.setProgress(a);
                    break;
            }
            // Passes the message on to the base Handler after this switch has handled it.
            super.handleMessage(msg);
        }

    }

    /**
     * LoginThread
     */
    private class LoginThread implements Runnable {
        /**
         * The client is fetched when the Runnable is built, which happens on the main thread at
         * the click; run then uses it on the worker.
         */
        UserClient client = UserClient.getInstance();

        @Override
        public void run() {
            UserRequest request = new UserRequest();
            request.setLoginName(username);
            request.setPassword(password);
            // Fixed test device information
            request.setDeviceSN("138888899819589");
            // Fixed device description strings sent with every login.
            request.setDeviceOS("MIUI 2.3.5");
            request.setDeviceName("xiaomi-one");
            request.setDeviceAgent("V1.1");
            try {
                // Assigned on the worker thread before sendInfo posts it. The handler therefore
                // sees this value when it copies the token and user ID on code 1.
                userResponse = client.login(request);
                sendInfo(userResponse);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * ListSubFolderThread
     */
    private class ListSubFolderThread implements Runnable {
        FolderClient client = FolderClient.getInstance();

        @Override
        public void run() {
            try {
                FolderListRequest request = new FolderListRequest();
                // ownerID stays null until a login success message has been handled.
                request.setOwnerID(ownerID);
                /// root directory
                request.setFolderID("0");
                // Requests the first page of at most 10 entries under the root folder.
                request.setOffset(0);
                request.setLimit(10);
                folderListResponse = client.getFolderInfoList(request,
                        authorization);
                if (folderListResponse != null) {
                    List<FileInfoResponse> files = folderListResponse.getFiles();
                    List<FolderResponse> folders = folderListResponse
                            .getFolders();
                    // Only the first file and the first folder are kept, and later operations act
                    // on them. If this page has no files or no folders, the previous fileID,
                    // responseItem or folderID stays unchanged.
                    if (files != null && !files.isEmpty()) {
                        // Get the first file
                        responseItem = files.get(0);
                        fileID = responseItem.getId();
                    }
                    // Verify that the list of folders whether data
                    if (folders != null && !folders.isEmpty()) {
                        FolderResponse folderResponse = folders
                                .get(0);
                        folderID = folderResponse.getId();
                    }
                }
                // A null listing becomes the fixed error text through sendInfo; a non-null one is
                // shown via its toString.
                sendInfo(folderListResponse);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * FileInfoThread
     */
    private class FileInfoThread implements Runnable {
        FileClient client = FileClient.getInstance();
        FileInfoResponse response = null;

        @Override
        public void run() {
            try {
                // fileID is static, so it is the value from the most recent listing, shared by
                // every worker thread.
                response = client.getFileInfo(ownerID, fileID, authorization);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * FileRenameThread
     */
    private class FileRenameThread implements Runnable {
        FileClient client = FileClient.getInstance();
        FileInfoResponse response = null;

        @Override
        public void run() {
            try {
                // A random prefix from 0 to 99 makes repeated renames differ, for example
                // "42tesetrename.txt", though two presses can still draw the same number.
                response = client.renameFile(ownerID, fileID, authorization,
                        new Random().nextInt(100) + "tesetrename.txt");
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * DownloadThread
     */
    private class DownloadThread implements Runnable {
        FileClient client = FileClient.getInstance();

        @Override
        public void run() {
            try {
                // The listing runs here on this thread and finishes before the download, so the
                // call below uses the fileID it found.
                if (responseItem == null) {
                    // If we have not obtained a list of documents
                    new ListSubFolderThread().run();
                }
                // The callback below receives the body stream and total size and writes the file.
                // getStartIndex and getFileSize supply the offset and the expected size.
                client.download(ownerID, fileID, null, authorization,
                        new FileClient.IDownloadProcessor() {
                            @Override
                            public void onSuccess(InputStream is,
                                                  long maxProgress, String objectId) {
                                Message msg = Message.obtain();
                                /// Download begins. Execute the download progress bar
                                msg.what = DOWNLOAD_START;
                                // maxProgress is attached to the start message, but case 3 in the
                                // handler only makes the bar visible and does not read it.
                                msg.obj = maxProgress;
                                handler.sendMessage(msg);

                                // ProgressBar takes int values, so sizes above Integer.MAX_VALUE
                                // are counted in MiB instead. For example, 3221225472 bytes gives
                                // a maximum of 3072, and progress is then counted in whole MiB.
                                boolean inMiB = maxProgress > Integer.MAX_VALUE;
                                if (inMiB) {
                                    maxProgress = maxProgress / (1024 * 1024);
                                }
                                /// Maximum length setting up of the progress bar
                                pb.setMax((int) maxProgress);
                                FileOutputStream fos = null;
                                try {
                                    File downloadDir = Environment
                                            .getExternalStorageDirectory();
                                    // The target file is named after the listed item. The
                                    // canonical path must stay under the storage root, so a name
                                    // such as "../x" that resolves outside the root is refused
                                    // with an IOException.
                                    File target = new File(downloadDir,
                                            responseItem.getName());
                                    String basePath = downloadDir.getCanonicalPath();
                                    // The trailing separator makes the prefix test exact, so a
                                    // sibling directory whose name merely starts with the root's
                                    // name does not pass.
                                    if (!basePath.endsWith(File.separator)) {
                                        basePath = basePath + File.separator;
                                    }
                                    if (!target.getCanonicalPath().startsWith(basePath)) {
                                        throw new IOException("Invalid file name: "
                                                + responseItem.getName());
                                    }
                                    fos = new FileOutputStream(target);
                                    long downloadProgress = 0;
                                    byte[] buff = new byte[1024];
                                    int len = -1;
                                    // Copies in 1 KiB chunks and posts a progress message after
                                    // every chunk, so a 1 MiB file sends 1024 messages.
                                    while ((len = is.read(buff)) != -1) {
                                        fos.write(buff, 0, len);
                                        downloadProgress += len;
                                        /// Get the length of the progress bar
                                        long currentProgress;
                                        if (inMiB) {
                                            currentProgress = downloadProgress
                                                    / (1024 * 1024);
                                        } else {
                                            currentProgress = downloadProgress;
                                        }
                                        /// Setting of the progress bar
                                        pb.setProgress((int) currentProgress);

                                        Message msg_download = Message
                                                .obtain();
                                        msg_download.what = DOWNLOAD;
                                        // Percentage in long arithmetic, for example 512 of 2048
                                        // gives 25. If the reported size is 0, the division throws
                                        // ArithmeticException, and the catch below reports it.
                                        msg_download.obj = "download:"
                                                + 100L * currentProgress / maxProgress
                                                + "%";

                                        handler.sendMessage(msg_download);
                                    }
                                } catch (Exception e) {
                                    showExceptionInfo(e);
                                } finally {
                                    // The output file is closed whether the copy finished or
                                    // failed; a close error is only printed.
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(ClientException e) {
                                showExceptionInfo(e);
                            }

                            // Always starts from offset 0, so every download fetches the whole
                            // file again.
                            @Override
                            public long getStartIndex(String objectId) {
                                // Start position of download
                                return 0;
                            }

                            @Override
                            public long getFileSize(String objectId) {
                                // Size comes from the listed item, or 0 when nothing has been
                                // listed.
                                return responseItem != null ? responseItem
                                        .getSize() : 0l;
                            }
                        });
            } catch (Exception e) {
                // Covers the listing and download call itself; errors inside the callback are
                // already caught there.
                showExceptionInfo(e);
            }
        }
    }

    /**
     * CopyFileThread
     */
    private class CopyFileThread implements Runnable {
        FileClient client = FileClient.getInstance();

        @Override
        public void run() {
            CopyFileRequest request = new CopyFileRequest();
            ///Copy Document
            request.setDestParent(folderID);
            try {
                FileInfoResponse response = client.copyFile(ownerID, fileID,
                        authorization, request);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * MoveFileThread
     */
    private class MoveFileThread implements Runnable {
        FileClient client = FileClient.getInstance();

        @Override
        public void run() {
            MoveFileRequest request = new MoveFileRequest();
            // File Move
            request.setDestParent(folderID);
            // The moved file gets this fixed name in the destination folder.
            request.setName("Tulips_move.jpg");
            try {
                // The service returns a plain String here, which sendInfo shows as is.
                String response = client.moveFile(ownerID, fileID, request,
                        authorization);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * FileVersionsInfoThread
     */
    private class FileVersionsInfoThread implements Runnable {

        FileClient client = FileClient.getInstance();
        FileVersionsInfoListResponse response = null;

        @Override
        public void run() {
            try {
                // Lists the stored versions of the current fileID, using the same owner and token
                // as the other file operations.
                response = client.listFileVersionInfo(ownerID, fileID,
                        authorization);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * DeleteFileThread
     */
    private class DeleteFileThread implements Runnable {
        FileClient client = FileClient.getInstance();

        @Override
        public void run() {
            try {
                // Deletes the file chosen by the last listing. A second delete before a new
                // listing reuses the same fileID.
                String response = client.deleteFile(ownerID, fileID,
                        authorization);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }

    }

    /**
     * GetChangeMetadataThread
     * Fetches the metadata changed since a fixed date
     */
    private class GetChangeMetadataThread implements Runnable {

        SyncClient client = SyncClient.getInstance();

        @Override
        public void run() {
            try {
                GetChangeMetadataRequest request = new GetChangeMetadataRequest();
                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set, so the hour, minute and second keep the
                // current clock time. The cut-off therefore shifts within that day from run to
                // run.
                calendar.set(2014, 2, 10);
                request.setModifiedAt(calendar.getTimeInMillis());
                // Changes under root "0" are fetched and stored in a local database service, which
                // is then queried for display.
                SqliteService4FilesINodeImpl operateImpl = client.getChangeMetadata(SSFActivity.this, ownerID, "0",
                        authorization, request);
                // ownerID must be a decimal integer string here. Integer.valueOf throws
                // NumberFormatException otherwise, and neither catch below handles it.
                List<FilesINode> list = operateImpl.list(Integer.valueOf(ownerID));
                // When no changes are stored, nothing is posted and the text view keeps its
                // previous content.
                if (!list.isEmpty()) {
                    sendInfo(list);
                }
            } catch (ClientException e) {
                showExceptionInfo(e);
            } catch (IOException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * GetFolderMetadataThread
     * Synchronize all the information directly
     */
    private class GetFolderMetadataThread implements Runnable {
        SyncClient client = SyncClient.getInstance();

        @Override
        public void run() {
            try {
                // Syncs the metadata of the folder found by the last listing into a target named
                // "FolderMetadata" under the external storage root. Nothing is posted on success.
                client.getFolderMetadata(ownerID, folderID,
                        authorization, Environment
                                .getExternalStorageDirectory().toString(),
                        "FolderMetadata");
            } catch (ClientException e) {
                showExceptionInfo(e);
            } catch (IOException e) {
                // IO errors here are only logged, so the text view shows nothing for them. Client
                // errors are displayed.
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    }
}
