/*
 * Uploads one file to the cloud drive for each queued intent. Each upload needs a bound
 * CloudDriveService and a background login first. When login succeeds, the code takes one of two
 * paths. It either uploads a local file into a given parent folder, or it uploads a stream into an
 * "EmailAttachment" folder that it first finds, creates or picks from the root listing. The bind
 * callback, the login task, the upload thread and the handlers all share the instance fields.
 * These are the intent extras, the target folder ids and the service reference. Each upload
 * reports back to the handler field, which records the file and shows a toast.
 */
package com.huawei.onebox.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.util.DataUploadUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.view.dialog.ExceptionPrompt;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * IntentService whose onHandleIntent only binds CloudDriveService and waits for the connection,
 * as onDestroy unbinds. The upload runs later through callbacks: onServiceConnected checks the
 * network, AsyloginVerification logs in, and a login success message calls uploadData.
 */
@SuppressLint("HandlerLeak")
public class UploadService extends IntentService
{
    private static final String LOG = "UploadService";

    // upload infomation data
    private FileFolderInfo folder;

    /**
     * Search request for the attachment folder, built again on the worker thread for each stage-1
     * search.
     */
    private FolderSearchRequestV2 srequest;

    /**
     * Result of the last folder search, cleared at the start of every uploadInputStram call.
     */
    private FolderListResponseV2 folderResponse;

    /**
     * Children of the parent folder, scanned by name when the folder is neither found by search
     * nor returned by creation.
     */
    private List<FileFolderInfo> moveList = null;

    /**
     * Extras of the most recent intent, read later by the login-success handler, so the handler
     * sees the latest intent's extras.
     */
    private Bundle bundle;

    // upload folder ID
    private String folderID;

    // upload file url
    private String uploadFileUrl;

    // upload notification ID
    private int notificationID;

    // inputstrem to upload flag
    private boolean isUploadInputStrem = false;

    /**
     * Id of the folder that stage 2 of uploadInputStram uploads into. It is written by stage 1
     * before stage 2 starts.
     */
    private String noteFolderID = "";

    // upload service object
    private ICloudDriveService shareDriveService;

    // counted down once onServiceConnected has run
    private final CountDownLatch connected = new CountDownLatch(1);

    // notification manager
    private NotificationManager mNotificationManager;

    // notification builder
    private NotificationCompat.Builder mNotification;

    /**
     * File manager from FileManagerFactory, used to derive names from the local file path.
     */
    private iFileManager mdmTools = null;

    public UploadService()
    {
        super("UploadService");
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        LogUtil.i(LOG, "onBind()...");
        return super.onBind(intent);
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
    }

    /**
     * Called from the login handler after it sets isUploadInputStrem, uploadFileUrl and folderID
     * from the extras. Stream uploads go to uploadInputStram, starting at stage 1 under root id
     * "0". File uploads go to DataUploadUtil with the stored parent folder id.
     */
    private void uploadData()
    {
        LogUtil.i(LOG, "uploadDataServer...");
        
        // Pre-increments the shared static counter, so a counter at 5 gives this upload id 6 and
        // leaves the counter at 6.
        notificationID = ++ClientConfig.NOTIFICATION_ID;

        if (isUploadInputStrem)
        {
            uploadInputStram(uploadFileUrl, "EmailAttachment", "0", 1);
        }
        else
        {
            // start upload data service
            DataUploadUtil dataUploadTools = new DataUploadUtil(this, shareDriveService);
            
            // Progress and the result come back as messages to the handler field below.
            dataUploadTools.uploadShareFile(folderID, uploadFileUrl, handler);
        }
    }

    /**
     * Runs in two stages, each on a new thread. Stage 1 resolves the target folder in three steps.
     * It first searches by name. If that finds nothing, it creates the folder. If creation returns
     * nothing, it scans the parent's listing. Then it calls itself with uploadpage 2, which starts
     * another thread. Stage 2 uploads using the noteFolderID and uploadFileUrl fields, not its own
     * parameters. Any exception escaping either stage sends message 4, the failure toast.
     */
    private void uploadInputStram(final String fileURl, final String folderName,
            final String folderID, final int uploadpage)
    {
        LogUtil.i(LOG, "uploadInputStram:" + fileURl);

        mdmTools = FileManagerFactory.getFileManager(this);

        // The create request is built up front but only sent when the search finds no folder.
        final FolderCreateRequest request = new FolderCreateRequest();
        request.setName(folderName);
        request.setParent(folderID);
        // Both are reset so that a folder or response from an earlier call cannot steer this one.
        folder = null;
        folderResponse = null;
        new Thread(new Runnable() {
            public void run() {
                try {
                    String ownerId = ShareDriveApplication.getInstance().getWnerID();

                    if (uploadpage == 1) {
                        LogUtil.i(LOG, "uploadFile:uploadPage == 2");
                        try {
                            if (shareDriveService != null) {
                                srequest = new FolderSearchRequestV2();
                            }
                            srequest.setName(folderName);
                            srequest.setOwnerID(ownerId);

                            // A search response that lists a folder skips folder creation and
                            // moves straight to stage 2 with the first folder found.
                            folderResponse = shareDriveService.searchFolder(srequest);
                            // Only the first matching folder is used. The return keeps stage 1
                            // from also creating a folder.
                            if (folderResponse != null && !folderResponse.getFolders().isEmpty()) {
                                noteFolderID = folderResponse.getFolders().get(0).getId();
                                uploadInputStram(uploadFileUrl, mdmTools.getParentFolderName(
                                        fileURl), noteFolderID, 2);
                                return;
                            }
                            // A ClientException from search or creation is only logged, so the
                            // fallback below still runs.
                            folder = shareDriveService.createFolder(UploadService.this,
                                    ownerId, request);
                        } catch (ClientException e) {
                            e.printStackTrace();
                            LogUtil.e(LOG,
                                    "uploadFile:uploadPage ==2, create file fail:"
                                            + e.getLocalizedMessage());
                        }

                        // the folder could not be created, so look for an existing one with the same name
                        if (folder != null) {
                            LogUtil.e(LOG,
                                    "uploadFile:uploadPage == 2, create file get floder is exist...");
                            noteFolderID = folder.getId();
                            uploadInputStram(uploadFileUrl, mdmTools.getParentFolderName(
                                    fileURl), folder.getId(), 2);
                        } else {
                            LogUtil.e(LOG,
                                    "uploadFile:uploadPage == 2, create file get floder is null");

                            if (shareDriveService != null) {
                                // Lists up to 1000 entries of the parent, sorted by modifiedAt in
                                // descending order. With the stream path, the parent is "0".
                                moveList = shareDriveService.getMoveFolderList(ownerId,
                                        folderID, "DESC", 1000, 0,
                                        "modifiedAt");
                            }
                            // An empty listing ends the upload with no handler message, so no
                            // toast appears.
                            if (moveList.size() <= 0) {
                                LogUtil.i(LOG,
                                        "uploadFile:uploadPage == 2, get moveList size <=0...");
                                return;
                            } else {
                                LogUtil.i(LOG, "uploadFile:uploadPage == 2, get moveList size:"	+ moveList.size());
                            }
                            Iterator<FileFolderInfo> bookIterator = moveList.iterator();
                            // Every entry whose name matches and whose isFile flag is 0 starts its
                            // own stage 2. Two matching folders would start two uploads.
                            while (bookIterator.hasNext()) {
                                FileFolderInfo list = bookIterator.next();
                                if (list.getName().equals(folderName) && list.getIsFile() == 0) {
                                    noteFolderID = list.getId();
                                    uploadInputStram(uploadFileUrl, mdmTools.getFileName(
                                            fileURl), list.getId(), 2);
                                }
                            }
                        }

                    }else if (uploadpage == 2) {
						LogUtil.i(LOG, "uploadFile:uploadPage == 3");		
						DataUploadUtil dataUploadTools = new DataUploadUtil(
								UploadService.this, shareDriveService);
						// uploadStream reports success or failure to the handler field.
						dataUploadTools.uploadStream(noteFolderID,
								uploadFileUrl, handler);
				}
                } catch (Exception e) {
                    LogUtil.e(LOG, "uploadInputStram fail message:" + e.getLocalizedMessage());
                    e.printStackTrace();
                    // Message 4 makes the handler show the upload-failed toast.
                    handler.sendEmptyMessage(4);
                }
            }
        }).start();
    }
    
    /**
     * Created while the service is constructed, so it runs on that thread's looper. Messages sent
     * from the worker threads in uploadInputStram and from DataUploadUtil are therefore handled
     * there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Message 3 reports a successful stream upload, with msg.obj carrying the local
                // path. The data bundle's folderID, fileID and filePath fall back to "0", "1" and
                // "" when absent. They are passed to getFileInfo to build the record that
                // insertUploadData stores.
                case 3:
                {
                    LogUtil.i(LOG, "UploadService upload mdm stream success handler...");
                    
                    // Converted to text, so the name and delete steps work on a string.
                    String fileUrl = String.valueOf(msg.obj);
                    String name = "";
                    if (fileUrl == null || "".equals(fileUrl))
                    {
                        LogUtil.e(LOG, "UploadService upload  mdm stream success handler fileUrl is null...");
                    }
                    else
                    {
                        LogUtil.i(LOG, "UploadService upload mdm stream success handler start delete file...");

                        iFileManager mdmTools = FileManagerFactory.getFileManager(UploadService.this);

                        name = mdmTools.getFileName(fileUrl);
                        LogUtil.i(LOG, "handler success ready insert database...");
                        Bundle data = msg.getData();
            			final String folderID = data.getString("folderID", "0");
            			final String fileID = data.getString("fileID", "1");
            			final String filePath = data.getString("filePath","");
            			FileInfoResponseV2 fileInfoResponse = mdmTools.getFileInfo(fileID,folderID, filePath);
            			if (fileInfoResponse!=null && shareDriveService != null) {
                                shareDriveService.insertUploadData(fileInfoResponse);
                            LogUtil.i(LOG, "handler success finish insert database...");
            			}
                        // After a successful stream upload, the local copy is deleted. A failed
                        // delete is only logged, and the success toast still appears.
                        boolean isDelete = mdmTools.deleteFile(fileUrl);
                        if (!isDelete)
                        {
                            LogUtil.e(LOG, "UploadService delete  mdm stream File fail...");
                        } 
                    }
                    // When no path was given, the name stays empty, so the toast shows "[]" before
                    // the success text.
                    Toast.makeText(UploadService.this, "[" + name + "]" + 
                    		getResources().getString(R.string.fileListadapter_upload_success) , 
                    		Toast.LENGTH_SHORT).show();
                    
                    break;
                }
                case 4:
                    Toast.makeText(UploadService.this, getResources().getString(R.string.fileListadapter_upload_failed), Toast.LENGTH_SHORT).show();
                    break;

				// Message 1003 records the uploaded file the same way as case 3. It takes the name
				// from the file info and deletes no local file.
				case 1003:
				{
					iFileManager mdmTools = FileManagerFactory.getFileManager(UploadService.this);
					Bundle data = msg.getData();
					final String folderID = data.getString("folderID", "0");
					final String fileID = data.getString("fileID", "1");
					final String filePath = data.getString("filePath","");
					String fileName = "";
					FileInfoResponseV2 fileInfoResponse = mdmTools.getFileInfo(fileID,folderID, filePath);
					if (null != fileInfoResponse) {
						fileName = fileInfoResponse.getName();
						if (shareDriveService != null) {
							shareDriveService.insertUploadData(fileInfoResponse);
							LogUtil.i(LOG, "handler success finish insert database...");
						}
					}
					Toast.makeText(UploadService.this, "[" + fileName + "]" + 
		    				getResources().getString(R.string.fileListadapter_upload_success),
		    				Toast.LENGTH_SHORT).show();
					break;
				}
                    
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy()
    {
        LogUtil.i(LOG, "onDestroy()...");
        // Unbinding here matches the bind in onHandleIntent. An IntentService is destroyed once
        // its queued intents are handled.
        if (null != serviceConnection)
        {
            this.unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        LogUtil.i(LOG, "onStartCommand()...");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Receives CloudDriveService's binder and starts the network check and login that lead to
     * uploadData.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Releases onHandleIntent's wait. The latch starts at 1, so a single count-down frees
            // it for good.
            connected.countDown();
            // The cast requires that CloudDriveService returns its
            // CenterShareDriveServiceServiceBinder from onBind.
            shareDriveService = ((CloudDriveService.CenterShareDriveServiceServiceBinder)service)
                    .getService();
            
            LogUtil.i(LOG, "onServiceConnected | " + "uploadFileUrl:" + uploadFileUrl);
            
            // notification manager
            mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            
            
            // A result of 0 shows the network-obstructed toast and skips login, so nothing is
            // uploaded. Any other value starts AsyloginVerification.
            int struts = new WifiController(UploadService.this).getNetWord();
            if (struts == 0)
            {
                LogUtil.i(LOG, "onServiceConnected | struts:" + struts + " :" + getResources().getString(R.string.allfile_notwork_obstructed));
                Toast.makeText(UploadService.this, getResources().getString(R.string.allfile_notwork_obstructed), Toast.LENGTH_LONG).show();
            }
            else
            {
                LogUtil.i(LOG, "onServiceConnected | struts:" + struts + " :start AsyloginVerification...");

                // start to login
                new AsyloginVerification().execute();
            }

        }
        
        public void onServiceDisconnected(ComponentName className)
        {
            LogUtil.e(LOG, "onServiceDisconnected");
        }
    };

    /**
     * Binder whose getService hands callers this UploadService instance.
     */
    public class CenterUploadServiceServiceBinder extends Binder
    {
        public UploadService getService()
        {
            return UploadService.this;
        }
    }
    
    private final IBinder binder = new CenterUploadServiceServiceBinder();

    /**
     * Stores the extras in a field, so a later intent replaces them. A bind is only requested
     * while shareDriveService is null, and waited for. Once bound, the upload starts from
     * onServiceConnected, not from here.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        LogUtil.i(LOG, "onHandleIntent()...");
        
        bundle = intent.getExtras();
        
        if (shareDriveService == null)
        {
            LogUtil.i(LOG, "onHandleIntent shareDriveService is null that need to bind service...");
            Intent bindIntent = new Intent(this, CloudDriveService.class);
            if (null != serviceConnection)
            {
                LogUtil.i(LOG, "onHandleIntent serviceConnection has value start bind service...");
                bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                // The service stops when this returns, and onDestroy unbinds.
                try
                {
                    // Blocks the worker thread until onServiceConnected counts down. If the bind
                    // never connects, this wait has no timeout. A later intent finds
                    // shareDriveService set, so it only replaces bundle and does not wait again.
                    connected.await();
                }
                catch (InterruptedException e)
                {
                    LogUtil.e(LOG, "onHandleIntent interrupted before the connection");
                }
            }
            else
            {
                LogUtil.e(LOG, "onHandleIntent serviceConnection is null bind service fail...");
            }
        }
        
    }

    /**
     * Runs shareDriveService.loginBackGround off the main thread. The login result arrives at this
     * task's own handler, created when the task is constructed in onServiceConnected.
     */
    private class AsyloginVerification extends AsyncTask<Integer, Integer, Integer>
    {
        @Override
        protected Integer doInBackground(Integer... arg0)
        {   
            LogUtil.i(LOG, "AsyloginVerification doInBackground...");
            shareDriveService.loginBackGround(handler);
            // The task result is unused; the outcome travels only through the handler.
            return null;
        }

        Handler handler = new Handler()
        {
            public void handleMessage(android.os.Message msg)
            {
                switch (msg.what)
                {
                    // Message 1 is login success. This is the only place that reads the stored
                    // extras and starts an upload.
                    case 1:
                        LogUtil.i(LOG, "AsyloginVerification handleMessage success...");
                        
                        uploadFileUrl = bundle.getString("uploadFileUrl");
                        // Any value under "upload_inputstrem" selects the stream path, which
                        // ignores the parent directory id. Without it, the file goes to
                        // "file_parent_directory_id".
                        if (bundle.getString("upload_inputstrem") != null)
                        {
                            isUploadInputStrem = true;
                        }
                        else
                        {
                            isUploadInputStrem = false;
                            folderID = bundle.getString("file_parent_directory_id");
                        }
                
                        // upload {get fileUrl , to upload}
                        uploadData();
                           
                        break;

                    default:
                        LogUtil.i(LOG, "AsyloginVerification Exception...");

                        // Every other code is passed to ExceptionPrompt, and no upload is started.
                        ExceptionPrompt.showException(msg.what, UploadService.this);
                        break;
                }
                super.handleMessage(msg);
            };
        };
    }

}
