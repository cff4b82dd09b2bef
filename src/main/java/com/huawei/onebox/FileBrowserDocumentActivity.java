/*
 * Finds document files across mounted external storage and lets the user return a selection for
 * upload. onCreate must call init before setAdapter, because scanSDCard needs the handler, the
 * filters and the DirectoryManager. The progress dialog is built just before the scan starts. A
 * worker thread asks the handler to show the dialog, waits, lists matching files into datas and
 * posts that list back. The handler then dismisses the dialog and attaches a new adapter, after
 * which uploadOrCancel returns the adapter's selected paths or simply closes.
 */
package com.huawei.onebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.huawei.onebox.adapter.FileBrowserDocumentAdapter;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.manager.DirectoryManager;
import com.huawei.onebox.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserDocumentActivity extends Activity {
	private static final String LOG_TAG = "FileBrowserDocumentActivity";

	private ListView document_files;

	private FileBrowserDocumentAdapter adapter;

	private ProgressDialog waitDialog;

	private File rootDir;

	/**
	 * Filled from the SUFFIX_DOC string array in init and passed unchanged to getFileListing.
	 */
	private String[] mFilters;// 文件格式过滤器

	private List<File> datas;

	private DirectoryManager directoryManager;// 实例化 文件获取类

	/**
	 * Message codes for MyHandler: 2 shows the wait dialog, and 1 dismisses it and carries the
	 * scanned list in msg.obj.
	 */
	private static final int HANDLER_CODE_DISSMISS_DIALOG = 1;
	private static final int HANDLER_CODE_SHOW_DIALOG = 2;

	/**
	 * Created in init during onCreate, so it is bound to the main thread's looper and its messages
	 * are handled where views can be updated.
	 */
	private Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(LOG_TAG, "onCreate()");
		isSDCardExist();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_docment);
		ActivityTaskManager.getInstance()
		.putActivity(LOG_TAG, this);

		init();
		findViews();
		setAdapter();
		setListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.i(LOG_TAG, "onDestroy()");
		ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
	}

	/**
	 * The dialog must exist before scanSDCard runs, because the worker's first message shows it.
	 */
	private void setAdapter() {
		waitDialog = new ProgressDialog(this);
		waitDialog.setMessage(getString(R.string.loading));
		waitDialog.setCanceledOnTouchOutside(false);

		scanSDCard(mFilters);
	}

	private void setListeners() {

	}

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
	 * 说明：初始化数据实例
	 */
	private void init() {
		directoryManager = DirectoryManager.getInstance();
		mFilters = getResources().getStringArray(R.array.SUFFIX_DOC);
		handler = new MyHandler();
	}

	private void findViews() {
		document_files = (ListView) findViewById(R.id.lv_document_files);
	}

	/**
	 * 说明： 线程获取SDCARD数据
	 * 
	 * @param mFilters
	 */
	private void scanSDCard(final String[] mFilters) {

		// Without storage nothing is scanned and adapter stays null, so the upload button does
		// nothing.
		if (rootDir == null) {
			Toast.makeText(this, R.string.sdcard_not_find, Toast.LENGTH_LONG)
					.show();
		} else {
			new Thread() {
				@Override
				public void run() {

					// datas is created once and reused; the same object is handed to
					// getFileListing and then posted back in msg.obj.
					if (datas == null) {
						datas = new ArrayList<File>();
					}

					handler.sendEmptyMessage(HANDLER_CODE_SHOW_DIALOG);

					try {
						// Holds the worker for a fixed 5000 ms after the dialog is requested and
						// before the listing starts.
						sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					directoryManager.getFileListing(rootDir,
							mFilters, datas);

					Message msg = Message.obtain();
					msg.what = HANDLER_CODE_DISSMISS_DIALOG;
					msg.obj = datas;

					handler.sendMessage(msg);
				}
			}.start();
		}
	}

	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_CODE_DISSMISS_DIALOG:
				waitDialog.dismiss();

				// Reassigns datas from the message, which is the same list the worker used.
				datas = (List<File>) msg.obj;

				adapter = new FileBrowserDocumentAdapter(datas,
						FileBrowserDocumentActivity.this);
				document_files.setAdapter(adapter);
				break;
			case HANDLER_CODE_SHOW_DIALOG:
				waitDialog.show();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// finish is called first, and the key is still passed on to the base class.
			finish();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 说明： onclick
	 * 
	 * @param view
	 */
	public void uploadOrCancel(View view) {
		switch (view.getId()) {
		case R.id.upload:
			// Upload is ignored until the scan has delivered a list and an adapter exists.
			if (adapter == null) {
				break;
			}
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("resultUIL", adapter.getSelectedFiles());
			data.putExtra("result", bundle);
			// Result code is the literal 2, with the same "result" bundle and "resultUIL" key that
			// FileBrowserAllFileActivity uses.
			setResult(2, data);
			finish();
			break;
		case R.id.cancel:
			finish();
			break;

		default:
			break;
		}
	}

}
