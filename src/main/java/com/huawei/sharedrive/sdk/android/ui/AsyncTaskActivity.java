/*
 * Demo screen that logs a user in to a configured server, lists the root folder, and then starts
 * asynchronous delete, copy and move jobs on the first listed file and the first two listed
 * folders. Each button tap in click starts a new background thread for that action. These threads
 * read shared fields that earlier threads filled: the token and owner ID from login, and the node
 * IDs from the listing, so login and listing must run before the task buttons do anything. Results
 * and errors return to the main thread as Messages through handler, while task progress is
 * reported through the asyncHandler callbacks. The server address and credentials are kept in
 * private SharedPreferences named config.
 */
package com.huawei.sharedrive.sdk.android.ui;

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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskINodeRequest;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderListRequest;
import com.huawei.sharedrive.sdk.android.model.request.UserRequest;
import com.huawei.sharedrive.sdk.android.model.response.AsyncTaskResponse;
import com.huawei.sharedrive.sdk.android.model.response.AsyncTaskStateResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileInfoResponse;
import com.huawei.sharedrive.sdk.android.model.response.FolderListResponse;
import com.huawei.sharedrive.sdk.android.model.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.model.response.UserResponse;
import com.huawei.sharedrive.sdk.android.service.AsyncTaskClient;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.service.FolderClient;
import com.huawei.sharedrive.sdk.android.service.UserClient;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample activity that logs in and runs asynchronous copy, move and delete
 * tasks on files and folders, showing the results in a TextView.
 */
public class AsyncTaskActivity extends Activity {
    /** This gives you the filter to search for the right event in the logcat */
    private static final String LOG_TAG = AsyncTaskActivity.class
            .getSimpleName();

    /** The session which will be used to do the tests */
    private String authorization;

    /** The UserResponse which will be used to do the tests */
    private UserResponse userResponse;

    /** TextView to show various information to the user */
    private TextView tv_server_info = null;

    /** Stored server configuration */
    private SharedPreferences preferences;

    /**
     * serverAddress
     */
    private String address;

    /**
     * name
     */
    private String username;

    /**
     * password
     */
    private String password;

    /**
     * ownerID
     */
    private String ownerID;

    /**
     * Built in init on the main thread, so its callback runs there; sendInfo and showExceptionInfo
     * post to it with what set to 1 for a result object or 2 for an error text.
     */
    private Handler handler = null;
    /**
     * Shared by all six delete, copy and move threads; it writes success, the exception message or
     * Task Doing into the TextView.
     */
    private AsyncTaskHandler asyncHandler = null;

    /**
     * Filled by ListSubFolderThread; the ID fields below are taken from its first file and first
     * two folders and stay set until a later listing overwrites them.
     */
    private FolderListResponse folderListResponse = null;
    private FileInfoResponse responseItem;
    /**
     * Second folder of the root listing, used as the source node for the copy and move folder
     * tasks.
     */
    private FolderResponse secondFolder;
    /**
     * First folder of the root listing: the destination of every copy and move, and the target of
     * the folder delete.
     */
    private String firstFolderID;
    /**
     * Static, so the last listed file ID is kept across instances of this activity while the class
     * stays loaded.
     */
    private static String firstFileID;
    /**
     * Written only by AddTaskThread with the task returned by the server.
     */
    private AsyncTaskResponse response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews looks up the TextView, and init must build the
        // handlers before any thread posts to them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_async_task);
        findViews();
        init();
    }

    /**
     * find TextView
     */
    private void findViews() {
        tv_server_info = (TextView) findViewById(R.id.tv_server_info);
    }

    private void init() {
        // serverAddress writes this file and the login branch of click reads it back.
        preferences = getSharedPreferences("config", MODE_PRIVATE);

        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                Object obj = msg.obj;
                // Codes are set by sendInfo and showExceptionInfo in this class.
                switch (msg.what) {
                // response received
                case 1:
                    if (obj == null) {
                        tv_server_info.setText("Resolve JSON Fail");
                    } else {
                        // Every code-1 message copies the token and owner ID from the latest login
                        // result. Before login userResponse is null and both stay unset, which
                        // leaves later requests without a token.
                        if (userResponse != null) {
                            authorization = userResponse.getToken();
                            ownerID = userResponse.getUserId();
                        }
                        showSuccessInfo(obj);
                    }
                    break;
                // error message
                case 2:
                    showSuccessInfo(obj);
                    break;
                default:
                    break;
                }
                // Returning false lets the Handler's own handleMessage run afterwards; the base
                // Handler implementation does nothing.
                return false;
            }
        });

        // Callbacks for the V2 async file and folder calls; they replace the TextView text
        // directly instead of going through handler.
        asyncHandler = new AsyncTaskHandler() {

            @Override
            public void onSuccess() {
                tv_server_info.setText("success");
            }

            @Override
            public void onFailure(ClientException clientException) {
                tv_server_info.setText(clientException.getMessage());
            }

            @Override
            public void onExecuting() {
                tv_server_info.setText("Task Doing");
            }
        };
    }

    /**
     * Menu
     *
     * @param view
     */
    public void serverAddress(View view) {
        // Only btn_server_address is handled; any other view falls through without effect.
        switch (view.getId()) {
        // Menu server address
        case R.id.btn_server_address:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("ServerConfig");
            // Inflated without a parent because AlertDialog attaches it through setView.
            View ll_config = LayoutInflater.from(this).inflate(
                    R.layout.server_config, null);
            final EditText et_address = (EditText) ll_config
                    .findViewById(R.id.et_server_address);
            final EditText et_username = (EditText) ll_config
                    .findViewById(R.id.et_username);
            final EditText et_password = (EditText) ll_config
                    .findViewById(R.id.et_password);

            // Show the stored configuration
            et_address.setText(preferences.getString("address", null));
            et_username.setText(preferences.getString("username", null));
            et_password.setText(preferences.getString("password", null));

            builder.setView(ll_config);

            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The values go into fields as well as preferences, so the next login
                            // uses them without rereading the stored copy.
                            address = et_address.getText().toString();
                            username = et_username.getText().toString();
                            password = et_password.getText().toString();

                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putString("address", address);
                            editor.putString("username", username);
                            editor.putString("password", password);
                            // commit writes synchronously, so a login right after OK sees the new
                            // values in preferences.
                            editor.commit();

                            // Empty values are still saved and the toasts only warn; only the
                            // address decides whether the service URL is changed.
                            if (TextUtils.isEmpty(username)) {
                                Toast.makeText(AsyncTaskActivity.this,
                                        "Name not empty", Toast.LENGTH_LONG)
                                        .show();
                            }
                            if (TextUtils.isEmpty(password)) {
                                Toast.makeText(AsyncTaskActivity.this,
                                        "Password not empty", Toast.LENGTH_LONG)
                                        .show();
                            }
                            if (TextUtils.isEmpty(address)) {
                                Toast.makeText(AsyncTaskActivity.this,
                                        "Server not empty", Toast.LENGTH_LONG)
                                        .show();
                            } else {
                                // Applies immediately to the shared CommonClient, which every
                                // client singleton here goes through.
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
     * @param v
     */
    public void click(View v) {
        // Each case starts a fresh Thread, so the network call never runs on the main thread.
        switch (v.getId()) {
        // Login
        case R.id.btn_login:
            // Fields are loaded from preferences only while at least one is null, that is before
            // OK has been pressed in this instance. After OK all three are non-null strings,
            // possibly empty, which the emptiness check below rejects.
            if (username == null || address == null || password == null) {
                // From the SharedPreferences in access to information
                username = preferences.getString("username", null);
                address = preferences.getString("address", null);
                password = preferences.getString("password", null);
            } // Determining Whether the information is empty
            if (TextUtils.isEmpty(username) || TextUtils.isEmpty(address)
                    || TextUtils.isEmpty(password)) {
                Toast.makeText(this, "Config is empty", Toast.LENGTH_LONG)
                        .show();
            } else {
                // Set here and again inside LoginThread. Because the thread later switches the URL
                // to the ufm path, pressing login again resets the base address first.
                CommonClient.getInstance().setServiceURL(address);
                new Thread(new LoginThread()).start();
            }
            break;

        // show sub folder
        case R.id.btn_listSubFolder:
            // Fills the IDs that every task thread below checks before building a request.
            new Thread(new ListSubFolderThread()).start();
            break;

        // delete file
        case R.id.btn_deleteFile:
            new Thread(new DeleteFileThread()).start();
            break;

        // delete folder
        case R.id.btn_deleteFolder:
            new Thread(new DeleteFolderThread()).start();
            break;

        // copy file
        case R.id.btn_copy_file:
            new Thread(new CopyFileThread()).start();
            break;

        // copy folder
        case R.id.btn_copy_folder:
            new Thread(new CopyFolderThread()).start();
            break;

        // move file
        case R.id.btn_move_file:
            new Thread(new MoveFileThread()).start();
            break;

        // move folder
        case R.id.btn_move_folder:
            new Thread(new MoveFolderThread()).start();
            break;
        default:
            break;
        }

    }

    /**
     * Send the information to the main thread, and displays the corresponding
     * view
     *
     * @param response
     */
    private void sendInfo(Object response) {
        // A null response is posted as code 2 with the text server error. For example, a null
        // folder listing ends up here. Any other object is shown through its toString.
        if (response != null) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = response;
            handler.sendMessage(msg);
        } else {
            Message msg = Message.obtain();
            msg.what = 2;
            msg.obj = "server error";
            handler.sendMessage(msg);
        }
    }

    private void showSuccessInfo(Object result) {
        // Display relies on each response type's toString. Callers never pass null: code 1 is
        // checked for null first, and code 2 always carries a string.
        tv_server_info.setText(result.toString());
    }

    private void showExceptionInfo(Exception e) {
        // Falls back to toString when the exception has no message, so the posted text and the log
        // entry are never null.
        String info = e.getMessage() != null ? e.getMessage() : e.toString();
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = info;
        handler.sendMessage(msg);
        Log.e(LOG_TAG, info);
    }

    /**
     * Log in, then switch the service URL to the UFM service
     */
    private class LoginThread implements Runnable {
        /**
         * Singleton, taken when the Runnable is constructed on the main thread.
         */
        UserClient client = UserClient.getInstance();

        @Override
        public void run() {
            // Login
            UserRequest requestLogin = new UserRequest();
            requestLogin.setLoginName(username);
            requestLogin.setPassword(password);
            // Fixed device details sent with every login request.
            requestLogin.setDeviceSN("138888899819589");
            requestLogin.setDeviceOS("MIUI 2.3.5");
            requestLogin.setDeviceName("xiaomi-one");
            requestLogin.setDeviceAgent("V1.1");

            try {
                // servive URL address and access establishment: the address of the server dialog
                CommonClient.getInstance().setServiceURL(address);
                // On success the URL drops its last path segment and appends /ufm, so
                // base/cloudapp becomes base/ufm. Later folder and task calls then go to that
                // service. If login throws, the URL is not changed. An address with no slash gives
                // lastIndexOf -1, and substring then throws outside this catch.
                userResponse = client
                        .login(requestLogin);

                // display information
                sendInfo(userResponse);
                // then the UFM service beside the cloudapp one on that server
                CommonClient.getInstance().setServiceURL(
                        address.substring(0, address.lastIndexOf('/')) + "/ufm");
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    private class ListSubFolderThread implements Runnable {
        FolderClient client = FolderClient.getInstance();

        @Override
        public void run() {
            try {
                // Lists the root, folder ID 0, starting at offset 0 with at most 10 entries.
                FolderListRequest request = new FolderListRequest();
                // ownerID is set by the handler when the login result is processed, so listing
                // before login sends a null owner.
                request.setOwnerID(ownerID);
                request.setFolderID("0");
                request.setOffset(0);
                request.setLimit(10);

                folderListResponse = client.getFolderInfoList(request,
                        authorization);

                if (folderListResponse != null) {
                    List<FileInfoResponse> files = folderListResponse
                            .getFiles();
                    List<FolderResponse> folders = folderListResponse
                            .getFolders();
                    // Only the first file is kept. A null or empty file list leaves any earlier
                    // firstFileID in place.
                    if (files != null && !files.isEmpty()) {
                        if (files.size() < 1) {
                            sendInfo("Have not file");
                            return;
                        }
                        responseItem = files.get(0);
                        firstFileID = responseItem.getId();
                    }

                    // At least two folders are needed: the first becomes the destination and the
                    // second the source. With exactly one folder the listing is not shown and the
                    // folder IDs keep their old values, although firstFileID has already been
                    // updated above.
                    if (folders != null && !folders.isEmpty()) {
                        if (folders.size() < 2) {
                            sendInfo("folder too less");
                            return;
                        }
                        FolderResponse fResponse = folders.get(0);
                        secondFolder = folders.get(1);
                        firstFolderID = fResponse.getId();
                    }
                }
                // A null listing is reported as server error by sendInfo.
                sendInfo(folderListResponse);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * delete file for example
     *
     */
    private class DeleteFileThread implements Runnable {

        @Override
        public void run() {
            // Posting the hint through sendInfo shows it as a code-1 result; it is shown because
            // the string is non-null.
            if (userResponse == null || userResponse.getUserId() == null
                    || firstFileID == null) {
                sendInfo("Login and list folders first");
                return;
            }

            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType("delete");
            // The owner is parsed from the login response rather than from ownerID. Server IDs are
            // strings and are converted with Long.valueOf.
            request.setSrcOwnerId(Long.valueOf(userResponse.getUserId()));

            ArrayList<AsyncTaskINodeRequest> nodeList = new ArrayList<AsyncTaskINodeRequest>();
            AsyncTaskINodeRequest node = new AsyncTaskINodeRequest(
                    Long.valueOf(firstFileID));
            nodeList.add(node);
            request.setSrcNodeList(nodeList);

            try {
                // The outcome arrives through asyncHandler. Only a ClientException thrown while
                // submitting goes through the message path.
                FileClientV2.getInstance().deleteFileAsy(authorization,
                        request, asyncHandler);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * delete folder for example
     *
     */
    private class DeleteFolderThread implements Runnable {

        @Override
        public void run() {
            // Deletes the first root folder, which the copy and move tasks also use as their
            // destination.
            if (userResponse == null || userResponse.getUserId() == null
                    || firstFolderID == null) {
                sendInfo("Login and list folders first");
                return;
            }

            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType("delete");
            request.setSrcOwnerId(Long.valueOf(userResponse.getUserId()));

            ArrayList<AsyncTaskINodeRequest> nodeList = new ArrayList<AsyncTaskINodeRequest>();
            AsyncTaskINodeRequest node = new AsyncTaskINodeRequest(
                    Long.valueOf(firstFolderID));
            nodeList.add(node);
            request.setSrcNodeList(nodeList);

            try {
                // Reports through the same asyncHandler as the file operations, so the TextView
                // shows whichever callback ran last.
                FolderClientV2.getInstance().deleteFolderAsy(authorization,
                        request, asyncHandler);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * copy file for example
     *
     */
    private class CopyFileThread implements Runnable {

        @Override
        public void run() {
            if (userResponse == null || userResponse.getUserId() == null
                    || firstFolderID == null || firstFileID == null) {
                sendInfo("Login and list folders first");
                return;
            }

            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType("copy");
            
            // Copies the first listed file into the first listed folder, both owned by the
            // logged-in user.
            request.setDestFolderId(Long.valueOf(firstFolderID));
            request.setDestOwnerId(Long.valueOf(userResponse.getUserId()));
            request.setSrcOwnerId(Long.valueOf(userResponse.getUserId()));

            ArrayList<AsyncTaskINodeRequest> nodeList = new ArrayList<AsyncTaskINodeRequest>();
            AsyncTaskINodeRequest node = new AsyncTaskINodeRequest(
                    Long.valueOf(firstFileID));
            nodeList.add(node);
            request.setSrcNodeList(nodeList);
            // Lets the server rename the copy if the destination already holds an item with the
            // same name.
            request.setAutoRename(true);

            try {
                FileClientV2.getInstance().copyFileAsy(authorization,
                        request, asyncHandler);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * copy folder for example
     *
     */
    private class CopyFolderThread implements Runnable {

        @Override
        public void run() {
            // Source is the second root folder and the destination is the first, so a folder is
            // never copied into itself.
            if (userResponse == null || userResponse.getUserId() == null
                    || firstFolderID == null || secondFolder == null) {
                sendInfo("Login and list folders first");
                return;
            }

            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType("copy");
            request.setDestFolderId(Long.valueOf(firstFolderID));
            request.setDestOwnerId(Long.valueOf(userResponse.getUserId()));
            request.setSrcOwnerId(Long.valueOf(userResponse.getUserId()));

            ArrayList<AsyncTaskINodeRequest> nodeList = new ArrayList<AsyncTaskINodeRequest>();
            AsyncTaskINodeRequest node = new AsyncTaskINodeRequest();
            // The source ID is set through the setter here instead of the constructor used by the
            // other tasks.
            node.setSrcNodeId(Long.valueOf(secondFolder.getId()));
            nodeList.add(node);
            request.setSrcNodeList(nodeList);
            request.setAutoRename(true);

            try {
                FolderClientV2.getInstance().copyFolderAsy(authorization,
                        request, asyncHandler);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * move file for example
     *
     */
    private class MoveFileThread implements Runnable {

        @Override
        public void run() {
            // Same preconditions as the file copy, because the move uses the same source and
            // destination.
            if (userResponse == null || userResponse.getUserId() == null
                    || firstFolderID == null || firstFileID == null) {
                sendInfo("Login and list folders first");
                return;
            }

            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType("move");
            request.setDestFolderId(Long.valueOf(firstFolderID));
            request.setDestOwnerId(Long.valueOf(userResponse.getUserId()));
            request.setSrcOwnerId(Long.valueOf(userResponse.getUserId()));

            ArrayList<AsyncTaskINodeRequest> nodeList = new ArrayList<AsyncTaskINodeRequest>();
            AsyncTaskINodeRequest node = new AsyncTaskINodeRequest(
                    Long.valueOf(firstFileID));
            nodeList.add(node);
            request.setSrcNodeList(nodeList);
            // Auto rename avoids a name clash when the file lands in the destination folder.
            request.setAutoRename(true);

            try {
                FileClientV2.getInstance().moveFileAsy(authorization,
                        request, asyncHandler);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * move folder for example
     *
     */
    private class MoveFolderThread implements Runnable {

        @Override
        public void run() {
            // Moves the second root folder into the first; both IDs must come from the same
            // listing.
            if (userResponse == null || userResponse.getUserId() == null
                    || firstFolderID == null || secondFolder == null) {
                sendInfo("Login and list folders first");
                return;
            }

            AsyncTaskRequest request = new AsyncTaskRequest();
            request.setType("move");
            request.setDestFolderId(Long.valueOf(firstFolderID));
            request.setDestOwnerId(Long.valueOf(userResponse.getUserId()));
            request.setSrcOwnerId(Long.valueOf(userResponse.getUserId()));

            ArrayList<AsyncTaskINodeRequest> nodeList = new ArrayList<AsyncTaskINodeRequest>();
            AsyncTaskINodeRequest node = new AsyncTaskINodeRequest(
                    Long.valueOf(secondFolder.getId()));
            nodeList.add(node);
            // No autoRename is set here, so the request keeps whatever default AsyncTaskRequest
            // holds.
            request.setSrcNodeList(nodeList);

            try {
                FolderClientV2.getInstance().moveFolderAsy(authorization,
                        request, asyncHandler);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * AddTaskThread
     *
     */
    public class AddTaskThread implements Runnable {

        /**
         * Submits a prepared request through AsyncTaskClient with the login token. The returned
         * task is stored in response and shown, and it is of the type WatchAsyncTaskThread takes.
         */
        AsyncTaskClient client = AsyncTaskClient.getInstance();
        private AsyncTaskRequest request;

        public AddTaskThread(AsyncTaskRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            try {
                // Overwrites response on each run, so only the most recently added task is kept.
                response = client.addAsyncTask(
                        authorization, request);
                sendInfo(response);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

    /**
     * WatchAsyncTaskThread
     *
     */
    public class WatchAsyncTaskThread implements Runnable {

        /**
         * Queries the state of one task a single time and posts the result; it does not poll
         * repeatedly.
         */
        AsyncTaskClient client = AsyncTaskClient.getInstance();
        private AsyncTaskResponse task;

        public WatchAsyncTaskThread(AsyncTaskResponse task) {
            this.task = task;
        }

        @Override
        public void run() {
            try {
                // Needs the token from login; the state object is displayed through its toString
                // via sendInfo.
                AsyncTaskStateResponse asyncTaskStateResponse = client
                        .watchAsyncTaskState(
                                authorization, task);
                sendInfo(asyncTaskStateResponse);
            } catch (ClientException e) {
                showExceptionInfo(e);
            }
        }
    }

}
