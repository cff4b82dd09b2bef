/*
 * A name and value pair of strings, held in the params list of RestMailSendRequest; both are null
 * until set and neither is checked.
 */
package com.huawei.sharedrive.sdk.android.modelV2.request;

/**
 * A named value of a mail request.
 */
public class RequestAttribute {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
