/*
 * Wraps the v1 file REST calls: most methods build a path from owner id, file id and an optional
 * suffix, send it through HttpManager with an Authorization header, and then either parse the JSON
 * body into a response type or return the HTTP status string. Calls that work on an upload URL,
 * and the thumbnail download, are handed to the FileClientV2 singleton unchanged. The download is
 * the exception: it drives an HttpRestClient itself, with a Range header taken from the caller's
 * IDownloadProcessor, and reports through the processor's callbacks instead of throwing. The class
 * holds no per-call state, so the single instance is shared by every caller.
 */
package com.huawei.sharedrive.sdk.android.service;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.CopyFileRequest;
import com.huawei.sharedrive.sdk.android.model.request.FilePreUploadRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderRenameRequest;
import com.huawei.sharedrive.sdk.android.model.request.ImageThumRequest;
import com.huawei.sharedrive.sdk.android.model.request.MoveFileRequest;
import com.huawei.sharedrive.sdk.android.model.response.CancleFileUploadByPartsResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileAllPartInfoResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileInfoResponse;
import com.huawei.sharedrive.sdk.android.model.response.FilePreUploadResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileVersionsInfoListResponse;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.network.HttpRestClient;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;
import com.huawei.sharedrive.sdk.android.util.StreamTools;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * access to sharedrive files (/api/v1/files on the cloudapp address). The calls on an upload
 * URL and the thumbnail download are the same as in FileClientV2 and go through it.
 */
public class FileClient {

    /**
     * Created eagerly, and the private constructor leaves getInstance as the only way to reach it.
     */
    private static FileClient instance = new FileClient();

    private FileClient() {
    }

    public static FileClient getInstance() {
        return instance;
    }

    /**
     * Receives the content of a file download.
     */
    public interface IDownloadProcessor {

        /**
         * @param is the content from getStartIndex on; the processor reads and closes it
         * @param maxProgress the length of the content
         * @param objectId the objectId given to download
         */
        void onSuccess(InputStream is, long maxProgress, String objectId);

        /**
         * Receives the ClientException from a failed request or from a status other than 200 or
         * the range-success status.
         */
        void onFailure(ClientException e);

        /**
         * Returns the first byte offset to ask for, which becomes the start of the Range header.
         */
        long getStartIndex(String objectId);

        /**
         * Its value is written as the end of the Range header, e.g. start 100 and size 500 give
         * bytes=100-500.
         */
        long getFileSize(String objectId);
    }

    /**
     * Receives a thumbnail.
     */
    public interface ThumbDownloadProcessor {

        /**
         * Receives the thumbnail stream; getImageThum passes this processor to
         * FileClientV2.downloadImageThum.
         */
        void onSuccess(InputStream is);

        /**
         * Typed as Exception rather than ClientException, so an implementation has to handle any
         * exception type.
         */
        void onFailure(Exception e);
    }

    /**
     * Sends the pre-upload request as JSON and parses the reply into FilePreUploadResponse; a
     * ClientException from HttpManager propagates to the caller.
     */
    public FilePreUploadResponse filePreUploadRequst(String ownerID, String authorization,
            FilePreUploadRequest request) throws ClientException {
        // There is no file id yet, so the path is only the file resource followed by /ownerID.
        String path = buildRequestPath(ownerID);
        HttpResult result = HttpManager.execute(2, path, authorHeader(authorization), JSONUtil.toJson(request), null);
        return JSONUtil.stringToObject(result.getResponseBody(), FilePreUploadResponse.class);
    }

    /**
     * Asks for a new upload URL of an unfinished upload.
     *
     * @return the response body, a JSON object whose "uploadURL" is the new URL
     */
    public String refreshUploadToken(String uploadURL, String authorization, String ownerID, String fileID)
            throws ClientException {
        String path = buildRequestPath(ownerID, fileID, Constants.SUFFIX_UPLOAD_REFRESHTOKEN);
        // Builds a one-key JSON object with org.json, which escapes characters such as quotes in
        // the old URL.
        String body = new JSONObject(Collections.singletonMap("uploadURL", uploadURL)).toString();
        HttpResult result = HttpManager.execute(2, path, authorHeader(authorization), body, null);
        return result.getResponseBody();
    }

    public FileAllPartInfoResponse getFilePartsInfoNotFinished(String uploadURL, String authorization)
            throws ClientException {
        return FileClientV2.getInstance().getFilePartsInfoNotFinished(uploadURL, authorization);
    }

    /**
     * listRequest goes to FileClientV2 unchanged, so its format is whatever that method expects.
     */
    public boolean finsheUploadFileEveryParts(List<String> listRequest, String uploadURL, String authorization)
            throws ClientException {
        return FileClientV2.getInstance().finsheUploadFileEveryParts(listRequest, uploadURL, authorization);
    }

    public CancleFileUploadByPartsResponse cancleFileUploadByMutiPart(String uploadURL, String authorization)
            throws ClientException {
        return FileClientV2.getInstance().cancleFileUploadByMutiPart(uploadURL, authorization);
    }

    public FileInfoResponse getFileInfo(String ownerID, String fileID, String authorization)
            throws ClientException {
        // Read on the bare file path, resource/ownerID/fileID, with no body; the reply maps onto
        // FileInfoResponse.
        HttpResult result = HttpManager.execute(0, buildRequestPath(ownerID, fileID),
                authorHeader(authorization), null, null);
        return JSONUtil.stringToObject(result.getResponseBody(), FileInfoResponse.class);
    }

    public FileInfoResponse renameFile(String ownerID, String fileID, String authorization, String name)
            throws ClientException {
        // FolderRenameRequest is reused because the body carries only the new name.
        FolderRenameRequest request = new FolderRenameRequest();
        request.setName(name);
        String path = buildRequestPath(ownerID, fileID, Constants.SUFFIX_FILE_RENAME);
        HttpResult result = HttpManager.execute(2, path, authorHeader(authorization), JSONUtil.toJson(request), null);
        return JSONUtil.stringToObject(result.getResponseBody(), FileInfoResponse.class);
    }

    public FileInfoResponse copyFile(String ownerID, String fileID, String authorization, CopyFileRequest request)
            throws ClientException {
        // The caller's CopyFileRequest is serialized as it is, and the reply is parsed as
        // FileInfoResponse.
        String path = buildRequestPath(ownerID, fileID, Constants.SUFFIX_FILE_COPY);
        HttpResult result = HttpManager.execute(2, path, authorHeader(authorization), JSONUtil.toJson(request), null);
        return JSONUtil.stringToObject(result.getResponseBody(), FileInfoResponse.class);
    }

    /**
     * @return the http status
     */
    public String moveFile(String ownerID, String fileID, MoveFileRequest request, String authorization)
            throws ClientException {
        String path = buildRequestPath(ownerID, fileID, Constants.SUFFIX_FILE_MOVE);
        // The reply body is dropped, so callers get only the status, as text.
        return HttpManager.execute(2, path, authorHeader(authorization), JSONUtil.toJson(request), null)
                .getHttpStatus();
    }

    public FileVersionsInfoListResponse listFileVersionInfo(String ownerID, String fileID, String authorization)
            throws ClientException {
        // Read with no body on the versions suffix; the JSON list maps onto
        // FileVersionsInfoListResponse.
        String path = buildRequestPath(ownerID, fileID, Constants.SUFFIX_FILE_VERSIONS);
        HttpResult result = HttpManager.execute(0, path, authorHeader(authorization), null, null);
        return JSONUtil.stringToObject(result.getResponseBody(), FileVersionsInfoListResponse.class);
    }

    /**
     * @return the http status
     */
    public String deleteFile(String ownerID, String fileID, String authorization) throws ClientException {
        // No body and no suffix, so the request goes to resource/ownerID/fileID, and only the
        // status comes back.
        return HttpManager.execute(3, buildRequestPath(ownerID, fileID), authorHeader(authorization), null, null)
                .getHttpStatus();
    }

    /**
     * Downloads the file's content from processor.getStartIndex to processor.getFileSize and
     * hands it to the processor; a failure goes to processor.onFailure.
     */
    public void download(String ownerID, String fileID, String objectId, String authorization,
            IDownloadProcessor processor) {
        try {
            // Built directly rather than through HttpManager, so the status check and the stream
            // handoff below are done here.
            HttpRestClient client = new HttpRestClient(0,
                    buildRequestPath(ownerID, fileID, Constants.SUFFIX_FILE_CONTENTS));
            client.addRequestHeader("Authorization", authorization);
            // Example: getStartIndex 1024 and getFileSize 4096 give Range: bytes=1024-4096, so an
            // interrupted download can resume partway through.
            client.addRequestHeader(Constants.RANGE, "bytes=" + processor.getStartIndex(objectId) + "-"
                    + processor.getFileSize(objectId));
            client.execute(null);
            int responseCode = client.getStatusCode();
            // Either a full 200 reply or the range-success status counts as success; any other
            // status is thrown, and the catch below routes it to onFailure.
            if (responseCode == 200 || responseCode == Constants.RANGE_DATA_STREAM_SUCCESS) {
                processor.onSuccess(client.getDataInputStream(), client.getContentLength(), objectId);
            } else {
                // The error body is read out of the stream and put into the ClientException
                // together with the status.
                throw new ClientException(responseCode, StreamTools.readInStream(client.getDataInputStream()));
            }
        } catch (ClientException e) {
            // Only ClientException is caught; runtime exceptions, including those thrown by the
            // processor's own callbacks, reach the caller.
            processor.onFailure(e);
        }
    }

    public void getImageThum(ImageThumRequest request, String authorization, ThumbDownloadProcessor processor) {
        // Request fields and the callbacks are handled by FileClientV2; this class adds nothing to
        // the call.
        FileClientV2.getInstance().downloadImageThum(request, authorization, processor);
    }

    /**
     * Builds a new map on every call, holding only the Authorization header.
     */
    private HashMap<String, String> authorHeader(String authorization) {
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        return requestHeader;
    }

    /**
     * "/api/v1/files" followed by each param after a "/".
     */
    private String buildRequestPath(String... params) {
        // Example: params o1, f2, suffix give RESOURCE_FILE + /o1/f2/suffix, while no params give
        // RESOURCE_FILE alone; no escaping is applied, so an id containing / adds path segments.
        StringBuilder sb = new StringBuilder(Constants.RESOURCE_FILE);
        for (String str : params) {
            sb.append("/").append(str);
        }
        return sb.toString();
    }
}
