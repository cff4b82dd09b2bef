/*
 * Wraps one e-mail address string; RestMailSendRequest holds a list of these as mailTo.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * A mail recipient.
 */
public class RequestMail {

    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
