/*
 * Lets the user search a directory for people, collect the picks into a pending list and share one
 * file with them in a single batch. Each edit in the search box restarts a shared timer, and the
 * timer's callback starts ShareAutoCompleteAsyncTask, which queries the bound CloudDriveService
 * and fills the result list. Tapping a result adds a pending SharedUser to shareADuserList, which
 * the bottom gallery shows through one lazily built adapter. The next button asks MailMsgAction
 * for a message template. resultHandler receives every asynchronous outcome: it opens the message
 * dialog, calls ActionShare.batchShare and applies deletions. shareDriveService stays null until
 * the binding started in onCreate connects.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.actions.ActionShare;
import com.huawei.onebox.actions.MailMsgAction;
import com.huawei.onebox.adapter.ActionSearchShareFriednsAdapter;
import com.huawei.onebox.adapter.ShareFileSearchUserAdapter;
import com.huawei.onebox.callback.IOneboxLastDisTimerListener;
import com.huawei.onebox.callback.ShareListOperation;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.SharedUser;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.network.WifiController;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.OneboxLastDisTimer;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.viewImpl.ResizeLinearLayout;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.MailMsg;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareInfo;
import com.huawei.sharedrive.sdk.android.modelV2.request.SharedUserV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ActionSearchShareFriendsActivity extends Activity implements
		View.OnClickListener, ResizeLinearLayout.OnKbStateChangedListner, ShareListOperation {
	private static final String LOG_TAG = "ActionSearchShareFriendsActivity";
	private Button nextButton;
	private ImageView cleanButton;
	private ProgressBar progressBar;
	private ImageView searchButton;
	private EditText searchEdittext;
	private ListView userListview;
	private FileFolderInfo fileInformation;
	/**
	 * Current search results. Item clicks index into this list by position, so it must be the same
	 * list the result adapter shows. onPostExecute and the clean button keep the two in step.
	 */
	private List<UserInfoV2> adUserList;
	private ShareFileSearchUserAdapter shareFileSearchUserAdapter;
	private ActionSearchShareFriednsAdapter shareFileUserAdapter;
	private ICloudDriveService shareDriveService;
	/**
	 * Users picked for this file. Entries whose isShareStruts is false are pending and are the
	 * only ones sent. The gallery adapter is bound to this list object, so it is changed in place
	 * rather than replaced.
	 */
	private List<SharedUser> shareADuserList = null;
	private ShareAutoCompleteAsyncTask autoCompleteAsyncTask;
	/**
	 * One timer serves every edit. Each edit hands it a new callback and restarts it, and the
	 * search is started from that callback.
	 */
	private OneboxLastDisTimer lastDisTimer = new OneboxLastDisTimer(800, 800);
	private ResizeLinearLayout mParentLayout;
	private View mBottomLayout;
	private View mBtnCancel;
	private Gallery viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.action_search_share_friends_layout);
		// Registered under the same key that onDestroy removes.
		ActivityTaskManager.getInstance().putActivity(
				"ActionSearchShareFriendsActivity", getContext());
		adUserList = new ArrayList<UserInfoV2>();
		// Binding comes first so the service can connect while the views are built.
		// getShareUserData must follow initView because it sets the adapter on viewPager, which
		// initView looks up.
		bindservice();
		initView();
		getShareUserData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		ActivityTaskManager.getInstance().removeActivity(
				"ActionSearchShareFriendsActivity");
	}

	private void initView() {
		mParentLayout = (ResizeLinearLayout) findViewById(R.id.layout_parent);
		mBottomLayout = findViewById(R.id.share_file_searche_user_viewpage_layout);
		searchEdittext = (EditText) findViewById(R.id.share_file_search_edittext);
		searchEdittext.setHint(getResources().getString(
				R.string.share_file_please_enter));
		nextButton = (Button) findViewById(R.id.share_file_search_go_button);
		cleanButton = (ImageView) findViewById(R.id.share_file_clean_imageview);
		progressBar = (ProgressBar) findViewById(R.id.share_file_search_ProgressBar);
		searchButton = (ImageView) findViewById(R.id.share_file_search_imageview);
		userListview = (ListView) findViewById(R.id.share_file_search_listView);
		viewPager = (Gallery) findViewById(R.id.share_file_searche_user_viewpage);
		mBtnCancel = findViewById(R.id.tv_cancel);
		viewPager.setSpacing(5);
		SetOnListener();
	}

	private class SearchEdittextChangedListener implements TextWatcher {
		private int search_text_size = 0;

		@Override
		public void afterTextChanged(Editable s) {
			// The callback keeps the Editable, so it reads the text as it stands when the timer
			// fires, not as it was at this edit.
			IOneboxLastDisTimerListener callback = new IOneboxLastDisTimerListener() {
				@Override
				public void onFinish() {
					// With text present, either the offline message is posted or a search starts.
					// With empty text, only the spinner and the search icon are reset. The clean
					// button's visibility follows the text length in both cases.
					if (s.length() > 0) {
						WifiController wifi = new WifiController(getContext());
						int struts = wifi.getNetWord();
						// A network state of 0 counts as offline. Message NETWORK_EXCEPTION makes the handler
						// hide the spinner, restore the search icon and show the no-network toast.
						if (struts == 0) {
							resultHandler
									.obtainMessage(MessageCode.NETWORK_EXCEPTION)
									.sendToTarget();
						} else {
							if (autoCompleteAsyncTask != null) {
								autoCompleteAsyncTask = null;
							}
							// The spinner takes the search icon's place until onPostExecute or a
							// handler message restores the icon.
							progressBar.setVisibility(View.VISIBLE);
							searchButton.setVisibility(View.GONE);
							autoCompleteAsyncTask = new ShareAutoCompleteAsyncTask();
							autoCompleteAsyncTask.execute();
						}
					} else {
						progressBar.setVisibility(View.GONE);
						searchButton.setVisibility(View.VISIBLE);
					}
					if (s.length() > 0) {
						cleanButton.setVisibility(View.VISIBLE);
					} else {
						cleanButton.setVisibility(View.GONE);
					}
				}

			};
			lastDisTimer.setCallback(callback);
			lastDisTimer.restartTimer();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			search_text_size = count;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	}

	/**
	 * The result code drives onPostExecute: 0 means matches were found, 1 means offline or no
	 * matches, 2 means the request failed.
	 */
	private class ShareAutoCompleteAsyncTask extends
			AsyncTask<Integer, Integer, Integer> {
		/**
		 * Starts as the activity's list and is replaced by the query result. onPostExecute writes
		 * it back to the activity field.
		 */
		private List<UserInfoV2> adUserList = ActionSearchShareFriendsActivity.this.adUserList;
		@Override
		protected synchronized Integer doInBackground(Integer... params) {
			try {
				WifiController wifi = new WifiController(getContext());
				int struts = wifi.getNetWord();
				// Offline also returns 1, so onPostExecute posts RESULT_IS_EMPTY after the handler
				// has already shown the network toast.
				if (struts == 0) {
					resultHandler.obtainMessage(MessageCode.NETWORK_EXCEPTION)
							.sendToTarget();
					return 1;
				} else {
					// The query is the edit text's content at the moment the task runs.
					adUserList = shareDriveService.queryMailList(searchEdittext
							.getText().toString());
					if (adUserList != null) {
						if (adUserList.size() > 0) {
							return 0;
						} else {
							// An empty list is kept so that onPostExecute shows an empty result
							// view.
							adUserList.clear();
							return 1;
						}
					} else {
						adUserList = new ArrayList<UserInfoV2>();
						adUserList.clear();
						return 1;
					}
				}
			} catch (ClientException e) {
				e.printStackTrace();
				if (adUserList != null) {
					adUserList = new ArrayList<UserInfoV2>();
				} else {
					adUserList = new ArrayList<UserInfoV2>();
					adUserList.clear();
				}
				handleServerErrorCode(e);
				return 2;
			} catch (Exception e) {
				e.printStackTrace();
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			try {
				// For code 2, the SERVER_REQUEST_FAIL case in the handler hides the spinner and
				// shows the toast.
				if (result == 0) {
					progressBar.setVisibility(View.GONE);
					searchButton.setVisibility(View.VISIBLE);
				} else if (result == 1) {
					progressBar.setVisibility(View.GONE);
					searchButton.setVisibility(View.VISIBLE);
					resultHandler.obtainMessage(MessageCode.RESULT_IS_EMPTY)
							.sendToTarget();
					cancel(true);
				} else if (result == 2) {
					resultHandler.obtainMessage(MessageCode.SERVER_REQUEST_FAIL)
							.sendToTarget();
				}
				List<String> adUserName = new ArrayList<String>();
				if (null == adUserList) {
					adUserList = new ArrayList<UserInfoV2>();
				}
				// Writing the list back keeps positions in SearchEdittextOnItemListener matching
				// the rows on screen.
				ActionSearchShareFriendsActivity.this.adUserList = adUserList;
				for (UserInfoV2 user : adUserList) {
					adUserName.add(user.getName() + user.getDescription());
				}
				// A new adapter is built for every result instead of refreshing the old one, so
				// the adapter always holds the list just written back.
				shareFileSearchUserAdapter = new ShareFileSearchUserAdapter(
						getContext(), 0, adUserList);
				userListview.setAdapter(shareFileSearchUserAdapter);
				shareFileSearchUserAdapter.notifyDataSetChanged();
				cancel(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The next and clean buttons each get their own SetOnClickListener, which tells them apart by
	 * view equality.
	 */
	private void SetOnListener() {
		searchEdittext.addTextChangedListener(new SearchEdittextChangedListener());
		userListview.setOnItemClickListener(new SearchEdittextOnItemListener());
		nextButton.setOnClickListener(new SetOnClickListener());
		cleanButton.setOnClickListener(new SetOnClickListener());
		mBtnCancel.setOnClickListener(this);
		mParentLayout.setOnKbStateChangedListner(this);
	}

	/**
	 * Entries already shared (isShareStruts true) are removed through a server request. Pending
	 * ones are only removed from the local list.
	 */
	@Override
	public void shareListOperating(int itemID) {
		if (shareADuserList.get(itemID).isShareStruts()) {
			deleteSharedUser(itemID, fileInformation.getId(),
					Long.valueOf(shareADuserList.get(itemID).getSharedUserId()));
		} else {
			deleteSharedListUser(itemID, fileInformation.getId());
		}
	}

	/**
	 * 当共享列表中添加的未共享成功的人，点击删除添按钮后调的接口。
	 */
	public void deleteSharedListUser(final int itemID, final String iNodeId) {
		// Confirmation dialog. Only its OK button changes the list.
		final ClouddriveDialog delete = new ClouddriveDialog(getContext(),
				R.style.dialog_upload, R.layout.dialog_filedelete);
		View conventView = delete.getConventView();
		Button dialog_cancal = (Button) conventView
				.findViewById(R.id.dialog_add_file_cancal_bt);
		Button dialog_OK = (Button) conventView
				.findViewById(R.id.dialog_add_file_ok_bt);
		TextView dialog_prompt_tv = (TextView) conventView
				.findViewById(R.id.dialog_prompt_tv);
		dialog_prompt_tv
				.setText(getString(R.string.clouddrive_shared_file_remove_user));
		dialog_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete.dismiss();
			}
		});
		dialog_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete.dismiss();
				// The loop reaches index itemID only when it is within the list, so an
				// out-of-range id leaves the list unchanged.
				for (int i = 0; i < shareADuserList.size(); i++) {
					if (i == itemID) {
						shareADuserList.remove(itemID);
						getAdapter().notifyDataSetChanged();
						break;
					}
				}
				// The bottom gallery bar is hidden once nothing is left to share.
				if (shareADuserList.size() <= 0) {
					mBottomLayout.setVisibility(View.GONE);
				}
			}
		});
		delete.show();
	}

	/**
	 * 共享文件删除所要删除的人，点击删除按钮时调用的接口
	 */
	public void deleteSharedUser(int itemID, final String iNodeId,
			final long sharedUserId) {
		// Uses the same dialog layout as deleteSharedListUser, with a cancel-share prompt.
		final ClouddriveDialog delete = new ClouddriveDialog(getContext(),
				R.style.dialog_upload, R.layout.dialog_filedelete);
		View conventView = delete.getConventView();
		Button dialog_cancal = (Button) conventView
				.findViewById(R.id.dialog_add_file_cancal_bt);
		Button dialog_OK = (Button) conventView
				.findViewById(R.id.dialog_add_file_ok_bt);
		TextView dialog_prompt_tv = (TextView) conventView
				.findViewById(R.id.dialog_prompt_tv);
		dialog_prompt_tv
				.setText(getString(R.string.clouddrive_shared_file_cancel_shared));
		dialog_cancal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete.dismiss();
			}
		});
		dialog_OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete.dismiss();
				// Offline, the handler shows the same network toast that search uses, and no
				// request is made.
				WifiController wifi = new WifiController(getContext());
				int struts = wifi.getNetWord();
				if (struts == 0) {
					resultHandler.obtainMessage(MessageCode.NETWORK_EXCEPTION)
							.sendToTarget();
				} else {
					// Only the id is set. The handler matches on this id when the deletion
					// succeeds.
					SharedUserV2 shareUser = new SharedUserV2();
					shareUser.setId(String.valueOf(sharedUserId));
					ActionShare deleteShared = new ActionShare();
					// The outcome comes back through resultHandler. Case SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS
					// removes every entry whose shared user id matches.
					deleteShared.deleteShareShips(getBaseContext(), shareUser,
							ShareDriveApplication.getInstance().getWnerID(),
							fileInformation.getId(), resultHandler);
				}

			}
		});
		delete.show();
	}

	/**
	 * The file to share comes from the intent extra. The list is created before getAdapter so that
	 * the adapter binds to this list.
	 */
	private void getShareUserData() {
		fileInformation = (FileFolderInfo) getIntent().getSerializableExtra(
				"intent_search_friends_data");
		shareADuserList = new ArrayList<SharedUser>();
		viewPager.setAdapter(getAdapter());
	}

	/**
	 * 确定共享接口
	 */
	private void confirmShareData() {
		// A null list, an empty list and a list with no pending entries all end in the same
		// please_add_share toast.
		if (shareADuserList != null) {
			if (shareADuserList.size() > 0) {
				List<SharedUserV2> shareUserList = new ArrayList<SharedUserV2>();
				for (int i = 0; i < shareADuserList.size(); i++) {
					if (!shareADuserList.get(i).isShareStruts()) {
						SharedUserV2 iNodeShare = new SharedUserV2();
						iNodeShare.setId(String.valueOf(shareADuserList.get(i)
								.getSharedUserId()));
						iNodeShare
								.setSharedUserLoginName(shareADuserList.get(i)
										.getSharedUserLoginName());
						iNodeShare.setEmail(shareADuserList.get(i)
								.getSharedUserMail());
						shareUserList.add(iNodeShare);
					}
				}
				// The handler's MAIL_MSG_LOAD case rebuilds the same list of pending users, so this list
				// only decides whether to continue.
				if (shareUserList.size() > 0) {
					// The template request completes as MAIL_MSG_LOAD in resultHandler, which then
					// opens the message dialog.
					MailMsgAction action = new MailMsgAction();
					action.getMailMsg(this, resultHandler, "share",
							ShareDriveApplication.getInstance().getWnerID(),
							fileInformation.getId());
				} else {
					Toast.makeText(
							getContext(),
							getContext().getResources().getString(
									R.string.please_add_share),
									Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(
						getContext(),
						getContext().getResources().getString(
								R.string.please_add_share), Toast.LENGTH_LONG)
								.show();
			}
		} else {
			Toast.makeText(
					getContext(),
					getContext().getResources().getString(
							R.string.please_add_share), Toast.LENGTH_LONG)
							.show();
		}
	}

	private class SetOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if (view.equals(nextButton)) {
				confirmShareData();
			} else if (view.equals(cleanButton)) {
				// Clearing the text also fires the text watcher, whose timer callback later hides
				// the clean button and the spinner.
				searchEdittext.setText("");
				// A fast double click still clears the text but skips emptying the result list.
				if (!ShareDriveApplication.getInstance().isFastDoubleClick()) {
					if (adUserList == null) {
						adUserList = new ArrayList<UserInfoV2>();
					}
					adUserList.clear();
					shareFileSearchUserAdapter = new ShareFileSearchUserAdapter(
							getContext(), 0, adUserList);
					userListview.setAdapter(shareFileSearchUserAdapter);
					shareFileSearchUserAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.i("ActionSearchShareFriendsActivity",
					"onServiceConnected()");
			// The cast assumes the binder is CloudDriveService's own binder class.
			shareDriveService = ((CloudDriveService.CenterShareDriveServiceServiceBinder) service)
					.getService();
			// A null service restarts the app instead of leaving the screen without a backend.
			if (shareDriveService == null) {
				PublicTools.restartApp(getContext());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared on disconnect, so a later search has no service reference until the service
			// reconnects.
			shareDriveService = null;
			LogUtil.e("ActionSearchShareFriendsActivity",
					"onServiceDisconnected()");
		}
	};

	/**
	 * 点击搜索结果，将该用户添加到共享列表
	 */
	private class SearchEdittextOnItemListener implements AdapterView.OnItemClickListener {

		/**
		 * Shows the bottom bar, clears the query, rejects the user's own account and duplicates,
		 * and appends a pending entry for the tapped result.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view,  
                int position, long id) {
			if(!mBottomLayout.isShown()){
				mBottomLayout.setVisibility(View.VISIBLE);
			}
			searchEdittext.setText("");
			SharedUser shareduser;
            if(shareADuserList == null){
            	shareADuserList = new ArrayList<SharedUser>();
            }
            // The same lazily built adapter is reattached, so it still shows shareADuserList.
            viewPager.setAdapter(getAdapter());
			// When the list already has entries, duplicates are checked. When it is empty, the
			// pick is added after the self check alone.
			if (shareADuserList.size() > 0) {
				if (adUserList.size() > 0) {
					// The self check compares login names without regard to case, against the
					// signed-in client's user name.
					if (adUserList.get(position).getLoginName().toLowerCase()
							.equals(PublicTools.getClientUserName(getContext()).toLowerCase())) {
						Toast.makeText(
								getContext(),
								getContext().getResources().getString(
										R.string.not_share_their_own),
								Toast.LENGTH_LONG).show();
						return;
					} else {
						// isAdd ends true only if no entry's name matches. For example, with [Ann,
						// Bob] and Bob tapped, the loop reaches Bob at i=1, sets false and breaks,
						// so the user_has_add toast is shown.
						boolean isAdd = false;
						for (int i = 0; i < shareADuserList.size(); i++) {
							if (shareADuserList.get(i).getSharedUserName()
									.equals(adUserList.get(position).getName())) {
								isAdd = false;
								break;
							} else {
								isAdd = true;
							}
						}
						if (isAdd) {
							shareduser = newSharedUser(adUserList.get(position),
									fileInformation);
							shareADuserList.add(shareduser);
						} else {
							Toast.makeText(
									getContext(),
									getContext().getResources().getString(
											R.string.user_has_add),
									Toast.LENGTH_LONG).show();
							return;
						}
					}
				} else {
					Toast.makeText(
							getContext(),
							getContext().getResources().getString(
									R.string.add_shared_fail_ineffi),
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (adUserList.size() > 0) {
					if (adUserList.get(position).getLoginName().toLowerCase()
							.equals(PublicTools.getClientUserName(getContext()).toLowerCase())) {
						Toast.makeText(
								getContext(),
								getContext().getResources().getString(
										R.string.not_share_their_own),
								Toast.LENGTH_LONG).show();
						return;
					} else {
						shareduser = newSharedUser(adUserList.get(position),
								fileInformation);
						shareADuserList.add(shareduser);
					}
				} else {
					Toast.makeText(
							getContext(),
							getContext().getResources().getString(
									R.string.add_shared_fail_ineffi),
							Toast.LENGTH_LONG).show();
				}
			}
			// Dropping focus from the edit text lets the keyboard state change, which reaches
			// resultHandler through onChanged.
			searchEdittext.clearFocus();
			getAdapter().notifyDataSetChanged();
			// Asks the gallery for the position equal to its count, so it moves toward the end
			// where the new entry was appended.
			viewPager.setSelection(viewPager.getCount());
		}

		private SharedUser newSharedUser(UserInfoV2 userInfo,
				FileFolderInfo fileInformation) {
			// The file's id is parsed to a long here, so a non-numeric id throws before anything
			// is added.
			SharedUser shareduser = new SharedUser();
			shareduser.setiNodeId(Long.valueOf(fileInformation.getId()));
			shareduser.setName(fileInformation.getName());
			// Marks the user as pending. confirmShareData and case MAIL_MSG_LOAD send only pending users.
			shareduser.setShareStruts(false);
			shareduser.setSharedDepartment(userInfo.getDescription());
			shareduser.setSharedUserLoginName(userInfo.getLoginName());
			shareduser.setSharedUserId(userInfo.getCloudUserId());
			shareduser.setSharedUserName(userInfo.getName());
			shareduser.setSharedUserMail(userInfo.getEmail());
			return shareduser;
		}
	}

	/**
	 * Receives search, sharing and deletion outcomes plus the keyboard state messages 0 and 1 from
	 * onChanged. Codes it does not handle go to ClientExceptionRelateHandler.
	 */
	ClientExceptionRelateHandler resultHandler = new ClientExceptionRelateHandler() {
		// Counts messages with code 0.
		private int first;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Log.i("layoutdebug",""+first);
				Log.i("layoutdebug", "0 run");
				// The bottom bar is shown only for the first code 0 message and hidden for every
				// later one.
				if(first++ == 0){
					Log.i("layoutdebug", "0 run");
					mBottomLayout.setVisibility(View.VISIBLE);
				}else{
					Log.i("layoutdebug", "1 run");
					mBottomLayout.setVisibility(View.GONE);
				}
				break;
			case 1:
				// On code 1 the bar is visible exactly when shareADuserList has entries.
				if(shareADuserList == null || shareADuserList.size() == 0){
						mBottomLayout.setVisibility(View.GONE);
				}else{
					mBottomLayout.setVisibility(View.VISIBLE);
				}
				break;
			case MessageCode.MAIL_MSG_LOAD:
				// The pending users are collected when the template arrives, so picks made after
				// the next button was pressed are included.
				List<SharedUserV2> shareUserList = new ArrayList<SharedUserV2>();
				for (int i = 0; i < shareADuserList.size(); i++) {
					if (!shareADuserList.get(i).isShareStruts()) {
						SharedUserV2 iNodeShare = new SharedUserV2();
						iNodeShare.setId(String.valueOf(shareADuserList.get(i)
								.getSharedUserId()));
						iNodeShare
								.setSharedUserLoginName(shareADuserList.get(i)
										.getSharedUserLoginName());
						iNodeShare.setEmail(shareADuserList.get(i)
								.getSharedUserMail());
						shareUserList.add(iNodeShare);
					}
				}
				final ClouddriveDialog shared = new ClouddriveDialog(
						getContext(), R.style.dialog_upload,
						R.layout.share_file_message_layout);
				View conventView = shared.getConventView();
				Button dialog_message_cancal_bt = (Button) conventView
						.findViewById(R.id.dialog_message_cancal_bt);
				Button dialog_message_ok_bt = (Button) conventView
						.findViewById(R.id.dialog_message_ok_bt);
				final EditText messageED = (EditText) conventView
						.findViewById(R.id.share_file_message_edittext);
				// The template is optional. A missing or blank message leaves the edit box empty
				// for the user to type.
				MailMsg mailMsg = (MailMsg) msg.obj;
				if (mailMsg != null
						&& StringUtil.isNotBlank(mailMsg.getMessage())) {
					messageED.setText(mailMsg.getMessage());

				}
				dialog_message_cancal_bt
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								shared.dismiss();
							}
						});
				// The dialog is dismissed only after batchShare is called, so offline it stays
				// open for another try.
				dialog_message_ok_bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WifiController wifi = new WifiController(getContext());
						int struts = wifi.getNetWord();
						if (struts == 0) {
							Toast.makeText(
									getContext(),
									getContext()
											.getResources()
											.getString(
													R.string.allfile_notwork_obstructed),
									Toast.LENGTH_LONG).show();
						} else {
							LogUtil.i(LOG_TAG, "add share data...");
							ShareInfo shareInfo = new ShareInfo();
							shareInfo.setOwnerId(fileInformation.getOwnerBy());
							shareInfo.setOwnerName(PublicTools
									.getClientUserName(getContext()));
							shareInfo.setNodeId(fileInformation.getId());
							shareInfo.setNodeName(fileInformation.getName());
							shareInfo.setMessage(messageED.getText().toString());
							ActionShare share = new ActionShare();
							share.batchShare(getContext(), resultHandler,
									shareUserList, shareInfo);
							shared.dismiss();
						}
					}
				});
				shared.show();
				break;
			// Success closes the activity. No further handler work follows.
			case UiConstant.SHARE_ACTION_EXECUTE_SHARE_SHIPS_SUCCESS:
				showToast(R.string.share_success, Toast.LENGTH_SHORT);
				finish();
				break;
			case MessageCode.RESULT_IS_EMPTY:
				showToast(R.string.share_file_not_search_user,
						Toast.LENGTH_SHORT);
				break;
			case MessageCode.NETWORK_EXCEPTION:
				progressBar.setVisibility(View.GONE);
				searchButton.setVisibility(View.VISIBLE);
				showToast(R.string.allfile_notwork_obstructed,
						Toast.LENGTH_SHORT);
				break;
			case MessageCode.SERVER_REQUEST_FAIL:
				progressBar.setVisibility(View.GONE);
				searchButton.setVisibility(View.VISIBLE);
				showToast(R.string.share_fail_because_of_invailable_connection,
						Toast.LENGTH_SHORT);
				break;
			case UiConstant.SHARE_ACTION_DELETE_SHARE_SHIPS_SUCCESS:
				SharedUserV2 sharedUser = (SharedUserV2) msg.obj;
				// Iterating backward lets removal by index skip nothing. For example, in a list of
				// 3 with matches at 0 and 2, index 2 is removed first and index 0 stays valid.
				for (int i = shareADuserList.size() - 1; i >= 0; i--) {
					if (shareADuserList.get(i).getSharedUserId()
							.equals(sharedUser.getId())) {
						shareADuserList.remove(i);
					}
				}
				getAdapter().notifyDataSetChanged();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}

		@Override
		public Activity getContext() {
			return ActionSearchShareFriendsActivity.this;
		}
	};

	/**
	 * Puts the exception's status code in what and its error code in obj. When the status code has
	 * no case here, the base handler's handleMessage gets the message.
	 */
	private void handleServerErrorCode(ClientException e) {
		Message msg = new Message();
		msg.what = e.getStatusCode();
		msg.obj = e.getCode();
		resultHandler.sendMessage(msg);
	}

	/**
	 * Built once, over whatever shareADuserList holds at the first call. Later changes show only
	 * through notifyDataSetChanged.
	 */
	private ActionSearchShareFriednsAdapter getAdapter() {
		if (shareFileUserAdapter == null) {
			shareFileUserAdapter = new ActionSearchShareFriednsAdapter(
					getContext(), shareADuserList);
		}
		return shareFileUserAdapter;
	}
	
	/**
	 * The service intent carries this action string. Binding with BIND_AUTO_CREATE creates the
	 * service if it is not running.
	 */
	private void bindservice() {
		Intent service = new Intent(getContext(), CloudDriveService.class);
		service.setAction("tokenAlarm");
		if (serviceConnection != null) {
			bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * The activity itself listens only for the cancel view, which acts like the back key.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Keyboard changes from ResizeLinearLayout are posted to resultHandler as 0 when shown and 1
	 * when hidden, so the bottom bar is updated on the handler's thread.
	 */
	@Override
	public void onChanged(boolean show) {
		if(show){
			resultHandler.sendEmptyMessage(0);
		}else{
			resultHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * Returns the activity itself, for code that needs a Context.
	 */
	private ActionSearchShareFriendsActivity getContext(){
		return this;
	}
}
