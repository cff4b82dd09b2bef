/*
 * Builds the metadata URLs for a full folder listing and for incremental sync. Each URL goes, with
 * the Authorization header, to HttpManager.getMetadataV2, which hands results to the given
 * AbsMetadataListener instead of returning them. Both methods tag a non-null listener with the
 * owner id before the request is issued.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.network.HttpManager;

import java.io.IOException;
import java.util.HashMap;

/**
 * 同步相关SDK
 * 
 */
public class SyncClientV2 {

	private static SyncClientV2 syncClientV2 = null;

	public static SyncClientV2 instance() {

		// Created on the first call; later calls return the same object.
		if (syncClientV2 == null) {
			syncClientV2 = new SyncClientV2();
		}
		return syncClientV2;
	}

	private SyncClientV2() {
	}

	/** 获取文件夹下的所有文件及文件夹元数据
	 */
	public void getFolderMetadata(String ownerID, String folderID, String authorization,
			boolean reqZip, AbsMetadataListener listener) throws ClientException {
		StringBuilder sb = new StringBuilder("/api/v2/metadata");
		sb.append("/").append(ownerID).append("/").append(folderID);
		// e.g. owner 5, folder 9 and reqZip give /api/v2/metadata/5/9?zip=true; without reqZip
		// there is no query string.
		if (reqZip) {
			sb.append("?").append("zip=true");
		}
		
		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);
		// The owner id is set before the request is issued; a null listener is passed on as it is.
		if (listener != null) {
			listener.setOwnewrId(ownerID);
		}
		HttpManager.getMetadataV2(
				0, sb.toString(), requestHeader, null, null, listener);
	}

	/**
	 * 增量同步获取文件及文件夹元数据
	 */
	public void getChangeMetadata(String ownerID, String syncVersion, String authorization,
			boolean reqZip, AbsMetadataListener listener)
			throws ClientException, IOException {
		StringBuilder sb = new StringBuilder("/api/v2/metadata");
		sb.append("/").append(ownerID);
		// syncVersion always opens the query, so zip is joined with '&', e.g. owner 5, version 3
		// and reqZip give /api/v2/metadata/5?syncVersion=3&zip=true.
		sb.append("?").append("syncVersion=").append(syncVersion);
		if (reqZip) {
			sb.append("&").append("zip=true");
		}
		if (listener != null) {
			listener.setOwnewrId(ownerID);
		}
		
		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);
		HttpManager.getMetadataV2(
				0, sb.toString(), requestHeader, null, null, listener);
	}
}
