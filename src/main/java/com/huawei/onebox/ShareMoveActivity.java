/*
 * Lets the user browse cloud-drive folders in stacked fragments and confirm or cancel a move from
 * a bottom bar. onCreate binds CloudDriveService; when the connection arrives, the handler gets
 * ONCONNECTCOMPLETE and builds the root ShareMoveFragment through setTabSelection. The handler is
 * put into each fragment's map under "activityhandler". Its what codes 0 and 2 push a folder
 * fragment (2 also shows the move bar), and 8 clears the back stack. Each pushed fragment is
 * tagged with the running i_count so the back key can pop one level and find the previous fragment
 * by tag.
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
import com.huawei.onebox.fragment.ShareMoveFragment;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PollingAlarmUtils;

import java.util.HashMap;
import java.util.Map;

public class ShareMoveActivity extends Activity {
    private static final String LOG_TAG = "ShareMoveActivity";

    /**
     * Null until onServiceConnected runs and again after a disconnect, so onResume and onDestroy
     * check it before use.
     */
    public ICloudDriveService shareDriveService;
    private long mExitTime = 0;
    /**
     * Depth counter used as the fragment tag. setTabSelection resets it to 0, each push increments
     * it, and back decrements it. Example: the root is untagged, pushing folder A gives tag "1"
     * and then B gives "2"; one back press pops B and looks up tag "1".
     */
    private int i_count;
    /**
     * Holds the i_count of the first fragment pushed by message 2, kept until message 8 resets it
     * to 0.
     */
    private int move_icount;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private RelativeLayout main_move_bouttom_cancle_re;
    private RelativeLayout main_move_bouttom_confirm_re;
    private TextView main_tittle_te;
    private FrameLayout main_buttom_fl;
    private static final int SHAREDFILEFRAGMENT = 0;
    /**
     * Only ever set to 0 (SHAREDFILEFRAGMENT) in this class.
     */
    private int currentIndex = 0;
    private BaseFragment currentFragment;
    private ShareMoveFragment allFilePage;
    private FileFolderInfo exceptInfo = null;
    private static final int ONCONNECTCOMPLETE = 10;

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(LOG_TAG, "onServiceConnected()");
            // The cast assumes the service runs in this process and returns its local binder
            // class.
            shareDriveService = ((CloudDriveService.CenterShareDriveServiceServiceBinder) service).getService();
            // If the binder yields no service, the whole process exits instead of showing an empty
            // browser.
            if (null != shareDriveService) {
                Message msg = new Message();
                msg.what = ONCONNECTCOMPLETE;
                // Only the what code is sent, so building the root page is posted to the main
                // looper and runs after this callback returns.
                handler.sendEmptyMessage(msg.what);
            } else {
                System.exit(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            shareDriveService = null;
            LogUtil.e(LOG_TAG, "onServiceDisconnected()");
        }
    };

    private android.os.Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FileFolderInfo infors = null;
            // The keys put here are what ShareMoveFragment.setObj receives: the service, this
            // handler, the folder entity and, for code 0, the arg1 value under "dir".
            Map<String, Object> map = new HashMap<String, Object>();
            switch (msg.what) {
                // Pushes a fragment for a folder; msg.obj is an optional FileFolderInfo whose name
                // becomes the title.
                case 0:
                    i_count = i_count + 1;
                    BaseFragment fg = new ShareMoveFragment();

                    if (null != msg.obj) {
                        infors = (FileFolderInfo) msg.obj;
                        changeTittle(infors.getName());
                    }
                    map.put("service", shareDriveService);
                    map.put("activityhandler", handler);
                    map.put("all_entity", infors);
                    map.put("dir", Integer.valueOf(msg.arg1));
                    fg.setObj(map);
                    currentIndex = 0;

                    // Hiding rather than replacing, plus addToBackStack, means a back pop restores
                    // the hidden fragment with its state intact.
                    transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                            R.animator.fragment_slide_left_exit,
                            R.animator.fragment_slide_right_enter,
                            R.animator.fragment_slide_right_exit);
                    transaction.hide(currentFragment);
                    transaction.addToBackStack(null);
                    transaction.add(R.id.frame_content, fg, "" + i_count);
                    transaction.commit();
                    currentFragment = fg;
                    break;
                // Same push as code 0, but it also reveals the move bar and passes the entity
                // under "move_entity" instead of "all_entity".
                case 2:
                    showMoveUI();
                    // The default title is set first and then replaced by the folder name when
                    // msg.obj is present; changeTittle still falls back to the default for a null
                    // or empty name.
                    String titleName = ShareMoveActivity.this.getString(R.string.my_cloud_drive);
                    changeTittle(titleName);
                    i_count = i_count + 1;

                    fg = new ShareMoveFragment();

                    if (null != msg.obj) {
                        infors = (FileFolderInfo) msg.obj;
                        titleName = infors.getName();
                    }

                    changeTittle(titleName);
                    map.put("service", shareDriveService);
                    map.put("activityhandler", handler);
                    map.put("move_entity", infors);
                    fg.setObj(map);
                    currentIndex = 0;
                    transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                            R.animator.fragment_slide_left_exit,
                            R.animator.fragment_slide_right_enter,
                            R.animator.fragment_slide_right_exit);
                    transaction.hide(currentFragment);
                    transaction.addToBackStack(null);
                    transaction.add(R.id.frame_content, fg, "" + i_count);
                    transaction.commit();
                    currentFragment = fg;

                    if (0 == move_icount) {
                        move_icount = i_count;
                    }

                    break;
                // fragmentManager is only assigned here, so codes 0, 2 and 8 and the back key
                // depend on the service having connected first.
                case ONCONNECTCOMPLETE:
                    if (null != shareDriveService) {
                        fragmentManager = getFragmentManager();
                        setTabSelection(SHAREDFILEFRAGMENT);
                    }
                    break;
                // Pops every back-stack entry and forgets the move starting level.
                case 8://clear move history
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    move_icount = 0;
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        LogUtil.i(LOG_TAG, "onResume()");
        // Binding is asynchronous, so on the first resume the service is usually still null and
        // the root check is skipped.
        if(shareDriveService != null){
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
        // Must come before setContentView, or requesting the window feature fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.shared_select_activity);
        ActivityTaskManager.getInstance().putActivity(LOG_TAG, this);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The connection callback arrives later on the main thread, so setupView and initlistenser
        // have wired the views before any fragment is built.
        bindservice();
        setupView();
        initlistenser();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(LOG_TAG, "onDestroy()");
        if(shareDriveService != null){
            // The LOGIN_BACKGROUND flag is cleared only when a service connection existed.
            SharedPreferences settings = getSharedPreferences("settings", Context.MODE_APPEND);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("LOGIN_BACKGROUND", false);
            editor.commit();
        }
        if(null != serviceConnection){
            unbindService(serviceConnection);
        }
        // Cancels the polling alarm registered under id 1 with action "relogin".
        PollingAlarmUtils.stopPollingService(this, 1, "relogin");
        ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
        super.onDestroy();
    }

    private void setupView() {
        main_move_bouttom_cancle_re = (RelativeLayout)findViewById(R.id.main_move_bm_cancle_rl);
        main_move_bouttom_confirm_re = (RelativeLayout)findViewById(R.id.main_move_bm_confirm_rl);
        main_buttom_fl = (FrameLayout)findViewById(R.id.main_move_bm_fl);

        main_tittle_te = (TextView)findViewById(R.id.main_tittle_te);
        main_tittle_te.setText(this.getString(R.string.my_cloud_drive));

        // The confirm bar disables itself after one press, so it is re-enabled each time the
        // activity is created.
        if (!main_move_bouttom_confirm_re.isClickable()) {
            main_move_bouttom_confirm_re.setClickable(true);
        }
    }

    private void initlistenser() {
        main_move_bouttom_cancle_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Does nothing until the root fragment exists, which happens only after the
                // service connects.
                BaseFragment fragment = currentFragment;
                if (null == fragment) {
                    return;
                }
                ((ShareMoveFragment)currentFragment).moveCancle();
            }
        });
        main_move_bouttom_confirm_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (null == currentFragment) {
                    return;
                }
                ((ShareMoveFragment)currentFragment).moveConfirm();
                // Prevents repeated confirms; nothing in this class re-enables it until the
                // activity is created again.
                if (main_move_bouttom_confirm_re.isClickable()) {
                    main_move_bouttom_confirm_re.setClickable(false);
                }
            }
        });
    }

    private void bindservice() {
        Intent intent = new Intent(this, CloudDriveService.class);
        intent.setAction("tokenAlarm");

        if(null != serviceConnection){
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Resets browsing to the root: it clears the whole back stack, zeroes i_count and adds the
     * root page or re-shows it. The first call adds allFilePage untagged and outside the back
     * stack, so later pops never remove it.
     */
    private void setTabSelection(int index) {
        if (null != this) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            i_count = 0;
            Map<String, Object> map = new HashMap<String, Object>();
            transaction = fragmentManager.beginTransaction();
            switch (index) {
                case SHAREDFILEFRAGMENT:
                    if (null == allFilePage) {
                        allFilePage = new ShareMoveFragment();
                        transaction.add(R.id.frame_content, allFilePage);
                    } else {
                        transaction.show(allFilePage);
                        if (index != currentIndex) {
                            startFragments(allFilePage);
                        }
                    }
                    // The root gets a null entity, unlike pushed folders, and fresh service and
                    // handler references on every reset.
                    map.put("service", shareDriveService);
                    map.put("activityhandler", handler);
                    map.put("all_entity", null);
                    allFilePage.setObj(map);
                    currentFragment = allFilePage;
                    currentIndex = 0;
                    break;
            }
            transaction.commit();
        }
    }

    @SuppressWarnings("deprecation")
    private void stopFragments(Fragment currentFragment) {
        LogUtil.i(LOG_TAG, "stopFragments");
        if (null != currentFragment) {
            currentFragment.onPause();
            currentFragment.onStop();
        }
    }

    @SuppressWarnings("deprecation")
    private void startFragments(Fragment currentFragment) {
        LogUtil.i(LOG_TAG, "startFragments");
        if (null != currentFragment) {
            currentFragment.onStart();
            currentFragment.onResume();
        }
    }

    /**
     * Handles back only when the current fragment allows it; otherwise it returns false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogUtil.i(LOG_TAG, "KEYCODE_BACK");
            if (null == currentFragment) {
                return super.onKeyDown(keyCode, event);
            }
            if (currentFragment.getCanBack()) {
                LogUtil.i(LOG_TAG,
                        "BackStackEntryCount:[onKeyDown]:" + fragmentManager.getBackStackEntryCount());
                // With more than one entry, one level is popped and the previous fragment is found
                // by its decremented tag. Example: i_count 3 becomes 2, the fragment tagged "2"
                // becomes current, and its getParent value becomes the title.
                if (1 < fragmentManager.getBackStackEntryCount()) {
                    fragmentManager.popBackStack();
                    i_count = i_count - 1;
                    currentFragment = (BaseFragment)fragmentManager.findFragmentByTag("" + i_count);
                    changeTittle(currentFragment.getParent());
                    flag = true;
                } else if (1 == fragmentManager.getBackStackEntryCount()) {
                    changeTittle(this.getString(R.string.my_cloud_drive));
                    i_count = 0;
                    switch (currentIndex) {
                        case 0:
                            setTabSelection(0);
                            break;
                        default:
                            setTabSelection(0);
                            break;
                    }
                    flag = true;
                } else {
                    flag = super.onKeyDown(keyCode, event);
                }
            }
        }
        return flag;
    }

    private void showMoveUI() {// show the move bottom bar
        // 8 is View.GONE, so only a gone bar is revealed; an invisible bar stays hidden.
        if (8 == main_buttom_fl.getVisibility()) {
            main_buttom_fl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty names fall back to the default drive title, so a folder without a name never
     * blanks the header.
     */
    private void changeTittle(String tittleName) {
        if ((tittleName != null) && (tittleName.length() > 0)) {
            main_tittle_te.setText(tittleName);
        } else {
            main_tittle_te.setText(this.getString(R.string.my_cloud_drive));
        }
    }
}
