/*
 * Drives the in-app upgrade prompt. upgradeCloudDrive parses a server version text made of
 * key=value lines into fields on this instance and compares VersionNo with the installed version
 * code. When the server version is newer it shows a system-alert dialog whose OK button starts or
 * resumes the APK download; otherwise it can toast that there is no newer version.
 * upgradeCloudDriveVanke shows a simpler dialog whose confirm button asks the AnyOffice AppManager
 * to install this app's package. The parsed fields are shared state that the dialog builder and
 * click handlers read later, so parsing must finish before the dialog is built.
 */
package com.huawei.onebox.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.anyoffice.sdk.app.AppInfo;
import com.huawei.anyoffice.sdk.app.AppManager;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.callback.IUpdateStateChangeListener;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.dialog.ProgressDownloader;
import com.huawei.onebox.view.viewImpl.ITextView;
import com.huawei.sharedrive.sdk.android.modelV2.request.ClientInfoResponseV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

/**
 * 软件自动升级
 */
public class UpgradeUtils {
    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = "UpgradeUtils";

    /**
     * Set by upgradeCloudDrive and read when OK is pressed; while it is empty, no download starts.
     */
    private String downloadUrl = "";
    /**
     * These fields are filled from the version text. A later call on the same instance whose text
     * lacks a key keeps the earlier value, and packageName is built from strNewVersion.
     */
    private String strNewVersion = "";
    private long totalSize = 0;
    private String packageName = "";
    private String cnexplain = "";
    private String enexplain = "";
    /**
     * Used for toasts and dialogs; the Vanke dialog casts it to Activity, so there it must be one.
     */
    private Context context;

    /**
     * Optional; it is told only when a fresh APK download starts, not when an ongoing one's
     * progress is shown.
     */
    private IUpdateStateChangeListener mOnUpdateStateChangeListener;

    public UpgradeUtils(Context context) {
        this.context = context;
    }

    public IUpdateStateChangeListener getOnUpdateStateChangeListener() {
        return mOnUpdateStateChangeListener;
    }

    public void setOnUpdateStateChangeListener(IUpdateStateChangeListener mOnUpdateStateChangeListener) {
        this.mOnUpdateStateChangeListener = mOnUpdateStateChangeListener;
    }

    /**
     * 升级软件VANKE
     * @param versionInfo 版本信息
     * @param makeTxt 不需要更新时是否提示
     */
    public void upgradeCloudDriveVanke(AppInfo versionInfo, boolean makeTxt) {

        // The contents of versionInfo are never read: any non-null value shows the dialog, and
        // null toasts only when makeTxt is true.
        if (null != versionInfo) {
            final Dialog dialog = buildShowUpdateInfoDialogVanke(context);
            // TYPE_SYSTEM_ALERT lets the dialog appear above other windows, which requires the
            // system-alert-window permission.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // Neither outside touches nor the back key close it, so only its buttons dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            if (makeTxt) {
                Toast.makeText(context, R.string.no_newer_version, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 升级软件
     * 
     * @param versionInfo 版本信息
     * @param makeTxt 不需要更新时是否提示
     */
    public void upgradeCloudDrive(ClientInfoResponseV2 versionInfo, boolean makeTxt) {

        int versionNum = 0;

        // If the info is null, or its URL or version text is blank, nothing happens at all, not
        // even a toast.
        if (versionInfo != null && !StringUtil.isBlank(versionInfo.getDownloadUrl())
                && !StringUtil.isBlank(versionInfo.getVersionInfo())) {
            String versionStr = versionInfo.getVersionInfo();
            downloadUrl = versionInfo.getDownloadUrl();

            try {
                // 解析版本信息，抽取想要的信息
                if (StringUtil.isNotBlank(versionStr)) {
                    // Splits on any line ending: \n, \r\n or \r.
                    String[] pairs = versionStr.split("\n|\r\n|\r");

                    for (String s : pairs) {
                        // "VersionNo=205" gives ["VersionNo", "205"]. "a=b=c" keeps only "b" as
                        // the value. A line like "Version=" yields one element, so reading
                        // keyValue[1] throws and the catch below handles it.
                        String[] keyValue = s.split("=");
                        if ("VersionNo".equals(keyValue[0])) {
                            // A non-numeric VersionNo throws NumberFormatException, which reaches
                            // the catch.
                            versionNum = Integer.parseInt(keyValue[1]);
                        }
                        if ("Version".equals(keyValue[0])) {
                            strNewVersion = keyValue[1];
                        }
                        if ("TotalSize".equals(keyValue[0])) {
                            totalSize = Long.parseLong(keyValue[1]);
                        }
                        if ("ChineseDesc".equals(keyValue[0])) {
                            cnexplain = keyValue[1];
                        }
                        if ("EnglishDesc".equals(keyValue[0])) {
                            enexplain = keyValue[1];
                        }
                    }
                }

                // For Version=2.1.0 the name is "Onebox_V2.1.0.apk"; with no Version line it uses
                // whatever strNewVersion already held.
                packageName = "Onebox_V" + strNewVersion + ".apk";
            } catch (Exception ex) {
                LogUtil.e(LOG_TAG, "Upgrade,Resolve version info fail");
                if (makeTxt) {
                    Toast.makeText(context, R.string.no_newer_version, Toast.LENGTH_SHORT).show();

                }
                return;
            }

            // Only a strictly higher VersionNo prompts: 205 against an installed 204 shows the
            // dialog, while 204 does not. With no VersionNo line, versionNum stays 0.
            if (versionNum > PublicTools.getVersionCode(context)) {
                // The builder reads cnexplain and enexplain right away, which is why it runs after
                // parsing.
                final Dialog dialog = buildShowUpdateInfoDialog(context);

                // 设置弹出框为全局的；
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();

            } else {
                if (makeTxt) {
                    Toast.makeText(context, R.string.no_newer_version, Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

    //更新dialog
    private Dialog buildShowUpdateInfoDialogVanke(final Context context) {
        final ClouddriveDialog dialog = new ClouddriveDialog(context, R.style.dialog_upload, R.layout.dialog_delete_member);
        View conventView = dialog.getConventView();

        TextView tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
        tv.setText(context.getString(R.string.new_version));

        final Button confirm_btn = (Button) conventView.findViewById(R.id.confirm_btn);
        final Button cancle_btn = (Button) conventView.findViewById(R.id.cancle_btn);

        //设置对话框宽度与位置
        WindowManager windowManage = ((Activity) context).getWindowManager();
        Display display = windowManage.getDefaultDisplay();
        dialog.setWidth(display.getWidth());
        dialog.setPosition(1, 0x10);

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //安装软件
                AppManager appManager = new AppManager();
                // Passes this application's own package name to the installer.
                appManager.installPackage(context, ShareDriveApplication.getInstance().getPackageName());
                dialog.dismiss();
            }
        });

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;

    }

    /**
     * 更新dialog
     * 
     * @param context 上下文
     * @return 更新dialog
     */
    private Dialog buildShowUpdateInfoDialog(final Context context) {
        final ClouddriveDialog dialog = new ClouddriveDialog(context, R.style.dialog_upload, R.layout.dialog_update_info);

        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        View conventView = dialog.getConventView();

        final Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
        final Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);

        ITextView tv = (ITextView) conventView.findViewById(R.id.dialog_prompt_tv);
        // Fallback text used when the description for the current language is blank.
        String clientUpdateInfo = (String) context.getText(R.string.new_version);
        // A Chinese locale shows ChineseDesc and any other locale shows EnglishDesc.
        if (PublicTools.isLocaleLanguageCN()) {
            if (cnexplain != null && !cnexplain.trim().equals("")) {
                tv.setIText(cnexplain);
            } else {
                tv.setIText(clientUpdateInfo);
            }
        } else {
            if (enexplain != null && !enexplain.trim().equals("")) {
                tv.setIText(enexplain);
            } else {
                tv.setIText(clientUpdateInfo);
            }
        }
        TextView title = (TextView) conventView.findViewById(R.id.tv_title);
        title.setText(context.getString(R.string.main_activity_update_title));

        dialog_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then downloads using the name, URL and size parsed earlier.
                dialog.dismiss();
                // 点击确定自动升级软件
                if (StringUtil.isNotBlank(downloadUrl)) {
                    downloadApkFile(packageName, downloadUrl, totalSize);
                }
            }
        });

        dialog_cancal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel resets the application-wide updateDialogFlag to false; OK leaves it
                // unchanged.
                ShareDriveApplication.getInstance().updateDialogFlag = false;
                dialog.dismiss();
            }
        });

        return dialog;

    }

    private void downloadApkFile(String apk_name, String downloadUrl, long totalSize) {
        ProgressDownloader downloader = ProgressDownloader.getInstance(context, apk_name, downloadUrl, totalSize);
        SharedPreferences prefs = context.getSharedPreferences("settings", Context.MODE_APPEND);
        // When the stored value is 1, only the progress view is shown. Any other value, including
        // the default -1 when the key is unset, notifies the listener and starts a download.
        int newApkIsDownloading = prefs.getInt("newApkIsDownloading", -1);
        if (newApkIsDownloading == 1) {
            downloader.showProgress();
        } else {
            if (mOnUpdateStateChangeListener != null) {
                mOnUpdateStateChangeListener.onStartDownloadAPK();
            }
            downloader.download();
        }
    }
}
