/*
 * Wraps the link REST calls under /api/v2/links on the "ufm" service, plus one configuration query
 * on the "uam" service, through a single shared instance. Each call puts the caller's token in the
 * Authorization header and parses the JSON body into a model type. createLink recovers from a 409
 * conflict by reading back the existing link with getLink. getLinkThumAddress resolves a link code
 * through getLinkInfo, fills the thumbnail request and hands it to FileClientV2.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.ImageThumRequest;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ConfigResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeLinkFileAndFolderInfoV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.LinkInfoV2;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is in order to manipulate Links Restful API.<br>
 *
 */
public class LinkClientV2{

	/**
	 * The instance is created eagerly at class load, and the private constructor prevents other
	 * instances.
	 */
	private static LinkClientV2 instance = new LinkClientV2() ;
    private LinkClientV2() {
        super();
    }

    public static LinkClientV2 getInstance() {
        return instance;
    }

    public LinkInfoV2 getLink(String token,String userId,String nodeId)
    		throws ClientException {
    	// For example, userId 7 and nodeId 42 give /api/v2/links/7/42. createLink and updateLink
    	// use the same path.
    	String path = this.buildRequestPath(true,userId,nodeId);
    	Map<String,String> requestHeader = new HashMap<String,String>();
    	requestHeader.put("Authorization", token);
    	HttpResult result = HttpManager.execute(0, path,requestHeader, null, null,"ufm");
        return JSONUtil.stringToObject(result.getResponseBody(), LinkInfoV2.class);
    }

    public LinkInfoV2 createLink(String token,String userId,String nodeId, LinkCreateRequestV2 request)
    		throws ClientException {
    	String path = this.buildRequestPath(true,userId
                ,nodeId);
    	Map<String,String> requestHeader = new HashMap<String,String>();
    	requestHeader.put("Authorization", token);
    	LinkInfoV2 v;
        try {
            HttpResult result = HttpManager.execute(1, path,requestHeader, JSONUtil.toJson(request), null,"ufm");
            v = JSONUtil.stringToObject(result.getResponseBody(), LinkInfoV2.class);

        } catch (ClientException exception) {
            // In the fallback the returned link is the stored one, so the settings in request are
            // not applied. All other statuses propagate to the caller.
            if (exception.getStatusCode() == 409) {
                // link mark exist already, query it
                v = getLink(token,userId, nodeId);
            } else {
                throw exception;
            }
        }
        return v;
    }

    public LinkInfoV2 updateLink(String token, String userId,String nodeId, LinkCreateRequestV2 request)
    		throws ClientException {
    	String path = this.buildRequestPath(true,userId
            ,nodeId);
        Map<String,String> requestHeader = new HashMap<String,String>();
        requestHeader.put("Authorization", token);
        // The caller's request object is changed, so access is left out of the serialized update
        // body.
        request.setAccess(null);
        HttpResult result = HttpManager.execute(2, path,requestHeader, JSONUtil.toJson(request)
        		, null,"ufm");
    	
        return JSONUtil.stringToObject(result.getResponseBody(), LinkInfoV2.class);
    }

    public void deleteLink(String token,String userId, String linkId)
    		throws ClientException {
    	// The path has the same shape as the get path, with linkId in place of nodeId. The
    	// response is discarded.
    	String path = this.buildRequestPath(true,userId,linkId);
    	Map<String,String> requestHeader = new HashMap<String,String>();
    	requestHeader.put("Authorization", token);
    	HttpManager.execute(3, path,requestHeader, null, null,"ufm");
    }

    public boolean isComplexLinkCode(String token) throws ClientException{
    	String path = "/api/v2/config?option=linkAccessKeyRule";
    	Map<String,String> requestHeader = new HashMap<String,String>();
    	requestHeader.put("Authorization", token);
    	HttpResult result = HttpManager.execute(0, path, requestHeader, null, null, "uam");
    	@SuppressWarnings("unchecked")
		List<ConfigResponseV2> configList = (List<ConfigResponseV2>) JSONUtil.stringToList(result.getResponseBody()
    			, ArrayList.class, ConfigResponseV2.class);
    	// An empty or null list yields true. Otherwise the method returns false only if some entry
    	// has option linkAccessKeyRule with the value simple, and true in every other case.
    	if(null != configList && configList.size() > 0){
    		for(ConfigResponseV2 config : configList){
    			if(config.getOption().equals("linkAccessKeyRule")
    					&& config.getValue().equals("simple")){
    				return false;
    			}
    		}
    	}else{
    		return true;
    	}
    	return true;
    }
    
    public String getLinkThumAddress(ImageThumRequest request,String code) 
    		throws ClientException {
    	// The code alone identifies the link, and getFile() must be non-null to supply the owner
    	// and file id.
    	INodeLinkFileAndFolderInfoV2 linkInfo = getLinkInfo(code);
    	
    	request.setOwnerID(linkInfo.getFile().getOwnerBy());
    	request.setFileId(linkInfo.getFile().getId());
    	
    	// The request is passed with a null token, so the link code is what authorizes the
    	// thumbnail lookup.
    	return FileClientV2.getInstance().getThumAddress(null,code,request) ;
    }

    public INodeLinkFileAndFolderInfoV2 getLinkInfo(String code)
            throws ClientException {
    	String path = this.buildRequestPath(true,"node");
    	Map<String,String> requestHeader = new HashMap<String,String>();
    	// The link code replaces a user token here, for example code abc is sent as "link,abc".
    	// The path resolves to /api/v2/links/node.
    	requestHeader.put("Authorization", "link," + code);
    	HttpResult result = HttpManager.execute(0, path,requestHeader, null, null,"ufm");

        return JSONUtil.stringToObject(result.getResponseBody(), INodeLinkFileAndFolderInfoV2.class);
    }
   
    private String buildRequestPath(boolean isNeedPrefix, String... params) {
        StringBuilder sb = new StringBuilder();
        if(isNeedPrefix)
        	sb.append("/api/v2/links");
        // Each parameter is preceded by a slash, and a null parameter is appended as the text
        // "null".
        for (String str : params) {
            sb.append("/").append(str);
        }
        return sb.toString();
    }
}
