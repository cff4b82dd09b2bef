package com.huawei.sharedrive.sdk.android.model.request;

import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;

/**
 * Request of the older file search: the V2 search request.
 */
public class FileSearchRequest extends FolderSearchRequestV2 {
}
