package com.huawei.sharedrive.sdk.android.serviceV2;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderRenameRequest;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderCopyRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderSearchRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;
import com.huawei.sharedrive.sdk.android.util.AsyncTaskProcessorUtil;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * This class is for the folder related HTTP request.<br>
 */
public class FolderClientV2{
    
	/**
	 * Created eagerly at class load; every caller shares this one stateless instance.
	 */
	private static FolderClientV2 instance = new FolderClientV2() ;
    public static FolderClientV2 getInstance() {
        return instance ;
    }
    
    public final static String ITEMS = "items";

    public final static String RENAME = "rename";

    public final static String SEARCH = "search";

    /**
     * create folder
     *
     * @param ownerID     user the folder belong to
     * @param folderCreate folder info need to create
     * @return FolderResponse the new folder info (include the new created folder id), or null if name or parent is empty
     * @throws ClientException Exception thrown when anything wrong happened
     */
    public FolderResponse create(String ownerID,FolderCreateRequest folderCreate,String token) throws ClientException {
        // Path is "/api/v2/folders/{ownerID}"; the owner goes in the path and the parent goes in
        // the JSON body.
        String path = this.buildRequestPath(true,ownerID);
        FolderResponse response = null ;
        if (null != folderCreate.getName() && !"".equals(folderCreate.getName())
                && null != folderCreate.getParent() && !"".equals(folderCreate.getParent()) ) {
        	// These are the headers sent with the request. The token is used as the Authorization
        	// value exactly as given, with no scheme prefix added.
        	Map<String,String> responseHeaderMap = new HashMap<String,String>();
        	responseHeaderMap.put("Authorization", token);
            HttpResult result = HttpManager.execute(1, path, responseHeaderMap, JSONUtil
                    .toJson(folderCreate), null,"ufm");
            response = JSONUtil.stringToObject(result.getResponseBody(),
                    FolderResponse.class);
        }

        return response ;
    }

    /**
     * get the folder info specified by folderId
     *
     * @param request contains ownerId and folderId
     * @return FolderResponse folder info specified by folderId
     * @throws ClientException Exception thrown when anything wrong happened
     */
    public FolderResponse getFolderInfo(FolderBaseRequest request) throws ClientException {
        // With owner "12" and folder "34" this gives "/api/v2/folders/12/34"; rename and delete
        // use the same path.
        String path = this.buildRequestPath(true,request.getOwnerID(),request.getFolderID());
        Map<String,String> responseHeaderMap = new HashMap<String,String>();
        responseHeaderMap.put("Authorization", request.getAuthorization());
        HttpResult result = HttpManager.execute(0, path,responseHeaderMap, null, null,"ufm");

        return JSONUtil.stringToObject(result.getResponseBody(),
                FolderResponse.class);
    }


    /**
     * rename the folder
     *
     * @param request contains ownerId and folderId
     * @param name new Name
     * @return renamed folder response
     * @throws ClientException Exception thrown when anything wrong happened
     */
    public FolderResponse renameFolderInfo(FolderBaseRequest request, String name) throws ClientException {
        String path = this.buildRequestPath(true,request.getOwnerID(),request.getFolderID());
        FolderRenameRequest frr = new FolderRenameRequest();
        frr.setName(name);
        Map<String,String> responseHeaderMap = new HashMap<String,String>();
        responseHeaderMap.put("Authorization", request.getAuthorization());
        // Rename uses the same method code as copy and move, but its path has no trailing action
        // segment. The body holds only the new name.
        HttpResult result = HttpManager.execute(2, path,responseHeaderMap, JSONUtil
                .toJson(frr), null,"ufm");

        return JSONUtil.stringToObject(result.getResponseBody(),
                FolderResponse.class);
    }

    /**
     * delete the folder with folderId
     *
     * @param fbr contains ownerId and folderId
     * @return the HTTP status of the delete request
     * @throws ClientException Exception thrown when anything wrong happened
     */
    public String deleteFolder(FolderBaseRequest fbr) throws ClientException{
    	String path = this.buildRequestPath(true,fbr.getOwnerID(),fbr.getFolderID());
    	Map<String,String> responseHeaderMap = new HashMap<String,String>();
        responseHeaderMap.put("Authorization", fbr.getAuthorization());
        HttpResult result = HttpManager.execute(3, path,responseHeaderMap, null, null,"ufm");
    	// Only the status is returned; the response body of the delete is ignored.
    	return result.getHttpStatus() ;
    }

    
    /**
     * copy the source folder to destionFolder
     *
     * @param owerId   user the folder belong to
     * @param destinationFolder  folder id used in the copy path
     * @param ufmToken  user ufm Token
     * @param copyParam     copy parameters
     * @return response the copy response FolderResponse
     * @throws ClientException Exception thrown when anything wrong happened
     */
    public FolderResponse copyFolder(String owerId,String destinationFolder,String ufmToken,FolderCopyRequstV2 copyParam)
    		throws ClientException {
    	// destinationFolder is the path segment before "copy", e.g. "/api/v2/folders/12/34/copy";
    	// the rest of the copy settings go in the JSON body.
    	String path = this.buildRequestPath(true,owerId,destinationFolder,"copy");
    	Map<String,String> requestHeaderMap = new HashMap<String,String>();
        requestHeaderMap.put("Authorization", ufmToken);
        HttpResult result = HttpManager.execute(2, path,requestHeaderMap, JSONUtil.toJson(copyParam)
        		, null,"ufm");
        
        return JSONUtil.stringToObject(result.getResponseBody(),FolderResponse.class);
    }
    
    /**
     * move the specified folder to destination foder
     *
     * @param destinationFolder
     * @param moveParam
     * @param ownerId    user belong to
     * @param ufmToken   user ufm token
     * @return response folder move response
     * @throws ClientException Exception thrown when anything wrong happened
     */
    public FolderResponse moveFolder(String ownerId,String destinationFolder,String ufmToken,FolderMoveRequstV2 moveParam)
    		throws ClientException {
    	// Same path shape as copy, with "move" as the last segment.
    	String path = this.buildRequestPath(true,ownerId,destinationFolder,"move");
    	System.out.println(path) ;
    	System.out.println(JSONUtil.toJson(moveParam).toString()) ;
    	Map<String,String> responseHeaderMap = new HashMap<String,String>();
        responseHeaderMap.put("Authorization", ufmToken);
        HttpResult result = HttpManager.execute(2, path,responseHeaderMap, JSONUtil.toJson(moveParam)
        		, null,"ufm");
        
        return JSONUtil.stringToObject(result.getResponseBody(),FolderResponse.class);
    }
    
    /**
     * get all the folder and files in the folder specified by folderId
     *
     * @param request   contains ownerId and folderId,pagesize and orderby
     * @return FolderListResponseV2 include all files info in the folder
     * @throws ClientException Exception thrown when anything wrong happened
     */
    public FolderListResponseV2 getFolderInfoList(FolderListRequestV2 request,String ufmToken)
            throws ClientException {
        // Gives "/api/v2/folders/{owner}/{folder}/items". The whole request, including owner and
        // folder IDs, is also serialised as the body.
        String path = this.buildRequestPath(true,
                request.getOwnerID(),
                request.getFolderID(),
                ITEMS);
        Map<String,String> responseHeaderMap = new HashMap<String,String>();
        responseHeaderMap.put("Authorization", ufmToken);
        HttpResult result = HttpManager.execute(1, path,responseHeaderMap, JSONUtil
        		.toJson(request), null,"ufm");
        
        String content = result.getResponseBody() ;
        return JSONUtil.stringToObject(content,
                FolderListResponseV2.class);
    }


    /**
     * search the folder and files according filter info
     *
     * @param request contains all filter info used to search
     * @return FolderListResponseV2 include all matched files info
     * @throws ClientException Exception thrown when anything wrong happened
     */
    public FolderListResponseV2 search(FolderSearchRequestV2 request,String ufmToken)
            throws ClientException {
        // Search uses the "/api/v2/nodes" prefix, not "/api/v2/folders", e.g.
        // "/api/v2/nodes/12/search".
        String url = this.buildSearchRequestPath(true,request.getOwnerID(),
                SEARCH);
        Map<String,String> responseHeaderMap = new HashMap<String,String>();
        responseHeaderMap.put("Authorization", ufmToken);
        HttpResult result = HttpManager.execute(1, url,responseHeaderMap, JSONUtil
        		.toJson(request), null,"ufm");
        
        String content = result.getResponseBody() ;
        
        return  JSONUtil.stringToObject(content,
                FolderListResponseV2.class);
    }
     
     /**
	 * delete asynchronous operation
	 * @param ufmToken
	 * @param request async delete params
	 * @param handler
	 * @throws ClientException
	 */
    public void deleteFolderAsy(String ufmToken,AsyncTaskRequest request,AsyncTaskHandler handler)
    		throws ClientException {
    	// The three async methods are identical, so whatever makes this a delete, copy or move
    	// must be carried in the request.
    	AsyncTaskProcessorUtil.initAsyncTaskRequest(ufmToken,request, handler);
    }
    
    /**
     * copy async operation
     * @param ufmToken
     * @param request
     * @param handler
     * @throws ClientException
     */
    public void copyFolderAsy(String ufmToken,AsyncTaskRequest request,AsyncTaskHandler handler)
    		throws ClientException {
    	AsyncTaskProcessorUtil.initAsyncTaskRequest(ufmToken,request, handler);
    }
    
    /**
     * move async operation
     * @param ufmToken token of ufm
     * @param request async move params
     * @param handler
     * @throws ClientException
     */
    public void moveFolderAsy(String ufmToken,AsyncTaskRequest request,AsyncTaskHandler handler)
    		throws ClientException {
    	AsyncTaskProcessorUtil.initAsyncTaskRequest(ufmToken,request, handler);
    }
    
    /**
     * Segments are joined with "/" and are not URL-encoded, so a "/" or "?" inside an ID changes
     * the path. A null segment is appended as the text "null". With isNeedPrefix false, the result
     * holds only the segments.
     */
    private String buildRequestPath(boolean isNeedPrefix, String... params) {
        StringBuilder sb = new StringBuilder();
        if (isNeedPrefix)
            sb.append("/api/v2/folders");
        for (String str : params) {
            sb.append("/").append(str);
        }
        return sb.toString();
    }
    
    private String buildSearchRequestPath(boolean isNeedPrefix, String... params) {
        StringBuilder sb = new StringBuilder();
        if (isNeedPrefix)
            sb.append("/api/v2/nodes");
        for (String str : params) {
            sb.append("/").append(str);
        }
        return sb.toString();
    }
    
}
