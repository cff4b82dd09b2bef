/*
 * Hosts the main screen, where a bottom tab bar switches between a file list, a shared list and a
 * settings page, and each list can push nested folder pages onto the fragment back stack. A bound
 * cloud-drive service is handed to every page in a map that holds the service, this activity's
 * handler and an entity; once the service connects, message 10 opens the file tab. Pages report
 * back through handler messages that push folders (0 and 1), toggle the title search bar and the
 * progress spinner, and clear the shared animation flag. The back key and a rightward swipe both
 * pop folder levels with slide animations, and each level is found by the tag counter i_count.
 * When album backup is enabled, a timer uploads new album files over Wi-Fi every five minutes.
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
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.actions.AlbumAction;
import com.huawei.onebox.actions.LogoutAction;
import com.huawei.onebox.callback.IOneboxLastDisTimerListener;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IAlbumDao;
import com.huawei.onebox.entities.AlbumFileInfo;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.fragment.AllFileFragment;
import com.huawei.onebox.fragment.BaseFragment;
import com.huawei.onebox.fragment.SettingFragment;
import com.huawei.onebox.fragment.ShareFragment;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.OneboxLastDisTimer;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 该类功能：由三个fragment组成主界面，点击按钮切换fragment
 */
public class ShareDriveMainFragmentActivity extends Activity {
    /**
     * TAG标识
     */
    private static final String LOG_TAG = "ShareDriveMainFragmentActivity";

    /**
     * 退出时间
     */
    private long mExitTime = 0;

    /**
     * 分别代表3个Fragment 我的文件 的id
     */
    private static final int ALL_FILE = 0;

    /**
     * 分别代表3个Fragment 共享我的 的id
     */
    private static final int SHARE_FOR_ME = 1;

    /**
     * 分别代表3个Fragment 设置 的id
     */
    private static final int SETTING = 2;

    /**
     * Values stored in moveToRight for the direction of the first horizontal movement in a
     * gesture. Only MOVE_TO_RIGHT can start the swipe-back drag; a leftward move only marks the
     * application as scrolling.
     */
    private static final int MOVE_TO_LEFT = 2;

    private static final int MOVE_TO_RIGHT = 1;

    /**
     * 当前Fragment的id
     */
    private int currentIndex = 0;

    /**
     * 计数
     */
    private int i_count;

    /**
     * 我的文件FrameLayout
     */
    private FrameLayout myCloudDriveFragment;

    /**
     * 共享给我FrameLayout
     */
    private FrameLayout sharedForMeFragment;

    /**
     * 设置FrameLayout
     */
    private FrameLayout settintFragment;

    /**
     * 翻译FrameLayout
     */
    private FrameLayout translateFragment;

    /**
     * 我的文件按钮
     */
    private ImageView myCloudDriveIcon;

    /**
     * 共享给我按钮
     */
    private ImageView shareForMeIcon;

    /**
     * 设置图标
     */
    private ImageView settingIcon;

    /**
     * 翻译图标
     */
    private ImageView translateIcon;

    /**
     * 我的文件需要切换颜色的文本
     */
    private TextView myCloudDriveText;

    /**
     * 共享给我需要切换颜色的文本
     */
    private TextView shareForMeText;

    /**
     * 设置需要切换颜色的文本
     */
    private TextView settingText;

    /**
     * 翻译需要切换颜色的文本
     */
    private TextView translateText;

    /**
     * 三个Fragment对应的Manager
     */
    private FragmentManager fragmentManager;

    /**
     * 事务
     */
    private FragmentTransaction transaction;

    /**
     * 当前显示的Fragment
     */
    private BaseFragment currentFragment;

    /**
     * 全部Fragment
     */
    public AllFileFragment allFilePage;

    /**
     * 共享给我Fragment
     */
    private ShareFragment sharePage;

    /**
     * 设置Fragment
     */
    private SettingFragment settingPage;

    /**
     * 标题右上角更多
     */
    private RelativeLayout filelist_tittle_more_top_img;

    /***
     * 标题栏旋转按钮
     */
    private ProgressBar filelist_tittle_loading_re;

    /**
     * Title bar shown while searching. changeTittle, searchShow and searchDismiss show it and
     * frame_tittle_all one at a time, and swap buttom_search_ll with buttom_main_ll in the same
     * step.
     */
    private FrameLayout frame_tittle_search;

    private FrameLayout frame_tittle_all;

    private ImageView search_clear_icon;

    /**
     * Search input in the title bar. The watcher schedules a search only while this field is
     * visible, so text changes made while it is hidden start no search.
     */
    private EditText search_et;

    private LinearLayout buttom_main_ll;

    private LinearLayout buttom_search_ll;

    private RelativeLayout tittle_search_cancle_ll;

    /**
     * Obtained once in initdata and used to show or hide the keyboard for search_et.
     */
    private InputMethodManager inputManager;

    /**
     * Gesture, timing and search state shared by the listeners, the touch dispatcher and the
     * animation callbacks. It is created in initdata, before any listener is registered.
     */
    private Holder holder;

    /**
     * Direction chosen during the choice window of the current gesture, or 0 when none has been
     * chosen. It is reset on ACTION_DOWN, ACTION_UP and ACTION_CANCEL.
     */
    private int moveToRight;

    /**
     * True only during the first 100 ms of a touch that began while no swipe animation was
     * running. While it is true, ACTION_MOVE may decide the gesture's direction.
     */
    private boolean choice = false;

    /**
     * Set once a rightward drag is at least as horizontal as it is vertical. While it is set,
     * moves drag the page views and are consumed, and lifting or cancelling the touch either
     * completes or reverts the swipe.
     */
    private boolean isTransverseDir = false;

    /**
     * Restarted on every keystroke in search_et. The search runs from its onFinish callback rather
     * than directly from the text change.
     */
    private OneboxLastDisTimer lastDisTimer = new OneboxLastDisTimer(800, 800);

    /**
     * Touch start position, recorded on ACTION_DOWN. Every drag distance in dispatchTouchEvent is
     * measured from this point.
     */
    private float s_y = 0;

    private float s_x = 0;

    /**
     * 全部文件查询
     */
    private RelativeLayout main_search_confirm_rl;

    /**
     * Title text. changeTittle replaces it, and so does the folder name carried by a
     * SUCCESS_GET_SERVER_FOLDER_INFOMATION message.
     */
    private TextView main_tittle_te;

    /**
     * Returns the views captured by the last setMoveViewMap call. setPosition, onBackToParent and
     * cancleOnBackToParent only run while isTransverseDir is set, and that flag is set in the same
     * step that fills this map.
     */
    public Map<String, Object> getMoveViewMap() {
        return moveViewMap;
    }

    /**
     * Keys are pre (top page view, dragged off to the right), cur (the page beneath, which is
     * revealed), curfg (that page's fragment) and layout (its shadow overlay). A key is absent
     * when its fragment or view is missing.
     */
    private Map<String, Object> moveViewMap;

    /**
     * Collects the two page views that a swipe-back gesture moves. Folder pages are tagged with
     * i_count, so with several levels pushed the top page is tag i_count and the one beneath is
     * i_count - 1. For example, with two folders pushed i_count is 2, so pre comes from tag 2 and
     * cur from tag 1. With one level pushed, the page beneath is the tab root, chosen by
     * currentIndex. With nothing pushed, the map stays empty.
     */
    public void setMoveViewMap() {
        Log.d("te003", "setMoveViewMap");
        Log.d("te003", "fragmentManager.getBackStackEntryCount():"
                + fragmentManager.getBackStackEntryCount());
        // A fresh map is built and assigned at the end, so keys from a previous gesture never
        // remain.
        Map<String, Object> moveViewMap = new HashMap<String, Object>();
        if (1 < fragmentManager.getBackStackEntryCount()) {
            BaseFragment pre_Bfg = (BaseFragment) fragmentManager.findFragmentByTag("" + i_count);
            Log.d("te003", "pre_Bfg:" + pre_Bfg);
            if (null != pre_Bfg) {
                View pre = pre_Bfg.getConventview();
                moveViewMap.put("pre", pre);
            }
            // The page beneath the top one. If no fragment has that tag, the map gets no cur or
            // layout, and the swipe methods then do nothing because they need all three views.
            BaseFragment cur_Bfg = (BaseFragment) fragmentManager.findFragmentByTag("" + (i_count - 1));
            if (null != cur_Bfg) {
                View cur = cur_Bfg.getConventview();
                moveViewMap.put("cur", cur);
                moveViewMap.put("curfg", cur_Bfg);
                LinearLayout shadowLayout = cur_Bfg.getShawodLayout();
                moveViewMap.put("layout", shadowLayout);
            } else {
                Log.d("setposi", "currentFg[0]:" + currentFragment);
                Log.d("setposi", "index[0]:" + i_count);
            }
        } else if (1 == fragmentManager.getBackStackEntryCount()) {
            // allfile fg
            BaseFragment pre_Bfg = (BaseFragment) fragmentManager.findFragmentByTag("" + i_count);
            Log.d("te003", "pre_Bfg:" + pre_Bfg);
            if (null != pre_Bfg) {
                View pre = pre_Bfg.getConventview();
                moveViewMap.put("pre", pre);
            }
            View cur;
            // Only the file and shared tabs push folder pages, so the setting tab adds no cur
            // entry.
            switch (currentIndex) {
            case ALL_FILE: {
                if (null != allFilePage) {
                    cur = allFilePage.getConventview();
                    moveViewMap.put("cur", cur);
                    moveViewMap.put("curfg", allFilePage);
                    LinearLayout shadowLayout = allFilePage.getShawodLayout();
                    moveViewMap.put("layout", shadowLayout);
                }
            }
                break;
            case SHARE_FOR_ME: {
                if (null != sharePage) {
                    cur = sharePage.getConventview();
                    moveViewMap.put("curfg", sharePage);
                    LinearLayout shadowLayout = sharePage.getShawodLayout();
                    moveViewMap.put("layout", shadowLayout);
                    moveViewMap.put("cur", cur);
                }
            }
                break;
            default:
                break;
            }
        }
        this.moveViewMap = moveViewMap;
    }

    /**
     * Listener fields built in initlistenser and attached to their views at the end of that
     * method.
     */
    private TextWatcher searchWatcher;

    private View.OnClickListener searchConfimClickListener;

    private View.OnClickListener searchCleanClickListener;

    private View.OnClickListener searchCancelClickListener;

    private View.OnClickListener allFileClickListener;

    private View.OnClickListener shareClickListener;

    private View.OnClickListener settintClickListener;

    private View.OnClickListener translateClickListener;

    private View.OnClickListener titleMoreClickListener;

    /**
     * Restarts the app through PublicTools when no page is current yet, that is, before the
     * service has connected and a tab has been shown.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (null == currentFragment) {
            PublicTools.restartApp(this);
        }
    }

    /**
     * Asks the bound service to run its root check each time the activity returns to the
     * foreground. Before the first connection shareDriveService is null and the check is skipped.
     */
    @Override
    protected void onResume() {
        LogUtil.i(LOG_TAG, "onResume()");
        if (null != shareDriveService) {
            shareDriveService.checkIsRootAndNotify();
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.i(LOG_TAG, "onStop()");
        super.onStop();
    }

    /**
     * The order of steps matters. The service is bound first, so its connection arrives later on
     * the main thread. Views are looked up before listeners attach to them, and holder and the
     * keyboard manager exist before any listener can use them. The first tab is shown only after
     * the service connects, through message 10.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sharedrive_fragment_activity_main);
        ActivityTaskManager.getInstance().putActivity("ShareDriveMainFragmentActivity", this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        bindservice();
        setupView();
        initdata();
        initlistenser();
        checkFixed();
        // Album backup starts only when the saved setting is on, and its timer waits 3000 ms
        // before the first run.
        if (PublicTools.getAlbumBackup(this)) {
            startAlbumBackup();
        }
    }

    /**
     * When the check for the given package fails and the settings preferences do not have
     * notNotify set, posts message 15 to handler.
     */
    public void checkFixed() {
        boolean isFixed =
                PublicTools.checkIsFixed(getApplicationContext(), "com.huawei.svn.hiwork");

        if (!isFixed && !getSharedPreferences("settings", Context.MODE_APPEND)
                .getBoolean("notNotify", false)) {
            handler.sendEmptyMessage(15);
        }

    }

    /**
     * 初始化数据
     */
    private void initdata() {
        if (null == holder) {
            holder = new Holder();
        }

        if (null == inputManager) {
            inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        }

    }

    /**
     * Clears the LOGIN_BACKGROUND flag if a service was connected, then unbinds, unregisters from
     * ActivityTaskManager and cancels the backup timer so its task stops running for this
     * activity.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(LOG_TAG, "onDestroy()");
        if (null != shareDriveService) {
            SharedPreferences settings =
                    getSharedPreferences("settings", Context.MODE_APPEND);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("LOGIN_BACKGROUND", false);
            editor.commit();
        }
        if (null != serviceConnection) {
            unbindService(serviceConnection);
        }

        ActivityTaskManager.getInstance().removeActivity("ShareDriveMainFragmentActivity");
        handler = null;
        stopAlbumBackup();

        super.onDestroy();
    }

    /**
     * 初始化view
     */
    private void setupView() {
        myCloudDriveFragment = (FrameLayout)findViewById(R.id.fragment_all_file_fl);
        sharedForMeFragment = (FrameLayout)findViewById(R.id.fragment_sharedrive_fl);
        settintFragment = (FrameLayout)findViewById(R.id.fragment_setting_fl);
        translateFragment = (FrameLayout)findViewById(R.id.fragment_translate_fl);
        myCloudDriveIcon = (ImageView)findViewById(R.id.fragment_all_file_im);
        shareForMeIcon = (ImageView)findViewById(R.id.fragment_sharedrive_im);
        settingIcon = (ImageView)findViewById(R.id.fragment_setting_im);
        translateIcon = (ImageView)findViewById(R.id.fragment_translate_im);
        myCloudDriveText = (TextView)findViewById(R.id.fragment_all_file_tx);
        shareForMeText = (TextView)findViewById(R.id.fragment_sharedrive_tv);
        settingText = (TextView)findViewById(R.id.fragment_setting_tv);
        translateText = (TextView)findViewById(R.id.fragment_translate_tv);
        filelist_tittle_more_top_img =
                (RelativeLayout)this.findViewById(R.id.filelist_tittle_more_top_img);
        main_tittle_te = (TextView)this.findViewById(R.id.main_tittle_te);
        filelist_tittle_loading_re =
                (ProgressBar)this.findViewById(R.id.filelist_tittle_loading_re);
        frame_tittle_search = (FrameLayout)findViewById(R.id.frame_tittle_search);
        frame_tittle_all = (FrameLayout)findViewById(R.id.frame_tittle_all);
        search_et = (EditText)findViewById(R.id.search_et);
        search_clear_icon = (ImageView)findViewById(R.id.search_clear_icon);
        buttom_search_ll = (LinearLayout)findViewById(R.id.buttom_search_ll);
        buttom_main_ll = (LinearLayout)findViewById(R.id.buttom_main_ll);
        main_search_confirm_rl = (RelativeLayout)this.findViewById(R.id.main_search_confirm_rl);
        tittle_search_cancle_ll = (RelativeLayout)this.findViewById(R.id.tittle_search_cancle_ll);

    }

    /**
     * 初始化监听事件
     */
    private void initlistenser() {
        /**
         * search_et控件监听事件
         */
        searchWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Only the file page supports search. The page is stored in holder at keystroke time,
            // so the delayed callback searches the page that was current while typing, even if
            // currentFragment changes before the timer finishes.
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                if (currentFragment instanceof AllFileFragment) {
                    holder.setSearchFg((AllFileFragment)currentFragment);
                    if (View.VISIBLE == search_et.getVisibility() && null != lastDisTimer) {

                        IOneboxLastDisTimerListener callback =
                                new IOneboxLastDisTimerListener() {

                                    @Override
                                    public void onFinish() {
                                        // Uses the CharSequence captured by this keystroke's
                                        // callback; each keystroke installs a new callback.
                                        holder.getSearchFg().search(s.toString());
                                    }
                                };
                        lastDisTimer.setCallback(callback);
                        lastDisTimer.restartTimer();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        /**
         * 确认按钮监听事件
         */
        searchConfimClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm searches at once with the current text, without waiting for the
                // watcher's delay. isFastDoubleClick drops repeated taps.
                if (null != currentFragment && currentFragment instanceof AllFileFragment) {
                    if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
                        ((AllFileFragment)currentFragment).search(search_et.getText().toString());
                    }
                }
            }
        };

        /**
         * 清除按钮监听事件
         */
        searchCleanClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text also fires searchWatcher, which schedules a search for the
                // empty string while the field is visible.
                if (View.VISIBLE == search_et.getVisibility()) {
                    search_et.setText("");
                }
            }
        };

        /**
         * 直接取消监听
         */
        searchCancelClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the file page, cancel hides the keyboard and sends message 13, which closes
                // the search bar through searchDismiss. On other pages it re-selects the current
                // tab, which also pops any pushed folder pages.
                if (null != currentFragment) {
                    if (currentFragment instanceof AllFileFragment) {
                        PublicTools.hideSoftInput(inputManager, search_et);
                        handler.sendEmptyMessage(13);
                    } else {
                        setTabSelection(currentIndex);
                    }
                }
            }
        };

        allFileClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tab buttons act only when no swipe animation is running and the current page's
                // getCanBack returns true, so a tab switch cannot cut off a drag or slide in
                // progress.
                if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
                    if (!holder.animIsRunning && null != currentFragment
                            && currentFragment.getCanBack()) {
                        if (null != filelist_tittle_more_top_img) {
                            // The more button belongs to the file tab only, so it is shown here
                            // and hidden by the other tab buttons.
                            filelist_tittle_more_top_img.setVisibility(View.VISIBLE);
                        }
                        setTabSelection(ALL_FILE);
                        // Checked after setTabSelection, so it reads allFilePage's dir rather than
                        // the dir of the page shown before. When that dir is 1001, the title
                        // becomes the page's parent name and dir is set to 25.
                        if (1001 == currentFragment.getDir()) {
                            changeTittle(currentFragment.getParent());
                            currentFragment.setDir(25);
                        }
                    }
                }
            }
        };

        shareClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
                    if (!holder.animIsRunning && null != currentFragment
                            && currentFragment.getCanBack()) {
                        if (null != filelist_tittle_more_top_img) {
                            filelist_tittle_more_top_img.setVisibility(View.GONE);
                        }
                        setTabSelection(SHARE_FOR_ME);
                    }
                }

            }
        };

        settintClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
                    if (!holder.animIsRunning && null != currentFragment
                            && currentFragment.getCanBack()) {
                        if (null != filelist_tittle_more_top_img) {
                            filelist_tittle_more_top_img.setVisibility(View.GONE);
                        }
                        setTabSelection(SETTING);
                    }
                }

            }
        };

        translateClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
                    if (!holder.animIsRunning && null != currentFragment
                            && currentFragment.getCanBack()) {
                    }
                }

            }
        };

        titleMoreClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The menu opens only when neither the title spinner nor the page's own loading
                // view is showing. A null loading view also keeps the menu closed.
                if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
                    if (!holder.animIsRunning) {
                        if (null != currentFragment) {
                            if (currentFragment instanceof AllFileFragment) {
                                LinearLayout localLayout =
                                        ((AllFileFragment)currentFragment).getLoadingView();
                                boolean isShowProgressAnim =
                                        (View.GONE == filelist_tittle_loading_re.getVisibility());
                                boolean isShowLocalProgress =
                                        (null != localLayout && View.GONE == localLayout
                                                .getVisibility());
                                if (isShowProgressAnim && isShowLocalProgress) {
                                    ((AllFileFragment)currentFragment).initMenuDialog();
                                }
                            }
                        } else {
                            LogUtil.e(LOG_TAG, "all file fragment is null");
                        }
                    }
                }
            }
        };

        // Listeners are attached last, after setupView has found every view and initdata has
        // created holder.
        search_clear_icon.setOnClickListener(searchCleanClickListener);
        myCloudDriveFragment.setOnClickListener(allFileClickListener);
        sharedForMeFragment.setOnClickListener(shareClickListener);
        settintFragment.setOnClickListener(settintClickListener);
        translateFragment.setOnClickListener(translateClickListener);
        filelist_tittle_more_top_img.setOnClickListener(titleMoreClickListener);
        main_search_confirm_rl.setOnClickListener(searchConfimClickListener);
        tittle_search_cancle_ll.setOnClickListener(searchCancelClickListener);
        search_et.addTextChangedListener(searchWatcher);

    }

    /**
     * Receives the service binder and keeps the service in shareDriveService; message 10 shows the
     * first tab 200 ms later. A null service restarts the app, because every page is handed this
     * service.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i(LOG_TAG, "onServiceConnected()");
            shareDriveService =
                    ((CloudDriveService.CenterShareDriveServiceServiceBinder)service).getService();
            if (null != shareDriveService) {
                Message msg = new Message();
                msg.what = 10;
                handler.sendMessageDelayed(msg, 200);
            } else {
                PublicTools.restartApp(ShareDriveMainFragmentActivity.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect the field is cleared, so onResume and onDestroy skip the service.
            shareDriveService = null;
            LogUtil.e(LOG_TAG, "onServiceDisconnected()");
        }
    };

    /**
     * Set only by serviceConnection. It is null until the binding connects and again after a
     * disconnect.
     */
    public ICloudDriveService shareDriveService;

    /**
     * 绑定service
     */
    private void bindservice() {
        // The tokenAlarm action is set on the bind intent. Flag value 1 is
        // Context.BIND_AUTO_CREATE, which creates the service if it is not already running.
        Intent intent = new Intent(this, CloudDriveService.class);
        intent.setAction("tokenAlarm");
        if (null != serviceConnection) {
            bindService(intent, serviceConnection, 1);
        }
    }

    /**
     * 处理消息
     */
    Handler handler = new Handler() {

        // Runs on the main thread for messages from the service connection, from the pages (which
        // receive this handler as activityhandler) and from animation callbacks. Messages that
        // arrive after the activity has started finishing are dropped, so the views of a page
        // being torn down are not changed.
        @Override
        public void handleMessage(Message msg) {
            if (null == ShareDriveMainFragmentActivity.this
                    || ShareDriveMainFragmentActivity.this.isFinishing()) {
                LogUtil.i(LOG_TAG, "Current Activity has been destory!");
                return;
            }
            // Each message that changes fragments begins its own transaction, so the field shared
            // with setTabSelection is cleared first.
            transaction = null;

            Map<String, Object> map = new HashMap<String, Object>();
            switch (msg.what) {
            // Pushes a folder page onto the file tab. It is ignored while the current page view is
            // offset by a swipe drag, so a new page is not added beneath a half-finished gesture.
            case 0: {

                if (null != currentFragment
                        && (null == currentFragment.getConventview() || 0 == currentFragment
                                .getConventview().getX())) {
                    if (View.VISIBLE == search_et.getVisibility()) {
                        search_et.setVisibility(View.GONE);
                    }
                    // Records the push time. onKeyDown ignores the back key until 1000 ms after
                    // this time.
                    holder.recordMills = System.currentTimeMillis();
                    showProgressBar();
                    // i_count becomes the new page's tag: for example, it goes from 0 at the tab
                    // root to 1 for the first folder and 2 for the next. Back and swipe decrement
                    // it, and setTabSelection resets it to 0.
                    i_count += 1;
                    AllFileFragment fg = new AllFileFragment();
                    FileFolderInfo infors = null;
                    if (null != msg.obj) {
                        infors = (FileFolderInfo)msg.obj;
                        // The passed folder is replaced by the stored row looked up from it. When
                        // no row is found, the title falls back to the drive name and the page is
                        // handed a null entity.
                        infors = DAOFactory.instance(ShareDriveMainFragmentActivity.this)
                                .getFolderDao().getFolderById(infors);
                        if (null != infors) {
                            changeTittle(infors.getName());
                        } else {
                            changeTittle(getString(R.string.my_cloud_drive));
                        }
                    } else {
                        changeTittle(getString(R.string.my_cloud_drive));
                    }
                    map.put("service", shareDriveService);
                    map.put("activityhandler", handler);
                    map.put("all_entity", infors);
                    // arg1 is passed through to the new page as dir.
                    map.put("dir", msg.arg1);
                    fg.setObj(map);
                    // The old page is paused and stopped by hand, because adding the new page on
                    // top does not change the old page's lifecycle state.
                    stopFragments(currentFragment);
                    currentIndex = ALL_FILE;
                    transaction = fragmentManager.beginTransaction();
                    // The new page is added rather than replacing the old one, and it is put on
                    // the back stack so popping restores the page below. Its tag lets the back and
                    // swipe code find each level by i_count.
                    transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                            R.animator.fragment_slide_left_exit);
                    transaction.addToBackStack(null);
                    transaction.add(R.id.frame_content, fg, "" + i_count);
                    transaction.commit();
                    currentFragment = fg;

                    Log.e("anim0012", "Allfile:" + fragmentManager.findFragmentByTag("" + i_count));
                }
            }
                break;
            // Same as case 0 but for the shared tab, with no offset check and no database lookup;
            // the title comes straight from the passed folder.
            case 1: {
                holder.recordMills = System.currentTimeMillis();
                showProgressBar();
                i_count += 1;
                ShareFragment fg = new ShareFragment();
                FileFolderInfo infors = null;
                if (null != msg.obj) {
                    infors = (FileFolderInfo)msg.obj;
                    if (null != infors) {
                        changeTittle(infors.getName());
                    } else {
                        changeTittle(getString(R.string.nav_share_txt));
                    }
                } else {
                    changeTittle(getString(R.string.nav_share_txt));
                }
                map.put("service", shareDriveService);
                map.put("activityhandler", handler);
                map.put("share_entity", infors);
                fg.setObj(map);

                stopFragments(currentFragment);
                currentIndex = SHARE_FOR_ME;
                transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                        R.animator.fragment_slide_left_exit);
                transaction.addToBackStack(null);
                transaction.add(R.id.frame_content, fg, "" + i_count);
                transaction.commit();
                currentFragment = fg;

                Log.e("anim0012", ":" + fragmentManager.findFragmentByTag("" + i_count));
            }
                break;
            // Sent once the service has connected. Only then is fragmentManager set and the file
            // tab shown, so the first page starts with a connected service.
            case 10: {
                if (null != shareDriveService) {
                    fragmentManager = getFragmentManager();
                    setTabSelection(ALL_FILE);

                }
            }
            case 12: {
                // arg1 of 1 hides the title spinner; the keyboard is hidden in every case.
                if (1 == msg.arg1) {
                    dissMissProgressBar();
                }
                PublicTools.hideSoftInput(inputManager, search_et);
            }
            case 13: {
                PublicTools.hideSoftInput(inputManager, search_et);
                searchDismiss();
            }
                break;
            // Refreshes whichever of the two list pages exist, then selects the setting tab (index
            // 2).
            case 11: {
                if (null != allFilePage) {
                    allFilePage.refreshFileListUI();
                }
                if (null != sharePage) {
                    sharePage.refreshFileListUI();
                }
                setTabSelection(2);

            }
                break;
            // msg.obj must be a FileFolderInfo; its name becomes the title.
            case UiConstant.SUCCESS_GET_SERVER_FOLDER_INFOMATION: {
                FileFolderInfo fileFolderInfo = (FileFolderInfo)msg.obj;
                String name = fileFolderInfo.getName();
                main_tittle_te.setText(name);
            }
                break;
            // Opens the title search bar. This message is sent 310 ms after a page whose dir is 1
            // is shown or returned to.
            case 14: {
                searchShow();
                break;
            }
            // Clears the application-wide animation flag. onKeyDown refuses every key while that
            // flag is set, which is why this message is posted 500 ms after each back animation.
            case 16: {
                if (ShareDriveApplication.getInstance().isAnimShowing()) {
                    ShareDriveApplication.getInstance().setAnimIsShowing(false);
                }
            }
                break;

            default:
                break;
            }
        }
    };

    /**
     * Message 2 carries a FileInfo for an uploaded file, which is recorded in the album table
     * under its local path, the key the backup timer looks it up by.
     * super.handleMessage always runs afterwards for the base class's own handling.
     */
    private ClientExceptionRelateHandler backupHandler = new ClientExceptionRelateHandler() {

        @Override
        public Context getContext() {
            return ShareDriveMainFragmentActivity.this;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2: {
                FileInfo info = (FileInfo)msg.obj;
                AlbumFileInfo file = new AlbumFileInfo();
                file.setFileName(info.getName());
                file.setFileSize(info.getSize());
                file.setClientMtime(info.getModifiedAt());
                file.setMd5(info.getMd5());
                file.setFilePath(info.getLoctPath());
                file.setOwnerBy(info.getOwnerBy());
                DAOFactory.instance(ShareDriveMainFragmentActivity.this).getAlbumDao().insertFile(file);
            }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Like onSaveInstanceState, restarts the app when no page has been shown yet.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null == currentFragment) {
            PublicTools.restartApp(this);
        }
        LogUtil.i(LOG_TAG, "onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
    }

    /**
     * 重置控件显示颜色
     */
    private void resetTextColorToGray() {

        myCloudDriveText.setTextColor(getResources().getColor(R.color.gray));
        shareForMeText.setTextColor(getResources().getColor(R.color.gray));
        settingText.setTextColor(getResources().getColor(R.color.gray));
        translateText.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * 设置选中状态
     * 
     * @param index 选中的位置
     */
    private void setTabSelection(int index) {
        if (null == this) {
            return;
        }
        // fragmentManager is normally set by message 10; it is also fetched here so the method
        // works when called before that.
        if (null == fragmentManager) {
            fragmentManager = getFragmentManager();
        }
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, and with a null name every entry is popped, which
        // removes all pushed folder pages. The pop is queued and runs before the transaction
        // started below, so the tab page is shown over an empty stack and i_count restarts at 0.
        fragmentManager.popBackStack(null, 1);
        i_count = 0;

        clearSelection();
        transaction = fragmentManager.beginTransaction();
        // All three tab pages are hidden in the same transaction before one is shown, so only the
        // chosen page ends up visible.
        hideFragments(transaction);
        // Re-selecting the current tab keeps its page running. Switching tabs stops the old page
        // by hand, because hide does not pause it, and the show methods start the new one.
        if (index != currentIndex) {
            stopFragments(currentFragment);
        }

        currentIndex = index;

        resetTextColorToGray();
        switch (index) {
        case ALL_FILE: {
            showAllFileFragment();
        }
            break;
        case SHARE_FOR_ME: {
            showShareFragment();
        }
            break;
        case SETTING: {
            showSettingFragment();
        }
            break;
        default:
            break;
        }
        transaction.commit();
    }

    /**
     * 显示AllFile Fragment
     */
    private void showAllFileFragment() {
        // 1) 蓝色
        changeTittle(getString(R.string.my_cloud_drive));
        // The more button and the title are restored, since a previous tab may have hidden them.
        showMoreUI();
        showTitleUI();
        myCloudDriveText.setTextColor(getResources().getColor(R.color.blue));
        myCloudDriveFragment.setSelected(true);
        myCloudDriveIcon.setSelected(true);

        // 3) 还原 已经存在的 AllFileFragment,
        // 如同 没存在 或 没显示到叠加层上 --> add()添加后自带显示功能
        if (allFilePage == null) {
            // The spinner is shown for a newly created page and is hidden when message 12 arrives
            // with arg1 of 1.
            showProgressBar();
            allFilePage = new AllFileFragment();
            transaction.add(R.id.frame_content, allFilePage);
        } else {
            // 如果AllFileFragment不为空，则直接将它显示出来
            transaction.show(allFilePage);
            // A page that already exists is started and resumed by hand, to pair with
            // stopFragments, because show does not call onStart or onResume.
            startFragments(allFilePage);
        }

        // The map is rebuilt on every selection, so the page gets the current service and a null
        // entity, unlike the folder entity passed when a folder page is pushed.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("service", shareDriveService);
        map.put("activityhandler", handler);
        map.put("all_entity", null);
        allFilePage.setObj(map);
        currentFragment = allFilePage;

        // A page left with dir 1 reopens the title search bar 310 ms later through message 14.
        if (1 == allFilePage.getDir()) {
            handler.sendEmptyMessageDelayed(14, 310);
        }
    }

    /**
     * 显示共享给我的Fragment
     */
    private void showShareFragment() {
        // 1) 蓝色
        changeTittle(getString(R.string.nav_share_txt));
        hideMoreUI();
        showTitleUI();
        shareForMeText.setTextColor(getResources().getColor(R.color.blue));
        sharedForMeFragment.setSelected(true);
        shareForMeIcon.setSelected(true);

        // 2） 还原 已经存在的 ShareFragment,
        // 如同 没存在 或 没显示到叠加层上 --> add()添加后自带显示功能

        if (sharePage == null) {
            showProgressBar();
            sharePage = new ShareFragment();
            transaction.add(R.id.frame_content, sharePage);

        } else {
            // 如果ShareFragment不为空，则直接将它显示出来
            transaction.show(sharePage);
            startFragments(sharePage);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("service", shareDriveService);
        map.put("activityhandler", handler);
        map.put("share_entity", null);
        // Uses the share_entity key, the same key that case 1 uses for pushed shared folders.
        sharePage.setObj(map);

        currentFragment = sharePage;
    }

    /**
     * 显示设置的Fragment
     */
    private void showSettingFragment() {
        // 1) 蓝色
        changeTittle(getString(R.string.setting));
        hideMoreUI();
        showTitleUI();
        settingText.setTextColor(getResources().getColor(R.color.blue));
        settintFragment.setSelected(true);
        settintFragment.setSelected(true);
        settingIcon.setSelected(true);

        // 3) 还原 已经存在的 SettingFragment,
        // 如同 没存在 或 没显示到叠加层上 --> add()添加后自带显示功能
        if (settingPage == null) {
            // Unlike the list pages, no spinner is shown when the setting page is created.
            settingPage = new SettingFragment();
            transaction.add(R.id.frame_content, settingPage);
        } else {
            // 如果SettingFragment不为空，则直接将它显示出来
            transaction.show(settingPage);
            startFragments(settingPage);
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("service", shareDriveService);
        map.put("activityhandler", handler);
        // The setting page gets the service and handler but no entity key.
        settingPage.setObj(map);

        currentFragment = settingPage;
    }

    /**
     * 重置所有文本的选中状态
     */
    private void clearSelection() {
        LogUtil.i(LOG_TAG, "clearSelection()");
        sharedForMeFragment.setSelected(false);
        shareForMeIcon.setSelected(false);
        myCloudDriveFragment.setSelected(false);
        myCloudDriveIcon.setSelected(false);
        settintFragment.setSelected(false);
        settingIcon.setSelected(false);
        translateFragment.setSelected(false);
        translateIcon.setSelected(false);
    }

    /**
     * 隐藏所有Fragment
     * 
     * @param transaction Fragment事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        // Pages that were never created are skipped. Pushed folder pages are not touched here,
        // because setTabSelection has already popped them.
        LogUtil.i(LOG_TAG, "hideFragments()");
        if (allFilePage != null) {
            transaction.hide(allFilePage);
        }
        if (sharePage != null) {
            transaction.hide(sharePage);
        }
        if (settingPage != null) {
            transaction.hide(settingPage);
        }
    }

    /**
     * 停止Fragment
     * 
     * @param currentFragment 需要停止的Fragment
     */
    private void stopFragments(Fragment currentFragment) {
        // Calls the fragment's lifecycle callbacks directly rather than through the fragment
        // manager; startFragments is the matching pair.
        LogUtil.i(LOG_TAG, "stopFragments");
        if (null != currentFragment) {
            currentFragment.onPause();
            currentFragment.onStop();
        }
    }

    /**
     * 开始fragment
     * 
     * @param currentFragment 需要开始的Fragment
     */
    private void startFragments(Fragment currentFragment) {
        LogUtil.i(LOG_TAG, "startFragments");
        if (null != currentFragment) {
            currentFragment.onStart();
            currentFragment.onResume();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // While the application-wide animation flag is set, every key is refused, so no back
        // action can start during a slide animation. Message 16 clears the flag afterwards.
        if (!ShareDriveApplication.getInstance().isAnimShowing()) {
            if (KeyEvent.KEYCODE_BACK == keyCode) {
                long currentMills = System.currentTimeMillis();
                // Back is handled only when more than 1000 ms have passed since
                // holder.recordMills, the time of the last folder push. For example, after a push
                // at 5000 ms, a back at 5600 ms is dropped and one at 6200 ms is handled.
                // isIslocked being true means handling is allowed.
                if (1000 < (currentMills - holder.recordMills)) {
                    holder.setIslocked(true);
                } else {
                    holder.setIslocked(false);
                }
                Log.d("lock002", "isLocked:" + holder.isIslocked());
                if (holder.isIslocked()) { // 距上次进入目录超过1秒才处理返回键
                    LogUtil.i(LOG_TAG, "KEYCODE_BACK");
                    if (null != currentFragment && currentFragment.getCanBack()) {
                        LogUtil.i(LOG_TAG, "BackStackEntryCount:[onKeyDown]:"
                                + fragmentManager.getBackStackEntryCount());
                        // The more button is restored for the file tab before leaving a folder.
                        if (currentIndex == ALL_FILE) {
                            showMoreUI();
                        } else {
                            hideMoreUI();
                        }
                        // With two or more pushed levels, one level is popped and the user stays
                        // inside folders.
                        if (1 < fragmentManager.getBackStackEntryCount()) {
                            popBackStack(0, fragmentManager);
                            return true;
                        } else if (1 == fragmentManager.getBackStackEntryCount()) {
                            i_count = 0;
                            popBackStack(1, fragmentManager);
                            switch (currentIndex) {
                            case ALL_FILE:
                                setTabSelection(ALL_FILE);
                                break;
                            case SHARE_FOR_ME:
                                setTabSelection(SHARE_FOR_ME);
                                break;
                            default:
                                setTabSelection(ALL_FILE);
                                break;
                            }
                            return true;
                        }
                        // At a tab root, a first back shows a toast and returns, and a second back
                        // within 2000 ms logs out. For example, presses at 10000 ms and 11500 ms
                        // log out, while presses at 10000 ms and 12500 ms only show the toast
                        // twice.
                        if (KeyEvent.KEYCODE_BACK == keyCode && 0 == event.getRepeatCount()) {
                            isTransverseDir = false;
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - mExitTime > 2000) {
                                mExitTime = currentTime;
                                Toast.makeText(this, R.string.main_fragment, Toast.LENGTH_SHORT)
                                        .show();
                                return false;
                            } else {
                                // 注销操作
                                Runnable runable = new Runnable() {
                                    public void run() {
                                        if (null != shareDriveService) {
                                            try {
                                                shareDriveService.logout();
                                            } catch (ClientException e) {
                                                LogUtil.e(LOG_TAG,
                                                        "statueCode:" + e.getStatusCode());
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                };

                                Thread mThread = new Thread(runable);
                                mThread.start();

                                // The backup timer is cancelled so no more uploads are scheduled
                                // from this activity.
                                stopAlbumBackup();
                                new LogoutAction(this).logout(ShareDriveMainFragmentActivity.this);
                            }
                            return false;
                        } else {
                            return super.onKeyDown(keyCode, event);
                        }
                    }
                } else {
                    return false;
                }
            }
            return super.onKeyDown(keyCode, event);

        } else {
            return false;
        }

    }

    private void showTitleUI() {
        if (View.GONE == main_tittle_te.getVisibility()) {
            main_tittle_te.setVisibility(View.VISIBLE);
        }
    }

    private void hideTitleUI() {
        if (View.VISIBLE == main_tittle_te.getVisibility()) {
            main_tittle_te.setVisibility(View.GONE);
        }
    }

    /************************************
     * 显示标题右上角更多
     * 
     */
    private void showMoreUI() {
        if (View.GONE == filelist_tittle_more_top_img.getVisibility()) {
            filelist_tittle_more_top_img.setVisibility(View.VISIBLE);
        }
    }

    /************************************
     * 隐藏标题右上角更多
     * 
     */

    private void hideMoreUI() {
        if (View.VISIBLE == filelist_tittle_more_top_img.getVisibility()) {
            filelist_tittle_more_top_img.setVisibility(View.GONE);
        }
    }

    /************************************
     * 设置标题名称
     * 
     * @param tittleName ： 标题名称
     */
    private void changeTittle(String tittleName) {
        // Any title change also closes the title search bar and brings back the normal title and
        // bottom bars. A null or empty name leaves the previous title text in place.
        if (View.VISIBLE == frame_tittle_search.getVisibility()) {
            frame_tittle_search.setVisibility(View.GONE);
            if (View.GONE == frame_tittle_all.getVisibility()) {
                frame_tittle_all.setVisibility(View.VISIBLE);
            }
            if (View.VISIBLE == buttom_search_ll.getVisibility()) {
                buttom_search_ll.setVisibility(View.GONE);
            }
            if (View.GONE == buttom_main_ll.getVisibility()) {
                buttom_main_ll.setVisibility(View.VISIBLE);
            }
        }
        if (tittleName != null && tittleName.length() != 0) {
            main_tittle_te.setText(tittleName);
        }
    }

    /********************************
     * 显示刷新标题
     */
    private void showProgressBar() {
        if (View.GONE == filelist_tittle_loading_re.getVisibility()) {
            filelist_tittle_loading_re.setVisibility(View.VISIBLE);
        }
    }

    /********************************
     * 隐藏刷新标题
     */
    private void dissMissProgressBar() {

        if (View.VISIBLE == filelist_tittle_loading_re.getVisibility()) {
            filelist_tittle_loading_re.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float e_y = 0;
        float e_x = 0;

        // Looks at touches before the views get them, to recognise a rightward swipe that drags
        // the top folder page back to its parent. The event still reaches the views through super
        // at the end, except for moves that are consumed while dragging.
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN: {

            moveToRight = 0;
            // A touch that starts during a running slide animation cannot start a new swipe.
            if (holder.animIsRunning) {
                choice = false;
            } else {
                choice = true;
            }
            Log.d("moveAction", "choice[ACTION_DOWN]:" + choice);
            s_y = ev.getY();
            s_x = ev.getX();

            ShareDriveApplication.getInstance().setCanMove(false);
            // Start time of this touch; the gesture's direction must be decided within 100 ms of
            // it.
            holder.oldMills = System.currentTimeMillis();
            ShareDriveApplication.getInstance().setScrolling(false);
        }
            break;

        case MotionEvent.ACTION_UP: {

            DisplayMetrics dm = PublicTools.getScreenWidthAndHeight(this);
            int scr_w = dm.widthPixels;
            // On release, a swipe that has started either completes or snaps back, depending on
            // how far onBackToParent finds the top page was dragged.
            if (isTransverseDir) {
                onBackToParent((e_x - s_x));

            }
            Log.d("w001", "scr_w / 2:" + (scr_w / 2));
            Log.d("w001", "e_x - s_x:" + (e_x - s_x));
            ShareDriveApplication.getInstance().setCanMove(false);
            s_y = e_y;
            s_x = e_x;
            isTransverseDir = false;
            choice = false;
            moveToRight = 0;

        }
            break;

        case MotionEvent.ACTION_MOVE: {

            // No swipe can start or continue while the title spinner is showing.
            if (View.VISIBLE == filelist_tittle_loading_re.getVisibility()) {
                choice = false;
                isTransverseDir = false;
            }
            // Only list pages can be swiped back; the setting page gets its events untouched.
            if (currentFragment instanceof AllFileFragment
                    || currentFragment instanceof ShareFragment) {
                e_y = ev.getY();
                e_x = ev.getX();
                Log.d("moveAction", "choice[ACTION_MOVE_before]:" + choice);

                // A rightward drag of 50 px or more marks the application as scrolling; a shorter
                // drag clears that flag.
                if ((e_x - s_x) >= 50) {
                    ShareDriveApplication.getInstance().setScrolling(true);
                } else {
                    ShareDriveApplication.getInstance().setScrolling(false);
                }

                Log.d("choi:", "choice | isTransverseDir:" + choice + "|" + isTransverseDir);

                if (choice) {

                    // A horizontal move of zero counts as leftward.
                    if ((e_x - s_x) > 0) {
                        moveToRight = MOVE_TO_RIGHT;
                    } else {
                        moveToRight = MOVE_TO_LEFT;
                    }

                    if (MOVE_TO_RIGHT == moveToRight) {
                        // A move that is rightward and at least as horizontal as it is vertical
                        // starts the swipe and captures the views. For example, 30 px right and 20
                        // px down starts it, while 20 px right and 30 px down does not.
                        if (Math.abs(e_x - s_x) >= Math.abs(e_y - s_y)) {
                            isTransverseDir = true;
                            setMoveViewMap();
                        }
                    } else if (MOVE_TO_LEFT == moveToRight) {
                        // A mainly horizontal leftward move only marks the application as
                        // scrolling; it never drags pages.
                        if (Math.abs(e_x - s_x) >= Math.abs(e_y - s_y)) {
                            ShareDriveApplication.getInstance().setScrolling(true);
                        }
                    }
                    Log.e("time001", "time:" + (System.currentTimeMillis() - holder.oldMills) + "|"
                            + holder.oldMills);
                    // Once 100 ms have passed since ACTION_DOWN, the direction is fixed, so a
                    // gesture that has not started a swipe by then stays a normal touch.
                    if (100 <= (System.currentTimeMillis() - holder.oldMills)) {
                        choice = false;
                    }
                }
                Log.d("moveAction", "choice[ACTION_MOVE_after]:" + choice);
                Log.e("moveAction", "isTransverseDir[ACTION_MOVE]:" + isTransverseDir);
                // While swiping, the drag distance moves the pages, and returning true keeps the
                // move from reaching the list views.
                if (isTransverseDir) {
                    Log.d("tag_move", "back to parent folder");
                    setPosition((int)(e_x - s_x));
                    return true;
                } else {
                    Log.d("tag_move", "event to sub element");
                    Log.d("tag_move", "*x:" + (e_x - s_x));
                    Log.d("tag_move", "*y:" + (e_y - s_y));
                    // A downward move of 5 px or more, with the list scrolled to the top, sets the
                    // application's scrolling and canMove flags; a smaller or upward move clears
                    // them.
                    if ((int)(e_y - s_y) >= 5) {

                        if (null != currentFragment) {
                            if (currentFragment instanceof AllFileFragment) {
                                if (((AllFileFragment)currentFragment).getMyScrollView() != null) {
                                    if (0 == ((AllFileFragment)currentFragment).getMyScrollView()
                                            .getScrollY()) {
                                        ShareDriveApplication.getInstance().setScrolling(true);
                                        ShareDriveApplication.getInstance().setCanMove(true);
                                    }
                                }

                            } else if (currentFragment instanceof ShareFragment) {
                                if (((ShareFragment)currentFragment).getShareScrollView() != null) {
                                    if (0 == ((ShareFragment)currentFragment).getShareScrollView()
                                            .getScrollY()) {
                                        ShareDriveApplication.getInstance().setScrolling(true);
                                        ShareDriveApplication.getInstance().setCanMove(true);
                                    }
                                }
                            }
                        }
                    } else {
                        ShareDriveApplication.getInstance().setScrolling(false);
                        ShareDriveApplication.getInstance().setCanMove(false);
                    }
                }
            }
        }
            break;

        case MotionEvent.ACTION_OUTSIDE: {
            Log.d("name001", "ACTION_OUTSIDE");
        }
            break;

        // A cancelled gesture settles a started swipe the same way a release does, but leaves
        // canMove set to true.
        case MotionEvent.ACTION_CANCEL: {
            if (isTransverseDir) {
                onBackToParent((e_x - s_x));
            }
            ShareDriveApplication.getInstance().setCanMove(true);
            s_y = e_y;
            s_x = e_x;
            isTransverseDir = false;
            choice = false;
            moveToRight = 0;
        }
            break;

        default:
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 可被回退的fragment
     * 
     * @param count 0：回退一层目录；1：回退到主页面
     * @param fragmentManager 用以操作事务以及获取fragment
     */
    private void popBackStack(int count, FragmentManager fragmentManager) {
        // With count 0, pops one folder level and animates it out. With count 1, only animates the
        // last level out over the tab root, leaving the actual pop to the setTabSelection call
        // that onKeyDown makes right after.
        View pre;
        View currents;
        if (null != fragmentManager) {
            Log.d("anim0012", "count[switch]:" + fragmentManager.getBackStackEntryCount());
            switch (count) {
            case 0: {
                // The leaving view is taken before the pop so it can still be animated out.
                pre = currentFragment.getConventview();
                // After the decrement, i_count is the tag of the page now on top. popBackStack is
                // queued, but the lower page is still added, so the lookup finds it.
                i_count -= 1;
                fragmentManager.popBackStack();
                currentFragment = (BaseFragment)fragmentManager.findFragmentByTag("" + i_count);
                Log.e("anim0012", "[onkey]:" + fragmentManager.findFragmentByTag("" + i_count));
                if (null != currentFragment && null != currentFragment.getConventview()) {
                    currents = currentFragment.getConventview();
                    final View current = currents;

                    Log.d("anim0012", "pres[0]:" + pre);
                    Log.d("anim0012", "currents[0]:" + currents);
                    Log.d("anim0012", "getParent[0]:" + currentFragment.getParent());
                    changeTittle(currentFragment.getParent());
                    // The leaving page slides out to the right, and as soon as that starts the
                    // returning page slides in from the left, so both move together.
                    final Animation in_anim =
                            AnimationUtils.loadAnimation(ShareDriveMainFragmentActivity.this,
                                    R.anim.left_in);
                    Animation out_anim =
                            AnimationUtils.loadAnimation(ShareDriveMainFragmentActivity.this,
                                    R.anim.right_out);
                    out_anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            current.startAnimation(in_anim);
                            if (!ShareDriveApplication.getInstance().isAnimShowing()) {
                                ShareDriveApplication.getInstance().setAnimIsShowing(true);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            ShareDriveApplication.getInstance().setScrolling(false);
                            // After the slide, message 14 reopens the search bar for a page whose
                            // dir is 1, otherwise message 13 closes it. Message 16 clears the
                            // animation flag 500 ms later so keys work again.
                            if (1 == currentFragment.getDir()) {
                                handler.sendEmptyMessageDelayed(14, 310);
                            } else {
                                handler.sendEmptyMessageDelayed(13, 310);
                            }
                            handler.sendEmptyMessageDelayed(16, 500);
                        }
                    });

                    pre.startAnimation(out_anim);
                }
            }
                break;
            case 1:
                if (null != currentFragment && null != currentFragment.getConventview()) {

                    pre = currentFragment.getConventview();
                    currents = null;
                    // The root view comes from the tab page of the current tab.
                    if (currentIndex == ALL_FILE) {
                        currents = allFilePage.getConventview();
                    } else if (currentIndex == SHARE_FOR_ME) {
                        currents = sharePage.getConventview();
                    }
                    Log.d("anim0012", "pres:" + pre);
                    Log.d("anim0012", "currents:" + currents);
                    final View finalCurrents = currents;
                    changeTittle(currentFragment.getParent());
                    final Animation in_anims =
                            AnimationUtils.loadAnimation(ShareDriveMainFragmentActivity.this,
                                    R.anim.left_in);
                    Animation out_anims =
                            AnimationUtils.loadAnimation(ShareDriveMainFragmentActivity.this,
                                    R.anim.right_out);
                    out_anims.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {

                            finalCurrents.startAnimation(in_anims);
                            if (!ShareDriveApplication.getInstance().isAnimShowing()) {
                                ShareDriveApplication.getInstance().setAnimIsShowing(true);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            ShareDriveApplication.getInstance().setScrolling(false);
                            handler.sendEmptyMessageDelayed(16, 500);
                        }
                    });
                    pre.startAnimation(out_anims);
                }
                break;
            default:
                break;
            }
        }
    }

    /**
     * Follows the finger while swiping: the top page moves by the full drag, the page beneath
     * moves by half starting half a screen to the left, and the shadow fades. For example, on a
     * 1080 px screen a 270 px drag gives per 0.25, shadow alpha 0.75, the top page at x 270 and
     * the lower page at (270 - 1080) / 2 = -405. Leftward or zero drags change nothing.
     */
    private void setPosition(int psx) {
        if (psx > 0) {
            View cur = (View)getMoveViewMap().get("cur");
            View pre = (View)getMoveViewMap().get("pre");
            LinearLayout layout = (LinearLayout)getMoveViewMap().get("layout");
            DisplayMetrics dm = PublicTools.getScreenWidthAndHeight(this);
            int scr_w = dm.widthPixels;
            float scr_wf = (float)scr_w;
            float per = Math.abs((float)psx / scr_wf);

            Log.d("w001", "per:" + per);
            int t = 3;
            float t1 = 2.0f;
            Log.d("w001", "tf:" + ((float)t / t1));
            Log.d("w001", "per:" + per);
            if (null != cur && null != pre && null != layout) {
                if (!ShareDriveApplication.getInstance().isAnimShowing()) {
                    ShareDriveApplication.getInstance().setAnimIsShowing(true);
                }
                if (View.VISIBLE == search_et.getVisibility()) {
                    search_et.setVisibility(View.GONE);
                }
                ShareDriveApplication.getInstance().setScrolling(true);
                // animIsRunning blocks tab switches, the more menu and new swipes until the
                // release animation ends.
                holder.animIsRunning = true;
                layout.setVisibility(View.VISIBLE);
                pre.setX(psx);
                layout.setAlpha(1 - per);
                // The shadow alpha is kept in holder so the release animation can fade from
                // wherever the drag left it.
                holder.setPer(1 - per);
                Log.d("perss", "0.7f - per[setPosition]:" + (0.7f - per));
                Log.d("perss", "holder.getPer()[setPosition]:" + holder.getPer());
                cur.setX((psx - scr_w) / 2);
            }
        }
    }

    /**
     * this function is for element back to parents with animation
     */
    private void onBackToParent(float x) {

        // Settles a released swipe, using the offset that setPosition left on the top page.
        View cur = (View)getMoveViewMap().get("cur");
        View pre = (View)getMoveViewMap().get("pre");
        DisplayMetrics dm = PublicTools.getScreenWidthAndHeight(this);
        int scr_w = dm.widthPixels;
        final LinearLayout layout = (LinearLayout)getMoveViewMap().get("layout");

        if (null != pre && null != cur && null != layout) {

            Log.d("w001", "3 * Math.abs(pre.getX()):" + (3 * Math.abs(pre.getX())));
            Log.d("w001", "scr_w:" + scr_w);
            // A drag no further than a third of the screen width is undone, and a longer one
            // completes. For example, on a 1080 px screen an offset of 360 px snaps back and 361
            // px goes back to the parent.
            if ((3 * Math.abs(pre.getX())) <= scr_w) {
                cancleOnBackToParent(x);
            } else {
                final float finalScr_w = scr_w;
                final View final_Pre = pre;
                // current
                // go to
                TranslateAnimation cur_Ta = new TranslateAnimation(cur.getX(), 0, 0, 0);

                // Both pages animate for 250 ms. The translations start from the dragged offsets,
                // which are read before the setX(0) calls below reset the views, so the pages
                // continue from where the finger left them.
                cur_Ta.setDuration(250);
                cur_Ta.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                });
                // pre go to
                TranslateAnimation pre_Ta = new TranslateAnimation(pre.getX(), scr_w, 0, 0);

                pre_Ta.setDuration(250);
                pre_Ta.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                        // Marks the animation as running so no touch, tab click or key interrupts
                        // it.
                        onBackToParentStart();
                        if (!ShareDriveApplication.getInstance().isAnimShowing()) {
                            ShareDriveApplication.getInstance().setAnimIsShowing(true);
                        }

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        // A view animation does not move the view itself, so onBackToParentEnd
                        // sets the top page to x equal to the screen width to keep it off screen,
                        // then pops the level.
                        onBackToParentEnd(final_Pre, finalScr_w, layout);
                        if (currentFragment.getDir() == 1) {
                            handler.sendEmptyMessageDelayed(14, 310);
                        } else {
                            handler.sendEmptyMessageDelayed(13, 310);

                        }

                        if (ShareDriveApplication.getInstance().isAnimShowing()) {
                            ShareDriveApplication.getInstance().setAnimIsShowing(false);
                        }
                        handler.sendEmptyMessageDelayed(16, 500);
                        isTransverseDir = false;
                    }
                });
                Log.d("perss", "holder.getPer()[onBackToParent]:" + holder.getPer());
                // Fades the shadow from its last drag alpha down to 0.
                AlphaAnimation alphaAnim = new AlphaAnimation(holder.getPer(), 0);
                alphaAnim.setDuration(250);
                layout.setAlpha(1);
                layout.startAnimation(alphaAnim);
                cur.setX(0);
                pre.setX(0);
                pre.startAnimation(pre_Ta);
                cur.startAnimation(cur_Ta);
            }
        }
    }

    /**
     * Undoes a short swipe: the top page slides back from its offset to 0, the lower page slides
     * from its offset to one screen width left, and the shadow fades back to full. When it ends,
     * animIsRunning is cleared and the shadow is hidden.
     */
    private void cancleOnBackToParent(float x) {
        View cur = (View)getMoveViewMap().get("cur");
        View pre = (View)getMoveViewMap().get("pre");
        final LinearLayout layout = (LinearLayout)getMoveViewMap().get("layout");

        if (null != pre && null != cur && null != layout) {

            DisplayMetrics dm = PublicTools.getScreenWidthAndHeight(this);
            int scr_w = dm.widthPixels;
            float finalScr_w = scr_w;

            View final_Pre = pre;
            TranslateAnimation cur_Ta = new TranslateAnimation(cur.getX(), -finalScr_w, 0, 0);

            cur_Ta.setDuration(250);
            cur_Ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }
            });

            TranslateAnimation pre_Ta = new TranslateAnimation(final_Pre.getX(), 0, 0, 0);
            pre_Ta.setDuration(250);
            pre_Ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    onBackToParentStart();
                    if (!ShareDriveApplication.getInstance().isAnimShowing()) {
                        ShareDriveApplication.getInstance().setAnimIsShowing(true);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (View.VISIBLE == layout.getVisibility()) {
                        layout.setVisibility(View.GONE);
                    }

                    ShareDriveApplication.getInstance().setScrolling(false);
                    holder.animIsRunning = false;
                    // A page whose dir is 1 gets its search bar back. Unlike the completed swipe,
                    // no message 13 or 16 is sent here.
                    if (1 == currentFragment.getDir()) {
                        handler.sendEmptyMessageDelayed(14, 310);
                    }
                    if (ShareDriveApplication.getInstance().isAnimShowing()) {
                        ShareDriveApplication.getInstance().setAnimIsShowing(false);
                    }
                    isTransverseDir = false;
                }
            });

            float pers = holder.getPer();
            Log.d("perss", "pers[onBackToParent]:" + pers);
            AlphaAnimation alphaAnim = new AlphaAnimation(pers, 1);
            layout.setAlpha(1);
            alphaAnim.setDuration(250);

            layout.startAnimation(alphaAnim);
            pre.setX(0);
            pre.startAnimation(pre_Ta);
            cur.setX(0);
            cur.startAnimation(cur_Ta);

        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("tou12", "ontouch");
        return super.onTouchEvent(event);
    }

    /**
     * Pops the swiped-away level once its animation ends. With more than one level, the page
     * tagged i_count - 1 becomes current; with only one left, setTabSelection pops it and shows
     * the tab root again.
     */
    private void onBackToParentEnd(View final_Pre, float finalScr_w, LinearLayout layout) {
        ShareDriveApplication.getInstance().setScrolling(false);
        holder.animIsRunning = false;
        final_Pre.setX(finalScr_w);
        if (View.VISIBLE == layout.getVisibility()) {
            layout.setVisibility(View.GONE);
        }
        if (1 < fragmentManager.getBackStackEntryCount()) {
            i_count -= 1;
            fragmentManager.popBackStack();
            currentFragment = (BaseFragment)fragmentManager.findFragmentByTag("" + i_count);
            changeTittle(currentFragment.getParent());
        } else if (1 == fragmentManager.getBackStackEntryCount()) {
            i_count = 0;
            switch (currentIndex) {
            case ALL_FILE:
                setTabSelection(ALL_FILE);
                break;
            case SHARE_FOR_ME:
                setTabSelection(SHARE_FOR_ME);
                break;
            default:
                setTabSelection(ALL_FILE);
                break;
            }
        }
    }

    /**
     * Set before the slide so input is blocked while it runs; the end callbacks clear it.
     */
    private void onBackToParentStart() {
        holder.animIsRunning = true;
        ShareDriveApplication.getInstance().setAnimIsShowing(true);
    }

    /**
     * Plain state holder, read and written only on the main thread by listeners, touch dispatch,
     * animation callbacks and handler messages.
     */
    private class Holder {
        private AllFileFragment searchFg;

        /**
         * Shadow alpha last set by setPosition, from 1 with no drag down to 0 for a full-width
         * drag.
         */
        private float per = 0;

        /**
         * ACTION_DOWN time of the current touch.
         */
        private long oldMills = 0;

        /**
         * True when the back key may be handled; recalculated on every back press.
         */
        private boolean islocked = false;

        /**
         * Time of the last folder push made by message 0 or 1.
         */
        private long recordMills = 0;

        /**
         * Set while a swipe drags or animates; blocks tab clicks, the more menu and the start of a
         * new swipe.
         */
        private boolean animIsRunning = false;

        public AllFileFragment getSearchFg() {
            return searchFg;
        }

        public void setSearchFg(AllFileFragment searchFg) {
            this.searchFg = searchFg;
        }

        public boolean isIslocked() {
            return islocked;
        }

        public void setIslocked(boolean islocked) {
            this.islocked = islocked;
        }

        public float getPer() {
            return per;
        }

        public void setPer(float per) {
            this.per = per;
        }
    }

    /**
     * Closes search on a file page whose dir is 1. It restores the page's own search view, reloads
     * the list with getAllFileList(1), sets dir to -1 so later returns to the page do not reopen
     * the search bar, and swaps the title and bottom bars back.
     */
    private void searchDismiss() {
        if (null != currentFragment && currentFragment instanceof AllFileFragment) {
            if (1 == currentFragment.getDir()) {
                if (null != ((AllFileFragment)currentFragment).getSearchView()) {
                    RelativeLayout search_fg_re = ((AllFileFragment)currentFragment).getSearchView();
                    if (View.GONE == search_fg_re.getVisibility()) {
                        search_fg_re.setVisibility(View.VISIBLE);
                        search_fg_re.setClickable(true);
                    }
                    ((AllFileFragment)currentFragment).getAllFileList(1);
                    currentFragment.setDir(-1);
                    if (View.VISIBLE == search_et.getVisibility()) {
                        search_et.setVisibility(View.GONE);
                    }
                }

                if (View.VISIBLE == frame_tittle_search.getVisibility()) {
                    frame_tittle_search.setVisibility(View.GONE);
                    if (View.GONE == frame_tittle_all.getVisibility()) {
                        frame_tittle_all.setVisibility(View.VISIBLE);
                    }
                    if (View.VISIBLE == buttom_search_ll.getVisibility()) {
                        buttom_search_ll.setVisibility(View.GONE);
                    }
                    if (View.GONE == buttom_main_ll.getVisibility()) {
                        buttom_main_ll.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Does the opposite of searchDismiss, again only for a file page whose dir is 1. It hides the
     * page's search view, shows search_et, and when the title search bar was closed, clears the
     * text before opening the bar and showing the keyboard.
     */
    private void searchShow() {
        if (null != currentFragment && currentFragment instanceof AllFileFragment) {
            if (1 == currentFragment.getDir()) {
                if (null != ((AllFileFragment)currentFragment).getSearchView()) {
                    RelativeLayout search_fg_re = ((AllFileFragment)currentFragment).getSearchView();
                    if (View.VISIBLE == search_fg_re.getVisibility()) {
                        search_fg_re.setVisibility(View.GONE);
                        search_fg_re.setClickable(false);
                    }
                    if (View.GONE == search_et.getVisibility()) {
                        search_et.setVisibility(View.VISIBLE);
                    }
                }

                if (View.GONE == frame_tittle_search.getVisibility()) {
                    // Clearing first keeps an old query from showing. If search_et is visible at
                    // this point, the watcher also schedules a search for the empty text.
                    search_et.setText("");
                    frame_tittle_search.setVisibility(View.VISIBLE);
                    if (View.VISIBLE == frame_tittle_all.getVisibility()) {
                        frame_tittle_all.setVisibility(View.GONE);
                    }
                    if (View.GONE == buttom_search_ll.getVisibility()) {
                        buttom_search_ll.setVisibility(View.VISIBLE);
                    }
                    if (View.VISIBLE == buttom_main_ll.getVisibility()) {
                        buttom_main_ll.setVisibility(View.GONE);
                    }
                    PublicTools.showSoftInput(inputManager, search_et);
                }
            }
        }
    }

    /**
     * Created by startAlbumBackup and dropped by stopAlbumBackup. Both are created again on the
     * next start, because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private Timer backupTimer = null;

    private TimerTask backupTimerTask = null;

    /**
     * encapsule first backup function start
     */
    public void startAlbumBackup() {
        if (null == backupTimer) {
            backupTimer = new Timer();
        }
        if (null == backupTimerTask) {
            // Runs on the timer's own thread, not the main thread, and works only through the
            // service, the database and files.
            backupTimerTask = new TimerTask() {
                @Override
                public void run() {
                    WifiController wifi = new WifiController(ShareDriveMainFragmentActivity.this);
                    // Without Wi-Fi this run is skipped; the next run comes five minutes later.
                    if (!wifi.isWifiConnected()) {
                        LogUtil.w(LOG_TAG, "no available wifi");
                    } else {
                        AlbumAction action = new AlbumAction(ShareDriveMainFragmentActivity.this);
                        String folderId =
                                action.getAlbumFolderId(shareDriveService, backupHandler);
                        if (null == folderId) {
                            LogUtil.e(LOG_TAG, "no get available album folder");
                        } else {
                            File album = new File(ClientConfig.ALBUM_PATH);
                            File[] files = album.listFiles();
                            List<String> paths = new ArrayList<String>();
                            Set<UploadTask> tasks = UploadTaskManager.getAllTaskes();
                            List<String> currentTaskPaths = new ArrayList<String>();
                            // Paths already queued for upload are collected so that a file still
                            // uploading is not queued twice.
                            for (UploadTask task : tasks) {
                                currentTaskPaths.add(task.getFilePath());
                            }
                            IAlbumDao albumDao =
                                    DAOFactory.instance(ShareDriveMainFragmentActivity.this)
                                            .getAlbumDao();
                            // album folder may not exist
                            if (null != files) {
                                for (File file : files) {
                                    // don't upload floder
                                    if (!file.isDirectory()) {
                                        // add file no uploaded
                                        AlbumFileInfo record =
                                                albumDao.getFileByPath(file.getAbsolutePath());
                                        // A file counts as new when albumDao has no record for its
                                        // absolute path.
                                        if (null == record) {
                                            // add current upload task
                                            String filePath = file.getAbsolutePath();
                                            if (!currentTaskPaths.contains(filePath)) {
                                                paths.add(filePath);
                                            }
                                            // At most 10 new files are sent per run. For example,
                                            // 25 new photos go out as 10, 10 and 5 over three runs
                                            // five minutes apart, provided each upload has been
                                            // recorded by the time of the next run.
                                            if (paths.size() >= 10) {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Called even when paths is empty; backupHandler is passed along to
                            // receive the results.
                            shareDriveService.uploadFile(folderId, paths, null, backupHandler);
                        }
                    }
                }
            };
        }
        // start timer
        if (null != backupTimer && null != backupTimerTask) {
            // First run after 3000 ms, then every 5 * 60 * 1000 = 300000 ms, that is, every five
            // minutes.
            backupTimer.schedule(backupTimerTask, 3000, 5 * 60 * 1000);
        }
    }

    /**
     * encapsule backup functions stop
     */
    public void stopAlbumBackup() {
        // Works when nothing is running; it is called from onDestroy and before logout.
        if (null != backupTimer) {
            backupTimer.cancel();
            backupTimer = null;
        }
        if (null != backupTimerTask) {
            backupTimerTask.cancel();
            backupTimerTask = null;
        }
    }

}
