/*
 * Uploads a local file or a stream to a server, either whole in one PUT or as numbered parts, and
 * resumes an interrupted parts upload. startUpload runs a pre-upload for a new file. When the
 * callback already holds a record for the file's identity, it instead refreshes the stored upload
 * URL and skips the parts the server already has. Both routes fill the shared state that later
 * steps read: the upload URL, the HTTP client, the part count and the pending part list, whose
 * head is the next part to send, with done counting finished parts. Outcomes go to
 * UploadCallBackV3, and cancelPartsUpload and stopUpload act only by setting flags that the parts
 * loop and the response handlers check.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import android.util.Log;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.CancleFileUploadByPartsResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileAllPartInfoResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileSinglePartInfo;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.BaseUploadRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FilePreUploadRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FileSmartUploadRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.StreamUploadRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.UploadUrlRefreshRequest;
import com.huawei.sharedrive.sdk.android.modelV2.response.FilePreUploadResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UploadUrlRefreshResponse;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class FileSmartUploadV4
{
    /**
     * Count of finished parts. The parts loop finishes the upload once it equals counts, and
     * progress adds done full part sizes to the bytes of the current part.
     */
    private int done = 0;

    // 断点续传的文件ID
    private String fileId;

    // 上传文件分片
    private List<String> filepaths;

    // 上传回调
    private UploadCallBackV3 uploadCallBack;

    /**
     * Bytes taken as already sent on a resumed upload, derived from the parts the server reports.
     */
    private long mProgressDone;

    /**
     * Set true once a resumed upload starts sending parts; read only by uploadBypartsProgress.
     */
    private Boolean mContinueUpload = false;

    /**
     * Set by cancelPartsUpload or by a failed part. Because it is volatile, a write from another
     * thread is seen by the parts loop and the response handlers, which then stop reporting to the
     * callback.
     */
    private volatile boolean cancelUpload = false;

    // 停止上传，为控制状态修改而用
    private volatile boolean notStopedUpload = true;

    // 是否执行上传动作
    private Boolean isExcuting;

    // 客户端
    private AsyncHttpClient aClient;

    // 分段数
    private int counts;

    /**
     * Upload URL from the pre-upload or from the refresh call. Each part goes to this URL plus the
     * part suffix and part number.
     */
    private String mUploadUrl;

    /**
     * Pre-upload response. Only preUpload sets it, and when it is present processonSuccess takes
     * the file ID from it.
     */
    private FilePreUploadResponseV2 fResponse;

    /**
     * Server's list of the parts it already holds for a resumed upload.
     */
    private FileAllPartInfoResponse fileAllPartInfoResponse;

    /**
     * Shared client from FileClientV2.getInstance, used for the pre-upload, refresh, parts-info,
     * finish and cancel calls.
     */
    private FileClientV2 fClient;

    // 判断状态
    private boolean noExcepton = true;

    /**
     * Either a FileSmartUploadRequestV2 for a file on disk or a StreamUploadRequestV2. The
     * concrete type picks the branch in chooseBestWayUpload, uploadFileInPart and
     * uploadFileInToltall.
     */
    private BaseUploadRequest baseUploadRequest;

    /**
     * The two constructors differ only in the request type. Nothing is sent until startUpload is
     * called.
     */
    public FileSmartUploadV4(FileSmartUploadRequestV2 fileuploadrequest, UploadCallBackV3 uploadCallBackAdatpter)
    {
        this.fClient = FileClientV2.getInstance();
        this.baseUploadRequest = fileuploadrequest;
        this.uploadCallBack = uploadCallBackAdatpter;
    }

    public FileSmartUploadV4(StreamUploadRequestV2 streamuploadrequest, UploadCallBackV3 uploadCallBackAdatpter)
    {
        this.fClient = FileClientV2.getInstance();
        this.baseUploadRequest = streamuploadrequest;
        this.uploadCallBack = uploadCallBackAdatpter;

    }

    /**
     * Sends pending parts one by one until done reaches counts, then asks the server to finish
     * parts 1 to counts. The loop stops early in three cases: a failure sets noExcepton false, a
     * part failure or a cancel sets cancelUpload, or stopUpload clears notStopedUpload. A part
     * counts only when uploadFileInPart returns true. On false, done stays unchanged and the next
     * pass sends whatever is then at the head of filepaths. The non-short-circuit & evaluates all
     * four conditions on every pass.
     */
    @SuppressWarnings("deprecation")
    private void processuploadByparts()
    {
        while (done <= counts & noExcepton & (!cancelUpload) & notStopedUpload)
        {
            // All parts are counted. The finish list names every part from 1 to counts, not just
            // those sent in this run, because parts stored in an earlier run count too.
            if (done == counts)
            {
                try
                {
                    List<String> listRequest = new ArrayList<String>();
                    for (int i = 1; i <= counts; i++)
                    {
                        listRequest.add(i + "");
                    }

                    boolean finish = fClient.finsheUploadFileEveryParts(listRequest, mUploadUrl,
                        baseUploadRequest.getAuthorization());

                    if (finish)
                    {
                        processonSuccess(null);
                    }
                    else
                    {
                        processFailure(new Exception("finish upload parts fail"));
                    }
                    // The loop ends after one finish attempt whatever its result. Only a true
                    // result reaches processonSuccess; a false result reaches processFailure.
                    break;
                } catch (ClientException e)
                {
                    processFailure(e);
                    // processFailure has already set noExcepton false, so continue leads straight
                    // to the loop test, which then exits.
                    continue;
                }
            } else if (uploadFileInPart(filepaths, mUploadUrl, baseUploadRequest.getAuthorization(), null))
            {
                // The handler's onSuccess removes the head of filepaths, so the following pass
                // uploads the next part number.
                done++;
            }
        }
    }

    /**
     * Uploads the whole file or stream in one request. Success and failure come back through the
     * handler below, not as a return value. Failures on this path go straight to the callback and
     * do not set noExcepton.
     */
    private void processuploadBytotal()
    {
        try
        {
            uploadFileInToltall(fResponse.getFileId(), mUploadUrl, new AsyncHttpResponseHandler()
            {
                @Override
                public void onStart()
                {
                    // Each handler method here reports nothing once cancelUpload is set, except
                    // onTaskStoped.
                    if (!cancelUpload)
                    {
                        SDKLogUtil.d("FileSmartUploadV3", "file is start upload by total");
                    }

                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                {
                    if (!cancelUpload)
                    {
                        try
                        {
                            processonSuccess(null);
                        } catch (ClientException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }

                @SuppressWarnings("deprecation")
                @Override
                public void onFailure(int statusCode,
                                      Header[] headers,
                                      byte[] responseBody,
                                      Throwable error)
                {
                    SDKLogUtil.e("total upload fail:"+error.getMessage());
                    if (!cancelUpload)
                    {
                        uploadCallBack.onOperationFailure(fileId,
                            (new ClientException(statusCode, error)));
                    }
                }

                public void onProgress(int bytesWritten, int totalSize)
                {
                    if (!cancelUpload)
                    {
                        uploadCallBack.onProgres(bytesWritten, totalSize);
                    }
                }

                // isNotStoped exposes the stop flag to the client. onTaskStoped passes the stop to
                // the callback without checking cancelUpload.
                public void onTaskStoped()
                {
                    uploadCallBack.onUploadStoped();
                }

                public boolean isNotStoped()
                {
                    return notStopedUpload;
                }

            });
        }catch (ClientException e){
            // Errors thrown while starting the request, such as an unsupported request type or an
            // I/O error, are reported just like a failed response.
            SDKLogUtil.e("total upload fail:"+e.getMessage());
            if (!cancelUpload)
            {
                uploadCallBack.onOperationFailure(fileId,
                    e);
            }
        } catch (IOException e)
        {
            SDKLogUtil.e("total upload fail:"+e.getMessage());
            if (!cancelUpload)
            {
                uploadCallBack.onOperationFailure(fileId,
                    e);
            }
        }

    }

    /**
     * 处理失败：标记出现异常，未取消时回调失败
     * 
     * @param e
     *            异常
     */
    private void processFailure(Exception e)
    {
        // A null exception is ignored. Otherwise noExcepton goes false, which ends the parts loop.
        // The callback hears of the failure only when the upload was not cancelled, so a failure
        // after a cancel is only logged here.
        if (null != e)
        {
            noExcepton = false;
            SDKLogUtil.e("file upload fail:"+e.getMessage());
            if (!cancelUpload)// sdk内部取消任务
            {
                uploadCallBack.onOperationFailure(fileId,
                    e);
            }
        }
    }

    /**
     * The parameter shadows the field. The field, when set, decides fileId (its file ID, else its
     * id), while the parameter is what reaches onSuccess, and every call in this class passes
     * null.
     */
    private void processonSuccess(FilePreUploadResponseV2 fResponse)
        throws ClientException
    {
        // 确保进度到100%;
        uploadCallBack.onProgres(baseUploadRequest.getSize(),
            baseUploadRequest.getSize());

        // Only preUpload sets the field. On a resumed upload fileId keeps the value read from the
        // callback's stored record.
        if (this.fResponse != null)
        {
            fileId = this.fResponse.getFileId() != null
                ? this.fResponse.getFileId()
                : this.fResponse.getId();
        }

        uploadCallBack.onSuccess(fileId,
            baseUploadRequest.getOwnerID(),
            fResponse);
    }

    /**
     * Sends the stored URL to the server for a refresh, hands the whole response to the callback
     * and returns the new URL. A ClientException propagates to startUpload.
     */
    private String getNewUploadUrl(String fileId, String mUploadUrl) throws ClientException
    {
        UploadUrlRefreshRequest freshRequest = new UploadUrlRefreshRequest();
        freshRequest.setUploadUrl(mUploadUrl);
        UploadUrlRefreshResponse uploadResponse = fClient.refreshUploadURL(baseUploadRequest.getOwnerID(),
            fileId,
            freshRequest,
            baseUploadRequest.getAuthorization());

        uploadCallBack.onSuccessRefreshUploadPath(uploadResponse);
        return uploadResponse.getUploadUrl();
    }

    /**
     * 启动文件上传
     * 开启上传
     */
    public void startUpload()
    {
        // 预上传
        uploadCallBack.preper(baseUploadRequest.getPrimaryIdentity());

        // A record for this identity under this owner and parent means an earlier upload was
        // started. Without one, the upload begins with a pre-upload.
        if (!uploadCallBack.isRecordExistByIdentity(baseUploadRequest.getOwnerID(),
            baseUploadRequest.getParentId(),
            baseUploadRequest.getPrimaryIdentity()))
        {
            preUpload();
        } else
        {
            // Resume path: the file ID and the last upload URL come from the callback's stored
            // record.
            fileId = uploadCallBack.getFileIdByIdentity(baseUploadRequest.getPrimaryIdentity());
            mUploadUrl = uploadCallBack.getUploadUrlByFileId(fileId);
            try
            {
                try
                {
                    // The stored URL is refreshed before any use. If the refresh fails,
                    // onRefreshUploadPathFailure fires and the upload ends through processFailure.
                    mUploadUrl = getNewUploadUrl(fileId, mUploadUrl);
                    try
                    {
                        // The returned parts are the ones the server already holds. An empty
                        // result means there is nothing to resume, so a fresh pre-upload runs
                        // instead.
                        fileAllPartInfoResponse = fClient.getFilePartsInfoNotFinished(mUploadUrl,
                            baseUploadRequest.getAuthorization());
                        if (fileAllPartInfoResponse == null || fileAllPartInfoResponse.getParts() == null
                            || fileAllPartInfoResponse.getParts().isEmpty())
                        {
                            preUpload();
                            return;
                        }

                        // Rebuilds the full list of parts 1 to counts.
                        // continueUploadNotFinishedPart then strikes out the parts already stored.
                        filepaths = new ArrayList<String>();
                        try
                        {
                            initUrlAndFileCount(mUploadUrl, filepaths);
                            uploadCallBack.onStart(baseUploadRequest.getPrimaryIdentity());
                            continueUploadNotFinishedPart();
                        } catch (ClientException e)
                        {
                            // Each inner catch fires its own specific callback, then rethrows a
                            // plain Exception. The outer catch reports that failure once, as
                            // ClientException code -9999.
                            uploadCallBack.onHistoryFileNotExsits(baseUploadRequest.getPrimaryIdentity());
                            throw new Exception(e.getMessage());

                        } catch (MalformedURLException e)
                        {
                            uploadCallBack.onRefreshUploadPathFailure(baseUploadRequest.getPrimaryIdentity());
                            throw new Exception(e.getMessage());
                        }

                    } catch (ClientException e)
                    {
                        // A failure reading the parts info lands here. The plain Exception
                        // rethrown skips the ClientException catch below and reaches the outer
                        // one.
                        uploadCallBack.onGetFilePartsInfoNotFinishedFailure(baseUploadRequest.getPrimaryIdentity());
                        throw new Exception(e.getMessage());
                    }
                } catch (ClientException e1)
                {
                    uploadCallBack.onRefreshUploadPathFailure(baseUploadRequest.getPrimaryIdentity());
                    processFailure(e1);
                    return;
                }

            } catch (Exception e)
            {
                SDKLogUtil.e("get slice info:" + e.getMessage());
                processFailure(new ClientException(-9999, e));
            }

        }
    }

    /**
     * Creates the HTTP client for the port of the upload URL and fills fileparts with the part
     * numbers. URL.getPort gives -1 when the URL names no port, and the https test is a plain
     * string-prefix match. For example, a size of 2.5 times SINGLE_FILEPART_MAXSIZE gives counts 3
     * and parts "1", "2", "3", while a size of 0 gives no parts.
     */
    private void initUrlAndFileCount(String uploadUrl, List<String> fileparts)
        throws ClientException, MalformedURLException
    {
        URL url = new URL(uploadUrl);
        int port = url.getPort();
        if (uploadUrl.startsWith("https"))
        {
            aClient = new AsyncHttpClient(true, 80, port);
        } else
        {
            aClient = new AsyncHttpClient(port);
        }

        // 分段数按单片最大大小向上取整
        counts = (int) Math.ceil(
            (double) baseUploadRequest.getSize() / Constants.SINGLE_FILEPART_MAXSIZE);

        // 6分段为 1-6
        for (int i = 1; i <= counts; i++)
        {
            fileparts.add(i + "");
        }
    }

    private void printFinishedPartInfo(List<FileSinglePartInfo> smartParts)
    {
        for (int i = 0; i < smartParts.size(); i++)
        {
            Log.i("FileSinglePartInfo:",smartParts.get(i).toString());
        }
    }

    /**
     * Removes from filepaths each part the server already holds and counts each one in done. It
     * then puts the highest removed part back at the head so that part is sent again. Example with
     * counts 6 and stored parts 1, 2 and 4: filepaths becomes 3, 5, 6 with done 3, then 4 is
     * re-added, giving 4, 3, 5, 6 with done 2, so done plus pending still equals counts.
     */
    private void continueUploadNotFinishedPart()
        throws ClientException
    {
        List<FileSinglePartInfo> smartParts = fileAllPartInfoResponse.getParts();
        printFinishedPartInfo(smartParts);
        // lastIndex is the highest part id removed from the pending list.
        int lastIndex = 0;
        for (int i = 0; i < filepaths.size(); i++)
        {
            for (int j = 0; j < smartParts.size(); j++)
            {
                if (filepaths.get(i).equals(smartParts.get(j).getPartId() + ""))
                {
                    SDKLogUtil.i("deleted slice content"+filepaths.get(i));
                    lastIndex = Math.max(lastIndex, Integer.parseInt(filepaths.get(i)));
                    filepaths.remove(i);
                    done++;
                    // Stepping i back makes the element that slid into slot i after the removal
                    // get checked instead of skipped.
                    i--;
                    break;
                }
            }

        }
        // Example: the server reports parts 1 to 3. Part 3 goes back to the head of the list and
        // done drops by one, so part 3 is sent again first. When nothing was removed, no part is
        // re-added.
        if (lastIndex > 0)
        {
            addLastPartToContinueList(lastIndex);
        }
        // 将起始位置设定到已经完成的地方;
        mProgressDone = filepaths.size() == 0
            ? baseUploadRequest.getSize()
            : (counts - filepaths.size()) * Constants.SINGLE_FILEPART_MAXSIZE;
        // Passing null keeps mUploadUrl, which already holds the refreshed URL.
        fileContinueUpload(null);
    }

    /**
     * Putting the part back in front and taking it out of done keeps done plus the pending count
     * equal to counts.
     */
    private void addLastPartToContinueList(int lastIndex)
    {
        filepaths.add(0, lastIndex + "");
        done--;
    }

    /**
     * Asks the server to start an upload, giving the parent, name, size and both identities.
     * Status 201 means the server already has the content, so the file is reported as existing and
     * no bytes are sent. Status 200 starts a new upload at the returned URL. Any other status, or
     * a missing status, returns with no callback.
     */
    private void preUpload()
    {
        try
        {
            FilePreUploadRequestV2 filePreUploadRequest = new FilePreUploadRequestV2();
            filePreUploadRequest.setParent(baseUploadRequest.getParentId());
            filePreUploadRequest.setName(baseUploadRequest.getFileName());
            filePreUploadRequest.setSize(baseUploadRequest.getSize());
            filePreUploadRequest.setMd5(baseUploadRequest.getPrimaryIdentity());
            filePreUploadRequest.setBlockMD5(baseUploadRequest.getExtenalIdentity());

            HttpResult httpResult = fClient.filePreUploadRequst(baseUploadRequest.getOwnerID(),
                baseUploadRequest.getAuthorization(),
                filePreUploadRequest);

            if (httpResult.getHttpStatus() != null && httpResult.getHttpStatus().equals("201"))
            {

                // fileID 为已经上传好的fileID
                fResponse = JSONUtil.stringToObject(httpResult.getResponseBody(),
                    FilePreUploadResponseV2.class);

                fileId = fResponse.getFileId() != null ? fResponse.getFileId() : fResponse.getId();
                uploadCallBack.onServerExists(fileId,
                    baseUploadRequest.getOwnerID(),
                    fResponse);
                return;

            } else if (httpResult.getHttpStatus() != null && httpResult.getHttpStatus().equals("200"))
            {
                fResponse = JSONUtil.stringToObject(httpResult.getResponseBody(),
                    FilePreUploadResponseV2.class);
                uploadCallBack.onPreUploadSuccess(fResponse,
                    baseUploadRequest.getPrimaryIdentity(),
                    baseUploadRequest.getFilePath());
                uploadCallBack.onStart(baseUploadRequest.getPrimaryIdentity());
                // This runs after onPreUploadSuccess and onStart, so fileId is not yet set to this
                // upload's ID during those two callbacks.
                fileId = fResponse.getFileId() != null ? fResponse.getFileId() : fResponse.getId();
                mUploadUrl = fResponse.getUploadUrl();

                filepaths = new ArrayList<String>();
                // A malformed upload URL throws MalformedURLException here, which is reported
                // below as ClientException code 908.
                initUrlAndFileCount(mUploadUrl, filepaths);
                // The upload method can be chosen only now, after counts, filepaths and the client
                // exist.
                chooseBestWayUpload();
                return;
            }
        } catch (MalformedURLException e)
        {
            SDKLogUtil.e("port resolve error:"+e.getMessage());
            processFailure(new ClientException(908, e));
        } catch (ClientException e)
        {
            SDKLogUtil.e("file preupload error:"+e.getMessage());
            processFailure(e);
        }
    }

    /**
     * Resumes with the pending parts. With none pending, it finishes parts 1 to counts at once and
     * reports success. Otherwise it sets mContinueUpload and runs the parts loop from the current
     * value of done.
     */
    private void fileContinueUpload(String uploadURL)
    {

        if (uploadURL != null)
        {
            mUploadUrl = uploadURL;
        }

        // 分段结果比对
        if (filepaths == null || filepaths.size() == 0)
        {
            List<String> listRequest = new ArrayList<String>();

            for (int i = 1; i <= counts; i++)
            {
                listRequest.add(i + "");
            }
            try
            {
                fClient.finsheUploadFileEveryParts(listRequest, mUploadUrl,
                    baseUploadRequest.getAuthorization());
                processonSuccess(null);
            } catch (ClientException e)
            {
                SDKLogUtil.e("file continue upload end fail:"+e.getMessage());
                processFailure(e);
            }

        } else
        {
            mContinueUpload = true;
            processuploadByparts();
        }
    }

    /**
     * Marks the upload cancelled first, so a running loop and any handlers go quiet, then tells
     * the callback. The server-side cancel is sent only when the size exceeds
     * SINGLE_FILEPART_MAXSIZE and the URL, parent, client and authorization are all present. The
     * bitwise & of the 1/0 flags becomes 0 if any one of them fails.
     */
    public void cancelPartsUpload()
    {
        // 优先停止
        cancelUpload = true;
        uploadCallBack.onCancleUpload(fileId, baseUploadRequest.getOwnerID());

        try
        {
            int condition = 1;
            condition = condition & (mUploadUrl != null ? 1 : 0) & (baseUploadRequest.getParentId() != null ? 1 : 0)
                & (fClient != null ? 1 : 0) & (baseUploadRequest.getAuthorization() != null ? 1 : 0)
                & (baseUploadRequest.getSize() > Constants.SINGLE_FILEPART_MAXSIZE ? 1
                    : 0);
            if (condition != 0)
            {
                CancleFileUploadByPartsResponse cResponse = fClient.cancleFileUploadByMutiPart(mUploadUrl,
                    baseUploadRequest.getAuthorization());
                if (cResponse != null)
                {
                    // Because cancelUpload is already set, processFailure here only logs and ends
                    // the parts loop; no failure callback fires.
                    processFailure(new Exception("canceld", null));
                    uploadCallBack.onCancleSuccess(fileId, baseUploadRequest.getOwnerID());
                }
            }
        } catch (ClientException e)
        {
            // A failed server cancel is reported as onCancleFail. processFailure again only logs
            // and stops the loop.
            uploadCallBack.onCancleFail(fileId, baseUploadRequest.getOwnerID());
            if (null != e)
            {
                SDKLogUtil.e("cancel slice upload error:"+e.getMessage());
                processFailure(e);
            }
        }
    }

    /**
     * Stops without a server-side cancel. The parts loop exits at its next check, and the
     * handlers' isNotStoped returns false.
     */
    public void stopUpload()
    {
        notStopedUpload = false;
    }

    /**
     * Anything up to one part size, and every stream, is sent whole; larger files go by parts.
     * Example: a file exactly SINGLE_FILEPART_MAXSIZE long is sent in one request, and one byte
     * more makes it two parts.
     */
    private void chooseBestWayUpload()
        throws ClientException
    {

        if (baseUploadRequest.getSize() <= Constants.SINGLE_FILEPART_MAXSIZE
            || baseUploadRequest instanceof StreamUploadRequestV2)
        {
            processuploadBytotal();
        } else
        {
            if (null != filepaths)
            {
                processuploadByparts();
            }
        }
    }

    /**
     * Starts the upload of the part at the head of partFilePath and returns what aClient.put
     * returns. A file request passes the part number, counts and the file to RequestParams, and
     * reports the start and finish of each part to the callback. A stream request sends the whole
     * resource under "image" to the part URL. Either success handler removes the head of the list.
     * Any other request type throws RuntimeException.
     */
    @SuppressWarnings("deprecation")
    private boolean uploadFileInPart(final List<String> partFilePath,
                                  String uploadURL,
                                  String authorization,
                                  ResponseHandlerInterface responseHandlerInterface)
    {

        boolean ret;
        // 首先判断上传文件类型
        if (baseUploadRequest instanceof FileSmartUploadRequestV2)
        {
            RequestParams rParams = new RequestParams();
            String addedfile = Constants.FILE_UPLOADFILE_BYPARTS_URL_SUFFIX
                + partFilePath.get(0).toString();
            rParams.put(Integer.parseInt(partFilePath.get(0).toString()),
                counts,
                new File(baseUploadRequest.getFilePath()));

            SDKLogUtil.i("in slice，put ："+partFilePath.get(0).toString()+" slices");
            uploadCallBack.onBeginUploadPartByIndex(fileId, partFilePath.get(0));
            ret = aClient.put(getLocalUniqueUploadURLID(),
                uploadURL + addedfile,
                rParams,
                new AsyncHttpResponseHandler()
                {

                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        uploadCallBack.onFinishUploadPartByIndex(fileId, partFilePath.get(0));
                        partFilePath.remove(0);
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          byte[] responseBody,
                                          Throwable error)
                    {
                        if (!cancelUpload)
                        {
                            // A failed part is reported once. uploadBypartsFailrue sets
                            // cancelUpload, which ends the parts loop and silences later failures.
                            uploadBypartsFailrue(new ClientException(statusCode, error));
                        }

                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize)
                    {
                        try
                        {
                            uploadBypartsProgress(bytesWritten, totalSize);
                        } catch (ClientException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    public void onTaskStoped()
                    {
                        uploadCallBack.onUploadStoped();
                    }

                    public boolean isNotStoped()
                    {
                        return notStopedUpload;
                    }

                });
        } else if (baseUploadRequest instanceof StreamUploadRequestV2)
        {
            RequestParams rParams = new RequestParams();
            String addedstream = Constants.FILE_UPLOADFILE_BYPARTS_URL_SUFFIX
                + partFilePath.get(0).toString();

            rParams.put("image", baseUploadRequest.getResouce());
            SDKLogUtil.i("in slices ,put ：" +partFilePath.get(0).toString() +
                " slice");
            ret = aClient.put(getLocalUniqueUploadURLID(),
                uploadURL + addedstream,
                rParams,
                new AsyncHttpResponseHandler()
                {

                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
                    {
                        partFilePath.remove(0);
                    }

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onFailure(int statusCode,
                                          Header[] headers,
                                          byte[] responseBody,
                                          Throwable error)
                    {
                        if (!cancelUpload)
                        {
                            SDKLogUtil.e("file slice upload fail:"+error.getMessage());
                            uploadBypartsFailrue(error);
                        }
                    }

                    @Override
                    public void onProgress(int bytesWritten, int totalSize)
                    {
                        try
                        {
                            uploadBypartsProgress(bytesWritten, totalSize);
                        } catch (ClientException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    public void onTaskStoped()
                    {
                        uploadCallBack.onUploadStoped();
                    }

                    public boolean isNotStoped()
                    {
                        return notStopedUpload;
                    }

                });
        }

        else
        {
            throw new RuntimeException("current upload request is not right!");
        }

        return ret;
    }

    /**
     * Uploads the whole file or stream in a single request.
     * 
     * @param fileID
     * @param uploadURL
     * @param responseHandlerInterface
     * @throws ClientException
     * @throws IOException
     */
    private void uploadFileInToltall(String fileID,
                                     String uploadURL,
                                     ResponseHandlerInterface responseHandlerInterface)
        throws ClientException, IOException
    {
        // File requests are keyed by the file ID and streams by "image". Nothing is returned; the
        // handler receives the outcome.
        if (baseUploadRequest instanceof FileSmartUploadRequestV2)
        {
            RequestParams rParams = new RequestParams();
            rParams.put(fileID, new File(baseUploadRequest.getFilePath()));
            aClient.put(getLocalUniqueUploadURLID(),
                uploadURL,
                rParams,
                responseHandlerInterface);
        } else if (baseUploadRequest instanceof StreamUploadRequestV2)
        {
            RequestParams rParams = new RequestParams();
            rParams.put("image", baseUploadRequest.getResouce());
            aClient.put(getLocalUniqueUploadURLID(),
                uploadURL,
                rParams,
                responseHandlerInterface);
        } else
        {
            throw new ClientException("current upload request is not right!");
        }
    }

    /**
     * Turns the byte count of one part into progress for the whole upload: done full parts plus
     * bytesWritten of the current part. With done 2 and 1000 bytes written, the callback gets 2 ×
     * SINGLE_FILEPART_MAXSIZE + 1000 out of size. A sum above size is logged and not reported.
     * Both branches compute the same value and differ only in the mContinueUpload test.
     */
    private void uploadBypartsProgress(int bytesWritten, int totalSize)
        throws ClientException
    {
        if (mContinueUpload & !cancelUpload)
        {
            if ((bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE) > baseUploadRequest.getSize())
            {
                SDKLogUtil.e("more than 100%, it's a question,write:"+bytesWritten+" slice："+(done + 1)+"total write:"+(bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE)+"total size:"+baseUploadRequest.getSize()+
                    "total slices：" +counts);
            } else
            {

                uploadCallBack.onProgres(bytesWritten
                    + done * Constants.SINGLE_FILEPART_MAXSIZE, baseUploadRequest.getSize());
            }

        } else if (!cancelUpload)
        {
            if ((bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE) > baseUploadRequest.getSize())
            {
                SDKLogUtil.e("more than 100%，it's a question write:"+bytesWritten+" at："+(done + 1)+" total write:"+(bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE)+" total size:"+baseUploadRequest.getSize()+" total slices："+
                    counts );
            } else
            {
                uploadCallBack.onProgres(bytesWritten
                    + done * Constants.SINGLE_FILEPART_MAXSIZE, baseUploadRequest.getSize());
            }
        }
    }

    /**
     * Reports only the first part failure, then sets cancelUpload, which ends the parts loop and
     * keeps later handler calls from reaching the callback.
     */
    private void uploadBypartsFailrue(Throwable e)
    {
        if (!cancelUpload)
        {
            uploadCallBack.onOperationFailure(fileId,
                e);
        }
        cancelUpload = true;
    }

    // 唯一上传url标识，值为文件标识_所有者ID
    @Deprecated
    private String getLocalUniqueUploadURLID()
    {

        // Used as the task ID for every aClient.put, so uploads with the same identity and owner
        // get the same ID.
        return baseUploadRequest.getPrimaryIdentity() + "_" + baseUploadRequest.getOwnerID();
    }
}
