package com.huawei.sharedrive.sdk.android.service;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.ImageThumRequest;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.model.response.INodeLinkFileAndFolderInfo;
import com.huawei.sharedrive.sdk.android.model.response.LinkInfo;
import com.huawei.sharedrive.sdk.android.model.response.ThumbnailResponse;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.util.HashMap;

/**
 * Adapter to link system interface
 */
public class LinkClient {
    public static final String THUMB = "thumbUrl";
    /**
     * Single shared instance created at class load; the class keeps no other mutable field.
     */
    private static LinkClient instance = new LinkClient();

    private LinkClient(){
    }

    public static LinkClient getInstance(){
        return instance;
    }

    /**
     * create share link
     *
     * @param authorization http authorization
     * @param ownerId file owner id
     * @param iNodeId file id
     * @return link info include download link
     * @throws ClientException
     */
    public LinkInfo createLink(String authorization,String ownerId,String iNodeId) throws ClientException{
        // This call uses the v1 link path, while the other calls use v2 prefixes. A direct link is
        // always requested.
        StringBuffer URL = new StringBuffer("/api/v1/link/forceGet/" );
        URL.append(ownerId);
        URL.append("/");
        URL.append(iNodeId);
        URL.append("?");
        URL.append("directlink=true");

        HashMap<String,String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization",authorization);
        HttpResult result = HttpManager.execute(0,URL.toString(),requestHeader,null,null);
        return JSONUtil.stringToObject(result.getResponseBody(),LinkInfo.class);
    }

    /**
     * get image thumbnail url
     *
     * @param request   image thumbnail request
     * @param code link share code
     * @return the url of thumbnails
     * @throws ClientException
     */
    public String getLinkThumAddress(ImageThumRequest request,String code) throws ClientException{
        // Two requests in sequence: the share code is first resolved to its file, then the file's
        // thumbnail is fetched. If the resolved info has no file, the next line throws
        // NullPointerException.
        INodeLinkFileAndFolderInfo linkInfo = getLinkInfo(code); //get file information about special link
        String path = buildFileRequestPath(true,linkInfo.getFile().getOwnerBy(),linkInfo.getFile().getId());
        StringBuffer URL = new StringBuffer(path);
        URL.append("/");
        URL.append(THUMB);
        URL.append("?");
        // Sends the minimum height and width, for example "?height=100&width=200".
        URL.append("height=").append(request.getMinHeight());
        URL.append("&width=").append(request.getMinWidth());

        HashMap<String,String> requestHeader = new HashMap<String, String>();
        // The share code stands in for user credentials, as "link," followed by the code, for
        // example "link,abc123".
        requestHeader.put("Authorization","link,"+code);
        HttpResult result = HttpManager.execute(0,URL.toString(),requestHeader,null,null);
        ThumbnailResponse thum = JSONUtil.stringToObject(result.getResponseBody(),ThumbnailResponse.class);
        return thum.getThumbnailUrl();
    }

    /**
     * get iNode file or folder information about special link share code
     *
     * @param code link share code
     * @return file info
     * @throws ClientException
     */
    public INodeLinkFileAndFolderInfo getLinkInfo(String code) throws ClientException{
        // Path is always "/api/v2/links/node". The link is identified only by the Authorization
        // header.
        String path = buildRequestPath(true,"node");
        HashMap<String,String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization","link,"+code);
        HttpResult result = HttpManager.execute(0,path,requestHeader,null,null);
        return JSONUtil.stringToObject(result.getResponseBody(),INodeLinkFileAndFolderInfo.class);
    }

    private String buildRequestPath(boolean isNeedPrefix, String... params){
        StringBuilder sb = new StringBuilder();
        if (isNeedPrefix) {
            sb.append("/api/v2/links");
        }
        for (String str : params) {
            sb.append("/").append(str);
        }

        return sb.toString();
    }

    private String buildFileRequestPath(boolean isNeedPrefix,String... params){
        StringBuilder sb = new StringBuilder();
        if (isNeedPrefix) {
            sb.append("/api/v2/files");
        }
        for (String str : params) {
            sb.append("/").append(str);
        }

        return sb.toString();
    }
}
