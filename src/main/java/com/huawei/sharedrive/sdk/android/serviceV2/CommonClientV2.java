/*
 * A single shared subclass of CommonClient that sets and reads the UAM and UFM service addresses.
 * The addresses are kept in static fields of Constants, so every user of Constants in the process
 * sees the latest value. Each setter also calls SDKLogUtil.openLog.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

/**
 * 通用业务
 * 
 * <p>
 * CommonClient.
 * 
 */
public class CommonClientV2 extends CommonClient {

    /**
     * Uses its own static field and getInstanceV2, separate from any instance accessor in
     * CommonClient.
     */
    private static CommonClientV2 instanceV2 = new CommonClientV2();

    private CommonClientV2() {

    }

    public static CommonClientV2 getInstanceV2() {
        return instanceV2;
    }

    /**
     * 输入授权服务域名或授权服务IP:PORT，请在登录前调用该接口<br/>
     * 
     * @param url 授权服务地址
     */
    public void setUAMURL(String url) {
        // Writing the static field changes the UAM address for all callers at once.
        Constants.UAM_ADDRESS = url;
        SDKLogUtil.openLog();
    }

    /**
     * 获取UAM地址，请在登录前调用该接口<br/>
     * 
     * @return 授权服务地址
     */
    public String getUAMURL() {
        return Constants.UAM_ADDRESS;
    }
    
    /**
     * 输入UFM服务域名或UFM服务IP:PORT，请在登录前调用该接口<br/>
     * 
     * @param url UFM服务地址
     */
    public void setUFMURL(String url) {
        // Same pattern as setUAMURL, applied to the UFM address.
        Constants.UFM_ADDRESS = url;
        SDKLogUtil.openLog();
    }

    /**
     * 获取UFM地址<br/>
     * 
     * @return UFM服务地址
     */
    public String getUFMURL() {
        return Constants.UFM_ADDRESS;
    }

}
