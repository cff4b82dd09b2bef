/*
 * Builds and drives the settings screen hosted by ShareDriveMainFragmentActivity. It inflates the
 * layout, loads stored preferences into SlipButton toggles and labels, and wires each row to a
 * listener. Toggles write back to the "settings" SharedPreferences or through PublicTools. Cache
 * sizing, cache clearing and logout go through the ICloudDriveService taken in onAttach, and their
 * replies arrive as Message codes on settingHandler, which updates labels, finishes logout or
 * returns to the login screen. Views are looked up in onCreateView, which the lifecycle runs
 * before onResume and before any listener can fire.
 */
package com.huawei.onebox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.CopyrightActivity;
import com.huawei.onebox.FolderBrowserActivity;
import com.huawei.onebox.InviteFriendActivity;
import com.huawei.onebox.LoackaActivity;
import com.huawei.onebox.LoginActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.SetLoackActivity;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.ShareDriveMainFragmentActivity;
import com.huawei.onebox.actions.LogoutAction;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.service.FileHelper;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.viewImpl.SlipButton;
import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.ClientInfoResponseV2;

import java.util.Map;
import java.util.Set;

/**
 * Keeps the host in the activity field so listeners and handlers created later can reach it.
 * Relies on the base fragment for getObj, setBack and the data callbacks it overrides.
 */
public class SettingFragment extends BaseFragment {
    private Activity activity;

    /**
     * Also used as the key passed to ActivityTaskManager.removeActivity in onDestroy, so it must
     * match whatever key registers this screen there.
     */
    private String TAG = "SettingActivity";

    private View viewLayoutInflater;

    /**
     * Matches the what code that settingHandler handles as case 1, the cache-size reply.
     */
    private static final int MDMSIZE = 1;

    private SlipButton downloadHint, autoLogin, albumBackup;
    private View cache_folder_btn, reviseLock, clear_btn;
    private TextView sdcardsize_tv;
    private TextView setting_cachepath_label;
    private TextView version_tv;
    private RelativeLayout layout_version;
    private RelativeLayout layout_invite_friend;
    private RelativeLayout layout_copyright;
    private TextView tv_has_new_version;
    private View security_lock_line_view;
    private View layoutChecking;
    private TextView mShowUserTextView;
    private Button unregister;
    private ProgressDialog myDialog;
    private Handler activityHandler;
    private ICloudDriveService shareDriveService;

    /**
     * Starts true. Both logout outcomes (case 0 and case 10) set it to false, so the next case 2
     * message skips its toast and label reset and only flips it back to true.
     */
    private boolean isShowToast = true;// 是否弹出提示Toast

    private ClientExceptionRelateHandler upgradeHandler;

    private View setting_back_ll;// 返回按钮

    private SlipButton mSlipBtnSafetyLock;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a ShareDriveMainFragmentActivity, or this cast throws
        // ClassCastException. The listeners below also cast activity to that type.
        this.activity = (ShareDriveMainFragmentActivity) activity;
        setBack(false);
        // getObj must supply a map holding a Handler under "activityhandler" and an
        // ICloudDriveService under "service". Any missing piece calls restartApp, which does not
        // end this method, so the remaining checks and super.onAttach still run.
        if (null == getObj()) {
            PublicTools.restartApp(activity);
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> mp = (Map<String, Object>) getObj();
            if (null != mp.get("activityhandler")) {
                activityHandler = (Handler) mp.get("activityhandler");
            } else {
                PublicTools.restartApp(activity);
            }
            if (null != mp.get("service")) {
                shareDriveService = (ICloudDriveService) mp.get("service");
            } else {
                PublicTools.restartApp(activity);
            }
        }
        super.onAttach(activity);

    }

    private View.OnClickListener backListenser = new View.OnClickListener() {
        public void onClick(View v) {
            activity.finish();
        }
    };

    /**
     * Formats the value FileHelper.getUsingSDCardSize reports for the current cache directory. The
     * double result is truncated to long before formatting, and settingHandler appends the text to
     * the size label.
     */
    public String getAvaiableSdCardSize() {
        long AvaiableSdcardSize = (long) FileHelper.getUsingSDCardSize(activity,
                DirectoryUtil.getCurrentCachePath(activity));
        String sdcardSize = FileHelper.formatFileSize(AvaiableSdcardSize);

        return sdcardSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Inflated without a parent, so layout params from a container are not applied. The root
        // is kept in viewLayoutInflater for every findViewById below.
        viewLayoutInflater = inflater.inflate(R.layout.setting_fragment, null);
        // Order matters here: initDate and initListenser dereference the views that findById
        // assigns, and would throw NullPointerException if run first.
        findById();
        initDate();
        initListenser();
        initHandler();
        setBack(true);

        return viewLayoutInflater;
    }

    @Override
    public void onResume() {

        // Passes settingHandler so the cache size can come back as a case 1 message with a String
        // obj. If the service is absent, the size label is never filled.
        if (null != shareDriveService) {
            shareDriveService.getCloudDriveCache(settingHandler);
        }

        SharedPreferences settings = activity.getSharedPreferences(
                "settings", Activity.MODE_APPEND);

        version_tv.setText(activity
                .getString(R.string.setting_app_version_text)
                + PublicTools.getVersionName(activity));

        // The new-version badge follows the stored "CLOUD_UPGRADE_STATE" flag. It is re-read on
        // each resume, so a change made elsewhere shows when the screen returns.
        boolean isUpgradeState = settings.getBoolean("CLOUD_UPGRADE_STATE", false);

        if (isUpgradeState) {
            tv_has_new_version.setVisibility(View.VISIBLE);
        } else {
            tv_has_new_version.setVisibility(View.GONE);
        }

        // The revise-lock row and its divider are shown only while the stored "autoSafetyLock"
        // flag is true. Re-reading it here keeps the UI in line after SetLoackActivity or
        // LoackaActivity return.
        mSlipBtnSafetyLock.setCheck(settings.getBoolean("autoSafetyLock", false));
        if (settings.getBoolean("autoSafetyLock", false)) {
            reviseLock.setVisibility(View.VISIBLE);
            security_lock_line_view.setVisibility(View.VISIBLE);
        } else {
            reviseLock.setVisibility(View.GONE);
            security_lock_line_view.setVisibility(View.GONE);
        }

        super.onResume();
    }

    private void initHandler() {
        // VERSION_INFO_SUCCESS carries a ClientInfoResponseV2 that is passed on for upgrade. Every
        // message, handled or not, also goes to the base handler.
        upgradeHandler = new ClientExceptionRelateHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MessageCode.VERSION_INFO_SUCCESS: {
                        ClientInfoResponseV2 versionInfo = (ClientInfoResponseV2) msg.obj;
                        shareDriveService.upgradeCloudDrive(null, versionInfo, true);

                        break;
                    }
                }
                super.handleMessage(msg);
            }

            @Override
            public Context getContext() {
                // getActivity returns null while the fragment is detached, so the base handler
                // gets no context then.
                return getActivity();
            }
        };
    }

    @Override
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy()");
        // Unregisters this screen from the shared activity list before the framework teardown in
        // super.onDestroy.
        ActivityTaskManager.getInstance().removeActivity(TAG);
        super.onDestroy();
    }

    private SlipButton.OnChangedListener downloadHintListenser = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(boolean CheckState) {
            PublicTools.setDownloadRemind(activity, CheckState);// 保存下载是否提醒

        }
    };

    private SlipButton.OnChangedListener albumBakupListenser = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(boolean checkState) {
            // The choice is saved first, then the host starts or stops the album backup to match
            // it.
            PublicTools.setAlbumBackup(activity, checkState);
            if (checkState) {
                ((ShareDriveMainFragmentActivity) activity).startAlbumBackup();
            } else {
                ((ShareDriveMainFragmentActivity) activity).stopAlbumBackup();
            }
        }
    };

    private View.OnClickListener inviteFriendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 邀请好友
            Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is set on this and the other screen launches from listeners,
            // which start the target as a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    private View.OnClickListener copyrightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CopyrightActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    private View.OnClickListener checkUpgradeListenser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network, only a short toast is shown and nothing else runs.
            if (!ShareDriveApplication.getInstance().getWifiController()
                    .getNetworkState()) {
                Toast.makeText(activity,
                        activity.getString(R.string.clouddrive_mode_without_internet),
                        Toast.LENGTH_SHORT).show();

            } else {
                SharedPreferences settings = activity.getSharedPreferences(
                        "settings", Activity.MODE_APPEND);
                if (shareDriveService != null)
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();

            }

        }
    };

    private class ReviseLockListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
        }
    }

    private SlipButton.OnChangedListener autoSafetyLockListener = new SlipButton.OnChangedListener() {

        @Override
        public void OnChanged(boolean CheckState) {

            // Turning the lock on opens SetLoackActivity. Turning it off opens LoackaActivity with
            // "iscloseLoack" true. Neither branch writes "autoSafetyLock" here, so the toggle's
            // stored state depends on those screens and is re-read in onResume.
            if (CheckState) {
                Intent intent = new Intent(getActivity(), SetLoackActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // A new ReviseLockListener is attached to the revise-lock row on each switch-on.
                reviseLock.setOnClickListener(new ReviseLockListener());

                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), LoackaActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putBoolean("iscloseLoack", true);
                intent.putExtras(bundle);
                getActivity().startActivity(intent);

            }
        }
    };

    private SlipButton.OnChangedListener autoSyncListenser = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(boolean CheckState) {
        }
    };

    private SlipButton.OnChangedListener autoSync_wifiListenser = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(boolean CheckState) {
        }
    };

    private SlipButton.OnChangedListener autoLoginListenser = new SlipButton.OnChangedListener() {
        @Override
        public void OnChanged(boolean CheckState) {
            SharedPreferences settings = activity.getSharedPreferences(
                    "settings", Activity.MODE_APPEND);
            SharedPreferences.Editor editor = settings.edit();

            // Both "AUTOLOGIN_SETTING" and "AUTOLOGIN" end up equal to the new toggle state in
            // either branch. commit writes them synchronously before the listener returns.
            editor.putBoolean("AUTOLOGIN_SETTING", CheckState);

            if (CheckState) {
                editor.putBoolean("AUTOLOGIN", CheckState);
                editor.putBoolean("AUTOLOGIN_SETTING", CheckState);

            } else {
                editor.putBoolean("AUTOLOGIN", CheckState);
                editor.putBoolean("AUTOLOGIN_SETTING", CheckState);// 自动登录
            }
            editor.commit();

        }
    };

    private View.OnClickListener clearListenser = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Builds a confirm dialog from dialog_filedelete. Its OK and cancel buttons are bound
            // before show, and both dismiss the dialog.
            final ClouddriveDialog delete = new ClouddriveDialog(activity,
                    R.style.dialog_upload, R.layout.dialog_filedelete);

            View conventView = delete.getConventView();
            final Button dialog_cancal, dialog_OK;
            dialog_cancal = (Button) conventView
                    .findViewById(R.id.dialog_add_file_cancal_bt);
            dialog_OK = (Button) conventView
                    .findViewById(R.id.dialog_add_file_ok_bt);

            TextView dialog_prompt_tv = (TextView) conventView
                    .findViewById(R.id.dialog_prompt_tv);

            // If any download task is registered, the prompt uses the downloading warning text; a
            // null or empty set uses the plain clear-cache question.
            Set<DownloadTask> downloadTasks = DownloadTaskManager.getAllTaskes();

            if (null != downloadTasks && downloadTasks.size() > 0) {
                dialog_prompt_tv.setText(activity.getString(R.string.setting_clear_downloading));
            } else {
                dialog_prompt_tv.setText(activity
                        .getString(R.string.setting_activity_quest_comfirm_clear_cache));
            }

            dialog_cancal.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    delete.dismiss();
                }

            });
            dialog_OK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    delete.dismiss();
                    if (shareDriveService != null) {
                        // Sets result code 3 on the host activity before the service clears the
                        // cache. The clear reply is expected back on settingHandler, whose case 2
                        // updates the label.
                        activity.setResult(3);
                        shareDriveService.clearCloudDriveCache(settingHandler);
                    }
                }
            });
            delete.show();

        }
    };

    private View.OnClickListener cacheFolderListenser = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(activity, FolderBrowserActivity.class);
            // Request code 5. onActivityResult switches on the result code instead, so
            // FolderBrowserActivity must also finish with result code 5 for the path label to
            // update.
            startActivityForResult(intent, 5);
        }

    };

    private View.OnClickListener flowQueryListenser = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtil.i(TAG, "flowQuery");
            // Tapping the user-name label triggers this traffic query, keyed by the app's package
            // name.
            PublicTools.FlowFileCount(activity, activity.getPackageName());
        }
    };

    private View.OnClickListener unregisterListenser = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final ClouddriveDialog unregisterDialog = new ClouddriveDialog(activity,
                    R.style.dialog_upload, R.layout.dialog_logout_new);
            unregisterDialog.show();
            View conventView = unregisterDialog.getConventView();

            Button confirm_btn = (Button) conventView.findViewById(R.id.confirm_btn);
            Button cancle_btn = (Button) conventView.findViewById(R.id.cancle_btn);

            confirm_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    // A progress dialog covers the logout. It is cancelled in settingHandler case
                    // 0 or case 10, and setCanceledOnTouchOutside(false) stops outside taps from
                    // dismissing it early.
                    myDialog = new ProgressDialog(activity);
                    myDialog.setMessage(activity.getString(R.string.setting_activity_logouting));
                    myDialog.show();
                    myDialog.setCanceledOnTouchOutside(false);

                    unregisterDialog.dismiss();
                    // Logout runs on a worker thread because shareDriveService.logout is a
                    // blocking call returning a String. Success sends what 0 and a ClientException
                    // sends what 10, both to settingHandler.
                    new Thread(new Runnable() {
                        public void run() {

                            if (shareDriveService != null) {
                                Message msg = new Message();
                                try {
                                    String res = shareDriveService.logout();
                                    msg.what = 0;

                                    LogUtil.e(TAG, "loginout_res:" + res);

                                } catch (ClientException e) {
                                    msg.what = 10;
                                    LogUtil.e(TAG, "statueCode:" + e.getStatusCode());
                                    e.printStackTrace();
                                }
                                // Delivered 1500 ms later on the looper settingHandler was bound
                                // to when it was created, so the UI work in cases 0 and 10 does
                                // not run on this worker thread.
                                settingHandler.sendMessageDelayed(msg, 1500);
                            }
                        }

                    }).start();

                    if (shareDriveService != null) {
                        // Runs right after the worker starts, on the click thread, without waiting
                        // for the logout result.
                        shareDriveService.destoryMusicplayer();
                    }

                }
            });

            cancle_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    unregisterDialog.dismiss();
                }
            });

        }
    };

    @Override
    public void refreshListFromServer() {
    }

    @Override
    public void onDataLoaded() {

        // 通知父Activity数据已加载
        if (activityHandler != null) {
            Message dissMissMsg = new Message();
            // Tells the host with what code 12 after 100 ms, and only when the host handler was
            // supplied in onAttach.
            dissMissMsg.what = 12;
            activityHandler.sendMessageDelayed(dissMissMsg, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. A result of 5 must carry a "result" bundle
        // holding "mCurrentDir", or the dereference throws.
        switch (resultCode) {
            case 5: {
                String mCurrentDir = data.getBundleExtra("result").getString("mCurrentDir");
                setting_cachepath_label.setText(mCurrentDir);
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void findById() {

        downloadHint = (SlipButton) viewLayoutInflater.findViewById(R.id.downloadHint_sb);
        autoLogin = (SlipButton) viewLayoutInflater.findViewById(R.id.autoLogin_sb);
        clear_btn = viewLayoutInflater.findViewById(R.id.clear_btn);
        cache_folder_btn = viewLayoutInflater.findViewById(R.id.cache_folder_btn);
        unregister = (Button) viewLayoutInflater.findViewById(R.id.unregister_btn);
        sdcardsize_tv = (TextView) viewLayoutInflater.findViewById(R.id.sdcardsize_tv);
        setting_cachepath_label = (TextView) viewLayoutInflater
                .findViewById(R.id.setting_cachepath_label);
        // Shows the current cache path at creation. onActivityResult later replaces it with the
        // folder picked in FolderBrowserActivity.
        setting_cachepath_label.setText(DirectoryUtil.getCurrentCachePath(activity));
        version_tv = (TextView) viewLayoutInflater.findViewById(R.id.version_tv);
        layoutChecking = viewLayoutInflater.findViewById(R.id.layout_checking);
        layout_version = (RelativeLayout) viewLayoutInflater.findViewById(R.id.layout_version);

        layout_invite_friend = (RelativeLayout) viewLayoutInflater
                .findViewById(R.id.layout_invite_friend);
        layout_copyright = (RelativeLayout) viewLayoutInflater.findViewById(R.id.layout_copyright);

        tv_has_new_version = (TextView) viewLayoutInflater.findViewById(R.id.flag_has_new_version);
        mShowUserTextView = (TextView) viewLayoutInflater.findViewById(R.id.tv_show_user);
        security_lock_line_view = viewLayoutInflater.findViewById(R.id.security_lock_line_view);
        setting_back_ll = viewLayoutInflater.findViewById(R.id.setting_back_ll);
        mSlipBtnSafetyLock = (SlipButton) viewLayoutInflater.findViewById(R.id.safety_lock_sb);
        reviseLock = viewLayoutInflater.findViewById(R.id.revise_lock_rl);
        albumBackup = (SlipButton) viewLayoutInflater.findViewById(R.id.album_backup_sb);

    }

    @SuppressLint("NewApi")
    private void initDate() {
        SharedPreferences settings = activity.getSharedPreferences("settings",
                Activity.MODE_APPEND);
        // Auto-login defaults to on when "AUTOLOGIN_SETTING" was never stored, while the lock
        // toggle in onResume defaults to off.
        autoLogin.setCheck(settings.getBoolean("AUTOLOGIN_SETTING", true));

        downloadHint.setCheck(PublicTools.getDownloadRemind(activity));
        albumBackup.setCheck(PublicTools.getAlbumBackup(activity));

        mShowUserTextView.setText(PublicTools.getClientUserName(activity));

    }

    private void initListenser() {

        downloadHint.SetOnChangedListener(downloadHintListenser);
        autoLogin.SetOnChangedListener(autoLoginListenser);
        albumBackup.SetOnChangedListener(albumBakupListenser);

        clear_btn.setOnClickListener(clearListenser);
        cache_folder_btn.setOnClickListener(cacheFolderListenser);
        mShowUserTextView.setOnClickListener(flowQueryListenser);
        unregister.setOnClickListener(unregisterListenser);
        setting_back_ll.setOnClickListener(backListenser);
        layout_version.setOnClickListener(checkUpgradeListenser);
        layout_invite_friend.setOnClickListener(inviteFriendListener);
        layout_copyright.setOnClickListener(copyrightListener);
        mSlipBtnSafetyLock.SetOnChangedListener(autoSafetyLockListener);
    }

    /**
     * Receives replies from the service calls and the logout thread. Every message opens a
     * "settings" editor, but only case 10 writes and commits it.
     */
    private Handler settingHandler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(android.os.Message msg) {
            SharedPreferences settings = activity.getSharedPreferences("settings",
                    Activity.MODE_APPEND);
            SharedPreferences.Editor editor = settings.edit();
            switch (msg.what) {

                // Successful logout: hides the progress dialog, stops album backup on the host and
                // runs LogoutAction. isShowToast is then cleared so a later case 2 stays silent.
                case 0: {
                    myDialog.cancel();
                    ((ShareDriveMainFragmentActivity) activity).stopAlbumBackup();
                    new LogoutAction(activity).logout(activity);
                    isShowToast = false;
                    break;
                }
                case 1:// MDMSIZE
                {
                    // Expects msg.obj to be the formatted downloaded-cache size. The label becomes
                    // downloaded label + size + "," + available label + getAvaiableSdCardSize().
                    String cloudDriveSize = (String) msg.obj;

                    sdcardsize_tv.setText(getString(R.string.setting_space_downloaded_lable) + cloudDriveSize + ","
                            + getString(R.string.setting_space_available_lable) + getAvaiableSdCardSize());

                    // Keeps the clear button in step with the size. When obj is "0B" an enabled
                    // button is disabled, and any other string re-enables a disabled one. For
                    // example, "0B" followed later by a non-"0B" size re-enables it.
                    if ("0B".equals(cloudDriveSize) && clear_btn.isEnabled()) {
                        clear_btn.setEnabled(false);
                    }
                    if (!"0B".equals(cloudDriveSize) && !clear_btn.isEnabled()) {
                        clear_btn.setEnabled(true);
                    }

                    break;
                }

                case 2:// 清理缓存成功
                {
                    // With isShowToast true, sends what 11 to the host, shows the cleared toast,
                    // sets the size to "0B" and disables the clear button. Example: after a logout
                    // has set the flag false, one case 2 does none of this and only sets it back
                    // to true.
                    if (isShowToast) {
                        Message activityMsg = new Message();
                        activityMsg.what = 11;
                        activityHandler.sendMessage(activityMsg);

                        Toast.makeText(activity, activity.getString(R.string.setting_clear_ok), Toast.LENGTH_SHORT)
                                .show();
                        sdcardsize_tv.setText(activity.getString(R.string.setting_space_downloaded_lable)
                                + "0B,"
                                + activity.getString(R.string.setting_space_available_lable) + getAvaiableSdCardSize());
                        clear_btn.setEnabled(false);
                    } else
                        isShowToast = true;

                    break;
                }

                // Hides the new-version badge and toasts that no update is needed. This does not
                // change the stored "CLOUD_UPGRADE_STATE", so onResume can show the badge again.
                case 3: {
                    tv_has_new_version.setVisibility(View.GONE);
                    Toast.makeText(activity, activity.getString(R.string.no_need_update),
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                case 10: {
                    // Failed logout: stored password, user name, auto-login, "notNotify" and both
                    // server addresses are reset before returning to login.
                    editor.putString("LOGINPASSWORD", "");
                    editor.putBoolean("AUTOLOGIN", false);
                    editor.putString("USERNAME", "");
                    editor.putBoolean("notNotify", false);
                    editor.putString("UAM_ADDRESS", "");
                    editor.putString("UFM_ADDRESS", "");
                    editor.commit();

                    // The SDK's static Constants addresses are cleared too, so SDK requests made
                    // later in this process don't use the old servers.
                    Constants.UAM_ADDRESS = "";
                    Constants.UFM_ADDRESS = "";
                    myDialog.cancel();

                    Intent intents = new Intent();
                    intents.setClass(activity, LoginActivity.class);
                    // All tracked activities are closed before LoginActivity starts, and this host
                    // finishes afterwards, leaving the login screen as the one shown.
                    ActivityTaskManager.getInstance().closeAllActivity();
                    startActivity(intents);
                    isShowToast = false;
                    activity.finish();

                    break;
                }
                default:
                    break;
            }
        }

    };

}
