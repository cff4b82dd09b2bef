// Stand-in for the maker's gateway login parameters (com.huawei.anyoffice.sdk.login, no registry
// serves it): holds what the app sets.
package com.huawei.anyoffice.sdk.login;

import java.net.InetSocketAddress;

/**
 * Each setter only stores its argument in a private field, without checking it, and the class has
 * no getters.
 */
public class LoginParam {

    public enum AutoLoginType {
        auto_login_enable
    }

    public class UserInfo {

        public String userName;

        public String password;
    }

    private boolean checkAnyOfficeWhenLogin;

    private String anyOfficePackageName;

    private String anyOfficeDisplayName;

    private String serviceType;

    private InetSocketAddress internetAddress;

    private UserInfo userInfo;

    private AutoLoginType autoLoginType;

    private boolean loginBackground;

    public void setCheckAnyOfficeWhenLogin(boolean checkAnyOfficeWhenLogin) {
        this.checkAnyOfficeWhenLogin = checkAnyOfficeWhenLogin;
    }

    public void setAnyOfficePackageName(String anyOfficePackageName) {
        this.anyOfficePackageName = anyOfficePackageName;
    }

    public void setAnyOfficeDisplayName(String anyOfficeDisplayName) {
        this.anyOfficeDisplayName = anyOfficeDisplayName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setInternetAddress(InetSocketAddress internetAddress) {
        this.internetAddress = internetAddress;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setAutoLoginType(AutoLoginType autoLoginType) {
        this.autoLoginType = autoLoginType;
    }

    public void setLoginBackground(boolean loginBackground) {
        this.loginBackground = loginBackground;
    }
}
