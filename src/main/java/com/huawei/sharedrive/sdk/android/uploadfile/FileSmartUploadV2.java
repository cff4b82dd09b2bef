/*
 * Uploads a local file or an input stream to the drive server, either as one whole request or as
 * numbered parts that are merged at the end, and can resume an interrupted multi-part upload.
 * excute starts the flow: upload resets the flags, and checkWehterUploadDone looks for a saved
 * "uploadURL_fileId" record in SharedPreferences under a sha1_ownerID key. It then either resumes
 * through continueUploadNotFinishedPart or starts over with preUpload. preUpload asks the server
 * for an upload URL, then chooseBestWayUpload either sends the content whole or runs the part
 * loop, which submits parts until done reaches counts and then asks the server to merge them. The
 * fields uploadURL, fResponse, counts, done and filepaths, and the flags cancelUpload and
 * noExcepton, are shared by these steps and by the HTTP handlers, and results reach the caller
 * only through the FileUploadCallBack.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.util.Log;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FileSmartUploadRequest;
import com.huawei.sharedrive.sdk.android.model.request.StreamUploadRequest;
import com.huawei.sharedrive.sdk.android.model.response.CancleFileUploadByPartsResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileAllPartInfoResponse;
import com.huawei.sharedrive.sdk.android.model.response.FileSinglePartInfo;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.FilePreUploadRequestV2;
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

/**
 * 上传文件到开放平台通用类<br>
 * 用户调用这个类可以智能的选择使用分片还是非分片的方式上传文件 <br>
 * 该类封装了整体的上传文件操作逻辑，只需要新建对象，并调用excute方法即可开始文件上传
 */
public class FileSmartUploadV2
{

    // 用于处理文件分片上传以及整体上传
    private FileClientV2 fClient = FileClientV2.getInstance();
    
    // 标识当前是否为断点续传
    private Boolean mContinueUpload;
    
    // 续传时已经完成的上传大小
    private long mProgressDone;
    
    // 实际上传的url
    private String uploadURL;

    // 上传的文件
    private File file;

    // 上传文件的请求信息
    private FileSmartUploadRequest fileUploadRequest;

    // 文件上传请求的响应信息
    private FilePreUploadResponseV2 fResponse;

    // 上传文件最终结果的回调接口
    private FileUploadCallBack uploadCallBack;

    // 共享参数，存储分片上传需要的URL以及文件ID
    private SharedPreferences sPreferences;

    // 是否需要取消分片任务，当调用了cancelPartsUpload方法时标识该字段
    private volatile boolean cancelUpload;

    // 如果因为其他问题比如上传失败那么中止上传，该标识为false
    private boolean noExcepton;

    // httpclient对象，该对象代理了分片上传的操作
    private AsyncHttpClient aClient;

    // 总分片个数
    private int counts;

    // 已经完成的个数
    private int done;

    // 分片任务是否在执行
    private Boolean isExcuting;

    // 待上传的分片序号
    private List<String> filepaths;

    // 需要进行任务续传时下列字段生效
    private FileAllPartInfoResponse fileAllPartInfoResponse;

    /**
     * Part numbers ("1" to counts, as strings) still to send when resuming;
     * continueUploadNotFinishedPart removes those the server already holds and then hands this
     * same list to filepaths.
     */
    private List<String> listConitnue;
    
    /**
     * Set only by the stream constructor; the file path constructor leaves it null.
     */
    private StreamUploadRequest streamUploadRequest;
    
    //当前上传文件的类型
     private FileSmartUploadV2.UploadType uploadType;
     
     /**
      * 枚举上传类型
      *
      */
     private enum UploadType{
         
         /**
          * FILE reads its path, size and sha1 from fileUploadRequest; STREAM reads them from
          * streamUploadRequest.
          */
         FILE,
         STREAM
     }

     // //////////////////////////////////////////////////////////////////////////
     // public method stand here
     // //////////////////////////////////////////////////////////////////////////

    public FileSmartUploadV2(FileSmartUploadRequest fileuploadrequest, FileUploadCallBack uploadCallBackAdatpter)
    {
        // Only the file request is stored; the per-type helpers below pick which request to read
        // by switching on uploadType.
        this.fileUploadRequest = fileuploadrequest;
        this.uploadType = UploadType.FILE;
        this.uploadCallBack = uploadCallBackAdatpter;
        this.sPreferences = fileuploadrequest.getContext().getSharedPreferences(Constants.SHAREPREFERENCES_NAME,
                32768);
    }
    
    public FileSmartUploadV2(StreamUploadRequest streamuploadrequest, FileUploadCallBack uploadCallBackAdatpter)
    {
        // Only the stream request is stored, so the stream flow reads name, parent, owner and size
        // from it.
        this.streamUploadRequest = streamuploadrequest;
        this.uploadType = UploadType.STREAM;
        this.uploadCallBack = uploadCallBackAdatpter;
        this.sPreferences = streamuploadrequest.getContext().getSharedPreferences(Constants.SHAREPREFERENCES_NAME,
                32768);
    }

    /**
     * onStart fires before any server call; a whole-request upload may report onStart again from
     * its HTTP handler.
     */
    public void excute(){
        this.uploadCallBack.onStart();
        this.upload();
    }

    // ////////////////////////////////////////////////////////////////////////
    // private method stand here : handle response of upload operation!
    // ////////////////////////////////////////////////////////////////////////
			
				    
    private void processuploadByparts(){
    	
    	// Each pass evaluates all three conditions, because the non-short-circuit & evaluates
    	// every operand. The loop ends when processFailure clears noExcepton, or when cancelUpload
    	// is set by cancelPartsUpload or uploadBypartsFailrue. For counts 3 and done starting at
    	// 0, three submissions that return true bring done to 3, and the next pass merges.
    	while((done<=counts)&noExcepton&!cancelUpload){
    		
    		if(done==counts){
    			
    			try {						
    				// The merge request always names every part from 1 to counts, also on a
    				// resumed upload where some parts were sent in an earlier run.
    				List<String> listRequest = new ArrayList<String>();
					for (int i = 1; i <= this.counts; i++) {
						listRequest.add(i + "");
					}
    				
    				boolean finish = fClient.finsheUploadFileEveryParts(listRequest,
    	                    uploadURL, getAuthorization(uploadType));
					
					 // A false result from the merge call is turned into a failure rather than a
					 // success.
					 if(finish)
			        {
						 processonSuccess();
			        }
			        else
			        {
						 processFailure(new Exception("merge not finished"));
			        }
					 // The loop is left after one merge attempt, whatever its outcome.
					 return;
					
				} catch (ClientException e) {
					
					// processFailure clears noExcepton, so although this branch does not return,
					// the loop condition stops the next pass.
					processFailure(e);    //process failure
					
					// 合并失败后尝试取消服务器上的分片任务
					try {
						
						// After a failed merge, the server-side part task is cancelled.
						fClient.cancleFileUploadByMutiPart(
		                        uploadURL, getAuthorization(uploadType));
						
					} catch (ClientException e2) {
						sPreferences.edit()
				          .remove(getLocalUniqueUploadURLID(uploadType));
					}
				}
    			
    		}else{
    			
    		     // The head of filepaths is the part sent. No handler is passed because
    		     // uploadFileInPart builds its own, and that handler's onSuccess removes the head.
    		     boolean success = uploadFileInPart(filepaths, uploadURL,
    	                getAuthorization(uploadType), null);
    		     
    		     if(success)
    		     {
    		    	 // done counts parts whose put call returned true, and it drives both the
    		    	 // merge check and the progress offset in uploadBypartsProgress.
    		    	 done++;
    		     }
    		}			
    	}	
    }
    
    /**
     * 处理将文件以一个完整请求发送的情况
     */
    private void processuploadBytotal() {
   
		try {
			// Sends the whole content in one request to the uploadURL from the pre-upload answer;
			// the handler below reports the result straight to the caller's callback.
			this.uploadFileInToltall(uploadType,fResponse.getFileId(),uploadURL,new AsyncHttpResponseHandler() {

			    @Override
			    public void onStart() {
			        // Each caller callback in this handler is skipped once cancelUpload is set, so
			        // a cancelled upload reports nothing further from here.
			        if (!cancelUpload) {
			            uploadCallBack.onStart();
			        }
			    }

			    @Override
			    public void onSuccess(int statusCode, Header[] headers,
			            byte[] responseBody) {

			        // The resume record is removed on success, so the next upload of the same sha1
			        // and owner starts with preUpload.
			        sPreferences.edit()
			                .remove(getLocalUniqueUploadURLID(uploadType))
			                .commit();

			        if (!cancelUpload) {
			            // The file ID comes from the pre-upload response, and a null response
			            // yields a null ID.
			            uploadCallBack.onSuccess(fResponse == null ? null : fResponse.getFileId());
			        }

			    }

			    @Override
			    public void onFailure(int statusCode, Header[] headers,
			            byte[] responseBody, Throwable error) {

			        SDKLogUtil.e("file total upload error:"+error.getMessage());
			        
		              if(!cancelUpload)
		              {
		                  // The HTTP status code is kept in the ClientException handed to the
		                  // caller.
		                  uploadCallBack.onFailure(new ClientException(statusCode, error));			   
		              }
			    }
			    
			    @Override
			    public void onProgress(int bytesWritten, int totalSize) {
			        
			        if(!cancelUpload)
			        {
			         uploadCallBack.onProgres(bytesWritten, totalSize);    
			        }
			        
			    }
				@Override
				public void onTaskStoped() {
					
				}
				@Override
				public boolean isNotStoped() {
					// Reports the task as live until cancelUpload is set.
					return !cancelUpload;
				}


			});
		} catch (ClientException e) {
		   // Both exception types go the same way: they are logged, then reported to the caller
		   // unless the upload was cancelled.
		   SDKLogUtil.e("file total upload error:"+e.getMessage());
            if(!cancelUpload)
            {
                uploadCallBack.onFailure(e);               
            }
		} catch (IOException e) {
		    SDKLogUtil.e("file total upload error:"+e.getMessage());
            if(!cancelUpload)
            {
                uploadCallBack.onFailure(e);               
            }
		}
    }
    
    /**
     * 上传完毕之后的处理
     */
    private void processAfterfinish() {
        // Used when the pre-upload answers 201, meaning no content is sent. The record is cleared
        // and progress is reported as complete before success.
        this.sPreferences.edit().remove(getLocalUniqueUploadURLID(uploadType)).commit();
        this.uploadCallBack.onProgres(getFileLength(uploadType), getFileLength(uploadType));
        // The response's fileId is preferred; when it is null, its id is reported instead, and a
        // null response yields a null file ID.
        String fileID = null;
        if (fResponse != null) {
            if (fResponse.getFileId() != null) {
                fileID = fResponse.getFileId();
            } else {
                fileID = fResponse.getId();
            }
        }
        this.uploadCallBack.onSuccess(fileID);
    }

    /**
     * 若上传失败，那么进行的处理
     * 
     * @param exception
     */
    private void processFailure(Exception exception) {

        // A null exception is ignored. Otherwise noExcepton goes false, which also halts
        // processuploadByparts, and the record is dropped so the next run does not try to resume.
        if (exception != null) {
            // error
            this.noExcepton = false;
            SDKLogUtil.e("file upload error:" + exception.getMessage());
            this.sPreferences.edit()
                    .remove(getLocalUniqueUploadURLID(uploadType))
                    .commit();
            // After cancelPartsUpload the failure is still logged and recorded, but the caller is
            // not told.
            if (!cancelUpload) {
                this.uploadCallBack.onFailure(exception);
            }
        }
    }

    /**
     * 上传已经成功之后进行的处理
     */
    private void processonSuccess() {
        // upload success
        this.sPreferences.edit().remove(getLocalUniqueUploadURLID(uploadType)).commit();
        // Progress is forced to length over length before onSuccess, so the caller sees 100
        // percent even when the last progress event was lower.
        this.uploadCallBack.onProgres(getFileLength(uploadType), getFileLength(uploadType));
        // Unlike processAfterfinish, there is no fallback to the response id here.
        this.uploadCallBack.onSuccess(fResponse==null?null:fResponse.getFileId());
        

    }

    // ////////////////////////////////////////////////////////////////////////
    // private method stand here : upload operation!
    // ////////////////////////////////////////////////////////////////////////


    /**
     * 上传文件，方法中会解析用户的上传请求，判断是选择分片还是整体上传
     */
    @SuppressLint("HandlerLeak")
    private void upload() {
        
        // These resets let excute run again on the same object after a cancel or failure; the
        // other fields keep their old values until overwritten.
        this.done=0;
        this.mContinueUpload=false;
        this.cancelUpload=false;
        this.noExcepton=true;     
        // checkWehterUploadDone decides between a resume and a fresh preUpload.
        checkWehterUploadDone();
    }

    /**
     * 向服务器请求刷新上传地址
     */
    private String getNewUploadUrl( String fileID, String oldUploadUrl) throws ClientException {
		// Trades the old upload URL for a fresh one from the server. The owner ID is read from
		// fileUploadRequest, and the authorization comes from the current upload type.
		UploadUrlRefreshRequest fRequest = new UploadUrlRefreshRequest();
		fRequest.setUploadUrl(oldUploadUrl);
		UploadUrlRefreshResponse fResponse = fClient.refreshUploadURL(fileUploadRequest.getOwnerID(), fileID, fRequest,
				getAuthorization(uploadType));
		return fResponse.getUploadUrl();
	}

    /**
     * 判断上次中止的分片任务是否完成
     */
    private void checkWehterUploadDone() {

        // The key is sha1_ownerID from getLocalUniqueUploadURLID, so the same content sent by the
        // same owner maps to one record.
        String urlAndfileID=sPreferences.getString(getLocalUniqueUploadURLID(uploadType), null);

        if(urlAndfileID==null)
        {
          //说明只需推送正常流程即可
          preUpload();    
        }else{
            
            URL url;
            
            //说明曾经有类似任务
            try {
                // 本地记录格式为 上传地址_文件ID
                int sep = urlAndfileID.lastIndexOf("_");
                // Splitting at the last underscore keeps underscores inside the URL: a record
                // "a_b_c" gives URL "a_b" and file ID "c".
                uploadURL = urlAndfileID.substring(0, sep);
                String fileId=urlAndfileID.substring(sep + 1);
                // The stored URL is exchanged for a fresh one before any further use.
                uploadURL=getNewUploadUrl(fileId, uploadURL);
                url = new URL(uploadURL);
                // getPort yields -1 when the URL names no explicit port, and that value is passed
                // to AsyncHttpClient unchanged.
                int port = url.getPort();
                if (uploadURL.startsWith("https")) {
                    aClient = new AsyncHttpClient(false, 80, port);
                } else {
                    aClient = new AsyncHttpClient(port);
                }

                listConitnue = new ArrayList<String>();
                // counts is the number of parts, rounded up: a length of 2.5 times
                // SINGLE_FILEPART_MAXSIZE gives 3, and a zero length gives 0.
                this.counts = (int) Math.ceil((double)this.getFileLength(uploadType)
                        / Constants.SINGLE_FILEPART_MAXSIZE);
                for (int i = 1; i <= this.counts; i++) {
                    listConitnue.add(i + "");
                }

                // Asks the server which parts it already holds for this URL.
                fileAllPartInfoResponse = fClient
                        .getFilePartsInfoNotFinished(uploadURL, getAuthorization(uploadType));
           

                // A missing answer or a missing part list means the server no longer knows the
                // upload, so the upload restarts with preUpload.
                if (fileAllPartInfoResponse == null
                        || fileAllPartInfoResponse.getParts() == null) {
                    // 虽然本地存了，但服务器没有，此时应该重新上传
                    preUpload();
                } else {
                    // 说明服务器上有记录，需要进行断点续传
                    continueUploadNotFinishedPart();
                }

            } catch (MalformedURLException e) {
            
                SDKLogUtil.e("port resolve exception:" + e.getMessage());
                // A bad URL is reported as a ClientException with code 908 wrapping the cause.
                processFailure(new ClientException(908, e));
              
            } catch (ClientException e) {
                
            // 上传URL无权限,此时需要更新上传地址
            boolean condition = (e.getStatusCode() == 403) & (fResponse != null);
            // The retry needs fResponse, which only preUpload sets, so it is skipped when
            // preUpload has not run on this object.
            if (condition) {
                try {
                    // Gets a new URL from the pre-upload response, reloads the server's part list
                    // and resumes.
                    uploadURL = getNewUploadUrl(
                            fResponse.getFileId(), fResponse.getUploadUrl());
                    fileAllPartInfoResponse = fClient
                            .getFilePartsInfoNotFinished(uploadURL, getAuthorization(uploadType));
                    continueUploadNotFinishedPart();
                } catch (ClientException eee) {
                    SDKLogUtil.e("file slice upload error:" + eee.getMessage());
                    processFailure(eee);
                }

            } else {
                SDKLogUtil.e("file slice upload error:" + e.getMessage());
                // Any other server error drops the record so the next attempt starts fresh, then
                // reports code 908.
                this.sPreferences.edit()
                        .remove(getLocalUniqueUploadURLID(uploadType))
                        .commit();
                processFailure(new ClientException(908,e));
            }
            }  
        }
    }

    /**
     * Logs each part the server reports as finished.
     */
    private void printFinishedPartInfo(List<FileSinglePartInfo> finishedList) {
        for (int i = 0; i < finishedList.size(); i++) {
            Log.i("FileSinglePartInfo:", finishedList.get(i).toString());
        }
    }

    /**
     * 在中断上传的续传情况下，删除已经上传成功的分片
     */
    private void continueUploadNotFinishedPart() {
        List<FileSinglePartInfo> finishedList=null;
                // The normal path in checkWehterUploadDone checks that the response and its part
                // list are non-null before calling here.
                finishedList=fileAllPartInfoResponse.getParts();
                printFinishedPartInfo(finishedList);
                // The highest part number removed from the pending list is uploaded again, so with
                // parts 1 to 3 finished, part "3" is queued again. When nothing was removed, no
                // part is re-added.
                int lastIndex=0;
                // Walking the list from the end lets remove(i) run without shifting entries not
                // yet visited, and each match adds one to done.
                for(int i=listConitnue.size()-1;i>=0;i--){
                      for(int j=0;j<finishedList.size();j++){
                          if(listConitnue.get(i).equals(finishedList.get(j).getPartId()+"")){
                              SDKLogUtil.i("deleted slice content:"+listConitnue.get(i));
                              // Part IDs are compared as strings, and the largest matched number
                              // is kept in lastIndex.
                              lastIndex=Math.max(lastIndex,Integer.parseInt(listConitnue.get(i)));
                              listConitnue.remove(i);
                              this.done++;
                              break;
                          }
                      }
                }
                // 最后一个已完成的分片重新上传
                if(lastIndex>0){
                    addLastPartToContinueList(lastIndex);
                }
                // Progress already on the server is counts minus pending parts, times the part
                // size. With counts 5 and pending ["3","4","5"], that is two parts' worth; an
                // empty pending list counts as the whole length.
                this.mProgressDone = listConitnue.size()==0?this.getFileLength(uploadType):(this.counts-listConitnue.size())*
                        Constants.SINGLE_FILEPART_MAXSIZE;
                // filepaths and listConitnue now refer to the same list, so removals made by the
                // part handlers show in both.
                filepaths = listConitnue;
                fileContinueUpload(null);  
    }
    
    /**
     * 将最后一片重新加入待上传列表，重新上传该分片
     * @param index
     */
    private void addLastPartToContinueList(int index) {

        // Inserting at index 0 makes this part the next one sent, and lowering done lets it be
        // counted again when sent.
        listConitnue.add(0, index + "");
        done--;
    }

    /**
     * Registers the upload with the server and branches on the HTTP status of the answer.
     */
    private void preUpload(){
        HttpResult hResult=null;
		try {
			switch(uploadType){
			
			case FILE:
				
				// A local File is built here; the field of the same name is left as it was.
				File file=new File(fileUploadRequest.getFilePath());
				
				FilePreUploadRequestV2 fRequestFile=new FilePreUploadRequestV2(fileUploadRequest.getUptoFolderID(), 
				        file.getName(), file.length(),fileUploadRequest.getSha1());
				
		         // The file's name, length and sha1 go with the target folder ID given in the
		         // request.
		         hResult=fClient.filePreUploadRequst(fileUploadRequest
		                    .getOwnerID(), fileUploadRequest.getAuthorization(), fRequestFile);
				break;
			case STREAM:
				try {
					FilePreUploadRequestV2 fRequestStream =new FilePreUploadRequestV2(streamUploadRequest.getParentId(), 
					        streamUploadRequest.getFileName(), this.streamUploadRequest.getResouce().available(), streamUploadRequest.getSha1()); 
			         hResult=fClient.filePreUploadRequst(streamUploadRequest.getOwnerID(),
			        		 streamUploadRequest.getAuthorization(), fRequestStream);
				} catch (IOException e) {
					processFailure(e);
					return;
				}
				break;
			}
            // A 201 answer is treated as an upload already complete, so no content is sent.
            if (hResult.getHttpStatus() != null
                    && hResult.getHttpStatus().equals("201")) {
                // 说明直接上传成功，不需要处理分片逻辑了
                // 转换为类
                this.fResponse = JSONUtil.stringToObject(
                        hResult.getResponseBody(),
                        FilePreUploadResponseV2.class);
                this.processAfterfinish();
            } else if (hResult.getHttpStatus() != null
                    && hResult.getHttpStatus().equals("200")) {
                // 上传地址生成
                this.fResponse = JSONUtil.stringToObject(
                        hResult.getResponseBody(),
                        FilePreUploadResponseV2.class);
                // A 200 answer carries the URL the content must go to, and its port sets up the
                // client just as on the resume path.
                uploadURL = this.fResponse.getUploadUrl();
                URL url = new URL(uploadURL);
                
                int port = url.getPort();
                
                if (uploadURL.startsWith("https")) {
                    aClient = new AsyncHttpClient(false, 80, port);
                } else {
                    aClient = new AsyncHttpClient(port);
                }
              
                // counts and filepaths are rebuilt from scratch, so every part from 1 to counts is
                // pending.
                this.counts = (int) Math.ceil((double)this.getFileLength(uploadType)
                        / Constants.SINGLE_FILEPART_MAXSIZE);
                filepaths = new ArrayList<String>();
                for (int i = 1; i <= this.counts; i++) {
                    filepaths.add(i + "");
                }
                //选择最好的方式上传
                chooseBestWayUpload();
            }
        } catch (MalformedURLException e) {
           
            SDKLogUtil.e("port resolve error:"+e.getMessage());
            processFailure(new ClientException(908,e));
        } catch (ClientException e) {
           
            SDKLogUtil.e("file preupload error:" + e.getMessage());
            // A pre-upload error drops any record and reports the wrapped ClientException.
            this.sPreferences.edit()
                    .remove(getLocalUniqueUploadURLID(uploadType))
                    .commit();
            processFailure(new ClientException(e));
        }
       
    }

    /**
     * 上传发生中断之后继续上传剩余的分片，没有剩余分片时直接合并。
     * 
     * @param newUploadURL
     */
    private void fileContinueUpload(String newUploadURL) {

        // A non-null argument comes from the 403 handler in uploadFileInPart and replaces the URL
        // for the remaining parts.
        if (newUploadURL != null) {
            uploadURL = newUploadURL;
        }
        if (filepaths == null || filepaths.size() == 0) {
            // With nothing pending, only the merge is left. It names every part from 1 to counts,
            // and success follows when the call does not throw.
            try {
            	
            	List<String> listRequest = new ArrayList<String>();
				for (int i = 1; i <= this.counts; i++) {
					listRequest.add(i + "");
				}
				
            	fClient.finsheUploadFileEveryParts(listRequest,
                        uploadURL, getAuthorization(uploadType));
                this.processonSuccess();
            } catch (ClientException e) {
                
                SDKLogUtil.e("slice upload contact error:"+e.getMessage()); 
                this.processFailure(e);
            }
        } else {
           // Setting mContinueUpload selects the resume branch of uploadBypartsProgress before the
           // part loop starts.
           mContinueUpload = true;
            processuploadByparts();
        }

    }

    // ////////////////////////////////////////////////////////////////////////
    // 分片   web操作  上传
    // ////////////////////////////////////////////////////////////////////////


    /**
     * 上传列表中的第一个分片
     *
     * @param partFilePath 待上传的分片序号
     * @param uploadURL 上传地址
     * @param authorization 认证信息
     * @param responseHandlerInterface
     * @return 请求是否已提交
     */
    private boolean uploadFileInPart(final List<String> partFilePath,
            String uploadURL, String authorization,
            ResponseHandlerInterface responseHandlerInterface) {

    	 // The value returned is whatever aClient.put returns; the server's answer comes later
    	 // through the handler.
    	 boolean success=false;
    	
         switch(uploadType){
         
         case FILE:
        	 
        	 RequestParams rParams = new RequestParams();
             // The part number is appended after FILE_UPLOADFILE_BYPARTS_URL_SUFFIX, so part "2"
             // goes to uploadURL plus the suffix plus "2".
             String addedfile = Constants.FILE_UPLOADFILE_BYPARTS_URL_SUFFIX + partFilePath.get(0);
             // The request body is built from the part number, counts and the whole file, not from
             // a separately prepared part file.
             rParams.put(Integer.parseInt(partFilePath.get(0)), this.counts, new File(fileUploadRequest.getFilePath()));
             SDKLogUtil.i("in slice,put ："+partFilePath.get(0)+" slice");
             // 立即上传，分片
            success=aClient.put(getLocalUniqueUploadURLID(uploadType),
            		new StringBuilder(String.valueOf(uploadURL)).append(addedfile).toString(), rParams, new AsyncHttpResponseHandler() {

            	@Override
            	public void onSuccess(int statusCode, Header[] headers,
            			byte[] responseBody) {


            		//只有在第一片上传成功之后才写到系统中，标识服务器上有这个东西
					if (partFilePath.get(0).equals("1") & (getFileLength(uploadType) > Constants.SINGLE_FILEPART_MAXSIZE)
							& uploadType == UploadType.FILE & fResponse != null) {

						// The resume record "uploadURL_fileId" is written only after part 1 of a
						// multi-part file upload succeeds with fResponse set, so a record is only
						// saved once the server has accepted that part.
						sPreferences
								.edit()
								.putString(
										getLocalUniqueUploadURLID(uploadType),
										uploadURL + "_"
												+ fResponse.getFileId())
								.commit();
					}

            		// Dropping the head moves the next pending part to the front for the next pass
            		// of processuploadByparts.
            		partFilePath.remove(0);

            	}

            	@Override
            	public void onFailure(int statusCode, Header[] headers,
            			byte[] responseBody, Throwable error) {


            		// A 403 is treated as an expired upload URL: a fresh URL is fetched and
            		// fileContinueUpload resumes with the remaining filepaths.
            		if (statusCode == 403) {
            			try {
            				String uploadURLAndfileID = sPreferences.getString(getLocalUniqueUploadURLID(uploadType), null);

            				if (fResponse != null) {
            					String uploadUrl = getNewUploadUrl(fResponse.getFileId(), fResponse.getUploadUrl());

            					fileContinueUpload(uploadUrl);
            				} else if (uploadURLAndfileID != null) {
            					// The saved record is split at each underscore here, taking the
            					// first piece as the URL and the second as the file ID.
            					String uploadUrl = getNewUploadUrl(uploadURLAndfileID.split("_")[1],
            							uploadURLAndfileID.split("_")[0]);
            					fileContinueUpload(uploadUrl);

            				} else {
            					SDKLogUtil.e("file slice upload error:"+ error.getMessage());
            					// Without either source for the file ID, the part failure is
            					// final.
            					uploadBypartsFailrue(error);
            				}

            			} catch (ClientException e) {

            				SDKLogUtil.e("file slice upload error:"+ error.getMessage());
            				uploadBypartsFailrue(e);
            			}
            		} else {
            			// Any other status stops the whole upload through uploadBypartsFailrue.
            			SDKLogUtil.e("file slice upload error:"+ error.getMessage());
            			uploadBypartsFailrue(error);
            		}
            	}

            	@Override
            	public void onProgress(int bytesWritten, int totalSize) {

            		// Per-part byte counts are turned into whole-file progress there.
            		uploadBypartsProgress(bytesWritten, totalSize);
            	}

				@Override
				public void onTaskStoped() {
					
				}

				@Override
				public boolean isNotStoped() {
					return !cancelUpload;
				}
            });
            break;
             
         case STREAM:
        	 
        	 RequestParams rParamsStream = new RequestParams();
             String addedstream = Constants.FILE_UPLOADFILE_BYPARTS_URL_SUFFIX + partFilePath.get(0);          
             // The stream is attached under the field name "image", and the part number appears
             // only in the URL.
             rParamsStream.put("image", this.streamUploadRequest.getResouce());
             SDKLogUtil.i("in slice,put "+partFilePath.get(0)+" slice");
             // 立即上传，分片
             success=aClient.put(getLocalUniqueUploadURLID(uploadType),
            		 new StringBuilder(String.valueOf(uploadURL)).append(addedstream).toString(), rParamsStream, new AsyncHttpResponseHandler() {

            	@Override
            	public void onSuccess(int statusCode, Header[] headers,
            			byte[] responseBody) {
            		// Only the head entry is dropped; no resume record is written for streams.
            		partFilePath.remove(0);
            	}
            	@Override
            	public void onFailure(int statusCode, Header[] headers,
            			byte[] responseBody, Throwable error) {
            		SDKLogUtil.e("file slice upload error:"+ error.getMessage());
            		uploadBypartsFailrue(error);


            	}
            	@Override
            	public void onProgress(int bytesWritten, int totalSize) {
                   uploadBypartsProgress(bytesWritten, totalSize);
            	}

				@Override
				public void onTaskStoped() {
					
				}

				@Override
				public boolean isNotStoped() {
					return !cancelUpload;
				}


            });
            break;
         }   
        return success;
    }

    /**
     * 以一个完整请求上传
     * @param type 文件上传类型
     * @param fileID 文件id
     * @param upload_url 上传地址
     * @param responseHandlerInterface  回调接口
     * @throws ClientException
     * @throws IOException
     */
    private void uploadFileInToltall(FileSmartUploadV2.UploadType type,String fileID,
            String upload_url, ResponseHandlerInterface responseHandlerInterface)
            throws ClientException, IOException {

        // 立即上传
        switch(type){
        
        case FILE:
            RequestParams rParams = new RequestParams();
            // The file is attached under the file ID as field name. The first argument of put is
            // the same key used for the resume record.
            rParams.put(fileID, new File(fileUploadRequest.getFilePath()));
            aClient.put(getLocalUniqueUploadURLID(uploadType),upload_url, rParams, responseHandlerInterface);
            break;
        case STREAM:
            RequestParams rParamsStream = new RequestParams();
            // Streams are attached under the field name "image".
            rParamsStream.put("image",streamUploadRequest.getResouce());
            aClient.put(getLocalUniqueUploadURLID(uploadType),upload_url,rParamsStream, responseHandlerInterface);
            break;
        }
    }

    
    /**
     * Turns bytes written within the current part into whole-file progress by adding done full
     * parts. With done 2 and 100 bytes written, the report is 2 × SINGLE_FILEPART_MAXSIZE + 100.
     */
    private void uploadBypartsProgress(int bytesWritten, int totalSize) {
    	 
        // Both branches compute and report the same value; mContinueUpload only chooses which one
        // runs.
        if (mContinueUpload & !cancelUpload) {//说明是继续上传

            long temO=bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE;
             
            // A sum above the file length is logged and not reported, so progress above 100
            // percent never reaches the caller from here.
            if (temO > getFileLength(uploadType)) {
                //破天荒地处理一下，很怪的问题
                SDKLogUtil.e("more than 100%,it's a question "+" write:"+bytesWritten
                        +" at："+(done+1)+"total write:"
                        +(bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE)
                        +"total size:"+getFileLength(uploadType)+"total slices:"+counts);
            } else {
                uploadCallBack.onProgres(bytesWritten + done
                                * Constants.SINGLE_FILEPART_MAXSIZE, getFileLength(uploadType));
            }

        } else if (!cancelUpload) {

        	long tempK=bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE;
        	
            if (tempK > getFileLength(uploadType)) {
                 //破天荒地处理一下，很怪的问题
                  SDKLogUtil.e("more than 100%,it's a question "+" write:"+bytesWritten
                          +" at："+(done+1)+"total write:"
                          +(bytesWritten + done * Constants.SINGLE_FILEPART_MAXSIZE)
                          +"total size:"+getFileLength(uploadType)+"total slices:"+counts);
              } else {
                                 
            	  uploadCallBack.onProgres(bytesWritten + done
                          * Constants.SINGLE_FILEPART_MAXSIZE, getFileLength(uploadType));
               }
        }
        
    }
    
    /**
     * The caller is told at most once: the first failure sets cancelUpload, which mutes later
     * reports and stops the part loop.
     */
    private void uploadBypartsFailrue(Throwable t) {

        if (!cancelUpload) {
            uploadCallBack.onFailure(new ClientException(t));
        }

        cancelUpload = true;
    }

    /**
     * 尝试取消任务
     */
    public void cancelPartsUpload() {
        
        //标识任务已经取消
        this.cancelUpload = true;
        
        //删除本地已经缓存的数据。
        this.sPreferences.edit()
                .remove(getLocalUniqueUploadURLID(uploadType))
                .commit();
        
        //如果已经具备中断任务的任务字段，那么才执行结束逻辑
        boolean condition=(uploadURL != null) 
                & (getParentID(uploadType) != null)
                & (fClient != null) 
                & (getAuthorization(uploadType) != null) 
                & (getFileLength(uploadType) > Constants.SINGLE_FILEPART_MAXSIZE);

        // The server task is cancelled only for a multi-part upload with URL, parent ID, client
        // and authorization all present. The & operators evaluate every operand, so getFileLength
        // runs even when uploadURL is null.
        if (condition) {
            try {
                CancleFileUploadByPartsResponse cancelResponse=fClient.cancleFileUploadByMutiPart(uploadURL, getAuthorization(uploadType));
                if(cancelResponse!=null){
                    // Because cancelUpload is already true, processFailure here only clears
                    // noExcepton and the record; the caller's onFailure is not called.
                    processFailure(new Exception("canceld",null));
                }
            } catch (ClientException e) {
            	if(e!=null){
            		
            		SDKLogUtil.e("cancel slice upload exception:"+e.getMessage());
            		 // The same holds for a failed cancel request: the error is logged here and in
            		 // processFailure, but it is not passed to the caller.
            		 processFailure(e);
            	}
            }
        }
    }

    /**
     * 根据上传方式选择合适的上传方案
     */
    private void chooseBestWayUpload()
    {
        // Files no larger than one part, and all streams, go as one request; larger files go in
        // parts.
        if (this.getFileLength(uploadType) <=Constants.SINGLE_FILEPART_MAXSIZE
                ||uploadType==UploadType.STREAM) {
            // 小文件或流使用整体上传
            processuploadBytotal();
        } else {
            // preUpload builds filepaths just before this call, so the part loop starts on a fresh
            // list.
            if (filepaths != null) {
               processuploadByparts();
            }
        }
    }


    /**
     * abstract the fileLength
     * @param type upload type
     * @return the length 
     */
    private long getFileLength(UploadType type){
        // If reading a stream's length throws an IOException, the length stays 0 after the stack
        // trace is printed.
        long fileLength=0;
        switch(type){
          
        case FILE:
            // The field file is not assigned in this class, so the length is read from the request
            // path on each call.
            fileLength=file == null ? new File(fileUploadRequest.getFilePath()).length():file.length();
            break;
        case STREAM:
            try {
                // available() gives the bytes readable without blocking, which can shrink once the
                // stream has been read.
                fileLength=this.streamUploadRequest.getResouce().available();
            } catch (IOException e) {
                e.printStackTrace();
            }
            break;
        }
        return fileLength;
    }
    
    
    /**
     * get the fileSha1
     * @param type
     * @return
     */
    private String getFilesha1(UploadType type){
        // The sha1 comes from whichever request matches the current upload type.
        String sha1=null;
        switch(type){
        
        case FILE:
            sha1=fileUploadRequest.getSha1();
            break;
        case STREAM:
            sha1=streamUploadRequest.getSha1();
            break;
        }
        return sha1;
    }
    
    
    /**
     * get the LocalUniqueUploadURLID use to note the file Info
     * @param type
     * @return
     */
    private String getLocalUniqueUploadURLID(UploadType type){
        // Joins sha1 and owner ID with "_": sha1 "s" and owner "o" give "s_o". This key names the
        // resume record and is passed to every aClient.put.
        String id=null;
        switch(type){
          
        case FILE:
            id=getFilesha1(type)+"_"+fileUploadRequest.getOwnerID();
            break;
        case STREAM:
            id=getFilesha1(type)+"_"+streamUploadRequest.getOwnerID();
            break;
        }
        return id;
    }
    
    
    /**
     * get the Authorization
     * @param type
     * @return
     */
    private String getAuthorization(UploadType type){
        // Returns the authorization string of the request that matches the upload type.
        String Authorization=null;
        switch(type){
          
        case FILE:
            Authorization=fileUploadRequest.getAuthorization();
            break;
        case STREAM:
            Authorization=streamUploadRequest.getAuthorization();
            break;
        }
        return Authorization;
    }
    
    
    /**
     * get the parent id
     * @param type
     * @return
     */
    private String  getParentID(UploadType type){
        // Returns the target folder ID; cancelPartsUpload needs it to be non-null before
        // cancelling on the server.
        String parentID=null;
        switch(type){
          
        case FILE:
            parentID=fileUploadRequest.getUptoFolderID();
            break;
        case STREAM:
            parentID=streamUploadRequest.getParentId();
            break;
        }
        return parentID;
    }
}
