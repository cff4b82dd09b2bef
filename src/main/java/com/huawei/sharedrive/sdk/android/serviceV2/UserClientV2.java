/*
 * Singleton client for the V2 user and authentication HTTP endpoints: password, SSL-certificate,
 * CCBC and Citrix logins, server-address lookup, token refresh and logout, user search and LDAP
 * user creation. Each method builds a header map from device fields or an Authorization string and
 * serializes a request model to JSON. It then calls HttpManager.execute with a numeric code and a
 * path, and parses the response body with JSONUtil. Most results are passed to the
 * ServerRequestParamter held in one shared field before being returned; listUser and
 * createLDAPUser return without a callback. That field starts null, so no callback fires until
 * setServerRequestParamter has been called.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import android.util.Log;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.LoginRequest;
import com.huawei.sharedrive.sdk.android.model.request.LoginRequestV2SSL;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.SDKDeviceInfo;
import com.huawei.sharedrive.sdk.android.modelV2.request.ThridAuthCCBCRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.ThridAuthCITRIXRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2SSL;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.RefreshToken;
import com.huawei.sharedrive.sdk.android.modelV2.response.ServerUrlV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ThridAuthCCBCResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.network.HttpConnectProperties;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.HashMap;

public class UserClientV2 {
    /**
     * Log tag for the default delegate's Log.e calls and the SDKLogUtil calls in
     * citrixClientLogin.
     */
    protected static final String TAG = UserClientV2.class.getSimpleName();

    /**
     * The constructor is private, so the eagerly built object below is the only instance, and
     * every caller of getInstance shares its delegate field.
     */
    private UserClientV2() {
    }

    private static UserClientV2 instance = new UserClientV2();

    /**
     * Shared delegate that receives results; every call site checks it for null first, so login
     * and refresh results are returned but not reported until a delegate is set.
     */
    ServerRequestParamter requestParamter = null;

    /**
     * Fallback delegate installed when null is passed to setServerRequestParamter; each callback
     * only logs at error level, and each getter logs and returns an empty string.
     */
    ServerRequestParamter defaultRequestParamter = new ServerRequestParamter() {

        @Override
        public void onRequestServerSuccess(ServerUrlV2 response, SystemType system) {
            Log.e(TAG, "Use default request: get uam or ufm address success!");

        }

        @Override
        public String getServerAddress(SystemType system) {
            Log.e(TAG, "Use default request: server address!");
            return "";
        }

        @Override
        public String getLoginPassword() {
            Log.e(TAG, "Use default request: login passwrod!");

            return "";
        }

        @Override
        public String getLoginName() {
            Log.e(TAG, "Use default request login name!");

            return "";
        }

        @Override
        public String getRuntimeAuthorization() {
            Log.e(TAG, "Use default request: operation auth!");

            return "";
        }

        @Override
        public void onLoginSuccess(UserResponseV2 response) {
            Log.e(TAG, "Use default request: login passwrod!");

        }

        @Override
        public void onFaildRequest(Throwable e) {
            Log.e(TAG, "Use default request: operation failed!");
        }

        @Override
        public void BadServerAddress(SystemType system) {
            Log.e(TAG, "Use default request: bad server address!");
        }

        @Override
        public void onRefreshSuccess(RefreshToken refreshResponse) {
            Log.e(TAG, "Use default request: refresh success!");

        }

        @Override
        public void onLogoutSuccess(String httpStatus) {
            Log.e(TAG, "Use default request: logout success!");

        }
    };

    /**
     * 转换服务器枚举类型
     *
     * @param type string
     * @return 返回 系统类型枚举
     */
    public SystemType convertSystemType(String type) {
        // Maps "cloudapp" to CLOUDAPP and "uam" to UAM; any other value, including "ufm", an
        // unknown word or null, falls through to UFM. Calling equals on the literal means a null
        // type does not throw.
        return "cloudapp".equals(type) ? SystemType.CLOUDAPP : "uam".equals(type) ? SystemType.UAM : SystemType.UFM;
    }

    /**
     * 设置服务器请求代理
     * 
     * @param request 服务器请求代理
     */
    public void setServerRequestParamter(ServerRequestParamter request) {

        // Passing null installs the default delegate rather than clearing the field, so after any
        // call to this setter the field is non-null.
        if (request != null) {
            requestParamter = request;
        } else {
            requestParamter = defaultRequestParamter;
        }
    }

    /**
     * 获取服务器请求代理
     * 
     * @return 服务器请求代理
     */
    public ServerRequestParamter getServerRequestParamter() {
        return requestParamter;
    }

    /**
     * Returns the single instance created when the class loads.
     */
    public static UserClientV2 getInstance() {
        return instance;
    }

    /**
     * 云端登录接口
     * 
     * @param userRequestV2 登录请求对象
     * @return 用户信息对象
     * @throws ClientException 客户端异常
     */
    public UserResponseV2 loginV2(UserRequestV2 userRequestV2) throws ClientException {
        // 拼装header
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // Device details travel as headers taken straight from the request object; getType feeds
        // x-device-type and getDeviceAgent feeds x-client-version.
        headerMap.put("x-device-sn", userRequestV2.getDeviceSN());
        headerMap.put("x-device-os", userRequestV2.getDeviceOS());
        headerMap.put("x-device-name", userRequestV2.getDeviceName());
        headerMap.put("x-device-type", userRequestV2.getType());
        headerMap.put("x-client-version", userRequestV2.getDeviceAgent());

        // 设置请求参数
        LoginRequest loginRequest = new LoginRequest();
        // Only login name, password, domain and app id go into the JSON body; device details stay
        // in the headers.
        loginRequest.setLoginName(userRequestV2.getLoginName());
        loginRequest.setPassword(userRequestV2.getPassword());
        loginRequest.setDomain(userRequestV2.getDomain());
        loginRequest.setAppId(userRequestV2.getAppId());
        // 调用接口
        HttpResult returnValue = HttpManager.execute(1, "/api/v2/login", headerMap, JSONUtil.toJson(loginRequest), null);

        // 获取userResponse
        String content = returnValue.getResponseBody();
        // The response body is parsed into UserResponseV2, handed to onLoginSuccess when a
        // delegate is set, and then returned to the caller.
        UserResponseV2 userResponseV2 = JSONUtil.stringToObject(content, UserResponseV2.class);
        if (requestParamter != null) {
            requestParamter.onLoginSuccess(userResponseV2);
        }
        return userResponseV2;
    }

    /**
     * <p>
     * Description: V2 CCBC 登录接口
     * </p>
     * 
     * @param deviceInfo sdk设备信息
     * @param thridAuthCCBCRequest 登录请求对象
     * @return 返回 三方鉴权产品与CCBC鉴权结果
     * @throws ClientException 客户端异常
     */
    public ThridAuthCCBCResponse ccbcClientLogin(SDKDeviceInfo deviceInfo, ThridAuthCCBCRequest thridAuthCCBCRequest) throws ClientException {
        // 设置请求路径
        String path = "/api/v2/cmb/sso";
        // 拼装header
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-device-sn", deviceInfo.getDeviceSN());
        // Concatenating with an empty string turns the device type into its text form, since the
        // header map holds only strings.
        headerMap.put("x-device-type", deviceInfo.getDeviceType() + "");
        headerMap.put("x-device-os", deviceInfo.getDeviceOS());
        headerMap.put("x-device-name", deviceInfo.getDeviceName());
        headerMap.put("x-client-version", deviceInfo.getClientVersion());
        // The CCBC and Citrix logins also send the device address as x-request-ip, which the
        // password and SSL logins do not send.
        headerMap.put("x-request-ip", deviceInfo.getDeviceAddress());

        // 调用接口
        HttpResult returnValue = HttpManager.execute(1, path, headerMap, JSONUtil.toJson(thridAuthCCBCRequest), null);

        // 获取userResponse
        ThridAuthCCBCResponse thridAuthCCBCResponse = JSONUtil.stringToObject(returnValue.getResponseBody(), ThridAuthCCBCResponse.class);


        // ThridAuthCCBCResponse is passed to onLoginSuccess, which takes UserResponseV2, so it
        // must be assignable to that type for this to compile.
        if (requestParamter != null) {
            requestParamter.onLoginSuccess(thridAuthCCBCResponse);
        }
        return thridAuthCCBCResponse;
    }


    /**
     * Citrix 登录接口
     *
     * @param deviceInfo sdk设备信息
     * @param params 获取登录数据的连接参数
     * @return 用户信息对象
     * @throws ClientException 客户端异常
     */
    public UserResponseV2 citrixClientLogin(SDKDeviceInfo deviceInfo,HttpConnectProperties params) throws ClientException {
        // Precondition: a blank server URL stops the Citrix login with code 900 before any network
        // call is made.
        if(StringUtil.isBlank(params.getmServerUrl())){
            throw new ClientException(900, "[citrix]request server address is empty!");
        }
        // 返回的header中携带token和data
        HashMap<String, String> returnHeaderMap = new HashMap<String, String>();
        // First of two requests: it goes to the full URL in params through a different execute
        // overload, and its body is not kept. Token and data are read back from returnHeaderMap
        // afterwards, so this step relies on execute filling that map with response headers.
        HttpManager.execute(null, 0, params.getmServerUrl(), null, null, returnHeaderMap, params);
        SDKLogUtil.i(TAG, "success get login data");
        String token = returnHeaderMap.get("token");
        String data = returnHeaderMap.get("data");
        // If either header is missing or blank, code 2004 is thrown and the second request is
        // never sent.
        if (StringUtil.isBlank(token) || StringUtil.isBlank(data)) {
            SDKLogUtil.e(TAG, "login data is unavaliable!");
            throw new ClientException(2004);
        }
        // 设置请求路径
        String path = "/api/v2/cmb/citrixsso";
        // 拼装header
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("x-device-sn", deviceInfo.getDeviceSN());
        headerMap.put("x-device-type", deviceInfo.getDeviceType() + "");
        headerMap.put("x-device-os", deviceInfo.getDeviceOS());
        headerMap.put("x-device-name", deviceInfo.getDeviceName());
        headerMap.put("x-client-version", deviceInfo.getClientVersion());
        headerMap.put("x-request-ip", deviceInfo.getDeviceAddress());

        // 设置请求参数
        ThridAuthCITRIXRequest reqContent = new ThridAuthCITRIXRequest();
        // The two header values become the JSON body of the second request to the citrixsso path,
        // along with the same device headers as the CCBC login.
        reqContent.setToken(token);
        reqContent.setData(data);
        // 调用接口
        HttpResult thridAuthCCBCStatus = HttpManager.execute(1, path, headerMap, JSONUtil.toJson(reqContent), null);

        // 获取userResponse
        UserResponseV2 responseV2 = JSONUtil.stringToObject(thridAuthCCBCStatus.getResponseBody(), UserResponseV2.class);
        // The second response is parsed as UserResponseV2, not as the CCBC response type its
        // variable name suggests, and is reported through the same onLoginSuccess callback.
        if (requestParamter != null) {
            requestParamter.onLoginSuccess(responseV2);
        }
        return responseV2;
    }

    /**
     * SSL证书登录接口
     * 
     * @param userRequestV2SSL SSL登录请求对象
     * @return 用户信息对象
     * @throws ClientException 客户端异常
     */
    public UserResponseV2 loginV2SSL(UserRequestV2SSL userRequestV2SSL) throws ClientException {
        // 拼装header
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // Same five device headers as loginV2, with no x-request-ip.
        headerMap.put("x-device-sn", userRequestV2SSL.getDeviceSN());
        headerMap.put("x-device-os", userRequestV2SSL.getDeviceOS());
        headerMap.put("x-device-name", userRequestV2SSL.getDeviceName());
        headerMap.put("x-device-type", userRequestV2SSL.getType());
        headerMap.put("x-client-version", userRequestV2SSL.getDeviceAgent());

        // 设置请求参数
        LoginRequestV2SSL loginRequest = new LoginRequestV2SSL();
        // The SSL body carries data, sign and sslCert in place of password and domain.
        loginRequest.setLoginName(userRequestV2SSL.getLoginName());
        loginRequest.setAppId(userRequestV2SSL.getAppId());
        loginRequest.setData(userRequestV2SSL.getData());
        loginRequest.setSign(userRequestV2SSL.getSign());
        loginRequest.setSslCert(userRequestV2SSL.getSslCert());
        // 调用接口
        HttpResult returnValue = HttpManager.execute(1, "/api/v2/ssl", headerMap, JSONUtil.toJson(loginRequest), null, "uam");

        // 获取userResponse
        String content = returnValue.getResponseBody();
        // Unlike loginV2, the execute call that produced this result passes an extra "uam"
        // argument; parsing and the callback then follow loginV2.
        UserResponseV2 userResponseV2 = JSONUtil.stringToObject(content, UserResponseV2.class);
        if (requestParamter != null) {
            requestParamter.onLoginSuccess(userResponseV2);
        }
        return userResponseV2;
    }

    /**
     * 获取系统地址
     * 
     * @param freeAuth 免登录信息
     * @param type 系统类型
     * @return 系统地址对象
     * @throws ClientException 客户端异常
     */
    public ServerUrlV2 getServerAddress(String freeAuth, String type) throws ClientException {

        // 拼装Header
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // The caller's credential string is sent unchanged as the Authorization header.
        headerMap.put("Authorization", freeAuth);

        // 调用接口
        HttpResult returnValue = HttpManager.execute(0, "/api/v2/serverurl?type=" + type, headerMap, null, null);
        // 获取serverUrl
        ServerUrlV2 serverUrl = JSONUtil.stringToObject(returnValue.getResponseBody(), ServerUrlV2.class);

        // The same type string is appended as-is to the query, and is converted here for the
        // callback; for example, "uam" reports UAM and "ufm" reports UFM.
        if (requestParamter != null) {
            requestParamter.onRequestServerSuccess(serverUrl, this.convertSystemType(type));
        }
        return serverUrl;
    }

    /**
     * 刷新token
     * 
     * @param freeLogin 登录信息
     * @return Refresh对象
     * @throws ClientException 客户端异常
     */
    public RefreshToken refreshToken(String freeLogin) throws ClientException {
        // 拼装header
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // Refresh and deleteToken hit the same "/api/v2/token" path and differ only in the numeric
        // code (2 here, 3 there); both pass the extra "uam" argument.
        headerMap.put("Authorization", freeLogin);
        // 调用接口
        HttpResult returnValue = HttpManager.execute(2, "/api/v2/token", headerMap, null, null, "uam");

        String content = returnValue.getResponseBody();
        RefreshToken refreshToken = JSONUtil.stringToObject(content, RefreshToken.class);
        // The parsed RefreshToken goes to onRefreshSuccess before being returned.
        if (requestParamter != null) {
            requestParamter.onRefreshSuccess(refreshToken);
        }
        return refreshToken;
    }

    /**
     * 注销登录
     * 
     * @param freeLogin 登录信息
     * @return Http返回码
     * @throws ClientException 客户端异常
     */
    public String deleteToken(String freeLogin) throws ClientException {
        // 拼装header
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", freeLogin);
        // 调用接口
        HttpResult returnValue = HttpManager.execute(3, "/api/v2/token", headerMap, null, null, "uam");
        // deleteToken returns the HTTP status text rather than a parsed body.
        String status = returnValue.getHttpStatus();
        if (requestParamter != null) {
            // onLogoutSuccess fires only when the status is exactly "200"; any other status is
            // returned without a callback.
            if (status.equals("200")) {
                requestParamter.onLogoutSuccess(status);

            }
        }
        return status;
    }

    /**
     * 检索用户列表
     * 
     * @param freeLogin 登录信息
     * @param searchRequest 检索信息
     * @return 获取到的用户列表信息
     * @throws ClientException 客户端异常
     */
    public UserListResponseV2 listUser(String freeLogin, UserSearchRequestV2 searchRequest) throws ClientException {
        // 拼装Header
        HashMap<String, String> headerMap = new HashMap<String, String>();
        // User search sends the search model as the JSON body and returns the parsed list; no
        // delegate callback is made.
        headerMap.put("Authorization", freeLogin);

        // 调用接口
        HttpResult returnValue = HttpManager.execute(1, "/api/v2/users/search", headerMap, JSONUtil.toJson(searchRequest), null, "uam");

        // 获取用户列表
        UserListResponseV2 userListResponseV2 = JSONUtil.stringToObject(returnValue.getResponseBody(), UserListResponseV2.class);

        return userListResponseV2;
    }

    /**
     * 创建LDAP用户
     * 
     * @param freeLogin 登录信息
     * @param loginName 用户名
     * @return 获取到的用户信息
     * @throws ClientException 客户端异常
     */
    public UserInfoV2 createLDAPUser(String freeLogin, String loginName) throws ClientException {
        // 拼装Header
        HashMap<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("Authorization", freeLogin);

        // LoginRequest is reused as the body with only the login name set; its other fields keep
        // whatever defaults the model gives them.
        LoginRequest loginRequest = new LoginRequest();
        loginRequest.setLoginName(loginName);

        // 调用接口
        HttpResult returnValue = HttpManager.execute(1, "/api/v2/users/ldapuser", headerMap, JSONUtil.toJson(loginRequest), null, "uam");

        // 获取用户信息
        UserInfoV2 userInfoV2 = JSONUtil.stringToObject(returnValue.getResponseBody(), UserInfoV2.class);

        // The parsed UserInfoV2 is returned without a delegate callback.
        return userInfoV2;
    }

    /**
     * 系统类型
     * 
     */
    public enum SystemType {
        /**
         * The three values that convertSystemType yields: "cloudapp" maps to CLOUDAPP, "uam" maps
         * to UAM, and any other string maps to UFM.
         */
        CLOUDAPP,
        UAM,
        UFM;

    }

    /**
     * 服务器请求代理
     */
    public static interface ServerRequestParamter {
        /**
         * Invoked by getServerAddress with the parsed ServerUrlV2 and the system type converted
         * from the requested type string.
         */
        void onRequestServerSuccess(ServerUrlV2 response, SystemType system);

        String getLoginName();

        String getLoginPassword();

        // 授权认证字段
        String getRuntimeAuthorization();

        /**
         * Receives the result of loginV2, loginV2SSL, citrixClientLogin and, through assignment,
         * the CCBC response.
         */
        void onLoginSuccess(UserResponseV2 response);

        void onFaildRequest(Throwable expection);

        void BadServerAddress(SystemType system);

        // 获取服务器地址
        String getServerAddress(SystemType system);

        /**
         * Invoked by refreshToken with the parsed token response.
         */
        void onRefreshSuccess(RefreshToken refreshResponse);

        /**
         * Invoked by deleteToken only for a "200" status, with that status text.
         */
        void onLogoutSuccess(String status);
    }
}
