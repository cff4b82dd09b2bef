/*
 * Shows the album backup screen and keeps it in step with the background uploads. The screen has
 * an enable button, auto-backup and Wi-Fi-only switches, a progress panel while files remain, and
 * a summary of failed files once none remain. Settings are saved through the user DAO and start or
 * stop AlbumBackManager and AlbumUploadTaskManager. Upload events arrive two ways: the
 * "album.task.action.start" broadcast, registered in onResume and unregistered in onPause, and
 * iCallback, registered with AlbumUploadTaskManager. Both become Messages for handler, which only
 * updates views while the fragment is resumed. Progress is a percentage computed from
 * totalAlbumSize, backupedSize and the current item's processed size.
 */
package com.huawei.onebox.newfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.onebox.AlbumSelectActivity;
import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.adapter.AbsTemplateAdapter;
import com.huawei.onebox.callback.ITCallback;
import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.AlbumFileInfo;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.entities.User;
import com.huawei.onebox.handler.ClientExceptionRelateHandler;
import com.huawei.onebox.manager.AlbumBackManager;
import com.huawei.onebox.manager.AlbumUploadTaskManager;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.util.image.BitmapUtil;
import com.huawei.onebox.view.dialog.AbsPopupMenuDialog;
import com.huawei.onebox.view.viewImpl.SlipButton;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumBackFragment extends AbsFrameFragment {


	public static final String TAG = AlbumBackFragment.class.getSimpleName();

	/**
	 * Target size passed to BitmapUtil.decodeSampledBitmapFromFile when a thumbnail of the image
	 * being backed up is shown.
	 */
	public static final int WIDTH = 200;
	public static final int HEIGHT = 170;

	@Override
	protected int getTitleResourceId() {
		return R.layout.action_title_simple;
	}

	@Override
	protected int getContentResourceId() {
		return R.layout.activity_album_backup;
	}

	/**
	 * Left empty; the screen's data is loaded in onLoadContentView and again in onResume.
	 */
	@Override
	protected void startInitConpentData() {

	}

	@Override
	protected void onLoadTitleView(View titleView) {
		super.onLoadTitleView(titleView);
		TextView title = (TextView) titleView
				.findViewById(R.id.fragmentTitleName);
		title.setText(R.string.album_backup);
	}

	/**
	 * albumLayer1 and albumLayer2 are always toggled together, so that one is visible while the
	 * other is invisible.
	 */
	View albumLayer1;
	Button enableBtn;
	View backupProgressPromit;

	private View backupStatus;
	private TextView resultDeteil1;
	View albumLayer2;
	ImageView current_backup_item;
	ProgressBar backupProgress;
	private TextView resultDeteil2;
	private TextView backupStop;

	View album_backup_setting;
	private SlipButton albumAutoBackBtn;
	private SlipButton albumWifiOnlyBtn;
	private View albumCatchSetting;

	/**
	 * Binds every view, builds the failure dialog, sets the switches and panels from the current
	 * user's stored flags, and then wires all listeners.
	 */
	@Override
	protected void onLoadContentView(View contentView) {
		super.onLoadContentView(contentView);

		albumLayer1 = contentView.findViewById(R.id.album_layer_1);
		enableBtn = (Button) contentView.findViewById(R.id.albumBackupEnable);
		backupProgressPromit = contentView
				.findViewById(R.id.album_backup_result_promit);
		backupStatus = contentView.findViewById(R.id.album_backup_status);
		resultDeteil1 = (TextView) contentView
				.findViewById(R.id.album_backup_result_deteil1);

		albumLayer2 = contentView.findViewById(R.id.album_layer_2);
		current_backup_item = (ImageView) contentView
				.findViewById(R.id.current_backup_item);
		backupProgress = (ProgressBar) contentView
				.findViewById(R.id.album_backup_progress);
		resultDeteil2 = (TextView) contentView
				.findViewById(R.id.album_backup_result_deteil2);
		backupStop = (TextView) contentView
				.findViewById(R.id.album_backup_stop);

		album_backup_setting = contentView
				.findViewById(R.id.album_backup_setting);
		albumAutoBackBtn = (SlipButton) contentView
				.findViewById(R.id.albumAutoBackBtn);
		albumWifiOnlyBtn = (SlipButton) contentView
				.findViewById(R.id.albumWifiOnlyBtn);
		albumCatchSetting = contentView.findViewById(R.id.album_catch_setting);

		// The dialog's title and list are kept in failureTitle and listView once its layout is
		// inflated; both of its buttons only dismiss it.
		dialog = new AbsPopupMenuDialog(getActivity(), R.style.dialog_upload,
				R.layout.adapter_view_album_backup_failure_item) {

			@Override
			public void onInflaterFinished(View contentView) {
				failureTitle = (TextView) contentView
						.findViewById(R.id.album_backup_failure_title);
				listView = (ListView) contentView
						.findViewById(R.id.album_backup_failure_list);
				View cancelButton = contentView
						.findViewById(R.id.dialog_add_file_cancal_bt);
				View okButton = contentView
						.findViewById(R.id.dialog_add_file_ok_bt);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
			}
		};

		// A maximum of 100 matches the percentage that computeCurrentProgress produces.
		backupProgress.setMax(100);

		albumLayer1.setVisibility(View.VISIBLE);
		albumLayer2.setVisibility(View.INVISIBLE);

		// Shows a remaining count of 0 until the real count is filled in by showCurrentUiAndData
		// or initAlbumParams.
		String formatStr = getActivity().getString(
				R.string.album_back_remain_str);
		resultDeteil2.setText(String.format(formatStr, 0));

		currentUser = ShareDriveApplication.getInstance().getCurrentUser();

		if (currentUser != null) {
			// Flags are stored as ints, 0 for off and 1 for on; any other value leaves the switch
			// as it was.
			switch (currentUser.getAlbumAutoBackup()) {
			case 0:
				albumAutoBackBtn.setCheck(false);
				break;
			case 1:
				albumAutoBackBtn.setCheck(true);
				break;
			default:
				break;
			}

			switch (currentUser.getBackupAlbumOnlyWifi()) {
			case 0:
				albumWifiOnlyBtn.setCheck(false);
				break;
			case 1:
				albumWifiOnlyBtn.setCheck(true);
				break;
			default:
				break;
			}

			// Enabled (1) shows the result prompt and lets showCurrentUiAndData choose a panel;
			// any other value shows the enable button and hides the settings and the prompt.
			if (currentUser.getAlbumEnabled() == 1) {
				backupProgressPromit.setVisibility(View.VISIBLE);
				showCurrentUiAndData();
			} else {
				enableBtn.setVisibility(View.VISIBLE);
				backupProgressPromit.setVisibility(View.INVISIBLE);
				album_backup_setting.setVisibility(View.INVISIBLE);
			}

			// The stop label follows the stored flag: 0 shows the continue text and 1 shows the
			// stop text, matching what a tap on backupStop switches to.
			switch (currentUser.getBackupStoped()) {
			case 0:
				backupStop.setText(R.string.album_backup_contine_str);
				break;
			case 1:
				backupStop.setText(R.string.album_backup_stop_str);
				break;
			default:

				break;
			}
		} else {
			albumAutoBackBtn.setCheck(false);
			enableBtn.setVisibility(View.VISIBLE);
			backupProgressPromit.setVisibility(View.INVISIBLE);
			album_backup_setting.setVisibility(View.INVISIBLE);
		}

		enableBtn.setOnClickListener(firstEnableBackupListener);
		// Each change re-reads the current user. Turning the switch off stops the backup, resets
		// album rows through updateAlbumStateToNew and saves 0. Turning it on saves 1, then starts
		// the task service before starting the backup.
		albumAutoBackBtn
				.SetOnChangedListener(new SlipButton.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						currentUser = ShareDriveApplication.getInstance()
								.getCurrentUser();
						if (!CheckState) {
							if (currentUser != null) {
								AlbumBackManager.instance(getActivity())
										.stopAlbumBackup();
								DAOFactory.instance(getActivity())
										.getAlbumDao().updateAlbumStateToNew();
								currentUser.setAlbumAutoBackup(0);
								DAOFactory.instance(getActivity()).getUserDao()
										.updateAlbumBackFlag(currentUser);
							}

							// These are cleared even when there is no user, so the next progress
							// calculation starts from 0.
							totalAlbumSize = 0;
							backupedSize = 0;
							progress = 0;
						} else {
							if (currentUser != null) {
								currentUser.setAlbumAutoBackup(1);
								DAOFactory.instance(getActivity()).getUserDao()
										.updateAlbumBackFlag(currentUser);
								AlbumUploadTaskManager.instance()
										.startTaskExecuteService();
								AlbumBackManager.instance(getActivity())
										.startAlbumBackup();
							}
						}
					}
				});

		// Only the saved Wi-Fi flag changes here; no backup is started or stopped.
		albumWifiOnlyBtn
				.SetOnChangedListener(new SlipButton.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						currentUser = ShareDriveApplication.getInstance()
								.getCurrentUser();
						if (currentUser != null) {
							if (CheckState) {
								currentUser.setBackupAlbumOnlyWifi(1);
							} else {
								currentUser.setBackupAlbumOnlyWifi(0);
							}

							DAOFactory.instance(getActivity()).getUserDao()
									.updateWifiConfig(currentUser);
						}
					}
				});

		// Opens the failed-file dialog. The title counts albumFailList, and the adapter is
		// attached after dialog.show(), using the fields that onInflaterFinished fills in.
		resultDeteil1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.show();
				String strFormat = String.format(getActivity().getString(
						R.string.failure_count), albumFailList.size());
				failureTitle.setText(strFormat);
				listView.setAdapter(adapter);
			}
		});

		// Uses the same request code as the enable button, so onActivityResult handles both the
		// same way.
		albumCatchSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getMainFrameActivity(),
						AlbumSelectActivity.class);
				AlbumBackFragment.this.startActivityForResult(intent, UiConstant.SETTING_ALBUM_ACTIVITY_REQUEST_CODE);
			}
		});

		// Toggles the stored stopped flag. From 0, it sets 1, shows the stop label and starts the
		// backup. From 1, it sets 0, shows the continue label and stops the backup. It uses
		// currentUser as last assigned.
		backupStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (currentUser.getBackupStoped()) {
				case 0:
					backupStop.setText(R.string.album_backup_stop_str);
					currentUser.setBackupStoped(1);
					DAOFactory.instance(getActivity()).getUserDao()
							.updateBackStopFlag(currentUser);

					AlbumBackManager.instance(getActivity())
							.startAlbumBackup();
					break;
				case 1:
					backupStop.setText(R.string.album_backup_contine_str);
					currentUser.setBackupStoped(0);
					DAOFactory.instance(getActivity()).getUserDao()
							.updateBackStopFlag(currentUser);

					AlbumBackManager.instance(getActivity()).stopAlbumBackup();
					break;
				default:

					break;
				}

			}
		});
	}

	/**
	 * Hides the enable button, shows the settings, and then picks a panel from the remaining
	 * count. For example, 3 remaining shows the progress panel with "3". Zero shows the summary,
	 * with the failed list loaded into the adapter.
	 */
	public void showCurrentUiAndData() {
		enableBtn.setVisibility(View.INVISIBLE);
		album_backup_setting.setVisibility(View.VISIBLE);
		int remainCount = DAOFactory.instance(getActivity()).getAlbumDao()
				.getRemainCount();

		if (remainCount != 0) {
			albumLayer1.setVisibility(View.INVISIBLE);
			String formatStr = getActivity().getString(
					R.string.album_back_remain_str);
			resultDeteil2.setText(String.format(formatStr, remainCount));

			// While items remain, iCallback is registered so upload events reach handler; onStop
			// removes it.
			AlbumUploadTaskManager.instance().registerCallback(iCallback);

			albumLayer2.setVisibility(View.VISIBLE);
		} else {
			albumLayer2.setVisibility(View.INVISIBLE);
			List<AlbumFileInfo> failureList = DAOFactory.instance(getActivity())
					.getAlbumDao().getFailedAlbumInfoList();
			adapter.resetDatas(failureList);
			String formatStr = getActivity().getString(
					R.string.album_backup_failure_promit);
			resultDeteil1.setText(String.format(formatStr, failureList.size()));
			albumLayer1.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The receiver registered here is paired with the unregister in onPause. initAlbumParams
	 * refreshes the counts and progress before the bar is redrawn with the current percentage.
	 */
	@Override
	public void onResume() {
		LogUtil.d(TAG, "register reciver");
		IntentFilter filter = new IntentFilter("album.task.action.start");
		getActivity().registerReceiver(reciver, filter);

		initAlbumParams();

		backupProgress.setProgress(progress);
		backupProgress.setMax(100);

		super.onResume();
	};

	@Override
	public void onPause() {
		// Must stay paired with the registration in onResume, because Android throws
		// IllegalArgumentException when unregistering a receiver that is not registered.
		getActivity().unregisterReceiver(reciver);
		LogUtil.d(TAG, "unregister reciver");
		super.onPause();
	}

	/**
	 * currentUser is reassigned by the switch listeners; the two sizes come from the album DAO and
	 * feed computeCurrentProgress.
	 */
	private User currentUser = null;
	private long totalAlbumSize = 0;
	private long backupedSize = 0;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i(TAG, "onActivityResult");
		Log.i(TAG, "req: " + requestCode + ", res: " + resultCode);

		// Both the enable button and the album catch setting use request code
		// SETTING_ALBUM_ACTIVITY_REQUEST_CODE. Only result SETTING_ALBUM_ACTIVITY_SAVE_CODE acts, and
		// SETTING_ALBUM_ACTIVITY_RETURN_CODE is ignored.
		if (requestCode == UiConstant.SETTING_ALBUM_ACTIVITY_REQUEST_CODE) {
			switch (resultCode) {
			case UiConstant.SETTING_ALBUM_ACTIVITY_RETURN_CODE:

				break;
			case UiConstant.SETTING_ALBUM_ACTIVITY_SAVE_CODE:
				if (currentUser != null) {
					// Enabling happens only if auto backup is still off. The UI is refreshed on
					// every SETTING_ALBUM_ACTIVITY_SAVE_CODE result anyway.
					if (currentUser.getAlbumAutoBackup() == 0) {
						currentUser.setAlbumEnabled(1);
						DAOFactory.instance(getActivity()).getUserDao()
								.updateAlbumEnableFlag(currentUser);

						albumAutoBackBtn.setCheck(true);
						currentUser.setAlbumAutoBackup(1);
						DAOFactory.instance(getActivity()).getUserDao()
								.updateAlbumBackFlag(currentUser);

						AlbumUploadTaskManager.instance().startTaskExecuteService();
						AlbumBackManager.instance(getActivity())
								.startAlbumBackup();
					}

				}
				showCurrentUiAndData();
				break;

			default:
				break;
			}
		}

		// The base class still receives every result, including request codes this fragment
		// ignores.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStop() {
		// Removes the callback added by showCurrentUiAndData or by the receiver, so no events are
		// queued for a stopped screen.
		AlbumUploadTaskManager.instance().unRegisterCallback(iCallback);

		super.onStop();
	}

	/**
	 * Refreshes the texts the way showCurrentUiAndData does, but without changing which panel is
	 * visible. For example, a total of 1000 with 600 not yet backed up gives backupedSize 400 and
	 * a progress of 40.
	 */
	private void initAlbumParams() {
		int remainCount = DAOFactory.instance(getActivity()).getAlbumDao()
				.getRemainCount();

		if (remainCount != 0) {
			String formatStr = getActivity().getString(
					R.string.album_back_remain_str);
			resultDeteil2.setText(String.format(formatStr, remainCount));
		} else {
			List<AlbumFileInfo> failureList = DAOFactory.instance(getActivity())
					.getAlbumDao().getFailedAlbumInfoList();
			adapter.resetDatas(failureList);
			String formatStr = getActivity().getString(
					R.string.album_backup_failure_promit);
			resultDeteil1.setText(String.format(formatStr, failureList.size()));
		}

		totalAlbumSize = DAOFactory.instance(getActivity()).getAlbumDao()
				.getTotalAlbumSize();

		backupedSize = totalAlbumSize
				- DAOFactory.instance(getActivity()).getAlbumDao()
						.getUnBackupedSize();

		computeCurrentProgress(0);
	}

	/**
	 * Stores the result in progress and also returns it. For example, backupedSize 400 plus
	 * currentSize 100 over a total of 1000 gives 0.5, so 50. The cast truncates, so 0.999 becomes
	 * 99. A total of 0 or less gives 0.
	 */
	private int computeCurrentProgress(long currentSize) {
		if (totalAlbumSize <= 0) {
			progress = 0;
		} else {
			double tempProgress = (backupedSize + currentSize) * 1.0
					/ totalAlbumSize;
			progress = (int) (100 * tempProgress);
		}

		return progress;
	}

	/**
	 * Shared by onResume, computeCurrentProgress and handler, which redraws the bar from it on
	 * every message.
	 */
	private int progress = 0;

	AbsPopupMenuDialog dialog;

	private TextView failureTitle;
	private ListView listView;

	/**
	 * The list the adapter starts with; the failure dialog's title shows its size.
	 */
	List<AlbumFileInfo> albumFailList = new ArrayList<AlbumFileInfo>();

	AlbumBackupFailureAdapter adapter = new AlbumBackupFailureAdapter(
			albumFailList);

	/**
	 * Lists failed files by name only, using a view holder so recycled rows skip findViewById.
	 */
	class AlbumBackupFailureAdapter extends
			AbsTemplateAdapter<AlbumFileInfo> {

		public AlbumBackupFailureAdapter(List<AlbumFileInfo> translateList) {
			super(translateList);
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder = null;
			// A null convertView means a new row is inflated and tagged with its holder; otherwise
			// the existing holder is read back from the tag.
			if (arg1 == null) {
				holder = new ViewHolder();

				arg1 = LayoutInflater.from(getActivity()).inflate(
						R.layout.album_backup_failure_item_view, arg2, false);
				holder.tvFileName = (TextView) arg1
						.findViewById(R.id.item_name_text);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}

			AlbumFileInfo info = getItem(arg0);
			holder.tvFileName.setText(info.getFileName());

			return arg1;
		}

		class ViewHolder {
			TextView tvFileName;
		}

	};

	/**
	 * Picks an icon from the file name's type; the first match wins, and RAR and ZIP share one
	 * icon. Only a result of empty_pic makes the handler try to decode a thumbnail.
	 */
	private int getTypeImgeID(String fileName) {
		int typeImgResId;
		if (PublicTools.isFileType(fileName, Constant.WORD_TYPE)) {
			typeImgResId = R.mipmap.doc;
		} else if (PublicTools.isFileType(fileName, Constant.PPT_TYPE)) {
			typeImgResId = R.mipmap.ppt;
		} else if (PublicTools.isFileType(fileName, Constant.IMAGE_TYPE)) {
			typeImgResId = R.mipmap.empty_pic;
		} else if (PublicTools.isFileType(fileName, Constant.RAR_TYPE)) {
			typeImgResId = R.mipmap.rar;
		} else if (PublicTools.isFileType(fileName, Constant.ZIP_TYPE)) {
			typeImgResId = R.mipmap.rar;
		} else if (PublicTools.isFileType(fileName, Constant.VIDEO_TYPE)) {
			typeImgResId = R.mipmap.video;
		} else if (PublicTools.isFileType(fileName, Constant.MUSIC_TYPE)) {
			typeImgResId = R.mipmap.music;
		} else if (PublicTools.isFileType(fileName, Constant.TXT_TYPE)) {
			typeImgResId = R.mipmap.txt;
		} else if (PublicTools.isFileType(fileName, Constant.PDF_TYPE)) {
			typeImgResId = R.mipmap.pdf;
		} else if (PublicTools.isFileType(fileName, Constant.EXCEL_TYPE)) {
			typeImgResId = R.mipmap.excel;
		} else {
			typeImgResId = R.mipmap.default_file_icon;
		}

		return typeImgResId;
	}

	/**
	 * The thumbnail shown now; when it is replaced, the previous one is recycled.
	 */
	Bitmap currentProcBitmap = null;
	TaskBroadcastReceiver reciver = new TaskBroadcastReceiver();

	/**
	 * On "album.task.action.start", sends CALL_BACK_PREPERD with the path taken from "task_date1".
	 * It also registers iCallback, so later upload events for that task reach handler.
	 */
	protected class TaskBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("album.task.action.start".equals(action)) {
				String filePath = intent.getStringExtra("task_date1");
				Message msg = handler.obtainMessage();
				// backup of this file is being prepared
				msg.what = UiConstant.CALL_BACK_PREPERD;
				msg.obj = filePath;
				msg.sendToTarget();

				AlbumUploadTaskManager.instance().registerCallback(iCallback);
			}
		}
	}

	/**
	 * Bundle key that carries the current item's processed size in CALL_BACK_PROCESS messages.
	 */
	public static final String CURRENT_ITEM_PROCED_SIZE = "CURRENT_ITEM_PROCED_SIZE";

	/**
	 * First-time enable opens AlbumSelectActivity; backup is only switched on when
	 * onActivityResult gets the save code.
	 */
	View.OnClickListener firstEnableBackupListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(getMainFrameActivity(),
					AlbumSelectActivity.class);
			AlbumBackFragment.this.startActivityForResult(intent, UiConstant.SETTING_ALBUM_ACTIVITY_REQUEST_CODE);
		}
	};

	/**
	 * Every message first redraws the bar from progress. currentBackupPath tracks the item being
	 * uploaded and is cleared on success or failure.
	 */
	ClientExceptionRelateHandler handler = new ClientExceptionRelateHandler() {
		private String currentBackupPath = "";

		@Override
		public void handleMessage(Message msg) {
			// Messages are dropped while the fragment is not resumed; onResume rebuilds the counts
			// and progress through initAlbumParams.
			if (!AlbumBackFragment.this.isResumed()) {
				return;
			}

			backupProgress.setProgress(progress);
			backupProgress.setMax(100);

			switch (msg.what) {

			// preparing backup
			case UiConstant.CALL_BACK_PREPERD:
				String madiePath2 = (String) msg.obj;
				handlePreperBackup(madiePath2);

				break;
			// backup started
			case UiConstant.CALL_BACK_START:
				currentBackupPath = (String) msg.obj;
				handleBackupMadieStart(currentBackupPath);
				break;
			// backup progress
			case UiConstant.CALL_BACK_PROCESS:
				long itemProcedSize = msg.getData().getLong(
						CURRENT_ITEM_PROCED_SIZE);
				handleBackupMadieProc(itemProcedSize);

				// If progress arrives with no start seen, for example when the callback was
				// registered mid-upload, the path in msg.obj is used once to show the item.
				if (StringUtil.isBlank(currentBackupPath)) {
					currentBackupPath = (String) msg.obj;
					handleBackupMadieStart(currentBackupPath);
				}

				break;

			// backup succeeded
			case UiConstant.CALL_BACK_SUCCESS:

				handleOneItemBackupFinished((String) msg.obj);
				currentBackupPath = "";
				break;

			// backup failed
			case UiConstant.CALL_BACK_FIALURE:
				handleOneItemBackupFinished((String) msg.obj);
				currentBackupPath = "";
				break;
			default:
				super.handleMessage(msg);
				break;
			}

		}

		// Switches to the progress panel and shows the file's icon or thumbnail. A path that is
		// missing or not a file leaves the previous image in place.
		private void handlePreperBackup(String madiePath2) {
			albumLayer1.setVisibility(View.INVISIBLE);
			albumLayer2.setVisibility(View.VISIBLE);

			File currentMadieFile = new File(madiePath2);

			if (currentMadieFile.exists() && currentMadieFile.isFile()) {
				int resourceId = getTypeImgeID(currentMadieFile.getName());
				if (resourceId == R.mipmap.empty_pic) {
					// The old bitmap is kept until the new image is set, and only then recycled,
					// so the view never draws a recycled bitmap.
					Bitmap tempBitmap = currentProcBitmap;
					currentProcBitmap = BitmapUtil.decodeSampledBitmapFromFile(
							madiePath2, WIDTH, HEIGHT);

					if (currentProcBitmap != null) {
						current_backup_item.setImageBitmap(currentProcBitmap);
					} else {
						current_backup_item.setImageResource(resourceId);
					}

					if (tempBitmap != null && !tempBitmap.isRecycled()) {
						tempBitmap.recycle();
					}

				} else {
					current_backup_item.setImageResource(resourceId);
				}
			}
		}

		// Success and failure both come here. Totals are re-read from the DAO, so the bar reflects
		// stored state. More than 0 remaining keeps the progress panel with its count; otherwise
		// the failure summary is shown.
		private void handleOneItemBackupFinished(String madiePath) {
			totalAlbumSize = DAOFactory.instance(getActivity()).getAlbumDao()
					.getTotalAlbumSize();

			backupedSize = totalAlbumSize
					- DAOFactory.instance(getActivity()).getAlbumDao()
							.getUnBackupedSize();
			computeCurrentProgress(0);

			int remainCount = DAOFactory.instance(getActivity()).getAlbumDao()
					.getRemainCount();

			if (remainCount > 0) {
				albumLayer1.setVisibility(View.INVISIBLE);
				albumLayer2.setVisibility(View.VISIBLE);

				String formatStr = getActivity().getString(
						R.string.album_back_remain_str);
				resultDeteil2.setText(String.format(formatStr, remainCount));
			} else {
				albumLayer1.setVisibility(View.VISIBLE);
				albumLayer2.setVisibility(View.INVISIBLE);

				backupProgressPromit.setVisibility(View.VISIBLE);

				List<AlbumFileInfo> failureList = DAOFactory
						.instance(getActivity()).getAlbumDao()
						.getFailedAlbumInfoList();
				adapter.resetDatas(failureList);

				String formatStr = getActivity().getString(
						R.string.album_backup_failure_promit);
				resultDeteil1.setText(String.format(formatStr,
						failureList.size()));
			}
		}

		// Refreshes the remaining count, then resets the image to the default icon first, so a
		// missing file still shows a neutral icon.
		private void handleBackupMadieStart(String madiePath) {
			int remainCount2 = DAOFactory.instance(getActivity()).getAlbumDao()
					.getRemainCount();

			String formatStr2 = getActivity().getString(
					R.string.album_back_remain_str);
			resultDeteil2.setText(String.format(formatStr2, remainCount2));

			current_backup_item.setImageResource(R.mipmap.default_file_icon);

			File currentMadieFile = new File(madiePath);

			if (currentMadieFile.exists() && currentMadieFile.isFile()) {
				int resourceId2 = getTypeImgeID(currentMadieFile.getName());
				if (resourceId2 == R.mipmap.empty_pic) {
					// Same order as in handlePreperBackup: the new image is set before the old
					// bitmap is recycled.
					Bitmap tempBitmap = currentProcBitmap;
					currentProcBitmap = BitmapUtil.decodeSampledBitmapFromFile(
							madiePath, WIDTH, HEIGHT);

					if (currentProcBitmap != null) {
						current_backup_item.setImageBitmap(currentProcBitmap);
					} else {
						current_backup_item.setImageResource(resourceId2);
					}

					if (tempBitmap != null && !tempBitmap.isRecycled()) {
						tempBitmap.recycle();
					}

				} else {
					current_backup_item.setImageResource(resourceId2);
				}
			}
		}

		// The item's processed size is added to backupedSize. For example, 400 backed up plus 50
		// for the item, over a total of 1000, gives 45.
		private void handleBackupMadieProc(long itemProcedSize) {
			progress = computeCurrentProgress(itemProcedSize);
			backupProgress.setProgress(progress);
			backupProgress.setMax(100);
		}

		@Override
		protected void onHandlerBefore(Message msg, String errorCode) {
			super.onHandlerBefore(msg, errorCode);
		}

		// Gives the base handler the hosting activity as its context.
		@Override
		public Context getContext() {
			return getActivity();
		}
	};

	/**
	 * Turns each upload event into a handler message carrying the item's local path. onProgress
	 * passes only proccedSize, in a bundle; its progress and sizeByThis arguments are not used.
	 */
	private ITCallback<UploadObject, FileInfoResponseV2> iCallback = new ITCallback<UploadObject, FileInfoResponseV2>() {
		@Override
		public void onStart(UploadObject procData) {
			Message msg = handler.obtainMessage();
			msg.what = UiConstant.CALL_BACK_START;
			msg.obj = procData.getLoctPath();
			msg.sendToTarget();
		}

		@Override
		public void onProgress(UploadObject procData, int progress,
				long proccedSize, long sizeByThis) {
			Message msg = handler.obtainMessage();
			msg.what = UiConstant.CALL_BACK_PROCESS;
			msg.obj = procData.getLoctPath();

			Bundle bundle = new Bundle();
			bundle.putLong(CURRENT_ITEM_PROCED_SIZE, proccedSize);

			msg.setData(bundle);
			msg.sendToTarget();
		}

		@Override
		public void onSuccess(UploadObject procData, FileInfoResponseV2 response) {
			Message msg = handler.obtainMessage();
			msg.what = UiConstant.CALL_BACK_SUCCESS;
			msg.obj = procData.getLoctPath();
			msg.sendToTarget();
		}

		@Override
		public void onFailure(UploadObject procData, Throwable t) {
			Message msg = handler.obtainMessage();
			msg.what = UiConstant.CALL_BACK_FIALURE;
			msg.obj = procData.getLoctPath();
			msg.sendToTarget();
		}
	};

}
