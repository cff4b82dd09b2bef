package com.huawei.sharedrive.sdk.android.uploadfile;

import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * HTTP client of the file uploads. A put runs on the calling thread and returns when the
 * response handler has got the response or the failure.
 */
public class AsyncHttpClient {

    private static final String TAG = "AsyncHttpClient";

    private static final int DEFAULT_HTTP_PORT = 80;

    private static final int DEFAULT_HTTPS_PORT = 443;

    private final DefaultHttpClient httpClient;

    private final HttpContext httpContext = new BasicHttpContext();

    private final Map<String, String> clientHeaderMap = new LinkedHashMap<String, String>();

    public AsyncHttpClient() {
        this(false, DEFAULT_HTTP_PORT, DEFAULT_HTTPS_PORT);
    }

    public AsyncHttpClient(int httpPort) {
        this(false, httpPort, DEFAULT_HTTPS_PORT);
    }

    /**
     * @param fixNoHttpResponseException not used: https checks the server certificate either way
     * @param httpPort default port of http, 80 when below 1 (URL.getPort() gives -1 when the
     *            address names none)
     * @param httpsPort default port of https, 443 when below 1
     */
    public AsyncHttpClient(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        SocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
                httpPort < 1 ? DEFAULT_HTTP_PORT : httpPort));
        registry.register(new Scheme("https", sslFactory, httpsPort < 1 ? DEFAULT_HTTPS_PORT : httpsPort));
        httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
    }

    /**
     * Sets a header of every later request; a header of the same name is replaced.
     */
    public void addHeader(String header, String value) {
        clientHeaderMap.put(header, value);
    }

    public void put(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        put(null, url, params, responseHandler);
    }

    /**
     * PUTs the params to url.
     *
     * @param uploadId names the upload in the log
     * @return true when the response reached the handler (a status of 300 or more included),
     *         false when the request failed and the handler got the failure
     */
    public boolean put(String uploadId, String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        SDKLogUtil.d(TAG, "put " + uploadId + ": " + url);
        HttpPut request = new HttpPut(url);
        for (Map.Entry<String, String> header : clientHeaderMap.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        if (params != null) {
            request.setEntity(params.getEntity(responseHandler));
        }
        return new AsyncHttpRequest(httpClient, httpContext, request, responseHandler).excute();
    }
}
