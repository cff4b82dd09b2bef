/*
 * Lets the user pick device albums for automatic upload and save the choice. onCreate wires the
 * return and save controls and starts SetAdapterAsyncTask. The task shows a half-transparent
 * progress dialog, reads the albums through AlbumContext off the UI thread, then fills the grid.
 * Saving is done by AlbumContext.saveAlbumEntity, and each exit reports one of two UiConstant
 * result codes.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.huawei.onebox.actions.AlbumContext;
import com.huawei.onebox.adapter.AlbumCatchSettingAdapter;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.AlbumEntity;
import com.huawei.onebox.view.dialog.TextProgressDialog;

import java.util.List;

/**
 * 自动上传选择相册
 * 
 */
public class AlbumSelectActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * 开始查找
	 */
	private final static int START_REQUEST_ALBUM = 1;
	/**
	 * 停止查找
	 */
	private final static int STOP_REQUEST_ALBUM = 2;

	/**
	 * 选择相册的返回
	 */
	View selectReturn;
	/**
	 * 选择相册的保存
	 */
	View selectSave;
	/**
	 * 选择的结果目录
	 */
	GridView albumFolders;
	
	/**
	 * 相册操作
	 */
	AlbumContext albumContext = null;
	
	/**
	 * 待返回数据
	 */
	Intent result = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView; Android throws if they are
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_album_select);
		
		selectReturn = findViewById(R.id.control_album_select_returRl);
		selectSave = findViewById(R.id.album_setting_save);

		albumFolders = (GridView) findViewById(R.id.album_setting_folders);
		albumFolders.setOnItemClickListener(this);

		selectReturn.setOnClickListener(this);
		selectSave.setOnClickListener(this);

		// albumContext must exist before the task starts, because doInBackground calls it.
		albumContext = new AlbumContext(this);

		new SetAdapterAsyncTask().execute();

	}
	
	/**
	 * 异步线程设置相册列表
	 */
	class SetAdapterAsyncTask extends AsyncTask<Integer,Integer,List<AlbumEntity>>
	{
		/**
		 * Created in onPreExecute on the UI thread, which runs before doInBackground, so it is set
		 * by the time onPostExecute dismisses it.
		 */
		TextProgressDialog progressDialog;
		@Override
		protected List<AlbumEntity> doInBackground(Integer... params)
		{
			// Sent from the worker thread; uiHandler receives it on the main thread, where the
			// start and stop codes have no effect.
			uiHandler.obtainMessage(START_REQUEST_ALBUM).sendToTarget();
			List<AlbumEntity> list = albumContext.getAlbumList(AlbumSelectActivity.this);
			return list;
		}
		
		@Override
		protected void onPostExecute(List<AlbumEntity> result)
		{
			AlbumCatchSettingAdapter adapter = new AlbumCatchSettingAdapter(AlbumSelectActivity.this, result);
			albumFolders.setAdapter(adapter);
			uiHandler.obtainMessage(STOP_REQUEST_ALBUM).sendToTarget();
			// The dialog is dismissed only here, after the grid has its adapter.
			progressDialog.dismiss();
		}
		
		@Override
		protected void onPreExecute()
		{
			//设置提示框
			progressDialog = new TextProgressDialog(AlbumSelectActivity.this,
					R.style.dialog);
			Window wd = progressDialog.getWindow();
			WindowManager.LayoutParams lp = wd.getAttributes();
			// An alpha of 0.5 makes the whole dialog window half transparent.
			lp.alpha = 0.5f;
			wd.setAttributes(lp);
			progressDialog.show();
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.control_album_select_returRl:
				Log.e("AlbumSelectActivity","onClick...");
				// SETTING_ALBUM_ACTIVITY_RETURN_CODE tells the caller nothing was saved;
				// SETTING_ALBUM_ACTIVITY_SAVE_CODE means the selection was saved.
				setResult(UiConstant.SETTING_ALBUM_ACTIVITY_RETURN_CODE,new Intent());
				finish();
				break;

			case R.id.album_setting_save:
				boolean saveResult = albumContext.saveAlbumEntity(this);
				// If nothing was saved, a toast is shown and the screen stays open, so the caller
				// never gets SETTING_ALBUM_ACTIVITY_SAVE_CODE without a saved selection.
				if(!saveResult)
				{
					Toast.makeText(this, R.string.no_sel_folder, Toast.LENGTH_SHORT).show();
					return;
				}
				setResult(UiConstant.SETTING_ALBUM_ACTIVITY_SAVE_CODE,new Intent());
				finish();
				break;
				
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		
	}
	
	/**
	 * 页面回退
	 */
	@Override
	public void onBackPressed()
	{
		Log.e("AlbumSelectActivity","onBackPressed...");
		// Back behaves like the return button and reports SETTING_ALBUM_ACTIVITY_RETURN_CODE.
		setResult(UiConstant.SETTING_ALBUM_ACTIVITY_RETURN_CODE,new Intent());
		// setResult comes before super.onBackPressed, because the result has to be set before the
		// activity finishes.
		super.onBackPressed();
	}
	
	/**
	 * 接收提示信息
	 */
	Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{	
			switch (msg.what)
			{
				case START_REQUEST_ALBUM:
				case STOP_REQUEST_ALBUM:
					
					break;

				default:
					super.handleMessage(msg);
					break;

			}

		}

	};
}
