/*
 * Uploads a local file or an input stream to the server, either in one request or as numbered
 * parts, and keeps a resume record in SharedPreferences so an interrupted parts upload can
 * continue later. excute fires onStart and calls upload, which resets the run flags and looks for
 * a stored record under the sha1-plus-owner key. With no record, preUpload asks the server for an
 * upload URL; if the server already holds the content the run finishes at once, otherwise the code
 * picks a whole or a parts upload. With a record, it asks the server which parts it already has,
 * drops those from the pending list and continues. The fields done, counts, filepaths, uploadURL,
 * fResponse and cancelUpload are shared by the parts loop, the asynchronous response handlers and
 * cancelPartsUpload.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FilePreUploadRequest;
import com.huawei.sharedrive.sdk.android.model.request.FileSmartUploadRequest;
import com.huawei.sharedrive.sdk.android.model.request.StreamUploadRequest;
import com.huawei.sharedrive.sdk.android.model.response.CancleFileUploadByPartsResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileAllPartInfoResponse;
import com.huawei.sharedrive.sdk.android.model.response.FilePreUploadResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileSinglePartInfo;
import com.huawei.sharedrive.sdk.android.service.FileClient;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

// 该类主要实现功能:
// 文件或流的上传，sdk根据条件进行切片上传或整体上传
// 切片上传过程中把上传地址存储下来，用于断点续传

// 行为说明：
// 1. 内部调用upload方法，先检查是否有已存储的上传进度
// 2. 内部调用chooseBestWayUpload方法，判断是否为流或不超过单片最大大小的文件，如果是，则直接整体上传，否则上传切片

public class FileSmartUpload {
    // 定义上传类型
    private enum UploadType {
        /**
         * The two upload sources; every getter below switches on this value to choose between
         * fileUploadRequest and streamUploadRequest.
         */
        FILE, STREAM
    };

    /**
     * Set once by the constructor and never changed, so it always matches the one request object
     * that is non-null.
     */
    private UploadType uploadType;
    // 异步HTTP客户端
    private AsyncHttpClient aClient;
    // 上传回调
    private FileUploadCallBack uploadCallBack;
    // 续传标记
    private Boolean mContinueUpload;
    // 已完成切片的进度
    private long mProgressDone;
    // 文件上传请求
    private FileSmartUploadRequest fileUploadRequest;
    // 文件实体
    private File file;
    // 客户端实例
    private FileClient fClient = FileClient.getInstance();
    // 保存上传过片的进度
    private SharedPreferences sPreferences;

    // 流上传的request
    private StreamUploadRequest streamUploadRequest;

    // 用来存连续上传的list
    private List<String> listConitnue;
    // 待上传的切片编号
    private List<String> filepaths;

    /**
     * Set to true by upload() and to false by processFailure; the parts loop stops as soon as it
     * is false.
     */
    private boolean noExcepton;
    // 切片的数量,申明这个是为了不需要重新再算一遍
    private int counts;
    // 上传的地址
    private String uploadURL;
    // 预上传回应
    private FilePreUploadResponse fResponse;
    // 已上传切片的查询结果
    private FileAllPartInfoResponse fileAllPartInfoResponse;
    // 取消标记
    private volatile boolean cancelUpload;
    // 正在执行标志
    private Boolean isExcuting;
    // 已完成的个数
    private int done;

    /**
     * child:constructor【file】
     * 
     * @param fileuploadrequest
     *            : file upload request
     * @param uploadCallBackAdatpter
     *            the callback of upload
     */
    public FileSmartUpload(FileSmartUploadRequest fileuploadrequest,
            FileUploadCallBack uploadCallBackAdatpter) {
        // Only the file request is stored here; streamUploadRequest stays null, so the getters
        // must not be called with UploadType.STREAM on this instance.
        this.fileUploadRequest = fileuploadrequest;
        this.uploadType = UploadType.FILE;
        this.uploadCallBack = uploadCallBackAdatpter;
        // 共享存储用来存上传的进度
        sPreferences = fileuploadrequest.getContext().getSharedPreferences(
                Constants.SHAREPREFERENCES_NAME, Context.MODE_APPEND);
    }

    /**
     * child:constructor【stream】
     * 
     * @param streamuploadrequest
     *            : streamupload request
     * @param uploadCallBackAdatpter
     *            the callback of upload
     */
    public FileSmartUpload(StreamUploadRequest streamuploadrequest,
            FileUploadCallBack uploadCallBackAdatpter) {
        // Mirror of the file constructor: fileUploadRequest stays null, and uploadType STREAM
        // keeps every getter away from it.
        this.streamUploadRequest = streamuploadrequest;
        this.uploadType = UploadType.STREAM;
        this.uploadCallBack = uploadCallBackAdatpter;
        // 共享存储用来存上传的进度
        sPreferences = streamuploadrequest.getContext().getSharedPreferences(
                Constants.SHAREPREFERENCES_NAME, Context.MODE_APPEND);

    }

    /**
     * Upload Trigger: notify the start and begin uploading
     * 
     */
    public void excute() {
        // onStart is reported before any server call; the pre-upload and part queries in upload()
        // return their results directly, so they run on the calling thread up to the asynchronous
        // put requests.
        uploadCallBack.onStart();
        upload();
    }

    // 处理成功后回调
    private void processonSuccess() {
        // 去除sharepreference
        sPreferences.edit().remove(getLocalUniqueUploadURLID(uploadType))
                .commit();
        // 回调
        uploadCallBack.onProgres(getFileLength(uploadType),
                getFileLength(uploadType));
        // Reports fResponse.getFileID(); on a run resumed from a stored record fResponse is not
        // set by checkWehterUploadDone, so it can be null here.
        uploadCallBack.onSuccess(fResponse != null ? fResponse.getFileID()
                : null);
    }

    // 分片上传实现
    private void processupoadByparts() {
        // The three conditions use the non-short-circuit & operator, so all are evaluated on each
        // pass. Each pass sends the part at the head of filepaths; that head is removed only in
        // the request's onSuccess handler. With counts = 3, passes at done 0, 1 and 2 send parts,
        // and the pass at done == 3 merges and breaks.
        while (done <= counts & noExcepton & !cancelUpload) {
            // 完成所有片上传后，合并并删除sharepreference
            if (done == counts) {
                // The merge request always lists every part number from 1 to counts, including
                // parts that were already on the server before a resume.
                try {
                    List<String> listRequest = new ArrayList<String>();
                    for (int i = 1; i <= counts; i++) {
                        listRequest.add(String.valueOf(i));
                    }
                    // If the server answers false, the upload is reported as failed. The break
                    // below still ends the loop.
                    boolean finish = fClient.finsheUploadFileEveryParts(
                            listRequest, uploadURL,
                            getAuthorization(uploadType));
                    // The merge result decides between the success path, which clears the stored
                    // record, and a failure reported through processFailure.
                    if (finish) {
                        processonSuccess();
                    } else {
                        processFailure(new Exception("merge parts failed"));
                    }
                } catch (ClientException e) {
                    // After a merge exception, the failure is reported first and the server is
                    // then asked to cancel the multipart upload under the same URL and
                    // authorization.
                    processFailure(e);
                    try {
                        fClient.cancleFileUploadByMutiPart(uploadURL,
                                getAuthorization(uploadType));
                    } catch (ClientException e1) {
                        sPreferences
                                .edit()
                                .remove(getLocalUniqueUploadURLID(uploadType));
                    }
                    // Returning here skips the break and leaves the method without touching done.
                    return;
                }
                break;
            }
            // 上传下一片，发起成功则计数
            if (uploadFileInPart(filepaths, uploadURL,
                    getAuthorization(uploadType), null)) {
                // done counts requests that put reported as started, not parts confirmed by the
                // server; uploadBypartsProgress also uses it as the byte offset of the current
                // part.
                done++;
            }
        }
    }

    // 整体上传
    private void processuploadBytotal() {
        // Thin wrapper so the whole and the parts paths are both entered through a process* method
        // from chooseBestWayUpload.
        uploadByTotal();
    }

    // 服务器已有该文件，不用上传本地文件
    private void processAfterfinish() {
        // 去除sharedPreference
        sPreferences.edit().remove(getLocalUniqueUploadURLID(uploadType))
                .commit();
        // 回调
        uploadCallBack.onProgres(getFileLength(uploadType),
                getFileLength(uploadType));
        // Unlike processonSuccess, the ID comes from fResponse.getFile(), the file the server
        // already holds, since no upload URL or new file ID was used.
        uploadCallBack.onSuccess(fResponse != null ? fResponse.getFile()
                .getId() : null);
    }

    // 统一的失败处理
    private void processFailure(Exception e) {
        // A null exception changes nothing: no flag, log, record removal or callback.
        if (e != null) {
            // Clearing this flag is what ends the while loop in processupoadByparts after a
            // failure.
            noExcepton = false;
            SDKLogUtil.e("file upload error:" + e.getMessage());
            // 出错情况下，清除sharepreference
            sPreferences.edit().remove(getLocalUniqueUploadURLID(uploadType))
                    .commit();
            // 取消状态的话，不进行错误回调
            if (!cancelUpload) {
                // cancelPartsUpload sets cancelUpload before calling here, so its "canceld"
                // exception is logged and the record cleared, but onFailure is not called.
                uploadCallBack.onFailure(e);
            }
        }
    }

    /**
     * Upload Task : reset the state and continue a stored upload or start a
     * new one; files larger than the single part size are sliced
     * 
     */
    @SuppressLint("HandlerLeak")
    private void upload() {
        // Resetting all four flags lets the same instance run again through excute; done starts at
        // zero and a resume adds one for each part found on the server.
        done = 0;
        mContinueUpload = false;
        cancelUpload = false;
        noExcepton = true;
        // 先获取sharepreference 看看是否已经有上传进度
        checkWehterUploadDone();
    }

    // 检查是否有未完成的上传进度
    private void checkWehterUploadDone() {
        // The stored value has the form "<uploadURL>_<fileID>"; it is written after part 1 of a
        // multi-part file upload succeeds, under the key from getLocalUniqueUploadURLID.
        String urlAndfileID = sPreferences.getString(
                getLocalUniqueUploadURLID(uploadType), null);
        // 没有LocalUniqueUploadURLID,则预上传申请
        if (urlAndfileID == null) {
            preUpload();
            // 有urlandfileid的情况
        } else {
            // 获取这个文件的所有片的内容,放入等待上传的list中
            try {
                // 解析获取URL
                uploadURL = urlAndfileID.split("_")[0];
                // 获取端口
                URL url = new URL(uploadURL);
                // The URL is the text before the first "_" of the stored value;
                // java.net.URL.getPort returns -1 when the URL names no explicit port, and that
                // value is passed on as is.
                int port = url.getPort();
                // 根据上传地址的端口号实例化
                if (uploadURL.startsWith("https")) {
                    // https URLs use the three-argument constructor with the parsed port last; any
                    // other scheme passes only the port.
                    aClient = new AsyncHttpClient(false, 80, port);
                } else {
                    aClient = new AsyncHttpClient(port);
                }
                // 先算出所有的要传的片
                listConitnue = new ArrayList<String>();
                // Part count is the length divided by SINGLE_FILEPART_MAXSIZE, rounded up: a
                // length of 2.5 times that size gives ceil(2.5) = 3 parts, and a zero length gives
                // 0 parts.
                counts = (int) Math.ceil((double) getFileLength(uploadType)
                        / Constants.SINGLE_FILEPART_MAXSIZE);
                // Part numbers are 1-based decimal strings so they can be compared with
                // String.valueOf(getPartId()) from the server response.
                for (int i = 1; i <= counts; i++) {
                    listConitnue.add(String.valueOf(i));
                }
                // 查询所有已经完成片的内容
                fileAllPartInfoResponse = fClient
                        .getFilePartsInfoNotFinished(uploadURL,
                                getAuthorization(uploadType));
                // 没有切片信息的情况,重新预上传
                if (fileAllPartInfoResponse == null
                        || fileAllPartInfoResponse.getParts() == null) {
                    // Without part information the stored record is not used; preUpload starts a
                    // fresh upload and recomputes counts and filepaths itself.
                    preUpload();
                } else {
                    // 服务器上存在了已经存在的片
                    List<FileSinglePartInfo> finishedList = fileAllPartInfoResponse
                            .getParts();
                    // 把已经在服务器上存在的片从从本地去除
                    for (int i = 0; i < listConitnue.size(); i++) {
                        // For each local part number, the first matching server part removes it
                        // from listConitnue and adds one to done. The i-- keeps the element that
                        // shifts into index i from being skipped, and the break stops the search
                        // for that number. Example: local 1,2,3 and server parts 1,3 leave [2]
                        // with done = 2.
                        for (int j = 0; j < finishedList.size(); j++) {
                            if (listConitnue.get(i).equals(
                                    String.valueOf(finishedList.get(j)
                                            .getPartId()))) {
                                SDKLogUtil.i("deleted slice content"
                                        + listConitnue.get(i));
                                listConitnue.remove(i);
                                done++;
                                i--;
                                break;
                            }
                        }
                    }
                    // 把已完成切片的进度进行处理
                    mProgressDone = listConitnue.size() == 0 ? getFileLength(uploadType)
                            : (counts - listConitnue.size())
                                    * Constants.SINGLE_FILEPART_MAXSIZE;
                    // 把需要上传的切片赋值
                    filepaths = listConitnue;
                    // Before this call mProgressDone is set to the full length when nothing is
                    // left, otherwise to (counts - remaining) parts of SINGLE_FILEPART_MAXSIZE
                    // bytes, such as 2 parts for counts 3 with one left. Passing null keeps the
                    // current uploadURL, and an empty list goes straight to the merge.
                    fileContinueUpload(null);
                }
            } catch (MalformedURLException e) {
                SDKLogUtil.e("port resolve exception:" + e.getMessage());
                // A URL that cannot be parsed is reported as a ClientException with code 908.
                processFailure(new ClientException(908, e));
            } catch (ClientException e) {
                // 如果状态标记为403,则刷新上传令牌
                boolean is403 = ((e.getStatusCode() == 403) & (fResponse != null));
                // A token refresh is tried only on status 403 when fResponse is set, which needs
                // an earlier preUpload on this instance; otherwise the else branch clears the
                // record and fails.
                if (is403) {
                    try {
                        // refreshUploadToken returns JSON text whose "uploadURL" field replaces
                        // the current URL; the part query and trimming below repeat the try block
                        // with that URL, reusing the listConitnue and counts it already built.
                        String newuploadURL = fClient.refreshUploadToken(
                                uploadURL, getAuthorization(uploadType),
                                fileUploadRequest.getOwnerID(),
                                fResponse.getFileID());
                        try {
                            uploadURL = (String) new JSONObject(newuploadURL)
                                    .get("uploadURL");
                        } catch (JSONException ejson) {
                            // After reporting the JSON error, the code still goes on to query
                            // parts with the current uploadURL.
                            processFailure(ejson);
                        }
                        // 查询所有已经完成片的内容
                        fileAllPartInfoResponse = fClient
                                .getFilePartsInfoNotFinished(uploadURL,
                                        getAuthorization(uploadType));
                        if (fileAllPartInfoResponse == null
                                || fileAllPartInfoResponse.getParts() == null) {
                            // As in the try block, missing part information restarts with
                            // preUpload; the return skips the trimming below.
                            preUpload();
                            return;
                        }
                        // 服务器上存在了已经存在的片
                        List<FileSinglePartInfo> finishedList = fileAllPartInfoResponse
                                .getParts();
                        // 把已经在服务器上存在的片从从本地去除
                        for (int i = 0; i < listConitnue.size(); i++) {
                            for (int j = 0; j < finishedList.size(); j++) {
                                if (listConitnue.get(i).equals(
                                        String.valueOf(finishedList.get(j)
                                                .getPartId()))) {
                                    SDKLogUtil.i("deleted slice content"
                                            + listConitnue.get(i));
                                    listConitnue.remove(i);
                                    done++;
                                    i--;
                                    break;
                                }
                            }
                        }
                        // 把已完成切片的进度进行处理
                        mProgressDone = listConitnue.size() == 0 ? getFileLength(uploadType)
                                : (counts - listConitnue.size())
                                        * Constants.SINGLE_FILEPART_MAXSIZE;
                        // 把需要上传的切片赋值
                        filepaths = listConitnue;
                        fileContinueUpload(null);
                    } catch (ClientException eee) {
                        SDKLogUtil.e("file slice upload error:"
                                + eee.getMessage());
                        processFailure(eee);
                    }
                } else {
                    // 清除sharepreference
                    SDKLogUtil.e("get slice info:" + e.getMessage());
                    // Removing the record makes the next run start with preUpload; processFailure
                    // removes the same key again.
                    sPreferences
                            .edit()
                            .remove(getLocalUniqueUploadURLID(uploadType))
                            .commit();
                    processFailure(new ClientException(908, e));
                }
            }
        }
    }

    // 预上传，服务器已有该文件时可直接完成
    private void preUpload() {
        try {
            // Both cases build a FilePreUploadRequest from parent folder, name, size and sha1,
            // then store the server answer in fResponse.
            switch (uploadType) {
            case FILE:
                // java.io.File.length() returns 0 for a path that does not exist, so the server is
                // then told the size is zero.
                File file = new File(fileUploadRequest.getFilePath());
                FilePreUploadRequest filePreUploadRequest = new FilePreUploadRequest(
                        fileUploadRequest.getUptoFolderID(),
                        file.getName(),
                        file.length(),
                        fileUploadRequest.getSha1());
                fResponse = fClient.filePreUploadRequst(
                        fileUploadRequest.getOwnerID(),
                        fileUploadRequest.getAuthorization(),
                        filePreUploadRequest);
                break;
            case STREAM:
                try {
                    // The stream size is the available() count, the same value getFileLength uses
                    // later for the part count and progress.
                    FilePreUploadRequest streamPreUploadRequest = new FilePreUploadRequest(
                            streamUploadRequest.getParentId(),
                            streamUploadRequest.getFileName(),
                            streamUploadRequest.getResouce().available(),
                            streamUploadRequest.getSha1());
                    fResponse = fClient.filePreUploadRequst(
                            streamUploadRequest.getOwnerID(),
                            streamUploadRequest.getAuthorization(),
                            streamPreUploadRequest);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unreadable stream size ends the pre-upload here, before fResponse is read
                    // below.
                    processFailure(new ClientException(908, e));
                    return;
                }
                break;

            // Unreachable with the two enum constants; after the switch, a non-null
            // fResponse.getFile() means the server already has this content.
            default:
                break;
            }
            // 判断服务器是否已有该文件
            if (fResponse.getFile() == null) {
                // 获取上传URL
                uploadURL = fResponse.geturl();
                // 获取端口
                URL url = new URL(uploadURL);
                // Same port handling as the resume path: -1 when no port is written in the URL.
                int port = url.getPort();
                // 根据上传地址的端口号实例化
                if (uploadURL.startsWith("https")) {
                    aClient = new AsyncHttpClient(false, 80, port);
                } else {
                    aClient = new AsyncHttpClient(port);
                }
                // 计算切片数量
                counts = (int) Math.ceil((double) getFileLength(uploadType)
                        / Constants.SINGLE_FILEPART_MAXSIZE);
                // 将所有切片放入上传list
                filepaths = new ArrayList<String>();
                // A fresh upload lists every part from 1 to counts; done is still zero from
                // upload().
                for (int i = 1; i <= counts; i++) {
                    filepaths.add(String.valueOf(i));
                }
                // 经过判断是否为流和文件大小再选择是切片还是整体上传
                chooseBestWayUpload();
            } else {
                // 服务器已有该文件的处理
                processAfterfinish();
            }
        } catch (MalformedURLException e) {
            // A malformed upload URL from the server is reported with code 908 and leaves no
            // stored record.
            SDKLogUtil.e("port resolve exception:" + e.getMessage());
            processFailure(new ClientException(908, e));
        } catch (ClientException e) {
            SDKLogUtil.e("file preupload error:" + e.getMessage());
            // 错误出现，清除SHAREPREFERENCE
            sPreferences.edit().remove(getLocalUniqueUploadURLID(uploadType))
                    .commit();
            // The stored record is cleared before the failure is reported, so a later run does not
            // try to resume this upload.
            processFailure(new ClientException(e));
        }
    }

    // 续传：可更新上传地址，有剩余切片则继续上传，否则直接合并
    private void fileContinueUpload(String newUploadURL) {
        // newUploadURL is the JSON text from refreshUploadToken; null keeps the current uploadURL.
        if (newUploadURL != null) {
            try {
                uploadURL = (String) new JSONObject(newUploadURL)
                        .get("uploadURL");
            } catch (JSONException e) {
                // A JSON error is reported, and the code still goes on with the existing
                // uploadURL.
                processFailure(e);
            }
        }
        // 没有待上传的切片
        if (filepaths == null || filepaths.size() == 0) {
            // 已经上传完成片，进行合并流程
            List<String> listRequest = new ArrayList<String>();
            // Nothing is left to send, so the merge lists all part numbers 1 to counts.
            for (int i = 1; i <= counts; i++) {
                listRequest.add(String.valueOf(i));
            }
            try {
                boolean finish = fClient.finsheUploadFileEveryParts(listRequest, uploadURL,
                        getAuthorization(uploadType));
                if (finish) {
                    processonSuccess();
                } else {
                    processFailure(new Exception("merge parts failed"));
                }
            } catch (ClientException e) {
                SDKLogUtil.e("slice upload contact exception:" + e.getMessage());
                processFailure(e);
            }
        } else {
            // Marks the run as a continuation before re-entering the parts loop;
            // uploadBypartsProgress tests this flag.
            mContinueUpload = true;
            processupoadByparts();
        }
    }

    /**
     * Cancel Uploading
     */
    public void cancelPartsUpload() {
        // 停止切片上传
        cancelUpload = true;
        // Setting the flag first makes isNotStoped return false for running requests and ends the
        // parts loop; removing the record stops a later run from resuming.
        sPreferences.edit().remove(getLocalUniqueUploadURLID(uploadType))
                .commit();
        // 切片上传才能取消(整体如果已经发送，整体上传是无法取消的)
        boolean isCanCancel = (uploadURL != null)
                & (getParentID(uploadType) != null) & (fClient != null);
        // The server is contacted only for uploads bigger than one part, with a URL, parent ID,
        // client and authorization all set. A file of at most SINGLE_FILEPART_MAXSIZE bytes or a
        // small stream gets only the local flag and record removal.
        isCanCancel = isCanCancel
                & (getAuthorization(uploadType) != null)
                & (getFileLength(uploadType) > Constants.SINGLE_FILEPART_MAXSIZE);
        if (isCanCancel) {
            // 通知服务器取消切片上传
            try {
                CancleFileUploadByPartsResponse cancelResponse = fClient
                        .cancleFileUploadByMutiPart(uploadURL,
                                getAuthorization(uploadType));
                // 取消成功后按失败回调
                if (cancelResponse != null) {
                    // processFailure sees cancelUpload already true, so this exception is logged
                    // and the record cleared, but onFailure is not called.
                    processFailure(new Exception("canceld", null));
                }
            } catch (ClientException e) {
                if (e != null) {
                    SDKLogUtil.e("cancel slice upload exception:"
                            + e.getMessage());
                    processFailure(e);
                }
            }
        }
    }

    // 根据大小和类型选择整体上传或切片上传
    private void chooseBestWayUpload() {
        // Streams always go whole, whatever their size; a file of exactly SINGLE_FILEPART_MAXSIZE
        // bytes also goes whole, and only larger files are sent in parts.
        if ((getFileLength(uploadType) <= Constants.SINGLE_FILEPART_MAXSIZE)
                | (uploadType == UploadType.STREAM)) {
            processuploadBytotal();
        } else {
            processupoadByparts();
        }

    }

    // 文件/流 异步上传
    private void uploadByTotal() {
        try {
            // The handler silences every callback once cancelUpload is set, and isNotStoped
            // reports that flag to the request. Exceptions thrown while the request is set up are
            // caught below and reported directly.
            uploadFileInToltall(uploadType, fResponse.getFileID(), uploadURL,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            if (!cancelUpload) {
                                uploadCallBack
                                        .onProgres(bytesWritten, totalSize);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The record is cleared on success even after a cancel; only the
                            // callback is suppressed.
                            sPreferences.edit()
                                    .remove(
                                            getLocalUniqueUploadURLID(uploadType))
                                    .commit();
                            if (!cancelUpload) {
                                uploadCallBack
                                        .onSuccess(fResponse != null ? fResponse
                                                .getFileID() : null);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable e) {
                            SDKLogUtil.e("file total upload:" + e.getMessage());
                            if (!cancelUpload) {
                                // The HTTP status code and the cause are wrapped together in a
                                // ClientException.
                                uploadCallBack.onFailure(new ClientException(statusCode,
                                        e));
                            }
                        }

                        @Override
                        public void onStart() {
                            if (!cancelUpload) {
                                // The callback has already had onStart from excute, so a whole
                                // upload can report onStart a second time here.
                                uploadCallBack.onStart();
                            }
                        }

                        @Override
                        public boolean isNotStoped() {
                            // Returns false once cancelUpload is set, which lets the request see a
                            // cancellation.
                            return !cancelUpload;
                        }

                        @Override
                        public void onTaskStoped() {

                        }
                    });
        } catch (ClientException e) {
            // Failures while setting up the whole request go straight to onFailure unless
            // cancelled.
            SDKLogUtil.e("file total upload:" + e.getMessage());
            if (!cancelUpload) {
                uploadCallBack.onFailure(e);
            }
        } catch (IOException e) {
            SDKLogUtil.e("file total upload:" + e.getMessage());
            if (!cancelUpload) {
                uploadCallBack.onFailure(e);
            }
        }
    }

    // 分批上传
    private boolean uploadFileInPart(final List<String> partFilePath,
            final String uploadURL,
            final String authorization,
            ResponseHandlerInterface responseHandlerInterface) {
        boolean started = false;
        switch (uploadType) {
        case FILE:
            // Each part request passes the part number at the head of the list, the total counts
            // and the whole File to RequestParams.
            final RequestParams rParams = new RequestParams();
            String addedfile = Constants.FILE_UPLOADFILE_BYPARTS_URL_SUFFIX
                    + partFilePath.get(0);
            rParams.put(Integer.parseInt(partFilePath.get(0)), counts, new File(
                    fileUploadRequest.getFilePath()));
            SDKLogUtil.i("in slice,put " + partFilePath.get(0) + " slice");
            // The key doubles as the request tag; started is the value put returns, and the loop
            // counts the part only when it is true.
            started = aClient.put(getLocalUniqueUploadURLID(uploadType),
                    uploadURL + addedfile, rParams,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Only a successful part "1" of a file bigger than one part writes the
                            // resume record "<uploadURL>_<fileID>", so a record exists only once
                            // at least one part is on the server.
                            if (partFilePath.get(0).equals("1")
                                    // 单文件切片的第一片上传成功时，存储上传地址
                                    & ((getFileLength(uploadType) > Constants.SINGLE_FILEPART_MAXSIZE) & ((uploadType == UploadType.FILE)))) {
                                sPreferences
                                        .edit()
                                        .putString(
                                                getLocalUniqueUploadURLID(uploadType),
                                                uploadURL
                                                        + "_"
                                                        + fResponse.getFileID())
                                        .commit();
                            }
                            // Removing the head makes the next loop pass send the next part
                            // number.
                            partFilePath.remove(0);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable e) {
                            // On 403 the token is refreshed with the file ID from fResponse, or
                            // else with the text after the first "_" of the stored record, and
                            // fileContinueUpload then resumes with the new URL.
                            if (statusCode == 403) {
                                try {
                                    // 获取已存储的上传地址和文件ID
                                    String urlAndfileID = sPreferences
                                            .getString(
                                                    getLocalUniqueUploadURLID(uploadType),
                                                    null);
                                    // 有预上传结果时用其文件ID刷新令牌
                                    if (fResponse != null) {
                                        String newuploadURL = fClient
                                                .refreshUploadToken(
                                                        uploadURL,
                                                        authorization,
                                                        fileUploadRequest
                                                                .getOwnerID(),
                                                        fResponse.getFileID());
                                        fileContinueUpload(newuploadURL);
                                    } else if (urlAndfileID != null) {
                                        String newuploadURL = fClient
                                                .refreshUploadToken(
                                                        uploadURL,
                                                        authorization,
                                                        fileUploadRequest
                                                                .getOwnerID(),
                                                        urlAndfileID
                                                                .split("_")[1]);
                                        fileContinueUpload(newuploadURL);
                                    } else {
                                        SDKLogUtil.e("file slice upload error:"
                                                + e.getMessage());
                                        // With neither a pre-upload answer nor a stored record
                                        // there is no file ID to refresh the token with, so the
                                        // part upload fails.
                                        uploadBypartsFailrue(e);
                                    }

                                } catch (ClientException eee) {
                                    SDKLogUtil.e("file slice upload error:"
                                            + e.getMessage());
                                    uploadBypartsFailrue(eee);
                                }
                            } else {
                                SDKLogUtil.e("file slice upload error:"
                                        + e.getMessage());
                                // Any status other than 403 ends the parts upload through
                                // uploadBypartsFailrue.
                                uploadBypartsFailrue(e);
                            }
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            // Part progress is turned into whole-file progress using done.
                            uploadBypartsProgress(bytesWritten, totalSize);
                        }

                        @Override
                        public boolean isNotStoped() {
                            return !cancelUpload;
                        }

                        @Override
                        public void onTaskStoped() {

                        }
                    });
            break;
        case STREAM:
            RequestParams rStreamParams = new RequestParams();
            String addedstream = Constants.FILE_UPLOADFILE_BYPARTS_URL_SUFFIX
                    + partFilePath.get(0);
            // Each stream part request sends the same stream under "image"; only the part number
            // in the URL suffix differs.
            rStreamParams.put("image", streamUploadRequest.getResouce());
            SDKLogUtil.i("in slice,put" + partFilePath.get(0) + " slice");
            started = aClient.put(getLocalUniqueUploadURLID(uploadType),
                    uploadURL + addedstream, rStreamParams,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // Stream parts write no resume record; only the head of the list is
                            // removed.
                            partFilePath.remove(0);
                        }

                        @Override
                        public void onProgress(int bytesWritten, int totalSize) {
                            uploadBypartsProgress(bytesWritten, totalSize);
                        }

                        @Override
                        public boolean isNotStoped() {
                            return !cancelUpload;
                        }

                        @Override
                        public void onTaskStoped() {

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                byte[] responseBody, Throwable e) {
                            SDKLogUtil
                                    .e("file slice upload error:"
                                            + e.getMessage());
                            // Stream parts have no 403 token refresh; every failure ends the
                            // upload.
                            uploadBypartsFailrue(e);
                        }
                    });
            break;
        default:
            break;
        }
        // A false result leaves done unchanged, so the loop sends the same head part again.
        return started;
    }

    // 分批上传进度条回调
    private void uploadBypartsProgress(int bytesWritten, int totalSize) {
        // Reported progress is bytesWritten plus done parts of SINGLE_FILEPART_MAXSIZE bytes: with
        // done = 2 and 1000 bytes written, it is 2 parts plus 1000 bytes out of the file length.
        // Totals above the length are only logged. Both branches compute the same value;
        // mContinueUpload does not change it.
        if ((mContinueUpload) & (!cancelUpload)) {
            boolean fileOverFlow = ((bytesWritten + done
                    * Constants.SINGLE_FILEPART_MAXSIZE) > getFileLength(uploadType));
            if (fileOverFlow) {
                SDKLogUtil.e("more than 100%,it's a question write:"
                        + bytesWritten + " at：" + (done + 1) + "total write:"
                        + (bytesWritten + done
                                * Constants.SINGLE_FILEPART_MAXSIZE)
                        + "total size:" + getFileLength(uploadType)
                        + "total slices:" + counts);
            } else {
                uploadCallBack.onProgres(bytesWritten + done
                        * Constants.SINGLE_FILEPART_MAXSIZE,
                        getFileLength(uploadType));
            }
        } else {
            if (!cancelUpload) {
                boolean fileOverFlow = ((bytesWritten + done
                        * Constants.SINGLE_FILEPART_MAXSIZE) > getFileLength(uploadType));
                if (fileOverFlow) {
                    SDKLogUtil.e("more than 100%,it's a question write:"
                            + bytesWritten + " at：" + (done + 1)
                            + "total write:"
                            + (bytesWritten + done
                                    * Constants.SINGLE_FILEPART_MAXSIZE)
                            + "total size:" + getFileLength(uploadType)
                            + "total slices:" + counts);
                } else {
                    uploadCallBack.onProgres(bytesWritten + done
                            * Constants.SINGLE_FILEPART_MAXSIZE,
                            getFileLength(uploadType));
                }
            }
        }
    }

    // 分批上传(指的是切片)失败回调
    private void uploadBypartsFailrue(Throwable e) {
        // Reports the failure once, then sets cancelUpload so the parts loop ends and every later
        // handler stays silent.
        if (!cancelUpload) {
            uploadCallBack.onFailure(new ClientException(e));
        }
        // 停止连续上传
        cancelUpload = true;
    }

    // 整个上传
    private void uploadFileInToltall(UploadType type, String fileID,
            String uploadUrl, ResponseHandlerInterface responseHandlerInterface)
            throws ClientException, IOException {
        switch (type) {
        case FILE:
            RequestParams rParams = new RequestParams();
            // The whole file goes under the fileID parameter name from the pre-upload response.
            rParams.put(fileID, new File(fileUploadRequest.getFilePath()));
            aClient.put(getLocalUniqueUploadURLID(uploadType), uploadUrl,
                    rParams, responseHandlerInterface);
            break;
        case STREAM:
            RequestParams rStreamParams = new RequestParams();
            rStreamParams.put("image", streamUploadRequest.getResouce());
            aClient.put(getLocalUniqueUploadURLID(uploadType), uploadUrl,
                    rStreamParams, responseHandlerInterface);
            break;
        default:
            break;
        }
    }

    /**
     * Length is read again on each call: from the file field when set, otherwise from the request
     * path; a stream uses available(), and an IOException leaves it at 0.
     */
    private long getFileLength(UploadType type) {
        long count = 0;
        switch (type) {
        case FILE:
            count = file == null ? new File(fileUploadRequest.getFilePath())
                    .length() : file.length();
            break;
        case STREAM:
            try {
                count = streamUploadRequest.getResouce().available();
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
        return count;
    }

    /**
     * The sha1 comes from whichever request matches the type; it is sent in the pre-upload and
     * forms part of the resume key.
     */
    private String getFilesha1(UploadType type) {
        String sha1 = null;
        switch (type) {
        case FILE:
            sha1 = fileUploadRequest.getSha1();
            break;
        case STREAM:
            sha1 = streamUploadRequest.getSha1();
            break;
        default:
            break;
        }
        return sha1;
    }

    /**
     * The key is "<sha1>_<ownerID>", so two uploads of the same content for the same owner share
     * one resume record.
     */
    private String getLocalUniqueUploadURLID(UploadType type) {
        String uniqueid = null;
        switch (type) {
        case FILE:
            uniqueid = getFilesha1(type) + "_" + fileUploadRequest.getOwnerID();
            break;
        case STREAM:
            uniqueid = getFilesha1(type) + "_"
                    + streamUploadRequest.getOwnerID();
            break;
        default:
            break;
        }
        return uniqueid;
    }

    /**
     * Each server call in this class reads the authorization from the request that matches the
     * upload type.
     */
    private String getAuthorization(UploadType type) {
        String authorization = null;
        switch (type) {
        case FILE:
            authorization = fileUploadRequest.getAuthorization();
            break;
        case STREAM:
            authorization = streamUploadRequest.getAuthorization();
            break;
        default:
            break;
        }
        return authorization;
    }

    /**
     * Read only by cancelPartsUpload, where a null parent ID stops the server-side cancel.
     */
    private String getParentID(UploadType type) {
        String parentID = null;
        switch (type) {
        case FILE:
            parentID = fileUploadRequest.getUptoFolderID();
            break;
        case STREAM:
            parentID = streamUploadRequest.getParentId();
            break;
        default:
            break;
        }
        return parentID;
    }

}
