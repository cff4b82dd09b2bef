/*
 * A single shared instance queries the server for Android client version information and downloads
 * an APK. getVerisonInfo sends the JSON request with the token as the Authorization header and
 * turns the response body into ClientInfoResponseV2. downloadApk sends the request through the
 * private execute helper, hands the body stream to the processor only on status 200, and turns
 * other statuses and client errors into onFailure calls.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import android.util.Log;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.ClientInfoRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.ClientInfoResponseV2;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.network.HttpRestClient;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.protocol.HttpContext;

/**
 * 查询安卓 APK 版本信息，并下载 APK
 * 
 * <p>
 * Request: /api/v2/client/info，client_type 取值为 ANDROID
 */

public class ApkVersionClientV2 {

    /**
     * Created eagerly when the class loads. The private constructor makes getInstance the only way
     * to obtain it.
     */
    private static ApkVersionClientV2 instance = new ApkVersionClientV2();

    private ApkVersionClientV2() {

    }

    public static ApkVersionClientV2 getInstance() {
        return instance;
    }

    /**
     * 
     * @param token
     * @return
     * @throws ClientException
     */
    public ClientInfoResponseV2 getVerisonInfo(String token) throws ClientException {
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        // The token is used as the full Authorization header value, with nothing added before it.
        requestHeader.put("Authorization", token);
        ClientInfoRequestV2 req = new ClientInfoRequestV2(); // 请求部分
        req.setClientType("ANDROID");

        HttpResult result = HttpManager.execute(1,
                "/api/v2/client/info", requestHeader,
                JSONUtil.toJson(req), null, "cloudapp");
        // The response body is passed straight to JSONUtil.stringToObject.
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content,
                ClientInfoResponseV2.class);
    }

    /**
     * 
     * @param url
     * @param downloadProcessor
     */
    public void downloadApk(String url, IApkDownloadProcessor downloadProcessor) {
        try {
            // execute
            HttpRestClient client = execute(url, null, null);
            int returnCode = client.getStatusCode();

            // Only 200 passes the stream on. Any other status becomes a ClientException carrying
            // that code and goes to onFailure, the same route as errors thrown by execute, so
            // downloadApk itself does not throw ClientException.
            if (returnCode == 200) {
                InputStream is = client.getDataInputStream();
                // No file id is passed, so the processor must work without one.
                downloadProcessor.onDownloading(is, null);
            } else {
                Log.e("downloadApk, status code:", returnCode + "");
                throw new ClientException(returnCode, "downloadApk get req fail");
            }
        } catch (ClientException e) {
            downloadProcessor.onFailure(e);
        }
    }

    /**
     * 组装并执行GET请求。 <br/>
     * 
     * @return 执行后的客户端
     * @throws ClientException
     */

    private HttpRestClient execute(String url, HashMap<String, String> requestHeader,
            HttpContext context) throws ClientException {
        // 创建客户端
        HttpRestClient client = new HttpRestClient(0, url);
        // 设置请求头内容
        if (requestHeader != null) {
            // Each entry in the map is copied as a request header before the request is executed.
            for (String key : requestHeader.keySet()) {
                client.addRequestHeader(key, requestHeader.get(key));
            }
        }
        // 执行请求
        client.execute(context);
        return client;

    }

}
