/*
 * Logs the user into a VPN gateway through the login SDK and tells a caller's Handler when the
 * tunnel is ready. loginVpn runs the blocking login on its own thread. Before that, it installs
 * MyNetChangeCallback so that status changes arriving during or after the login reach the same
 * Handler. The static flag isToActivity is shared by the login thread and the callback: a
 * successful login clears it, and toMainActivity sends the success message only when the network
 * status is online, then sets the flag again. initSDK separately configures the SDK's logging,
 * work directory and context.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;

import com.huawei.anyoffice.sdk.SDKContext;
import com.huawei.anyoffice.sdk.SDKContextOption;
import com.huawei.anyoffice.sdk.login.LoginAgent;
import com.huawei.anyoffice.sdk.login.LoginParam;
import com.huawei.anyoffice.sdk.network.NetChangeCallback;
import com.huawei.anyoffice.sdk.network.NetStatusManager;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.network.HttpClientFactory;

import java.io.File;
import java.net.InetSocketAddress;

/**
 * AnyOfficeAction set is responsible for login to VPN tennnt.
 */
public class AnyOfficeAction {

    /**
     * Message.what sent to the caller's Handler once login has succeeded and the network status is
     * online; a failed login is sent with the SDK result code as what instead.
     */
    public static final int ANY_OFFICE_LOGIN_SUCCESS = 12345678;

    private static final String TAG = "AnyOfficeAction";

    // Log的根路径
    private static String LOG_PATH = Environment.getExternalStorageDirectory() + "/"
            + ShareDriveApplication.getInstance().getPackageName() + "/log";

    // 固定的网关
    private static final String GATE_WAY = "vpn-gateway.example";

    /**
     * True when no success message is pending. loginVpn sets it to false after a successful login,
     * and toMainActivity sets it back to true once the message is sent, so success is delivered at
     * most once per login.
     */
    private static Boolean isToActivity = true;

    /**
     * 构造函数<br/>
     */
    public AnyOfficeAction() {
        // mkdirs creates the whole chain under external storage, including the package directory
        // that initSDK's work directory is placed in.
        File logFile = new File(LOG_PATH);
        if (!logFile.exists()) {
            logFile.mkdirs();
        }
    }

    /**
     * Returns at once; the result arrives later on handler, either as ANY_OFFICE_LOGIN_SUCCESS or
     * as a message whose what is the SDK result code and whose obj is a ClientException. With a
     * null handler, results are only logged.
     */
    public static void loginVpn(final Context context, @Nullable final Handler handler, final String user,
            final String password) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                LoginParam param = new LoginParam();

                param.setCheckAnyOfficeWhenLogin(true); // 开启AnyOffice
                param.setAnyOfficePackageName(context.getString(R.string.anyoffice_packagekname));// 从客户端的strings.xml获取
                param.setAnyOfficeDisplayName(context.getString(R.string.anyoffice_appname));
                param.setServiceType(ShareDriveApplication.getInstance().getPackageName());

                // /设置网关信息
                param.setInternetAddress(new InetSocketAddress(GATE_WAY, 443));

                // 设置认证帐号密码
                LoginParam.UserInfo userInfo = param.new UserInfo();
                userInfo.userName = user;
                userInfo.password = password;
                param.setUserInfo(userInfo);

                // 允许自动登录
                param.setAutoLoginType(LoginParam.AutoLoginType.auto_login_enable);

                // 在后台登录
                param.setLoginBackground(true);

                // Installed before loginSync, so a change to online that happens during the login
                // is not missed.
                NetStatusManager.getInstance().setNetChangeCallback(new MyNetChangeCallback(handler));

                // 登录
                int res = LoginAgent.getInstance().loginSync(context, param);
                // loginSync blocks this worker thread; 0 means success, and any other value is
                // passed on unchanged as the error code.
                if (res == 0) {
                    LogUtil.e(TAG, "login anyOffice success " + res + " status:"
                            + NetStatusManager.getInstance().getNetStatus());

                    // Cleared before toMainActivity so that, if the status is not yet online, the
                    // callback can deliver the success message later, when the status becomes 1.
                    isToActivity = false;
                    AnyOfficeAction.toMainActivity(handler);
                } else {
                    if (handler != null) {
                        ClientException e = new ClientException(res, "AnyOffice code ：" + res);
                        handler.obtainMessage(res, e).sendToTarget();
                    }
                    LogUtil.e(TAG, "login anyOffice fail code:" + res);
                    // Keeps the callback from sending a success message for a failed login.
                    isToActivity = true;
                }
            }

        }).start();
    }

    /**
     * Synchronized because both the login thread and the SDK status callback call it; together
     * with the flag check, this keeps two callers from both sending the success message.
     */
    private static synchronized void toMainActivity(Handler handler) {

        /**
         * NET_STATUS_OFFLINE 与服务器失去连接，无法提供服务<br/>
         * NET_STATUS_ONLINE 与服务器正常连接中<br/>
         * NET_STATUS_CONNECTING 正在与服务器建立连接中
         */

        int netStatus = NetStatusManager.getInstance().getNetStatus();
        LogUtil.i(TAG, "(" + android.os.Process.myTid() + ") new status:" + netStatus + "isToActivity" + isToActivity);
        // Status 1 is the online state, per the callback's log text. For example, status 2
        // (connecting) sends nothing here and leaves the flag false, so the callback can finish
        // the job later.
        if (handler != null && 1 == netStatus && !isToActivity) {
            handler.sendEmptyMessage(ANY_OFFICE_LOGIN_SUCCESS);
            isToActivity = true;
        }

    }

    /**
     * 初始化SDK,包括创建路径，日志，以及传递数据给SDK
     */
    public static void initSDK() {
        // Points SDK logging at LOG_PATH with level argument 4; the returned flag is only logged.
        boolean setLogParam = SDKContext.getInstance().setLogParam(LOG_PATH, 4);
        Log.i(TAG, "setLogParam:" + setLogParam);

        String workPath = Environment.getExternalStorageDirectory() + "/"
                + ShareDriveApplication.getInstance().getPackageName() + "/workPath";

        File mFile = new File(workPath);

        // mkdir creates only the last directory, so this relies on the package directory already
        // existing, as the constructor's mkdirs provides.
        if (!mFile.exists()) {
            mFile.mkdir();
        }
        Log.i(TAG, "Begin to init sdk envirenment");
        SDKContextOption sdkCtxOpt = new SDKContextOption();
        sdkCtxOpt.context = ShareDriveApplication.getInstance().getApplicationContext();
        sdkCtxOpt.workPath = workPath;
        sdkCtxOpt.userNames = PublicTools.getLoginUserName(ShareDriveApplication.getInstance());
        sdkCtxOpt.isSdkeyAuth = false; // Sdkey认证模式
        sdkCtxOpt.setEnableWaterMark(true); // 开启水印

        // The option object carries the application context, the work directory and the stored
        // login user name; init's result is only logged and is not returned to callers.
        boolean inited = SDKContext.getInstance().init(sdkCtxOpt);
        LogUtil.i(TAG, "SDKContext.getInstance().init:" + inited + "user:"
                + PublicTools.getLoginUserName(ShareDriveApplication.getInstance()));
    }

    /**
     * 应用认证
     */
    private static void doAppAuth() {
        // Authenticates the app against the same gateway on a background thread, but only when the
        // HTTP client is not set to use the VPN; the result code is only logged.
        if (!HttpClientFactory.isUseVpn()) {

            new Thread(new Runnable() {

                @Override
                public void run() {
                    int appAuthResult = LoginAgent.getInstance().doAppAuthentication(new InetSocketAddress(
                            GATE_WAY, 443), null);
                    LogUtil.i(TAG, "appAuthResult:" + appAuthResult);
                }
            }).start();
        }
    }

    /**
     * VPN状态变化回调
     */
    private static class MyNetChangeCallback implements NetChangeCallback {

        private final Handler handler;

        public MyNetChangeCallback(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onNetChanged(int oldState, int newState, int errorCode) {
            /**
             * NET_STATUS_OFFLINE 与服务器失去连接，无法提供服务<br/>
             * NET_STATUS_ONLINE 与服务器正常连接中<br/>
             * NET_STATUS_CONNECTING 正在与服务器建立连接中
             */
            LogUtil.i(TAG, "0 " + "NET_STATUS_OFFLIN  1  NET_STATUS_ONLIN" + " 2 " + "NET_STATUS_CONNE");
            LogUtil.i(TAG, "oldState:" + oldState + " newState:" + newState + " errorCode:" + errorCode);

            // The app-wide VPN status is updated on every change, before any check, so it reflects
            // the latest state even when no message is sent.
            ShareDriveApplication.setVpnStatus(newState);
            // Acts only after a successful login whose success message is still pending, and only
            // on a change to online; toMainActivity rechecks both conditions under its lock.
            if (handler != null && (!isToActivity) && 1 == newState) {
                toMainActivity(handler);
            }
        }

    }
}
