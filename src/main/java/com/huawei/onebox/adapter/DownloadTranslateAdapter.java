/*
 * Shows a list of download tasks, one row each, with a type icon or image thumbnail, name, size,
 * progress bar and state label, and lets the user start, stop, retry or cancel the task from its
 * row. Each DownloadObject keeps a DownloadController as its control info; the controller
 * remembers the one holder currently showing that object and registers its callback on the
 * matching DownloadTask from DownloadTaskManager. The callback only posts messages to the bound
 * holder's handler, which either reruns updateItemExtendsInfo or removes the item. Binding goes
 * getView, initContentData, rebindController, and the rebind detaches the holder from its previous
 * object first, so a recycled row stops receiving updates for an item it no longer shows. Image
 * thumbnails load asynchronously and are dropped if the row was rebound before they arrive.
 */
package com.huawei.onebox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.actions.ThumbnailAction;
import com.huawei.onebox.callback.ICallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.ControlInfo;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.operation.group.BasicItemOperation;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.svn.sdk.fsm.SvnFile;
import com.huawei.svn.sdk.fsm.SvnFileInputStream;

import java.io.IOException;
import java.util.List;

public class DownloadTranslateAdapter extends ListDisplayResolveAdapter<DownloadObject, BasicItemOperation<DownloadObject>>{
	
	public DownloadTranslateAdapter(Context context, List<DownloadObject> datasList) {
		super(datasList);
		this.context = context;
	}
	/**
	 * Used to inflate rows, to pass to DownloadTaskManager, to build thumbnail paths and as the
	 * context returned by both handlers.
	 */
	Context context; 
	
	/**
	 * A recycled row keeps its ViewItemHolder in the view tag, and initContentData runs on every
	 * call so the reused holder is rebound to the item now at this position.
	 */
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewItemHolder viewHolder;
		if(null == contentView) {
			viewHolder = new ViewItemHolder();
			contentView = viewHolder.inflateFromXML(parent);
			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewItemHolder) contentView.getTag();
		}
		
		viewHolder.initContentData(position, getItem(position));
		return contentView;
	}
	
	/**
	 * a controller class that controls the view holder (only one) bound to a download task
	 */
	class DownloadController extends ControlInfo {
		/**
		 * viewHolder is null whenever no row shows this item, and every action below needs it
		 * because the item is read through it; downloadTask is looked up again at each bind.
		 */
		ViewItemHolder viewHolder = null;
		DownloadTask downloadTask = null;
		
		/**
		 * Passing null unbinds, so notifyChange and the callback stop reaching any row, though the
		 * task keeps this controller's callback. Binding a holder looks up the task by the item's
		 * id and points its callback here; if the manager has no such task, it is logged and no
		 * progress updates will reach the row.
		 */
		public void setViewHolder(ViewItemHolder mviewHolder) {
			viewHolder = mviewHolder;
			if(null != viewHolder) {
				downloadTask = DownloadTaskManager.getTask(viewHolder.mItemData.getId());
				if(null != downloadTask) {
					downloadTask.setCallback(callback);
				} else {
					LogUtil.e(TAG, "current task not include in downloadTaskManager!");
				}
			} else {
				LogUtil.e(TAG, "viewHolder is null instance!");
			}
		}
		
		/**
		 * Stopping, starting and cancelling all go through DownloadTaskManager with the bound
		 * item, not through downloadTask directly.
		 */
		public void stopTranslateTask() {
			if(null != viewHolder) {
				DownloadTaskManager.stopTask(context, viewHolder.mItemData);
			} else {
				LogUtil.e(TAG, "view holder is null!");
			}
		}
		
		
		public void startTranslateTask() {
			if(null != viewHolder) {
				DownloadTaskManager.startTask(context, viewHolder.mItemData);
			} else {
				LogUtil.e(TAG, "view holder is null!");
			}
		}
		
		/**
		 * The refresh goes through the holder's handler as message ITEM_UPDATA_EXTENDS_VIEW instead of
		 * touching views from the task callback. With no holder bound, the change is dropped and picked
		 * up at the next bind.
		 */
		@Override
		public void notifyChange() {
			if(null != viewHolder) {
				viewHolder.handler.sendEmptyMessage(UiConstant.ITEM_UPDATA_EXTENDS_VIEW);
			}
			
		}
		
		/**
		 * a call back used to follow the translate state
		 */
		ICallback callback = new ICallback() {
			
			@Override
			public void onStart() {
				notifyChange();
			}
			
			@Override
			public void onFailure(Throwable error, int statusCode) {
				notifyChange();
				
			}
			
			// Success and cancel also post ITEM_DELETE_EXTENDS_VIEW, which removes the row's item from the list.
			@Override
			public void onSuccess() {
				notifyChange();
				if(null != viewHolder) {
					viewHolder.handler.sendMessage(viewHolder.handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, viewHolder.mItemData));
				}
			}
			
			@Override
			public void onProgress(int totalProgressNum, long cureentProgressSize, long totalFileSize) {
				// The reported numbers are ignored; the row reads progress from the item itself
				// when it redraws.
				notifyChange();
				
			}
			
			@Override
			public void onStop() {
				notifyChange();
			}
			
			@Override
			public void onCanceled() {
				notifyChange();
				if(null != viewHolder) {
					viewHolder.handler.sendMessage(viewHolder.handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, viewHolder.mItemData));
				}
			}

            @Override
            public void onDettach() {
                notifyChange();
            }
		};
		

		/**
		 * cancel the download task
		 */
		public void cancelTranslateTask() {
			// The row is removed at once rather than waiting for onCanceled, which posts
			// ITEM_DELETE_EXTENDS_VIEW as well.
			if(null != viewHolder) {
				DownloadTaskManager.cancelTask(context, viewHolder.mItemData);
				viewHolder.handler.sendMessage(viewHolder.handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, viewHolder.mItemData));
					
			} else {
				LogUtil.e(TAG, "current task not include in downloadTaskManager!");
			}
		}
	}
    /**
     * One holder per inflated row; it owns the row's views, the item it currently shows, the last
     * thumbnail bitmap and the handler that all updates for this row pass through.
     */
    public class ViewItemHolder{
        private ImageView typeImg;
        private TextView itemName;
        private TextView itemSize;
        private TextView itemState;
        private ProgressBar translateProgress;
        private ImageView operationImg;
        private View operationView;
        private View deleteView;
        private View contentView;
        private DownloadObject mItemData;
        /**
         * The thumbnail bitmap currently shown, kept so it can be recycled when a newer one
         * replaces it.
         */
        private Bitmap catchBmp;
        /**
         * Set by getTypeImgeID for image items and read later by the decoding thread.
         */
        private String iconPath;
        
        public View inflateFromXML(ViewGroup parent){
        	contentView = LayoutInflater.from(context).inflate(
                    R.layout.action_translate_list_item, parent, false);
            typeImg = (ImageView)contentView.findViewById(R.id.item_type_img);
            itemName = (TextView)contentView.findViewById(R.id.item_name_text);
            itemSize = (TextView)contentView.findViewById(R.id.item_date_text);
            itemState = (TextView)contentView.findViewById(R.id.item_filelist_file_size);
            translateProgress = (ProgressBar)contentView.findViewById(R.id.translate_item_progress);
            // The bar is capped at 100, so getProgress is treated as a percentage; the success
            // state sets it straight to 100.
            translateProgress.setMax(100);
            operationView = contentView.findViewById(R.id.operation_clickable);
            operationImg = (ImageView)contentView.findViewById(R.id.item_operation_item_img);
            deleteView = contentView.findViewById(R.id.delete_clickable);
            return contentView;
        }


        /**
         * rebindController must run first because getTypeImgeID and updateItemExtendsInfo both
         * read mItemData; the click listeners look the controller up at click time, so they always
         * act on the item bound at that moment.
         */
        public void initContentData(int position, DownloadObject itemData) {
            rebindController(itemData);
            
            typeImg.setImageResource(getTypeImgeID(itemData.getFileName()));
            itemName.setText(itemData.getFileName());
            itemSize.setText(PublicTools.changeBKM(String.valueOf(itemData.getFileSize())));
            updateItemExtendsInfo();
            deleteView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					getController().cancelTranslateTask();
				}
			});
            
            operationView.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View arg0) {
    				changeTaskState();
    			}
    		});
        }
        
        /**
         * The cast relies on rebindController having stored a DownloadController on the item
         * during this bind.
         */
        private DownloadController getController() {
        	return (DownloadController)mItemData.getControlInfo();
        }
        
        /**
         * Captures the item at request time so thumbnail messages that arrive after the row was
         * rebound are discarded. Example: the row shows A and asks for its thumbnail, then is
         * rebound to B; when UPDATE_TYPE_ICON comes back, requested is A but mItemData is B, so
         * A's picture never lands in B's row. Other message codes are forwarded unchanged.
         */
        private ClientExceptionRelateHandler newThumbnailHandler() {
        	final DownloadObject requested = mItemData;
        	return new ClientExceptionRelateHandler() {
        		@Override
        		public Context getContext() {
        			return context;
        		}
        		
        		@Override
        		public void handleMessage(Message msg) {
        			if ((msg.what == MessageCode.REQUEST_THUMBNAIL_INLOCAL || msg.what == UiConstant.UPDATE_TYPE_ICON) && requested != mItemData) {
        				return;
        			}
        			handler.handleMessage(msg);
        		}
        	};
        }
        
        /**
         * Returns the icon resource for the file name; the first matching type wins, ZIP and RAR
         * share one icon, and the initial -1 is overwritten by every branch. For images it also
         * starts loading the thumbnail as a side effect.
         */
        private int getTypeImgeID(String ItemName) {
            int typeImgResId = -1;
            if (PublicTools.isFileType(ItemName, Constant.WORD_TYPE)) {
                typeImgResId = R.mipmap.doc;
            }else if(PublicTools.isFileType(ItemName, Constant.PPT_TYPE)){
            	typeImgResId = R.mipmap.ppt;
            }else if (PublicTools.isFileType(ItemName, Constant.IMAGE_TYPE)) {
                // For images the placeholder is returned at once. The real thumbnail arrives later
                // through this holder's handler, either via REQUEST_THUMBNAIL_INLOCAL when the file
                // is already on disk or from ThumbnailAction after it downloads the file.
                typeImgResId = R.mipmap.empty_pic;
                Message msg_download = new Message();
                try {
                	// The thumbnail path is built from the owner, id and file name; any exception
                	// here is printed and the placeholder simply stays.
                	iconPath = DirectoryUtil.genThumbnailFileFullName(context, mItemData.getOwnerBy(), mItemData.getId(), mItemData.getFileName());
                	ClientExceptionRelateHandler thumbHandler = newThumbnailHandler();
                	SvnFile thumBnail = new SvnFile(iconPath);
                	// A missing thumbnail file is handed to ThumbnailAction with the target path
                	// and the guarded handler; an existing one is decoded through
                	// REQUEST_THUMBNAIL_INLOCAL.
                	if (!thumBnail.exists()) {
                		new ThumbnailAction().downloadThumbnailIcon(context, mItemData.getOwnerBy(), mItemData.getId(),
                				iconPath, thumbHandler);
                	}else {
                		msg_download.what = MessageCode.REQUEST_THUMBNAIL_INLOCAL;
                		thumbHandler.sendMessage(msg_download);
                	}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (PublicTools.isFileType(ItemName, Constant.RAR_TYPE)) {
                typeImgResId = R.mipmap.rar;
            } else if (PublicTools.isFileType(ItemName, Constant.ZIP_TYPE)) {
                typeImgResId = R.mipmap.rar;
            } else if (PublicTools.isFileType(ItemName, Constant.VIDEO_TYPE)) {
                typeImgResId = R.mipmap.video;
            } else if (PublicTools.isFileType(ItemName, Constant.MUSIC_TYPE)) {
                typeImgResId = R.mipmap.music;
            } else if (PublicTools.isFileType(ItemName, Constant.TXT_TYPE)) {
                typeImgResId = R.mipmap.txt;
            } else if (PublicTools.isFileType(ItemName, Constant.PDF_TYPE)) {
                typeImgResId = R.mipmap.pdf;
            } else if (PublicTools.isFileType(ItemName, Constant.EXCEL_TYPE)) {
                typeImgResId = R.mipmap.excel;
            } else {
                typeImgResId = R.mipmap.default_file_icon;
            }
            return typeImgResId;
        }
        
        /**
         * Keeps the rule that an item's controller points at one holder at most. Example: holder H
         * showed A and is now given B; A's controller is set to null, then B's controller, created
         * if B has none yet, is set to H and stored on B so later binds reuse it.
         */
        private void rebindController(DownloadObject itemData) {
        	if(null != mItemData) {
        		DownloadController tempControl = (DownloadController) mItemData.getControlInfo();
        		if(null != tempControl) {
        			tempControl.setViewHolder(null);
        		}
        	}
        	mItemData = itemData;
            if(null != mItemData) {
            	DownloadController tempControl = (DownloadController) mItemData.getControlInfo();
            	if(null == tempControl) {
            		tempControl = new DownloadController();
            	}
        		tempControl.setViewHolder(this);
        		mItemData.setControlInfo(tempControl);
        	}
        }
        
        /**
         * Maps the item's transfer status to the bar, the action icon and the label. Statuses 0
         * and 4 show play, 1 to 3 and 7 show pause, 6 shows retry; 2 and 3 print the percentage,
         * e.g. progress 42 gives "42%". Status 5 only removes the item, and 7 shows success at 100
         * before removing it.
         */
        private void updateItemExtendsInfo() {
        	switch(mItemData.getTransStatus()) {
        	case 0 : {
        		translateProgress.setProgress(getProgress());
                operationImg.setImageResource(R.mipmap.ic_stat_play);
                itemState.setText("");
        		break;
        	}
        	case 1 : {
        		 translateProgress.setProgress(getProgress());
                 operationImg.setImageResource(R.mipmap.ic_stat_pause);
                 itemState.setText(R.string.translate_task_waitting);
        		break;
        	}
        	case 2 : {
        		 translateProgress.setProgress(getProgress());
                 operationImg.setImageResource(R.mipmap.ic_stat_pause);
                 itemState.setText(getProgress()+"%");
        		break;
        	}
        	case 3 : {
        		 translateProgress.setProgress(getProgress());
                 operationImg.setImageResource(R.mipmap.ic_stat_pause);
                 itemState.setText(getProgress()+"%");
        		break;
        	}
        	case 4 : {
        		 translateProgress.setProgress(getProgress());
                 operationImg.setImageResource(R.mipmap.ic_stat_play);
                 itemState.setText(R.string.translate_task_stoped);
        		break;
        	}
        	case 5 : {
        		//remove this item from the list
        		handler.sendMessage(handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, mItemData));
        		break;
        	}
        	case 6 : {
        		 translateProgress.setProgress(getProgress());
                 operationImg.setImageResource(R.mipmap.ic_stat_retry);
                 itemState.setText(R.string.translate_task_failure);
        		break;
        	}
        	case 7 : {
        		translateProgress.setProgress(100);
                 operationImg.setImageResource(R.mipmap.ic_stat_pause);
                 itemState.setText(R.string.translate_task_success);
                 handler.sendMessage(handler.obtainMessage(UiConstant.ITEM_DELETE_EXTENDS_VIEW, mItemData));
        		break;
        	}
        	default:{
        		LogUtil.e(TAG, "error translate state");
        	}
        	}
        }
        
        /**
         * The action follows the icon drawn by updateItemExtendsInfo: play (0, 4) and retry (6)
         * start the task, pause (1, 2, 3) stops it, and 5 and 7 do nothing. Unknown codes are only
         * logged.
         */
        public void changeTaskState() {
        	
        	DownloadController controller = getController();
        	
        	switch(mItemData.getTransStatus()) {
        	case 0 : {
        		//start translate task
        		controller.startTranslateTask();
        		break;
        	}
        	case 1 : {
        		//stop translate task
        		controller.stopTranslateTask();
        		break;
        	}
        	case 2 : {
        		//stop translate task
        		controller.stopTranslateTask();
        		break;
        	}
        	case 3 : {
        		//stop translate task
        		controller.stopTranslateTask();
        		break;
        	}
        	case 4 : {
        		//restart translate task
        		controller.startTranslateTask();
        		break;
        	}
        	case 5 : {
        		break;
        	}
        	case 6 : {
        		//retry translate task
        		controller.startTranslateTask();
        		break;
        	}
        	case 7 : {
                //nothing to do
                break;
        	}
        	default:{
        		LogUtil.e(TAG, "error translate state");
        	}
        	}

        }
        
        /**
         * Every redraw and removal for this row is funnelled through this handler; codes it does
         * not handle go to the superclass.
         */
        private ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler() {
			
			@Override
			public Context getContext() {
				return context;
			}
			
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				//load the local thumbnail
				case MessageCode.REQUEST_THUMBNAIL_INLOCAL: {
					// Decoding runs on a separate thread and the bitmap comes back as message UPDATE_TYPE_ICON.
					// On an IOException nothing is posted, so the placeholder stays.
					final Handler replyTarget = msg.getTarget();
					new Thread(new Runnable() {
                        public void run() {
                            LogUtil.i(TAG, "thumb path: " + iconPath);
                            try {
                            	
                            	final SvnFile iconfile = new SvnFile(iconPath);
                                SvnFileInputStream iconStream = new SvnFileInputStream(iconfile);
                                Bitmap obmp;
                                try {
                                    obmp = BitmapFactory.decodeStream(iconStream);
                                } finally {
                                    iconStream.close();
                                }
                                // The decoded bitmap is also registered with the application
                                // before being posted.
                                ShareDriveApplication.getInstance().addCloudBitmaps(obmp);
                            	
                                Message message = new Message();
                                message.what = UiConstant.UPDATE_TYPE_ICON;
                                message.obj = obmp;
                                replyTarget.sendMessage(message);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        
                    }).start();
					break;
				}
				case UiConstant.UPDATE_TYPE_ICON:{
					// The new bitmap is shown before the previous one is recycled, so the view
					// never draws a recycled bitmap; a null result shows the placeholder but still
					// recycles the old bitmap.
					Bitmap obmp = (Bitmap)msg.obj;
					Bitmap droptapBitmap = catchBmp;
					if (obmp != null) {
						catchBmp = obmp;
						typeImg.setImageBitmap(obmp);
					} else {
						LogUtil.e(TAG, "bitmap is null, show default img...");
						typeImg.setImageResource(R.mipmap.empty_pic);
					}

					if (droptapBitmap != null) {
						if (!droptapBitmap.isRecycled()) {
							droptapBitmap.recycle();
						}
					}
					break;
				}
				
				case UiConstant.ITEM_UPDATA_EXTENDS_VIEW :{
					updateItemExtendsInfo();
					break;
				}
				case UiConstant.ITEM_DELETE_EXTENDS_VIEW : {
					// This removes the item the message was sent for.
					removeData((DownloadObject) msg.obj);
					break;
				}
				default:{
					super.handleMessage(msg);
					break;
				}
				}
			}
		};
        
        /**
         * The item's progress is cast to int for the bar and the percent label.
         */
        private int getProgress() {
        	return (int)(mItemData.getCurrentPaogress());
        }
    }
}
