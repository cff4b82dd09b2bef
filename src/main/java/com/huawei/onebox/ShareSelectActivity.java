/*
 * Binds to CloudDriveService and, once the binder hands back a service, lets the user browse
 * shared files as a stack of SharedFileFragment pages inside frame_content. A Handler is the hub:
 * ONCONNECTCOMPLETE installs the root page, message 0 pushes a folder page, message 2 pushes a
 * page in move mode and shows the bottom confirm/cancel bar, and message 8 pops back to the root.
 * Each page gets the service and this handler through a map passed to setObj, so fragments can
 * post these messages back. i_count counts pushed pages and is also each page's fragment tag,
 * which lets the back key find the previous page. currentFragment is the page that the bottom
 * buttons and the back key act on.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.fragment.BaseFragment;
import com.huawei.onebox.fragment.SharedFileFragment;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PollingAlarmUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareSelectActivity extends Activity {
    private static final String LOG_TAG = "ShareSelectActivity";

    /**
     * Used both as the tab index for setTabSelection and as the handler code that pushes a folder
     * page.
     */
    private static final int SHAREDFILEFRAGMENT = 0;

    /**
     * Handler code posted from onServiceConnected once a non-null service is obtained.
     */
    private static final int ONCONNECTCOMPLETE = 10;

    private FragmentManager fragmentManager;

    private SharedFileFragment allFilePage;

    // 上一次的fragment
    private int currentIndex = 0;

    private long mExitTime = 0;

    private RelativeLayout main_move_bouttom_confirm_re;

    private RelativeLayout main_move_bouttom_cancle_re;

    private FrameLayout main_buttom_fl;

    /**
     * Depth of pages pushed above the root. Each pushed page is tagged with this value as a
     * string, so with two pushes the tags are "1" and "2". It is reset to 0 whenever the whole
     * back stack is cleared.
     */
    private int i_count = 0;

    public ICloudDriveService shareDriveService;

    /**
     * Stays null until the service connects and the root page is installed; both bottom-button
     * listeners and onKeyDown check for null first.
     */
    private BaseFragment currentFragment;

    /**
     * Holds the i_count of the first move-mode page pushed since the last reset; message 8 sets it
     * back to 0.
     */
    private int move_icount;

    // 移动文件夹使用

    private FileFolderInfo exceptInfo = null;

    // 展示标题
    private TextView main_tittle_te;

    /**
     * A shared slot for the latest transaction; each handler branch and setTabSelection begin and
     * commit their own.
     */
    private FragmentTransaction transaction;

    /**
     * 服务连接处理
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.i(LOG_TAG, "onServiceConnected()");
            // The cast requires the binder to be CloudDriveService's binder class. If getService
            // returns null, the whole process exits.
            shareDriveService =
                    ((CloudDriveService.CenterShareDriveServiceServiceBinder) iBinder).getService();
            if (null != shareDriveService) {
                Message msg = new Message();
                msg.what = ONCONNECTCOMPLETE;
                // Only msg.what is posted, so root-page setup runs later on the handler rather
                // than inside the callback.
                handler.sendEmptyMessage(msg.what);
            } else {
                System.exit(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // The maps already handed to fragments still hold the previous service reference; only
            // this field and onResume's null check see the change.
            shareDriveService = null;
            LogUtil.e(LOG_TAG, "onServiceDisconnected()");
        }

    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            Map<String, Object> map = new HashMap<String, Object>();
            FileFolderInfo infors = null;
            String titleName = null;
            switch (msg.what) {
                // Pushes a child folder page. msg.obj is an optional FileFolderInfo whose name
                // becomes the title and is passed as "all_entity"; msg.arg1 is passed as "dir".
                // With a null obj the title is left unchanged and "all_entity" is null.
                case SHAREDFILEFRAGMENT:

                    i_count++;
                    BaseFragment fg = new SharedFileFragment();
                    if (msg.obj != null) {
                        infors = (FileFolderInfo) msg.obj;
                        titleName=infors.getName();
                        changeTittle(titleName);
                    }
                    map.put("service", shareDriveService);
                    map.put("activityhandler", handler);
                    map.put("all_entity", infors);
                    map.put("dir", msg.arg1);
                    fg.setObj(map);
                    currentIndex = SHAREDFILEFRAGMENT;
                    // The previous page is hidden rather than removed and the entry goes on the
                    // back stack, so a back press can pop it and reveal that page again.
                    transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                            R.animator.fragment_slide_left_exit,
                            R.animator.fragment_slide_right_enter,
                            R.animator.fragment_slide_right_exit);
                    transaction.hide(currentFragment);
                    transaction.addToBackStack(null);
                    transaction.add(R.id.frame_content, fg, i_count + "");
                    transaction.commit();
                    currentFragment = fg;

                    break;

                // Message 8 pops every back stack entry (a null name with flag 1,
                // POP_BACK_STACK_INCLUSIVE) and resets both counters, so the root page becomes
                // current. The title is not changed here.
                case 8:
                    fragmentManager.popBackStack(null, 1);
                    move_icount = 0;
                    i_count = 0;
                    currentFragment = allFilePage;
                    break;
                // Move mode: shows the bottom bar, then pushes a page carrying the entity under
                // "move_entity" and no "dir". The title is the entity's name, or my_cloud_drive
                // when obj is null or the name is empty.
                case 2:
                    showMoveUI();

                    titleName = getString(R.string.my_cloud_drive);
                    changeTittle(titleName);
                    i_count++;
                    BaseFragment fg1 = new SharedFileFragment();
                    if (msg.obj != null) {
                        infors = (FileFolderInfo) msg.obj;
                        titleName=infors.getName();
                    }
                    changeTittle(titleName);
                    map.put("service", shareDriveService);
                    map.put("activityhandler", handler);
                    map.put("move_entity", infors);
                    fg1.setObj(map);
                    currentIndex = SHAREDFILEFRAGMENT;
                    transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                            R.animator.fragment_slide_left_exit,
                            R.animator.fragment_slide_right_enter,
                            R.animator.fragment_slide_right_exit);
                    transaction.hide(currentFragment);
                    transaction.addToBackStack(null);
                    transaction.add(R.id.frame_content, fg1, i_count + "");
                    transaction.commit();
                    currentFragment = fg1;

                    // Only the first move page since the last reset sets move_icount; deeper move
                    // pages leave it alone.
                    if (move_icount == 0) {
                        move_icount = i_count;
                    }
                    break;
                // fragmentManager is first assigned here. The other handler cases, setTabSelection
                // and the back stack checks in onKeyDown all depend on it having been set.
                case ONCONNECTCOMPLETE:
                    if (shareDriveService != null) {
                        fragmentManager = getFragmentManager();
                        setTabSelection(SHAREDFILEFRAGMENT);

                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        LogUtil.i(LOG_TAG, "onResume()");
        // Skipped until the service is bound, which includes the first resume right after
        // onCreate.
        if (shareDriveService != null) {
            shareDriveService.checkIsRootAndNotify();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.i(LOG_TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shared_select_activity);
        // Registered under the same key that onDestroy removes.
        ActivityTaskManager.getInstance().putActivity("ShareSelectActivity", this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The connection callback is delivered on the main thread, so it cannot run before
        // onCreate returns, and by then setupView has found the views the handler uses.
        bindservice();
        setupView();
        initlistenser();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(LOG_TAG, "onDestroy()");
        if (shareDriveService != null) {
            // LOGIN_BACKGROUND is written as false only when the service had connected.
            SharedPreferences settings =
                    this.getSharedPreferences("settings", Context.MODE_APPEND);
            SharedPreferences.Editor editor  = settings.edit();
            editor.putBoolean("LOGIN_BACKGROUND", false);
            editor.commit();
        }
        if (serviceConnection != null) {
            unbindService(serviceConnection);
        }
        // Stops the polling registered under "relogin" when this screen is destroyed.
        PollingAlarmUtils.stopPollingService(this, 1, "relogin");
        ActivityTaskManager.getInstance().removeActivity("ShareSelectActivity");
        super.onDestroy();
    }

    private void setupView() {
        main_move_bouttom_cancle_re = (RelativeLayout) findViewById(R.id.main_move_bm_cancle_rl);
        main_move_bouttom_confirm_re = (RelativeLayout) findViewById(R.id.main_move_bm_confirm_rl);
        main_buttom_fl = (FrameLayout) findViewById(R.id.main_move_bm_fl);
        main_tittle_te = (TextView) findViewById(R.id.main_tittle_te);
        main_tittle_te.setText(getString(R.string.my_cloud_drive));
        // The confirm button is made clickable here because a confirm click disables it, and
        // nothing else in this class turns it back on.
        if (!main_move_bouttom_confirm_re.isClickable()) {
            main_move_bouttom_confirm_re.setClickable(true);
        }
    }

    private void initlistenser() {
        main_move_bouttom_cancle_re.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The cast holds because every page this activity creates is a SharedFileFragment.
                if (null == currentFragment) {
                    return;
                }
                BaseFragment fragment = currentFragment;
                ((SharedFileFragment) currentFragment).moveCancle();
            }
        });

        main_move_bouttom_confirm_re.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (null == currentFragment) {
                    return;
                }
                ((SharedFileFragment) currentFragment).moveConfirm();

                // Disables confirm after one press so moveConfirm cannot be triggered twice.
                if (main_move_bouttom_confirm_re.isClickable()) {
                    main_move_bouttom_confirm_re.setClickable(false);
                }
            }
        });
    }

    /**
     * bind relogin alarm server
     */
    private void bindservice() {
        Intent i = new Intent(this, CloudDriveService.class);
        // BIND_AUTO_CREATE starts the service if it is not already running; the binding is
        // released in onDestroy.
        i.setAction("tokenAlarm");
        if (null != serviceConnection) {
            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * changes the current tag page
     * 
     * @param index
     */
    private void setTabSelection(int index) {
        if (null == this) {
            return;
        }
        // Clears every pushed page before the root is shown, and resets i_count so the next push
        // is tagged "1".
        fragmentManager.popBackStack(null, 1);
        i_count = 0;
        Map<String, Object> map = new HashMap<String, Object>();
        transaction = fragmentManager.beginTransaction();

        switch (index) {
            case SHAREDFILEFRAGMENT: {
                // On the first call the root page is added without a tag and outside the back
                // stack, so back stack pops never remove it. Later calls only show it again,
                // because pushes merely hid it.
                if (allFilePage == null) {
                    allFilePage = new SharedFileFragment();
                    transaction.add(R.id.frame_content, allFilePage);
                } else {
                    transaction.show(allFilePage);
                    if (index != currentIndex) {
                        startFragments(allFilePage);
                    }
                }
                // A null "all_entity" gives the root page no folder, unlike pushed pages, which
                // receive the tapped folder.
                map.put("service", shareDriveService);
                map.put("activityhandler", handler);
                map.put("all_entity", null);
                allFilePage.setObj(map);
                currentFragment = allFilePage;
                currentIndex = SHAREDFILEFRAGMENT;
                break;
            }
        }
        transaction.commit();
    }

    private void stopFragments(Fragment mCurrent) {
        LogUtil.i(LOG_TAG, "stopFragments");
        if (null != mCurrent) {
            mCurrent.onPause();
            mCurrent.onStop();
        }
    }

    /**
     * Calls the lifecycle methods directly on the fragment instead of leaving them to the
     * framework.
     */
    private void startFragments(Fragment mCurrent) {
        LogUtil.i(LOG_TAG, "startFragments");
        if (null != mCurrent) {
            mCurrent.onStart();
            mCurrent.onResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.i(LOG_TAG, "KEYCODE_BACK");
            if (null == currentFragment) {
                return super.onKeyDown(keyCode, event);
            }
            // When the page refuses to go back, the key is reported as unhandled (false) and super
            // is not called.
            if (currentFragment.getCanBack()) {
                LogUtil.i(LOG_TAG,
                        "BackStackEntryCount:[onKeyDown]:" + fragmentManager.getBackStackEntryCount());
                // With several entries, one is popped and the page tagged i_count-1 becomes
                // current. For example, with i_count 2, page "2" is popped and page "1" is found;
                // it is still attached, only hidden, so the lookup succeeds even though the pop
                // runs asynchronously.
                if (1 < fragmentManager.getBackStackEntryCount()) {
                    fragmentManager.popBackStack();
                    result = true;
                    i_count = i_count - 1;
                    currentFragment = (BaseFragment) fragmentManager.findFragmentByTag(i_count + "");
                    String tittle = currentFragment.getParent();
                    changeTittle(tittle);
                } else if (1 == fragmentManager.getBackStackEntryCount()) {
                    changeTittle(getString(R.string.my_cloud_drive));
                    result = true;
                    i_count = 0;
                    switch (currentIndex) {
                        case SHAREDFILEFRAGMENT:
                            setTabSelection(SHAREDFILEFRAGMENT);
                            break;

                        default:
                            setTabSelection(SHAREDFILEFRAGMENT);
                            break;
                    }
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
            }
        }

        return result;
    }

    private void showMoveUI() {
        if (View.GONE == main_buttom_fl.getVisibility()) {
            main_buttom_fl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty name falls back to my_cloud_drive, so every title change leaves some title
     * showing.
     */
    private void changeTittle(String tittleName) {
        if (null != tittleName && tittleName.length() > 0) {
            main_tittle_te.setText(tittleName);
        } else {
            main_tittle_te.setText(getString(R.string.my_cloud_drive));
        }

    }
}
