/*
 * Gathers a mail type string, the recipients as RequestMail objects and named values as
 * RequestAttribute objects; both lists are stored by reference and stay null until set.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

import java.util.List;

/**
 * Request body for sending a mail.
 */
public class RestMailSendRequest {

    private String type;
    private List<RequestMail> mailTo;
    private List<RequestAttribute> params;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<RequestMail> getMailTo() {
        return mailTo;
    }

    public void setMailTo(List<RequestMail> mailTo) {
        this.mailTo = mailTo;
    }

    public List<RequestAttribute> getParams() {
        return params;
    }

    public void setParams(List<RequestAttribute> params) {
        this.params = params;
    }
}
