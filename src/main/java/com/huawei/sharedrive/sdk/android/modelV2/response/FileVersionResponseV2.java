package com.huawei.sharedrive.sdk.android.modelV2.response;

import java.io.Serializable;

/**
 * One version of a file.
 */
public class FileVersionResponseV2 implements Serializable {

    private static final long serialVersionUID = 1L;
}
