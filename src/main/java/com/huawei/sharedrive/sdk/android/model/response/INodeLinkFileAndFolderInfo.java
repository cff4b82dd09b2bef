package com.huawei.sharedrive.sdk.android.model.response;

import com.huawei.sharedrive.sdk.android.modelV2.response.INodeLinkFileAndFolderInfoV2;

/**
 * A link with its folder or file, as the older clients read it: the V2 model.
 */
public class INodeLinkFileAndFolderInfo extends INodeLinkFileAndFolderInfoV2 {
}
