/*
 * Pairs an HTTP status, held as a string, with the response body text.
 */
package com.huawei.sharedrive.sdk.android.model.response;

/**
 * The status and body of a successful HTTP answer.
 */
public class HttpResult {

    /**
     * A string, not a number, so any numeric check needs parsing first.
     */
    private String httpStatus;
    private String responseBody;

    public String getHttpStatus() {
        return httpStatus;
    }

    public void setHttpStatus(String httpStatus) {
        this.httpStatus = httpStatus;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }
}
