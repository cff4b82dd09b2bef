/*
 * Lets the user walk the directories of mounted external storage, starting at its root, and return
 * the selected paths for upload. browseTo is the only place that moves mCurrentDir, sets the title
 * and refills datas from DirectoryManager. Item taps, the left title button and the back key all
 * call browseTo and then refresh the adapter. onCreate must run isSDCardExist before setAdapter,
 * because the first listing is taken from rootDir. setAdapter must also follow findViews, so that
 * the ListView exists.
 */
package com.huawei.onebox;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.onebox.adapter.FileBrowserAllFileAdapter;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.manager.DirectoryManager;
import com.huawei.onebox.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserAllFileActivity extends BaseTitleActivity {

	private static final String LOG_TAG = "FileBrowserAllFileActivity";

	private ListView lv_all_files;
	private FileBrowserAllFileAdapter adapter;

	private DirectoryManager dirManager;

	private ArrayList<File> datas;

	/**
	 * Null when external storage is not mounted; in that case browseTo only shows a toast, and
	 * mCurrentDir and datas stay null.
	 */
	private File rootDir;// 挂载点SDCARD卡的目录，系统变量的获取

	/**
	 * Set afresh on each back press, so it only records whether that press happened at the root.
	 */
	private boolean isFinish = false;

	/**
	 * Directory now listed; null until the first browseTo with storage present, which onKeyDown
	 * checks before comparing it with rootDir.
	 */
	private File mCurrentDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(LOG_TAG, "onCreate()");
		isSDCardExist();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_all_file);
		switchTypeTwo();
		setRightText(R.string.upload);
		ActivityTaskManager.getInstance()
				.putActivity(LOG_TAG, this);

		init();
		findViews();
		setListeners();
		setAdapter();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(LOG_TAG, "onDestroy()");
		ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
	}

	/**
	 * 说明：初始化数据
	 */
	private void init() {
		dirManager = DirectoryManager.getInstance();
	}

	/**
	 * Uses the external storage directory only when the state is exactly MEDIA_MOUNTED; any other
	 * state leaves rootDir null.
	 */
	private void isSDCardExist() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			String rootPath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
			rootDir = new File(rootPath);
		} else {
			rootDir = null;
			Toast.makeText(this, R.string.sdcard_not_find, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * 说明：绑定ID
	 */
	private void findViews() {
		lv_all_files = (ListView) findViewById(R.id.lv_all_files);
	}

	/**
	 * 说明：ListView Item click 事件
	 */
	private void setListeners() {
		lv_all_files.setOnItemClickListener(new OnItemClickListenerImpl());
	}

	@Override
	protected void onLeftClicked(View clickView) {
		// At the root there is no parent to show, so the button closes the screen instead.
		if (mCurrentDir.equals(rootDir)) {
			finish();
			super.onLeftClicked(clickView);
			return;
		}
		// Moving up also unchecks every box and empties the selection, so paths picked in one
		// folder are not returned after leaving it.
		browseTo(mCurrentDir.getParentFile(), null);
		if (adapter != null) {
			adapter.unCheckBox();
			adapter.getSelectedFiles().clear();
		}
		notifyDataSetChanged();
		super.onLeftClicked(clickView);
	}

	@Override
	protected void onRightClicked(View clickView) {
		// Without a network the screen closes with no result. Otherwise the selected paths go back under
		// result code UPLOAD_SELECT_FILE_RESULTCODE, in a bundle stored as "result" with the key
		// "resultUIL".
		if(!ShareDriveApplication.getInstance().getWifiController().getNetworkState()){
			Toast.makeText(this, getString(R.string.allfile_search_is_not_vailible), Toast.LENGTH_SHORT).show();
		}else{
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("resultUIL", adapter.getSelectedFiles());
		data.putExtra("result", bundle);
		setResult(MessageCode.UPLOAD_SELECT_FILE_RESULTCODE, data);
		}
		// Reached in both branches, so the screen closes whether or not a result was set.
		finish();
		super.onRightClicked(clickView);
	}

	/**
	 * 说明：设置ListView的适配器
	 */
	private void setAdapter() {
		// browseTo fills datas before the adapter is built, because the adapter is handed that
		// list.
		browseTo(rootDir, null);// 先对目录路径进行初始化
		adapter = new FileBrowserAllFileAdapter(datas, lv_all_files, this);
		lv_all_files.setAdapter(adapter);// 显示手机disk根目录
	}

	/**
	 * onItemClick class 添加监听，事件处理
	 */
	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			File item = adapter.getItem(position);
			// Only entries that are not plain files are opened; a tap on a file changes nothing
			// here.
			if (!item.isFile()) {
				browseTo(item, null);
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * mFilters goes straight to getDirectoryListing; every caller shown passes null.
	 */
	private synchronized void browseTo(File location, String[] mFilters) {

		if (rootDir == null) {
			Toast.makeText(this, R.string.sdcard_not_find, Toast.LENGTH_LONG)
					.show();
		} else if (location != null) {
			if (location.equals(rootDir)) {
				mCurrentDir = rootDir;
			} else {
				// Any location other than the root makes the return control visible.
				returnGroup.setVisibility(View.VISIBLE);
				// For a plain file, the current directory becomes its parent, but the early return
				// skips the title and listing update, so the list still shows the previous folder.
				if (!location.isDirectory()) {
					mCurrentDir = location.getParentFile();
					return;
				} else {
					mCurrentDir = location;
				}
			}

			if (mCurrentDir.equals(rootDir)) {
				setCurrentTitle(R.string.nav_file_txt);
			} else {
				// A root path such as "/" has an empty name, so its full path is used as the title
				// instead.
				setCurrentTitle(mCurrentDir.getName().compareTo("") == 0 ? mCurrentDir.getPath()
						: mCurrentDir.getName());
			}

			// After the first call, datas is cleared in place rather than replaced, so it stays
			// the list the adapter was built with.
			if (datas != null) {
				datas.clear();
			} else {
				datas = new ArrayList<File>();
			}
			datas.addAll(dirManager.getDirectoryListing(location, mFilters));

		}

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// With no directory listed yet (no storage), the back key keeps its default handling.
			if (mCurrentDir == null) {
				result = super.onKeyDown(keyCode, event);
			} else {

				if (mCurrentDir.equals(rootDir)) {
					isFinish = true;
				} else {
					isFinish = false;
				}
				if (isFinish) {
					finish();
					result = super.onKeyDown(keyCode, event);
				} else {
					// Below the root, back moves up one level and consumes nothing (returns
					// false); unlike onLeftClicked, the selection is kept.
					browseTo(mCurrentDir.getParentFile(), null);
					this.notifyDataSetChanged();
					result = false;
				}
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * clearCacheState runs before the notify, so the adapter's cache is reset before the ListView
	 * redraws from the refilled datas.
	 */
	private void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.clearCacheState();
			adapter.notifyDataSetChanged();
		}
	}

}
