/*
 * Wraps the folder REST calls of the sharedrive service in one shared, stateless instance. Each
 * method follows the same sequence: build a path under /api/v1/folders (or /api/v1/search for
 * keyword search), put the caller's Authorization value into a header map, and pass the path,
 * headers and any JSON body to HttpManager.execute with an integer first argument of 0, 1, 2 or 3.
 * The response body is then parsed by JSONUtil into a FolderResponse or FolderListResponse;
 * deleteFolder returns only the HTTP status string.
 */
package com.huawei.sharedrive.sdk.android.service;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FileSearchRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderBaseRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCopyRequst;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderListRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderMoveRequst;
import com.huawei.sharedrive.sdk.android.model.request.FolderRenameRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderSearchRequest;
import com.huawei.sharedrive.sdk.android.model.response.FolderListResponse;
import com.huawei.sharedrive.sdk.android.model.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.HashMap;

/**
 * access to sharedrive folder
 */
public class FolderClient {
    /**
     * Trailing path segment for both folder listing (/api/v1/folders/{owner}/{folder}/items) and
     * search (/api/v1/search/{owner}/items).
     */
    public static final String ITEMS = "items";
    /**
     * Trailing segment used only by searchFolder.
     */
    public static final String DETAILS = "details";
    public static final String RENAME = "rename";
    /**
     * Created eagerly when the class loads; since the class has no mutable fields, every caller
     * can share it.
     */
    private static FolderClient instance = new FolderClient();

    /**
     * Private so getInstance is the only way to obtain the client.
     */
    private FolderClient(){
    }

    public static FolderClient getInstance(){
        return instance;
    }

    /**
     * get document folder list
     *
     * @return document list
     */
    public FolderListResponse getFolderInfoList(FolderListRequest request, String Authorization) throws ClientException {
        // For owner "5" and folder "0" this yields /api/v1/folders/5/0/items.
        String path = buildRequestPath(true, request.getOwnerID(), request.getFolderID(), ITEMS);
        StringBuffer URL = new StringBuffer(path);
        // Query values are appended as given, with no encoding; for offset 0 and limit 100 the URL
        // ends in ?offset=0&limit=100.
        URL.append("?");
        URL.append("offset=").append(request.getOffset());
        URL.append("&limit=").append(request.getLimit());
        // orderby and des are added only when StringUtil reports them not blank, so the server
        // defaults apply otherwise.
        if (StringUtil.isNotBlank(request.getOrderby())) {
            URL.append("&orderby=").append(request.getOrderby());
        }
        if (StringUtil.isNotBlank(request.getDes())) {
            URL.append("&des=").append(request.getDes());
        }

        // The map is sent as request headers; only Authorization is set here.
        HashMap<String, String> responseHeaderMap = new HashMap<String, String>();
        responseHeaderMap.put("Authorization", Authorization);
        HttpResult result = HttpManager.execute(0, URL.toString(), responseHeaderMap, null, null);
        String content = result.getResponseBody();
        FolderListResponse fileInfo = JSONUtil.stringToObject(content, FolderListResponse.class);

        return fileInfo;
    }

    /**
     * Creates a folder under the owner. No request is sent unless both name and parent are
     * non-empty, in which case null is returned.
     */
    public FolderResponse create(String ownerID, FolderCreateRequest request, String Authorization) throws ClientException {
        FolderResponse folder = null;
        // A trailing slash is added, so owner "5" gives /api/v1/folders/5/.
        String path = buildRequestPath(true, ownerID);
        path = new StringBuilder(path).append("/").toString();
        // Both fields are checked for null before the empty-string comparison, so a missing name
        // or parent skips the call and the method returns null; callers must handle that.
        if (request.getName() != null && !"".equals(request.getName()) && request.getParent() != null && !"".equals(request.getParent())) {
            HashMap<String, String> responseHeaderMap = new HashMap<String, String>();
            responseHeaderMap.put("Authorization", Authorization);
            // The whole FolderCreateRequest is serialized as the JSON request body.
            HttpResult result = HttpManager.execute(2, path, responseHeaderMap, JSONUtil.toJson(request), null);
            folder = JSONUtil.stringToObject(result.getResponseBody(), FolderResponse.class);
        }

        return folder;
    }

    /**
     * get sharedriver folder details
     *
     * @param request folder basic request
     * @return folder details
     * @throws ClientException
     */
    public FolderResponse getFolderInfo(FolderBaseRequest request) throws ClientException {

        // The bare folder path, with no suffix, is shared with deleteFolder; only the first
        // argument to execute differs. Authorization comes from the request object, not from a
        // separate parameter.
        String path = buildRequestPath(true, request.getOwnerID(), request.getFolderID());

        HashMap<String, String> responseHeaderMap = new HashMap<String, String>();
        responseHeaderMap.put("Authorization", request.getAuthorization());
        HttpResult result = HttpManager.execute(0, path, responseHeaderMap, null, null);
        FolderResponse folderInfo = JSONUtil.stringToObject(result.getResponseBody(), FolderResponse.class);

        return folderInfo;
    }

    /**
     * rename folder name
     *
     * @param request folder basic request
     * @param name    folder name
     * @return response include result of changing folder name
     * @throws ClientException
     */
    public FolderResponse renameFolderInfo(FolderBaseRequest request, String name) throws ClientException {

        String path = buildRequestPath(true, request.getOwnerID(), request.getFolderID(), RENAME);
        // Only the new name travels in the JSON body; the target folder is identified by the path.
        FolderRenameRequest frr = new FolderRenameRequest();
        frr.setName(name);
        HashMap<String, String> responseHeaderMap = new HashMap<String, String>();
        responseHeaderMap.put("Authorization", request.getAuthorization());
        HttpResult result = HttpManager.execute(2, path, responseHeaderMap, JSONUtil.toJson(frr), null);
        FolderResponse folder = JSONUtil.stringToObject(result.getResponseBody(), FolderResponse.class);
        return folder;
    }

    /**
     * delete document folder
     *
     * @param fbr folder basic request
     * @return the http state code
     * @throws ClientException
     */
    public String deleteFolder(FolderBaseRequest fbr) throws ClientException {
        String path = buildRequestPath(true, fbr.getOwnerID(), fbr.getFolderID());

        HashMap<String, String> responseHeaderMap = new HashMap<String, String>();
        responseHeaderMap.put("Authorization", fbr.getAuthorization());
        // The response body is ignored; callers get only the status string to judge success.
        HttpResult result = HttpManager.execute(3, path, responseHeaderMap, null, null);

        return result.getHttpStatus();
    }

    /**
     * POSTs the FolderCopyRequst as JSON to /api/v1/folders/{owner}/{folder}/copy and parses the
     * reply as a FolderResponse.
     */
    public FolderResponse copyFolder(String ownerID, String folderID, String Authorization, FolderCopyRequst request) throws ClientException{
        String path = buildRequestPath(true, ownerID, folderID,"copy");
        HashMap<String,String> requestHeaderMap = new HashMap<String, String>();
        requestHeaderMap.put("Authorization", Authorization);
        HttpResult result = HttpManager.execute(2,path,requestHeaderMap,JSONUtil.toJson(request),null);
        return JSONUtil.stringToObject(result.getResponseBody(),FolderResponse.class);
    }

    /**
     * Same shape as copyFolder, but uses the "move" segment.
     */
    public FolderResponse moveFolder(String ownerID, String folderID, String Authorization, FolderMoveRequst requst) throws ClientException{
        String path = buildRequestPath(true, ownerID, folderID,"move");
        // The path and JSON body are printed to standard output before the request is sent.
        System.out.println(path);
        System.out.println(JSONUtil.toJson(requst).toString());
        HashMap<String,String> responseHeaderMap = new HashMap<String, String>();
        responseHeaderMap.put("Authorization", Authorization);
        HttpResult result = HttpManager.execute(2,path,responseHeaderMap,JSONUtil.toJson(requst),null);
        return JSONUtil.stringToObject(result.getResponseBody(),FolderResponse.class);
    }

    /**
     * search some filesystems with special keyword
     *
     * @param request       search request including keyword
     * @param Authorization http authorization
     * @return search result
     * @throws ClientException
     */
    public FolderListResponse search(FileSearchRequest request, String Authorization) throws ClientException {
        // The path uses the search prefix, for example /api/v1/search/5/items for owner "5".
        String url = buildSearchRequestPath(true, request.getOwnerID(), ITEMS);
        HashMap<String, String> responseHeaderMap = new HashMap<String, String>();
        responseHeaderMap.put("Authorization", Authorization);
        // Unlike getFolderInfoList, offset and limit are sent as headers rather than query
        // parameters.
        responseHeaderMap.put("offset", String.valueOf(request.getOffset()));
        responseHeaderMap.put("limit", String.valueOf(request.getLimit()));
        // FolderRenameRequest is reused only to carry the keyword through its name field as the
        // JSON body.
        FolderRenameRequest searchRequest = new FolderRenameRequest();
        searchRequest.setName(request.getName());
        HttpResult result = HttpManager.execute(2, url, responseHeaderMap, JSONUtil.toJson(searchRequest), null);
        String content = result.getResponseBody();
        FolderListResponse fileInfo = JSONUtil.stringToObject(content, FolderListResponse.class);
        return fileInfo;
    }

    /**
     * search some folders with special keyword
     *
     * @param request       search request including keyword
     * @param Authorization http authorization
     * @return search result
     * @throws ClientException
     */
    public FolderResponse searchFolder(FolderSearchRequest request, String Authorization) throws ClientException {
        // Targets /api/v1/folders/{owner}/{parentFolderID}/details, passes 1 as the first
        // argument, and sends the name keyword as the body.
        String url = buildRequestPath(true, request.getOwnerID(), request.getParentFolderID(), DETAILS);
        HashMap<String, String> responseHeaderMap = new HashMap<String, String>();
        responseHeaderMap.put("Authorization", Authorization);
        FolderRenameRequest searchRequest = new FolderRenameRequest();
        searchRequest.setName(request.getName());
        HttpResult result = HttpManager.execute(1, url, responseHeaderMap, JSONUtil.toJson(searchRequest), null);
        String content = result.getResponseBody();
        FolderResponse fileInfo = JSONUtil.stringToObject(content, FolderResponse.class);
        return fileInfo;
    }

    /**
     * Construct a request path
     *
     * @param isNeedPrefix   whether need prefix
     * @param params         request params
     * @return  request path string
     */
    private String buildRequestPath(boolean isNeedPrefix, String... params){
        // Joins each parameter after a "/". With no parameters and a prefix, the result is just
        // the prefix. StringBuilder appends a null parameter as the text "null".
        StringBuilder sb = new StringBuilder();
        if (isNeedPrefix) {
            sb.append("/api/v1/folders");
        }
        // Parameter order sets segment order, so ("5", "0", "items") gives
        // /api/v1/folders/5/0/items.
        for (String str : params) {
            sb.append("/").append(str);
        }

        return sb.toString();
    }

    /**
     * Construct a request path for  search file
     *
     * @param isNeedPrefix   whether need prefix
     * @param params         request params
     * @return  request path string
     */
    private String buildSearchRequestPath(boolean isNeedPrefix, String... params){
        // Uses the same joining rule as buildRequestPath, but under /api/v1/search instead of
        // /api/v1/folders.
        StringBuilder sb = new StringBuilder();
        if (isNeedPrefix) {
            sb.append("/api/v1/search");
        }
        for (String str : params) {
            sb.append("/").append(str);
        }

        return sb.toString();
    }
}
