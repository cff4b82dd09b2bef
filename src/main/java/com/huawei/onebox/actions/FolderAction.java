/*
 * Runs folder operations for the cloud drive as background tasks through executeRunTask, and
 * reports each result to the caller's Handler as a Message whose what is a message code and whose
 * obj is the result. Listing methods request 25 entries at offset pageNo*25, ordered by type.
 * fentchDataToPagedList merges each returned folder and file into the local database before adding
 * it to the page. When the network is unavailable, openFolder and getMoreNodeListFromServer build
 * the page locally instead. A move first runs without renaming, and a name clash opens a dialog
 * whose OK button reruns the move through moveFolderWithAutoRename.
 */
package com.huawei.onebox.actions;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IFileDao;
import com.huawei.onebox.database.IFolderDao;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.FolderInfo;
import com.huawei.onebox.service.ILocalFileService;
import com.huawei.onebox.service.IlocalFolderService;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.FolderMoveRequstV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.Order;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderListResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.util.ArrayList;
import java.util.List;

public class FolderAction extends BaseAction{
	
	private static final String TAG = FolderAction.class.getName();
	
	/**
	 * Loads one page of a folder's children from the server, syncs them into the local database
	 * and sends the page with the caller's messageCode. The page also carries pageNo, ownerId,
	 * folderId and folderName as passed in.
	 */
	public void openFolder(final Context context, final int messageCode, final String ownerId, final String folderId,
			final String folderName, final int pageNo, final Handler messageHandler){
		executeRunTask(new BaseAction.RealTaskRunnable(context, messageHandler) {
			@Override
			protected void doTask(Context context, Handler msgHandler) throws ClientException {
                // The children are ordered by type ascending, and this list holds that single sort
                // key.
                List<Order> olist = new ArrayList<Order>();
                olist.add(new Order("type", "ASC"));

                FolderListRequestV2 request = new FolderListRequestV2();
                request.setFolderID(folderId);
                // The page size is fixed at 25 and the offset is pageNo*25, so pageNo counts from
                // 0. For example, pageNo 2 asks for entries 50 to 74.
                request.setLimit(25);
                request.setOffset(pageNo*25);
                request.setOwnerID(ownerId);
                request.setOrder(olist);

                // The authorization is read from the application instance when the task runs, not
                // when openFolder is called.
                FolderListResponseV2 response = FolderClientV2.getInstance().
                        getFolderInfoList(request, ShareDriveApplication.getInstance()
                                .getAuthorization());
				PagedList<FileFolderInfo> pagedList = new PagedList<FileFolderInfo>();
				// fentchDataToPagedList sets both the list and the total, so only the page
				// metadata is set after it.
				fentchDataToPagedList(context, response, pagedList);
				pagedList.setPageNumber(pageNo);
				
				pagedList.setOwnerId(ownerId);
				pagedList.setPagedFolderId(folderId);
								
				pagedList.setPagedFolderName(folderName);

				Message resourceMsg = new Message();
				resourceMsg.what = messageCode;
				resourceMsg.obj = pagedList;

				messageHandler.sendMessage(resourceMsg);
			}
			
			@Override
			protected void onNetworkUnAvailable(Context context, Handler msgHandler){
				super.onNetworkUnAvailable(context, msgHandler);
				
				List<FileFolderInfo> pageList = new ArrayList<FileFolderInfo>();
				IlocalFolderService folderService = ServiceFactory.instance(context).getLocalFolderService();
				List<FolderInfo> folderList = folderService.getFolderList(ownerId,folderId);
				// A null list from either local service counts as empty, so the page may hold only
				// files, only folders, or nothing.
				if(folderList != null){
					pageList.addAll(folderList);
				}
				
				ILocalFileService fileService = ServiceFactory.instance(context).getLocalFileService();
				List<FileInfo> fileList = fileService.getFileList(ownerId, folderId);
				if(fileList != null){
					pageList.addAll(fileList);
				}
				
				PagedList<FileFolderInfo> pagedList = new PagedList<FileFolderInfo>();
				pagedList.setPagedList(pageList);
				pagedList.setTotal(pageList.size());
				pagedList.setPageNumber(pageNo);
				
				pagedList.setOwnerId(ownerId);
				pagedList.setPagedFolderId(folderId);
				
				pagedList.setPagedFolderName(folderName);
				
				Message resourceMsg = new Message();
				resourceMsg.what = messageCode;
				resourceMsg.obj = pagedList;

				messageHandler.sendMessage(resourceMsg);
			}	

		});
	}
	
	/**
	 * Creates the folder on the server, then records the returned folder locally. Message
	 * CREATE_FOLDER_SUCCESS carries the local record.
	 */
	public void createFolder(final String ownerId, final FolderCreateRequest request, final Context context, final Handler messageHandler) {
		LogUtil.i(TAG, "createFolder[Actions]");
		executeRunTask(new BaseAction.RealTaskRunnable(context, messageHandler) {
			@Override
			protected void doTask(Context context, Handler msgHandler) throws ClientException {
				FolderResponse folderResponse = FolderClientV2.getInstance().create(ownerId, request, getAuthCode());
				FileFolderInfo folderinfo = DAOFactory.instance(context).getFolderDao().insertFolder(folderResponse,0);
				
				Message msg = new Message();
				msg.obj = folderinfo;
				msg.what = MessageCode.CREATE_FOLDER_SUCCESS;
				messageHandler.sendMessage(msg);
			}
		});
	}

	/**
	 * Renames on the server first, then applies the server response to the local record, then sets
	 * the new name on the passed-in object so that RENAME_SUCCESS carries the updated object. If
	 * the remote call throws, none of the local steps run.
	 */
	public void renameFolder(final String folderName, final FileFolderInfo fileInformation, final Context context, final Handler messageHandler){
		LogUtil.i(TAG, "renameFolder[Actions]");
		executeRunTask(new BaseAction.RealTaskRunnable(context, messageHandler) {
			@Override
			protected void doTask(Context context, Handler msgHandler) throws ClientException {
				FolderResponse folderResponse = ServiceFactory.getRemoteFolderService().renameFolder(fileInformation, folderName);
				
				ServiceFactory.instance(context).getLocalFolderService().renameFolder(folderResponse, fileInformation);

				fileInformation.setName(folderName);
				
				Message msg = new Message();
				msg.obj = fileInformation;
				msg.what = MessageCode.RENAME_SUCCESS;
				
				messageHandler.sendMessage(msg);
			}
		});
	}
	
	
	/**
	 * The task only starts the remote delete. Local cleanup and message DELETE_FILE_SUCCESS run in
	 * onSuccess, so they happen only after the server reports success. Failures go through
	 * handleException.
	 */
	public void deleteFolder(final Context context, final FileFolderInfo fileInformation,final Handler messageHandler) {
		LogUtil.i(TAG, "deleteAllFile[Actions]");
		
		// The callback is built before the task so the task can capture it as a final local.
		// onExecuting does nothing.
		final AsyncTaskHandler deleteCallback = new AsyncTaskHandler() {
			
			@Override
			public void onExecuting() {
				
			}
			
			@Override
			public void onSuccess() {
				// Cleanup runs in this order: thumbnail path, local file record, then the local
				// copy of the file.
				DirectoryUtil.deleteFileThumbnailPath(context, fileInformation.getOwnerBy(), fileInformation.getId(), fileInformation.getName());

				ServiceFactory.instance(context).getLocalFileService().deleteFile(fileInformation);
				
				DirectoryUtil.deleteFile(context, fileInformation);
				
				Message resourceMsg = new Message();
				resourceMsg.what = MessageCode.DELETE_FILE_SUCCESS;
				resourceMsg.obj = fileInformation;

				messageHandler.sendMessage(resourceMsg);
			}
			
			@Override
			public void onFailure(ClientException exception) {
				handleException(exception, messageHandler);
			}
			
		};
		
		executeRunTask(new BaseAction.RealTaskRunnable(context, messageHandler) {
			@Override
			protected void doTask(Context context, Handler msgHandler) throws ClientException {
				// The task ends as soon as the asynchronous delete has started, and the outcome
				// arrives later through deleteCallback.
				ServiceFactory.getRemoteFileService().deleteFileAsync(fileInformation, deleteCallback);
			}
		});
	}
	
	/**
	 * Only the name comes from the server. Id and owner are the values passed in. The result is
	 * sent with code FILE_ACTION_GET_NODE_INFOMATION.
	 */
	public void getNodeInfomationFromServer(final Context context, final String ownerId, final String nodeId, final Handler messageHandler ){
		executeRunTask(new BaseAction.RealTaskRunnable(context, messageHandler){
			@Override
			protected void doTask(Context context, Handler msgHandler)
					throws ClientException {
				FolderResponse response;
				
				response = ServiceFactory.getRemoteFolderService().getFolderResponse(ownerId, nodeId);
				
				FolderInfo info = new FolderInfo();
				info.setName(response.getName());
				info.setId(nodeId);
				info.setOwnerId(ownerId);
				
				Message msg = new Message();
				msg.obj = info;
				msg.what = UiConstant.FILE_ACTION_GET_NODE_INFOMATION;
				messageHandler.sendMessage(msg);
			}
			
		});
	}

    /**
     * Loads one page of a folder's children but keeps only the subfolders. Each server folder
     * becomes a FolderInfo without any local database access, and files in the response are
     * dropped. The page carries folderId, pageNo and the folder's name, and is sent with
     * messageCode. The owner id is not set on it.
     */
    public void getSubFolderList(final Context context, final int messageCode, final String ownerId, final String folderId,
                                 final int pageNo, final Handler messageHandler) {
        executeRunTask(new BaseAction.RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                String folderName = null;

                List<Order> olist = new ArrayList<Order>();
                olist.add(new Order("type", "ASC"));

                FolderListRequestV2 request = new FolderListRequestV2();
                request.setFolderID(folderId);
                request.setLimit(25);
                request.setOffset(pageNo*25);
                request.setOwnerID(ownerId);
                request.setOrder(olist);


                FolderListResponseV2  response = FolderClientV2.getInstance().getFolderInfoList(request, ShareDriveApplication.getInstance()
                        .getAuthorization());

                // Folder id "0" gets no name and skips the extra request. Any other id costs a
                // second server call to fetch the folder's name.
                if(folderId.equals("0")){
                    folderName = null;
                }else{
                    FolderResponse folder = ServiceFactory.getRemoteFolderService().getFolderResponse(ownerId, folderId);
                    folderName = folder.getName();
                }
                PagedList<FileFolderInfo> pagedList = new PagedList<FileFolderInfo>();
                List<FileFolderInfo> fileFolderInfoList = new ArrayList<FileFolderInfo>();

                List<FolderResponse> serverFolderList = response.getFolders();
                if (response != null && serverFolderList != null) {
                    FolderInfo tmpFolder;
                    for (FolderResponse item : serverFolderList) {
                        tmpFolder = new FolderInfo();
                        tmpFolder.valueOf(item);
                        fileFolderInfoList.add(tmpFolder);
                    }
                }

                pagedList.setPagedFolderId(folderId);
                // The total counts only the subfolders on this page, not all children on the
                // server.
                pagedList.setTotal(fileFolderInfoList.size());
                pagedList.setPagedList(fileFolderInfoList);
                pagedList.setPageNumber(pageNo);
                pagedList.setPagedFolderName(folderName);

                // obtainMessage binds the message to messageHandler, so sendToTarget delivers it
                // there.
                Message msg = messageHandler.obtainMessage();
                msg.what = messageCode;
                msg.obj = pagedList;
                msg.sendToTarget();
            }
        });
    }
	/**
	 * Same server request as openFolder, but it always uses code LOAD_FILE_LIST and the name "", and it
	 * does not set the owner id on the page.
	 */
	public void getMoreNodeListFromServer(final Context context, final String ownerId, final String folderId, final int pageNo, final Handler messageHandler) {
		LogUtil.i(TAG, "getNodeListFromServer[Actions]");
		executeRunTask(new BaseAction.RealTaskRunnable(context, messageHandler) {
			@Override
			protected void doTask(Context context, Handler msgHandler) throws ClientException {
                List<Order> olist = new ArrayList<Order>();
                olist.add(new Order("type","ASC"));
                FolderListRequestV2 request = new FolderListRequestV2();
                request.setFolderID(folderId);
                request.setLimit(25);
                request.setOffset(pageNo*25);
                request.setOwnerID(ownerId);
                request.setOrder(olist);
                FolderListResponseV2 response = FolderClientV2.getInstance().
                        getFolderInfoList(request, ShareDriveApplication.getInstance()
                        .getAuthorization());
				PagedList<FileFolderInfo> pagedList = new PagedList<FileFolderInfo>();
				fentchDataToPagedList(context, response, pagedList);
				pagedList.setPageNumber(pageNo);
				
				pagedList.setPagedFolderId(folderId);
								
				pagedList.setPagedFolderName("");
	    			
				Message resourceMsg = new Message();
				resourceMsg.what = MessageCode.LOAD_FILE_LIST;
				resourceMsg.obj = pagedList;

				messageHandler.sendMessage(resourceMsg);
				
				LogUtil.i(TAG, "getAllFileListFromServer success[Actions]");
			}
			
			@Override
			protected void onNetworkUnAvailable(Context context,
					Handler msgHandler) {
				super.onNetworkUnAvailable(context, msgHandler);
				
				List<FileFolderInfo> pageList = new ArrayList<FileFolderInfo>();
				IlocalFolderService folderService = ServiceFactory.instance(context).getLocalFolderService();
				String folderName = "";
				FolderInfo folder = folderService.getFolderById(ownerId,folderId);
				if (folder != null) {
					folderName = folder.getName();
				}
				
				PagedList<FileFolderInfo> pagedList = new PagedList<FileFolderInfo>();
				pagedList.setPagedList(pageList);
				pagedList.setTotal(pageList.size());
				pagedList.setPageNumber(pageNo);
				
				pagedList.setOwnerId(ownerId);
				pagedList.setPagedFolderId(folderId);
								
				pagedList.setPagedFolderName(folderName);
				Message resourceMsg = new Message();
				resourceMsg.what = MessageCode.LOAD_FILE_LIST;
				resourceMsg.obj = pagedList;

				messageHandler.sendMessage(resourceMsg);
			}
		});
	}

	/**
	 * Merges a server listing into the local database and fills toPagedList with the merged
	 * records, folders first and then files, each in server order. A record found locally gets the
	 * server fields copied into it and is updated. Otherwise a new record is built from the server
	 * data and inserted as unsynced with transfer status 0. For example, 3 folders and 4 files
	 * give a list of 7 and a total of 7.
	 */
	private void fentchDataToPagedList(Context context,FolderListResponseV2 fromResp,
			PagedList<FileFolderInfo> toPagedList){
		List<FolderResponse> remoteFolderDatas = fromResp.getFolders();
		List<FileFolderInfo> dataList = new ArrayList<FileFolderInfo>();

		FolderInfo node;
		FolderInfo localFolder;
		FolderResponse serverFolder;
		IFolderDao folderDao = DAOFactory.instance(context).getFolderDao();
		if (remoteFolderDatas != null) {
			for (int i = 0; i < remoteFolderDatas.size(); i++) {
				serverFolder = remoteFolderDatas.get(i);

				// The local lookup is keyed by the server folder response itself.
				localFolder = folderDao.getFolderById(serverFolder);
				
				if (localFolder != null) {
					node = localFolder;
					node.copyFiledValue(serverFolder);
					folderDao.updateFolder(node);
				}else{
					node = new FolderInfo();
					node.valueOf(serverFolder);
					node.setSync(false);
					node.setTransStatus(0);
					folderDao.insertFolder(node);					
				}
				dataList.add(node);
			}
		}
		
		FileInfo node1;
		FileInfo localfile;
		FileInfoResponseV2 serverFile;
		FileInfoResponseV2 serverFile1;
		IFileDao fileDao = DAOFactory.instance(context).getFileDao();
		List<FileInfoResponseV2> remoteFileDatas = fromResp.getFiles();
		if (remoteFileDatas != null) {
			for (int i = 0; i < remoteFileDatas.size(); i++) {
				serverFile = remoteFileDatas.get(i);

				localfile = fileDao.getFile(serverFile);
				serverFile1 = remoteFileDatas.get(i);
				if (localfile != null) {
					node1 = localfile;
					
					// The download path is built from the stored owner, id and name before the
					// server fields are copied in, so the check uses the locally stored name.
					String filePath = DirectoryUtil.generateFileDownloadPath(context,localfile.getOwnerBy(), localfile.getId(), localfile.getName());
					SvnFile realFile = new SvnFile(filePath);
					// If the downloaded copy is missing from disk, the transfer status is reset to
					// 0 on the object and in the database before the full update.
					if(!realFile.exists()){
						localfile.setTransStatus(0);
						fileDao.updateTransStatus(localfile, 0);
					}
					
					node1.copyFiledValue(serverFile1);
					fileDao.update(node1);
				}else {
					node1 = new FileInfo();
					node1.valueOf(remoteFileDatas.get(i));
					// A new file record takes its local identity from the identity read from the
					// server data.
					node1.setLocalIdentity(node1.getIdentity());
					node1.setSync(false);
					node1.setTransStatus(0);
					fileDao.insertFile(node1);		
				}
				dataList.add(node1);
			}
		}

		toPagedList.setPagedList(dataList);

		toPagedList.setTotal(dataList.size());
		
	}

    /**
     * Moves sourceNode under targetFolderId for targetFolderOwnerId with automatic renaming off.
     * On success it sends sourceNode unchanged with messageCode, and local records are not touched
     * here.
     */
    public void moveFolder(final Context context, final int messageCode, final FileFolderInfo sourceNode, final String targetFolderId,
                           final String targetFolderOwnerId, final Handler messageHandler){
        executeRunTask(new BaseAction.RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                FolderMoveRequstV2 request = new FolderMoveRequstV2();
                request.setDestParent(targetFolderId);
                request.setAutoRename(false);
                request.setDestOwnerId(targetFolderOwnerId);

                FolderClientV2.getInstance().moveFolder(sourceNode.getOwnerId(),sourceNode.getId(), getAuthCode(),request);

                Message msg = messageHandler.obtainMessage();
                msg.what = messageCode;
                msg.obj = sourceNode;
                msg.sendToTarget();
            }

            @Override
            protected boolean filterException(ClientException e, final Handler handler) {

                // Returns true only for the name-clash case, after posting the dialog. Any other
                // exception returns false.
                boolean result = false;
                // A name clash at the target asks the user whether to move with automatic renaming
                if (e.getStatusCode() == 409 && "RepeatNameConflict".equals(e.getCode())) {
                    // Building the dialog is posted to the handler, so it runs on that handler's
                    // thread.
                    handler.post(new Runnable() {
                        public void run() {

                            final ClouddriveDialog dialog = new ClouddriveDialog(context, R.style.dialog_upload, R.layout.dialog_filedelete);
                            View conventView = dialog.getConventView();
                            Button dialog_cancal = (Button) conventView.findViewById(R.id.dialog_add_file_cancal_bt);
                            Button dialog_OK = (Button) conventView.findViewById(R.id.dialog_add_file_ok_bt);
                            TextView dialog_prompt_tv = (TextView) conventView.findViewById(R.id.dialog_prompt_tv);
                            dialog_prompt_tv.setText(context.getString(R.string.allfile_confirm_reanme_filefolder));
                            dialog_cancal.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Cancelling abandons the move and reports it to the handler
                                    // with code NODE_ACTION_MOVE_CANCEL.
                                    handler.sendEmptyMessage(UiConstant.NODE_ACTION_MOVE_CANCEL);
                                }
                            });
                            dialog_OK.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // OK starts a new background task with automatic renaming. It
                                    // reuses the same message code and handler, so the caller
                                    // receives the same success message as a plain move.
                                    moveFolderWithAutoRename(context,messageCode,sourceNode,targetFolderId, targetFolderOwnerId, handler);
                                }
                            });
                            dialog.show();
                        }
                    });
                    result = true;
                }
                return result;
            }
        });
    }

    /**
     * Sends the same move request as moveFolder but with automatic renaming on, so the server
     * resolves a name clash. It does not override filterException. The sent object is sourceNode
     * as passed in, so its name does not show any rename done by the server.
     */
    public void moveFolderWithAutoRename(final Context context, final int messageCode, final FileFolderInfo sourceNode,
                                         final String targetFolderId, final String targetFolderOwnerId,
                                         final Handler messageHandler){
        executeRunTask(new BaseAction.RealTaskRunnable(context, messageHandler) {
            @Override
            protected void doTask(Context context, Handler msgHandler) throws ClientException {
                FolderMoveRequstV2 request = new FolderMoveRequstV2();
                request.setDestParent(targetFolderId);
                request.setAutoRename(true);
                request.setDestOwnerId(targetFolderOwnerId);

                FolderClientV2.getInstance().moveFolder(sourceNode.getOwnerId(),sourceNode.getId(),getAuthCode() ,request);

                Message msg = messageHandler.obtainMessage();
                msg.what = messageCode;
                msg.obj = sourceNode;
                msg.sendToTarget();
            }
        });
    }
}
