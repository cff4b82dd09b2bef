/*
 * Adds a source and a subject to the message text inherited from MailMsg, so one object carries
 * all three strings, each null until set.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * Request body for storing a node's mail message.
 */
public class MailMsgSetRequest extends MailMsg {

    private String source;
    private String subject;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
