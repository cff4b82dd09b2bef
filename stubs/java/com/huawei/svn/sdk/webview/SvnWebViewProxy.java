// Stand-in for the maker's VPN web view proxy (com.huawei.svn.sdk.webview, no registry serves it).
// There is no tunnel to route web views through, so the proxy exception list is accepted and
// has nothing to act on.
package com.huawei.svn.sdk.webview;

public class SvnWebViewProxy {

    private static final SvnWebViewProxy INSTANCE = new SvnWebViewProxy();

    public static SvnWebViewProxy getInstance() {
        return INSTANCE;
    }

    public void setExceptionAddressList(boolean enable, String addressList) {
    }
}
