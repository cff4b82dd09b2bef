/*
 * Shows the settings screen and turns user actions into stored preferences, new screens or
 * background requests. onLoadContentView finds the views, attaches the listeners, creates
 * messageHandler and then asks SettingAction for the cache size. Slow work (cache size, clearing
 * the cache, logout, version lookup) goes through SettingAction with messageHandler, whose
 * handleMessage updates the views or ends the session. The fields set in initView and the myDialog
 * field are shared between the listeners and the handler, so the views must exist before any
 * message arrives.
 */
package com.huawei.onebox.newfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.anyoffice.sdk.app.AppInfo;
import com.huawei.onebox.CopyrightActivity;
import com.huawei.onebox.FolderBrowserActivity;
import com.huawei.onebox.InviteFriendActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.actions.SettingAction;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.manager.DownloadTaskManager;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.ClouddriveDialog;
import com.huawei.onebox.view.viewImpl.SlipButton;
import com.huawei.onebox.view.viewImpl.SlipButton.OnChangedListener;

import java.util.Set;

public class SettingFragment extends AbsFrameFragment {

	/**
	 * 下载提醒
	 */
	private SlipButton downloadHint;
	/**
	 * 自动登录
	 */
	private SlipButton autoLogin;
	/**
	 * 清空缓存按钮
	 */
	private RelativeLayout clear_btn;
	/**
	 * 缓存文件夹按钮
	 */
	private RelativeLayout cache_folder_btn;
	/**
	 * 退出登录
	 */
	private Button unregister;
	/**
	 * Created only when logout is confirmed; the LOGOUT_SUCCESS branch cancels it, so logout must
	 * be started from the confirm button for that branch to find it set.
	 */
	private ProgressDialog myDialog;
	private TextView sdcardsize_tv;
	private RelativeLayout layout_copyright;
	private RelativeLayout layout_invite_friend;
	private RelativeLayout layout_version;
	private TextView setting_cachepath_label;
	private TextView version_tv;
	private TextView mShowUserTextView;
	
	private TextView tv_has_new_version;

	// 消息处理handler
	private ClientExceptionRelateHandler messageHandler;

	/**
	 * Saves the download-reminder switch through PublicTools each time it changes, and initView
	 * sets its starting state from the same setting.
	 */
	private OnChangedListener downloadHintListenser = new OnChangedListener() {

		// 监听菜单的开关并保存
		@Override
		public void OnChanged(boolean CheckState) {
			PublicTools.setDownloadRemind(getMainFrameActivity(), CheckState);
		}
	};
	

	/**
	 * Writes the switch state under both "AUTOLOGIN" and "AUTOLOGIN_SETTING" in the "settings"
	 * preferences and commits at once. Either branch stores the same value, so turning it off
	 * clears both keys to false.
	 */
	private OnChangedListener autoLoginListenser = new OnChangedListener() {
		// 监听菜单的开关并保存
		@Override
		public void OnChanged(boolean CheckState) {
			SharedPreferences settings = getMainFrameActivity()
					.getSharedPreferences("settings",
							Context.MODE_APPEND);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("AUTOLOGIN_SETTING", CheckState);
			if (CheckState) {
				editor.putBoolean("AUTOLOGIN", CheckState);
				editor.putBoolean("AUTOLOGIN_SETTING", CheckState);
			} else {
				editor.putBoolean("AUTOLOGIN", CheckState);
				editor.putBoolean("AUTOLOGIN_SETTING", CheckState);
			}
			editor.commit();
		}
	};


	/**
	 * Builds a full-width confirm dialog before clearing the cache. The prompt changes with
	 * DownloadTaskManager: any task in the set gives the "downloading" warning, while a null or
	 * empty set gives the plain clear-cache question.
	 */
	private OnClickListener clearListenser = new OnClickListener() {
		@Override
		public void onClick(View view) {
			final ClouddriveDialog delete = new ClouddriveDialog(
					SettingFragment.this.getMainFrameActivity(), R.style.dialog_upload,
					R.layout.dialog_filedelete);
			View conventView = delete.getConventView();
			WindowManager windowManager = SettingFragment.this.getActivity()
					.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			delete.setWidth(display.getWidth());
			delete.setPosition(1, 16);
			Button dialog_cancal = (Button) conventView
					.findViewById(R.id.dialog_add_file_cancal_bt);
			Button dialog_OK = (Button) conventView
					.findViewById(R.id.dialog_add_file_ok_bt);
			TextView dialog_prompt_tv = (TextView) conventView
					.findViewById(R.id.dialog_prompt_tv);
			
			Set<DownloadTask> downloadTasks = DownloadTaskManager.getAllTaskes();
			if(downloadTasks != null && downloadTasks.size() >0){
				dialog_prompt_tv.setText(getMainFrameActivity()
						.getString(R.string.setting_clear_downloading));
				}else{
					dialog_prompt_tv.setText(getMainFrameActivity()
							.getString(R.string.setting_activity_quest_comfirm_clear_cache));
				}

			dialog_cancal.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delete.dismiss();
				}
			});
			dialog_OK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					delete.dismiss();
					// The clearing runs through SettingAction and reports back through
					// messageHandler, and this listener does not refresh the size label itself.
					new SettingAction().clearCloudDriveCache(
							getMainFrameActivity(), messageHandler);
				}
			});
			delete.show();
		}
	};
	/**
	 * Opens the folder picker with request code 5, and its result is handled in onActivityResult.
	 */
	private OnClickListener cacheFolderListenser = new OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent();
			intent.setClass(getMainFrameActivity(), FolderBrowserActivity.class);
			startActivityForResult(intent, 5);
		}
	};
	private OnClickListener inviteFriendListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), InviteFriendActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};
	private OnClickListener copyrightListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), CopyrightActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};
	/**
	 * Asks for confirmation before logging out. Confirming shows a progress dialog that a tap
	 * outside won't close, then starts the logout, and LOGOUT_SUCCESS later closes that dialog.
	 */
	private OnClickListener unregisterListenser = new OnClickListener() {
		@Override
		public void onClick(View view) {
			final ClouddriveDialog unregisterDialog = new ClouddriveDialog(
					SettingFragment.this.getMainFrameActivity(), R.style.dialog_upload,
					R.layout.dialog_logout_new);
			View conventView = unregisterDialog.getConventView();
			Button confirm_btn = (Button) conventView
					.findViewById(R.id.confirm_btn);
			Button cancle_btn = (Button) conventView
					.findViewById(R.id.cancle_btn);
			WindowManager windowManage = SettingFragment.this.getActivity()
					.getWindowManager();
			Display display = windowManage.getDefaultDisplay();
			unregisterDialog.setWidth(display.getWidth());
			unregisterDialog.setPosition(1, 16);
			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					myDialog = new ProgressDialog(getMainFrameActivity());
					myDialog.setMessage(getMainFrameActivity().getString(
							R.string.setting_activity_logouting));
					myDialog.show();
					myDialog.setCanceledOnTouchOutside(false);
					unregisterDialog.dismiss();
					new SettingAction().logout(getMainFrameActivity(),
							messageHandler);
				}
			});
			cancle_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					unregisterDialog.dismiss();
				}
			});
			unregisterDialog.show();
		}
	};
	
	/**
	 * Version info comes back as message VERSION_INFO_SUCCESS to messageHandler.
	 */
	private OnClickListener checkUpgradeListenser = new OnClickListener() {
		
		// Each tap starts a new version request, and repeated taps are not blocked.
		@Override
		public void onClick(View v) {
			new SettingAction().getVersionInfo(getMainFrameActivity(), messageHandler);
		}
	};

	@Override
	protected int getTitleResourceId() {
		return R.layout.action_title_simple;
	}

	@Override
	protected int getContentResourceId() {
		return R.layout.frame_activity_setting;
	}
	
	/**
	 * Does nothing, because the screen's data is loaded from onLoadContentView.
	 */
	@Override
	protected void startInitConpentData() {
		
	}
	
	@Override
	protected void onLoadTitleView(View titleView) {
		super.onLoadTitleView(titleView);
		TextView fileTitleText =(TextView) titleView.findViewById(R.id.fragmentTitleName);
		fileTitleText.setText(R.string.setting);
	}

	@Override
	protected void onLoadContentView(View contentView) {
		// The order matters: loadCacheData passes the messageHandler field at call time, so
		// initHandler must run first or the request would receive null. The listeners read the
		// field only when clicked, so they can be attached before it is set.
		super.onLoadContentView(contentView);
		initView(contentView);
		initListenser();
		initHandler();
		
		loadCacheData();
	}

	private void loadCacheData() {
		new SettingAction().loadCacheSize(getMainFrameActivity(), messageHandler);
	}

	private void initView(View contentView) {
		downloadHint = (SlipButton) contentView
				.findViewById(R.id.downloadHint_sb);
		// Both switches take their saved state before initListenser attaches listeners.
		downloadHint.setCheck(PublicTools.getDownloadRemind(getMainFrameActivity()));
		autoLogin = (SlipButton) contentView.findViewById(R.id.autoLogin_sb);
		SharedPreferences settings = getMainFrameActivity().getSharedPreferences(
				"settings", Context.MODE_APPEND);
		// Auto-login is shown as on when the key has never been saved.
		autoLogin.setCheck(settings.getBoolean("AUTOLOGIN_SETTING", true));
		clear_btn = (RelativeLayout) contentView.findViewById(R.id.clear_btn);
		cache_folder_btn = (RelativeLayout) contentView.findViewById(R.id.cache_folder_btn);
		unregister = (Button) contentView.findViewById(R.id.unregister_btn);
		sdcardsize_tv = (TextView) contentView.findViewById(R.id.sdcardsize_tv);
		setting_cachepath_label = (TextView) contentView.findViewById(R.id.setting_cachepath_label);
		setting_cachepath_label.setText(DirectoryUtil.getCurrentCachePath(getMainFrameActivity()));
		version_tv = (TextView) contentView.findViewById(R.id.version_tv);
		// The version label joins the localized prefix and the version name with no separator.
		version_tv.setText(getMainFrameActivity().getString(R.string.setting_app_version_text) + PublicTools.getVersionName(getMainFrameActivity()));
		mShowUserTextView = (TextView) contentView.findViewById(R.id.tv_show_user);
		mShowUserTextView.setText(PublicTools.getClientUserName(getMainFrameActivity()));
		layout_version = (RelativeLayout) contentView.findViewById(R.id.layout_version);
		layout_invite_friend = (RelativeLayout) contentView.findViewById(R.id.layout_invite_friend);
		layout_copyright = (RelativeLayout) contentView.findViewById(R.id.layout_copyright);
		tv_has_new_version = (TextView) contentView.findViewById(R.id.flag_has_new_version);
	}

	private void initListenser() {
		downloadHint.SetOnChangedListener(downloadHintListenser);
		autoLogin.SetOnChangedListener(autoLoginListenser);
		clear_btn.setOnClickListener(clearListenser);
		cache_folder_btn.setOnClickListener(cacheFolderListenser);
		unregister.setOnClickListener(unregisterListenser);
		layout_version.setOnClickListener(checkUpgradeListenser);
		layout_invite_friend.setOnClickListener(inviteFriendListener);
		layout_copyright.setOnClickListener(copyrightListener);
	}
	
	
	private void initHandler() {

		messageHandler = new ClientExceptionRelateHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Three message codes are handled here, and every other code goes to
				// ClientExceptionRelateHandler's own handleMessage.
				switch (msg.what) {
				// 缓存大小加载完成
				case MessageCode.LOAD_CACHE_SUCCESS:
					// The payload must be a String array of at least two entries: index 0 is the
					// downloaded size and index 1 the free space, both shown after their labels,
					// separated by a comma.
					String[] sizeArray = (String[]) msg.obj;
					String cloudDriveSize = sizeArray[0];
					sdcardsize_tv.setText(getString(
							R.string.setting_space_downloaded_lable) + cloudDriveSize
							+ ","
							+ getString(R.string.setting_space_available_lable)
							+ sizeArray[1]);
					// Only the exact text "0B" counts as empty. For example "0B" turns the clear
					// button off, while "12MB" or "0KB" turn it back on, and each check changes
					// the state only when it differs.
					if ("0B".equals(cloudDriveSize) && clear_btn.isEnabled()) {
						clear_btn.setEnabled(false);
					}
					if (!"0B".equals(cloudDriveSize) && !clear_btn.isEnabled()) {
						clear_btn.setEnabled(true);
					}
					break;
				// Message VERSION_INFO_SUCCESS carries an AppInfo and hands it to the upgrade flow.
				case MessageCode.VERSION_INFO_SUCCESS:
					final AppInfo versionInfo = (AppInfo) msg.obj;
					// getActivity may return null if the fragment has been detached by the time
					// the message arrives.
					new SettingAction().upgradeCloudDriveVanke(getActivity(), versionInfo, true);
					break;
				// Message LOGOUT_SUCCESS closes the logout progress dialog, closes all tracked activities
				// and goes to the home screen.
				case MessageCode.LOGOUT_SUCCESS:
					// The try/finally makes sure the home screen intent is started even if closing
					// the tracked activities or finishing the main activity throws.
					myDialog.cancel();
					// NEW_TASK is needed because the intent is started from an activity that has
					// just been finished and may not be in the foreground.
					Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
					mHomeIntent.addCategory(Intent.CATEGORY_HOME);
					mHomeIntent
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					try {
						ActivityTaskManager.getInstance().closeAllActivity();
						getMainFrameActivity().finish();
					} finally {
						getMainFrameActivity().startActivity(mHomeIntent);
					}
					break;
				default:
					super.handleMessage(msg);
					break;
				}
			}

			@Override
			public Context getContext() {
				// Gives the base handler the hosting activity as its context, which can be null
				// once the fragment is detached.
				return	getActivity();
			}
		};
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when resultCode is 5. It then reads the "mCurrentDir" string from the "result"
		// bundle in data, so data and that bundle must be present in that case.
		switch (resultCode) {
		case 5:
			Bundle cacheBundle = data.getBundleExtra("result");
			String mCurrentDir = cacheBundle.getString("mCurrentDir");
			setting_cachepath_label.setText(mCurrentDir);
			break;
		default:
			break;
		}
		// Calls the superclass after the label update, for every result code.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
