/*
 * Holds two app-wide flags, redirectLoginSuccess and firstEntryThisTime, in one eagerly created
 * instance; both start true.
 */
package com.huawei.onebox.util;

public class ApplicationContext {

    private final String LOG_TAG = ApplicationContext.class.getName();

    private static final ApplicationContext instance = new ApplicationContext();
    /**
     * 是否重定向登陆是否成功
     */
    private boolean redirectLoginSuccess = true;

    /**
     * 是否第一次进入
     */
    private boolean firstEntryThisTime = true;

    /**
     * Private so getInstance's single instance is the only one; creating it logs the class name
     * once, when the class loads.
     */
    private ApplicationContext() {
        LogUtil.i(LOG_TAG);
    }

    public static ApplicationContext getInstance() {
        return instance;
    }

    public boolean isRedirectLoginSuccess() {
        return redirectLoginSuccess;
    }

    public void setRedirectLoginSuccess(boolean redirectLoginSuccess) {
        this.redirectLoginSuccess = redirectLoginSuccess;
    }

    public boolean isFirstEntryThisTime() {
        return firstEntryThisTime;
    }

    public void setFirstEntryThisTime(boolean firstEntryThisTime) {
        this.firstEntryThisTime = firstEntryThisTime;
    }

}
