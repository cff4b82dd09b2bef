package com.huawei.sharedrive.sdk.android.modelV2.response;

/**
 * One system option and its value.
 */
public class ConfigResponseV2 {

    private String option;
    private String value;

    public String getOption() {
        return option;
    }

    public String getValue() {
        return value;
    }
}
