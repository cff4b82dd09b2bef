/*
 * Shows a transfer list screen with two tabs, one for finished and one for unfinished uploads and
 * downloads, each built from records read through the DAO factory. Both tabs share one list of
 * wrappers, wrapperList, which is cleared and refilled whenever a tab is shown. A second list,
 * operationList, holds the wrappers the user has checked, and the bulk delete, select-all and
 * deselect-all buttons act on it. Each wrapper pairs one UploadObject or DownloadObject with its
 * check state, its task and the row holder now showing it. Task callbacks post message codes to
 * that holder's Handler, so progress, success and failure reach the row through the handler.
 */
package com.huawei.onebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.adapter.AbsTemplateAdapter;
import com.huawei.onebox.callback.IDownloadCallback;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.FileTypeUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.viewImpl.TranslateView;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TranslateActivity extends Activity {
    private final static String TAG = TranslateActivity.class.getSimpleName();

    private LayoutInflater inflater;

    private android.view.View.OnClickListener notComplateClickListener = null;

    private android.view.View.OnClickListener hasComplateClickListener = null;

    private android.view.View.OnClickListener deleteItemsClickListener = null;

    private android.view.View.OnClickListener selectAllClickListener = null;

    private android.view.View.OnClickListener deSelectAllClickListener = null;

    /**
     * Wrappers whose check state is true. TranslateObjectWrapper.changeCheckState keeps this list
     * in step with each wrapper's flag, and the bulk delete works through it.
     */
    private List<TranslateObjectWrapper> operationList = new ArrayList<TranslateObjectWrapper>();

    /**
     * Rows of the tab now on screen. Both adapters are built with this list, and it is refilled in
     * place on each tab switch rather than replaced.
     */
    private List<TranslateObjectWrapper> wrapperList = new ArrayList<TranslateObjectWrapper>();

    /**
     * Whichever of the two adapters is currently attached. The bulk delete uses its type to decide
     * whether running tasks must be cancelled first.
     */
    private AbsTemplateAdapter<TranslateObjectWrapper> baseAdapter = null;

    private NotCompletAdapter notCompletAdapter = null;

    private ComplatedTranslateAdapter hasCompletAdapter = null;

    private TranslateView translateView = null;

    private Button select_all_translate_items = null;

    private Button deselect_all_translate_items = null;

    private Button select_delete_translate_items = null;

    private TextView translateListId = null;

    /**
     * Formats the last-update time of finished rows. For example, a millisecond value for 5 March
     * 2021 at 14:07 would show as 2021/03/05 14:07.
     */
    SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    /**
     * Message codes sent from task callbacks to a row holder's Handler.
     */
    public static final int NOT_BEGIN = 0;

    public static final int TRANSLATE_START = 1;

    public static final int TRANSLATE_PROGRESS = 2;

    public static final int TRANSLATE_SUCCESS = 3;

    public static final int TRANSLATE_FAILED = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(this);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_translate_main_view);
        this.translateView = (TranslateView)this.findViewById(R.id.translate_compent);
        select_all_translate_items = (Button)this.findViewById(R.id.select_all_translate_items);
        deselect_all_translate_items = (Button)this.findViewById(R.id.deselect_all_translate_items);
        select_delete_translate_items = (Button)this.findViewById(R.id.select_delete_translate_items);
        translateListId = (TextView)this.findViewById(R.id.translateListBackId);
        // The listeners need the views found above, so this runs after every findViewById call.
        initListener();
        // The screen opens on the finished tab.
        displayHasComplateFragment();
    }
    
    private Context getContext(){
        return this;
    }

    private void initListener() {
        this.notComplateClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayNotComplateFragment();
            }

        };

        this.translateView.setTranslateClickListener(this.notComplateClickListener);

        this.hasComplateClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                displayHasComplateFragment();
            }

        };

        this.translateView.setComplateClickListener(this.hasComplateClickListener);

        this.deleteItemsClickListener = new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(baseAdapter != null){
                    // Every checked wrapper is removed from the shared row list and from the
                    // database. operationList is emptied in one step afterwards rather than entry
                    // by entry, because removing entries while iterating would break the iterator.
                    for(Iterator<TranslateObjectWrapper> iterator = operationList.iterator(); iterator.hasNext();){
                        TranslateObjectWrapper  translateObjectWrapper = iterator.next();
                        // Only unfinished rows can still have a live task. It is cancelled before
                        // its database record goes.
                        if(baseAdapter instanceof NotCompletAdapter){
                            translateObjectWrapper.cancelTranslateTask();
                        }
                        translateObjectWrapper.deleteRecordFromDatabase();
                        wrapperList.remove(translateObjectWrapper);
                    }
                    operationList.clear();
                    // The adapter is told about the shrunken row list so the deleted rows
                    // disappear.
                    baseAdapter.notifyDataSetChanged();
                }else{
                    LogUtil.e(TAG, "delete operation occured error!");
                }

            }
        };
        select_delete_translate_items.setOnClickListener(this.deleteItemsClickListener);
        this.selectAllClickListener = new View.OnClickListener() {

            public void onClick(View v) {
                // After this loop operationList holds every wrapper exactly once. Already-checked
                // wrappers are re-added directly, because changeCheckState(true) does nothing when
                // the flag is already true. Unchecked ones are added by changeCheckState itself.
                operationList.clear();
                for(Iterator<TranslateObjectWrapper> iterator = wrapperList.iterator(); iterator.hasNext();){
                    TranslateObjectWrapper translateObjectWrapper = iterator.next();
                    if (translateObjectWrapper.isChecked()) {
                        operationList.add(translateObjectWrapper);
                    } else {
                        translateObjectWrapper.changeCheckState(true);
                    }
                }
                // The redraw makes each row's checkbox pick up the new state in
                // initViewByHolderDate.
                baseAdapter.notifyDataSetChanged();
            }

        };
        select_all_translate_items.setOnClickListener(this.selectAllClickListener);

        this.deSelectAllClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for(Iterator<TranslateObjectWrapper> iterator = wrapperList.iterator(); iterator.hasNext();){
                    TranslateObjectWrapper translateObjectWrapper = iterator.next();
                    // Each changeCheckState(false) call removes its wrapper from operationList.
                    // The clear below then drops any entry whose flag was already false.
                    translateObjectWrapper.changeCheckState(false);
                }
                operationList.clear();
                baseAdapter.notifyDataSetChanged();
            }

        };

        this.deselect_all_translate_items.setOnClickListener(this.deSelectAllClickListener);

        this.translateListId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });

    }

    /**
     * The adapter is created once and reused. It is attached before the list is reloaded, and the
     * notify after the reload makes the view show the new contents.
     */
    private void displayNotComplateFragment() {
        if (this.notCompletAdapter == null) {
            this.notCompletAdapter = new NotCompletAdapter(this.wrapperList);
        }
        baseAdapter = this.notCompletAdapter;
        this.translateView.setAdapter(baseAdapter);
        this.initTranslateListDateFromDatabase();
        baseAdapter.notifyDataSetChanged();
        this.translateView.lightUnCompletedBg();
    }

    /**
     * Mirrors displayNotComplateFragment but loads finished records and highlights the finished
     * tab.
     */
    private void displayHasComplateFragment() {
        if (this.hasCompletAdapter == null) {
            this.hasCompletAdapter = new ComplatedTranslateAdapter(this.wrapperList);
        }
        baseAdapter = this.hasCompletAdapter;
        this.translateView.setAdapter(baseAdapter);
        this.initComplateListDateFromDatabase();
        baseAdapter.notifyDataSetChanged();
        this.translateView.lightCompletedBg();
    }

    /**
     * Clears both lists so no check state carries across tabs, then adds finished uploads followed
     * by finished downloads. A null list from either DAO adds nothing. Every wrapper starts
     * unchecked.
     */
    private void initComplateListDateFromDatabase() {
        this.wrapperList.clear();
        this.operationList.clear();
        List<UploadObject> uploadList = DAOFactory.instance(this).getUploadFileDao().getComplateUploadFileList();
        if (uploadList != null) {
            for (int i = 0; i < uploadList.size(); i++) {
                TranslateObjectWrapper obj = new TranslateObjectWrapper(uploadList.get(i), false);
                this.wrapperList.add(obj);
            }
        }
        List<DownloadObject> downloadList = DAOFactory.instance(this).getDownloadFileDao()
                .getComplateDownloadFileList();
        if (downloadList != null) {
            for (int i = 0; i < downloadList.size(); i++) {
                TranslateObjectWrapper obj = new TranslateObjectWrapper(downloadList.get(i), false);
                this.wrapperList.add(obj);
            }
        }
    }

    /**
     * Same loading order as the finished list: uploads first, then downloads. It uses the DAO
     * queries for records that are not yet finished.
     */
    private void initTranslateListDateFromDatabase() {
        this.wrapperList.clear();
        this.operationList.clear();
        List<UploadObject> uploadList = DAOFactory.instance(this).getUploadFileDao().getNotComplateUploadFileList();
        if (uploadList != null) {
            for (int i = 0; i < uploadList.size(); i++) {
                TranslateObjectWrapper obj = new TranslateObjectWrapper(uploadList.get(i), false);
                this.wrapperList.add(obj);
            }
        }
        List<DownloadObject> downloadList = DAOFactory.instance(this).getDownloadFileDao()
                .getNotComplateDownloadFileList();
        if (downloadList != null) {
            for (int i = 0; i < downloadList.size(); i++) {
                TranslateObjectWrapper obj = new TranslateObjectWrapper(downloadList.get(i), false);
                this.wrapperList.add(obj);
            }
        }
    }

    /**
     * Base for both row holders. It keeps the row view, its checkbox and the wrapper currently
     * bound to the row. Subclasses inflate the layout in getLayoutView, bind data in
     * initViewByHolderDate and attach listeners in initListener.
     */
    public abstract class BashViewHolder implements AbsTemplateAdapter.IViewHolder<TranslateObjectWrapper> {
        protected CheckBox translate_item_operation;

        protected TranslateObjectWrapper translateObjeWrapper = null;

        protected View contentView;

        int position;

        protected int getPosition() {
            return position;
        }

        protected void setPosition(int position) {
            this.position = position;
        }

        @Override
        public View getHolderView() {
            return contentView;
        }

        /**
         * Returns the bound wrapper. If the row has not been bound yet, it creates an empty
         * placeholder wrapper and links it to this holder, so listeners never get null.
         */
        @Override
        public TranslateObjectWrapper getHolderDate() {
            if (null == translateObjeWrapper) {
                this.translateObjeWrapper = new TranslateObjectWrapper();
                this.translateObjeWrapper.setViewHolder(this);
            }
            return this.translateObjeWrapper;
        }

        public abstract void initViewByHolderDate(TranslateObjectWrapper date);

        @Override
        public void updataHolderView() {
        }

        /**
         * Unticks the checkbox, deletes the database record and drops the wrapper from the row
         * list. The final changeCheckState(false) also removes it from operationList if it was
         * checked. The caller must notify the adapter.
         */
        protected void deleteRecordFromList() {
            TranslateObjectWrapper holderData = getHolderDate();
            setItemSelected(false);
            holderData.deleteRecordFromDatabase();
            wrapperList.remove(holderData);
            holderData.changeCheckState(false);
        }

        /**
         * Reads the wrapper's flag, not the checkbox, because the wrapper is the state that
         * operationList follows.
         */
        protected boolean isItemSelected() {
            TranslateObjectWrapper holderData = getHolderDate();
            return holderData.isChecked();
        }

        protected void setItemSelected(boolean isCheck) {
            this.translate_item_operation.setChecked(isCheck);
        }

        /**
         * Handler that task callbacks post the message codes to for this row.
         */
        public abstract Handler getHandler();

        public abstract View getLayoutView(ViewGroup parent);

        protected abstract void initListener();

    };

    /**
     * State of an unfinished row's control button. TRANSLATE means a task is attached and shows
     * the stop icon. STOP means no task is running and shows the continue icon.
     */
    private enum ControlType {
        TRANSLATE, STOP
    };

    private class NotComplateViewHolder extends BashViewHolder {
        /**
         * Progress is kept on a 0 to 100 scale. currentProgress holds the last shown percentage so
         * a failure can restore it.
         */
        private int maxProgress = 100;

        private int currentProgress = 0;

        private ProgressBar download_progress;

        @SuppressLint("HandlerLeak")
        private Handler uiUpdateHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case NOT_BEGIN:
                        break;
                    case TRANSLATE_START:
                        download_progress.setProgress(0);
                        break;
                    case TRANSLATE_PROGRESS:
                        download_progress.setProgress(msg.arg1);
                        currentProgress = msg.arg1;
                        break;
                    // A finished transfer leaves the unfinished tab. The row is unchecked first so
                    // operationList no longer holds the wrapper, then the wrapper is dropped from
                    // the row list and the list is redrawn.
                    case TRANSLATE_SUCCESS:
                        setItemSelected(false);
                        getHolderDate().changeCheckState(false);
                        wrapperList.remove(getHolderDate());
                        download_progress.setProgress(100);
                        baseAdapter.notifyDataSetChanged();
                        break;
                    // On failure the bar goes back to the last known percentage, and the list is
                    // redrawn.
                    case TRANSLATE_FAILED:
                        download_progress.setProgress(currentProgress);
                        baseAdapter.notifyDataSetChanged();
                        break;
                    default:
                        super.handleMessage(msg);
                        break;
                }
            };
        };

        private ImageView type_icon = null;

        private TextView translate_file_name = null;

        private ImageView translate_type_icon = null;

        private TextView translate_file_size = null;

        private ImageView control_translate_item = null;

        private ImageView delete_translate_item = null;
        
        private ControlType currentControlType;
        /**
         * The control state starts as TRANSLATE until bindingControlIcon finds out whether a task
         * is actually attached.
         */
        public NotComplateViewHolder() {
            super();
            super.translate_item_operation = null;
            currentControlType = ControlType.TRANSLATE;
            super.contentView = null;
        }

        /**
         * Inflates the unfinished-row layout and caches its child views. The adapter calls this
         * once per new row and reuses the holder through the view tag after that.
         */
        @Override
        public View getLayoutView(ViewGroup parent) {
            super.contentView = inflater.inflate(R.layout.activity_translate_not_finish_item_view, parent, false);
            this.type_icon = (ImageView)contentView.findViewById(R.id.type_icon);
            this.translate_file_name = (TextView)contentView.findViewById(R.id.translate_file_name);
            this.translate_type_icon = (ImageView)contentView.findViewById(R.id.translate_type_icon);
            this.translate_file_size = (TextView)contentView.findViewById(R.id.translate_file_size);
            this.control_translate_item = (ImageView)contentView.findViewById(R.id.control_translate_item);
            this.delete_translate_item = (ImageView)contentView.findViewById(R.id.delete_translate_item);
            this.translate_item_operation = (CheckBox)contentView.findViewById(R.id.translate_item_operation);
            this.download_progress = (ProgressBar)contentView.findViewById(R.id.download_progress);
            return contentView;
        }

        /**
         * Runs on every bind. The listeners look up the wrapper through getHolderDate when
         * clicked, so they act on whichever item the recycled row shows at that moment.
         */
        protected void initListener() {
            this.contentView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    TranslateObjectWrapper holderData = getHolderDate();
                    // Clicking the row toggles the check and redraws, so the checkbox shows the
                    // new state.
                    holderData.changeCheckState(!holderData.isChecked());
                    baseAdapter.notifyDataSetChanged();
                }

            });
            // With a task attached, a click stops it and switches the row to STOP. Otherwise it
            // goes through startTranslateTask, which switches back to TRANSLATE only if the task
            // actually starts.
            this.control_translate_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch(currentControlType){
                        case TRANSLATE : {
                            currentControlType = ControlType.STOP;
                            showControlIcon();
                            getHolderDate().stopTranslateTask();
                            break;
                        }
                        case STOP : {
                            startTranslateTask();
                            break;
                        }
                        default : {
                            currentControlType = ControlType.TRANSLATE;
                            showControlIcon();
                            break;
                        }
                    }
                }

            });

            this.delete_translate_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Cancels any live task before deleting, so the task does not keep running for
                    // a record that no longer exists.
                    getHolderDate().cancelTranslateTask();
                    deleteRecordFromList();
                    baseAdapter.notifyDataSetChanged();
                }

            });

            this.translate_item_operation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The checkbox has already changed its own look, so only the wrapper state and
                    // operationList are updated here, with no redraw.
                    TranslateObjectWrapper holderData = getHolderDate();
                    holderData.changeCheckState(!holderData.isChecked());
                }

            });

        }

        @Override
        public void initViewByHolderDate(TranslateObjectWrapper wrapperObject) {
            Object translateObject = wrapperObject.getTranslateObject();
            if (translateObject instanceof UploadObject) {
                UploadObject innerObj = (UploadObject)translateObject;
                this.bindingTypeIcon(FileTypeUtil.getDefaultResourceId(innerObj.getName()));
                this.bindingItemName(innerObj.getName());
                this.bindingTranslateTypeIcon(R.mipmap.order_up);
                this.bindingItemSize(innerObj.getSize());
                this.bindingControlIcon(wrapperObject , innerObj);
                // Converts bytes done into a percentage, guarding against division by zero. For
                // example, 250 of 1000 bytes gives 250 * 100 / 1000 = 25. The 100L keeps the
                // product in long arithmetic.
                currentProgress = innerObj.getSize() == 0 ? 0 : (int)((innerObj.getCurrentPaogress() * 100l)/innerObj.getSize());
                this.bindingItemProgress();
            } else if (translateObject instanceof DownloadObject) {
                DownloadObject innerObj = (DownloadObject)translateObject;
                this.bindingTypeIcon(FileTypeUtil.getDefaultResourceId(innerObj.getFileName()));
                this.bindingItemName(innerObj.getFileName());
                this.bindingTranslateTypeIcon(R.mipmap.order_down);
                this.bindingItemSize(innerObj.getFileSize());
                this.bindingControlIcon(wrapperObject , innerObj);
                currentProgress = innerObj.getFileSize() == 0 ? 0 : (int)((innerObj.getCurrentSize())*100l/innerObj.getFileSize());
                this.bindingItemProgress();
            } else {
                LogUtil.e(TAG, "translate object is error type instance");
            }
            setItemSelected(wrapperObject.isChecked());
            // When a recycled row is rebound, the old wrapper is unlinked, but only if it still
            // points at this holder. Otherwise its callbacks would keep posting to a row that now
            // shows another item.
            if (translateObjeWrapper != null && translateObjeWrapper != wrapperObject
                    && translateObjeWrapper.getViewHolder() == this) {
                translateObjeWrapper.setViewHolder(null);
            }
            translateObjeWrapper = wrapperObject;
            wrapperObject.setViewHolder(this);

        }

        /**
         * Finds a running download by record id. If found, it points the task's callback at this
         * wrapper so progress reaches the row now showing it, copies the task's sync flag, and
         * sets the button to stop. With no task, the row shows continue.
         */
        private void bindingControlIcon(TranslateObjectWrapper innerObj , DownloadObject downObj) {
            innerObj.downloadTask = DownloadTaskManager.getTask(downObj.getId());
            if(innerObj.downloadTask !=null){
                innerObj.downloadTask.setCallback(innerObj.callback);
                innerObj.setRequestSync(innerObj.downloadTask.isRequestUpdateSync());
                currentControlType = ControlType.TRANSLATE;
            }else{
                currentControlType = ControlType.STOP;
            }
            showControlIcon();
        }
        
        private void showControlIcon(){
            switch(currentControlType){
                case TRANSLATE : {
                    this.control_translate_item.setImageResource(R.mipmap.stop_tranlate_task);
                    break;
                }
                case STOP : {
                    this.control_translate_item.setImageResource(R.mipmap.continue_translate_task);
                    break;
                }
                default : {
                    this.control_translate_item.setImageResource(R.mipmap.stop_tranlate_task);
                    break;
                }
            }
        }

        /**
         * Same as the download version, but upload tasks are looked up by the record's local path
         * rather than by id.
         */
        private void bindingControlIcon(TranslateObjectWrapper wrapper , UploadObject upObj) {
            wrapper.uploadTask = UploadTaskManager.getTask(upObj.getLoctPath());
            if(wrapper.uploadTask !=null){
                wrapper.uploadTask.setCallback(wrapper.uploadCallback);
                currentControlType = ControlType.TRANSLATE;
            }else{
                currentControlType = ControlType.STOP;
            }
            showControlIcon();
        }

        /**
         * The max is fixed at 100 to match the percentage computed in initViewByHolderDate.
         */
        private void bindingItemProgress() {
            this.download_progress.setProgress(currentProgress);
            this.download_progress.setMax(maxProgress);

        }

        private void bindingItemName(String name) {
            if (name != null) {
                this.translate_file_name.setText(name);
            } else {
                LogUtil.e(TAG, "the istance of name is null");
            }

        }

        private void bindingTypeIcon(UploadObject innerObj) {
            File thmbnailPath = new File("");
            if (thmbnailPath.exists()) {
                this.bindingTypeIcon(thmbnailPath);
            } else {
                File oldPicturePath = new File("");
                if (oldPicturePath.exists()) {
                    this.bindingTypeIcon(oldPicturePath);
                } else {
                    this.bindingTypeIcon(R.mipmap.upload_photo);
                }
            }
        }

        private void bindingTypeIcon(DownloadObject innerObj) {
            File thmbnailPath = new File("");
            if (thmbnailPath.exists()) {
                this.bindingTypeIcon(thmbnailPath);
            } else {
                File oldPicturePath = new File("");
                if (oldPicturePath.exists()) {
                    this.bindingTypeIcon(oldPicturePath);
                } else {
                    this.bindingTypeIcon(R.mipmap.upload_photo);
                }
            }
        }

        /**
         * getCanonicalPath can throw IOException. Any exception while loading the image falls back
         * to the generic icon.
         */
        private void bindingTypeIcon(File imageFile) {
            try {
                Bitmap typeIcon = BitmapFactory.decodeFile(imageFile.getCanonicalPath());
                this.type_icon.setImageBitmap(typeIcon);
            } catch (Exception e) {
                this.bindingTypeIcon(R.mipmap.upload_photo);
            }
        }

        private void bindingTypeIcon(int typeIconRes) {
            this.type_icon.setImageResource(typeIconRes);
        }

        private void bindingTranslateTypeIcon(int transIconRes) {
            this.translate_type_icon.setImageResource(transIconRes);
        }

        /**
         * Sizes are formatted by PublicTools.changeBKM. Negative values are only logged.
         */
        private void bindingItemSize(long itemSize) {
            if (itemSize >= 0) {
                this.translate_file_size.setText(PublicTools.changeBKM(String.valueOf(itemSize)));
            } else {
                LogUtil.e(TAG, "the value of size is not correct");
            }

        }

        /**
         * Records of any other type leave the button unchanged.
         */
        private void startTranslateTask() {
            Object translate = getHolderDate().getTranslateObject();
            if (translate instanceof UploadObject) {
                startUploadTaskWithCheckNetwork();
            } else if (translate instanceof DownloadObject) {
                startDownloadTaskWithCheckNetwork();
            }

        }

        /**
         * With no network, only a toast is shown and the row stays in STOP. On a non-wifi
         * connection, when the reminder setting returned by PublicTools.getDownloadRemind is on,
         * the upload waits for the user's confirmation in a dialog. Otherwise it starts at once.
         */
        private void startUploadTaskWithCheckNetwork() {
            WifiController wifiController = ShareDriveApplication.getInstance().getWifiController();
            if (!wifiController.getNetworkState()) {
                Toast.makeText(getContext(), R.string.clouddrive_mode_without_internet, Toast.LENGTH_SHORT).show();
            } else if (!"NETWORK_ISWIFI".equals(wifiController.getWifiType())
                    && PublicTools.getDownloadRemind(getContext())) {

                final ClouddriveDialog menuDialog = new ClouddriveDialog(getContext(), R.style.myDialogTheme,
                        R.layout.window_wifi_dialog);

                menuDialog.setHeigth(-1);
                menuDialog.setWidth(-1);
                menuDialog.setCanceledOnTouchOutside(true);
                menuDialog.show();

                View conventView = menuDialog.getConventView();
                Button confirmBt = (Button)conventView.findViewById(R.id.confirm_btn);
                confirmBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        menuDialog.dismiss();
                        doStartUploadTask();
                    }
                });
                Button cancleBt = (Button)conventView.findViewById(R.id.cancle_btn);
                cancleBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        menuDialog.dismiss();
                    }
                });
            } else {
                doStartUploadTask();
            }

        }

        /**
         * Same network checks and confirmation dialog as the upload path, ending in
         * doStartDownloadTask.
         */
        private void startDownloadTaskWithCheckNetwork() {

            WifiController wifiController = ShareDriveApplication.getInstance().getWifiController();
            if (!wifiController.getNetworkState()) {
                Toast.makeText(getContext(), R.string.clouddrive_mode_without_internet, Toast.LENGTH_SHORT).show();
            } else if (!"NETWORK_ISWIFI".equals(wifiController.getWifiType())
                    && PublicTools.getDownloadRemind(getContext())) {

                final ClouddriveDialog menuDialog = new ClouddriveDialog(getContext(), R.style.myDialogTheme,
                        R.layout.window_wifi_dialog);

                menuDialog.setHeigth(-1);
                menuDialog.setWidth(-1);
                menuDialog.setCanceledOnTouchOutside(true);
                menuDialog.show();

                View conventView = menuDialog.getConventView();
                Button confirmBt = (Button)conventView.findViewById(R.id.confirm_btn);
                confirmBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        menuDialog.dismiss();
                        doStartDownloadTask();
                    }
                });
                Button cancleBt = (Button)conventView.findViewById(R.id.cancle_btn);
                cancleBt.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        menuDialog.dismiss();
                    }
                });
            } else {
                doStartDownloadTask();
            }
        }

        /**
         * The button switches to the stop icon before the file check. When the local file exists,
         * the wrapper's task is reused or created and queued. Otherwise a toast shows the missing
         * path and nothing is queued.
         */
        private void doStartUploadTask() {
            currentControlType = ControlType.TRANSLATE;
            showControlIcon();
            UploadObject uploadObj = (UploadObject)getHolderDate().getTranslateObject();
            // 判断路径是否存在
            File file = new File(uploadObj.getLoctPath());
            if (file.exists()) {
                UploadTaskManager.addTask(getHolderDate().getNewUploadTask());
            } else {
                Toast.makeText(getContext(), uploadObj.getLoctPath(),
                        Toast.LENGTH_SHORT).show();
            }
            baseAdapter.notifyDataSetChanged();
        }

        /**
         * Queues the wrapper's existing download task, or a new one if stop or cancel has cleared
         * it.
         */
        private void doStartDownloadTask() {
            currentControlType = ControlType.TRANSLATE;
            showControlIcon();
            DownloadTaskManager.addTask(getHolderDate().getNewDownloadTask());
            baseAdapter.notifyDataSetChanged();

        }

        @Override
        public Handler getHandler() {
            return this.uiUpdateHandler;
        }

    }

    private class HasComplateViewHolder extends BashViewHolder {
        /**
         * No messages are handled here: this Handler has no handleMessage override, so callback
         * messages sent to a finished row have no effect on it.
         */
        private Handler uiUpdateHandler = new Handler();

        private ImageView type_icon = null;

        private TextView translate_file_name = null;

        private ImageView translate_type_icon = null;

        private TextView translate_file_date = null;

        private TextView translate_file_size = null;

        private ImageView delete_translate_item = null;

        /**
         * The row views stay null until getLayoutView inflates the finished-row layout.
         */
        public HasComplateViewHolder() {
            super();
            super.contentView = null;
            super.translate_item_operation = null;

        }

        @Override
        public View getLayoutView(ViewGroup parent) {
            super.contentView = inflater.inflate(R.layout.activity_translate_finished_item_view, parent, false);
            this.type_icon = (ImageView)contentView.findViewById(R.id.type_icon);
            this.translate_file_name = (TextView)contentView.findViewById(R.id.translate_file_name);
            this.translate_type_icon = (ImageView)contentView.findViewById(R.id.translate_type_icon);
            this.translate_file_date = (TextView)contentView.findViewById(R.id.translate_file_date);
            this.translate_file_size = (TextView)contentView.findViewById(R.id.translate_file_size);
            this.delete_translate_item = (ImageView)contentView.findViewById(R.id.delete_translate_item);
            this.translate_item_operation = (CheckBox)contentView.findViewById(R.id.translate_item_operation);
            return contentView;
        }

        protected void initListener() {
            this.contentView.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    TranslateObjectWrapper holderData = getHolderDate();
                    holderData.changeCheckState(!holderData.isChecked());
                    baseAdapter.notifyDataSetChanged();
                }

            });
            this.delete_translate_item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Finished rows have no task, so deleting only removes the record and the row.
                    deleteRecordFromList();
                    baseAdapter.notifyDataSetChanged();
                }

            });

            this.translate_item_operation.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TranslateObjectWrapper holderData = getHolderDate();
                    holderData.changeCheckState(!holderData.isChecked());
                }

            });

        }

        /**
         * Binds name, direction icon, last-update date and size, then the check state, and links
         * the wrapper back to this holder.
         */
        @Override
        public void initViewByHolderDate(TranslateObjectWrapper wrapperObject) {
            Object translateObject = wrapperObject.getTranslateObject();
            if (translateObject instanceof UploadObject) {
                UploadObject innerObj = (UploadObject)translateObject;
                this.bindingTypeIcon(FileTypeUtil.getDefaultResourceId(innerObj.getName()));
                this.bindingItemName(innerObj.getName());
                this.bindingTranslateTypeIcon(R.mipmap.order_up);
                this.bindingItemDate(innerObj.getSetLastUpdateDate());
                this.bindingItemSize(innerObj.getSize());
            } else if (translateObject instanceof DownloadObject) {
                DownloadObject innerObj = (DownloadObject)translateObject;
                this.bindingTypeIcon(FileTypeUtil.getDefaultResourceId(innerObj.getFileName()));
                this.bindingItemName(innerObj.getFileName());
                this.bindingTranslateTypeIcon(R.mipmap.order_down);
                this.bindingItemDate(innerObj.getLastUpdateTime());
                this.bindingItemSize(innerObj.getFileSize());
            } else {
                LogUtil.e(TAG, "translate object is error type instance");
            }
            setItemSelected(wrapperObject.isChecked());
            translateObjeWrapper = wrapperObject;
            wrapperObject.setViewHolder(this);

        }

        /**
         * Looks for a thumbnail first, then the downloaded file itself, and finally uses the
         * generic upload icon.
         */
        private void bindingTypeIcon(UploadObject innerObj) {
            String thumbnailPath = DirectoryUtil.genThumbnailFileFullName(getContext(), innerObj.getOwnerBy(),
                    innerObj.getId(), innerObj.getName());
            File thmbnail = new File(thumbnailPath);
            if (thmbnail.exists()) {
                this.bindingTypeIcon(thmbnail);
            } else {
                String filePath = DirectoryUtil.generateFileDownloadPath(getContext(), innerObj.getOwnerBy(),
                        innerObj.getId(), innerObj.getName());
                File oldPicturePath = new File(filePath);
                if (oldPicturePath.exists()) {
                    this.bindingTypeIcon(oldPicturePath);
                } else {
                    this.bindingTypeIcon(R.mipmap.upload_photo);
                }
            }
        }

        private void bindingTypeIcon(DownloadObject innerObj) {
            String thumbnailpath = DirectoryUtil.genThumbnailFileFullName(getContext(), innerObj.getOwnerBy(),
                    innerObj.getId(), innerObj.getFileName());
            File thmbnailPath = new File(thumbnailpath);
            if (thmbnailPath.exists()) {
                this.bindingTypeIcon(thmbnailPath);
            } else {
                String filePath = DirectoryUtil.generateFileDownloadPath(getContext(), innerObj.getOwnerBy(),
                        innerObj.getId(), innerObj.getFileName());
                File oldPicturePath = new File(filePath);
                if (oldPicturePath.exists()) {
                    this.bindingTypeIcon(oldPicturePath);
                } else {
                    this.bindingTypeIcon(R.mipmap.upload_photo);
                }
            }
        }

        private void bindingTypeIcon(File imageFile) {
            try {
                Bitmap typeIcon = BitmapFactory.decodeFile(imageFile.getCanonicalPath());
                this.type_icon.setImageBitmap(typeIcon);
            } catch (Exception e) {
                this.bindingTypeIcon(R.mipmap.upload_photo);
            }
        }

        private void bindingTypeIcon(int typeIconRes) {
            this.type_icon.setImageResource(typeIconRes);
        }

        private void bindingItemName(String name) {
            if (name != null) {
                this.translate_file_name.setText(name);
            } else {
                LogUtil.e(TAG, "the istance of name is null");
            }
        }

        private void bindingTranslateTypeIcon(int transIconRes) {
            this.translate_type_icon.setImageResource(transIconRes);
        }

        /**
         * Negative dates are only logged. Other values are treated as epoch milliseconds by
         * timeDateFormat.
         */
        private void bindingItemDate(long itemDate) {
            if (itemDate >= 0) {
                this.translate_file_date.setText(timeDateFormat.format(itemDate));
            } else {
                LogUtil.e(TAG, "the value of date is not correct");
            }
        }

        private void bindingItemSize(long itemSize) {
            if (itemSize >= 0) {
                this.translate_file_size.setText(PublicTools.changeBKM(String.valueOf(itemSize)));
            } else {
                LogUtil.e(TAG, "the value of size is not correct");
            }
        }

        @Override
        public Handler getHandler() {
            return this.uiUpdateHandler;
        }

    }

    private class ComplatedTranslateAdapter extends AbsTemplateAdapter<TranslateObjectWrapper> {

        public ComplatedTranslateAdapter(List<TranslateObjectWrapper> translateList) {
            super(translateList);
        }

        /**
         * A new holder is created only when the list has no view to recycle. Otherwise it is read
         * back from the view's tag. Each call binds the item and then re-attaches the listeners.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HasComplateViewHolder holder;
            if (convertView == null) {
                holder = new HasComplateViewHolder();
                convertView = holder.getLayoutView(parent);
                convertView.setTag(holder);
            } else {
                holder = (HasComplateViewHolder)convertView.getTag();
            }
            holder.initViewByHolderDate(getItem(position));
            holder.initListener();
            return convertView;
        }

    }

    private class NotCompletAdapter extends AbsTemplateAdapter<TranslateObjectWrapper> {

        public NotCompletAdapter(List<TranslateObjectWrapper> translateList) {
            super(translateList);
        }

        /**
         * Same recycling scheme as the finished adapter. Here the listeners are attached before
         * binding, which works because they read the wrapper only when clicked.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NotComplateViewHolder holder;

            if (convertView == null) {
                holder = new NotComplateViewHolder();
                convertView = holder.getLayoutView(parent);
                convertView.setTag(holder);
            } else {
                holder = (NotComplateViewHolder)convertView.getTag();
            }

            TranslateObjectWrapper holderDate = getItem(position);
            holder.initListener();
            holder.initViewByHolderDate(holderDate);
            return convertView;
        }

    }

    /**
     * Per-row model. TranslateObjectWrapper does not override equals, so operationList and
     * wrapperList find and remove wrappers by identity. It owns the task started for its record
     * and forwards task events to whichever holder is linked through viewHolder.
     */
    private class TranslateObjectWrapper {
        private Object translateObject;
        
        private BashViewHolder viewHolder;
        
        private boolean isChecked = false;
        
        private DownloadTask downloadTask = null;
        
        private UploadTask uploadTask=null;
        
        private boolean requestUpdateSync = false;
        
        
        /**
         * Every event is dropped while no holder is linked. Events that are handled become
         * messages on the holder's Handler.
         */
        private IDownloadCallback callback = new IDownloadCallback() {
            @Override
            public void onSuccess() {
                if(viewHolder != null){
                    Message msg = viewHolder.getHandler().obtainMessage(TRANSLATE_SUCCESS);
                    msg.sendToTarget();
                }
            }

            @Override
            public void onStop() {

            }

            @Override
            public void onStart() {
                if(viewHolder != null){
                    Message msg = viewHolder.getHandler().obtainMessage(TRANSLATE_START);
                    msg.sendToTarget();
                }

            }

            @Override
            public void onProgress(int currentProgress, long currentSize, long maxSize) {
                if(viewHolder != null){
                    Message msg = viewHolder.getHandler().obtainMessage(TRANSLATE_PROGRESS);
                    // The percentage travels in arg1, and the handler copies it into the progress
                    // bar.
                    msg.arg1 = currentProgress;
                    msg.sendToTarget();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int processId) {
                if(viewHolder != null){
                    Message msg = viewHolder.getHandler().obtainMessage(TRANSLATE_FAILED);
                    msg.obj = throwable;
                    msg.sendToTarget();
                }

            }

            @Override
            public void onDettach() {
            }

            @Override
            public void onCanceled() {
            }
            
        };
        
        /**
         * Upload counterpart of the download callback, posting the same message codes.
         */
        private IUploadCallback uploadCallback = new IUploadCallback() {
            
            @Override
            public void onSuccess(FileInfoResponseV2 fileInfo) {
                if(viewHolder != null){
                    Message msg = viewHolder.getHandler().obtainMessage(TRANSLATE_SUCCESS);
                    msg.sendToTarget();
                }
            }
            
            @Override
            public void onStop() {
                
            }

            @Override
            public void onStart() {
                if(viewHolder != null){
                    Message msg = viewHolder.getHandler().obtainMessage(TRANSLATE_START);
                    msg.sendToTarget();
                }
            }
            
            @Override
            public void onProgress(int currentProgress, long currentSize, long maxSize) {
                if(viewHolder != null){
                    Message msg = viewHolder.getHandler().obtainMessage(TRANSLATE_PROGRESS);
                    msg.arg1 = currentProgress;
                    msg.sendToTarget();
                }
                
            }
            
            @Override
            public void onFailure(Throwable throwable) {
                if(viewHolder != null){
                    Message msg = viewHolder.getHandler().obtainMessage(TRANSLATE_FAILED);
                    msg.obj = throwable;
                    msg.sendToTarget();
                }
            }

            @Override
            public void onDettach() {
            }

            @Override
            public void onCanceled() {
            }
            
        };
        /**
         * Used only for the placeholder that getHolderDate creates before a row is bound.
         */
        public TranslateObjectWrapper() {
            LogUtil.e(TAG, "get null Wrapper!");
        }
        
        /**
         * With false, changeCheckState does nothing, since the flag already defaults to false.
         * With true, the wrapper would also be added to operationList.
         */
        public TranslateObjectWrapper(Object translateObject , boolean isChecked){
            this.setTranslateObject(translateObject);
            this.changeCheckState(isChecked);
        }

        public boolean isChecked() {
            return this.isChecked;
        }

        /**
         * Acts only when the state actually changes, adding to or removing from operationList so
         * the list mirrors the flag. If the list disagrees with the flag, the mismatch is logged
         * and the flag is still updated.
         */
        public void changeCheckState(boolean newState) {
            if (this.isChecked != newState) {
                boolean containsThis = operationList.contains(this);
                if (newState) {
                    if (!containsThis) {
                        operationList.add(this);
                    } else {
                        LogUtil.e(TAG, "error check status");
                    }
                } else {
                    if (containsThis) {
                        operationList.remove(this);
                    } else {
                        LogUtil.e(TAG, "error check status");
                    }
                }
                this.isChecked = newState;
            }

        }

        public Object getTranslateObject() {
            return translateObject;
        }

        public void setTranslateObject(Object translateObject) {
            this.translateObject = translateObject;
        }
        public BashViewHolder getViewHolder() {
            return viewHolder;
        }
        
        public void setViewHolder(BashViewHolder viewHolder) {
            this.viewHolder = viewHolder;
        }
        
        /**
         * Upload records are deleted by id and getOwnerBy, download records by id and getOwnerId.
         */
        public void deleteRecordFromDatabase(){
            if (translateObject instanceof UploadObject) {
                UploadObject uploadObj = (UploadObject)translateObject;
                DAOFactory.instance(getContext()).getUploadFileDao().deleteFile(uploadObj.getId() , uploadObj.getOwnerBy());
            } else if (translateObject instanceof DownloadObject) {
                DownloadObject fileInfo = (DownloadObject)translateObject;
                DAOFactory.instance(getContext()).getDownloadFileDao().deleteFile(fileInfo.getId() , fileInfo.getOwnerId());
            }

        }
        
        /**
         * Stops the task and drops the reference, so the next start creates a fresh task through
         * getNewUploadTask or getNewDownloadTask.
         */
        public void stopTranslateTask(){
            if (translateObject instanceof UploadObject) {
                if(uploadTask !=null){
                    uploadTask.stopUploadTask();
                    uploadTask = null;
                }
            } else if (translateObject instanceof DownloadObject) {
                if(downloadTask !=null){
                    downloadTask.stopDownloadTask();
                    downloadTask = null;
                }
            }
        }
        
        /**
         * Like stopTranslateTask, but calls the task's cancel method instead of stop.
         */
        public void cancelTranslateTask(){
            if (translateObject instanceof UploadObject) {
                if(uploadTask !=null){
                    uploadTask.cancelUploadTask();
                    uploadTask = null;
                }
            } else if (translateObject instanceof DownloadObject) {
                if(downloadTask !=null){
                    downloadTask.cancelDownloadTask();
                    downloadTask = null;
                }
            }
        }
        
        /**
         * Reuses the task found by bindingControlIcon or created earlier, and only builds a new
         * one when none is held. The new task gets this wrapper's download callback and the sync
         * flag copied from the previous task.
         */
        public DownloadTask getNewDownloadTask(){
            if(downloadTask ==null){

                DownloadObject downloadObj = (DownloadObject)translateObject;

                downloadTask = new DownloadTask(getContext(), 0L, callback,
                        downloadObj,requestUpdateSync);
               

            }
            return downloadTask;
        }
        
        /**
         * Builds the upload from the record's parent and local path, with this wrapper's upload
         * callback, unless a task is already held.
         */
        public UploadTask getNewUploadTask(){
            if(uploadTask ==null){
                UploadObject uploadObj = (UploadObject)translateObject;
                uploadTask = new UploadTask(getContext(),
                        uploadObj.getParent(),
                        uploadObj.getLoctPath(), uploadCallback);
            }
            return uploadTask;
        }

        /**
         * Set from a running download task in bindingControlIcon, and passed on when
         * getNewDownloadTask builds a replacement.
         */
        public void setRequestSync(boolean requestSync) {
            this.requestUpdateSync = requestSync;
        }
        
        
    }

}
