package com.huawei.sharedrive.sdk.android.serviceV2;

import android.util.Log;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskRequest;
import com.huawei.sharedrive.sdk.android.model.request.FileUploadEveryPartsRequest;
import com.huawei.sharedrive.sdk.android.model.request.FileuploadParts;
import com.huawei.sharedrive.sdk.android.model.request.ImageThumRequest;
import com.huawei.sharedrive.sdk.android.model.response.BaseResponse;
import com.huawei.sharedrive.sdk.android.model.response.CancleFileUploadByPartsResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileAllPartInfoResponse;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.model.response.ThumbnailResponse;
import com.huawei.sharedrive.sdk.android.modelV2.request.CopyFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FilePreUploadRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FileRenameRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.MoveFileRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.UploadUrlRefreshRequest;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileVersionsInfoListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.URLResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UploadUrlRefreshResponse;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.network.HttpRestClient;
import com.huawei.sharedrive.sdk.android.service.FileClient;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;
import com.huawei.sharedrive.sdk.android.uploadfile.RequestParams;
import com.huawei.sharedrive.sdk.android.uploadfile.ResponseHandlerInterface;
import com.huawei.sharedrive.sdk.android.util.AsyncTaskProcessorUtil;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;
import com.huawei.sharedrive.sdk.android.util.StreamTools;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.protocol.HttpContext;

/**
 * File service client. This class provides the following functions:
 * <ul>
 * <li>Upload a file as a whole or in parts</li>
 * <li>Download files and thumbnails</li>
 * <li>Obtain file information</li>
 * <li>Rename files</li>
 * <li>Copy and move files, and list the file version history</li>
 * <li>Delete files or folders</li>
 * </ul>
 */
public class FileClientV2
{

    /**
     * Path segment of the thumbnail url request
     */
    public static final String THUMB = "thumbUrl";
    
    /**
     * The instance is created eagerly and holds no fields, so all callers share one object but no
     * per-call state.
     */
    private static FileClientV2 instance = new FileClientV2();
    
    /**
     * Constructor
     */
    private FileClientV2()
    {
    }
    
    /**
     * Get singleton object
     * 
     * @return instance
     */
    public static FileClientV2 getInstance()
    {
        return instance;
    }
    
    /**
     * Asynchronous task to support getting background deletion of files or folders
     * 
     * @param authorization authorization
     * @param request AsyncTaskRequest
     * @param handler AsyncTaskHandler
     * @throws ClientException when an exception occurred
     */
    public void deleteFileAsy(String authorization, AsyncTaskRequest request, AsyncTaskHandler handler)
            throws ClientException
    {
        // deleteFileAsy, copyFileAsy and moveFileAsy make the same call, so the AsyncTaskRequest
        // alone decides which task runs.
        AsyncTaskProcessorUtil.initAsyncTaskRequest(authorization, request, handler);
    }
    
    /**
     * Copy files or folders in the enterprise network disk as an asynchronous task
     * 
     * @param authorization authorization
     * @param request AsyncTaskRequest
     * @param handler AsyncTaskHandler
     * @throws ClientException when an exception occurred
     */
    public void copyFileAsy(String authorization, AsyncTaskRequest request, AsyncTaskHandler handler)
            throws ClientException
    {
        AsyncTaskProcessorUtil.initAsyncTaskRequest(authorization, request, handler);
    }
    
    /**
     * Move files or folders in the enterprise network disk as an asynchronous task
     * 
     * @param authorization authorization
     * @param request AsyncTaskRequest
     * @param handler AsyncTaskHandler
     * @throws ClientException when an exception occurred
     */
    public void moveFileAsy(String authorization, AsyncTaskRequest request, AsyncTaskHandler handler)
            throws ClientException
    {
        AsyncTaskProcessorUtil.initAsyncTaskRequest(authorization, request, handler);
    }
    
    /**
     * Construction request path According strings
     * 
     * @param isNeedPrefix Need to add whether prefix
     * @param params string array
     * @return request path
     */
    private String buildRequestPath(boolean isNeedPrefix, String... params)
    {
        StringBuilder sb = new StringBuilder();
        // With the prefix off and no segments, the result is an empty string.
        if (isNeedPrefix)
        {
            sb.append("/api/v2/files");
        }
        // Each segment gets a leading "/" and is not encoded. A null segment becomes "null". For
        // example, (true, "12", "34", "copy") gives "/api/v2/files/12/34/copy".
        for (String str : params)
        {
            sb.append("/").append(str);
        }
        return sb.toString();
    }
    
    /**
     * File upload precondition, platform created files and the file version
     * 
     * @param ownerID Folder ID of the file is located
     * @param authorization Access token
     * @param filpreuploadrequest filpreuploadrequest
     * @return HttpResult
     * @throws ClientException when an exception occurred
     */
    public HttpResult filePreUploadRequst(String ownerID, String authorization,
            FilePreUploadRequestV2 filpreuploadrequest)
        throws ClientException
    {
        String path = buildRequestPath(true, ownerID);
        HashMap<String, String> requestHeaderMap = new HashMap<String, String>();
        requestHeaderMap.put("Authorization", authorization);
        HttpResult result =
                HttpManager.execute(2, path, requestHeaderMap, JSONUtil.toJson(filpreuploadrequest), null, "ufm");
        return result;
    }

    /**
     * Gets the list of file fragmentation has not been uploaded
     * 
     * @param uploadURL URL
     * @param authorization authorization
     * @return Not upload file fragmentation list
     * @throws ClientException when an exception occurred
     */
    public FileAllPartInfoResponse getFilePartsInfoNotFinished(String uploadURL, String authorization)
        throws ClientException
    {
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        // The upload URL is used as given, without the API prefix, because it is a full address
        // from the server rather than a relative path.
        HttpResult result = HttpManager.execute(0, uploadURL, requestHeader, null, null, "ufm");
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content, FileAllPartInfoResponse.class);
    }

    /**
     * UploadFile by part
     * 
     * @param partFilePath partFilePath
     * @param partID partID
     * @param uploadURL uploadURL
     * @param authorization authorization
     * @param responseHandlerInterface responseHandlerInterface
     * @throws ClientException when an exception occurred
     */
    public void uploadFileInPart(String partFilePath, String partID, String uploadURL, String authorization,
            ResponseHandlerInterface responseHandlerInterface)
        throws ClientException
    {
        try
        {
            RequestParams rParams = new RequestParams();
            rParams.put("partId", partID);
            // The part file goes under an empty parameter name, and the part id is sent as a
            // separate "partId" field.
            rParams.put("", new File(partFilePath));
            HttpManager.execute(uploadURL, rParams, authorization, responseHandlerInterface);
        }
        /**
         * Catch FileNotFoundException when excuting new File and throw
         */
        catch (FileNotFoundException e)
        {
            throw new ClientException(905);
        }
    }
    
    /**
     * All file fragmentation is uploaded successfully, create a complete file
     * 
     * @param listRequest ids of the uploaded parts
     * @param uploadURL uploadURL
     * @param authorization authorization
     * @return Boolean
     * @throws ClientException when an exception occurred
     */
    public Boolean finsheUploadFileEveryParts(List<String> listRequest, String uploadURL, String authorization)
        throws ClientException
    {
        List<FileuploadParts> list = new ArrayList<FileuploadParts>();
        // Parts are sent in the order of listRequest. An empty list still sends a request with an
        // empty parts list.
        for(int i=0; i<listRequest.size(); i++)
        {
            FileuploadParts fInfo = new FileuploadParts(listRequest.get(i));
            list.add(fInfo);
        }
        FileUploadEveryPartsRequest fileRequest = new FileUploadEveryPartsRequest();
        fileRequest.setParts(list);
        // The finish path is the upload URL with a constant suffix appended. A null uploadURL
        // becomes the text "null".
        String path = new StringBuilder(String.valueOf(uploadURL)).append(Constants.FINISHE_UPLOADFILE_BYPARTS_URL_SUFFIX).toString();
        HashMap<String, String> requestHeaderMap = new HashMap<String, String>();
        requestHeaderMap.put("Authorization", authorization);
        HttpResult result =
                HttpManager.execute(2, path, requestHeaderMap, JSONUtil.toJson(fileRequest), null, "ufm");
        // Only status 200 counts as success, and any other parsed status gives false.
        // getHttpStatus is parsed with Integer.valueOf, so a non-numeric status throws
        // NumberFormatException.
        return Integer.valueOf(result.getHttpStatus()) == 200 ? true : false;
    }
    
    /**
     * File to whole upload
     * 
     * @param filePath filePath
     * @param fileID fileID
     * @param uploadURL uploadURL
     * @param authorization authorization
     * @param responseHandlerInterface responseHandlerInterface
     * @throws ClientException when an exception occurred
     */
    public void uploadFileInToltall(String filePath, String fileID, String uploadURL, String authorization,
            ResponseHandlerInterface responseHandlerInterface)
        throws ClientException
    {
        try
        {
            File upFile = new File(filePath);
            RequestParams requestParams = new RequestParams();
            // For a whole-file upload, the file goes under a parameter named by fileID rather than
            // by a fixed key.
            requestParams.put(fileID, upFile);
            HttpManager.execute(uploadURL, requestParams, authorization, responseHandlerInterface);
        }
        /**
         * Catch FileNotFoundException when excuting new File and throw
         */
        catch (FileNotFoundException e)
        {
            throw new ClientException(905);
        }
    }
    
    /**
     * Cancel uploading a file by parts
     * 
     * @param uploadURL uploadURL
     * @param authorization authorization
     * @return CancleFileUploadByPartsResponse
     * @throws ClientException when an exception occurred
     */
    public CancleFileUploadByPartsResponse cancleFileUploadByMutiPart(String uploadURL, String authorization)
        throws ClientException
    {
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        // Cancelling targets the upload URL itself rather than a path built from IDs.
        HttpResult result = HttpManager.execute(3, uploadURL, requestHeader, null, null, "ufm");
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content, CancleFileUploadByPartsResponse.class);
    }

    /**
     * Gets the information of file
     * 
     * @param ownerId Folder ID of the file which is located
     * @param fileId File ID
     * @param authorization Access token
     * @return FileInfoResponseV2
     * @throws ClientException when an exception occurred
     */
    public FileInfoResponseV2 getFileInfo(String ownerId, String fileId, String authorization)
        throws ClientException
    {
        String url = buildRequestPath(true, ownerId, fileId);
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        HttpResult result = HttpManager.execute(0, url, requestHeader, null, null, "ufm");
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content, FileInfoResponseV2.class);
    }
    
    /**
     * Gets the version info of file historical
     * 
     * @param ownerID Folder ID of the file which is located
     * @param fileID File ID
     * @param offset BeginIndex
     * @param limit Returns the maximum number of data
     * @param authorization Access token
     * @return FileVersionsInfoListResponseV2 list
     * @throws ClientException when an exception occurred
     */
    public FileVersionsInfoListResponseV2 listFileVersionInfo(String ownerID, String fileID, String offset,
            String limit, String authorization)
        throws ClientException
    {
        String params = convertParamsToParams(offset, limit);
        // The query string, or nothing, is appended right after the "versions" segment.
        String url = new StringBuilder(buildRequestPath(true, ownerID, fileID, "versions")).append(params).toString();
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        HttpResult result = HttpManager.execute(0, url, requestHeader, null, null, "ufm");
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content, FileVersionsInfoListResponseV2.class);
    }
    
    /**
     * Parameter splicing, to construct a character string
     * 
     * @param offset offset
     * @param limit limit
     * @return String
     */
    private String convertParamsToParams(String offset, String limit)
    {
        // If either value is null, no query string is added at all, even when the other value is
        // valid.
        if ((offset == null) || (limit == null))
        {
            return "";
        }
        
        boolean hasAddParamsQueto = false;
        
        StringBuilder params = new StringBuilder("");
        
        // offset and limit must both parse as numbers, or this throws NumberFormatException before
        // any request is sent. A negative offset is left out of the query, and a limit outside 1
        // to 1000 is left out as well. With offset "0" and limit "100" the result is
        // "?offset=0&limit=100". With offset "-1" and limit "50" it is "?limit=50".
        if (Long.valueOf(offset) >= 0)
        {
            if (!hasAddParamsQueto)
            {
                params.append("?");
                hasAddParamsQueto = true;
            }
            params.append("offset").append("=").append(offset).append("&");
        }
        
        int iLimit = Integer.valueOf(limit);
        if ((iLimit > 0) && (iLimit <= 1000))
        {
            if (!hasAddParamsQueto)
            {
                params.append("?");
            }
            params.append("limit").append("=").append(limit);
        }
        
        return params.toString().trim();
    }
    
    /**
     * Renamed file
     * 
     * @param ownerID OwnerID
     * @param fileID FileID
     * @param authorization Access token
     * @param name Newfilename
     * @param syncStatus Keep the old version of the file name synchronous
     * @return New file information
     * @throws ClientException when an exception occurred
     */
    public FileInfoResponseV2 renameFile(String ownerID, String fileID, String authorization,
            String name, boolean syncStatus)
        throws ClientException
    {
        String path = buildRequestPath(true, ownerID, fileID);
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        FileRenameRequestV2 request = new FileRenameRequestV2(name, syncStatus);
        HttpResult result =
                HttpManager.execute(2, path, requestHeader, JSONUtil.toJson(request), null, "ufm");
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content, FileInfoResponseV2.class);
    }
    
    /**
     * Renamed file
     * 
     * @param ownerID OwnerID
     * @param fileID FileID
     * @param authorization Access token
     * @param name Newfilename
     * @return New file information
     * @throws ClientException when an exception occurred
     */
    public FileInfoResponseV2 renameFile(String ownerID, String fileID, String authorization,
            String name)
        throws ClientException
    {
        String path = buildRequestPath(true, ownerID, fileID);
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        // This overload leaves out the sync flag, so the request object's default applies.
        FileRenameRequestV2 request = new FileRenameRequestV2(name);
        HttpResult result =
                HttpManager.execute(2, path, requestHeader, JSONUtil.toJson(request), null, "ufm");
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content, FileInfoResponseV2.class);
    }
    
    /**
     * Download the file security
     * 
     * @param ownerID File which is located ID
     * @param fileID FileID
     * @param objectId Object keywords
     * @param authorization Access token
     * @param downloadProcess File stream processing
     */
    public void download(String ownerID, String fileID, String objectId, String authorization,
            IDownloadProcessorV2 downloadProcess)
    {
        try
        {
            //Obtain the files to download the path first
            URLResponseV2 rulResponse = getDownloadURL(ownerID, fileID, authorization);
            
            //Set the request header Authorization and Range information
            HashMap<String, String> requestHeader = new HashMap<String, String>();
            requestHeader.put("Authorization", authorization);
            // The Range header reads "bytes=<start>-<fileSize>", using the processor's own start
            // index and size for objectId. A start of 1024 and a size of 4096 gives
            // "bytes=1024-4096".
            requestHeader.put("Range",
                    "bytes=" + downloadProcess.getStartIndex(objectId)
                            + "-" + downloadProcess.getFileSize(objectId));
            
            //Set the request method for the get
            HttpRestClient client = execute(rulResponse.getDownloadUrl(), requestHeader, null);
            
            //Gets the response code
            int responseCode = client.getStatusCode();
            // Status 200 carries the whole entity, so the bytes before the start index are
            // skipped; 206 carries the requested range.
            if (responseCode == 200)
            {
                InputStream is = client.getDataInputStream();
                skipToStart(is, downloadProcess.getStartIndex(objectId));
                downloadProcess.onDownloading(is, objectId);
            }
            else if (responseCode == 206)
            {
                InputStream is = client.getDataInputStream();
                downloadProcess.onDownloading(is, objectId);
            }
            else
            {
                //Manage error information
                manageErrorInfo(client, responseCode);
            }
        }
        catch (ClientException e)
        {
            downloadProcess.onFailure(e);
        }
    }
    
    /**
     * Secure file download
     * 
     * @param ownerID File which is located ID
     * @param fileID FileID
     * @param objectId Object keywords
     * @param authorization Access token
     * @param processor File stream processing
     */
    public void download(String ownerID, String fileID, String objectId, String authorization,
            AbsDownloadProcessorV3 processor)
    {
        // If space cannot be pre-assigned, the method returns without a request and without
        // calling any processor callback.
        if (processor.preAssignFileSpace(objectId))
        {
            try
            {
                URLResponseV2 rulResponse = getDownloadURL(ownerID, fileID, authorization);
                HashMap<String, String> requestHeader = new HashMap<String, String>();
                requestHeader.put("Authorization", authorization);
                requestHeader.put("Range",
                        "bytes=" + processor.getStartIndex(objectId)
                                + "-" + processor.getFileSize(objectId));
                HttpRestClient client = execute(rulResponse.getDownloadUrl(), requestHeader, null);
                int responseCode = client.getStatusCode();
                if (responseCode == 200)
                {
                    InputStream is = client.getDataInputStream();
                    skipToStart(is, processor.getStartIndex(objectId));
                    processor.onDownloading(is, objectId);
                }
                else if (responseCode == 206)
                {
                    InputStream is = client.getDataInputStream();
                    processor.onDownloading(is, objectId);
                }
                else
                {
                    manageErrorInfo(client, responseCode);
                }
            }
            catch (ClientException e)
            {
                // The V3 processor gets the HTTP status and the service error code, not the
                // exception itself.
                processor.onTaskFailure(e.getStatusCode(), e.getCode());
            }
        }
    }
    
    /**
     * Skip the bytes before the start index of a full entity body, so it lines up with the offset
     * the processor writes at. A read error is left for the processor to meet on the stream.
     */
    private static void skipToStart(InputStream is, Object startIndex)
    {
        try
        {
            if (is != null)
            {
                StreamTools.skipFully(is, Long.parseLong(String.valueOf(startIndex)));
            }
        }
        catch (IOException e)
        {
            return;
        }
    }
    
    /**
     * Prepare to implement the request for the file download URL obtained before download
     * 
     * @param path path
     * @param requestHeader requestHeader
     * @param context HttpContext
     * @return HttpRestClient
     * @throws ClientException when an exception occurred
     */
    private HttpRestClient execute(String path, HashMap<String, String> requestHeader, HttpContext context)
        throws ClientException
    {
        HttpRestClient client = new HttpRestClient(0, path);
        //If the request head is not empty and will need to set the request header
        if (requestHeader != null)
        {
            for (String key : requestHeader.keySet())
            {
                client.addRequestHeader(key, requestHeader.get(key));
            }
        }
        //Prepare to implement request
        client.execute(context);
        return client;
    }

    /**
     * Manage error information
     * 
     * @param client HttpRestClient
     * @param responseCode resposne code
     * @throws ClientException when an exception occurred
     */
    private void manageErrorInfo(HttpRestClient client, int responseCode)
        throws ClientException
    {
        // This method never returns normally. It always throws: 906 when there is no error body,
        // the server's own code and message when the body parses, and 907 when it does not.
        InputStream is = client.getDataInputStream();
        if (is == null)
        {
            throw new ClientException(responseCode, "906",
                    "without any error info returned from server");
        }
        String errorBody = StreamTools.readInStream(is);
        // The raw error body is logged under the tag "error_body" before it is parsed.
        Log.e("error_body", errorBody);
        BaseResponse response = JSONUtil.stringToObject(errorBody, BaseResponse.class);
        if (response != null)
        {
            throw new ClientException(responseCode, response.getCode(), response.getMessage());
        }
        throw new ClientException(responseCode, "907",
                "failure to parse error info to bean");
    }
    
    /**
     * Delete files or folders.
     * 
     * @param ownerID The parent folder.
     * @param fileID You want to delete the file or folder.
     * @param authorization Access token
     * @return http status
     * @throws ClientException when an exception occurred
     */
    public String deleteFile(String ownerID, String fileID, String authorization)
        throws ClientException
    {
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        String path = buildRequestPath(true, ownerID, fileID);
        HttpResult result = HttpManager.execute(3, path, requestHeader, null, null, "ufm");
        // The status is returned as text and is not checked, so a failure status comes back as an
        // ordinary value unless HttpManager throws.
        return String.valueOf(result.getHttpStatus());
    }
    
    /**
     * Continue coping the file to the specified path
     * 
     * @param ownerID File which is located ID
     * @param fileID FileID
     * @param authorization Access token
     * @param request CopyFileRequestV2
     * @return FileInfoResponseV2
     * @throws ClientException when an exception occurred
     */
    public FileInfoResponseV2 copyFile(String ownerID, String fileID, String authorization,
            CopyFileRequestV2 request)
        throws ClientException
    {
        // The request is serialized before the path is built, so a failure in serialization stops
        // the call before any network work.
        String requestBody = JSONUtil.toJson(request).toString();
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        String path = buildRequestPath(true, ownerID, fileID, "copy");
        HttpResult result = HttpManager.execute(2, path, requestHeader, requestBody, null, "ufm");
        String content = result.getResponseBody();
        FileInfoResponseV2 response = JSONUtil.stringToObject(content, FileInfoResponseV2.class);
        return response;
    }
    
    /**
     * Move files or folders
     * 
     * @param ownerID the current folder owned id
     * @param fileID File or folder ID
     * @param request Request
     * @param authorization Access token
     * @return http status
     * @throws ClientException when an exception occurred
     */
    public String moveFile(String ownerID, String fileID, MoveFileRequestV2 request, String authorization)
        throws ClientException
    {
        String requestBody = JSONUtil.toJson(request).toString();
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        String path = buildRequestPath(true, ownerID, fileID, "move");
        HttpResult result = HttpManager.execute(2, path, requestHeader, requestBody, null, "ufm");
        // This sends the same request as moveFileForObject but returns only the status text, not
        // the moved item.
        return result.getHttpStatus();
    }
    
    /**
     * Move files or folders to specified directory in personal network disk APIs.
     * 
     * @param ownerID the current folder owned id
     * @param fileID the item id to be move to, it can be file or folder
     * @param request Request
     * @param authorization Access token
     * @return the version object
     * @throws ClientException when an exception occurred
     */
    public FileInfoResponseV2 moveFileForObject(String ownerID, String fileID, MoveFileRequestV2 request,
            String authorization)
        throws ClientException
    {
        String requestBody = JSONUtil.toJson(request).toString();
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        String path = buildRequestPath(true, ownerID, fileID, "move");
        HttpResult result = HttpManager.execute(2, path, requestHeader, requestBody, null, "ufm");
        String content = result.getResponseBody();
        FileInfoResponseV2 response = JSONUtil.stringToObject(content, FileInfoResponseV2.class);
        return response;
    }
    
    /**
     * Download url
     * 
     * @param ownerId File which is located ID
     * @param fileId fileID
     * @param authorization authorization
     * @return URLResponseV2
     * @throws ClientException when an exception occurred
     */
    public URLResponseV2 getDownloadURL(String ownerId, String fileId, String authorization)
        throws ClientException
    {
        String path = buildRequestPath(true, ownerId, fileId, "url");
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        HttpResult result = HttpManager.execute(0, path, requestHeader, null, null, "ufm");
        
        String content = result.getResponseBody();
        return JSONUtil.stringToObject(content, URLResponseV2.class);
    }
    
    /**
     * Refresh an expired upload url
     * @param ownerId
     * @param fileId
     * @param freshRequest
     * @param authorization
     * @return UploadUrlRefreshResponse
     * @throws ClientException
     */
    public UploadUrlRefreshResponse refreshUploadURL(String ownerId, String fileId, UploadUrlRefreshRequest freshRequest, String authorization)
            throws ClientException
    {
    	// The refresh request is sent to the file's "refreshurl" path with the refresh parameters
    	// in the body.
    	String path = buildRequestPath(true, ownerId, fileId, "refreshurl");
    	HashMap<String, String> requestHeader = new HashMap<String, String>();
    	requestHeader.put("Authorization", authorization);
    	HttpResult result = HttpManager.execute(2, path,
                requestHeader, JSONUtil.toJson(freshRequest), null, "ufm");
    	String content = result.getResponseBody();
		UploadUrlRefreshResponse downloadUrl = JSONUtil.stringToObject(content,
				UploadUrlRefreshResponse.class);
    	return downloadUrl;
    }
    
    /**
     * Obtain picture thumbnail URL.
     * 
     * @param authorization authorization
     * @param code linkcode
     * @param request ImageThumbRequest
     * @return url
     * @throws ClientException when an exception occurred
     */
    public String getThumAddress(String authorization, String code, ImageThumRequest request)
        throws ClientException
    {
        
        String path = buildFileRequestPath(true, request.getOwnerID(), request.getFileId());
        StringBuffer URL = new StringBuffer(path);
        URL.append("/").append(THUMB);
        // The query always has both height and width, taken from the request's minimum height and
        // width, for example "/thumbUrl?height=64&width=64".
        URL.append("?").append("height").append("=")
                .append(request.getMinHeight());
        URL.append("&").append("width").append("=").append(request.getMinWidth());
        
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        // A non-blank authorization token takes precedence over the link code. The code is only
        // used when the token is blank, and it is sent as "link,<code>".
        if (StringUtil.isNotBlank(authorization))
        {
            requestHeader.put("Authorization", authorization);
        }
        else if (StringUtil.isNotBlank(code))
        {
            requestHeader.put("Authorization", "link" + "," + code);
        }
        else
        {
            // With neither a token nor a code, this fails locally with a 401 and no request is
            // made.
            throw new ClientException(401, "Unauthorized", "Authentication fails, the token illegal or invalid.");
        }
        HttpResult result = HttpManager.execute(0, URL.toString(), requestHeader, null, null, "ufm");
        ThumbnailResponse thum = JSONUtil.stringToObject(result.getResponseBody(), ThumbnailResponse.class);
        // The thumbnail URL comes from the JSON body, not from a header.
        return thum.getThumbnailUrl();
    }
    
    /**
     * Download the thumbnail file
     * 
     * @param request imageThumbRequest
     * @param authorization authorization
     * @param processor thumb processor
     */
    public void downloadImageThum(ImageThumRequest request, String authorization,
            FileClient.ThumbDownloadProcessor processor)
    {
        try
        {
            // The link code is null here, so a blank authorization always ends in the local 401.
            String thumbnailUrl = getThumAddress(authorization, null, request);
            // The thumbnail URL from the server is fetched with no Authorization header.
            HttpRestClient client = new HttpRestClient(0, thumbnailUrl);
            client.execute(null);
            
            int responseCode = client.getStatusCode();
            if (responseCode == 200)
            {
                InputStream is = client.getDataInputStream();
                processor.onSuccess(is);
            }
            else
            {
                manageErrorInfo(client, responseCode);
            }
        }
        catch (Exception e)
        {
            processor.onFailure(e);
        }
    }
    
    /**
     * Construction file request path According strings
     */
    private String buildFileRequestPath(boolean isNeedPrefix, String... params)
    {
        // This builds paths exactly as buildRequestPath does, so a change to one has to be made in
        // both.
        StringBuilder sb = new StringBuilder();
        if (isNeedPrefix)
        {
            sb.append("/api/v2/files");
        }
        for (String str : params)
        {
            sb.append("/").append(str);
        }
        return sb.toString();
    }
}
