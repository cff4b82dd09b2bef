package com.huawei.sharedrive.sdk.android.service;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.ADUserSearchRequest;
import com.huawei.sharedrive.sdk.android.model.request.ListShareResourceRequest;
import com.huawei.sharedrive.sdk.android.model.request.PutShareRequest;
import com.huawei.sharedrive.sdk.android.model.response.ADUser;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.model.response.INodeShare;
import com.huawei.sharedrive.sdk.android.model.response.ShareResource;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * access to sharedrive file or folder sharing
 */
public class ShareClient {
    /**
     * Single shared instance created at class load; the class keeps no other mutable field.
     */
    private static ShareClient instance = new ShareClient();

    private ShareClient(){
    }

    public static ShareClient getInstance(){
        return instance;
    }

    /**
     * add a share record
     *
     * @param Authorization http request authorization
     * @param iNodeId  file or file system object id
     * @param request  share object request
     * @return list of share object, parsed only from a non-empty 2xx response body
     * @throws ClientException
     */
    public List<INodeShare> addShare(String Authorization,long iNodeId,PutShareRequest request) throws ClientException{
        String requestBody = JSONUtil.toJson(request);
        // Path has the form "/api/v1/share/add/{iNodeId}", for example "/api/v1/share/add/42".
        String path = buildRequestPath(true,"add",String.valueOf(iNodeId));
        HashMap<String,String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization",Authorization);
        HttpResult result = HttpManager.execute(2,path,requestHeader,requestBody,null);
        // The status string is parsed as an integer, so a null or non-numeric status throws
        // NumberFormatException. Example: "503" / 100 = 5.
        if((Integer.valueOf(result.getHttpStatus()))/100==2&&
                result.getResponseBody()!=null&&!"".equals(result.getResponseBody()))
            return (List<INodeShare>) JSONUtil.stringToList(result.getResponseBody(),ArrayList.class,INodeShare.class);
        else
            return null;

    }

    /**
     * get share list
     *
     * @param Authorization http request Authorization
     * @param request share object request
     * @return share object list
     * @throws ClientException
     */
    public ShareResource listShareResource(String Authorization, ListShareResourceRequest request) throws ClientException{
        // Paging and sort values go in request headers, and only when a request is given. A null
        // request sends only Authorization.
        String path = buildRequestPath(true,"list");
        HashMap<String,String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization",Authorization);
        if(request!=null){
            requestHeader.put("limit",String.valueOf(request.getLimit()));
            requestHeader.put("offset", String.valueOf(request.getOffset()));
            // Orderby may be null here; HashMap accepts null values.
            requestHeader.put("orderby",request.getOrderby());
            requestHeader.put("des", String.valueOf(request.getDes()));
        }
        HttpResult result = HttpManager.execute(0,path,requestHeader,null,null);
        String content = result.getResponseBody();
        ShareResource shareInfo = JSONUtil.stringToObject(content,ShareResource.class);
        return shareInfo;
    }

    /**
     * cancel share relationship
     *
     * @param Authorization http request authorization string
     * @param iNodeId file or folder id
     * @throws ClientException
     */
    public void cancelShare(String Authorization,long iNodeId) throws ClientException{
        // The path holds only the node id, for example "/api/v1/share/42". The result is not
        // inspected, so the caller receives no status.
        String path = buildRequestPath(true,String.valueOf(iNodeId));
        HashMap<String,String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", Authorization);
        HttpManager.execute(3, path, requestHeader, null, null);
    }

    /**
     * get share user list
     *
     * @param Authorization http authorization
     * @param iNodeId file or folder id
     * @return share object list
     * @throws ClientException
     */
    public List<INodeShare> listSharedUser(String Authorization,long iNodeId) throws ClientException{
        String path = buildRequestPath(true,"listUser",String.valueOf(iNodeId));
        HashMap<String,String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization",Authorization);
        HttpResult result = HttpManager.execute(0,path,requestHeader,null,null);
        // Null checks come before the parse so a missing result or status returns null instead of
        // throwing. Only 2xx codes are parsed, for example "204" / 100 = 2.
        if(result==null||result.getHttpStatus()==null||(Integer.valueOf(result.getHttpStatus()))/100!=2)
            return null;
        else
            return (List<INodeShare>) JSONUtil.stringToList(result.getResponseBody(), ArrayList.class, INodeShare.class);
    }

    /**
     * delete a share user
     *
     * @param Authorization http authorization
     * @param iNodeId file or folder id
     * @param sharedUserId shared user id
     * @throws ClientException
     */
    public void deleteSharedUser(String Authorization,long iNodeId,long sharedUserId) throws ClientException{
        // Node id comes before user id, for example "/api/v1/share/deleteUsers/42/7".
        String path = buildRequestPath(true,"deleteUsers",String.valueOf(iNodeId),String.valueOf(sharedUserId));
        HashMap<String,String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization",Authorization);
        HttpManager.execute(3,path,requestHeader,null,null);
    }

    /**
     * reject share object
     *
     * @param Authorization http authorization
     * @param iNodeId file or folder id
     * @param ownerId folder owner id
     * @throws ClientException
     */
    public void rejectShare(String Authorization,long ownerId,long iNodeId) throws ClientException{
        // The owner id comes before the node id in the path, for example
        // "/api/v1/share/reject/5/42", matching the parameter order in the signature.
        String path = buildRequestPath(true,"reject",String.valueOf(ownerId),String.valueOf(iNodeId));
        HashMap<String,String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization",Authorization);
        HttpManager.execute(3,path,requestHeader,null,null);
    }

    /**
     * search some AD users with special keyword
     *
     * @param Authorization http authorization
     * @param request search request
     * @return list of AD users
     * @throws ClientException
     */
    public List<ADUser> listADUser(String Authorization, ADUserSearchRequest request) throws ClientException{
        String path = buildRequestPath(true,"listADUser");
        HashMap<String,String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", Authorization);
        // The search keyword travels in the JSON body. The parse happens without checking the
        // status.
        HttpResult result = HttpManager.execute(1, path, requestHeader, JSONUtil.toJson(request), null);
        return (List<ADUser>) JSONUtil.stringToList(result.getResponseBody(), ArrayList.class, ADUser.class);
    }

    /**
     * Joins params with "/" without escaping after the "/api/v1/share" prefix. A null param
     * becomes "null".
     */
    private String buildRequestPath(boolean isNeedPrefix, String... params){
        StringBuilder sb = new StringBuilder();
        if (isNeedPrefix) {
            sb.append("/api/v1/share");
        }
        for (String str : params) {
            sb.append("/").append(str);
        }

        return sb.toString();
    }
}
