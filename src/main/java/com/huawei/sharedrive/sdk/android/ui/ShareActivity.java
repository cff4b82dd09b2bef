/*
 * Activity for exercising folder listing, sharing and link calls by hand against a configured
 * server. Each button in click starts a Runnable on a new thread. The Runnable calls a singleton
 * client, saves IDs it finds into activity fields, and reports through sendInfo or
 * showExceptionInfo to MyHandler, which writes the text into tv_server_info. The steps depend on
 * each other through those fields: log in first, then list folders or shared resources, list
 * shared users before deleting one, and create a link before fetching its thumbnail.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.crash.SDKApplication;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FolderListRequest;
import com.huawei.sharedrive.sdk.android.model.request.ImageThumRequest;
import com.huawei.sharedrive.sdk.android.model.request.ListShareResourceRequest;
import com.huawei.sharedrive.sdk.android.model.request.PutShareRequest;
import com.huawei.sharedrive.sdk.android.model.response.FileInfoResponse;
import com.huawei.sharedrive.sdk.android.model.response.FolderListResponse;
import com.huawei.sharedrive.sdk.android.model.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.model.response.INodeShare;
import com.huawei.sharedrive.sdk.android.model.response.LinkInfo;
import com.huawei.sharedrive.sdk.android.model.response.ShareResource;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.service.FolderClient;
import com.huawei.sharedrive.sdk.android.service.LinkClient;
import com.huawei.sharedrive.sdk.android.service.ShareClient;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * title: All ShareClient API Interface Test Function
 * </p>
 */
public class ShareActivity extends Activity {

	private static final String LOG_TAG = ShareActivity.class.getSimpleName();

	private Handler handler = null;

	private TextView tv_server_info = null;

	private SharedPreferences preferences;

	/**
	 * Static and starts at "0"; ListSubFolderThread replaces it with the first listed file's ID,
	 * and the share threads parse it with Long.valueOf.
	 */
	private static String fileID = "0";

	private String address;

	private String username;

	private String password;

	private String authorization;

	private UserResponseV2 userResponse;

	private FolderListResponse folderListResponse = null;

	private String folderID = "0";

	private FileInfoResponse responseItem;

	/**
	 * Stays null until ListSubFolderThread or ListShareResourceThread runs; whichever ran last
	 * decides which node CreateLinkThread and RejectShareThread use.
	 */
	private Long iNodeId;

	private String ownerID;

	/**
	 * Owner of the first resource returned by ListShareResourceThread, passed to rejectShare.
	 */
	private Long shareOwnerId;

	/**
	 * Set by CreateLinkThread; GetForceLinkThread refuses to run while it is null.
	 */
	private LinkInfo link;

	/**
	 * Filled by ListSharedUserThread; DeleteSharedUserThread removes only its first entry.
	 */
	private List<INodeShare> listSharedUser;

	public static final String INTENT_TOKEN = "token";



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_client_test);
		findViews();
		init();
		SDKApplication.getInstance().addActivity(this);
	}

	private void findViews() {
		tv_server_info = (TextView) findViewById(R.id.tv_server_info);
	}

	private void init() {
		// The "config" preferences hold the address, username and password saved by the server
		// dialog, so they survive restarts.
		preferences = getSharedPreferences("config", MODE_PRIVATE);
		// Created on the main thread during onCreate, so the worker threads' messages are handled
		// on the main thread, where the views may be changed.
		handler = new MyHandler();
	}

	public void click(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			// Preferences are read only while a field is still null, so values entered in the
			// dialog during this session win over stored ones.
			if (username == null || address == null || password == null) {
				username = preferences.getString("username", null);
				address = preferences.getString("address", null);
				password = preferences.getString("password", null);
			}
			// TextUtils.isEmpty is true for both null and "", so a missing or blank value stops
			// the login before any network call.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(address) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, "Param is empty", Toast.LENGTH_LONG).show();
				break;
			}
			// The URL is set before the thread starts so that loginV2 goes to this address.
			CommonClient.getInstance().setServiceURL(address);
			new Thread(new LoginThread()).start();

			break;
		case R.id.btn_listSubFolder:
			new Thread(new ListSubFolderThread()).start();
			break;
		case R.id.btn_add_shared_user:
			new Thread(new AddSharedUserThread()).start();
			break;
		case R.id.btn_listShareResource:
			new Thread(new ListShareResourceThread()).start();
			break;
		case R.id.btn_cancel_share:
			new Thread(new CancelSharedUserThread()).start();
			break;
		case R.id.btn_list_shared_user:
			new Thread(new ListSharedUserThread()).start();
			break;
		case R.id.btn_delete_shared_user:
			new Thread(new DeleteSharedUserThread()).start();
			break;
		case R.id.btn_reject_share:
			new Thread(new RejectShareThread()).start();
			break;
		case R.id.btn_list_ad_user:
			Intent intent = new Intent(this, ListADUserActivity.class);
			// authorization is null until a successful login has passed through MyHandler.
			intent.putExtra(INTENT_TOKEN, authorization);
			startActivity(intent);
			break;
		case R.id.btn_get_force_link:
			new Thread(new GetForceLinkThread()).start();
			break;
		case R.id.btn_create_link:
			new Thread(new CreateLinkThread()).start();
		default:
			break;
		}

	}

	public void serverAddress(View view) {
		switch (view.getId()) {
		case R.id.btn_server_address:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Server config");
			View ll_config = LayoutInflater.from(this).inflate(R.layout.server_config, null);
			final EditText et_address = (EditText) ll_config.findViewById(R.id.et_server_address);
			final EditText et_username = (EditText) ll_config.findViewById(R.id.et_username);
			final EditText et_password = (EditText) ll_config.findViewById(R.id.et_password);
			et_address.setText(preferences.getString("address", null));
			et_username.setText(preferences.getString("username", null));
			et_password.setText(preferences.getString("password", null));
			builder.setView(ll_config);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					address = et_address.getText().toString();
					username = et_username.getText().toString();
					password = et_password.getText().toString();

					// All three values are saved before they are checked, so empty entries are
					// stored too; commit writes them synchronously.
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString("address", address);
					edit.putString("username", username);
					edit.putString("password", password);
					edit.commit();
					if (TextUtils.isEmpty(username)) {
						Toast.makeText(ShareActivity.this, "Name is empty", Toast.LENGTH_LONG).show();
					}
					if (TextUtils.isEmpty(password)) {
						Toast.makeText(ShareActivity.this, "Password is empty", Toast.LENGTH_LONG).show();
					}
					// The service URL is changed only for a non-empty address; otherwise the
					// previous URL stays in effect.
					if(TextUtils.isEmpty(address)){
						Toast.makeText(ShareActivity.this, "Server is empty", Toast.LENGTH_LONG).show();
					}else{
						CommonClient.getInstance().setServiceURL(address);
					}
				}
			});
			AlertDialog adialog = builder.create();
			adialog.show();
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on worker threads; a non-null response becomes what 1 with the object, and null becomes
	 * what 2 carrying the text "Server error".
	 */
	private void sendInfo(Object response) {
		if (null != response) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = response;
			handler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = "Server error";
			handler.sendMessage(msg);
		}
	}

	private void showSuccessInfo(Object obj) {
		tv_server_info.setText(obj.toString());
	}

	private void showExceptionInfo(Exception e) {
		// Falls back to toString when the exception has no message, so the view never gets a null
		// text.
		String errorInfo = e.getMessage() != null ? e.getMessage() : e.toString();
		Message msg = Message.obtain();
		msg.what = 2;
		msg.obj = errorInfo;
		handler.sendMessage(msg);
		Log.e(LOG_TAG, errorInfo);
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Object obj = msg.obj;
			switch (msg.what) {
			// what 1 means success; sendInfo only sends this code with a non-null object.
			case 1:
				if (obj == null) {
					tv_server_info.setText("Resolve json fail");
					return;
				}

				// After a login, each later success copies the token and user ID again, so
				// authorization and ownerID are filled once this first runs after loginV2 returns,
				// not in LoginThread itself.
				if (userResponse != null) {
					authorization = userResponse.getToken();
					ownerID = userResponse.getUserId();
				}
				showSuccessInfo(obj);
				break;
			// Errors, including "Server error", are written into the same text view as results.
			case 2:
				showSuccessInfo(obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * Log In
	 * 
	 */

	private class LoginThread implements Runnable {

		UserClientV2 client = UserClientV2.getInstance();

		@Override
		public void run() {
			UserRequestV2 userRequestV2 = new UserRequestV2();
			userRequestV2.setLoginName(username);
			userRequestV2.setPassword(password);
			// Fixed device details sent with every login.
			userRequestV2.setDeviceSN("138888899819589");
			userRequestV2.setDeviceOS("MIUI 2.3.5");
			userRequestV2.setDeviceName("xiaomi-one");
			userRequestV2.setDeviceAgent("V1.1");
			try {
				// userResponse is assigned here on the worker thread, but the token is copied into
				// authorization only when MyHandler handles the message.
				userResponse = client.loginV2(userRequestV2);
				sendInfo(userResponse);
			} catch (ClientException e) {
				showExceptionInfo(e);
			}
		}
	}

	/**
	 * show files in directory cloudDisk
	 * 
	 */
	private class ListSubFolderThread implements Runnable {

		FolderClient client = FolderClient.getInstance();

		@Override
		public void run() {
			try {
				FolderListRequest request = new FolderListRequest();
				request.setOwnerID(ownerID);
				// Lists the root folder "0", asking for at most 10 entries from offset 0.
				request.setFolderID("0");
				request.setOffset(0);
				request.setLimit(10);
				folderListResponse = client.getFolderInfoList(request, authorization);

				if (null != folderListResponse) {
					List<FileInfoResponse> files = folderListResponse.getFiles();
					List<FolderResponse> folders = folderListResponse.getFolders();
					// The first file sets fileID and iNodeId. If the listing also holds a folder,
					// the folder branch runs second and overwrites iNodeId. For example, file 12
					// and folder 7 leave fileID "12" and iNodeId 7.
					if ((files != null) && !(files.isEmpty())) {
						responseItem = files.get(0);
						fileID = responseItem.getId();
						iNodeId = Long.valueOf(responseItem.getId());
					}
					if ((folders != null) && !(folders.isEmpty())) {
						FolderResponse folderResponse = folders.get(0);
						folderID = folderResponse.getId();
						iNodeId = Long.valueOf(folderResponse.getId());
					}
				}
				// A null listing is reported as "Server error" by sendInfo.
				sendInfo(folderListResponse);
			} catch (ClientException e) {
				showExceptionInfo(e);
			}
		}
	}

	/**
	 * add shared user test
	 * 
	 */
	private class AddSharedUserThread implements Runnable {
		ShareClient client = ShareClient.getInstance();

		@Override
		public void run() {
			PutShareRequest request = new PutShareRequest();
			request.setMessage("Hi, share file to you");
			List<INodeShare> shareList = new ArrayList<INodeShare>();
			INodeShare share = new INodeShare();
			// Shares the node in fileID with the login name "test"; a non-numeric fileID makes
			// Long.valueOf throw, which the catch of Exception reports.
			share.setSharedUserLoginName("test");
			shareList.add(share);
			request.setShareList(shareList);

			try {
				List<INodeShare> addSharedUsers = client.addShare(authorization, Long.valueOf(fileID), request);
				if (null != addSharedUsers) {
					sendInfo(addSharedUsers);
				} else {
					// When addShare returns null, a fixed confirmation text is shown instead of
					// "Server error".
					sendInfo("share success");
				}

			} catch (Exception e) {
				showExceptionInfo(e);
			}
		}

	}

	/**
	 * list files shared
	 * 
	 */
	private class ListShareResourceThread implements Runnable {
		ShareClient client = ShareClient.getInstance();

		@Override
		public void run() {
			try {
				ListShareResourceRequest request = new ListShareResourceRequest();
				request.setLimit(20);
				request.setOrderby("name");
				request.setOffset(0);
				request.setDes(true);
				ShareResource shareResponse = client.listShareResource(authorization, request);
				if (null != shareResponse) {
					// Only when the total count is at least 1 is the first content entry read, and
					// its owner and node are kept for RejectShareThread.
					if (shareResponse.getTotalCount() >= 1) {
						INodeShare iNodeShare = shareResponse.getContent().get(0);
						shareOwnerId = iNodeShare.getOwnerId();
						iNodeId = iNodeShare.getiNodeId();
					}

					sendInfo(shareResponse);
				} else {
					sendInfo(null);
				}
			} catch (ClientException e) {
				showExceptionInfo(e);
			}
		}

	}

	/**
	 * create link
	 * 
	 */
	private class CreateLinkThread implements Runnable {
		LinkClient client = LinkClient.getInstance();

		@Override
		public void run() {
			try {
				// The guard checks userResponse rather than authorization, and the owner ID comes
				// straight from the login response.
				if (userResponse == null) {
					sendInfo("Please log in first");
					return;
				}
				link = client.createLink(authorization, userResponse.getUserId(), String.valueOf(iNodeId));
				sendInfo("linkinfo\uff1a\n " + link);
			} catch (ClientException e) {
				showExceptionInfo(e);
			}
		}

	}

	/**
	 * cancel shared user
	 * 
	 */
	private class CancelSharedUserThread implements Runnable {
		ShareClient client = ShareClient.getInstance();

		@Override
		public void run() {
			try {
				// Cancels sharing for the node in fileID, which starts as "0" until a folder
				// listing replaces it.
				client.cancelShare(authorization, Long.valueOf(fileID));
				sendInfo("Cancel share " + fileID);
			} catch (Exception e) {
				showExceptionInfo(e);
			}
		}
	}

	/**
	 * list shared user
	 * 
	 */
	private class ListSharedUserThread implements Runnable {
		ShareClient client = ShareClient.getInstance();

		@Override
		public void run() {
			try {
				// The result is kept so DeleteSharedUserThread can pick a user from it.
				listSharedUser = client.listSharedUser(authorization, Long.valueOf(fileID));
				if (listSharedUser != null) {
					sendInfo(listSharedUser);
				} else {
					sendInfo("nothing");
				}
			} catch (Exception e) {
				showExceptionInfo(e);
			}
		}
	}

	/**
	 * delete shared user
	 * 
	 */
	private class DeleteSharedUserThread implements Runnable {
		ShareClient client = ShareClient.getInstance();

		@Override
		public void run() {
			// ListSharedUserThread must have run and found at least one user; otherwise only
			// "nothing" is shown.
			if (listSharedUser == null || listSharedUser.isEmpty()) {
				sendInfo("nothing");
				return;
			}
			INodeShare iNodeShare = listSharedUser.get(0);
			try {
				// Removes the first listed shared user from the node in fileID.
				client.deleteSharedUser(authorization, Long.valueOf(fileID), iNodeShare.getSharedUserId());
				sendInfo("Cancel " + iNodeShare.getSharedUserName() + " share");
			} catch (Exception e) {
				showExceptionInfo(e);
			}
		}
	}

	/**
	 * reject share
	 * 
	 */
	private class RejectShareThread implements Runnable {
		ShareClient client = ShareClient.getInstance();

		@Override
		public void run() {
			try {
				// shareOwnerId comes from ListShareResourceThread, while iNodeId may have been
				// overwritten by a later folder listing.
				client.rejectShare(authorization, shareOwnerId, iNodeId);
				sendInfo("Exit share res " + iNodeId);
			} catch (Exception e) {
				showExceptionInfo(e);
			}
		}
	}

	/**
	 * get force link
	 * 
	 */
	private class GetForceLinkThread implements Runnable {
		LinkClient client = LinkClient.getInstance();

		@Override
		public void run() {
			try {
                // The thumbnail request asks for a minimum of 18 by 18 and is built before the
                // link check.
                ImageThumRequest imageThumRequest = new ImageThumRequest();
                imageThumRequest.setMinHeight(18);
                imageThumRequest.setMinWidth(18);
				if (link == null) {
					sendInfo("Link is not created");
					return;
				}
				// Uses the ID of the link created by CreateLinkThread.
				String linkThumAddr = client.getLinkThumAddress(imageThumRequest,link.getId());
				sendInfo("thumbnail\uff1a\n " + linkThumAddr);
			} catch (ClientException e) {
				showExceptionInfo(e);
			}
		}

	}
}
