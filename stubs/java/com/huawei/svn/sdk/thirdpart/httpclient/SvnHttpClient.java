// Stand-in for the maker's VPN-tunnelled HTTP client (com.huawei.svn.sdk.thirdpart.httpclient,
// no registry serves it): a plain Apache DefaultHttpClient, so requests go straight to the server.
package com.huawei.svn.sdk.thirdpart.httpclient;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class SvnHttpClient extends DefaultHttpClient {

    public SvnHttpClient(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
    }

    public SvnHttpClient(HttpParams params) {
        super(params);
    }
}
