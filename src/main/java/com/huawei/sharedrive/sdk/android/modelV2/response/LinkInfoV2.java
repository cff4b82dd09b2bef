/*
 * Holds the ID, plain access code and validity times of a link, read through getters only; it is
 * Serializable with a fixed serialVersionUID of 1.
 */
package com.huawei.sharedrive.sdk.android.modelV2.response;

import java.io.Serializable;

/**
 * A link to a node.
 */
public class LinkInfoV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String plainAccessCode;
    /**
     * The times are boxed Long, so null means not given.
     */
    private Long effectiveAt;
    private Long expireAt;

    public String getId() {
        return id;
    }

    public String getPlainAccessCode() {
        return plainAccessCode;
    }

    public Long getEffectiveAt() {
        return effectiveAt;
    }

    public Long getExpireAt() {
        return expireAt;
    }
}
