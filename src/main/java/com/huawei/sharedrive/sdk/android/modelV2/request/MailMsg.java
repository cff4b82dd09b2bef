package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * A mail message stored for a node.
 */
public class MailMsg {

    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
