/*
 * Builds, sends and reads back one REST request on top of Apache HttpClient. The one- and
 * two-argument constructors turn a relative path into an absolute URL against a per-service base
 * address and record its port. Headers and a body are collected through setters, then
 * execute(HttpContext) creates the request object, attaches them and sends it through a client
 * from HttpClientFactory, via SvnHttpClient when the factory reports VPN use. The response is kept
 * in a field, so getStatusCode, getDataBytes, getDataInputStream, getContentLength and
 * getResponseHeader read it and belong after an execute call. The six-argument execute takes a
 * full path, headers, an entity and retry settings directly instead.
 */
package com.huawei.sharedrive.sdk.android.network;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2.ServerRequestParamter;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2.SystemType;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;
import com.huawei.svn.sdk.thirdpart.httpclient.SvnHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HttpContext;

public class HttpRestClient {
    /**
     * Tag string for log output; it is public, static and not final, so any code can reassign it.
     */
    public static String LOG_TAG = "HttpRestClient";

    /**
     * Starting value of requestTimeoutLength, which the one-argument execute hands to
     * HttpClientFactory.getHttpClient.
     */
    public final static int DEFAULT_TIMEOUT = 30000;
    public final static int NO_TIMEOUT = 0;

    // request type
    public final static int HTTP_GET = 0;
    /**
     * These codes, together with HTTP_GET, pick the request class in createHttpRequest and in the
     * six-argument execute; any other value builds no request there.
     */
    public final static int HTTP_POST = 1;
    public final static int HTTP_PUT = 2;
    public final static int HTTP_DELETE = 3;
    // the buffer size used when reading the response
    private static final int INPUT_READ_BUFFER_SIZE = 4096;

    /**
     * Only read by execute(HttpContext); nothing in this class assigns it after construction.
     */
    private int requestTimeoutLength = DEFAULT_TIMEOUT;
    // --------- request message -----------
    /**
     * Request URI
     */
    private String requestUri;
    /**
     * the instance of HttpRequestBase, consisting of request type and content
     */
    private HttpRequestBase httpRequest = null;
    private int port = -1;
    /**
     * HttpResponse
     */
    private HttpResponse httpResponse = null;

    /**
     * the type of HttpRequestBase, including GET/POST/PUT/DELETE
     */
    private int requestType = -1;

    /**
     * Singleton fetched once per instance; it supplies server addresses and marks bad ones while
     * the URI is resolved.
     */
    UserClientV2 userClient = UserClientV2.getInstance();

    // HttpRequest parameters
    private HashMap<String, String> requestParams = null;

    // HttpRequest body
    private Object requestBody = null;

    /**
     * Constructor
     *
     * @param requestType
     *            http request type, including GET/POST/PUT/DELETE
     * @param url
     *            request uri
     * @throws ClientException ClientException
     */
    public HttpRestClient(int requestType, String url) throws ClientException {
        // Resolves the path against the "cloudapp" service by way of buildRequestUri(url).
        this.requestType = requestType;
        this.requestUri = buildRequestUri(url);
        this.requestParams = new HashMap<String, String>();
    }

    /**
     * Constructor
     *
     * @param requestType
     *            http request type, including GET/POST/PUT/DELETE
     * @param url
     *            request uri
     * @param type service type
     * @throws ClientException ClientException
     */
    public HttpRestClient(int requestType, String url, String type) throws ClientException {
        // Resolves the path against the service named by type: "cloudapp", "uam", or any other
        // value for the UFM address.
        this.requestType = requestType;
        this.requestUri = buildRequestUri(url, type);
        this.requestParams = new HashMap<String, String>();
    }

    /**
     * Leaves requestUri null, so setRequestUri must supply an absolute URL before
     * execute(HttpContext), or the six-argument execute must be used.
     */
    public HttpRestClient(int requestType) {
        this.requestType = requestType;
        this.requestParams = new HashMap<String, String>();
    }

    public final void setRequestBody(Object requestBody) {
        this.requestBody = requestBody;
    }

    /**
     * Stored as given, without resolution against a base address and without updating port.
     */
    public void setRequestUri(String url) {
        this.requestUri = url;
    }

    public final int getRequestType() {
        return requestType;
    }

    /**
     * Execute http request
     *
     * @throws ClientException
     *             ClientException
     */
    public final HttpResponse execute(HttpContext context) throws ClientException {
        // create http request
        createHttpRequest();
        // add request parameters
        addParamsToRequest();
        // add request body
        addBodyToRequest();

        HttpClient httpClient;

        // The client is chosen from the URI, the port recorded by buildUrl and the timeout, so
        // these must be final before this call.
        httpClient = HttpClientFactory.getHttpClient(requestUri, port, requestTimeoutLength);

        // execute http request
        int count = 1;
        // count starts at 1, so there is a single attempt: success breaks out, socket timeouts map
        // to 910, connect timeouts to 909, and any other failure leaves count at 0 and becomes
        // 901.
        while(count > 0) {
            count--;
            try {
                // In VPN mode the factory's client is cast to SvnHttpClient so its own execute is
                // used.
                if(HttpClientFactory.isUseVpn()){
                    httpResponse = ((SvnHttpClient)httpClient).execute(httpRequest, context);
                }else{
                    httpResponse = httpClient.execute(httpRequest, context);
                }
                break;
            }catch (SocketTimeoutException ste) {
                throw new ClientException(910, ste);
            }catch (ConnectTimeoutException e) {
                throw new ClientException(909, e);
            }catch (Exception e) {
                if (count <= 0) {
                    throw new ClientException(901, e);
                }
            }
        }
        // The response also stays in httpResponse for the getters below.
        return httpResponse;
    }

    /**
     * Sends a request to an already-complete URL with caller-supplied headers, entity and
     * connection properties, retrying failed attempts. A blank path fails at once with 908. The
     * request object is built only while httpRequest is null, so on an instance that already sent
     * a request the earlier request, URI and headers are reused and the new headers are appended.
     */
    public final HttpResponse execute(HttpContext context, int requestType, String fullServicePath, HashMap<String, String> headers, HttpEntity requestBody, HttpConnectProperties httpConnectParam) throws ClientException {
        this.requestType = requestType;
        if (StringUtil.isBlank(fullServicePath)){
            throw new ClientException(908);
        } else if (httpRequest == null) {
            switch (requestType) {
                case HTTP_GET:
                    httpRequest = new HttpGet(fullServicePath);
                    break;

                case HTTP_POST:
                    httpRequest = new HttpPost(fullServicePath);
                    break;

                case HTTP_PUT:
                    httpRequest = new HttpPut(fullServicePath);
                    break;

                case HTTP_DELETE:
                    httpRequest = new HttpDelete(fullServicePath);
                    break;

                default:
                    break;
            }
        }

        if (headers != null) {
            Set<Entry<String, String>> en = headers.entrySet();
            for (Entry<String, String> param : en) {
                httpRequest.addHeader(param.getKey(), param.getValue());
            }
        }

        // The entity is attached only to POST and PUT requests; for GET and DELETE it is dropped
        // without notice.
        if (requestBody != null && httpRequest instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) httpRequest).setEntity(requestBody);
        }

        DefaultHttpClient httpClient;

        // Unlike the other execute, this client is configured from httpConnectParam rather than
        // from URI, port and timeout.
        httpClient = HttpClientFactory.getControledHttpClient(httpConnectParam);
        // execute http request
        int count = httpConnectParam.getRetryTimes();
        while(count > 0) {
            count--;
            try {
                if(HttpClientFactory.isUseVpn()){
                    httpResponse = ((SvnHttpClient)httpClient).execute(httpRequest, context);
                }else{
                    httpResponse = httpClient.execute(httpRequest, context);
                }
                break;
            }catch (SocketTimeoutException ste) {
                // A socket timeout is logged and ends the loop at once with 910; it is never
                // retried.
                SDKLogUtil.e(HttpRestClient.class.getName(), "SocketTimeoutException:"+ste.getMessage()+",current count:"+count);
                throw new ClientException(910, ste);
            }catch (Exception e) {
                if (count <= 0) {
                    throw new ClientException(901, e);
                }

                try {
                    // One-second pause between attempts; an interrupt is logged, keeps the
                    // thread's interrupt flag and ends the retries with 901.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e1) {
                    SDKLogUtil.e(HttpRestClient.class.getName(), e1.getMessage());
                    Thread.currentThread().interrupt();
                    throw new ClientException(901, e);
                }

                // Logged after the pause, with the attempts still left.
                SDKLogUtil.e(HttpRestClient.class.getName(), e.getMessage()+",current count:"+count);
            }
        }
        return httpResponse;
    }

    /**
     * Create http request
     */
    private void createHttpRequest() {
        // Replaces httpRequest on every call from execute(HttpContext), so a request left from an
        // earlier call is never reused here; an unknown type keeps whatever was there.
        switch (requestType) {
            case HTTP_GET:
                httpRequest = new HttpGet(this.requestUri);
                break;

            case HTTP_POST:
                httpRequest = new HttpPost(requestUri);
                break;

            case HTTP_PUT:
                httpRequest = new HttpPut(requestUri);
                break;

            case HTTP_DELETE:
                httpRequest = new HttpDelete(requestUri);
                break;

            default:
                break;
        }
    }

    /**
     * Add parameters in the httpRequest
     */
    private void addParamsToRequest() {
        // Entries added through addRequestHeader go out as HTTP headers, not as query parameters.
        Iterator<Entry<String, String>> iterator = requestParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> e = iterator.next();
            httpRequest.addHeader(e.getKey(), e.getValue());
        }
    }

    /**
     * Add request body in the httpRequest
     *
     * @throws ClientException
     *             ClientException
     */
    private void addBodyToRequest() throws ClientException {
        // Runs after addParamsToRequest, so the setHeader calls below replace any Content-Type or
        // Accept header that came from requestParams.
        try {
            // Only String and byte[] bodies on POST or PUT are sent; a String is encoded as UTF-8,
            // a byte array goes as-is, and both are labelled application/json with an Accept of
            // application/json. Other body types are ignored.
            if (requestBody != null && (httpRequest instanceof HttpPost || httpRequest instanceof HttpPut)) {
                StringEntity se = null;
                ByteArrayEntity bae = null;
                if (requestBody instanceof String) {
                    if(httpRequest instanceof HttpPost) {
                        se = new StringEntity((String) requestBody, "UTF-8");
                        se.setContentType(new BasicHeader("Content-Type", "application/json"));
                        ((HttpPost) httpRequest).setHeader("Content-Type", "application/json");
                        ((HttpPost) httpRequest).setHeader("Accept", "application/json");
                        ((HttpPost) httpRequest).setEntity(se);
                    } else {
                        se = new StringEntity((String) requestBody, "UTF-8");
                        se.setContentType(new BasicHeader("Content-Type", "application/json"));
                        ((HttpPut) httpRequest).setHeader("Content-Type", "application/json");
                        ((HttpPut) httpRequest).setHeader("Accept", "application/json");
                        ((HttpPut) httpRequest).setEntity(se);
                    }
                } else if (requestBody instanceof byte[]) {
                    if (httpRequest instanceof HttpPost) {
                        bae = new ByteArrayEntity((byte[]) requestBody);
                        bae.setContentType(new BasicHeader("Content-Type", "application/json"));
                        ((HttpPost) httpRequest).setHeader("Content-Type", "application/json");
                        ((HttpPost) httpRequest).setHeader("Accept", "application/json");
                        ((HttpPost) httpRequest).setEntity(bae);
                    } else {
                        bae = new ByteArrayEntity((byte[]) requestBody);
                        bae.setContentType(new BasicHeader("Content-Type", "application/json"));
                        ((HttpPut) httpRequest).setHeader("Content-Type", "application/json");
                        ((HttpPut) httpRequest).setHeader("Accept", "application/json");
                        ((HttpPut) httpRequest).setEntity(bae);
                    }
                }
            }

        }
        catch (UnsupportedCharsetException e) {
            // An unsupported charset while encoding the String body is reported as 904.
            throw new ClientException(904, e);
        }
    }

    /**
     * Get the status code
     *
     * @return the status code
     */
    public final int getStatusCode() {
        // Gives -1 until an execute call has stored a response.
        return (this.httpResponse != null) ? this.httpResponse.getStatusLine().getStatusCode() : -1;
    }

    /**
     * Get the URI of http request
     *
     * @throws ClientException ClientException
     */
    private String buildRequestUri(String url) throws ClientException {
        // A path given without a service type resolves against the "cloudapp" address.
        return buildRequestUri(url, "cloudapp");
    }

    /**
     * Get the URI of http request
     *
     * @throws ClientException ClientException
     * @param type service type
     */
    private String buildRequestUri(String url, String type) throws ClientException {
        // Any URL starting with "http", which includes "https", is treated as absolute and
        // returned unchanged, so buildUrl is skipped and port is left as it was.
        if (url.startsWith("http") || url.startsWith("https"))
        {
            return url;
        }
        else
        {
            try
            {
                return buildUrl(url, type);
            }
            catch (MalformedURLException e)
            {
                // When the built URL cannot be parsed, the current address for that service is
                // marked bad and buildUrl runs once more; a second failure throws 908 carrying the
                // first exception as cause.
                ServerRequestParamter serverParamter = this.userClient.getServerRequestParamter();

                // mark bad server address
                serverParamter.BadServerAddress(this.userClient.convertSystemType(type));

                try{
                    return buildUrl(url, type);
                }catch(MalformedURLException ml){
                    throw new ClientException(908, e);
                }
            }
        }
    }

    /**
     * Picks the base address by service type: a non-blank constant in Constants wins, otherwise
     * the address held in ServerRequestParamter is used. For "uam" and other non-"cloudapp" types,
     * a blank held address is fetched from userClient.getServerAddress with the runtime
     * authorization; "cloudapp" has no such fetch.
     */
    private String buildUrl(String url, String type) throws MalformedURLException, ClientException {
        StringBuilder httpUrl;
        if("cloudapp".equals(type)){
            if(StringUtil.isBlank(Constants.SERVER_ADDRESS)) {
                ServerRequestParamter serverParamter = this.userClient.getServerRequestParamter();
                String serverApp = serverParamter.getServerAddress(SystemType.CLOUDAPP);
                httpUrl = new StringBuilder(serverApp);
            }else{
                httpUrl = new StringBuilder(Constants.SERVER_ADDRESS);
            }
        }else if("uam".equals(type)){
            if(StringUtil.isBlank(Constants.UAM_ADDRESS)) {
                ServerRequestParamter serverParamter = this.userClient.getServerRequestParamter();
                String serverUam = serverParamter.getServerAddress(SystemType.UAM);
                if(StringUtil.isBlank(serverUam)){
                    String accountToken = serverParamter.getRuntimeAuthorization();
                    serverUam = this.userClient.getServerAddress(accountToken, type).getServerUrl();
                }
                httpUrl = new StringBuilder(serverUam);
            }else{
                httpUrl = new StringBuilder(Constants.UAM_ADDRESS);
            }
        }else{
            if(StringUtil.isBlank(Constants.UFM_ADDRESS)) {
                ServerRequestParamter serverParamter = this.userClient.getServerRequestParamter();
                String serverApp = serverParamter.getServerAddress(SystemType.UFM);
                if(StringUtil.isBlank(serverApp)){
                    String accountToken = serverParamter.getRuntimeAuthorization();
                    serverApp = this.userClient.getServerAddress(accountToken, type).getServerUrl();
                }
                httpUrl = new StringBuilder(serverApp);
            }else{
                httpUrl = new StringBuilder(Constants.UFM_ADDRESS);
            }
        }

        httpUrl.append(url);

        String host = httpUrl.toString();
        // Parsing is what raises MalformedURLException for buildRequestUri, and it yields the port
        // stored below.
        URL myURL = new URL(host);
        port = myURL.getPort();

        return httpUrl.toString();
    }

    /**
     * Add request header
     *
     * @param key
     *            the header name
     * @param value
     *            the header value
     */
    public final void addRequestHeader(String key, String value) {
        // A second value for the same key replaces the first, since the map holds one value per
        // header name.
        this.requestParams.put(key, value);
    }

    /**
     * Returns the live map, so changes made by the caller affect the headers later sent.
     */
    public final HashMap<String, String> getRequestParameters() {
        return requestParams;
    }

    /**
     * Get data from http response
     *
     * @return the byte array of the response data stream
     * @throws IllegalStateException
     *             IllegalStateException
     * @throws IOException
     *             IOException
     */
    public final byte[] getDataBytes() throws IllegalStateException, IOException {
        // Needs a response stored by an earlier execute call.
        HttpEntity entity = this.httpResponse.getEntity();
        InputStream is = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try {
            // Reads the whole body into memory in 4096-byte chunks; it returns null when there is
            // no entity or the body is empty.
            if (entity != null) {
                is = entity.getContent();

                int read;
                byte[] buffer = new byte[INPUT_READ_BUFFER_SIZE];
                while ((read = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, read);
                }

                // check content length
                if (bos.size() > 0) {
                    // pick up byte array
                    byte[] ret = bos.toByteArray();
                    return ret;
                }
            }
        }
        finally {
            if (is != null) {
                // The content stream is closed even when reading fails.
                is.close();
            }
            if (bos != null) {
                bos.close();
            }
        }
        return null;
    }

    /**
     * Hands back the open content stream, which the caller must read and close; any failure,
     * including a missing entity, becomes 901.
     */
    public final InputStream getDataInputStream() throws ClientException {
        try {
            HttpEntity entity = this.httpResponse.getEntity();
            return entity.getContent();
        }
        catch (Exception e) {
            throw new ClientException(901, e);
        }
    }

    public final long getContentLength() {
        // Under the HttpEntity contract this is negative when the length is unknown, for example
        // with chunked transfer.
        return httpResponse.getEntity().getContentLength();
    }

    /**
     * Copies every response header into the caller's map; a null map does nothing, and when a name
     * repeats only its last value is kept.
     */
    public void getResponseHeader(HashMap<String, String> responseHeaderMap) {
        if (null != responseHeaderMap) {
            Header[] headers = httpResponse.getAllHeaders();
            if (null == headers || headers.length <= 0) {
                return;
            }
            for (int i = 0, len = headers.length; i < len; i++) {
                String key = headers[i].getName();
                String value = headers[i].getValue();
                responseHeaderMap.put(key, value);
            }
        }
    }
}
