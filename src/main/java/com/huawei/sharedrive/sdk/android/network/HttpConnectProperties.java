package com.huawei.sharedrive.sdk.android.network;

/**
 * Configurable connection properties
 */

public class HttpConnectProperties {
    /**
     * Serve by default the request URL
     */
    private String mServerUrl = "";
    /**
     * Connection timeout: unit in milliseconds
     */
    private int mConnectionTimeout;
    /**
     * Request timeout: unit in milliseconds
     */
    private int mRequestTimeout;
    /**
     * Retry Count
     */
    private int mRetryTimes;
    /**
     * Configure the connection timeout.
     * @param connectionTimeout
     */
    public void setConnectiongTimeout(int connectionTimeout) {
        this.mConnectionTimeout = connectionTimeout;
    }

    /**
     * Configuration request timeout.
     * @param requestTimeout
     */
    public void setRequestTimeout(int requestTimeout) {
        this.mRequestTimeout = requestTimeout;
    }

    /**
     * Suppose the connection fails the number of retries
     * @param retryTimes
     */
    public void setRetryTimes(int retryTimes) {
        this.mRetryTimes = retryTimes;
    }

    /**
     * Connection timeout acquisition
     * @return
     */
    public int getConnectiongTimeout() {
        if (mConnectionTimeout <= 0) {
            mConnectionTimeout = 30 * 1000;
        }
        return mConnectionTimeout;
    }

    /**
     * Returns the request timeout
     * @return
     */
    public int getRequestTimeout() {
        if (mRequestTimeout <= 0) {
            mRequestTimeout = 30 * 1000;
        }
        return mRequestTimeout;
    }

    /**
     * Returns the retry count
     * @return
     */
    public int getRetryTimes() {
        if (mRetryTimes <= 0) {
            mRetryTimes = DEFAULT_RETRY_TIMES;
        }
        return mRetryTimes;
    }
    /**
     * Default connection timeout: 30 * 1000 milliseconds
     */
    public static final int DEFAULT_CONNECTION_TIMEOUT = 30 * 1000;

    /**
     * Default request timeout of: 20 * 1000 milliseconds
     */
    public static final int DEFAULT_REQUEST_TIMEOUT = 20 * 1000;
    /**
     * Default retry count of: one
     */
    public static final int DEFAULT_RETRY_TIMES = 1;

    public String getmServerUrl() {
        return mServerUrl;
    }

    public void setmServerUrl(String mServerUrl) {
        this.mServerUrl = mServerUrl;
    }

}
