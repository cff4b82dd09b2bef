/*
 * Uploads a local file or an input stream to a server upload URL, either as one PUT or as numbered
 * parts that are then committed, and resumes unfinished part uploads from a stored history record.
 * startUpload is the entry point: it either refreshes a recorded upload URL and asks the server
 * which parts it already holds, or calls preUpload, which learns whether the file already exists
 * or receives a new upload URL. initUrlAndFileCount then builds the HTTP client and the pending
 * part list. The loop in processuploadByparts sends the head of that list until done reaches
 * counts, then commits all parts. The loop and the response handlers share done, counts,
 * filepaths, mUploadUrl and the volatile cancel and stop flags, and results reach the caller
 * through UploadCallBackV2.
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 文件上传类，支持多种方式的文件上传<br>
 * 1.从本地路径上传<br>
 * 2.从输入流上传
 */
public class FileSmartUploadV3
{
    
    private static final String TAG = "FileSmartUploadV3";
    
    /**
     * Server id of the file, taken from the history record or the pre-upload response; it is
     * passed to most callbacks and can still be null when a failure is reported before either
     * source is read.
     */
    private String fileId;
    
    /**
     * Part numbers still to send, as decimal strings in sending order; the head is the part being
     * put, and a successful put's handler removes it.
     */
    private List<String> filepaths;
    
    /**
     * HTTP client bound to the upload URL's port, built by initUrlAndFileCount; it must exist
     * before any put.
     */
    private AsyncHttpClient aClient;
    
    /**
     * Parts counted as finished; the part loop commits when it equals counts, and
     * uploadBypartsProgress multiplies it by the part size to place the current part's bytes
     * within the whole file.
     */
    private int done = 0;
    
    /**
     * Total number of parts: the file size divided by SINGLE_FILEPART_MAXSIZE, rounded up.
     */
    private int counts;
    
    private Boolean isExcuting;
    
    /**
     * Bytes treated as already on the server when resuming, set from the pending list by
     * continueUploadNotFinishedPart.
     */
    private long mProgressDone;
    
    /**
     * Set when a resumed part upload starts in fileContinueUpload; read by uploadBypartsProgress.
     */
    private Boolean mContinueUpload = false;
    
    /**
     * Bytes of the stream to upload read or skipped so far by the part puts.
     */
    private long streamPosition = 0;
    
    /**
     * Current upload URL, refreshed on resume and after 403 responses; it is the base for every
     * part put and for the commit.
     */
    private String mUploadUrl;
    
    /**
     * Set by cancelPartsUpload and volatile, so the part loop and response handlers see a change
     * made on another thread. Once it is set, failure callbacks are suppressed and the loop ends
     * at its next check.
     */
    private volatile boolean cancelUpload = false;
    
    /**
     * Set by stopUpload; the part loop reports onUploadStoped at its next pass, the handlers
     * answer isNotStoped with false, and failure callbacks are suppressed.
     */
    private volatile boolean stopedUpload = false;
    
    /**
     * Cleared by processFailure and by the put failure handlers; the part loop tests it before
     * each pass and ends once it is false.
     */
    private boolean noExcepton = true;
    
    private FileClientV2 fClient = FileClientV2.getInstance();
    
    private BaseUploadRequest baseUploadRequest;
    
    private UploadCallBackV2 uploadCallBack;
    
    /**
     * Pre-upload response, null until preUpload gets a 200 or 201. processonSuccess prefers its
     * file id, and 403 handling uses its file id and URL to refresh the upload URL.
     */
    private FilePreUploadResponseV2 fResponse;
    
    /**
     * Parts the server reports as stored for the resumed URL; continueUploadNotFinishedPart drops
     * these from the pending list.
     */
    private FileAllPartInfoResponse fileAllPartInfoResponse;
    
    /**
     * Leaves the request and callback null; both must be set through the setters before
     * startUpload, which uses them at once.
     */
    public FileSmartUploadV3()
    {
        super();
    }
    
    /**
     * Binds a local-file request, which takes the part path when it is larger than one part.
     */
    public FileSmartUploadV3(FileSmartUploadRequestV2 fileuploadrequest,
        UploadCallBackV2 uploadCallBackAdatpter)
    {
        this.baseUploadRequest = fileuploadrequest;
        this.uploadCallBack = uploadCallBackAdatpter;
    }
    
    /**
     * Binds a stream request; a fresh stream upload goes out as one PUT, and only a resumed one is
     * sent in parts.
     */
    public FileSmartUploadV3(StreamUploadRequestV2 streamuploadrequest,
        UploadCallBackV2 uploadCallBackAdatpter)
    {
        this.baseUploadRequest = streamuploadrequest;
        this.uploadCallBack = uploadCallBackAdatpter;
    }
    
    /**
     * 设置上传任务
     * 
     * @param fileuploadrequest
     */
    public void setUploadRequest(FileSmartUploadRequestV2 fileuploadrequest)
    {
        this.baseUploadRequest = fileuploadrequest;
    }
    
    /**
     * 设置上传任务
     * 
     * @param streamuploadrequest
     */
    public void setUploadRequest(StreamUploadRequestV2 streamuploadrequest)
    {
        this.baseUploadRequest = streamuploadrequest;
    }
    
    /**
     * Any subtype is accepted here, but the upload methods handle only FileSmartUploadRequestV2
     * and StreamUploadRequestV2 and throw for any other.
     */
    public void setUploadRequest(BaseUploadRequest baseUploadRequest)
    {
        
        this.baseUploadRequest = baseUploadRequest;
    }
    
    public void setUploadCallBack(UploadCallBackV2 uploadCallback)
    {
        this.uploadCallBack = uploadCallback;
    }
    
    /**
     * 分片上传流程方法
     */
    private void processuploadByparts()
    {
        // Each pass either sends the pending head part or, once done equals counts, commits and
        // ends. The non-short-circuit & evaluates all three conditions, and the loop also ends on
        // a failure (noExcepton false) or a cancel. Example with counts 3: the passes with done 0,
        // 1 and 2 each put the head of filepaths, and the pass with done 3 sends the commit.
        while (done <= counts & noExcepton & !cancelUpload)
        {
            // Stop is checked only at the top of a pass, not while a part is being put.
            if (stopedUpload)
            {
                uploadCallBack.onUploadStoped();
                return;
            }
            if (done == counts)
            {
                try
                {
                    // The commit lists every part number from 1 to counts, including parts stored
                    // in an earlier session.
                    List<String> listRequest = new ArrayList<String>();
                    for (int i = 1; i <= counts; i++)
                    {
                        listRequest.add(i + "");
                    }
                    boolean finish =
                        fClient.finsheUploadFileEveryParts(listRequest,
                            mUploadUrl,
                            baseUploadRequest.getAuthorization());
                    // 服务器确认所有分片完成后，通知上传成功
                    if (finish)
                    {
                        processonSuccess(null);
                    }
                    else
                    {
                        processFailure(new ClientException("finish upload parts fail"));
                    }
                }
                catch (ClientException e)
                {
                    processFailure(e);
                }
                break;
            }
            else
            {
                // The next pass sends whatever is then at the head of filepaths. A put that
                // returns false does not advance done, so another pass is made unless a handler
                // has cleared noExcepton.
                boolean knetworkis = uploadFileInPart(filepaths,
                    mUploadUrl,
                    baseUploadRequest.getAuthorization(),
                    null);
                if (knetworkis)
                {
                    done = done + 1;
                }
            }
        }
    }
    
    /**
     * 一次性上传流程方法
     */
    private void processuploadBytotal()
    {
        try
        {
            // One PUT of the whole file or stream to mUploadUrl; the outcome comes back through
            // the handler below, since this call returns nothing.
            uploadFileInToltall(fResponse.getFileId(), mUploadUrl,
                new AsyncHttpResponseHandler()
                {
                    @Override
                    public void onStart()
                    {
                        // called before request is started
                        if (!cancelUpload)
                        {
                            SDKLogUtil.d(TAG, "file is start upload by total");
                        }
                    }
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                        byte[] responseBody)
                    {
                        // A success that arrives after a cancel is ignored, and a ClientException
                        // from the success callback is only printed.
                        if (!cancelUpload)
                        {
                            try
                            {
                                processonSuccess(null);
                            }
                            catch (ClientException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                        byte[] responseBody, Throwable error)
                    {
                        SDKLogUtil.e("total upload fail:" + error.getMessage());
                        // Failures during a cancel or stop are logged but not passed on, so the
                        // caller sees only the cancel or stop callbacks.
                        if (cancelUpload || stopedUpload)
                        {
                            return;
                        }
                        uploadCallBack.onOperationFailure(fileId,
                            new ClientException(statusCode, error));
                    }
                    
                    @Override
                    public void onProgress(int bytesWritten, int totalSize)
                    {
                        // Whole-upload progress is forwarded as the handler gives it, without the
                        // part offset that uploadBypartsProgress adds.
                        if (!cancelUpload)
                        {
                            uploadCallBack.onProgres(bytesWritten, totalSize);
                        }
                    }
                    
                    @Override
                    public void onTaskStoped()
                    {
                        uploadCallBack.onUploadStoped();
                    }
                    
                    @Override
                    public boolean isNotStoped()
                    {
                        return !stopedUpload;
                    }
                });
        }
        catch (ClientException e)
        {
            // Errors thrown while starting the put follow the same rule as handler failures: they
            // are logged, and reported only when neither cancel nor stop is set.
            SDKLogUtil.e("total upload fail:" + e.getMessage());
            if (cancelUpload || stopedUpload)
            {
                return;
            }
            uploadCallBack.onOperationFailure(fileId, e);
        }
        catch (IOException e)
        {
            SDKLogUtil.e("total upload fail:" + e.getMessage());
            if (cancelUpload || stopedUpload)
            {
                return;
            }
            uploadCallBack.onOperationFailure(fileId, e);
        }
    }
    
    /**
     * 文件上传失败处理方法
     * 
     * @param e
     */
    private void processFailure(final Exception e)
    {
        // A null exception is ignored. Otherwise noExcepton is cleared first, so the part loop
        // ends even when cancel or stop suppresses the failure callback.
        if (e != null)
        {
            noExcepton = false;
            SDKLogUtil.e("file upload fail:" + e.getMessage());
            if (cancelUpload || stopedUpload)
            {
                return;
            }
            uploadCallBack.onOperationFailure(fileId, e);
        }
    }
    
    /**
     * 上传成功的处理方法
     * 
     * @param fileuploadResponse
     * @throws ClientException
     */
    private void processonSuccess(FilePreUploadResponseV2 fileuploadResponse)
        throws ClientException
    {
        // Reports size of size before success, so the caller's progress ends at 100% whatever the
        // handlers last reported.
        uploadCallBack.onProgres(baseUploadRequest.getSize(),
            baseUploadRequest.getSize());
        // On a resumed upload fResponse can be null, and fileId then keeps the value read from the
        // history record; otherwise the response's fileId is used, or its id when fileId is
        // absent.
        if (fResponse != null)
        {
            fileId =
                (fResponse.getFileId() != null) ? fResponse.getFileId()
                    : fResponse.getId();
        }
        uploadCallBack.onSuccess(fileId,
            baseUploadRequest.getOwnerID(),
            fileuploadResponse);
    }
    
    /**
     * 获取新的上传URL
     * 
     * @param fileID
     * @param uploadURL
     * @return 新的URL
     * @throws ClientException
     */
    private String getNewUploadUrl(String fileID, String uploadURL)
        throws ClientException
    {
        // Asks the server to renew the given upload URL for the owner and file. A failure throws
        // ClientException, which startUpload uses to judge whether a recorded URL still works; on
        // success the callback receives the whole response.
        UploadUrlRefreshRequest urlreq = new UploadUrlRefreshRequest();
        urlreq.setUploadUrl(uploadURL);
        UploadUrlRefreshResponse noUploadUrl =
            fClient.refreshUploadURL(baseUploadRequest.getOwnerID(),
                fileID,
                urlreq,
                baseUploadRequest.getAuthorization());
        uploadCallBack.onSuccessRefreshUploadPath(noUploadUrl);
        return noUploadUrl.getUploadUrl();
    }
    
    /**
     * 上传启动方法
     */
    public void startUpload()
    {
        // 上传开始回调
        uploadCallBack.onStart();
        // 获取上传历史记录信息，包含文件存在性
        if (uploadCallBack.isHistoryRecordExist())
        {
            // Resume path: the recorded file id is looked up by the request's primary identity,
            // and the recorded upload URL by that file id.
            fileId =
                uploadCallBack.getFileIdByIdentity(baseUploadRequest.getPrimaryIdentity());
            mUploadUrl = uploadCallBack.getUploadUrlByFileId(fileId);
            try
            {
                // 测试该句柄是否有效
                mUploadUrl = getNewUploadUrl(fileId, mUploadUrl);
                try
                {
                    // Asks which parts the server already holds for the refreshed URL. A null
                    // answer, a null part list or a ClientException falls back to a fresh
                    // pre-upload.
                    fileAllPartInfoResponse =
                        fClient.getFilePartsInfoNotFinished(mUploadUrl,
                            baseUploadRequest.getAuthorization());
                    if (fileAllPartInfoResponse == null
                        || fileAllPartInfoResponse.getParts() == null)
                    {
                        //当有记录但是其不能自动续传的时候，重新预上传
                        preUpload();
                        return;
                    }
                    // Rebuilds the pending list as 1..counts; continueUploadNotFinishedPart then
                    // removes the parts the server already has.
                    filepaths = new ArrayList<String>();
                    try
                    {
                        // 上传分片
                        initUrlAndFileCount(mUploadUrl, filepaths);
                        continueUploadNotFinishedPart();
                        
                    }
                    catch (ClientException e1)
                    {
                        // Errors while resuming the parts are wrapped with code 2002.
                        processFailure(new ClientException(2002,
                            e1));
                    }
                }
                catch (ClientException partsEx)
                {
                    // 获取分片信息失败，则重新预上传
                    preUpload();
                }
            }
            catch (ClientException urlException)
            {
                // 如果上传句柄刷新被拒绝，则用预上传结果重新获取
                if (urlException.getStatusCode() == 403 & fResponse != null)
                {
                    // A 403 on refresh is retried only when this instance already holds a
                    // pre-upload response, using that response's file id and URL. filepaths,
                    // counts and aClient are used as they stand, since none of them is rebuilt on
                    // this path.
                    try
                    {
                        mUploadUrl =
                            getNewUploadUrl(fResponse.getFileId(),
                                fResponse.getUploadUrl());
                        fileAllPartInfoResponse =
                            fClient.getFilePartsInfoNotFinished(mUploadUrl,
                                baseUploadRequest.getAuthorization());
                        continueUploadNotFinishedPart();
                    }
                    catch (ClientException ex)
                    {
                        SDKLogUtil.e("file splice upload fail:"
                            + ex.getMessage());
                        processFailure(ex);
                    }
                }
                else
                {
                    // Any other refresh failure, or a 403 with no pre-upload response, ends the
                    // upload with code 908 wrapping the cause.
                    SDKLogUtil.e("get slice info:"
                        + urlException.getMessage());
                    processFailure(new ClientException(908,
                        urlException));
                }
            }
            catch (MalformedURLException urlException2)
            {
                // A recorded URL that java.net.URL cannot parse also ends the upload with code
                // 908.
                SDKLogUtil.e("port resolve exception:"
                    + urlException2.getMessage());
                processFailure(new ClientException(908,
                    urlException2));
            }
        }
        //没有历史记录则需要计算文件校验，或者对文件校验进行赋值
        else
        {
            // Without history, a pre-upload needs the file's identity, which is computed through
            // the callback when it is not yet available; if that computation fails the upload ends
            // with code 2001 and no request is sent.
            if (uploadCallBack.isIdentityAvaliable())
            {
                preUpload();
            }
            else
            {
                boolean isSuccess = uploadCallBack.computeIdentity();
                if (isSuccess)
                {
                    preUpload();
                }
                else
                {
                    processFailure(new ClientException(2001,
                        "compute error!"));
                }
            }
        }
    }
    
    /**
     * 初始化分片总数与HttpClient
     * 
     * @param uploadURL
     * @param partList
     * @throws ClientException
     */
    private void initUrlAndFileCount(String uploadURL, List<String> partList)
        throws ClientException, MalformedURLException
    {
        // getPort returns -1 when the URL names no port, and that value reaches the client
        // unchanged. The prefix test is case-sensitive, so only a lower-case "https" selects the
        // three-argument constructor.
        URL myURL = new URL(uploadURL);
        int port = myURL.getPort();
        if (uploadURL.startsWith("https"))
        {
            aClient = new AsyncHttpClient(true, 80, port);
        }
        else
        {
            aClient = new AsyncHttpClient(port);
        }
        // Rounds up in double arithmetic: a size of 2.5 part sizes gives 3 parts, exactly one part
        // size gives 1, and size 0 gives 0 parts and an empty list.
        counts =
            (int) Math.ceil((double) baseUploadRequest.getSize()
                / Constants.SINGLE_FILEPART_MAXSIZE);
        // Part numbers start at 1 and are stored as strings, matching the URL suffix and the
        // server part ids compared in continueUploadNotFinishedPart.
        for (int i = 1; i <= counts; i++)
        {
            partList.add(i + "");
        }
    }
    
    private void printFinishedPartInfo(List<FileSinglePartInfo> finishedList)
    {
        for (int i = 0; i < finishedList.size(); i++)
        {
            Log.i("FileSinglePartInfo:", finishedList.get(i).toString());
        }
    }
    
    /**
     * 重新分析之前上传好的内容
     * 
     * @throws ClientException
     */
    private void continueUploadNotFinishedPart()
        throws ClientException
    {
        // 删除已经上传好的内容
        List<FileSinglePartInfo> finishedList = fileAllPartInfoResponse.getParts();
        // After the pending list is trimmed, mProgressDone becomes the size when nothing is
        // pending, else (counts - pending) part sizes. For example, counts 5 with [3, 4, 5]
        // pending gives 2 part sizes. fileContinueUpload then either commits or restarts the loop.
        printFinishedPartInfo(finishedList);
        // The re-added index is the highest part number removed from the pending list. For
        // example, with counts 5 and parts 1, 2, 3 reported, the loop leaves filepaths as [4, 5]
        // with done 3, and this call turns that into [3, 4, 5] with done 2. When nothing was
        // removed, no part is re-added.
        int lastIndex = 0;
        // Matching is by string, so each server part id is turned into text first. i is stepped
        // back after a removal so the element that slid into slot i is still checked, and the
        // inner break removes a pending entry only once even when the server lists a part twice.
        for (int i = 0; i < filepaths.size(); i++)
        {
            for (int j = 0; j < finishedList.size(); j++)
            {
                if (filepaths.get(i)
                    .equals(finishedList.get(j).getPartId() + ""))
                {
                    SDKLogUtil.i("deleted slice content" + (filepaths.get(i)));
                    lastIndex = Math.max(lastIndex, Integer.parseInt(filepaths.get(i)));
                    filepaths.remove(i);
                    done = done + 1;
                    i--;
                    break;
                }
            }
        }
        //把最后一片加进去
        if (lastIndex > 0)
        {
            addLastPartToContinueList(lastIndex);
        }
        // 计算已完成的进度
        mProgressDone =
            (filepaths.size() == 0) ? baseUploadRequest.getSize()
                : (counts - filepaths.size()) * Constants.SINGLE_FILEPART_MAXSIZE;
        // 续传调用
        fileContinueUpload(null);
    }
    
    /**
     * Inserts the part at the head so it is sent first, and lowers done by one so done stays equal
     * to counts minus the pending count; uploadBypartsProgress uses done to place the part's
     * bytes.
     */
    private void addLastPartToContinueList(int index)
    {
        // 将最后一个已上传的分片重新加入到继续上传的List中
        filepaths.add(0, "" + index);
        done = done - 1;
    }
    
    /**
     * 预上传方法
     */
    private void preUpload()
    {
        try
        {
            // The pre-upload sends the parent, name, size and both identities. Status 201 means
            // the server already holds the file, and 200 means an upload URL was issued.
            FilePreUploadRequestV2 filePreUploadRequest =
                new FilePreUploadRequestV2();
            filePreUploadRequest.setParent(baseUploadRequest.getParentId());
            filePreUploadRequest.setName(baseUploadRequest.getFileName());
            filePreUploadRequest.setSize(baseUploadRequest.getSize());
            filePreUploadRequest.setMd5(baseUploadRequest.getPrimaryIdentity());
            filePreUploadRequest.setBlockMD5(baseUploadRequest.getExtenalIdentity());
            HttpResult httpResult =
                fClient.filePreUploadRequst(baseUploadRequest.getOwnerID(),
                    baseUploadRequest.getAuthorization(),
                    filePreUploadRequest);
            // 文件已存在，不需要上传
            if (httpResult.getHttpStatus() != null
                && httpResult.getHttpStatus().equals("201"))
            {
                // The file is already stored, so no bytes are sent and only onServerExists is
                // called, not onSuccess.
                fResponse =
                    JSONUtil.stringToObject(httpResult.getResponseBody(),
                        FilePreUploadResponseV2.class);
                fileId =
                    (fResponse.getFileId() != null) ? fResponse.getFileId()
                        : fResponse.getId();
                uploadCallBack.onServerExists(fileId,
                    baseUploadRequest.getOwnerID(),
                    fResponse);
            }
            // 上传可以开始
            else if (httpResult.getHttpStatus() != null
                && httpResult.getHttpStatus().equals("200"))
            {
                // For a 200, the callback sees the response before fileId is derived; then the
                // URL, client and part list are built and the upload method is chosen. Any other
                // status, or no status, returns without a callback.
                fResponse =
                    JSONUtil.stringToObject(httpResult.getResponseBody(),
                        FilePreUploadResponseV2.class);
                uploadCallBack.onPreUploadSuccess(fResponse,
                    baseUploadRequest.getPrimaryIdentity(),
                    baseUploadRequest.getFilePath());
                fileId =
                    (fResponse.getFileId() != null) ? fResponse.getFileId()
                        : fResponse.getId();
                mUploadUrl = fResponse.getUploadUrl();
                filepaths = new ArrayList<String>();
                initUrlAndFileCount(mUploadUrl, filepaths);
                // 选择上传方式上传
                chooseBestWayUpload();
            }
        }
        catch (MalformedURLException urlExcetpion)
        {
            // An upload URL that java.net.URL cannot parse ends the upload with code 908.
            SDKLogUtil.e("port resolve error:" + urlExcetpion.getMessage());
            processFailure(new ClientException(908,
                urlExcetpion));
        }
        catch (ClientException httpExcetpion)
        {
            SDKLogUtil.e("file preupload error:" + httpExcetpion.getMessage());
            // Every other pre-upload error is wrapped in a new ClientException, including errors
            // thrown by the chosen upload method.
            processFailure(new ClientException(httpExcetpion));
        }
    }
    
    /**
     * Commits or resumes once the pending list has been trimmed; a non-null URL, as passed after a
     * 403 refresh, first replaces mUploadUrl.
     */
    private void fileContinueUpload(String newUploadURL)
    {
        if (newUploadURL != null)
        {
            mUploadUrl = newUploadURL;
        }
        // With nothing pending, every part is already stored and only the commit for 1..counts is
        // sent. Here success follows whenever that call returns without throwing.
        if (filepaths == null || filepaths.size() == 0)
        {
            List<String> listRequest = new ArrayList<String>();
            for (int i = 1; i <= counts; i++)
            {
                listRequest.add(i + "");
            }
            try
            {
                fClient.finsheUploadFileEveryParts(listRequest,
                    mUploadUrl,
                    baseUploadRequest.getAuthorization());
                processonSuccess(null);
            }
            catch (ClientException e)
            {
                SDKLogUtil.e("file continue upload end fail:" + e.getMessage());
                processFailure(e);
            }
        }
        else
        {
            // Marks the upload as a resumed part upload for uploadBypartsProgress, then restarts
            // the loop from the current done.
            mContinueUpload = true;
            processuploadByparts();
        }
    }
    
    /**
     * 取消分片上传
     */
    public void cancelPartsUpload()
    {
        // The flag is set before anything else, so from here the part loop, the handlers and
        // processFailure stop reporting failures.
        cancelUpload = true;
        uploadCallBack.onCancleUpload(fileId, baseUploadRequest.getOwnerID());
        // The server-side cancel is sent only for uploads larger than one part that have a URL,
        // parent and authorization. The non-short-circuit & calls every getter even after an
        // earlier test fails.
        try
        {
            //当前只有多片文件有删除操作
            if ((mUploadUrl != null)
                & (baseUploadRequest.getParentId() != null) & (fClient != null)
                & (baseUploadRequest.getAuthorization() != null)
                & (baseUploadRequest.getSize() > Constants.SINGLE_FILEPART_MAXSIZE))
            {
                CancleFileUploadByPartsResponse cancleresponse =
                    fClient.cancleFileUploadByMutiPart(mUploadUrl,
                        baseUploadRequest.getAuthorization());
                if (cancleresponse != null)
                {
                    // Since cancelUpload is set, this only clears noExcepton and logs; the caller
                    // gets onCancleSuccess, not a failure callback.
                    processFailure(new Exception("canceld", null));
                    uploadCallBack.onCancleSuccess(fileId,
                        baseUploadRequest.getOwnerID());
                }
            }
        }
        catch (ClientException cancleEx)
        {
            // A failed server cancel reports onCancleFail; the processFailure call that follows
            // also suppresses the failure callback.
            uploadCallBack.onCancleFail(fileId, baseUploadRequest.getOwnerID());
            if (cancleEx != null)
            {
                SDKLogUtil.e("cancel slice upload error:" + cancleEx.getMessage());
                processFailure(cancleEx);
            }
        }
    }
    
    /**
     * Only sets the flag. The part loop reports the stop at its next pass, and the handlers return
     * false from isNotStoped.
     */
    public void stopUpload()
    {
        stopedUpload = true;
    }
    
    /**
     * 根据文件大小来选择要用的上传方式，超过阈值就用分片
     * @throws ClientException 
     */
    private void chooseBestWayUpload()
        throws ClientException
    {
        // 流上传不使用分片
        if ((baseUploadRequest.getSize() > Constants.SINGLE_FILEPART_MAXSIZE)
            && !(baseUploadRequest instanceof StreamUploadRequestV2))
        {
            // Parts are used only for local files strictly larger than one part; a file of exactly
            // SINGLE_FILEPART_MAXSIZE bytes, and every stream, goes out as one PUT. preUpload sets
            // filepaths before calling this.
            if (filepaths != null)
            {
                processuploadByparts();
            }
        }
        else
        {
            processuploadBytotal();
        }
    }
    
    /**
     * 对文件按照分片进行上传<br>
     * 本地路径上传与流上传在此做相同处理
     */
    private boolean uploadFileInPart(final List<String> filepaths,
        String uploadURL, String authorization,
        ResponseHandlerInterface responseHandlerInterface)
    {
        // The method returns the result of aClient.put, and the part loop counts the part as done
        // only when that result is true.
        boolean noImages = true;
        // 本地文件分片上传
        if (baseUploadRequest instanceof FileSmartUploadRequestV2)
        {
            // The head part number and the part count go into the params with the file, and the
            // URL ends with the suffix plus that part number.
            RequestParams rParams = new RequestParams();
            String addedfile =
                Constants.FILE_UPLOADFILE_BYPARTS_URL_SUFFIX + filepaths.get(0);
            rParams.put(Integer.parseInt(filepaths.get(0)),
                counts,
                new File(baseUploadRequest.getFilePath()));
            SDKLogUtil.i("in slice，put ：" + filepaths.get(0) + " slices");
            uploadCallBack.onBeginUploadPartByIndex(fileId, filepaths.get(0));
            noImages =
                aClient.put(getLocalUniqueUploadURLID(), uploadURL
                    + addedfile, rParams, new AsyncHttpResponseHandler()
                {
                    
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                        byte[] responseBody)
                    {
                        // The head is removed only after the callback, so
                        // onFinishUploadPartByIndex still names the part that finished.
                        uploadCallBack.onFinishUploadPartByIndex(fileId,
                            filepaths.get(0));
                        // 成功上传后进行移除
                        filepaths.remove(0);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                        byte[] responseBody, Throwable error)
                    {
                        // A 403 leads to a URL refresh, from the pre-upload response when present,
                        // else from the history record; fileContinueUpload then resumes the loop
                        // with the new URL. When neither source exists, or the refresh fails, the
                        // failure is reported and noExcepton is cleared.
                        if (statusCode == 403)
                        {
                            try
                            {
                                if (fResponse != null)
                                {
                                    String uploadUrl =
                                        getNewUploadUrl(fResponse.getFileId(),
                                            fResponse.getUploadUrl());
                                    fileContinueUpload(uploadUrl);
                                }
                                // 历史记录存在时
                                else if (uploadCallBack.isHistoryRecordExist())
                                {
                                    fileId =
                                        uploadCallBack.getFileIdByIdentity(baseUploadRequest.getPrimaryIdentity());
                                    mUploadUrl =
                                        uploadCallBack.getUploadUrlByFileId(fileId);
                                    mUploadUrl =
                                        getNewUploadUrl(fileId, mUploadUrl);
                                    fileContinueUpload(mUploadUrl);
                                }
                                // 续传也不行
                                else
                                {
                                    SDKLogUtil.e("file slice upload fail:"
                                        + error.getMessage());
                                    SDKLogUtil.e(TAG, error.getMessage());
                                    if (!cancelUpload && !stopedUpload)
                                    {
                                        uploadCallBack.onOperationFailure(fileId,
                                            new ClientException(error));
                                    }
                                    else
                                    {
                                        SDKLogUtil.e(TAG, error.getMessage());
                                    }
                                    noExcepton = false;
                                }
                            }
                            catch (ClientException refreshException)
                            {
                                SDKLogUtil.e("file slice upload fail:"
                                    + error.getMessage());
                                SDKLogUtil.e(TAG, refreshException.getMessage());
                                if (!cancelUpload && !stopedUpload)
                                {
                                    uploadCallBack.onOperationFailure(fileId,
                                        new ClientException(refreshException));
                                }
                                else
                                {
                                    SDKLogUtil.e(TAG,
                                        refreshException.getMessage());
                                }
                                noExcepton = false;
                            }
                        }
                        else
                        {
                            // Any other status fails the upload. The failure reaches the caller
                            // only when neither cancel nor stop is set, but noExcepton is cleared
                            // in both cases.
                            SDKLogUtil.e("file slice upload fail:"
                                + error.getMessage());
                            SDKLogUtil.e(TAG, error.getMessage());
                            if (!cancelUpload && !stopedUpload)
                            {
                                uploadCallBack.onOperationFailure(fileId,
                                    new ClientException(error));
                            }
                            else
                            {
                                SDKLogUtil.e(TAG, error.getMessage());
                            }
                            noExcepton = false;
                        }
                    }
                    
                    @Override
                    public void onProgress(int bytesWritten, int totalSize)
                    {
                        try
                        {
                            // Handler progress counts bytes within one part, and
                            // uploadBypartsProgress adds the parts already done; a ClientException
                            // there is only printed.
                            uploadBypartsProgress(bytesWritten, totalSize);
                        }
                        catch (ClientException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public boolean isNotStoped()
                    {
                        return !stopedUpload;
                    }
                    
                    @Override
                    public void onTaskStoped()
                    {
                        uploadCallBack.onUploadStoped();
                    }
                });
        }
        else if (baseUploadRequest instanceof StreamUploadRequestV2)
        {
            RequestParams rParams = new RequestParams();
            String addedstream =
                Constants.FILE_UPLOADFILE_BYPARTS_URL_SUFFIX + filepaths.get(0);
            // Each part number sends its own slice of the stream: the stream goes on from where
            // the last part ended to the part's start, and at most one part's size is read.
            byte[] part;
            int read = 0;
            try
            {
                InputStream resource = baseUploadRequest.getResouce();
                // Part n starts at (n - 1) part sizes; for example, part 3 starts at 2 part sizes.
                long partStart =
                    (Integer.parseInt(filepaths.get(0)) - 1) * Constants.SINGLE_FILEPART_MAXSIZE;
                // Starting at 1 lets the first test pass, and a skip that returns 0 ends the loop
                // instead of repeating. The stream is never rewound, so each slice lines up only
                // when parts are sent in rising order.
                long skipped = 1;
                while (streamPosition < partStart && skipped > 0)
                {
                    skipped = resource.skip(partStart - streamPosition);
                    streamPosition += skipped;
                }
                // The last part is shorter: for a size of 2.5 part sizes, part 3 gets a buffer of
                // half a part size.
                part = new byte[(int) Math.min(Constants.SINGLE_FILEPART_MAXSIZE,
                    baseUploadRequest.getSize() - partStart)];
                int n = 0;
                // read can return fewer bytes than asked, so the loop keeps filling until the
                // buffer is full or the stream ends. Only the bytes read are sent and added to
                // streamPosition.
                while (read < part.length && (n = resource.read(part, read, part.length - read)) != -1)
                {
                    read += n;
                }
                streamPosition += read;
            }
            catch (Exception e)
            {
                // Any skip or read error fails the upload at once and returns false, so done is
                // not advanced.
                uploadCallBack.onOperationFailure(fileId, new ClientException(e));
                noExcepton = false;
                return false;
            }
            // The slice is put under the key "image", as in the whole-stream PUT.
            rParams.put("image", new ByteArrayInputStream(part, 0, read));
            SDKLogUtil.i("in slices ,put ：" + filepaths.get(0) + " slice");
            noImages =
                aClient.put(getLocalUniqueUploadURLID(), uploadURL
                    + addedstream, rParams, new AsyncHttpResponseHandler()
                {
                    
                    // Unlike the file branch, stream parts raise no begin or finish part
                    // callbacks, and a 403 gets no URL refresh.
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                        byte[] responseBody)
                    {
                        // 成功上传后进行移除
                        filepaths.remove(0);
                    }
                    
                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                        byte[] responseBody, Throwable error)
                    {
                        SDKLogUtil.e("file slice upload fail:"
                            + error.getMessage());
                        SDKLogUtil.e(TAG, error.getMessage());
                        if (!cancelUpload && !stopedUpload)
                        {
                            uploadCallBack.onOperationFailure(fileId,
                                new ClientException(error));
                        }
                        else
                        {
                            SDKLogUtil.e(TAG, error.getMessage());
                        }
                        noExcepton = false;
                    }
                    
                    @Override
                    public void onProgress(int bytesWritten, int totalSize)
                    {
                        try
                        {
                            uploadBypartsProgress(bytesWritten, totalSize);
                        }
                        catch (ClientException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    
                    @Override
                    public boolean isNotStoped()
                    {
                        return !stopedUpload;
                    }
                    
                    @Override
                    public void onTaskStoped()
                    {
                        uploadCallBack.onUploadStoped();
                    }
                });
            
        }
        else
        {
            // Any other request type ends here with an unchecked exception, which the part loop
            // does not catch.
            throw new RuntimeException("current upload request is not right!");
        }
        return noImages;
    }
    
    /**
     * 标准上传方法，不支持分片与断点续传
     */
    private void uploadFileInToltall(String fileID, String uploadURL,
        ResponseHandlerInterface responseHandlerInterface)
        throws ClientException, IOException
    {
        // For a whole-file PUT, a local file goes under the file id as key and a stream under
        // "image"; aClient must already be built by initUrlAndFileCount.
        if (baseUploadRequest instanceof FileSmartUploadRequestV2)
        {
            RequestParams rParams = new RequestParams();
            rParams.put(fileID, new File(baseUploadRequest.getFilePath()));
            aClient.put(getLocalUniqueUploadURLID(),
                uploadURL,
                rParams,
                responseHandlerInterface);
        }
        else if (baseUploadRequest instanceof StreamUploadRequestV2)
        {
            RequestParams rParams = new RequestParams();
            
            rParams.put("image", baseUploadRequest.getResouce());
            aClient.put(getLocalUniqueUploadURLID(),
                uploadURL,
                rParams,
                responseHandlerInterface);
        }
        else
        {
            // Unlike the part path, an unknown request type here throws ClientException, which
            // processuploadBytotal reports as a failure.
            throw new ClientException("current upload request is not right!");
        }
    }
    
    /**
     * 分片上传中的进度监听处理方法
     * 
     * @param bytesWritten
     * @param totalSize
     */
    private void uploadBypartsProgress(int bytesWritten, int totalSize)
        throws ClientException
    {
        // Overall progress is the bytes of the current part plus done whole parts: with done 2 and
        // 100 bytes written, 2 part sizes plus 100 are reported. A sum above the file size is
        // logged and not reported, and nothing is reported after a cancel.
        if (mContinueUpload & !cancelUpload)
        {
            if (bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE > baseUploadRequest.getSize())
            {
                SDKLogUtil.e("more than 100%, it's a question,write:"
                    + bytesWritten + " slice：" + (done + 1) + "total write:"
                    + (bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE)
                    +

                    "total size:" + baseUploadRequest.getSize()
                    + "total slices：" + counts);
            }
            else
            {
                uploadCallBack.onProgres(bytesWritten + done
                    * Constants.SINGLE_FILEPART_MAXSIZE,
                    baseUploadRequest.getSize());
            }
        }
        else if (!cancelUpload)
        {
            // For the last part of a file of 2.5 part sizes, done is 2 and the part holds half a
            // part size, so the sum reaches the size exactly when that part is fully written.
            if (bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE > baseUploadRequest.getSize())
            {
                SDKLogUtil.e("more than 100%，it's a question write:"
                    + bytesWritten + " at：" + (done + 1) + " total write:"
                    + (bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE)
                    + " total size:" + baseUploadRequest.getSize()
                    + " total slices：" + counts);
            }
            else
            {
                uploadCallBack.onProgres(bytesWritten + done
                    * Constants.SINGLE_FILEPART_MAXSIZE,
                    baseUploadRequest.getSize());
            }
        }
    }
    
    /**
     * 获取本地唯一上传文件URL的标识
     */
    @Deprecated
    private String getLocalUniqueUploadURLID()
    {
        // Every put passes this key: the primary identity and the owner id joined by an
        // underscore, so identity abc and owner 7 give abc_7.
        return baseUploadRequest.getPrimaryIdentity() + "_"
            + baseUploadRequest.getOwnerID();
    }
    
}
