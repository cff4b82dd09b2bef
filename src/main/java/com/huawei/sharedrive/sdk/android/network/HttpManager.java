/*
 * Runs synchronous REST calls through HttpRestClient and a PUT upload through a shared
 * AsyncHttpClient. Each synchronous method follows the same path: build the client, add headers
 * and an optional body, execute, then test the hundreds digit of the status. On a 2xx status the
 * body is read into an HttpResult, or the raw stream is returned or passed to a listener. On any
 * other status manageErrorInfo reads the error body and always throws a ClientException, so these
 * methods return only on success. The single piece of shared state is the lazily created upload
 * client.
 */
package com.huawei.sharedrive.sdk.android.network;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.BaseResponse;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.serviceV2.AbsMetadataListener;
import com.huawei.sharedrive.sdk.android.uploadfile.AsyncHttpClient;
import com.huawei.sharedrive.sdk.android.uploadfile.RequestParams;
import com.huawei.sharedrive.sdk.android.uploadfile.ResponseHandlerInterface;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;
import com.huawei.sharedrive.sdk.android.util.StreamTools;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Sends HTTP requests to the server and turns error responses into ClientException.
 *
 */
public class HttpManager {
    
    public static final String LOG_TAG = "HttpManager";
    
    /**
     * Upload client shared by every call to the upload overload of execute; it is created on first
     * use and never reset.
     */
    private static AsyncHttpClient acAsyncHttpClient;
    
    /**
     * Get Json data
     * 
     * @param context
     * @param requestType
     * @param fullQuquestPath
     * @param requestHeaders
     * @param requestBody
     * @param responseHeaders
     * @param httpConnectParam
     * @return
     * @throws ClientException
     */
    public static HttpResult execute(HttpContext context, int requestType, String fullQuquestPath, HashMap<String, String> requestHeaders,
            String requestBody, HashMap<String, String> responseHeaders, HttpConnectProperties httpConnectParam) throws ClientException {
        // Nothing is written to this result unless the status is 2xx, because the other branch
        // always throws.
        HttpResult result = new HttpResult();
        // This overload passes requestType both to the constructor and to execute, and the URL is
        // given per call rather than to the constructor.
        HttpRestClient client = new HttpRestClient(requestType);
        // A null requestBody sends no entity; otherwise the text is wrapped as an entity with
        // ContentType.APPLICATION_JSON, which declares the UTF-8 charset.
        HttpResponse httpResponse = client.execute(context, requestType, fullQuquestPath, requestHeaders,
                requestBody == null ? null : new StringEntity(requestBody, ContentType.APPLICATION_JSON), httpConnectParam);

        int responseCode = client.getStatusCode();
        Header[] headers = httpResponse.getAllHeaders();
        // Response headers are copied into the caller's map for any status, before the status
        // check; a repeated header name keeps only its last value because put overwrites.
        if (headers != null && responseHeaders != null) {
            for (Header header : headers) {
                responseHeaders.put(header.getName(), header.getValue());
            }
        }
        // Integer division keeps only the hundreds digit: 204 / 100 = 2 takes the success branch,
        // while 304 / 100 = 3 and 404 / 100 = 4 go to manageErrorInfo.
        if ((responseCode / 100) == 2) {
            String responseBody = StreamTools.readInStream(client.getDataInputStream());
            SDKLogUtil.d(LOG_TAG, responseBody);
            // The status is stored as text, for example "200".
            result.setHttpStatus(Integer.toString(responseCode));

            // An empty or missing body leaves responseBody unset, so callers must allow for a
            // result that carries only a status.
            if (responseBody != null && !responseBody.equals("")) {
                result.setResponseBody(responseBody);
            }
        } else {
            manageErrorInfo(client, responseCode);
        }
        return result;
    }

    /**
     * Get Json data
     * 
     * @param requestType
     * @param requestUrl
     * @param requestHeaders
     * @param body
     * @param context
     * @return
     * @throws ClientException
     */
    public static HttpResult execute(int requestType, String requestUrl, Map<String, String> requestHeaders,
            String body, HttpContext context) throws ClientException {
        // Delegates with the interface library fixed to "cloudapp"; getMetadata and getMetadataV2
        // use "ufm" instead.
        return execute(requestType, requestUrl, requestHeaders, body, context, "cloudapp");
    }

    /**
     * Get Json data
     * 
     * @param requestType
     * @param requestUrl
     * @param requestHeaders
     * @param body
     * @param context
     * @param interfaceLib
     * @return
     * @throws ClientException
     */
    public static HttpResult execute(int requestType, String requestUrl, Map<String, String> requestHeaders,
            String body, HttpContext context, String interfaceLib) throws ClientException {
        HttpResult result = new HttpResult();
        HttpRestClient client = new HttpRestClient(requestType, requestUrl, interfaceLib);
        SDKLogUtil.d(LOG_TAG, requestUrl);
        if (null != requestHeaders) {
            // Headers have to be added before client.execute below; a null map sends none.
            for (String key : requestHeaders.keySet()) {
                client.addRequestHeader(key, requestHeaders.get(key));
            }
        }
        if (null != body) {
            client.setRequestBody(body);
        }
        // Unlike the first overload, this path does not copy the response headers back to the
        // caller.
        client.execute(context);
        int responseCode = client.getStatusCode();

        if ((responseCode / 100) == 2) {

            String responseBody = StreamTools
                    .readInStream(client.getDataInputStream());
            SDKLogUtil.d(LOG_TAG, responseBody);
            result.setHttpStatus(Integer.toString(responseCode));
            if (responseBody != null && !responseBody.equals("")) {
                result.setResponseBody(responseBody);
            }
        } else {
            manageErrorInfo(client, responseCode);
        }
        return result;
    }

    /**
     * Request the metadata
     * 
     * @param requestType
     * @param requestUrl
     * @param requestHeaders
     * @param body
     * @param context
     * @return
     * @throws ClientException
     */
    public static InputStream getMetadata(int requestType, String requestUrl,
            HashMap<String, String> requestHeaders, Object body, HttpContext context)
            throws ClientException {
        InputStream is = null;
        HttpRestClient client = new HttpRestClient(requestType, requestUrl, "ufm");
        if (null != requestHeaders) {
            Set<String> keySet = requestHeaders.keySet();
            for (String key : keySet) {
                client.addRequestHeader(key, requestHeaders.get(key));
            }
        }
        if (null != body) {
            client.setRequestBody(body);
        }

        client.execute(context);
        int responseCode = client.getStatusCode();
        // On success the open stream is returned unread and unlogged, so reading and closing it is
        // left to the caller.
        if ((responseCode / 100) == 2) {
            is = client.getDataInputStream();
        } else {
            manageErrorInfo(client, responseCode);
        }
        return is;
    }

    /**
     * Request the metadata
     * 
     * @param requestType
     * @param requestUrl
     * @param requestHeaders
     * @param body
     * @param context
     * @param listener
     * @throws ClientException
     */
    public static void getMetadataV2(int requestType, String requestUrl,
            HashMap<String, String> requestHeaders, Object body, HttpContext context,
            AbsMetadataListener listener) throws ClientException {
        HttpRestClient client = new HttpRestClient(requestType, requestUrl, "ufm");
        if (null != requestHeaders) {
            Set<String> keySet = requestHeaders.keySet();
            for (String key : keySet) {
                client.addRequestHeader(key, requestHeaders.get(key));
            }
        }
        if (null != body) {
            client.setRequestBody(body);
        }

        client.execute(context);
        int responseCode = client.getStatusCode();
        if ((responseCode / 100) == 2) {
            HashMap<String, String> header = new HashMap<>();
            // Response headers are collected into a fresh map only on success, so that the sync
            // version header can be read.
            client.getResponseHeader(header);
            // The listener first gets the "x-hw-syncVersion" value, which is null when the header
            // is absent, and only then the body stream; with a null listener the response is
            // neither reported nor read.
            if (null != listener) {
                listener.onGetMetadataVersion(header
                        .get("x-hw-syncVersion"));
            }
            InputStream is = client.getDataInputStream();
            if (null != listener) {
                listener.onGetMetadataSuccess(is);
            }
        } else {
            manageErrorInfo(client, responseCode);
        }
    }

    /**
     * PUT file upload request
     * 
     * @param uploadURL The URL for upload
     * @param requestParams The RequestParams for Upload
     * @param auth The authorization for permission checking
     * @param responsehandler The callback
     */
    public static void execute(String uploadURL, RequestParams requestParams,
            String auth, ResponseHandlerInterface responsehandler) {
        // A null requestParams or responsehandler makes the call do nothing, with no error and no
        // callback.
        if (requestParams != null && responsehandler != null) {
            if (acAsyncHttpClient == null) {
                acAsyncHttpClient = new AsyncHttpClient();
            }
            // The two headers are set on the shared client itself, not on a single request, before
            // each put.
            acAsyncHttpClient.addHeader("Authorization", auth);
            acAsyncHttpClient.addHeader("Content-Type", "application/json");
            acAsyncHttpClient.put(uploadURL, requestParams, responsehandler);
        }
    }

    /**
     * Parse the error information
     * 
     * @param client
     *            HttpClient for request
     * @param responseCode
     *            Server error returned
     * @throws ClientException
     */
    private static void manageErrorInfo(HttpRestClient client, int responseCode) throws ClientException {
        // There are four outcomes, each a ClientException carrying responseCode: no stream gives
        // code "906" with a fixed message; a blank body gives the status alone; a body that
        // JSONUtil cannot parse is passed on as raw text; a parsed body supplies the server's code
        // and message from BaseResponse.
        InputStream is = client.getDataInputStream();
        if (null == is) {
            // without any error info returned from server
            throw new ClientException(responseCode, "906",
                    "without any error info returned from server");
        }
        String errorBody = StreamTools.readInStream(is);
        SDKLogUtil.e(LOG_TAG, "errorcode>>>>" + responseCode);
        SDKLogUtil.e(LOG_TAG, "errormessage>>>>" + errorBody);
        if (StringUtil.isBlank(errorBody)) {
            // empty error body, only the status code is known
            throw new ClientException(responseCode);
        }

        BaseResponse result;
        try {
            // A parse failure surfaces as a ClientException and is replaced, so the caller still
            // gets the HTTP status together with the raw error text.
            result = JSONUtil.stringToObject(errorBody, BaseResponse.class);
        } catch (ClientException e) {
            throw new ClientException(responseCode, errorBody);
        }

        // This last throw is reached only when parsing succeeded, so result is assigned here.
        throw new ClientException(responseCode, result.getCode(), result.getMessage());
    }

}
