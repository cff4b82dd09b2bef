/*
 * Builds a folder gallery of the device's images and routes picks and camera shots onward.
 * scanImages queries MediaStore on a worker thread, groups the paths of existing non-empty files
 * by folder into mGruopMap, and signals mHandler. The handler dismisses the dialog and starts
 * SetAdapterAsyncTask, which turns the map into ImageBean rows placed behind a blank first row.
 * Taps on folder rows open ShowImageActivity with that folder's paths. A successful capture result
 * schedules LookImageActivity on the new photo. The list field must keep the grid's order, because
 * item clicks index it by grid position.
 */
package com.huawei.onebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.huawei.onebox.adapter.FileBrowserPictureAdapter;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.entities.ImageBean;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Shows device images grouped by parent folder. Grid position 0 is a capture tile, and a
 * UPLOAD_SELECT_FILE_RESULTCODE result from a child screen is passed up to the caller.
 */
@SuppressWarnings("deprecation")
public class FileBrowserPictureActivity extends Activity implements View.OnClickListener {
	private static final String LOG_TAG = "FileBrowserPictureActivity";
	/** GridView 存放 ImageGroup */
	private GridView mGroupGridView;
	/** 存储DIR 对应的 照片 Path */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	/** 手机上所有图片 转化为 ImageBean 数据结构 */
	private List<ImageBean> list = new ArrayList<ImageBean>();

	/** 进度条 加载提示 */
	private ProgressDialog mProgressDialog;
	/** 后退按钮 */
	private View mBtnBack;
	/** 加载完成消息处理 */
	private static final int HANDLER_CODE_SCAN_COMPLETED = 0X001;
	/**
	 * Posted from onActivityResult with a one-path list in msg.obj.
	 */
	protected static final int HANDLE_SHOW_PICTURE = 0X002;

	private FileBrowserPictureAdapter adapter;

	/**
	 * Created as the activity is constructed on the main thread, so both cases run where dialogs,
	 * adapters and activity starts are allowed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_CODE_SCAN_COMPLETED:
				mProgressDialog.dismiss();
				// 为View绑定数据
				new SetAdapterAsyncTask().execute();
				break;
			case HANDLE_SHOW_PICTURE:
					@SuppressWarnings("unchecked")
					ArrayList<String> list = (ArrayList<String>) msg.obj;
					showPicture(list);
				break;
			default:
				break;
			}
		}
		// Opens LookImageActivity at the first path with request code 2; its result comes back to
		// onActivityResult, where only UPLOAD_SELECT_FILE_RESULTCODE leads to action for that
		// request.
		private void showPicture(ArrayList<String> list) {
			try {
				Intent intent = new Intent(FileBrowserPictureActivity.this, LookImageActivity.class);
				intent.putStringArrayListExtra("allImageUrl", list);
				intent.putExtra("position", 0);
				startActivityForResult(intent, 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(LOG_TAG, "onCreate()");

		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_picture);

		ActivityTaskManager.getInstance()
		.putActivity(LOG_TAG, this);

		findViews();
		scanImages();
		setLiteners();
	}

	private void findViews() {
		mGroupGridView = (GridView) findViewById(R.id.all_pic);
		mBtnBack = findViewById(R.id.layout_back);
	}

	/**
	 * 绑定事件
	 */
	private void setLiteners() {
		mGroupGridView.setOnItemClickListener(new OnItemClickListenerImpl());
		mBtnBack.setOnClickListener(this);
	}

	/**
	 * 扫描外部存储中的图片，按父目录分组
	 */
	private void scanImages() {
		// Without mounted storage, no dialog or adapter is set up, so the grid stays empty and
		// even the capture tile is missing.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, R.string.sdcard_not_find, Toast.LENGTH_SHORT).show();
			return;
		}
		mProgressDialog = ProgressDialog.show(this, null, getResources()
				.getString(R.string.loading) + "...");

		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = FileBrowserPictureActivity.this
						.getContentResolver();

				// A null selection matches every image; it is replaced only when the MIME array
				// has entries.
				String selection = null;
				String[] selectionArgs = FileBrowserPictureActivity.this.getResources().getStringArray(R.array.SUFFIX_PIC_MIME);
				if (selectionArgs != null && selectionArgs.length > 0) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < selectionArgs.length; i++) {
						// One MIME_TYPE=? clause is added per selectionArgs entry, so placeholders
						// and arguments are equal in count.
						sb.append(MediaStore.Images.Media.MIME_TYPE + "=? or ");
					}
					int len = sb.length();
					// delete(len - 4, len - 1) drops the trailing " or" but keeps the last space;
					// with two types the result is "mime_type=? or mime_type=? ".
					sb.delete(len - 4, len - 1);
					selection = sb.toString();
				}

				// Sorted by DATE_MODIFIED descending, so the first path added to each group is its
				// most recently modified image.
				Cursor mCursor = mContentResolver.query(mImageUri, null, selection,
						selectionArgs, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

				while (mCursor != null && mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File file = new File(path);
                    // Paths whose file is gone or has zero length are skipped and never appear in
                    // any group.
                    if (file.exists() && 0  < file.length()) {
                        // Keyed by the bare folder name, not the full path, so folders with the
                        // same name under different parents share one entry; each list keeps
                        // cursor order.
                        String parentName = new File(path).getParentFile().getName();
                        if (!mGruopMap.containsKey(parentName)) {
                            List<String> chileList = new ArrayList<String>();
                            chileList.add(path);
                            mGruopMap.put(parentName, chileList);
                        } else {
                            mGruopMap.get(parentName).add(path);
                        }
                    }
				}
				// Closed after the loop and before completion is signalled to the handler.
				if (mCursor != null) {
					mCursor.close();
				}

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(HANDLER_CODE_SCAN_COMPLETED);

			}
		}).start();

	}

	/**
	 * 组装分组界面GridView的数据源，因为我们扫描手机的时候将图片信息放在HashMap中
	 * 所以需要遍历HashMap将数据组装成List
	 * @param mGruopMap
	 */
	private List<ImageBean> subGroupOfImage(HashMap<String, List<String>> mGruopMap) {
		// Returns null for an empty map, which the task reports as result 1; group order follows
		// HashMap iteration and is not sorted.
		List<ImageBean> list = null;
		if (mGruopMap.size() == 0) {
			return null;
		} else {
			list = new ArrayList<ImageBean>();
		}
		
		Set<Map.Entry<String, List<String>>> entrySet = mGruopMap.entrySet();
		
		for (Map.Entry<String, List<String>> entry : entrySet) {
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();

			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			// Each list holds at least one path, since a group is created with its first path, and
			// index 0 is the newest image because of the query order.
			mImageBean.setTopImagePath(value.get(0));//获取该组的第一张图片

			list.add(mImageBean);
		}

		return list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		// A UPLOAD_SELECT_FILE_RESULTCODE result from a child screen is forwarded unchanged and this
		// screen closes.
		case MessageCode.UPLOAD_SELECT_FILE_RESULTCODE:
			setResult(MessageCode.UPLOAD_SELECT_FILE_RESULTCODE, data); 
			finish();
			break;
		default:
			break;
		}
		// Checked after the switch on resultCode; only RESULT_OK combined with request code 145
		// builds the captured photo path.
		if (resultCode == Activity.RESULT_OK) {
			Message msg;
			ArrayList<String> list;
			switch (requestCode) {
			case 145:
				list = new ArrayList<String>();
				// The captured photo is expected at ONEBOX_TAKE_PHOHO_DIC joined with PICTURE_NAME
				// by the platform file separator.
				list.add(ClientConfig.ONEBOX_TAKE_PHOHO_DIC+ File.separator + ClientConfig.PICTURE_NAME );
				msg = new Message();
				msg.what = HANDLE_SHOW_PICTURE;
				msg.obj = list;
				// Posted 500 ms later rather than starting LookImageActivity at once.
				mHandler.sendMessageDelayed(msg, 500);
				
				break;
			default:
				break;
			}
			// The base class is called only for RESULT_OK results.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(LOG_TAG, "onDestroy()");
		ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the blank ImageBean added in onPostExecute and never maps to a folder.
			if (position == 0) {
				PublicTools.capturePicture(FileBrowserPictureActivity.this);
				return;
			}
			// list.get(position) lines up with the grid because list holds the placeholder at
			// index 0; the folder name then selects its paths in mGruopMap.
			List<String> childList = mGruopMap.get(list.get(position).getFolderName());
			Intent mIntent = null;

			mIntent = new Intent(FileBrowserPictureActivity.this, ShowImageActivity.class);
			mIntent.putStringArrayListExtra("data", (ArrayList<String>) childList);
			mIntent.putExtra("parentDir", list.get(position).getFolderName());

			// Request code 2; an upload result from ShowImageActivity is passed up by
			// onActivityResult.
			startActivityForResult(mIntent, 2);
		}
	}

	class SetAdapterAsyncTask extends AsyncTask<Object, Void, Integer> {

		@Override
		protected Integer doInBackground(Object... params) {
			//将按照父目录分组好的图片信息转化为ImageBean类的List
			list = subGroupOfImage(mGruopMap);
			// 0 means at least one group was found, 1 means none.
			return list != null ? 0 : 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 0) {
				// The placeholder is prepended and the field list replaced, so list index i
				// matches grid position i.
				List<ImageBean> newList = new ArrayList<ImageBean>();
				newList.add(new ImageBean());
				newList.addAll(list); 
				list = newList; 
				adapter = new FileBrowserPictureAdapter(FileBrowserPictureActivity.this, list, mGroupGridView);
				mGroupGridView.setAdapter(adapter);
			} else if (result == 1) {
				// With no images, only the capture tile is shown; the field list stays null, and a
				// tap at position 0 returns before list is read.
				Toast.makeText(FileBrowserPictureActivity.this, getResources().getString(R.string.allfile_not_found_pic), Toast.LENGTH_LONG).show();
				List<ImageBean> newList = new ArrayList<ImageBean>();
				newList.add(new ImageBean()); 
				adapter = new FileBrowserPictureAdapter(FileBrowserPictureActivity.this, newList, mGroupGridView);
				mGroupGridView.setAdapter(adapter);
			}
		}
	}
}
