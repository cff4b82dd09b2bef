package com.huawei.sharedrive.sdk.android.model.response;

/**
 * The error body the server answers with: its error code and message.
 */
public class BaseResponse {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
