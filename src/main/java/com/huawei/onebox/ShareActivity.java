/*
 * Takes a file shared from another app or module, shows a preview, lets the user choose a cloud
 * folder and starts the upload. onCreate reads the incoming intent through smartInitIntent, which
 * may send the user to LoginActivity and keep the intent for a later run. It then turns the share
 * into a path or stream and posts a preview message to handler. Binding CloudDriveService starts a
 * network check and a background login, and that login's handler reveals the share layout. The
 * target folder comes from ShareSelectActivity or from a stack of listings fetched by getData; the
 * upload button passes paths or a stream to DataUploadUtil, whose results arrive on handler1,
 * which records each success and marks the target folder as changed.
 */
package com.huawei.onebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.adapter.ShareUplodAdapter;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.ApplicationContext;
import com.huawei.onebox.util.DataUploadUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.BitmapUtil;
import com.huawei.onebox.util.image.IconVerification;
import com.huawei.onebox.view.dialog.ExceptionPrompt;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * share file to ClouDriver
 * 
 */
public class ShareActivity extends Activity
{
    /**
     * Separately inflated folder-window layout; its list, buttons and progress views are found on
     * this view, not on the activity's content view.
     */
    private View shareView;
    
    private TextView fileAdrrss;
    
    private TextView folder_name;
    
    private ImageView fileIcon;
    
    private Button shareButtonUplod;
    
    private Button shareCancel;
    
    private LayoutInflater layoutInflater;
    
    private ProgressBar loginProgressbar;
    
    private RelativeLayout shareViewLayout;
    
    private RelativeLayout getfolderListProgressBar;
    
    private RelativeLayout folderListLayout;
    
    private RelativeLayout spinnerButton;
    
    private Button canccle_btn;
    
    private Button confirm_btn;
    
    private RelativeLayout shareBack;
    
    private TextView spinnerText;
    
    private TextView mShareFileSizeTextView;
    
    private ListView fileList_lv;
    
    /**
     * Source of the share, set in getIntentDataFromIntent: 0 for files sent with ACTION_SEND or
     * ACTION_SEND_MULTIPLE, 1 for a path in the uploadFileUrl extra, 2 for the fileEnPath share
     * identified by the intent type; the upload button picks its upload call from it.
     */
    private int uploadType = 0;
    
    /**
     * Child folders last fetched by getData; the same list object is pushed onto shareFileList as
     * a new level.
     */
    private List<FileFolderInfo> moveList = null;
    
    /**
     * Stack of folder listings, one per level opened in the folder window; shareFileListID indexes
     * the level on screen.
     */
    private List<List<FileFolderInfo>> shareFileList = null;
    
    /**
     * Names of opened folders, pushed on a folder tap and popped by the back control, used as the
     * window title.
     */
    private List<String> fileFolderList = null;
    
    /**
     * Index of the current level in shareFileList; it starts at 0 and the item click raises it
     * before the new listing arrives.
     */
    private int shareFileListID = 0;
    
    /**
     * Id of the cloud folder uploads go to; a folder tap or the result from ShareSelectActivity
     * replaces it, otherwise it stays "0".
     */
    private String fileID = "0";
    
    /**
     * Path of the file shown in the preview; for a multi-file share it holds the first path. If it
     * is null or empty after getIntentDataFromIntent, the share is treated as one without a file.
     */
    private String shareFileurl;
    
    private String sharePath;
    
    /**
     * Opened by getBitmap for uploadType 2 and handed to uploadStream when the upload button is
     * pressed.
     */
    private InputStream inputStream = null;
    
    /**
     * Every local path to upload for uploadType 0; a size above one adds a count to the upload
     * button label.
     */
    private List<String> shareFileListUrl = new ArrayList<String>();
    
    private File shareFile = null;
    
    private iFileManager mdmTools = null;
    
    /**
     * Cleared when a folder tap starts a fetch and set again when the listing arrives, so taps and
     * back presses are ignored while a level is loading.
     */
    private boolean isSelect = true;
    
    private ShareUplodAdapter adapter = null;
    
    private View mParentLayout;
    
    /**
     * Display name of the chosen target folder, shown in the spinner text.
     */
    private String shareFileListName;
    
    private static final String LOG_TAG = "ShareActivity";
    
    /**
     * Set only when the binding connects, some time after onCreate returns; the login check and
     * getData test it for null before using it.
     */
    private ICloudDriveService shareDriveService;
    
    /**
     * Defines callbacks for service binding, passed to bindService()
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        // Runs on the main thread once bindService connects. Login starts only from here, so it
        // never runs before the service instance is available.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            LogUtil.i(LOG_TAG, "onServiceConnected start...");
            
            // cast the IBinder and get the service instance
            CloudDriveService.CenterShareDriveServiceServiceBinder binder =
                (CloudDriveService.CenterShareDriveServiceServiceBinder)service;
            shareDriveService = binder.getService();
            checkNetWorkAutoLogin();
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            LogUtil.e(LOG_TAG, "onServiceDisconnected...");
        }
        
    };
    
    /**
     * Set when smartInitIntent has sent the user to LoginActivity; checkNetWorkAutoLogin then does
     * nothing, because this instance is already finishing.
     */
    private boolean shareWithoutLogin = false;
    
    /**
     * Views are found before listeners are attached and before the intent is read, because reading
     * the intent posts preview messages that write to those views. Binding comes last, so
     * shareWithoutLogin is already set when onServiceConnected runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_layout);
        initView();
        setViewClickListener();
        getIntentDataFromIntent();
        
        initBindService();
    }
    
    private void initBindService()
    {
        Intent bindIntent = new Intent(this, CloudDriveService.class);
        if (null != serviceConnection)
        {
            LogUtil.i(LOG_TAG, "Bind CloudDriveService...");
            // BIND_AUTO_CREATE creates the service if it is not running; the binding is released
            // in onDestroy.
            bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        
    }
    
    /**
     * Fades the root layout from transparent to opaque over 500 ms. With a repeat count of 1 the
     * fade plays twice, and fill-after leaves the layout fully opaque.
     */
    private void addAnim()
    {
        Animation anim = new AlphaAnimation(0f, 1f);
        anim.setFillAfter(true);
        anim.setDuration(500);
        anim.setRepeatCount(1);
        
        mParentLayout.setAnimation(anim);
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    /**
     * getNetWord returning 0 is taken as no connection: the user gets a toast and the activity
     * closes. Any other value starts AsyloginVerification, and its handler reveals the share
     * layout once login reports success.
     */
    private void checkNetWorkAutoLogin()
    {
        if (!shareWithoutLogin)
        {
            if (shareDriveService != null)
            {
                WifiController controller = new WifiController(this);
                int struts = controller.getNetWord();
                
                if (struts == 0)
                {
                    LogUtil.e(LOG_TAG,
                        "onServiceConnected, " + getResources().getString(R.string.allfile_notwork_obstructed));
                    Toast.makeText(this, getResources().getString(R.string.allfile_notwork_obstructed), Toast.LENGTH_LONG)
                        .show();
                    finish();
                }
                else
                {
                    LogUtil.i(LOG_TAG, "onServiceConnected, network enable that execute AsyloginVerification...");
                    new AsyloginVerification().execute();
                }
            }
            else
            {
                LogUtil.e(LOG_TAG, "serviceConnected fail, shareDriveService is null...");
            }
            
        }
        
    }
    
    /**
     * initialize view components
     */
    private void initView()
    {
        // Some views come from the activity layout and others from shareView, so each lookup must
        // use the matching root. The navigation lists are created here so that the handlers and
        // listeners never see them null.
        layoutInflater = getLayoutInflater();
        
        fileIcon = (ImageView)findViewById(R.id.share_layout_image);
        fileAdrrss = (TextView)findViewById(R.id.share_layout_text);
        shareViewLayout = (RelativeLayout)findViewById(R.id.share_view_layout_id);
        shareButtonUplod = (Button)findViewById(R.id.share_button_uplod);
        shareCancel = (Button)findViewById(R.id.share_cancel);
        loginProgressbar = (ProgressBar)findViewById(R.id.share_file_progressBar);
        shareView = layoutInflater.inflate(R.layout.share_file_folder_window_layout, null);
        
        getfolderListProgressBar =
            (RelativeLayout)shareView.findViewById(R.id.share_getfolder_list_progressBar_layout);
        folderListLayout = (RelativeLayout)shareView.findViewById(R.id.share_folder_list_layout);
        spinnerText = (TextView)findViewById(R.id.share_spinner_text);
        spinnerButton = (RelativeLayout)findViewById(R.id.share_spinner_button);
        canccle_btn = (Button)shareView.findViewById(R.id.canccle_btn);
        confirm_btn = (Button)shareView.findViewById(R.id.confirm_btn);
        fileList_lv = (ListView)shareView.findViewById(R.id.FileList_lv);
        shareBack = (RelativeLayout)shareView.findViewById(R.id.share_file_folder_list_top_re);
        folder_name = (TextView)shareView.findViewById(R.id.list_folder_name_tv);
        shareFileList = new ArrayList<List<FileFolderInfo>>();
        fileFolderList = new ArrayList<String>();
        
        mShareFileSizeTextView = (TextView)findViewById(R.id.tv_share_file_size);
        
        mParentLayout = findViewById(R.id.layout_parent);
        setViewTextData();
        
    }
    
    /**
     * set view text data
     */
    private void setViewTextData()
    {
        // Default icon until a preview message replaces it.
        fileIcon.setBackgroundResource(R.mipmap.default_file_icon);
        folder_name.setText(getResources().getString(R.string.share));
        spinnerText.setText(getResources().getString(R.string.my_cloud_drive));
        
    }
    
    /**
     * Returns the intent that describes the share, or null. If an authorization is stored and has
     * not timed out, a share kept from an earlier login redirect is replayed (finishing if none
     * was kept); otherwise this activity's own intent is used. Without a valid authorization, the
     * share either fails with a toast or is kept while LoginActivity opens and this activity
     * finishes.
     */
    private Intent smartInitIntent()
    {
        Intent retIntent = null;
        
        if (ShareDriveApplication.getInstance().getAuthorization() != null
            && !PublicTools.isAuthiorzationGotoTimeout(this))
        {
            if (Constant.getShareWithoutLogin(this))
            {
                // The flag is cleared before the kept intent is read, so that intent is replayed
                // only once.
                Constant.setShareWithoutLogin(this, false);
                Intent intent = ShareDriveApplication.getInstance().getShareNotFinishIntent();
                if (null != intent)
                {
                    retIntent = intent;
                }
                else
                {
                    finish();
                }
                
            }
            else
            {
                retIntent = getIntent();
            }
        }
        else if (!ApplicationContext.getInstance().isRedirectLoginSuccess())
        {
            Toast.makeText(this, getResources().getString(R.string.share_failed), Toast.LENGTH_LONG).show();
        }
        else
        {
            // The flag and the saved intent let the first ShareActivity started after login pick
            // up this share again.
            Constant.setShareWithoutLogin(this, true);
            ShareDriveApplication.getInstance().setShareNotFinishIntent(getIntent());
            LogUtil.e("~~", "aaaa");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The login prompt toast appears only when PublicTools.isLoginSuccess reports true;
            // LoginActivity is started either way.
            if (PublicTools.isLoginSuccess(this))
            {
                Toast.makeText(this, getResources().getString(R.string.please_login_huawei_cloud_disk), Toast.LENGTH_LONG)
                    .show();
                
            }
            startActivity(intent);
            // Stops checkNetWorkAutoLogin from starting a login for this closing instance when the
            // service connects.
            shareWithoutLogin = true;
            finish();
        }
        
        return retIntent;
    }
    
    /**
     * obtains upload file data
     */
    private void getIntentDataFromIntent()
    {
        
        // A null result ends the method with nothing loaded. finish() only schedules the close, so
        // statements after a helper's finish() still run, and uploadType is set in every branch.
        Intent intent = smartInitIntent();
        
        if (null != intent)
        {
            Bundle bundle = intent.getExtras();
            
            Log.e("~~", "setdata");
            
            // A non-empty uploadFileUrl extra takes priority over the intent type and action.
            if (bundle.getString("uploadFileUrl") != null && !bundle.getString("uploadFileUrl").equals(""))
            {
                shareFileurl = bundle.getString("uploadFileUrl");
                otherModularShare(bundle);
                uploadType = 1;
            }
            else if (intent.getType().equals("huaweiapp/*"))
            {
                shareFileurl = bundle.getString("fileEnPath");
                thirdPartySoftwareShare(bundle);
                uploadType = 2;
            }
            else
            {
                localFileShare(intent);
                uploadType = 0;
            }
            // With no usable path, message 9 opens LinkFileSearchActivity with this activity's
            // extras, and this screen closes.
            if (shareFileurl == null || shareFileurl.equals(""))
            {
                Log.e("~~", " shareFileurl == null");
                Message msg = new Message();
                msg.what = 9;
                handler.sendMessage(msg);
                finish();
            }
        }
        
    }
    
    /**
     * Previews a file passed by path in the uploadFileUrl extra. shareFileurl is normalized to the
     * File's path. A missing or zero-length file gets the empty-file toast and finish, but the
     * preview message is still sent, with the default icon and an empty name and size.
     */
    private void otherModularShare(Bundle bundle)
    {
        shareFile = new File(bundle.getString("uploadFileUrl"));
        shareFileurl = shareFile.getPath();
        Bitmap bmp = null;
        // -2 marks "no usable file", which handler case 6 shows as the default icon.
        int ivResID = -2;
        String name = "";
        String size = "";
        
        if (shareFile.exists() && shareFile.length() > 0)
        {
            // getTypeImgeID returns -1 for files that get a thumbnail; any other value is used
            // directly as an icon resource.
            ivResID = IconVerification.getTypeImgeID(shareFile.getName());
            if (-1 == ivResID)
            {
                // The thumbnail is built at most at window size, using the current window width
                // and height as bounds.
                bmp =
                    BitmapUtil.createImageThumbnail(shareFile.getAbsolutePath(), PublicTools.getWindowWidth(this),
                        PublicTools.getWindowHeight(this));
            }
            
            name = shareFile.getName();
            size = PublicTools.changeBKM(shareFile.length() + "");
        }
        else
        {
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
            finish();
        }
        
        // Message 6 carries the preview: obj is the thumbnail or null, arg1 the icon code, and the
        // data bundle holds the name and size strings.
        Message msg = new Message();
        msg.what = 6;
        
        msg.obj = bmp;
        msg.arg1 = ivResID;
        msg.setData(bundle);
        bundle.putString("name", name);
        bundle.putString("size", size);
        
        handler.sendMessage(msg);
        
    }
    
    /**
     * Accepts the share only when fileEnPath, fileEncDir, pkgName and the normalized userName are
     * all non-empty and userName equals the signed-in client user. If any extra is empty, nothing
     * is loaded and shareFileurl keeps the fileEnPath set by the caller.
     */
    private void thirdPartySoftwareShare(Bundle bundle)
    {
        String uName = PublicTools.checkUserNameFormat(bundle.getString("userName"));
        
        String fEncDir = bundle.getString("fileEncDir");
        String pName = bundle.getString("pkgName");
        String fEnPath = bundle.getString("fileEnPath");
        
        Log.e("~~", "fEnPath:" + fEnPath);
        
        if (fEnPath != null && !fEnPath.equals("") && fEncDir != null && !fEncDir.equals("") && pName != null
            && !pName.equals("") && uName != null && !uName.equals(""))
        {
            // No signed-in client user name: the activity closes without a message.
            if (PublicTools.getClientUserName(this) == null || PublicTools.getClientUserName(this).trim().equals(""))
            {
                
                finish();
            }
            else
            {
                // A different user's share: message 7 goes to handler1 and the activity closes.
                if (!PublicTools.getClientUserName(this).equals(uName))
                {
                    handler1.sendEmptyMessage(7);
                    finish();
                }
                else
                {
                    Log.e("~~", "fEncDir:" + fEncDir);
                    getBitmap(uName, fEncDir, fEnPath);
                }
            }
        }
        
    }
    
    /**
     * Opens the encrypted file as a stream for the later upload and sends the preview message. A
     * zero length covers both an empty file and a missing one, since File.length() returns 0 for a
     * file that does not exist.
     */
    private void getBitmap(String uName, String fEncDir, String fEnPath)
    {
        
        File file = new File(fEnPath);
        
        shareFileurl = fEnPath;
        try
        {
            // The stream stays open in the field until the upload button passes it to
            // uploadStream.
            inputStream = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            // A missing file sends message 11; a file that exists but cannot be opened sends 10,
            // the empty-file toast.
            if (!file.exists())
            {
                Message msg = new Message();
                msg.what = 11;
                handler.sendMessage(msg);
            }
            else
            {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
            }
            
            finish();
        }
        
        if (file.length() > 0)
        {
            int ivResID = IconVerification.getTypeImgeID(file.getName());
            Bitmap bmp = null;
            if (-1 == ivResID)
            {
                bmp =
                    BitmapUtil.createImageThumbnail(file.getAbsolutePath(), PublicTools.getWindowWidth(this),
                        PublicTools.getWindowHeight(this));
            }
            Message msg = new Message();
            msg.what = 6;
            
            msg.obj = bmp;
            msg.arg1 = ivResID;
            
            // Unlike the other preview paths, this one builds a fresh bundle holding only name and
            // size.
            Bundle b = new Bundle();
            b.putString("name", file.getName());
            b.putString("size", PublicTools.changeBKM(file.length() + ""));
            msg.setData(b);
            
            handler.sendMessage(msg);
        }
        else
        {
            Message msg = new Message();
            msg.what = 10;
            handler.sendMessage(msg);
            finish();
        }
        
    }
    
    /**
     * Creates the temp folder when it is absent. When the folder exists and a day has passed since
     * the last recorded clean, it empties both cache paths on a new thread.
     */
    private void cleanTempData(final String tmpDataPath, final String tmpOneBoxPath)
    {
        File tmpFolder = new File(tmpDataPath);
        if (!tmpFolder.exists())
        {
            LogUtil.i(LOG_TAG, "tmpFolder is no exists, need mkdirs");
            tmpFolder.mkdirs();
        }
        else
        {
            LogUtil.i(LOG_TAG, "tmpFolder is exists, need deleteFileCache");
            // needCleanTempData records the current time whenever it returns true, so a second
            // call within a day returns false.
            boolean needClear = needCleanTempData();
            if (needClear)
            {
                LogUtil.i(LOG_TAG, "clean temp data has reach time, need deleteFileCache");
                try
                {
                    // Deletion runs off the calling thread, so deleting large caches does not hold
                    // up the caller.
                    new Thread(new Runnable()
                    {
                        
                        @Override
                        public void run()
                        {
                            PublicTools.deleteFileCache(tmpDataPath);
                            PublicTools.deleteFileCache(tmpOneBoxPath);
                        }
                    }).start();
                    
                }
                catch (Exception exception)
                {
                    
                }
            }
            else
            {
                LogUtil.i(LOG_TAG, "clean temp data has no reach time,no need deleteFileCache");
            }
        }
    }
    
    /**
     * True when more than 24*60*60*1000 = 86,400,000 ms have passed since the stored clean time.
     * For example, stored 10,000,000 and now 100,000,000 give a gap of 90,000,000, so it returns
     * true and stores the new time. Any exception while reading or writing the time gives false.
     */
    private boolean needCleanTempData()
    {
        boolean isClean = false;
        
        long nowTime = System.currentTimeMillis();
        try
        {
            long cleanTempTime = PublicTools.getCleanTempTime(this);
            if (24 * 60 * 60 * 1000 < (nowTime - cleanTempTime))
            {
                LogUtil.i(LOG_TAG, "needCleanTempData need clean..." + " nowTime:" + nowTime + " | cleanTempTime:"
                    + cleanTempTime);
                isClean = true;
                PublicTools.setCleanTempTime(this, nowTime);
            }
            else
            {
                LogUtil.i(LOG_TAG, "needCleanTempData no need clean..." + " nowTime:" + nowTime + " | cleanTempTime:"
                    + cleanTempTime);
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            isClean = false;
            LogUtil.e(LOG_TAG, "needCleanTempData Exception no need clean..." + exception.getLocalizedMessage());
        }
        
        return isClean;
    }
    
    /**
     * Resolves the shared stream or streams to local paths and posts the preview for the first
     * one. Intents with no type, or with an action other than SEND or SEND_MULTIPLE, resolve
     * nothing and leave shareFileurl unset.
     */
    private void localFileShare(Intent intent)
    {
        String action = intent.getAction();
        
        Bundle bundle = intent.getExtras();
        
        Bitmap bmp = null;
        int ivResID = -2;
        String name = "";
        String size = "";
        
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null)
        {
            // A single share keeps its one path in shareFileListUrl, so the upload loop handles
            // single and multiple shares the same way.
            Uri uri = (Uri)intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
            if (uri == null)
            {
                shareFileurl = null;
            }
            else
            {
                String filePath = handleSingleData(intent, uri);
                // handleSingleData returns "" for an unresolved URI; the empty check below then
                // ends the activity.
                shareFileurl = filePath;
                shareFileListUrl.add(shareFileurl);
            }
        }
        else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null)
        {
            ArrayList<Parcelable> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (null == uris || uris.isEmpty())
            {
                shareFileurl = null;
            }
            else
            {
                List<String> filePathList = handleMultipleData(intent, uris);
                // If no URI resolved, shareFileurl stays unset and shareFileListUrl keeps its
                // earlier contents.
                if (!filePathList.isEmpty())
                {
                    // The first path drives the preview; every path in the list is uploaded.
                    shareFileurl = filePathList.get(0);
                    shareFileListUrl = filePathList;
                }
            }
        }
        else
        {
            // Handle other intents, such as being started from
            // the home screen
            LogUtil.d("Handle other intents");
        }
        
        if (shareFileurl != null && !shareFileurl.equals(""))
        {
            shareFile = new File(shareFileurl);
            if (shareFile.exists() && shareFile.length() > 0)
            {
                ivResID = IconVerification.getTypeImgeID(shareFile.getName());
                if (-1 == ivResID)
                {
                    bmp =
                        BitmapUtil.createImageThumbnail(shareFile.getAbsolutePath(), PublicTools.getWindowWidth(this),
                            PublicTools.getWindowHeight(this));
                }
                name = shareFile.getName();
                size = PublicTools.changeBKM(shareFile.length() + "");
            }
            else
            {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessage(msg);
                finish();
            }
        }
        else
        {
            // getIntentDataFromIntent opens the link screen for a share without a file, once.
            finish();
        }
        
        // Sent even after finish(); the intent's own extras bundle becomes the message data, with
        // name and size added to it.
        Message msg = new Message();
        msg.what = 6;
        
        msg.obj = bmp;
        msg.arg1 = ivResID;
        msg.setData(bundle);
        bundle.putString("name", name);
        bundle.putString("size", size);
        
        handler.sendMessage(msg);
    }
    
    private List<String> handleMultipleData(Intent intent, ArrayList<Parcelable> Uris)
    {
        List<String> multiplePath = new ArrayList<String>();
        for (Parcelable pa : Uris)
        {
            Uri uri = (Uri)pa;
            String scheme = uri.getScheme();
            String filePath = null;
            if (scheme.equals("content"))
            {
                filePath = queryDataPath(uri);
                LogUtil.d("filePath = " + filePath);
                if (filePath != null)
                {
                    multiplePath.add(filePath);
                }
            }
            else if (scheme.equals("file"))
            {
                filePath = uri.getPath();
                LogUtil.d("filePath = " + filePath);
                multiplePath.add(filePath);
            }
        }
        return multiplePath;
    }
    
    /**
     * The file path a content URI's DATA column gives, or null when the query returns no cursor,
     * no row or no DATA column.
     */
    private String queryDataPath(Uri uri)
    {
        ContentResolver cr = getContentResolver();
        // A null projection returns every column; the DATA column is then located by name.
        Cursor c = cr.query(uri, null, null, null, null);
        if (c == null)
        {
            return null;
        }
        try
        {
            int index = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return index != -1 && c.moveToFirst() ? c.getString(index) : null;
        }
        finally
        {
            // The cursor is closed on every return path, including the null result.
            c.close();
        }
    }
    
    /**
     * Returns "" rather than null when a content URI has no DATA path or the scheme is neither
     * content nor file.
     */
    private String handleSingleData(Intent intent, Uri uri)
    {
        String filePath = "";
        String scheme = uri.getScheme();
        if (scheme.equals("content"))
        {
            String dataPath = queryDataPath(uri);
            if (dataPath != null)
            {
                filePath = dataPath;
            }
            LogUtil.d("filePath = " + filePath);
            
        }
        else if (scheme.equals("file"))
        {
            filePath = uri.getPath();
            LogUtil.d("filePath = " + filePath);
        }
        
        return filePath;
    }
    
    /**
     * set view components click listener
     */
    private void setViewClickListener()
    {
        // Each view gets its own listener instance; all of them dispatch by comparing the clicked
        // view with the fields.
        spinnerButton.setOnClickListener(new ButtonClickListener());
        shareBack.setOnClickListener(new ButtonClickListener());
        confirm_btn.setOnClickListener(new ButtonClickListener());
        canccle_btn.setOnClickListener(new ButtonClickListener());
        shareCancel.setOnClickListener(new ButtonClickListener());
        shareButtonUplod.setOnClickListener(new ButtonClickListener());
    }
    
    /**
     * show move file window
     */
    private void showMoveWindow()
    {
        // Folder picking runs in ShareSelectActivity; the choice comes back through
        // onActivityResult, which ignores the request code.
        Intent intent = new Intent(ShareActivity.this, ShareSelectActivity.class);
        startActivityForResult(intent, 0);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Result code 1 is a confirmed choice: fileParentID and fileParentName become the upload
        // target and label. Codes 2 and others only log.
        if (resultCode == 1)
        {
            fileID = data.getStringExtra("fileParentID");
            shareFileListName = data.getStringExtra("fileParentName");
            
            LogUtil.i(LOG_TAG, "confirm.. fileID:" + fileID + " | shareFileListName:" + shareFileListName);
            
            spinnerText.setText(shareFileListName);
            
        }
        else if (resultCode == 2)
        {
            LogUtil.i(LOG_TAG, "cancel..");
        }
        else
        {
            LogUtil.i(LOG_TAG, "back..");
        }
    }
    
    /**
     * get data
     */
    private void getData(final FileFolderInfo folder)
    {
        
        // The spinner shows and the list hides until message 1 or 5 arrives.
        getfolderListProgressBar.setVisibility(View.VISIBLE);
        folderListLayout.setVisibility(View.GONE);
        
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (shareDriveService != null)
                    {
                        LogUtil.i(LOG_TAG, "ListView Get Data start...");
                        // Fetches at most 1000 child folders of the given folder from offset 0,
                        // newest modifiedAt first.
                        moveList =
                            shareDriveService.getMoveFolderList(folder.getOwnerId(),
                                folder.getId(),
                                "DESC",
                                1000,
                                0,
                                "modifiedAt");
                    }
                    else
                    {
                        LogUtil.e(LOG_TAG, "ListView Get Data fail, shareDriveService is null...");
                    }
                    
                    // The listing is pushed as a new level. Message 1 shows the level at
                    // shareFileListID, which the item click has already raised, because the
                    // handler runs on the main thread only after that click returns.
                    shareFileList.add(moveList);
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
                catch (ClientException e)
                {
                    // A ClientException's status code goes to message 5, which shows the error and
                    // resets navigation to the top level.
                    Message message = new Message();
                    message.what = 5;
                    Bundle bundle = new Bundle();
                    bundle.putInt("loadCode", e.getStatusCode());
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }
            
        }).start();
        
    }
    
    /**
     * Returns the DATA column of the first row for a content URI. It gives null when either
     * argument is null, when managedQuery throws, or when no cursor comes back;
     * getColumnIndexOrThrow throws if the cursor has no DATA column.
     */
    public String getRealPathFromURI(Activity act, Uri contentUri)
    {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        
        if (act != null && contentUri != null)
        {
            try
            {
                cursor = act.managedQuery(contentUri, proj, null, null, null);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                LogUtil.e(LOG_TAG, "getRealPathFromURI managedQuery error..");
            }
        }
        
        if (cursor != null)
        {
            
            if (cursor.getCount() > -1)
            {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }
        }
        
        return null;
        
    }
    
    /**
     * the listener class of view click
     * 
     * 
     */
    private class ButtonClickListener implements View.OnClickListener
    {
        
        @Override
        public void onClick(View arg0)
        {
            
            if (arg0.equals(spinnerButton))
            {
                showMoveWindow();
            }
            else if (arg0.equals(shareBack))
            {
                // Back pops one level, but only when no fetch is pending, the index is above 0 and
                // a listing exists; the previous level is then shown again with a fresh adapter.
                if (isSelect && shareFileListID != 0 && shareFileList.size() > 0)
                {
                    shareFileList.remove(shareFileList.size() - 1);
                    fileFolderList.remove(fileFolderList.size() - 1);
                    shareFileListID = shareFileListID - 1;
                    if (fileFolderList.size() > 0)
                    {
                        folder_name.setText(fileFolderList.get(shareFileListID));
                    }
                    else if (shareFileListID == 0)
                    {
                        folder_name.setText(getResources().getString(R.string.share));
                    }
                    adapter = new ShareUplodAdapter(ShareActivity.this, shareFileList.get(shareFileListID));
                    fileList_lv.setAdapter(adapter);
                    
                    fileList_lv.setOnItemClickListener(new FileListItemClickListener());
                    
                }
                
            }
            else if (arg0.equals(confirm_btn))
            {
                // Confirm keeps the folder from the last tap as the upload target, drops the
                // cached listings and restores the title.
                spinnerText.setText(shareFileListName);
                shareFileList.clear();
                folder_name.setText(getResources().getString(R.string.share));
            }
            else if (arg0.equals(canccle_btn))
            {
                // Cancel also resets the level index, but fileID keeps any folder tapped before.
                shareFileList.clear();
                shareFileListID = 0;
                folder_name.setText(getResources().getString(R.string.share));
                
            }
            else if (arg0.equals(shareButtonUplod))
            {
                // Local shares are checked before any upload starts: 1073741824 = 1024 × 1024 ×
                // 1024 bytes. One file over that size aborts the whole share, so sharing a 500 MB
                // file and a 1.2 GB file uploads neither.
                if (uploadType == 0)
                {
                    for (String url : shareFileListUrl)
                    {
                        // if bigger than 1G do not upload
                        if (new File(url).length() > 1073741824L)
                        {
                            Toast.makeText(ShareActivity.this,
                                getString(R.string.filebrowser_bigger_than_1GB),
                                Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }
                DataUploadUtil dataUploadTools = new DataUploadUtil(getApplicationContext(), shareDriveService);
                if (uploadType == 0)
                {
                    if (shareFileListUrl != null)
                    {
                        // Each path gets its own DataUploadUtil, all targeting fileID and all
                        // reporting to handler1.
                        for (String url : shareFileListUrl)
                        {
                            DataUploadUtil dUtil =
                                new DataUploadUtil(getApplicationContext(), shareDriveService);
                            dUtil.uploadShareFile(fileID, url, handler1);
                        }
                    }
                    else
                    {
                        Log.e(LOG_TAG, "Share fial , shareFileListUrl is Null ");
                    }
                    
                    finish();
                }
                else if (uploadType == 2)
                {
                    // For an encrypted share, the path, the fileEncDir extra of this activity's
                    // own intent and the stream opened in getBitmap are sent together.
                    dataUploadTools.uploadStream(fileID,
                        shareFileurl,
                        getIntent().getExtras().getString("fileEncDir"),
                        inputStream,
                        handler1);
                    finish();
                }
                else if (uploadType == 1)
                {
                    // A path share from uploadFileUrl is uploaded by path alone.
                    dataUploadTools.uploadStream(fileID, shareFileurl, handler1);
                }
                // Closes the activity in every upload type once the uploads have been started; the
                // outcome is reported by handler1's toasts.
                finish();
                
            }
            else if (arg0.equals(shareCancel))
            {
                finish();
            }
            
        }
        
    }
    
    /**
     * list item click listener
     * 
     * 
     */
    private class FileListItemClickListener implements AdapterView.OnItemClickListener
    {
        
        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
        {
            
            // Taps are ignored while a fetch is pending; the flag is cleared at the end of this
            // branch.
            if (isSelect)
            {
                // The fetch starts first. The index raised below is already in place when message
                // 1 is handled, because both run on the main thread.
                getData(shareFileList.get(shareFileListID).get(arg2));
                // The tapped folder becomes the upload target at once, before its children have
                // loaded.
                fileID = shareFileList.get(shareFileListID).get(arg2).getId();
                folder_name.setText(shareFileList.get(shareFileListID).get(arg2).getName());
                
                shareFileListName = shareFileList.get(shareFileListID).get(arg2).getName();
                fileFolderList.add(shareFileListName);
                shareFileListID++;
                isSelect = false;
            }
            
        }
        
    }
    
    /**
     * Main-thread handler for preview and navigation messages: 1 shows a loaded listing, 3 and 4
     * show upload toasts, 5 shows a load error, 6 shows the file preview, 9 opens the link search
     * screen, 10 shows the empty-file toast.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                
                case 1:
                    // Shows the level just loaded, hides the spinner and allows taps again.
                    if (null != shareFileList.get(shareFileListID))
                    {
                        adapter = new ShareUplodAdapter(ShareActivity.this, shareFileList.get(shareFileListID));
                        fileList_lv.setAdapter(adapter);
                        getfolderListProgressBar.setVisibility(View.GONE);
                        folderListLayout.setVisibility(View.VISIBLE);
                        isSelect = true;
                        fileList_lv.setOnItemClickListener(new FileListItemClickListener());
                        
                    }
                    break;
                
                case 3:
                    // Cases 3 and 4 expect a Bundle in obj holding uploadFilename.
                    Bundle bundle = (Bundle)msg.obj;
                    Toast
                        .makeText(ShareActivity.this,
                            bundle.getString("uploadFilename")
                                + getResources().getString(R.string.fileListadapter_upload_success),
                            Toast.LENGTH_SHORT)
                        .show();
                    break;
                
                case 4:
                    Bundle bundle1 = (Bundle)msg.obj;
                    Toast
                        .makeText(ShareActivity.this,
                            bundle1.getString("uploadFilename")
                                + getResources().getString(R.string.fileListadapter_upload_failed),
                            Toast.LENGTH_SHORT)
                        .show();
                    break;
                
                case 5:
                    // loadCode is the ClientException status code; navigation then resets to the
                    // top level.
                    ExceptionPrompt.showException(msg.getData().getInt("loadCode"), ShareActivity.this);
                    shareFileList.clear();
                    shareFileListID = 0;
                    folder_name.setText(getResources().getString(R.string.share));
                    break;
                
                case 6:
                    Bundle data = msg.getData();
                    int ivResID = msg.arg1;
                    // Icon code from arg1: -1 means a thumbnail bitmap in obj, -2 the default
                    // icon, any other value a drawable resource id.
                    if (-1 == ivResID)
                    {
                        Bitmap bmp = (Bitmap)msg.obj;
                        fileIcon.setImageBitmap(bmp);
                    }
                    else if (-2 == ivResID)
                    {
                        fileIcon.setImageResource(R.mipmap.default_file_icon);
                    }
                    else
                    {
                        fileIcon.setImageResource(ivResID);
                    }
                    
                    String name = data.getString("name");
                    
                    String size = data.getString("size");
                    
                    // Multi-file shares get the count appended to the label; for three files the
                    // button reads the share text followed by "(3)".
                    if (shareFileListUrl != null && 1 < shareFileListUrl.size())
                    {
                        shareButtonUplod.setText(getString(R.string.nav_share_txt) + "(" + shareFileListUrl.size()
                            + ")");
                    }
                    else
                    {
                        shareButtonUplod.setText(getString(R.string.nav_share_txt));
                    }
                    fileAdrrss.setText(name);
                    mShareFileSizeTextView.setText(size);
                    
                    break;
                case 9:
                    // Uses this activity's own extras, not any intent kept for after login.
                    Bundle bundle2 = getIntent().getExtras();
                    Intent intent = new Intent(ShareActivity.this, LinkFileSearchActivity.class);
                    intent.putExtras(bundle2);
                    startActivity(intent);
                    break;
                
                case 10:
                    // The application context lets the toast show after the activity has finished,
                    // as it has by the time this is handled.
                    Toast.makeText(getApplicationContext(),
                        getApplicationContext().getResources().getString(R.string.filebrowser_smaller_than_zero),
                        Toast.LENGTH_LONG).show();
                    break;
                
            }
            
        }
        
    };
    
    /**
     * Receives upload results from DataUploadUtil: 3 for success with a local file to remove, 4
     * for failure, 5 for a file not found, 1003 for success with nothing to delete. Other codes
     * are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler1 = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            String folderID;
            String fileId;
            String filePath;
            String fileUrl;
            Bundle bundle;
            iFileManager mdmTools;
            switch (msg.what)
            {
                
                // upload success
                case 3:
                    boolean needDelete = false;
                    // obj holds the uploaded file's path; the bundle carries the target folder,
                    // the file id, the path and an optional encrypted path.
                    fileUrl = String.valueOf(msg.obj);
                    if (null != fileUrl && !"".equals(fileUrl))
                    {
                        
                        bundle = msg.getData();
                        // Missing keys fall back to folder "0", file "1" and an empty path.
                        folderID = bundle.getString("folderID", "0");
                        fileId = bundle.getString("fileID", "1");
                        filePath = bundle.getString("filePath", "");
                        
                        String fileEncPath = bundle.getString("fileEncPath", "");
                        // A non-empty fileEncPath selects a file manager for that encrypted path
                        // and keeps the local file; otherwise the default manager is used and the
                        // file is deleted after it is recorded.
                        if (null != fileEncPath && !"".equals(fileEncPath))
                        {
                            mdmTools = FileManagerFactory.getFileManager(ShareActivity.this, fileEncPath);
                        }
                        else
                        {
                            mdmTools = FileManagerFactory.getFileManager(ShareActivity.this);
                            needDelete = true;
                        }
                        
                        FileInfoResponseV2 fileInfoResponse = mdmTools.getFileInfo(fileId, folderID, filePath);
                        
                        if (null != fileInfoResponse && null != shareDriveService)
                        {
                            // -1 means the upload row was not stored; any other id marks the
                            // target folder as changed for the current owner with "1", so the
                            // folder list reloads.
                            long uploadTableID = shareDriveService.insertUploadData(fileInfoResponse);
                            
                            if (-1 != uploadTableID)
                            {
                                // set the folder can refresh
                                String userId = ShareDriveApplication.getInstance().getWnerID();
                                DAOFactory.instance(ShareActivity.this)
                                    .getFolderDao()
                                    .setChangedFolderId(userId, folderID, "1");
                            }
                        }
                        
                        if (needDelete)
                        {
                            // Runs even when the record or folder update was skipped.
                            mdmTools.deleteFile(fileUrl);
                        }
                        
                    }
                    Toast
                        .makeText(ShareActivity.this,
                            getResources().getString(R.string.fileListadapter_upload_success),
                            Toast.LENGTH_SHORT)
                        .show();
                    
                    break;
                
                // upload failed
                case 4:
                    Toast.makeText(ShareActivity.this,
                        getResources().getString(R.string.fileListadapter_upload_failed),
                        Toast.LENGTH_SHORT)
                        .show();
                    break;
                
                // upload failed, file not found
                case 5:
                    Toast
                        .makeText(ShareActivity.this,
                            getResources().getString(R.string.fileListadapter_upload_failed)
                                + ","
                                + getResources().getString(R.string.fileListadapter_file_notfond),
                            Toast.LENGTH_LONG)
                        .show();
                    break;
                
                // upload success, no local file to delete
                case 1003:
                    
                    // Same recording as case 3, but no local file is deleted.
                    bundle = msg.getData();
                    folderID = bundle.getString("folderID", "0");
                    fileId = bundle.getString("fileID", "1");
                    filePath = bundle.getString("filePath", "");
                    String fileEncPath = bundle.getString("fileEncPath", "");
                    
                    if (null != fileEncPath && !"".equals(fileEncPath))
                    {
                        
                        mdmTools = FileManagerFactory.getFileManager(ShareActivity.this, fileEncPath);
                    }
                    else
                    {
                        
                        mdmTools = FileManagerFactory.getFileManager(ShareActivity.this);
                    }
                    
                    FileInfoResponseV2 fileInfoResponse = mdmTools.getFileInfo(fileId, folderID, filePath);
                    
                    if (null != fileInfoResponse && null != shareDriveService)
                    {
                        long uploadTableID = shareDriveService.insertUploadData(fileInfoResponse);
                        
                        if (-1 != uploadTableID)
                        {
                            // set the folder can refresh
                            String userId = ShareDriveApplication.getInstance().getWnerID();
                            DAOFactory.instance(ShareActivity.this).getFolderDao().setChangedFolderId(userId, folderID, "1");
                        }
                    }
                    
                    Toast
                        .makeText(ShareActivity.this,
                            getResources().getString(R.string.fileListadapter_upload_success),
                            Toast.LENGTH_SHORT)
                        .show();
                    break;
                
                default:
                    break;
            }
            
        }
    };
    
    /**
     * async network login, need check the account was validate
     * 
     * 
     */
    private class AsyloginVerification extends AsyncTask<Integer, Integer, Integer>
    {
        
        /**
         * Created when the task is constructed in checkNetWorkAutoLogin on the main thread, so
         * login results are handled on the main thread. what 1 means success and reveals the share
         * layout; any other value is passed to ExceptionPrompt as an error code.
         */
        Handler verifyHandler = new Handler()
        {
            
            @Override
            public void handleMessage(android.os.Message msg)
            {
                switch (msg.what)
                {
                    case 1:
                        
                        loginProgressbar.setVisibility(View.GONE);
                        shareViewLayout.setVisibility(View.VISIBLE);
                        break;
                    
                    default:
                        
                        loginProgressbar.setVisibility(View.GONE);
                        ExceptionPrompt.showException(msg.what, ShareActivity.this);
                        break;
                }
                
                super.handleMessage(msg);
            }
        };
        
        @Override
        protected Integer doInBackground(Integer... arg0)
        {
            // The login outcome reaches verifyHandler, not the task result, so this method returns
            // null in both branches.
            if (shareDriveService != null)
            {
                LogUtil.i(LOG_TAG, "AsyloginVerification loginBackGround start...");
                shareDriveService.loginBackGround(verifyHandler);
            }
            else
            {
                LogUtil.e(LOG_TAG, "AsyloginVerification loginBackGround fail, shareDriveService is null...");
            }
            
            return null;
        }
        
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the binding made in initBindService when the activity is destroyed.
        if (null != serviceConnection)
        {
            LogUtil.i(LOG_TAG, "unBindService");
            unbindService(serviceConnection);
        }
    }
}
