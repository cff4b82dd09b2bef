/*
 * Logs users in and refreshes tokens through one UserClientV2 that is shared by the class. Login
 * checks its inputs and splits an optional domain from the account name. It then fills a
 * UserRequestV2 with the password and device details from DeviceInfoManager. refreshToken swaps a
 * refresh token for a new one, returning null when the call fails.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.entities.DeviceInfo;
import com.huawei.onebox.manager.DeviceInfoManager;
import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.RefreshToken;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

public class UserControl {

    private static final String TAG = "UserControl";

    /**
     * Fetched once from the application instance when the class initializes, then shared by every
     * instance and by the static Login.
     */
    static UserClientV2 userClient = ShareDriveApplication.getInstance()
            .getUserClientV2();

    private Context context;
    
    public UserControl() {
    }

    public UserControl(Context context) {
        this.context = context;
    }

    /**
     * Returns null when the server replies without a cloud user id. Blank input and client
     * failures come back as a ClientException.
     */
    public static UserResponseV2 Login(Context context, String userName,
            String password) throws ClientException {
        UserResponseV2 response = null;
        if (StringUtil.isBlank(userName) || StringUtil.isBlank(password)) {
            // Either a blank user name or a blank password raises this code before any request is
            // made.
            throw new ClientException(10001);
        } else {
            LogUtil.i(TAG, "Login...");
            // 设置设备信息
            DeviceInfoManager dim = new DeviceInfoManager(context);
            DeviceInfo deviceInfo = dim.getDeviceInfo();
            UserRequestV2 loginRequest = new UserRequestV2();
            // 设置device相关信息
            loginRequest.setDeviceAgent(deviceInfo.getDeviceAgent());
            // accept both "domain\name" and "domain/name"
            String[] account = userName
                    .split("\\\\");
            if (account.length > 1) {
                loginRequest.setDomain(account[0]);
                loginRequest.setLoginName(account[1]);
            }else {
                account = userName.split("/");
                if (account.length > 1) {
                    loginRequest.setDomain(account[0]);
                    loginRequest.setLoginName(account[1]);
                }else {
                    loginRequest.setLoginName(account[0]);
                }
            }
             
            loginRequest.setPassword(password);
            loginRequest.setDeviceAddress(deviceInfo.getDeviceAddress());
            loginRequest.setDeviceName(deviceInfo.getDeviceName());
            loginRequest.setDeviceOS(deviceInfo.getDeviceOS());
            loginRequest.setDeviceSN(deviceInfo.getDeviceSN());
            
            response = userClient.loginV2(loginRequest);
            // A response without a cloud user id is treated as a failed login and turned into
            // null.
            if (response != null) {
                if (response.getCloudUserId() == null) {
                    response = null;
                }
            }
            return response;
        }

    }

	public RefreshToken refreshToken(String refreshToken) {
		LogUtil.i(TAG, "refreshToken");
		RefreshToken token = null;
		try {
			// An empty token skips the request. Both that case and a caught ClientException return
			// null.
			if (!refreshToken.equals("")) {
                token = userClient.refreshToken(refreshToken);
			}
		} catch (ClientException e) {
            LogUtil.e(TAG, "e:" + e.getStatusCode());
			e.printStackTrace();
		}
		return token;
	}
    
}
