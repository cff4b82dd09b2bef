package com.huawei.sharedrive.sdk.android.service;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.UserRequest;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.model.response.RegionResponse;
import com.huawei.sharedrive.sdk.android.model.response.UserResponse;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * The UserService Service
 * </p>
 */
public class UserClient
{
    /**
     * Eagerly created shared instance. The class holds no per-call state.
     */
    private static UserClient instance = new UserClient();
    
    /**
     * <p>
     * Constructor
     * </p>
     */
    private UserClient()
    {
        
    }
    
    /**
     * <p>
     * Facilitate calling of upper application
     * </p>
     */
    public static UserClient getInstance()
    {
        return instance;
    }
    
    /**
     * <p>
     * The user logins
     * </p>
     * 
     * @param request Login parameters
     * @throws ClientException
     */
    public UserResponse login(UserRequest request)
        throws ClientException
    {
        // Login carries no Authorization header. The credentials travel only in the JSON body.
        HttpResult result = HttpManager.execute(2,
            "/api/v1/auth/login",
            null,
            JSONUtil.toJson(request),
            null);
        
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content, UserResponse.class);
    }
    
    /**
     * <p>
     * Get token
     * </p>
     * 
     * @param authorization Authorization token
     * @throws ClientException
     */
    public UserResponse getToken(String authorization)
        throws ClientException
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", authorization);
        
        // The token is requested with the existing authorization value and no body.
        HttpResult result = HttpManager.execute(0,
            "/api/v1/auth/token",
            headers,
            null,
            null);
        
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content, UserResponse.class);
    }
    
    /**
     * <p>
     * Sign out
     * </p>
     * 
     * @param authorization Authorization token
     * @return the HTTP status
     * @throws ClientException
     */
    public String logout(String authorization)
        throws ClientException
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", authorization);
        HttpResult result = HttpManager.execute(3,
            "/api/v1/auth/logout",
            headers,
            null,
            null);
        
        // Only the status string is returned. Any response body is ignored.
        return result.getHttpStatus();
    }
    
    /**
     * <p>
     * Get region list
     * </p>
     * 
     * @param authorization Authorization token
     * @throws ClientException
     */
    @SuppressWarnings("unchecked")
    public List<RegionResponse> getRegionList(String authorization)
        throws ClientException
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", authorization);
        
        HttpResult result = HttpManager.execute(0,
            "/api/v1/regions/list",
            headers,
            null,
            null);
        
        String content = result.getResponseBody();
        // Type erasure forces the unchecked cast. Elements are built as RegionResponse inside an
        // ArrayList.
        return (List<RegionResponse>)JSONUtil.stringToList(content, ArrayList.class, RegionResponse.class);
    }
    
    /**
     * <p>
     * Set region
     * </p>
     * 
     * @param regionId Region Key属性
     * @param userId user ID
     * @param authorization Authorization token
     * @return the HTTP status
     * @throws ClientException
     */
    public String setRegion(String regionId, String userId, String authorization)
        throws ClientException
    {
        // For example, region "3" and user "100" give "/api/v1/regions/3/100".
        String path = buildRequestPath(true, regionId, userId);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", authorization);
        // No body is sent. The region and user are carried only by the path.
        HttpResult result = HttpManager.execute(2,
            path,
            headers,
            null,
            null);
        
        return result.getHttpStatus();
    }
    
    /**
     * <p>
     * buildRequestPath
     * </p>
     * 
     * @param flag
     * @param strings
     */
    private String buildRequestPath(boolean flag, String... strings)
    {
        StringBuilder sBuilder = new StringBuilder();
        if (flag)
        {
            sBuilder.append("/api/v1/regions");
        }
        // Segments are appended unencoded, and a null segment becomes "null".
        for (String p : strings)
        {
            sBuilder.append("/").append(p);
        }
        return sBuilder.toString();
    }
}
