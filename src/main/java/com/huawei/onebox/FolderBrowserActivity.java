/*
 * Lets the user pick a folder on the device's storage as the new cache location, moves the current
 * cache's data folder there on a background thread, and on success saves the new path and returns
 * it to the caller. onCreate first reads the storage list, which sets storageType and rootDir, and
 * setAdapter then fills the first view from them. Taps on folders go down through browseToChild;
 * the back key and the left button go up through browseToParent. All of these share datas,
 * mCurrentDir and rootDir; in multi-storage mode a null rootDir means the list of storages is
 * showing. The right button starts the move, and uiHandler receives the result back on the UI
 * thread.
 */
package com.huawei.onebox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.onebox.adapter.FolderBrowserAdapter;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.manager.DirectoryManager;
import com.huawei.onebox.util.DeviceUtil;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.FileUtil;
import com.huawei.onebox.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * class of folder navigation.
 * 
 */
public class FolderBrowserActivity extends BaseTitleActivity {

    private static final String LOG_TAG = "FolderBrowserActivity";

    /**
     * Message code the move thread sends to uiHandler on success; the target path travels as the
     * message object.
     */
    private static final int MOVE_DATA_SUCCESS = 256;

    /**
     * Message code for a failed move; it carries no object.
     */
    private static final int MOVE_DATA_FAILURE = 257;

    /**
     * Backing list given to the adapter; each navigation step clears and refills this same
     * instance, then calls notifyDataSetChanged.
     */
    private ArrayList<File> datas = new ArrayList<File>();

    /**
     * Top of the tree that can be browsed. With one storage it is that storage. With several it
     * stays null until a storage is tapped and passes the write test in the item click handler,
     * and it goes back to null when the user moves above it.
     */
    private File rootDir;

    /**
     * Folder now shown, whose path the right button uses as the move target; null while the
     * storage list is showing.
     */
    private File mCurrentDir = null;

    /**
     * Path the finished move went to, taken from the success message before it is saved.
     */
    private String mMovedPath = null;

    /**
     * Static, so all instances share it; isSDCardExist clears and refills it on each creation.
     */
    private static final List<File> storageList = new ArrayList<File>();

    private FolderBrowserAdapter adapter;

    private ListView lv_all_files;

    /**
     * Set from the storage count by isSDCardExist and used by every navigation method to pick its
     * branch.
     */
    StorageType storageType = StorageType.NOTHIONG_TYPE;

    private enum StorageType {
        SINGLE_TYPE, MUILTY_TYPE, NOTHIONG_TYPE
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(LOG_TAG, "onCreate()");
        // Must run before setAdapter, which switches on the storageType and rootDir set here.
        isSDCardExist();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_all_selfolder);
        switchTypeTwo();
        setCurrentTitle(R.string.setting_cache_path);
        setRightText(R.string.lock_save_password);
        ActivityTaskManager.getInstance().putActivity(FolderBrowserActivity.class.getSimpleName(), this);
        findViews();
        setListeners();
        setAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(LOG_TAG, "onDestroy()");
        ActivityTaskManager.getInstance().removeActivity(FolderBrowserActivity.class.getSimpleName());
    }

    /**
     * Refreshes storageList and derives state from its size: 0 gives NOTHIONG_TYPE with a toast, 1
     * gives SINGLE_TYPE with that storage as rootDir, and 2 or more give MUILTY_TYPE with rootDir
     * null, so the user must pick a storage first.
     */
    private void isSDCardExist() {
        List<File> tempList = DeviceUtil.instance().getStorageList(FolderBrowserActivity.this);
        storageList.clear();
        storageList.addAll(tempList);
        if (storageList.isEmpty()) {
            rootDir = null;
            storageType = StorageType.NOTHIONG_TYPE;
            Toast.makeText(FolderBrowserActivity.this, R.string.sdcard_not_find, Toast.LENGTH_LONG)
                    .show();
        } else if (storageList.size() == 1) {
            rootDir = storageList.get(0);
            storageType = StorageType.SINGLE_TYPE;
        } else if (storageList.size() > 1) {
            rootDir = null;
            storageType = StorageType.MUILTY_TYPE;
        }
    }

    private void findViews() {
        lv_all_files = (ListView) findViewById(R.id.lv_all_files);
    }

    private void setListeners() {
        lv_all_files.setOnItemClickListener(new OnItemClickListenerImpl());
    }

    /**
     * Left title button goes up one level, or finishes at the top. In single mode the top is
     * rootDir. In multi mode, leaving rootDir shows the storage list again, and the activity only
     * finishes from the storage list level.
     */
    @Override
    protected void onLeftClicked(View clickView) {
        if (storageType == StorageType.NOTHIONG_TYPE) {
            setRightButtonClickable(false);
        } else if (storageType == StorageType.SINGLE_TYPE) {
            if (mCurrentDir.equals(rootDir)) {
                super.onLeftClicked(clickView);
                finish();
            } else {
                browseToParent(mCurrentDir);
            }
        } else if (storageType == StorageType.MUILTY_TYPE) {
            if (rootDir == null) {
                setRightButtonClickable(false);
                finish();
            } else if (mCurrentDir.equals(rootDir)) {
                // Going back to the storage list clears rootDir and mCurrentDir, so the next pick
                // runs the write test again; the save button is hidden because no target folder is
                // shown.
                setRightButtonClickable(false);
                rightOperation.setVisibility(View.GONE);
                setCurrentTitle(R.string.setting_cache_path);
                datas.clear();
                rootDir = null;
                mCurrentDir = null;
                datas.addAll(storageList);
                notifyDataSetChanged();
            } else {
                setLeftButtonClickable(true);
                setRightButtonClickable(true);
                rightOperation.setVisibility(View.VISIBLE);
                browseToParent(mCurrentDir);
            }
        }
    }

    /**
     * Moves currentCachePath/data/ into the shown folder. It stops with a toast when the path is
     * unchanged, when the target already holds a data folder, or when the target lies inside the
     * source. Otherwise the move runs on a new thread.
     */
    @Override
    protected void onRightClicked(View clickView) {
        final String targetPath = mCurrentDir.getAbsolutePath();
        String currentPath = DirectoryUtil.getCurrentCachePath(FolderBrowserActivity.this);
        if (currentPath.equals(targetPath)) {
            Toast.makeText(FolderBrowserActivity.this, R.string.cache_path_no_change,
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            final File sFile = new File(currentPath + "/data/");
            final File dFile = new File(targetPath);
            if (new File(dFile, "/data/").exists()) {
                Toast.makeText(FolderBrowserActivity.this, R.string.cache_path_exist_same,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (sFile.isDirectory() && FileUtil.targetIsSelfChild(sFile, dFile)) {
                Toast.makeText(FolderBrowserActivity.this, R.string.move_target_is_selfsub,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The old folder is deleted only after the move reports success, and only then is the
            // path passed on for saving.
            new Thread() {

                @Override
                public void run() {
                    boolean successFLag = FileUtil.moveSourceToTargetFolder(sFile, dFile);
                    if (!successFLag) {
                        // set cache path failure
                        uiHandler.sendEmptyMessage(MOVE_DATA_FAILURE);
                    } else {
                        // set cache path successful, delete the old cache folder
                        FileUtil.deleteAll(sFile);
                        uiHandler.obtainMessage(MOVE_DATA_SUCCESS, targetPath).sendToTarget();
                    }
                }
            }.start();
            // Runs right after start(), while the move may still be going.
            super.onRightClicked(clickView);
        }
    }

    /**
     * Created on the UI thread, so handleMessage runs there and may show toasts and finish the
     * activity.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MOVE_DATA_SUCCESS:
                    mMovedPath = (String) msg.obj;
                    saveCatchPathAndReturn();
                    break;
                case MOVE_DATA_FAILURE:
                    Toast.makeText(FolderBrowserActivity.this, R.string.cache_path_move_fail,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Keeps the return icon's visibility in step with whether the left button can be clicked.
     */
    @Override
    protected void setLeftButtonClickable(boolean clickable) {
        if (clickable) {
            returnIcon.setVisibility(View.VISIBLE);
        } else {
            returnIcon.setVisibility(View.GONE);
        }
        super.setLeftButtonClickable(clickable);
    }

    /**
     * Saves mMovedPath as the cache path and returns it under key "mCurrentDir" in a "result"
     * bundle with result code 5, then closes.
     */
    private void saveCatchPathAndReturn() {
        DirectoryUtil.saveCachePath(FolderBrowserActivity.this, mMovedPath);
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("mCurrentDir", mMovedPath);
        data.putExtra("result", bundle);
        setResult(5, data);
        FolderBrowserActivity.this.finish();
    }

    /**
     * Files are ignored and folders are opened. While rootDir is null, the tapped storage must
     * first prove it can be written before it becomes rootDir.
     */
    private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            File item = adapter.getItem(position);
            if (item.isFile()) {
                // do nothing
            } else {
                if (rootDir == null) {
                    // set cache path first time, verify its write access
                    File temp = null;
                    // Probe name is the current time plus the package name; the loop retries until
                    // the name is unused, so no existing file is overwritten or deleted.
                    do {
                        temp = new File(item.getAbsolutePath() + "/"
                                + System.currentTimeMillis() + getPackageName());
                    } while (temp.exists());

                    // Failures while creating the probe are swallowed; the exists check below
                    // decides the outcome.
                    try {
                        try {
                            temp.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } catch (Throwable e) {
                    }

                    // If the probe exists, writing works: the probe is removed and the storage
                    // becomes rootDir. Otherwise a toast refuses the tap and the list stays as it
                    // is.
                    if (temp.exists()) {
                        temp.delete();
                        rootDir = item;
                        rightOperation.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(FolderBrowserActivity.this,
                                R.string.cache_path_did_not_come, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                browseToChild(item);
            }
        }
    };

    /**
     * Builds the first view: the sorted folders of rootDir for one storage, the storage list with
     * the save button hidden for several, and only a toast for none.
     */
    private void setAdapter() {
        setLeftButtonClickable(true);
        datas.clear();
        switch (storageType) {
            case NOTHIONG_TYPE:
                Toast.makeText(FolderBrowserActivity.this, R.string.sdcard_not_find,
                        Toast.LENGTH_LONG).show();
                setRightButtonClickable(false);
                break;
            case SINGLE_TYPE:
                List<File> folderList = DirectoryManager.getInstance().getFolderList(rootDir);
                Collections.sort(folderList);
                datas.addAll(folderList);
                mCurrentDir = rootDir;
                setRightButtonClickable(true);
                break;
            case MUILTY_TYPE:
                datas.addAll(storageList);
                mCurrentDir = null;
                setRightButtonClickable(false);
                rightOperation.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        adapter = new FolderBrowserAdapter(datas, lv_all_files, this);
        lv_all_files.setAdapter(adapter);
    }

    /**
     * Goes up one level from location and refills datas. In single mode it lists the parent's
     * folders, using the settings title at rootDir. In multi mode it shows the storage list when
     * rootDir is null, when location is rootDir (also clearing rootDir), or when there is no
     * parent.
     */
    private synchronized void browseToParent(File location) {
        if (storageType == StorageType.NOTHIONG_TYPE || location == null) {
            return;
        } else if (storageType == StorageType.SINGLE_TYPE) {
            File parentFile = location.getParentFile();
            if (!parentFile.equals(rootDir)) {
                setLeftButtonClickable(true);
                if (!location.isDirectory()) {
                    return;
                }
            }
            mCurrentDir = parentFile;
            if (mCurrentDir.equals(rootDir)) {
                setCurrentTitle(R.string.setting_cache_path);
            } else {
                // A root path such as "/" has an empty name, so the full path becomes the title
                // instead.
                setCurrentTitle(mCurrentDir.getName().compareTo("") == 0 ? mCurrentDir.getPath()
                        : mCurrentDir.getName());
            }
            datas.clear();
            datas.addAll(DirectoryManager.getInstance().getFolderList(mCurrentDir));
        } else if (storageType == StorageType.MUILTY_TYPE) {
            datas.clear();
            if (rootDir == null) {
                setLeftButtonClickable(false);
                setCurrentTitle(R.string.setting_cache_path);
                datas.addAll(storageList);
            } else if (location.equals(rootDir)) {
                setRightButtonClickable(false);
                setCurrentTitle(R.string.setting_cache_path);
                rootDir = null;
                datas.addAll(storageList);
            } else {
                File parentFile = location.getParentFile();
                if (parentFile != null) {
                    mCurrentDir = parentFile;
                    setCurrentTitle(mCurrentDir.getName().compareTo("") == 0 ? mCurrentDir
                            .getPath() : mCurrentDir.getName());
                    datas.addAll(DirectoryManager.getInstance().getFolderList(mCurrentDir));
                } else {
                    datas.addAll(storageList);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Enables both title buttons. A folder becomes mCurrentDir and its subfolders fill the list;
     * for anything else only mCurrentDir moves to its parent and the list is left as it is.
     */
    private synchronized void browseToChild(File location) {
        setLeftButtonClickable(true);
        setRightButtonClickable(true);
        if (!location.isDirectory()) {
            mCurrentDir = location.getParentFile();
        } else {
            mCurrentDir = location;
            setCurrentTitle(mCurrentDir.getName().compareTo("") == 0 ? mCurrentDir.getPath()
                    : mCurrentDir.getName());
            datas.clear();
            datas.addAll(DirectoryManager.getInstance().getFolderList(mCurrentDir));
            notifyDataSetChanged();
        }
    }

    /**
     * Back key mirrors the left button: at the top level it finishes and calls the base handler.
     * Below the top it goes up one level and returns false without calling the base handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mCurrentDir == null) {
                    result = super.onKeyDown(keyCode, event);
                    return result;
                } else if (storageType == StorageType.MUILTY_TYPE) {
                    if (rootDir == null) {
                        setLeftButtonClickable(false);
                        finish();
                        result = super.onKeyDown(keyCode, event);
                        return result;
                    }
                    browseToParent(mCurrentDir);
                    break;
                } else if (storageType == StorageType.SINGLE_TYPE) {
                    if (mCurrentDir.equals(rootDir)) {
                        setLeftButtonClickable(false);
                        finish();
                        result = super.onKeyDown(keyCode, event);
                        return result;
                    }
                    browseToParent(mCurrentDir);
                    break;
                }
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    /**
     * Guards calls made before setAdapter has created the adapter.
     */
    private void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
