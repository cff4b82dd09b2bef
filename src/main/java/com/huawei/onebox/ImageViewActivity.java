/*
 * Shows a folder's images one page at a time in a swipeable pager, downloading each image from the
 * cloud service when it is not already stored locally. onCreate sets up the file manager, a bitmap
 * cache sized from available memory and a binding to CloudDriveService, then posts a message that
 * reads the selected file's sibling files from the database. Each image file becomes an
 * IMAGE_HOLDER, which owns one page view and moves from thumbnail and download progress to a
 * decoded bitmap. Download, thumbnail and cache callbacks post codes to uiFreshHandler, so view
 * changes run on the thread that created the handler. When the service connects late, attached
 * pages still waiting on the network are loaded again.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.actions.Actions;
import com.huawei.onebox.callback.ICallback;
import com.huawei.onebox.callback.IDownloadThumbnailCallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.filesystem.FileManagerFactory;
import com.huawei.onebox.filesystem.iFileManager;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.MemoryUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.BitmapUtil;
import com.huawei.onebox.util.image.ImageCache;
import com.huawei.onebox.util.image.PathHolder;
import com.huawei.sharedrive.sdk.android.service.CommonClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 图像查看类
 * 
 */
public class ImageViewActivity extends Activity
{
    
    public static final int load_failure_image = R.mipmap.empty_pic;
    
    protected static final String TAG = ImageViewActivity.class.getSimpleName();
    
    /**
     * Codes posted by each holder's file download callback, carrying the holder in obj and
     * progress or status code in arg1.
     */
    private final static int FILE_DOWNLOAD_START = 145;
    
    private final static int FILE_DOWNLOAD_PROGRESS = 146;
    
    private final static int FILE_DOWNLOAD_SUCCESS = 147;
    
    private final static int FILE_DOWNLOAD_FAIL = 148;
    
    /**
     * Posted once a thumbnail file is on disk, so the handler decodes it and shows it on the
     * loading layer.
     */
    private final static int THUMBNAIL_UPDATA_VIEW = 149;
    
    /**
     * Codes for the thumbnail download callback; only START and FAIL are posted by it here.
     */
    private final static int THUMBNAIL_DOWNLOAD_START = 256;
    
    private final static int THUMBNAIL_DOWNLOAD_PROGRESS = 257;
    
    private final static int THUMBNAIL_DOWNLOAD_SUCCESS = 258;
    
    private final static int THUMBNAIL_DOWNLOAD_FAIL = 259;
    
    /**
     * Codes posted by imageLoader while the cache decodes a local file into a bitmap.
     */
    private final static int FILE_LOADDING_START = 272;
    
    private final static int FILE_LOADDING_PROGRESS = 273;
    
    private final static int FILE_LOADDING_SUCCESS = 274;
    
    private final static int FILE_LOADDING_FAIL = 275;
    
    /**
     * Posted after a download succeeds so the page switches from network to local loading.
     */
    private final static int FILE_LOAD_FROMLOCAL = 288;
    
    /**
     * Upper bound in bytes on the size handed to ImageCache, applied in initImageCache.
     */
    private static final long MAX_BITMAP_CACHE_SIZE = 522240000L;
    
    private ServiceConnection mServiceConnection = null;
    
    /**
     * Stays null until onServiceConnected runs, so every download path checks it first and skips
     * the network call while it is null.
     */
    private ICloudDriveService mCloudDriveService = null;
    
    /**
     * Posted from initViewData so the file list is built after onCreate returns.
     */
    private final static int FILELIST_LOAD_FROMDATABASE = 304;
    
    /**
     * Assigned in onCreate before any holder is built, because each holder's constructor uses it
     * to test whether files exist.
     */
    iFileManager mdmTools = null;
    
    /**
     * One holder per image page, in pager order; the adapter's positions index directly into this
     * list.
     */
    ArrayList<IMAGE_HOLDER> viewList = new ArrayList<IMAGE_HOLDER>();
    
    private ViewPager pager = null;
    
    /**
     * The file the activity was opened with, taken from the "fileFolderInfo" extra; its owner and
     * parent choose which list is loaded.
     */
    FileFolderInfo selectItem = null;
    
    /**
     * Pager position of selectItem within viewList, or -1 when it was filtered out or not found.
     */
    int selectedItemIndex = -1;
    
    /**
     * Screen size in pixels, read in initImageCache; addImageView compares bitmap sizes against
     * half of these.
     */
    private int imageWidth = 0;
    
    private int imageHeight = 0;
    
    ImageCache imageCache = null;
    
    /**
     * State and views for one image page: it decides whether the image comes from disk, memory or
     * network, starts downloads, and turns callbacks into handler messages that drive its
     * progress, thumbnail and final image views.
     */
    class IMAGE_HOLDER extends PathHolder
    {
        
        /**
         * Values compared with FileFolderInfo.getTransStatus() in initDownloadState; 3 together
         * with an existing file means the image is already downloaded.
         */
        public static final int FILE_IS_DOWNLOAD_NOT_BEGIN = 1;
        
        public final static int FILE_IS_DOWNLOAD_FINISHED = 3;
        
        public final static int FILE_IS_DOWNLOAD_OTHER = 4;
        
        /**
         * Pixel size forced on the loading-layer thumbnail image by setLoadingViewParams.
         */
        private static final int THUMBNAIL_WIDTH = 128;
        
        private static final int THUMBNAIL_HEIGHT = 128;
        
        /**
         * Page root inflated once per holder; the adapter adds and removes it and matches pages to
         * holders by it.
         */
        public View viewContener;
        
        /**
         * The two layers swapped by visibility: showImage_phase holds the decoded image and
         * downloadImage_phase holds thumbnail and progress.
         */
        private RelativeLayout showImage_phase = null;
        
        private RelativeLayout downloadImage_phase = null;
        
        private ProgressBar mProgressbar;
        
        private TextView download_progress_text = null;
        
        private IDownloadThumbnailCallback mDownloadThumbnailCallback = null;
        
        private ICallback mDownloadCallback = null;
        
        /**
         * Thumbnail file path built from the owner and file id; the thumbnail download writes here
         * and loadThumbnailImage reads from here.
         */
        private String imgaeThumbnailPath;

        /**
         * Created by addBitmapToView and attached by addImageView; removeImageView sets it back to
         * null so the next load builds a fresh view.
         */
        ImageView contentImageView = null;
        
        /**
         * Placeholder view reused across failures and shown by showTempImageView.
         */
        ImageView tempImageView = null;
        
        /**
         * Download directory for this file, created on demand before a download starts.
         */
        private String mdmDriectory;
        
        private LayoutInflater mInflater;
        
        private Bitmap thumbnailBmp;
        
        private Bitmap imageBmp = null;
        
        private ImageView progress_image;
        
        private FileFolderInfo mFileFolderInfo;
        
        /**
         * The constructor order matters: views must exist before setLoadingViewParams runs, and
         * initRelatePath must set the file path before initDownloadState checks whether that file
         * exists.
         */
        public IMAGE_HOLDER(FileFolderInfo fileFolderInfo)
        {
            this.mFileFolderInfo = fileFolderInfo;
            mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            initContenerView();
            initNetHandlerCallback();
            initRelatePath();
            initDownloadState();
        }
        
        /**
         * Called by the adapter after an OutOfMemoryError while loading, so the page falls back to
         * its thumbnail or the placeholder.
         */
        public void ErrorOnLoad()
        {
            bindingThumbnailImage();
        }
        
        private void initDownloadState()
        {
            
            // A file counts as local only when it is present on disk and its transfer status is
            // finished; status 0 means network, and any other case leaves the state as it was.
            if (mdmTools.fileIsExist(this.getFilePath())
                    && mFileFolderInfo.getTransStatus() == FILE_IS_DOWNLOAD_FINISHED)
            {
                setImageState(ImageSourceState.LOAD_STATE_WHERE_LOCAL);
            }
            else if (mFileFolderInfo.getTransStatus() == 0)
            {
                setImageState(ImageSourceState.LOAD_STATE_WHERE_NETWORK);
            }
            
        }
        
        private void initRelatePath()
        {
            
            // An isInode of -1 selects the user's own download area keyed by owner id and file id;
            // any other value selects the share area keyed by ownerBy and iNodeId.
            if (mFileFolderInfo.getIsInode() == -1)
            {
                this.mdmDriectory = DirectoryUtil.generateDownloadDir(ImageViewActivity.this);
                this.setFilePath(DirectoryUtil.generateFileDownloadPath(ImageViewActivity.this,
                        mFileFolderInfo.getOwnerId(),
                        mFileFolderInfo.getId(),
                        mFileFolderInfo.getName()));
            }
            else
            {
                this.mdmDriectory = DirectoryUtil.generateShareDir(ImageViewActivity.this);
                this.setFilePath(DirectoryUtil.generateShareDownloadPath(ImageViewActivity.this,
                        mFileFolderInfo.getOwnerBy(),
                        mFileFolderInfo.getiNodeId(),
                        mFileFolderInfo.getName()));
            }
            
            // Unlike the file path, the thumbnail path always uses ownerBy and id, whatever the
            // isInode value.
            this.imgaeThumbnailPath = DirectoryUtil.genThumbnailFileFullName(ImageViewActivity.this,
                    mFileFolderInfo.getOwnerBy(),
                    mFileFolderInfo.getId(),
                    mFileFolderInfo.getName());
        }
        
        /**
         * Inflates the page at most once and caches its child views for the later show, hide and
         * progress calls.
         */
        private void initContenerView()
        {
            if (viewContener == null)
                viewContener = mInflater.inflate(R.layout.item_image_view, null);
            
            downloadImage_phase = (RelativeLayout)viewContener.findViewById(R.id.downloadImage_phase);
            mProgressbar = (ProgressBar)viewContener.findViewById(R.id.progress_bar);
            download_progress_text = (TextView)viewContener.findViewById(R.id.progress_text);
            progress_image = (ImageView)viewContener.findViewById(R.id.progress_image);
            
            showImage_phase = (RelativeLayout)viewContener.findViewById(R.id.showImage_phase);
            
            // 设置加载显示参数：
            setLoadingViewParams();
        }
        
        /**
         * Called when the pager destroys the page: it drops the image view and its bitmap
         * reference and returns the page to the loading layer, so a revisit loads again.
         */
        public void removeImageView()
        {
            if (contentImageView != null)
            {
                showImage_phase.removeView(contentImageView);
                contentImageView = null;
                imageBmp = null;
            }
            downloadImage_phase.setVisibility(View.VISIBLE);
            showImage_phase.setVisibility(View.INVISIBLE);
        }
        
        /**
         * Runs on the handler after a cache load succeeds; it shows the image only when the state
         * is memory, and otherwise falls back to the thumbnail.
         */
        public void addImageView()
        {
            if (this.getImageState() == PathHolder.ImageSourceState.LOAD_STATE_WHERE_MEMERY)
            {
                downloadImage_phase.setVisibility(View.INVISIBLE);
                showImage_phase.setVisibility(View.VISIBLE);
                
                if (contentImageView != null)
                {
                    LayoutParams params = null;
                    
                    // Small images are centered at their own size and others fill the page; on a
                    // 1080x1920 screen a 500x900 bitmap wraps (500<540, 900<960) while 600x900
                    // fills.
                    if (imageBmp.getWidth() < imageWidth * 0.5 && imageBmp.getHeight() < imageHeight * 0.5)
                    {
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    }
                    else
                    {
                        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    }
                    // Clearing first removes a placeholder or an earlier image view so that only
                    // one view is shown.
                    showImage_phase.removeAllViews();
                    showImage_phase.addView(contentImageView, params);
                }
            }
            else
            {
                contentImageView = null;
                bindingThumbnailImage();
            }
        }
        
        /**
         * Invoked when the cache reports the holder's bitmap destroyed, so the page shows progress
         * again until the next load.
         */
        private void resetUIView()
        {
            mProgressbar.setVisibility(View.VISIBLE);
            download_progress_text.setVisibility(View.VISIBLE);
            downloadImage_phase.setVisibility(View.VISIBLE);
            showImage_phase.setVisibility(View.INVISIBLE);
        }
        
        public void setLoadingViewParams()
        {
            ViewGroup.LayoutParams ps = progress_image.getLayoutParams();
            ps.height = THUMBNAIL_HEIGHT;
            ps.width = THUMBNAIL_WIDTH;
            progress_image.setLayoutParams(ps);
            progress_image.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        
        /**
         * Both callbacks only post messages, because the service may call them off the UI thread.
         */
        private void initNetHandlerCallback()
        {
            this.mDownloadThumbnailCallback = new IDownloadThumbnailCallback()
            {
                
                @Override
                public void onSuccess(String fileId)
                {
                    // Goes through updateThumbnail, which posts THUMBNAIL_UPDATA_VIEW rather than
                    // a download-success code.
                    updateThumbnail();
                }
                
                @Override
                public void onStart()
                {
                    Message msg = new Message();
                    msg.obj = IMAGE_HOLDER.this;
                    msg.what = THUMBNAIL_DOWNLOAD_START;
                    uiFreshHandler.sendMessage(msg);
                }
                
                @Override
                public void onProgress(int currentProgress, long currentSize, long maxSize)
                {
                }
                
                @Override
                public void onFailure(Throwable t)
                {
                    Message msg = new Message();
                    msg.obj = IMAGE_HOLDER.this;
                    msg.what = THUMBNAIL_DOWNLOAD_FAIL;
                    uiFreshHandler.sendMessage(msg);
                }
            };
            
            this.mDownloadCallback = new FileDownloadActivity.DownloadCallback()
            {
                
                @Override
                public void onSuccess()
                {
                    Message msg = new Message();
                    msg.obj = IMAGE_HOLDER.this;
                    msg.what = FILE_DOWNLOAD_SUCCESS;
                    uiFreshHandler.sendMessage(msg);
                }
                
                @Override
                public void onStart()
                {
                    Message msg = new Message();
                    msg.obj = IMAGE_HOLDER.this;
                    msg.what = FILE_DOWNLOAD_START;
                    uiFreshHandler.sendMessage(msg);
                }
                
                @Override
                public void onProgress(int currentProgress, long currentSize, long maxSize)
                {
                    
                    Message msg = new Message();
                    msg.obj = IMAGE_HOLDER.this;
                    msg.arg1 = currentProgress;
                    msg.what = FILE_DOWNLOAD_PROGRESS;
                    uiFreshHandler.sendMessage(msg);
                }
                
                @Override
                public void onFailure(Throwable t, int statusCode)
                {
                    Message msg = new Message();
                    msg.obj = IMAGE_HOLDER.this;
                    // The status code travels in arg1 and picks the toast shown by
                    // handleDownloadFail.
                    msg.arg1 = statusCode;
                    msg.what = FILE_DOWNLOAD_FAIL;
                    uiFreshHandler.sendMessage(msg);
                }
            };
        }
        
        /**
         * Only builds the ImageView; it is attached later by addImageView on the handler. A null
         * or recycled bitmap leaves contentImageView unchanged.
         */
        public void addBitmapToView(Bitmap bmp)
        {
            this.imageBmp = bmp;
            
            if (bmp != null && !bmp.isRecycled())
            {
                contentImageView = new ImageView(ImageViewActivity.this);
                contentImageView.setImageBitmap(imageBmp);
            }
        }
        
        /**
         * Refreshes authorization through Actions only while the service is bound; any exception
         * is ignored and the caller goes on to download.
         */
        private void getAuthorizationFromNetwork()
        {
            final Actions actions = new Actions(ImageViewActivity.this);
            
            if (mCloudDriveService != null)
            {
                try
                {
                    actions.smartUpdateAuthiorzation();
                }
                catch (Exception e)
                {
                }
            }
        }
        
        /**
         * Fills the application's owner id, authorization and service URL from stored settings,
         * but only when no authorization is set yet.
         */
        private void getAuthorizationFromLocal()
        {
            if (null == ShareDriveApplication.getInstance().getAuthorization())
            {
                ShareDriveApplication.getInstance().setWnerID(PublicTools.getOwnerId(ImageViewActivity.this));
                ShareDriveApplication.getInstance()
                        .setAuthorization(PublicTools.getAuthorization(ImageViewActivity.this));
                
                final SharedPreferences settings =
                        ImageViewActivity.this.getSharedPreferences("settings", Context.MODE_APPEND);
                // The server address is read from the "settings" preferences, with an empty string
                // when the key is absent.
                CommonClient.getInstance().setServiceURL(settings.getString("SERVER_ADDRESS", ""));
            }
        }
        
        /**
         * When isAuthiorzationGotoTimeout reports false, the authorization refresh and the
         * download run on a new thread; otherwise the local authorization is loaded and the
         * download starts on the calling thread.
         */
        private void loadImageFromNetwork()
        {
            if (!PublicTools.isAuthiorzationGotoTimeout(ImageViewActivity.this))
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            getAuthorizationFromNetwork();
                            initMdmEnverimentAndDownload();
                        }
                        catch (Exception e1)
                        {
                            LogUtil.e(TAG, "Download login exception");
                            e1.printStackTrace();
                        }
                    }
                }).start();
            }
            else
            {
                getAuthorizationFromLocal();
                initMdmEnverimentAndDownload();
            }
            
        }
        
        /**
         * Hands this holder to the image cache; results come back through imageLoader as
         * FILE_LOADDING_* messages.
         */
        private void loadImageFromLocalOrMemery()
        {
            imageCache.loadding(this);
        }
        
        /**
         * The target directory is created before the download; if the service is not bound yet
         * nothing is downloaded here, and onServiceConnected calls loadView again later.
         */
        private void initMdmEnverimentAndDownload()
        {
            if (!mdmTools.fileIsExist(mdmDriectory))
                mdmTools.createFilePath(mdmDriectory);
            
            if (mCloudDriveService != null)
            {
                doDownloadFile();
            }
            
        }
        
        /**
         * Only file names of an image type get a thumbnail.
         */
        private void loadThumbnail()
        {
            if (PublicTools.isFileType(mFileFolderInfo.getName(), Constant.IMAGE_TYPE))
            {
                try
                {
                    File thumBnail = new File(imgaeThumbnailPath);
                    
                    // Requests a download only when the thumbnail is missing and the service is
                    // bound, creating its parent folders first; in every other case the view is
                    // refreshed from whatever is at the path.
                    if (!thumBnail.exists() && mCloudDriveService != null)
                    {
                        if (!thumBnail.getParentFile().exists())
                        {
                            thumBnail.getParentFile().mkdirs();
                        }
                        mCloudDriveService.downloadThumbnailIcon(mFileFolderInfo.getOwnerBy(),
                                mFileFolderInfo.getId(),
                                imgaeThumbnailPath,
                                mDownloadThumbnailCallback);
                    }
                    else
                    {
                        updateThumbnail();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        
        /**
         * Posts to the handler so that decoding and binding happen on the UI thread, whichever
         * thread called this.
         */
        private void updateThumbnail()
        {
            Message msg = new Message();
            msg.obj = this;
            msg.what = THUMBNAIL_UPDATA_VIEW;
            uiFreshHandler.sendMessage(msg);
        }
        
        /**
         * Own files open by owner id, parent and file id with the current authorization; other
         * files open through openShareFile.
         */
        private void doDownloadFile()
        {
            if (mFileFolderInfo.getIsInode() == -1)
            {
                mCloudDriveService.openFile(ShareDriveApplication.getInstance().getWnerID(),
                        mFileFolderInfo.getParent(),
                        mFileFolderInfo.getId(),
                        ShareDriveApplication.getInstance().getAuthorization(),
                        mFileFolderInfo.getSize(),
                        getFilePath(),
                        mDownloadCallback,
                        mFileFolderInfo);
            }
            else
            {
                // Share owner falls back from sharedOwnerId to ownerBy, and is left empty when
                // both are null.
                String shareOwnerId = "";
                if (null != mFileFolderInfo.getSharedOwnerId())
                {
                    shareOwnerId = mFileFolderInfo.getSharedOwnerId();
                }
                else if (null != mFileFolderInfo.getOwnerBy())
                {
                    shareOwnerId = mFileFolderInfo.getOwnerBy();
                }
                String shareId;
                int isInode;
                // With an iNodeId the share is opened by that id and flag 0; without one, by the
                // file id and flag 1.
                if (null != mFileFolderInfo.getiNodeId())
                {
                    isInode = 0;
                    shareId = mFileFolderInfo.getiNodeId();
                }
                else
                {
                    isInode = 1;
                    shareId = mFileFolderInfo.getId();
                }
                mCloudDriveService.openShareFile(shareOwnerId,
                        mFileFolderInfo.getParent(),
                        shareId,
                        0L,
                        mFileFolderInfo.getSize(),
                        getFilePath(),
                        mDownloadCallback,
                        mFileFolderInfo,
                        isInode);
                
            }
        }
        
        /**
         * Entry point used when a page is instantiated or the service connects: local and memory
         * states go to the cache, and the network state fetches the thumbnail and the full file
         * together.
         */
        public void loadView()
        {
            switch (getImageState())
            {
                case LOAD_STATE_WHERE_LOCAL:
                    // 加载Image（Bitmap）
                    loadImageFromLocalOrMemery();
                    break;
                case LOAD_STATE_WHERE_MEMERY:
                    loadImageFromLocalOrMemery();
                    break;
                case LOAD_STATE_WHERE_NETWORK:
                    loadThumbnail();
                    loadImageFromNetwork();
                    break;
                default:
                    break;
            }
        }
        
        /**
         * Shows text such as "download:45%" next to the bar.
         */
        public void showProgress(String profix, int progress)
        {
            mProgressbar.setProgress(progress);
            download_progress_text.setText(profix + ":" + progress + "%");
        }
        
        public void hideProgress()
        {
            
            mProgressbar.setVisibility(View.INVISIBLE);
            download_progress_text.setVisibility(View.INVISIBLE);
        }
        
        // 绑定缩略图
        public void bindingThumbnailImage()
        {
            // Uses the decoded thumbnail when it is present and not recycled, and otherwise the
            // empty placeholder image.
            if (thumbnailBmp != null && !thumbnailBmp.isRecycled())
            {
                progress_image.setImageBitmap(thumbnailBmp);
            }
            else
            {
                progress_image.setImageResource(R.mipmap.empty_pic);
            }
        }
        
        /**
         * Decodes the thumbnail file; on OutOfMemoryError it shows the placeholder and keeps the
         * previous thumbnailBmp.
         */
        public void loadThumbnailImage()
        {
            try
            {
                thumbnailBmp = BitmapUtil.GetBitmap(imgaeThumbnailPath);
            }
            catch (OutOfMemoryError e)
            {
                progress_image.setImageResource(R.mipmap.empty_pic);
            }
        }
        
        /**
         * Hides the loading layer and shows a centered placeholder in the image layer in place of
         * the failed image.
         */
        public void proccessOnLoadImageFail()
        {
            LayoutParams params =
                    new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            downloadImage_phase.setVisibility(View.INVISIBLE);
            showTempImageView(params);
        }
        
        private void showTempImageView(LayoutParams params)
        {
            if (tempImageView == null)
            {
                tempImageView = new ImageView(ImageViewActivity.this);
            }
            tempImageView.setImageResource(R.mipmap.empty_pic);
            showImage_phase.removeAllViews();
            showImage_phase.addView(tempImageView, params);
        }
    }
    
    /**
     * Pages come straight from viewList, and the holder itself is the page key returned from
     * instantiateItem.
     */
    PagerAdapter pageAdapter = new PagerAdapter()
    {
        
        private int totalItems = 0;
        
        @Override
        public int getCount()
        {
            totalItems = viewList.size();
            return totalItems;
        }
        
        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes ViewPager treat every page as changed on notifyDataSetChanged
            // and recreate it.
            return POSITION_NONE;
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Matches because instantiateItem returns the holder whose viewContener it added.
            IMAGE_HOLDER temp = (IMAGE_HOLDER)arg1;
            if (temp != null && temp.viewContener == arg0)
                return true;
            else
                return false;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Removing the image drops its bitmap reference while the page is off screen, so
            // reloading starts again in instantiateItem.
            IMAGE_HOLDER imageholder = viewList.get(position);
            if (imageholder.viewContener != null)
            {
                imageholder.removeImageView();
                container.removeView(imageholder.viewContener);
            }
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            IMAGE_HOLDER temp = viewList.get(position);
            try
            {
                // The view is attached before loadView, so holders with a parent count as visible
                // in onServiceConnected.
                container.addView(temp.viewContener);
                temp.loadView();
            }
            catch (OutOfMemoryError e)
            {
                Log.e(TAG, "OUT OF MEMORY");
                temp.ErrorOnLoad();
            }
            return temp;
        }
        
    };
    
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        
        @Override
        public void onPageSelected(int position)
        {
        }
        
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }
        
        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
    };
    
    /**
     * Registered with the cache in initImageCache; each callback forwards the holder to
     * uiFreshHandler, except onDestoryed, which resets the view directly.
     */
    ImageCache.ImageLoader imageLoader = new ImageCache.ImageLoader()
    {
        
        @Override
        public void onBeforeLoad(PathHolder holder)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)holder;
            
            Message msg = new Message();
            msg.what = FILE_LOADDING_START;
            msg.obj = temp;
            uiFreshHandler.sendMessage(msg);
        }
        
        @Override
        public void onLoadding(PathHolder holder, int complete)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)holder;
            
            Message msg = new Message();
            msg.what = FILE_LOADDING_PROGRESS;
            msg.obj = temp;
            msg.arg1 = complete;
            uiFreshHandler.sendMessage(msg);
        }
        
        @Override
        public void onLoadSuccess(PathHolder holder, Bitmap bmp)
        {
            // The bitmap is wrapped in a view before the success message, so addImageView finds
            // contentImageView ready.
            IMAGE_HOLDER temp = (IMAGE_HOLDER)holder;
            temp.addBitmapToView(bmp);
            
            Message msg = new Message();
            msg.what = FILE_LOADDING_SUCCESS;
            msg.obj = temp;
            uiFreshHandler.sendMessage(msg);
        }
        
        @Override
        public void onLoadFail(PathHolder holder, Throwable e)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)holder;
            
            Message msg = new Message();
            msg.what = FILE_LOADDING_FAIL;
            msg.obj = temp;
            uiFreshHandler.sendMessage(msg);
        }
        
        @Override
        public void onDestoryed(PathHolder holder)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)holder;
            temp.resetUIView();
        }
    };
    
    /**
     * Created as a field, so it is bound to the looper of the thread that builds the activity;
     * every view change in this file goes through it.
     */
    Handler uiFreshHandler = new Handler()
    {
        
        @Override
        public void handleMessage(Message msg)
        {
            // Messages that arrive after the activity starts finishing are dropped, so no views
            // are touched during teardown.
            if (ImageViewActivity.this == null || ImageViewActivity.this.isFinishing())
                return;
            switch (msg.what)
            {
                case FILE_DOWNLOAD_START:
                    handleDownloadBegin(msg);
                    break;
                case FILE_DOWNLOAD_PROGRESS:
                    handleDownloadProccess(msg);
                    break;
                case FILE_DOWNLOAD_SUCCESS:
                    handleDownloadSuccess(msg);
                    break;
                case FILE_DOWNLOAD_FAIL:
                    handleDownloadFail(msg);
                    break;
                
                case THUMBNAIL_UPDATA_VIEW:
                    handleUpdateThumbnail(msg);
                    break;
                
                case THUMBNAIL_DOWNLOAD_START:
                    handleThumbnailLoadBegin(msg);
                    break;
                case THUMBNAIL_DOWNLOAD_PROGRESS:
                    break;
                case THUMBNAIL_DOWNLOAD_SUCCESS:
                    handleThumbnailLoadSuccess(msg);
                    break;
                case THUMBNAIL_DOWNLOAD_FAIL:
                    handleThumbnailLoadFail(msg);
                    break;
                
                case FILE_LOADDING_START:
                    handleFileIsLoadBegin(msg);
                    break;
                
                case FILE_LOADDING_PROGRESS:
                    handleFileIsLoadding(msg);
                    break;
                case FILE_LOADDING_SUCCESS:
                    handleFileLoadSuccess(msg);
                    break;
                
                case FILE_LOADDING_FAIL:
                    handleFileLoadFail(msg);
                    break;
                case FILELIST_LOAD_FROMDATABASE:
                    handleLoadFromDatabase(msg);
                    break;
                
                case FILE_LOAD_FROMLOCAL:
                    handleLoadFromLocal(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
        
        private void handleFileIsLoadBegin(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.showProgress("Loading", 0);
        }
        
        private void handleFileIsLoadding(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            int complete = msg.arg1;
            temp.showProgress("Loading", complete);
        }
        
        // Builds the pager's pages from the parent folder of selectItem, starting from the first
        // page of the list and using the user's sort settings.
        private void handleLoadFromDatabase(Message msg)
        {
            int location = 0;
            int index = 0;
            // 由父文件夹加载数据
            List<FileInfo> fileList = DAOFactory.instance(ImageViewActivity.this)
                    .getFileDao()
                    .getFileListPage(selectItem.getOwnerId(),
                            selectItem.getParent(),
                            index,
                            PublicTools.getDes(ImageViewActivity.this),
                            PublicTools.getOrderBy(ImageViewActivity.this));
            // index is 0 when passed as the page argument and is then reused as the loop counter.
            for (; index < fileList.size(); index++)
            {
                FileInfo tempInfo = fileList.get(index);
                if (tempInfo == null)
                    continue;
                
                // Files over 10444800 bytes are skipped silently; empty or negative sizes are
                // skipped with a toast.
                if (tempInfo.getSize() > 10444800L || tempInfo.getSize() <= 0)
                {
                    if (tempInfo.getSize() <= 0)
                    {
                        Toast.makeText(ImageViewActivity.this, "File bad,can't open!", Toast.LENGTH_SHORT).show();
                    }
                    continue;
                }
                
                // location counts only the holders added, so selectedItemIndex matches viewList;
                // with [a.txt, b.jpg, c.png] and c selected, the index becomes 1.
                if (PublicTools.isFileType(tempInfo.getName(), Constant.IMAGE_TYPE))
                {
                    IMAGE_HOLDER object = new IMAGE_HOLDER(tempInfo);
                    viewList.add(object);
                    if (tempInfo.getId().equals(selectItem.getId()))
                    {
                        selectedItemIndex = location;
                    }
                    location++;
                }
            }
            // The adapter is set only after viewList is filled; with no match the pager opens at
            // its first page.
            pager.setAdapter(pageAdapter);
            if (selectedItemIndex != -1)
            {
                pager.setCurrentItem(selectedItemIndex);
            }
            pager.setOnPageChangeListener(onPageChangeListener);
        }
        
        private void handleThumbnailLoadSuccess(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.loadThumbnailImage();
            temp.bindingThumbnailImage();
        }
        
        private void handleLoadFromLocal(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.loadImageFromLocalOrMemery();
        }
        
        private void handleThumbnailLoadFail(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.bindingThumbnailImage();
        }
        
        private void handleThumbnailLoadBegin(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.bindingThumbnailImage();
        }
        
        private void handleFileLoadFail(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.proccessOnLoadImageFail();
        }
        
        private void handleFileLoadSuccess(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.addImageView();
        }
        
        // Decodes the thumbnail from disk and binds it to the loading layer.
        private void handleUpdateThumbnail(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.loadThumbnailImage();
            temp.bindingThumbnailImage();
        }
        
        private void handleDownloadProccess(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.showProgress("download", msg.arg1);
        }
        
        // Marks the holder local and posts FILE_LOAD_FROMLOCAL, so the cache decodes the new file
        // on a later turn of the handler.
        private void handleDownloadSuccess(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.showProgress("download", 100);
            
            temp.setImageState(PathHolder.ImageSourceState.LOAD_STATE_WHERE_LOCAL);
            Message downMsg = new Message();
            downMsg.obj = temp;
            downMsg.what = FILE_LOAD_FROMLOCAL;
            uiFreshHandler.sendMessage(downMsg);
        }
        
        private void handleDownloadFail(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.bindingThumbnailImage();
            // A failure code of DOWNLOAD_CANCEL_SUCCESS_CODE shows no toast. Code 901 shows the
            // server-busy message and DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE shows the
            // too-large-for-local-cache message. Any other code is appended to the generic message,
            // for example "(500)".
            if (msg.arg1 != Constant.DOWNLOAD_CANCEL_SUCCESS_CODE)
            {
                if (msg.arg1 == 901)
                {
                    // 操作太频繁
                    Toast.makeText(getApplicationContext(), getString(R.string.loginwait_activity_server_busy),
                            Toast.LENGTH_SHORT).show();
                }
                else if (msg.arg1 == Constant.DOWNLOAD_FAIL_FILE_LARGERTHAN_CACHESIZE)
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.download_file_larger_than_local_cache),
                            Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.download_file_cache_fail) + "("
                            + msg.arg1 + ")", Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        private void handleDownloadBegin(Message msg)
        {
            IMAGE_HOLDER temp = (IMAGE_HOLDER)msg.obj;
            temp.showProgress("download", 0);
        }
    };
    
    /**
     * mdmTools and the cache are set before anything can build or load a holder, and the intent is
     * read before the list load that uses selectItem; the service binding finishes asynchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_view_image);
        mdmTools = FileManagerFactory.getFileManager(ImageViewActivity.this);

        initImageCache();
        getCloudDriveService();
        getResourceFromIntent();
        initUIView();
        initViewData();
        
    }
    
    /**
     * Sizes the bitmap cache from device memory and the screen, and connects its callbacks to
     * imageLoader.
     */
    private void initImageCache()
    {
        
        final WindowManager wm = this.getWindowManager();
        imageWidth = wm.getDefaultDisplay().getWidth();
        imageHeight = wm.getDefaultDisplay().getHeight();

        long availableMemSize = MemoryUtil.getDeviceAvailableMemory(this);
        // The cache gets 17/20 of the memory the device reports as available. For example,
        // 400,000,000 bytes available gives an allocSize of 340,000,000. The result is capped at
        // MAX_BITMAP_CACHE_SIZE.
        int allocSize = (int)Math.min(availableMemSize * 17 / 20, MAX_BITMAP_CACHE_SIZE);

        LogUtil.d(TAG, "alloc Size is: " + allocSize);

        imageCache = new ImageCache(this, allocSize, imageWidth, imageHeight);
        imageCache.setImageLoader(imageLoader);
        
    }
    
    /**
     * Releases the service binding and empties the bitmap cache before the activity goes away.
     */
    @Override
    protected void onDestroy()
    {
        unbindService(mServiceConnection);
        imageCache.evictAll();
        super.onDestroy();
    }
    
    private void initUIView()
    {
        pager = (ViewPager)findViewById(R.id.image_previse_conpent);
    }
    
    private void getResourceFromIntent()
    {
        Intent intent = getIntent();
        // Expects a "fileFolderInfo" extra holding a FileFolderInfo.
        selectItem = (FileFolderInfo)intent.getExtras().get("fileFolderInfo");
    }
    
    private void initViewData()
    {
        // Posted rather than called, so the database read and pager setup run after onCreate
        // finishes.
        uiFreshHandler.sendEmptyMessage(FILELIST_LOAD_FROMDATABASE);
    }
    
    /**
     * Binds CloudDriveService with action "tokenAlarm", creating it if needed; the binder gives
     * access to the service.
     */
    private void getCloudDriveService()
    {
        mServiceConnection = new ServiceConnection()
        {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
            }
            
            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                mCloudDriveService =
                        ((CloudDriveService.CenterShareDriveServiceServiceBinder)service).getService();
                // Downloads skipped before binding are retried here, but only for pages attached
                // to the pager and still in the network state.
                for (IMAGE_HOLDER holder : viewList)
                {
                    if (holder.viewContener != null && holder.viewContener.getParent() != null
                            && holder.getImageState() == PathHolder.ImageSourceState.LOAD_STATE_WHERE_NETWORK)
                    {
                        holder.loadView();
                    }
                }
            }
        };
        
        Intent intent = new Intent(this, CloudDriveService.class);
        intent.setAction("tokenAlarm");
        
        if (null != mServiceConnection)
        {
            bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    
}
