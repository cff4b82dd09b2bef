/*
 * Runs account actions against the cloud drive service for Android screens: login with
 * server-address switching, token refresh, a timed-out-token check, and a helper that runs work on
 * a new thread. Each login method points the shared CommonClient at the SERVER_ADDRESS preference
 * and calls ICloudDriveService.login. On success it fetches the UAM and UFM addresses into both
 * the application singleton and CommonClientV2; on a null result or an error it puts the previous
 * service URL back. The login methods differ in how they report: one throws, one throws and posts
 * progress to a Handler, and one checks the network and posts both progress and errors to
 * Handlers. checkToken drives the throwing login when the stored authorization has timed out, and
 * subclasses such as AlbumAction call it before remote requests.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

/**
 * 请求处理类 <功能详细描述> 登录等所有动作在这
 * 
 */
public class Actions extends ContextWrapper
{
    /**
     * ACTION_TAG
     */
    private static final String TAG = "Actions";

    /**
     * 配置文件
     */
    protected SharedPreferences settings;

    /**
     * 构造函数
     * 
     * @param base
     *            Context
     */
    public Actions(Context base)
    {
        super(base);
        // The login methods reopen the same "settings" file with the same raw mode value into a
        // local variable of the same name, which hides this field inside them.
        settings = base.getSharedPreferences("settings", 32768);
    }

    /**
     * 获取授权信息,根据情况选择重新登录根授权
     * @throws ClientException 
     */
    public void smartUpdateAuthiorzation() throws ClientException
    {
        // Delegates entirely to the application singleton, which decides how to re-authorize; any
        // ClientException it throws reaches the caller unchanged.
        ShareDriveApplication.getInstance().smartAuthorization();  
    }

    /**
     * 登录动作 <功能详细描述>
     * 
     * @param ceservice
     *            接口类
     * @param userName
     *            用户名
     * @param pwd
     *            密码
     * @throws ClientException
     *             异常
     */
    @Deprecated
    protected void loginIn(ICloudDriveService ceservice, String userName,
            String pwd) throws ClientException
    {
        LogUtil.i(TAG, "start loginIn:");
        // A null service skips the login and restarts the app instead, without throwing.
        if (ceservice != null)
        {
            SharedPreferences settings = this.getSharedPreferences("settings",
                    32768);
            // The current URL is saved before it is overwritten, so the failure paths can put it
            // back and the address-change test below can compare against it.
            String oldSetServerAddress = CommonClient.getInstance()
                    .getServiceURL();
            String setServerAddress = settings.getString(
                    "SERVER_ADDRESS", "");
            CommonClient.getInstance().setServiceURL(setServerAddress);
            try
            {
                // login runs against the newly set URL; a null result counts as failure even
                // though no exception was thrown.
                UserResponseV2 userInfo = ceservice.login(userName, pwd);
                if (userInfo != null)
                {
                    LogUtil.i(TAG, "loginIn success");

                    // 获取UAM地址
                    if (StringUtil.isBlank(Constants.UAM_ADDRESS)
                            || StringUtil.isBlank(ShareDriveApplication
                                    .getInstance().getUamAddress())
                            || StringUtil.isBlank(oldSetServerAddress)
                            || !oldSetServerAddress.equals(setServerAddress))
                    {
                        // The UAM lookup reruns when any cached copy is blank or the server
                        // changed. For example, with old URL A, SERVER_ADDRESS A and both
                        // addresses cached, the lookup is skipped; with SERVER_ADDRESS B it runs.
                        setUamAddress(ceservice);
                    }

                    // 获取UFM地址
                    if (StringUtil.isBlank(Constants.UFM_ADDRESS)
                            || StringUtil.isBlank(ShareDriveApplication
                                    .getInstance().getUfmAddress())
                            || StringUtil.isBlank(oldSetServerAddress)
                            || !oldSetServerAddress.equals(setServerAddress))
                    {
                        // The same four-way test is applied to UFM independently, so one address
                        // can be refreshed while the other is kept.
                        setUfmAddress(ceservice);
                    }
                }
                else
                {
                    // 没成功
                    CommonClient.getInstance().setServiceURL(
                            oldSetServerAddress);
                }
            }
            catch (ClientException ce)
            {
                // Status 10001 restarts the app and returns normally, and on this path the new
                // service URL stays set; any other code restores the old URL and rethrows.
                if (ce.getStatusCode() == 10001)
                {
                    PublicTools.restartApp(getContext());
                    return;
                }
                else
                {
                    // 恢复登录之前的地址
                    CommonClient.getInstance().setServiceURL(
                            oldSetServerAddress);
                    throw ce;
                }
            }
        }
        else
        {
            PublicTools.restartApp(getContext());
        }
    }
    
    /**
     * 登录动作 <功能详细描述>
     * 
     * @param ceservice
     *            接口类
     * @param userName
     *            用户名
     * @param pwd
     *            密码
     * @param ihl
     *            登录进度通知的Handler
     * @throws ClientException
     *             异常
     */
    public void loginInV2(ICloudDriveService ceservice, String userName,
            String pwd, Handler ihl) throws ClientException
    {
        
        // Same flow as loginIn, plus progress messages on ihl: SENDFROMLOGIN after login,
        // SEND_FROM_GET_UAM_ADDRESS after the UAM address is set, SEND_FROM_GET_UFM_ADDRESS after
        // the UFM address is set. A null ihl only suppresses the messages.
        LogUtil.i(TAG, "start loginIn:");
        // A null service restarts the app and returns without sending any message.
        if (ceservice != null)
        {
            SharedPreferences settings = this.getSharedPreferences("settings",
                    32768);
            String oldSetServerAddress = CommonClient.getInstance()
                    .getServiceURL();
            String setServerAddress = settings.getString(
                    "SERVER_ADDRESS", "");
            CommonClient.getInstance().setServiceURL(setServerAddress);
            try
            {
                UserResponseV2 userInfo = ceservice.login(userName, pwd);
                if (userInfo != null)
                {
                    LogUtil.i(TAG, "loginIn success");
                    // 通知登录成功
                    if (ihl != null)
                    {
                        LogUtil.i(TAG,
                                "loginIn success ihl has value to SENDFROMLOGIN");
                        // SENDFROMLOGIN is sent before the UAM/UFM lookups, so a receiver cannot assume
                        // those addresses are ready yet.
                        ihl.sendEmptyMessage(ClientConfig.SENDFROMLOGIN);
                    }
                    else
                    {
                        LogUtil.e(TAG, "loginIn success ihl has no value...");
                    }
                    // 获取UAM地址
                    if (StringUtil.isBlank(Constants.UAM_ADDRESS)
                            || StringUtil.isBlank(ShareDriveApplication
                                    .getInstance().getUamAddress())
                            || StringUtil.isBlank(oldSetServerAddress)
                            || !oldSetServerAddress.equals(setServerAddress))
                    {
                        setUamAddress(ceservice);
                        // SEND_FROM_GET_UAM_ADDRESS is posted only when the lookup actually ran,
                        // so a receiver cannot count on it after every login.
                        if (ihl != null)
                        {
                            ihl.sendEmptyMessage(ClientConfig.SEND_FROM_GET_UAM_ADDRESS);
                        }
                    }

                    // 获取UFM地址
                    if (StringUtil.isBlank(Constants.UFM_ADDRESS)
                            || StringUtil.isBlank(ShareDriveApplication
                                    .getInstance().getUfmAddress())
                            || StringUtil.isBlank(oldSetServerAddress)
                            || !oldSetServerAddress.equals(setServerAddress))
                    {
                        setUfmAddress(ceservice);
                        if (ihl != null)
                        {
                            ihl.sendEmptyMessage(ClientConfig.SEND_FROM_GET_UFM_ADDRESS);
                        }
                    }
                }
                else
                {
                    // 没成功
                    CommonClient.getInstance().setServiceURL(
                            oldSetServerAddress);
                }
            }
            catch (ClientException ce)
            {
                // 恢复登录之前的地址
                CommonClient.getInstance().setServiceURL(
                        oldSetServerAddress);
                // Here the old URL is restored before the 10001 check, so the restore happens on
                // both the restart path and the rethrow path.
                if (ce.getStatusCode() == 10001)
                {
                    PublicTools.restartApp(getContext());
                    return;
                }
                else
                {
                    throw ce;
                }
            }
        }
        else
        {
            PublicTools.restartApp(getContext());
        }
    }

    /**
     * 刷新token
     * 
     * @throws ClientException
     */
    public static void refrshToken(ICloudDriveService ceservice)
            throws ClientException
    {
        LogUtil.i(TAG, "Start refreshtoken");
        // The refresh is skipped whenever checkIsRootAndNotify returns true. Being static, the
        // method uses no Context or preferences.
        if (!ceservice.checkIsRootAndNotify())
        {
            ceservice.refreshToken();
        }
    }

    /**
     * 登录动作 <功能详细描述>
     * 
     * @param ceservice
     *            接口类
     * @param userName
     *            用户名
     * @param pwd
     *            密码
     * @param ehandler
     *            异常通知的Handler
     * @param ihl
     *            登录进度通知的Handler
     */
    public void loginIn(ICloudDriveService ceservice, String userName,
            String pwd, Handler ehandler, Handler ihl)
    {
        // With no network the method returns without posting to either Handler, so the caller gets
        // no callback at all.
        if (ShareDriveApplication.getInstance().getWifiController()
                .getNetworkState())
        {
            LogUtil.i(TAG, "start loginIn:");
            // In this method a null userName or pwd also leads to an app restart rather than a
            // login attempt.
            if (userName != null && pwd != null && ceservice != null)
            {
                SharedPreferences settings = this.getSharedPreferences(
                        "settings", 32768);
                String oldSetServerAddress = CommonClient.getInstance()
                        .getServiceURL();
                String setServerAddress = settings.getString(
                        "SERVER_ADDRESS", "");
                CommonClient.getInstance().setServiceURL(setServerAddress);
                try
                {
                    UserResponseV2 userInfo = ceservice.login(userName, pwd);
                    if (userInfo != null)
                    {
                        LogUtil.i(TAG, "loginIn success");
                        // 通知登录成功
                        if (ihl != null)
                        {
                            LogUtil.i(
                                    TAG,
                                    "loginIn success ihl has value to SENDFROMLOGIN");
                            ihl.sendEmptyMessage(ClientConfig.SENDFROMLOGIN);
                        }
                        else
                        {
                            LogUtil.e(TAG,
                                    "loginIn success ihl has no value...");
                        }
                        // 获取UAM地址
                        if (StringUtil.isBlank(Constants.UAM_ADDRESS)
                                || StringUtil.isBlank(ShareDriveApplication
                                        .getInstance().getUamAddress())
                                || StringUtil.isBlank(oldSetServerAddress)
                                || !oldSetServerAddress.equals(setServerAddress))
                        {
                            setUamAddress(ceservice);
                            if (ihl != null)
                            {
                                ihl.sendEmptyMessage(ClientConfig.SEND_FROM_GET_UAM_ADDRESS);
                            }
                        }

                        // 获取UFM地址
                        if (StringUtil.isBlank(Constants.UFM_ADDRESS)
                                || StringUtil.isBlank(ShareDriveApplication
                                        .getInstance().getUfmAddress())
                                || StringUtil.isBlank(oldSetServerAddress)
                                || !oldSetServerAddress.equals(setServerAddress))
                        {
                            setUfmAddress(ceservice);
                            if (ihl != null)
                            {
                                ihl.sendEmptyMessage(ClientConfig.SEND_FROM_GET_UFM_ADDRESS);
                            }
                        }
                    }
                    else
                    {
                        // 没成功
                        CommonClient.getInstance().setServiceURL(
                                oldSetServerAddress);
                    }
                }
                catch (ClientException ce)
                {
                    // 恢复登录之前的地址
                    CommonClient.getInstance().setServiceURL(
                            oldSetServerAddress);
                    // Errors are posted rather than thrown: what carries the status code and obj
                    // the exception, so a handler can switch on what and still read the error code
                    // from obj.
                    Message mage = new Message();
                    mage.what = ce.getStatusCode();
                    mage.obj = ce;
                    ehandler.sendMessage(mage);
                }
            }
            else
            {
                PublicTools.restartApp(getContext());
            }
        }
    }

    /**
     * 获取uam地址 <功能详细描述>
     * 
     * @param ceservice
     *            接口类
     * @throws ClientException
     *             异常
     */
    private void setUamAddress(ICloudDriveService ceservice)
            throws ClientException
    {
        LogUtil.i(TAG, "set uamaddress:");
        // The "uam" address goes to two places: the application singleton, which the re-fetch test
        // in the login methods reads, and the UAM URL of the CommonClientV2 singleton.
        String uamAddress = ceservice
                .getServerAddress("uam");
        ShareDriveApplication.getInstance().setUamAddress(uamAddress);
        CommonClientV2.getInstanceV2().setUAMURL(uamAddress);
    }

    /**
     * 获取ufm地址 <功能详细描述>
     * 
     * @param ceservice
     *            接口类
     * @throws ClientException
     *             异常
     */
    private void setUfmAddress(ICloudDriveService ceservice)
            throws ClientException
    {
        LogUtil.i(TAG, "start ufmaddress:");
        // Mirrors setUamAddress for "ufm". If getServerAddress throws, neither store is changed.
        String uamAddress = ceservice
                .getServerAddress("ufm");
        ShareDriveApplication.getInstance().setUfmAddress(uamAddress);
        CommonClientV2.getInstanceV2().setUFMURL(uamAddress);
    }

    /**
     * 获取Context
     * 
     * @return Context
     */
    public Context getContext() {
        // The wrapper is itself a Context that forwards to the base passed to the constructor, so
        // returning this is enough for restartApp and the PublicTools lookups.
        return this;
    }

    /**
     * 获取setting <功能详细描述>
     * 
     * @return SharedPreferences
     */
    public SharedPreferences getSettings() {
        return settings;
    }

    /**
     * 校验有没有到授权时间 <功能详细描述>
     * 
     * @param ceservice
     * @param ehandler
     * @return 布尔值
     */
    protected boolean checkToken(ICloudDriveService ceservice,
            Handler ehandler) {
        LogUtil.i(TAG, "checkToken");
        // When offline, or when the authorization has not yet timed out, the method returns true
        // without contacting the server.
        if (ShareDriveApplication.getInstance().getWifiController()
                .getNetworkState()) {
            // 登陆是否超时
            if (PublicTools.isAuthiorzationGotoTimeout(getContext())) {
                // 如果当前已经超过刷新时间，则要重新登陆
                try {
                    LogUtil.i(TAG, "start loginIn[Actions]");
                    // Uses the deprecated throwing loginIn with credentials read back through
                    // PublicTools. That loginIn can also return without throwing after an app
                    // restart (null service or status 10001), and in that case this method still
                    // returns true.
                    loginIn(ceservice, PublicTools.getClientUserName(getContext()),
                            PublicTools.getClientUserPassFail(getContext()));
                    LogUtil.i(TAG, "loginIn_success[Actions]");
                } catch (ClientException ce) {
                    LogUtil.e(TAG, ce);
                    // 这里的刷新为登陆的刷新
                    if (ehandler != null) {
                        Message mage = new Message();
                        // arg1 = SENDFROMLOGIN marks the error as coming from the login refresh.
                        // what is the status code and obj is not set.
                        mage.arg1 = ClientConfig.SENDFROMLOGIN;
                        mage.what = ce.getStatusCode();
                        ehandler.sendMessage(mage);
                    }
                    // false is returned only when the relogin threw.
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 执行任务 <功能详细描述>
     * 
     * @param task
     *            task
     */
    protected final void executeTask(final Runnable task) {
        // Each call starts a new unnamed thread and keeps no reference to it, so callers cannot
        // join or cancel the task through this method.
        new Thread(task).start();
    }
}
