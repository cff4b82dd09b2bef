/*
 * Shows one cloud file's name, size and type icon, binds to CloudDriveService, and then either
 * downloads the file with a progress bar and opens it, or plays it as music with a seek bar and a
 * play/pause button. The service's download and thumbnail callbacks turn each event into a message
 * for mHandler, so progress, success, failure and thumbnail updates are all applied on the thread
 * that created that handler. Nothing that needs the service can run until onServiceConnected, so
 * onCreate must set up paths, views, callbacks and the handler before it binds. For music, a
 * background thread reads the playback position once a second and waits on its own monitor while
 * paused. Play, seek and onDestroy wake it with notify.
 */
package com.huawei.onebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.actions.Actions;
import com.huawei.onebox.callback.ICallback;
import com.huawei.onebox.callback.IDownloadCallback;
import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.task.tqueue.ShareDownloadTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.svn.sdk.fsm.SvnFile;
import com.huawei.svn.sdk.fsm.SvnFileInputStream;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 文件下载
 */
public class FileDownloadActivity extends Activity {

    /**
     * Log tag for this screen. Some lines log under other tags instead, such as "traceA", "traceB"
     * and "~~".
     */
    public static final String TAG = "FileDownloadActivity";

    /* 传送数据的对象 */
    private FileFolderInfo mFileFolderInfo;

    /* 元素 */
    private View mContentView;
    private TextView mTvTitle;
    private TextView mTvName;
    private TextView mTvSize;
    private ImageView mIvLabel;
    private ProgressBar mProgressbar;


    /**
     * Message codes for mHandler. The handler also acts on the bare codes 10 and 11, which have no
     * constant.
     */
    private static final int HAS_PIC_THUMBNAIL = 144;
    private static final int FILE_START_DOENALOAD = 145;//下载文件开始
    private static final int FILE_PROGRESS_DOWNLOAD = 146;//进度更新
    private static final int FILE_DOWNLOAD_SUCCESS = 147;//下载成功
    private static final int FILE_DOWNLOAD_FAIL = 148;//下载失败

    /**
     * Local file that the download writes to and that is opened afterwards. initPath sets it, and
     * it stays null when no file info arrived.
     */
    private String mFilePath;

    /**
     * Local path of the cached thumbnail. It is only set for image files.
     */
    private String mThumbnailIconPath;

    private ICloudDriveService mCloudDriveService;

    private ServiceConnection mServiceConnection;

    /**
     * 下载文件下载回调
     */
    private ICallback mDownloadCallback;
    /**
     * 用于下载缩略图下载回调
     */
    private IDownloadThumbnailCallback mDownloadThumbnailCallback;
    /**
     * Directory that holds mFilePath. downloadFile creates it if it is missing, before the
     * download starts.
     */
    private String lastPath;
    /**
     * openFile sets at most one of mShareTask and mTask, depending on getIsInode. removeTask
     * cancels whichever one is set.
     */
    private ShareDownloadTask mShareTask;
    private DownloadTask mTask;
    /**
     * Only created on the non-music branch of onCreate. In music mode it stays null.
     */
    private Handler mHandler;

    private LinearLayout music_ll;
    private ImageView btnPlayOrPause;
    private SeekBar seekBar;
    /**
     * Polls the playback position, and is also the monitor that wait() and notify() use for
     * pausing and waking it.
     */
    private Thread musicThread;
    private TextView currentTime_tv;
    private TextView maxTime_tv;
    private Handler musicHandler;
    /**
     * Keeps the polling thread alive. onDestroy clears it to end the thread.
     */
    private boolean isLoop;
    /**
     * Last playback position in milliseconds, as passed to formatData. A value of -1 from the
     * service means playback has ended.
     */
    private int currentTime;
    /**
     * Track length in milliseconds from readyMusic. A value of -1 means the player could not be
     * prepared, and 0 is guarded against before any division.
     */
    private int maxTime = 0;
    private boolean isPlaying;
    /**
     * Taken from the "isMusic" extra. When it is true, the file is played directly and nothing is
     * downloaded.
     */
    private boolean isDownloadMusic;
    /**
     * Set when a downloaded file turns out to be music. Back navigation then no longer cancels the
     * download task.
     */
    private boolean isFirstMusic;
    private String musicPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before any setContentView call, or the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.i(TAG, "oncreate");
        isDownloadMusic = getIntent().getExtras().getBoolean("isMusic", false);
        if (isDownloadMusic) {
            initDataFromIntentExtra();
            initPath();
            setContentView(R.layout.activity_file_download);
            initView();
            initData();
            // Binding comes last because onServiceConnected uses the callbacks, handler and paths
            // prepared above.
            initCloudDriveService();
        } else {
            initDataFromIntentExtra();
            initPath();
            setContentView(R.layout.activity_file_download);
            initView();
            initCallBack();
            initHander();
            initData();
            initCloudDriveService();
        }

    }

    /**
     * A getIsInode value of -1 selects the user's own download location. Any other value selects
     * the shared-file location. Both paths are derived from owner, id and name.
     */
    private void initPath() {
        if (mFileFolderInfo != null) {
            if (mFileFolderInfo.getIsInode() == -1) {
                mFilePath = DirectoryUtil.generateFileDownloadPath(this, mFileFolderInfo.getOwnerId(),
                        mFileFolderInfo.getId(), mFileFolderInfo.getName());
                lastPath = DirectoryUtil.generateDownloadDir(this);
            } else {
                mFilePath = DirectoryUtil.generateShareDownloadPath(this, mFileFolderInfo.getOwnerBy(), mFileFolderInfo.getId(), mFileFolderInfo.getName());
                lastPath = DirectoryUtil.generateShareDir(this);
            }
        }
    }

    private void initHander() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {

                    // Resets the bar when the service reports that the transfer has started.
                    case FILE_START_DOENALOAD:
                        mProgressbar.setProgress(0);
                        break;

                    case FILE_PROGRESS_DOWNLOAD:
                        // The callback boxes the progress percentage as an Integer. Negative
                        // values are clamped to 0 so the bar never receives them.
                        int progress = (Integer) msg.obj;
                        if (progress < 0) {
                            progress = 0;
                        }
                        mProgressbar.setProgress(progress);
                        break;

                    case FILE_DOWNLOAD_SUCCESS:

                        // The file is only acted on if it actually exists at mFilePath. Music
                        // switches this same screen into the player and keeps it open, while any
                        // other type is handed to the file manager to open before the screen
                        // closes. If the file is missing, the bar just stays at 100.
                        mProgressbar.setProgress(100);
                        iFileManager mdmTools = FileManagerFactory.getFileManager(FileDownloadActivity.this);
                        if (mdmTools.fileIsExist(mFilePath)) {
                            if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.MUSIC_TYPE)) {
                                isFirstMusic = true;
                                initMusic();
                            } else {
                                mdmTools.openFile(mFilePath, mFileFolderInfo.getSize());
                                finish();
                            }
                        }

                        break;

                    case FILE_DOWNLOAD_FAIL:
                        // The arg1 codes are checked before the exception in obj, so a matching
                        // code wins over ClientException handling. DOWNLOAD_CANCEL_SUCCESS_CODE and
                        // TASK_TRANSLATE_CANCELED show nothing but still close the screen.
                        if (msg.arg1 == 901) {
                            Toast.makeText(getApplicationContext(), getString(R.string.loginwait_activity_server_busy), Toast.LENGTH_SHORT).show();
                        } else if (msg.arg1 == Constant.DOWNLOAD_CANCEL_SUCCESS_CODE) {

                        } else if (msg.arg1 == Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE) {
                            Toast.makeText(getApplicationContext(), getString(R.string.download_file_larger_than_local_cache), Toast.LENGTH_SHORT).show();

                        } else if (msg.arg1 == UiConstant.TASK_TRANSLATE_CANCELED) {

                        }
                        else if(msg.obj instanceof ClientException){
                            ClientException exception = (ClientException) msg.obj;
                            handlerException(exception);
                        }
                        else {
                            // Fallback for failures that match no known code and carry no
                            // ClientException. The status is appended to the message, for example
                            // "(500)".
                            Toast.makeText(getApplicationContext(), getString(R.string.download_file_cache_fail) + "(" + msg.arg1 + ")", Toast.LENGTH_SHORT).show();

                        }
                        // Every failure path closes the screen, including the cancel codes that
                        // show no message.
                        finish();
                        break;

                    case HAS_PIC_THUMBNAIL:
                        // obj is the thumbnail path. It is read through SvnFileInputStream, and
                        // the stream is closed in finally even when decoding fails.
                        String thumbNailPath = (String) msg.obj;

                        SvnFileInputStream fis = null;
                        Bitmap bm = null;
                        try {
                            fis = new SvnFileInputStream(thumbNailPath);
                            bm = BitmapFactory.decodeStream(fis);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } finally {
                            if (fis != null) {
                                try {
                                    fis.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // bm stays null if the file is missing or cannot be decoded, so the
                        // placeholder picture is shown instead.
                        if (bm != null) {
                            mIvLabel.setImageBitmap(bm);
                        } else {
                            mIvLabel.setImageResource(R.mipmap.empty_pic);
                        }
                        break;

                    case 10:
                        // Code 10 reports a cache failure and broadcasts obj's string form as
                        // "fId" so the file list can refresh before this screen closes.
                        Toast.makeText(getApplicationContext(), getString(R.string.download_file_cache_fail), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent("com.huawei.sharedrive.NOTIFY_RESLIST");
                        intent.putExtra("fId", msg.obj.toString());
                        sendBroadcast(intent);
                        finish();
                        break;

                    case 11:
                        // Code 11 reports a missing file and asks the list to refresh the file's
                        // parent folder.
                        Toast.makeText(getApplicationContext(), getString(R.string.fileListadapter_file_notfond), Toast.LENGTH_SHORT).show();
                        Intent intentPage = new Intent("com.huawei.sharedrive.NOTIFY_RESLIST");
                        intentPage.putExtra("fId", mFileFolderInfo.getParent());
                        sendBroadcast(intentPage);
                        finish();
                        break;


                    default:
                        break;
                }
            }
        };
    }

    /**
     * Turns a ClientException into a user message. Only 401 and 403 with the listed messages show
     * a toast. A null exception leaves the code at -1, and any other code or message shows
     * nothing. The caller closes the screen either way.
     */
    private void handlerException(ClientException exception) {
        String message = "";
        int code = -1;
        if (exception != null) {
            message = exception.getMessage();
            code = exception.getStatusCode();
        }
        switch (code) {
            case 401:
                // The String switch compares the server's message text exactly, so a different
                // spelling or case falls to default.
                switch (message) {
                    case "ClientUnauthorized":
                        Toast.makeText(getApplicationContext(), R.string.device_is_disabled, Toast.LENGTH_SHORT).show();
                        break;
                    case "Unauthorized":
                        Toast.makeText(getApplicationContext(), R.string.authorized_failed, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                break;
            case 403:
                switch (message) {
                    case "UserLocked":
                        Toast.makeText(getApplicationContext(), R.string.login_locked_window_message, Toast.LENGTH_SHORT).show();
                        break;
                    case "Forbidden":
                        Toast.makeText(getApplicationContext(), R.string.method_is_forbiden, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marks the downloaded file as the music source, shows the player, then asks the service to
     * prepare it. The polling thread only starts when preparation did not return -1, because
     * initMusicData has already called finish in that case.
     */
    private void initMusic() {
        Log.e("~~", "mFilePath：" + mFilePath);
        mFileFolderInfo.setMusicPath(mFilePath);
        initMusicView();
        initMusicListener();
        initMusicData();
        if (maxTime != -1) {
            startMusicThread();
        }
    }

    private void initMusicData() {
        //播放音乐，获取音频总时间，监听音频播放结束
        maxTime = mCloudDriveService.readyMusic(this, mFileFolderInfo);
        if (maxTime == -1) {
            Toast.makeText(this, "musicplayer error", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        maxTime_tv.setText(formatData(maxTime));
        //获取播放音乐的状态
        isPlaying = mCloudDriveService.isMusicPlaying();
        if (isPlaying) {
            btnPlayOrPause.setImageResource(R.mipmap.bt_widget_pause_nor);
        } else {
            btnPlayOrPause.setImageResource(R.mipmap.bt_widget_play_nor);
            if (maxTime != 0) {
                // Converts the position to a percentage. For example, 30000 ms of a 120000 ms
                // track gives 30000*100/120000 = 25.
                seekBar.setProgress(mCloudDriveService.getMusicProgress() * 100 / maxTime);
            } else {
                seekBar.setProgress(0);
            }
        }
    }

    /**
     * copy文件方法
     */
    @SuppressLint("SdCardPath")
    private void copyFileToTmep(String mdmPath) {
        Log.i("traceA", mFileFolderInfo.getMusicPath() + "musicpath");
        iFileManager fm = FileManagerFactory.getFileManager(this);
        String tmpDataPath = "/data/data/" + getPackageName() + "/tmpFile/";
        String tmpFileName = new SvnFile(mdmPath).getName();
        LogUtil.i(TAG, "copyFileToTmep:" + mdmPath + " | copy | tmpPath:" + tmpDataPath + tmpFileName);
        SvnFile file = new SvnFile(tmpDataPath + tmpFileName);
        musicPath = file.getAbsolutePath();
        mFileFolderInfo.setMusicPath(musicPath);
        // A copy that is missing or has a length of 0 is written again. Otherwise the existing
        // copy is reused.
        if (!file.exists() || 0 >= file.length()) {

            LogUtil.i(TAG, "tmpPath:" + tmpDataPath + tmpFileName + " __ is not exist, need to copy...");
            fm.decryptedFile(mdmPath, file.getAbsolutePath());
        } else {
            LogUtil.i(TAG, "tmpPath:" + tmpDataPath + tmpFileName + " __ is exist, no need to copy again...");
        }
    }

    /**
     * The player controls live in the same layout as the download bar. The bar is hidden and the
     * player row is shown in its place.
     */
    private void initMusicView() {
        btnPlayOrPause = (ImageView) findViewById(R.id.PlayOrPause_iv);
        seekBar = (SeekBar) findViewById(R.id.seekBar_music);
        currentTime_tv = (TextView) findViewById(R.id.music_currenttime);
        maxTime_tv = (TextView) findViewById(R.id.music_alltime);
        music_ll = (LinearLayout) findViewById(R.id.music_play_ll);
        mProgressbar.setVisibility(View.GONE);
        music_ll.setVisibility(View.VISIBLE);
    }

    private void startMusicThread() {
        // This handler is created on the calling thread and applies every position the worker
        // thread sends. A position of -1 resets the controls to stopped and 00:00.
        musicHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                currentTime = (Integer) msg.obj;
                if (currentTime == -1) {
                    isPlaying = false;
                    btnPlayOrPause.setImageResource(R.mipmap.bt_widget_play_nor);
                    seekBar.setProgress(0);
                    currentTime_tv.setText(formatData(0));
                } else {
                    // Example: position 45000 of maxTime 180000 gives a seek bar value of 25 and a
                    // label of "00:45".
                    seekBar.setProgress(currentTime * 100 / maxTime);
                    currentTime_tv.setText(formatData(currentTime));
                }
            }
        };

        // isLoop must be true before the thread starts, or run() would exit at once.
        isLoop = true;
        /* 音频播放进度条线程 */
        musicThread = new Thread() {
            @Override
            public void run() {
                while (isLoop) {
                    // Posts the position once a second for as long as the player is marked as
                    // playing.
                    while (isLoop && isPlaying) {
                        // Message.obtain takes a pooled message already targeted at musicHandler,
                        // with the position as obj.
                        Message.obtain(musicHandler, 0, mCloudDriveService.getMusicProgress()).sendToTarget();// 不重复创建Message,所以不用Handler发Message，
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The flags are checked again while holding the monitor, so a notify that came
                    // after isPlaying was set does not leave the thread waiting. It sleeps here
                    // until play, seek or onDestroy calls notify.
                    synchronized (musicThread) {
                        try {
                            if (isLoop && !isPlaying) wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        musicThread.start();
    }

    /**
     * 格式化播放时间
     */
    private String formatData(int time) {
        // The int is formatted as milliseconds after the epoch in UTC, so 83000 becomes "01:23".
        // Only minutes and seconds are shown, so 3723000 ms prints as "02:03".
        SimpleDateFormat dataFormat = new SimpleDateFormat("mm:ss");
        dataFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dataFormat.format(time);
    }

    /**
     * 播放按钮监听
     */
    View.OnClickListener playOrPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCloudDriveService.isMusicPlaying()) {
                btnPlayOrPause.setImageResource(R.mipmap.bt_widget_play_nor);
                mCloudDriveService.pauseMusic();
                isPlaying = false;
            } else {
                btnPlayOrPause.setImageResource(R.mipmap.bt_widget_pause_nor);
                mCloudDriveService.playMusic();
                isPlaying = true;
                synchronized (musicThread) {
                    musicThread.notify();
                }
            }
        }
    };

    /**
     * The seek bar works in percent, and positions are computed as maxTime * progress / 100. For
     * example, 40 on a 200000 ms track seeks to 80000.
     */
    private void initMusicListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mCloudDriveService.isMusicPlaying()) {
                    mCloudDriveService.setMusicProgress(maxTime * seekBar.getProgress() / 100);
                } else {
                    // Seeking while paused also resumes playback, so the polling thread has to be
                    // woken as well.
                    btnPlayOrPause.setImageResource(R.mipmap.bt_widget_pause_nor);
                    mCloudDriveService.playMusic();
                    isPlaying = true;
                    mCloudDriveService.setMusicProgress(maxTime * seekBar.getProgress() / 100);
                    synchronized (musicThread) {
                        musicThread.notify();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                // Runs for both user and programmatic changes, because the fromUser flag is
                // ignored. The label follows the bar either way.
                currentTime_tv.setText(formatData(maxTime * arg1 / 100));
            }
        });
        btnPlayOrPause.setOnClickListener(playOrPauseListener);
    }

    /**
     * Both callbacks extend the empty adapter classes below and only forward the events that
     * matter, as messages to mHandler.
     */
    private void initCallBack() {
        mDownloadThumbnailCallback = new DownloadThumbnailCallback() {
            @Override
            public void onSuccess(String fileId) {
                // Only success matters here. The freshly downloaded thumbnail is posted to
                // mHandler to be decoded and shown.
                notifyUpdateThumbnail(mThumbnailIconPath);
            }

        };

        mDownloadCallback = new DownloadCallback() {

            @Override
            public void onSuccess() {
                mHandler.sendEmptyMessage(FILE_DOWNLOAD_SUCCESS);
            }

            @Override
            public void onStart() {
                mHandler.sendEmptyMessage(FILE_START_DOENALOAD);
            }

            @Override
            public void onProgress(int currentProgress, long currentSize, long maxSize) {
                // Message.obtain(mHandler) already targets the handler. obj carries the percentage
                // as an Integer.
                Message msg = Message.obtain(mHandler);
                msg.what = FILE_PROGRESS_DOWNLOAD;
                msg.obj = currentProgress;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Throwable t, int statusCode) {
                Message msg = mHandler.obtainMessage();
                if (statusCode == Constant.DOWNLOAD_CANCEL_SUCCESS_CODE) {
                    msg.arg1 = statusCode;
                } else if (statusCode == Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE) {
                    msg.arg1 = Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE;
                } else {
                    if (statusCode == Constant.DOWNLOAD_CANCEL_SUCCESS_CODE) {
                        return;
                    }
                    if (statusCode == 901) {
                        msg.arg1 = 901;
                    } else {
                        msg.arg1 = statusCode;
                    }
                }

                msg.obj = t;
                msg.what = FILE_DOWNLOAD_FAIL;
                mHandler.sendMessage(msg);
            }
        };
    }

    /**
     * Binds with BIND_AUTO_CREATE. onServiceConnected casts the binder to the service's local
     * binder class, so the service must run in this process. mCloudDriveService stays null until
     * this connection arrives.
     */
    private void initCloudDriveService() {
        // 绑定同步下载服务
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mCloudDriveService = ((CloudDriveService.CenterShareDriveServiceServiceBinder) service).getService();
                if (!isDownloadMusic) {
                    // Thumbnail first, so the icon can update while the main file downloads.
                    downloadThumbnail();
                    downloadFile();
                } else {
                    initMusic();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Intent intent = new Intent(this, CloudDriveService.class);
        intent.setAction("tokenAlarm");
        // The connection was just assigned, so this check always passes.
        if (mServiceConnection != null) {
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    /**
     * Fills the header from the file info. Nothing is shown when the intent carried none.
     */
    private void initData() {
        if (mFileFolderInfo != null) {
            mTvTitle.setText(mFileFolderInfo.getName());
            initMyIvLable();
            mTvName.setText(mFileFolderInfo.getName());
            mTvSize.setText(PublicTools.formatFileLength(mFileFolderInfo.getSize()));
        }
    }

    /**
     * Picks an icon by file-type category, tested in order, and the first match wins. RAR and ZIP
     * share one icon. Images start with a placeholder and, if a thumbnail is already cached, post
     * it to mHandler to replace the placeholder.
     */
    private void initMyIvLable() {
        // 设置相应图标
        int typeImgResId;
        if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.WORD_TYPE)) {
            typeImgResId = R.mipmap.doc;
        } else if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.PPT_TYPE)) {
            typeImgResId = R.mipmap.ppt;
        } else if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.IMAGE_TYPE)) {
            typeImgResId = R.mipmap.empty_pic;

            mThumbnailIconPath = DirectoryUtil.genThumbnailFileFullName(this, mFileFolderInfo.getOwnerBy(),
                    mFileFolderInfo.getId(), mFileFolderInfo.getName());
            // The cached file is only posted when it exists, so the handler's decode does not run
            // against a missing path here.
            if ((mThumbnailIconPath != null) && new SvnFile(mThumbnailIconPath).exists()) {
                notifyUpdateThumbnail(mThumbnailIconPath);
            }
        } else if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.RAR_TYPE)) {
            typeImgResId = R.mipmap.rar;
        } else if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.ZIP_TYPE)) {
            typeImgResId = R.mipmap.rar;
        } else if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.VIDEO_TYPE)) {
            typeImgResId = R.mipmap.video;
        } else if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.MUSIC_TYPE)) {
            typeImgResId = R.mipmap.music;
        } else if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.TXT_TYPE)) {
            typeImgResId = R.mipmap.txt;
        } else if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.PDF_TYPE)) {
            typeImgResId = R.mipmap.pdf;
        } else if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.EXCEL_TYPE)) {
            typeImgResId = R.mipmap.excel;
        } else {
            typeImgResId = R.mipmap.default_file_icon;
        }
        mIvLabel.setImageResource(typeImgResId);
    }

    /**
     * Inflates the layout again and makes it the content view, replacing the one set in onCreate.
     * The view lookups below resolve against this tree.
     */
    private void initView() {
        mContentView = LayoutInflater.from(this).inflate(R.layout.activity_file_download, null);
        setContentView(mContentView);
        mTvTitle = (TextView) findViewById(R.id.tv_file_browser_title);
        mIvLabel = (ImageView) findViewById(R.id.iv_label);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvSize = (TextView) findViewById(R.id.tv_size);
        mProgressbar = (ProgressBar) findViewById(R.id.progressbar_file_download);
    }

    /**
     * 获取传递过来的数据信息
     */
    private void initDataFromIntentExtra() {
        Intent intent = getIntent();
        try {
            mFileFolderInfo = (FileFolderInfo) intent.getExtras().get("fileFolderInfo");
            Log.i("traceA", mFileFolderInfo + "down");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a thumbnail path to mHandler so decoding and display happen on its thread. mHandler
     * must already exist.
     */
    private void notifyUpdateThumbnail(String iconPath) {
        Message msg_download = new Message();
        msg_download.what = HAS_PIC_THUMBNAIL;
        msg_download.obj = iconPath;
        mHandler.sendMessage(msg_download);
    }

    /**
     * 文件下载
     */
    private void downloadFile() {
        final iFileManager mdmTools = FileManagerFactory.getFileManager(this);
        final ICloudDriveService cloudDriveService = mCloudDriveService;
        long currentMills = System.currentTimeMillis();
        long expExipredTime = PublicTools.getExpiredAt(this);
        if (expExipredTime - currentMills <= 3000) {
            final FileDownloadActivity activity = this;
            new Thread(new Runnable() {
                public void run() {
                    try {
                     /* 检查授权 */
                        Actions action = new Actions(activity);
                        if (cloudDriveService != null) {
                            try {
                                // A failed refresh is ignored, so the download is still attempted
                                // with whatever token is present.
                                action.smartUpdateAuthiorzation();
                            } catch (Exception e) {
                            }
                        }
                        if (!mdmTools.fileIsExist(lastPath)) {
                            mdmTools.createFilePath(lastPath);
                        }
                        if (cloudDriveService != null)
                            openFile(cloudDriveService);
                    } catch (Exception e1) {
                        // Login Fail
                        LogUtil.e(TAG, "Download login exception");
                        e1.printStackTrace();
                        // arg1 is left at its default here, so the handler decides by its arg1
                        // checks and then by whether the exception is a ClientException.
                        mHandler.obtainMessage(FILE_DOWNLOAD_FAIL, e1).sendToTarget();
                    }
                }
            }).start();
        } else {
            // When the application object holds no authorization, it is reloaded from PublicTools
            // along with the owner id. The SDK client's server URL is also reset from the
            // "settings" preferences, defaulting to an empty string.
            if (ShareDriveApplication.getInstance().getAuthorization() == null) {
                ShareDriveApplication.getInstance().setWnerID(PublicTools.getOwnerId(this));
                ShareDriveApplication.getInstance().setAuthorization(
                        PublicTools.getAuthorization(this));
                SharedPreferences settings = this.getSharedPreferences("settings",
                        Context.MODE_APPEND);
                CommonClient.getInstance().setServiceURL(settings.getString("SERVER_ADDRESS", ""));
            }
            if (!mdmTools.fileIsExist(lastPath)) {
                mdmTools.createFilePath(lastPath);
            }
            if (cloudDriveService != null)
                openFile(cloudDriveService);

        }
    }

    @Override
    protected void onDestroy() {
        // Clearing isLoop and calling notify lets a paused polling thread leave its wait and exit.
        // A thread that is sleeping exits after its current one-second sleep.
        super.onDestroy();
        if (musicThread != null) {
            isLoop = false;
            synchronized (musicThread) {
                musicThread.notify();
            }
        }
        // Unbinds the connection made in initCloudDriveService.
        unbindService(mServiceConnection);
    }

    /**
     * 下载缩略图
     */
    private void downloadThumbnail() {
        if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.IMAGE_TYPE)) {
            try {
                mThumbnailIconPath = DirectoryUtil.genThumbnailFileFullName(this,
                        mFileFolderInfo.getOwnerBy(), mFileFolderInfo.getId(), mFileFolderInfo.getName());
                SvnFile thumBnail = new SvnFile(mThumbnailIconPath);
                if (!thumBnail.exists() && mCloudDriveService != null) {
                    if (!thumBnail.getParentFile().exists()) {
                        thumBnail.getParentFile().mkdirs();
                    }
                    mCloudDriveService.downloadThumbnailIcon(mFileFolderInfo.getOwnerBy(),
                            mFileFolderInfo.getId(), mThumbnailIconPath, mDownloadThumbnailCallback);
                } else {
                    notifyUpdateThumbnail(mThumbnailIconPath);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No-op adapter, so anonymous subclasses only override the thumbnail events they need.
     */
    public static class DownloadThumbnailCallback implements IDownloadThumbnailCallback {

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int currentProgress, long currentSize, long maxSize) {
        }

        @Override
        public void onFailure(Throwable t) {
        }

        @Override
        public void onSuccess(String fileId) {
        }

    }

    /**
     * No-op adapter for IDownloadCallback. onStop, onDettach and onCanceled are left empty here.
     */
    public static class DownloadCallback implements IDownloadCallback {

        @Override
        public void onSuccess() {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(int currentProgress, long currentSize, long maxSize) {
        }

        @Override
        public void onFailure(Throwable t, int statusCode) {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDettach() {
        }

        @Override
        public void onCanceled() {
        }

    }

    public void onBackClick(View v) {
        // Fast double-clicks are ignored through the application's check. Otherwise the in-flight
        // download is cancelled, unless this screen is in music mode.
        if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
            if (!isDownloadMusic && !isFirstMusic) {
                removeTask();
            }
            finish();
            // Runs after finish(), which has already applied the fade transition.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    @Override
    public void onBackPressed() {
        Log.i("traceB", "onbackpressed");
        // Same cancellation rule as onBackClick. Playback screens keep their task.
        if (!isDownloadMusic && !isFirstMusic) {
            removeTask();
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    /**
     * Cancels whichever task openFile created. The share task needs this activity as context.
     */
    private void removeTask() {
        if (mTask != null) {
            mTask.cancelDownloadTask();
        }

        if (mShareTask != null) {
            mShareTask.cancelDownloadTask(this);
        }
    }

    @Override
    public void finish() {
        Log.i("traceB", "finished");
        // Applies the fade transition on every close path, including the failure and success
        // handling in mHandler.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Only starts a transfer while mTask is null, and it reads the service from the field rather
     * than from the parameter. Own files pass the app's authorization. Shared files use the shared
     * owner id if set, otherwise the owner, otherwise an empty string.
     */
    private void openFile(ICloudDriveService cloudDriveService) {
        if (mTask == null) {
            if (mFileFolderInfo.getIsInode() == -1) {
                mTask = mCloudDriveService.openFile(mFileFolderInfo.getOwnerBy(), mFileFolderInfo.getParent(),
                        mFileFolderInfo.getId(),
                        ShareDriveApplication.getInstance().getAuthorization(), mFileFolderInfo.getSize(),
                        mFilePath, mDownloadCallback, mFileFolderInfo);
            } else {
                String shareOwerId = "";
                if (mFileFolderInfo.getSharedOwnerId() != null) {
                    shareOwerId = mFileFolderInfo.getSharedOwnerId();
                } else if (mFileFolderInfo.getOwnerBy() != null) {
                    shareOwerId = mFileFolderInfo.getOwnerBy();
                }
                int isCurrentVersion;
                String fId;
                // A non-null iNodeId is downloaded as that node, with isCurrentVersion 0.
                // Otherwise the file id is used, with isCurrentVersion 1.
                if (mFileFolderInfo.getiNodeId() != null) {
                    isCurrentVersion = 0;
                    fId = mFileFolderInfo.getiNodeId();
                } else {
                    isCurrentVersion = 1;
                    fId = mFileFolderInfo.getId();
                }
                mShareTask = mCloudDriveService.openShareFile(shareOwerId, mFileFolderInfo.getParent(), fId, 0,
                        mFileFolderInfo.getSize(), mFilePath, mDownloadCallback, mFileFolderInfo,
                        isCurrentVersion);
            }
        }

    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
    }

}
