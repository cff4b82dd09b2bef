/*
 * Binds a list of UploadObject entries to rows, and each row shows a type icon, name, size,
 * progress bar and state text with buttons to start, stop or cancel that item's upload. getView
 * reuses one ViewItemHolder per row view, and initContentData refills the holder for the item at
 * that position. Along the way, rebindController moves the item's UploadController from the
 * previous holder to the current one. The controller finds the item's UploadTask in
 * UploadTaskManager and installs a callback whose events post messages to the holder's handler,
 * where the row is redrawn or removed through removeData.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.ControlInfo;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.operation.group.BasicItemOperation;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.List;

/**
 * The data list goes to the ListDisplayResolveAdapter base class, which also supplies getItem and
 * removeData used below.
 */
public class UploadTranslateAdapter extends
        ListDisplayResolveAdapter<UploadObject, BasicItemOperation<UploadObject>>
{
    /**
     * Used to inflate rows, as the handler's context and for every UploadTaskManager start, stop
     * and cancel call.
     */
    Context context;
    
    public UploadTranslateAdapter(Context context,
            List<UploadObject> datasList)
    {
        super(datasList);
        this.context = context;
    }
    
    /**
     * Recycled rows keep their holder in the view tag, so a layout is inflated only when
     * contentView is null. Every call rebinds, so a reused holder switches from its previous item
     * to the item at position.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent)
    {
        ViewItemHolder viewHolder;
        if (contentView == null)
        {
            viewHolder = new ViewItemHolder();
            contentView = viewHolder.inflateFromXML(parent);
            contentView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewItemHolder) contentView.getTag();
        }
        viewHolder.initContentData(position, getItem(position));
        return contentView;
    }
    
    /**
     * One holder per row view, keeping the row's child views and the item it shows now; mItemData
     * changes on each rebind.
     */
    public class ViewItemHolder
    {
        
        /**
         * Item bound now. The controller, the handler and the click listeners read it, and
         * thumbnail results naming another item are ignored.
         */
        private UploadObject mItemData;
        
        private ImageView typeImg;

        private ImageView operationImg;

        private TextView itemName,itemSize;

        private TextView itemState;
        
        private ProgressBar translateProgress;

        private View operationView;
        
        private View deleteView;         
        
        private View contentView;
        
        /**
         * Last thumbnail drawn in typeImg; it is recycled once a newer result for the same holder
         * replaces it.
         */
        private Bitmap catchBmp;

        private String iconPath;
        
        /**
         * attachToRoot is false so the ListView adds the row itself; itemSize is bound to the view
         * with id item_date_text and itemState to item_filelist_file_size.
         */
        public View inflateFromXML(ViewGroup parent)
        {
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.action_translate_list_item, parent,
                    false);
            
            typeImg = (ImageView) contentView
                    .findViewById(R.id.item_type_img);
            itemName = (TextView) contentView
                    .findViewById(R.id.item_name_text);
            itemSize = (TextView) contentView
                    .findViewById(R.id.item_date_text);
            itemState = (TextView) contentView
                    .findViewById(R.id.item_filelist_file_size);
            translateProgress = (ProgressBar) contentView
                    .findViewById(R.id.translate_item_progress);
            // Max of 100 lets progress values be read as percentages, e.g. a value of 37 fills 37
            // of 100 steps.
            translateProgress.setMax(100);
            operationView = contentView
                    .findViewById(R.id.operation_clickable);
            operationImg = (ImageView) contentView
                    .findViewById(R.id.item_operation_item_img);
            deleteView = contentView.findViewById(R.id.delete_clickable);
            return contentView;
        }
        
        
        /**
         * rebindController must run first: getTypeImgeID reads mItemData for image files, and
         * updateItemExtendsInfo reads the new item's status and may overwrite the percent text set
         * just below.
         */
        public void initContentData(int position, UploadObject itemData)
        {
            rebindController(itemData);
            typeImg.setImageResource(getTypeImgeID(itemData
                    .getName()));
            itemName.setText(itemData.getName());
            itemSize.setText(PublicTools.changeBKM(String
                    .valueOf(itemData.getSize())));
            // Status 0 clears this text and statuses 1, 4, 6 and 7 replace it with a string
            // resource; only statuses 2 and 3 keep a percentage.
            itemState.setText(itemData.getCurrentPaogress() + "%");
            translateProgress.setProgress((int)itemData.getCurrentPaogress());
            updateItemExtendsInfo();
            
            //Add listener
            deleteView.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View arg0)
                {
                    // Cancel both cancels the task and posts the delete message itself, so the row
                    // is removed without waiting for onCanceled.
                    getController().cancelTranslateTask();
                }
            });
            
            operationView.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View arg0)
                {
                    changeTaskState();
                }
            });
            
        }

        /**
         * The cast holds because rebindController stores an UploadController on every non-null
         * item it binds, before any click can reach this row.
         */
        private UploadController getController()
        {
            return (UploadController) mItemData.getControlInfo();
        }

        /**
         * Tests the name against the extension groups in the order written, and the first match
         * wins; rar and zip share one icon, and names matching no group get default_file_icon.
         */
        private int getTypeImgeID(String ItemName)
        {
            int typeImgResId;
            if (PublicTools.isFileType(ItemName, Constant.WORD_TYPE))
            {
                typeImgResId = R.mipmap.doc;
            }
            else if (PublicTools.isFileType(ItemName, Constant.PPT_TYPE))
            {
                typeImgResId = R.mipmap.ppt;
            }
            else if (PublicTools.isFileType(ItemName, Constant.IMAGE_TYPE))
            {
                typeImgResId = R.mipmap.empty_pic;
                // if it is image file
                try {
                    // For images the generic icon shows at once, and the file at the local path is
                    // decoded later through message REQUEST_THUMBNAIL_INLOCAL.
                    iconPath =  mItemData.getLoctPath();
                    // Posting rather than decoding here lets the bind return at once; mItemData
                    // rides as obj so the decoded result can later be matched to the item.
                    Message msg_download = new Message();
                    msg_download.what = MessageCode.REQUEST_THUMBNAIL_INLOCAL;
                    msg_download.obj = mItemData;
                    handler.sendMessage(msg_download);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (PublicTools.isFileType(ItemName, Constant.RAR_TYPE))
            {
                typeImgResId = R.mipmap.rar;
            }
            else if (PublicTools.isFileType(ItemName, Constant.ZIP_TYPE))
            {
                typeImgResId = R.mipmap.rar;
            }
            else if(PublicTools.isFileType(ItemName, Constant.VIDEO_TYPE))
            {
                typeImgResId = R.mipmap.video;
            }
            else if(PublicTools.isFileType(ItemName, Constant.MUSIC_TYPE))
            {
                typeImgResId = R.mipmap.music;
            }
            else if(PublicTools.isFileType(ItemName, Constant.TXT_TYPE))
            {
                typeImgResId = R.mipmap.txt;
            }
            else if(PublicTools.isFileType(ItemName, Constant.PDF_TYPE))
            {
                typeImgResId = R.mipmap.pdf;
            }
            else if(PublicTools.isFileType(ItemName, Constant.EXCEL_TYPE))
            {
                typeImgResId = R.mipmap.excel;
            }
            
            else
            {
                typeImgResId = R.mipmap.default_file_icon;
            }
            return typeImgResId;
        }
        
     
        /**
         * The old item's controller is detached first; otherwise its task callback would keep
         * redrawing this row after it shows another item. The controller is then reused or
         * created, pointed at this holder, and stored back on the item, where setViewHolder also
         * reattaches the task callback.
         */
        private void rebindController(UploadObject itemData)
        {
            if (mItemData != null)
            {
                UploadController tempControl = (UploadController) mItemData
                        .getControlInfo();
                if (tempControl != null)
                {
                    tempControl.setViewHolder(null);
                }
            }
            
            mItemData = itemData;
            if (mItemData != null)
            {
                UploadController tempControl = (UploadController) mItemData
                        .getControlInfo();
                if (tempControl == null)
                {
                    tempControl = new UploadController();
                }
                tempControl.setViewHolder(this);
                mItemData.setControlInfo(tempControl);
            }
        }
        
        /**
         * Message codes: REQUEST_THUMBNAIL_INLOCAL decodes the thumbnail, 115 shows it,
         * ITEM_UPDATA_EXTENDS_VIEW refreshes the state, ITEM_DELETE_EXTENDS_VIEW removes the item,
         * and others go to the base handler.
         */
        private ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler()
        {
            // Supplies the adapter's context to the ClientExceptionRelateHandler base class.
            @Override
            public Context getContext()
            {
                return context;
            }
            
            @Override
            public void handleMessage(final android.os.Message msg)
            {
                switch (msg.what)
                {
                    // load the thumbnail in the background
                    case MessageCode.REQUEST_THUMBNAIL_INLOCAL:
                        // The item is read from the message, not from mItemData, so the decode
                        // targets the item that asked even if the holder is rebound meanwhile.
                        final Object item = msg.obj;
                        final String path = ((UploadObject) item).getLoctPath();
                        // Each request starts its own thread. If anything throws, no message is
                        // posted, and the generic icon from getTypeImgeID stays.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogUtil.i(TAG, "thumb path: " + path);
                                    // BitmapFactory.decodeFile returns null when the file can't be
                                    // decoded; the null is still posted and handled by the
                                    // default-image branch below.
                                    Bitmap imgBitmap = BitmapFactory.decodeFile(path);
                                    ShareDriveApplication.getInstance().addCloudBitmaps(imgBitmap);
                                    Message message = new Message();
                                    message.what = UiConstant.UPDATE_TYPE_ICON;
                                    message.obj = new Object[] {item, imgBitmap};
                                    handler.sendMessage(message);
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                        break;
                    // show the loaded thumbnail
                    case UiConstant.UPDATE_TYPE_ICON:
                        Object[] result = (Object[]) msg.obj;
                        // Reference comparison: if the holder was rebound while the thread ran,
                        // e.g. from a photo to a document, the photo's bitmap is dropped here.
                        if (result[0] != mItemData)
                        {
                            break;
                        }
                        Bitmap curBmp = (Bitmap) result[1];
                        Bitmap preBitmap = catchBmp;
                        if (curBmp != null)
                        {
                            catchBmp = curBmp;
                            typeImg.setImageBitmap(catchBmp);
                        }
                        else
                        {
                            LogUtil.e(TAG, "bitmap is null, show default img...");
                            typeImg.setImageResource(R.mipmap.empty_pic);
                        }
                        // The previous bitmap is recycled only after the ImageView has been given
                        // the new bitmap or the empty_pic resource, so it is no longer shown when
                        // recycled.
                        if (preBitmap != null && !preBitmap.isRecycled())
                        {
                            preBitmap.recycle();
                        }
                        break;
                    // refresh the item state
                    case UiConstant.ITEM_UPDATA_EXTENDS_VIEW:
                        updateItemExtendsInfo();
                        break;
                    
                    // remove the item from the list
                    case UiConstant.ITEM_DELETE_EXTENDS_VIEW:
                        // Removal happens here, on the handler, so it never runs inside a bind or
                        // a task callback.
                        removeData((UploadObject) msg.obj);
                        break;
                    
                   
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };

        /**
         * Maps the item's status to bar, button icon and text: statuses 0 and 4 show play, 1, 2
         * and 3 show pause, and 6 shows retry. Status 5 only posts removal, leaving the views as
         * they were. For example, status 2 with progress 42 gives a bar at 42 and the text 42%.
         */
        private void updateItemExtendsInfo()
        {
            switch (mItemData.getTransStatus())
            {
                    case 0:
                        translateProgress.setProgress(getProgress());
                        operationImg
                                .setImageResource(R.mipmap.ic_stat_play);
                        itemState.setText("");
                        break;
                    case 1:
                        translateProgress.setProgress(getProgress());
                        operationImg
                                .setImageResource(R.mipmap.ic_stat_pause);
                        itemState.setText(R.string.translate_task_waitting);
                        break;
                    case 2:
                        translateProgress.setProgress(getProgress());
                        operationImg
                                .setImageResource(R.mipmap.ic_stat_pause);
                        itemState.setText(getProgress() + "%");
                        break;
                    case 3:
                        translateProgress.setProgress(getProgress());
                        operationImg
                                .setImageResource(R.mipmap.ic_stat_pause);
                        itemState.setText(getProgress() + "%");
                        break;
                    case 4:
                        translateProgress.setProgress(getProgress());
                        operationImg
                                .setImageResource(R.mipmap.ic_stat_play);
                        itemState.setText(R.string.translate_task_stoped);
                        break;
                    case 5:
                        // Removal is posted rather than done inline, so it runs after the current
                        // bind or message has finished.
                        handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, mItemData).sendToTarget();
                        break;
                    case 6:
                        translateProgress.setProgress(getProgress());
                        operationImg
                                .setImageResource(R.mipmap.ic_stat_retry);
                        itemState.setText(R.string.translate_task_failure);
                        break;
                   case 7:
                       // The bar is forced to full here rather than read from the item, and the
                       // row is then removed through message ITEM_DELETE_EXTENDS_VIEW.
                       translateProgress.setProgress(100);
                       operationImg
                               .setImageResource(R.mipmap.ic_stat_pause);
                       itemState.setText(R.string.translate_task_success);
                       handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, mItemData).sendToTarget();
                       break;
                    
                  default:
                      LogUtil.e(TAG, "error translate state");
                      break;
            }
        }
 
        
        /**
         * The action follows the icon drawn for each status: play statuses 0 and 4 and retry
         * status 6 start the task, pause statuses 1, 2 and 3 stop it, and 5 and 7 do nothing.
         */
        public void changeTaskState()
        {
            UploadController controller = getController();
            switch(mItemData.getTransStatus())
            {
                case 0:
                    controller.startTranslateTask();
                    break;
                case 1:
                    controller.stopTranslateTask();
                    break;
                case 2:
                    controller.stopTranslateTask();
                    break;
                case 3:
                    controller.stopTranslateTask();
                    break;
                case 4:
                    controller.startTranslateTask();
                    break;
                case 5:
                    
                    break;
                case 6:
                    controller.startTranslateTask();
                    break;
                 case 7:
                     break;
                default:
                    LogUtil.e(TAG, "error translate state");
                    break;
            }
        }
        
        private int getProgress()
        {
            // The int cast gives the whole number used by both the bar and the percent text.
            return (int) mItemData.getCurrentPaogress();
        }
        
     
       
      }
    
    /**
     * Lives on the UploadObject as its ControlInfo, so it outlasts row views. It links the item's
     * upload task to whichever holder shows the item now, and viewHolder is null while no row
     * shows it.
     */
    class UploadController extends ControlInfo
    {
        ViewItemHolder viewHolder = null;
        
        UploadTask uploadTask = null;
        
        /**
         * Each non-null holder triggers a fresh task lookup by the bound item and installs this
         * controller's callback. Passing null only clears the link, so later callback events reach
         * notifyChange and do nothing.
         */
        public void setViewHolder(ViewItemHolder viewHolder)
        {
            this.viewHolder = viewHolder;
            if (this.viewHolder != null)
            {
                uploadTask = UploadTaskManager.getTask(viewHolder.mItemData);
                if (uploadTask != null)
                {
                    uploadTask.setCallback(callback);
                }
                else
                {
                    LogUtil.e(TAG, "current task not include in downloadTaskManager!");
                }
            }
            else
            {
                LogUtil.e(TAG, "viewHolder is null instance!");
            }
        }
        
        /**
         * Every event posts ITEM_UPDATA_EXTENDS_VIEW so the row redraws from the item's current
         * status; success and cancel also post row removal.
         */
        IUploadCallback callback = new IUploadCallback()
        {
            @Override
            public void onStart()
            {
                notifyChange();
            }
            
            @Override
            public void onFailure(Throwable t)
            {
                notifyChange();
            }
            
            @Override
            public void onSuccess(FileInfoResponseV2 successItem)
            {
                notifyChange();
                if (viewHolder != null)
                {
                    viewHolder.handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, viewHolder.mItemData).sendToTarget();
                }
            }
            
            @Override
            public void onProgress(int currentProgress, long currentSize, long maxSize)
            {
                notifyChange();
            }
            
            @Override
            public void onStop()
            {
                notifyChange();
            }
            
            @Override
            public void onCanceled()
            {
                notifyChange();
                if (viewHolder != null)
                {
                    viewHolder.handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, viewHolder.mItemData).sendToTarget();
                }
            }
            
            @Override
            public void onDettach()
            {
                notifyChange();
            }
        };
        
        /**
         * Stopping and starting go through UploadTaskManager keyed by the bound item; with no
         * holder they only log.
         */
        public void stopTranslateTask()
        {
            if (viewHolder != null)
            {
               UploadTaskManager.stopTask(context,viewHolder.mItemData);
            }
            else
            {
                LogUtil.e(TAG, "viewHolder is null instance!");
            }
        }
        
        public void startTranslateTask()
        {
            if(viewHolder != null) 
            {
                UploadTaskManager.startTask(context,viewHolder.mItemData);
            }
            else 
            {
                LogUtil.e(TAG, "viewHolder is null instance!");
            }
        }
        
        /**
         * Only a flag message is sent; the handler then reads status and progress from mItemData
         * when it runs.
         */
        @Override
        public void notifyChange()
        {
            if(viewHolder != null)
            {
               viewHolder.handler.sendEmptyMessage(UiConstant.ITEM_UPDATA_EXTENDS_VIEW);
            }
           
        }
        
        /**
         * Requires a bound holder: both the item to cancel and the handler that removes the row
         * come from it.
         */
        public void cancelTranslateTask()
        {
            if(viewHolder != null)
            {
                UploadTaskManager.cancelTask(context,viewHolder.mItemData);
                viewHolder.handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, viewHolder.mItemData).sendToTarget();
            }
            else 
            {
                LogUtil.e(TAG, "viewHolder is null instance!");
            }
        }
    }
}
