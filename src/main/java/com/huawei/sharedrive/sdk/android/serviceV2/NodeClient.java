/*
 * Fetches the list of folders that the server returns for a node's path, calling
 * /api/v2/nodes/{owner}/{nodeId}/path on the "ufm" service with the token as Authorization. The
 * JSON array in the response body becomes a list of FolderResponse.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NodeClient {
    
	@SuppressWarnings("unchecked")
	public List<FolderResponse> getNodePath(String token,String owner,String nodeId) throws ClientException {
    	// For example, owner 3 and node 9 give /api/v2/nodes/3/9/path.
    	String path = this.buildFileRequestPath(true,owner,nodeId,"path") ;
    	
    	Map<String,String> requestHeader = new HashMap<String,String>();
    	requestHeader.put("Authorization",token);
    	
    	HttpResult result = HttpManager.execute(0, path,requestHeader, null, null,"ufm");
        
    	String content = result.getResponseBody() ;
        // stringToList is given ArrayList as the raw list type, so the cast is unchecked, which
        // the annotation on the method suppresses.
        return (List<FolderResponse>) JSONUtil.stringToList(content
        		,ArrayList.class, FolderResponse.class) ;
    }
    
    private String buildFileRequestPath(boolean isNeedPrefix, String... params) {
        StringBuilder sb = new StringBuilder();
        if(isNeedPrefix)
        	sb.append("/api/v2/nodes");
        for (String str : params) {
            sb.append("/").append(str);
        }
        return sb.toString();
    }
    
}
