/*
 * Shows a grid of albums loaded off the main thread and saves the settings when the user confirms.
 * onCreate builds the AlbumContext before starting the task, because the task uses it. The task
 * posts START_REQUEST_ALBUM to show the loading layout and loads the list in the background. It
 * then builds the adapter on the main thread and posts STOP_REQUEST_ALBUM to hide the layout.
 * Confirm saves the album settings and then goes back. Back and close only go back.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.huawei.onebox.actions.AlbumContext;
import com.huawei.onebox.adapter.AlbumCatchSettingAdapter;
import com.huawei.onebox.entities.AlbumEntity;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.LogUtil;

import java.util.List;

public class SetAlbumBackupActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String LOG_TAG = "SetAlbumBackupActivity";

    /**
     * Message codes for uiHandler: 0 shows the loading layout and 1 hides it.
     */
    private static final int START_REQUEST_ALBUM = 0;

    private static final int STOP_REQUEST_ALBUM = 1;

    private AlbumCatchSettingAdapter adapter;

    private Button album_setting_close;

    private Button album_setting_confirm;

    private LinearLayout loadding_wait_layout;

    private View mBtnBack;

    private GridView mGroupGridView;

    private AlbumContext albumContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTaskManager.getInstance().putActivity(LOG_TAG, this);
        LogUtil.i(LOG_TAG, "onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_album);
        findViews();
        setLiteners();
        // Must be created before the task runs, since doInBackground calls
        // albumContext.getAlbumList.
        albumContext = new AlbumContext(this);
        new SetAdapterAsyncTask().execute();
    }

    private void findViews() {
        mGroupGridView = (GridView) findViewById(R.id.album_setting_folders);
        mBtnBack = findViewById(R.id.layout_back);
        album_setting_close = (Button) findViewById(R.id.album_setting_close);
        album_setting_confirm = (Button) findViewById(R.id.album_setting_confirm);
        loadding_wait_layout = (LinearLayout) findViewById(R.id.loadding_wait_layout);
    }

    private void setLiteners() {
        mGroupGridView.setOnItemClickListener(this);
        mBtnBack.setOnClickListener(this);
        album_setting_close.setOnClickListener(this);
        album_setting_confirm.setOnClickListener(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(LOG_TAG, "onDestroy()");
        ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            case R.id.album_setting_confirm:
                // Saving runs synchronously on the main thread before the screen is left.
                onSettingConfirm();
                onBackPressed();
                break;
            case R.id.album_setting_close:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    private void onSettingConfirm() {
        albumContext.saveAlbumEntity(this);
    }

    class SetAdapterAsyncTask extends AsyncTask<Void, Void, List<AlbumEntity>> {
        @Override
        protected List<AlbumEntity> doInBackground(Void... arg0) {
            // doInBackground runs on a worker thread, so the visibility change is posted to
            // uiHandler instead of touching the view here.
            uiHandler.obtainMessage(START_REQUEST_ALBUM).sendToTarget();
            List<AlbumEntity> list = albumContext.getAlbumList(SetAlbumBackupActivity.this);
            return list;
        }

        @Override
        protected void onPostExecute(List<AlbumEntity> result) {
            // onPostExecute runs on the main thread, so the adapter is built and attached to the
            // grid here.
            adapter = new AlbumCatchSettingAdapter(SetAlbumBackupActivity.this, result);
            mGroupGridView.setAdapter(adapter);
            // The hide message is queued after setAdapter, so the loading layout disappears on a
            // later pass of the main loop.
            uiHandler.obtainMessage(STOP_REQUEST_ALBUM).sendToTarget();
        }
    }

    /**
     * Created in a field initializer while the activity is built on the main thread. The
     * no-argument Handler constructor therefore binds it to the main looper, and its messages run
     * on the UI thread.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_REQUEST_ALBUM:
                    // The layout is looked up in onCreate and may be null if the inflated view has
                    // no such id, hence the checks.
                    if (SetAlbumBackupActivity.this.loadding_wait_layout != null) {
                        SetAlbumBackupActivity.this.loadding_wait_layout.setVisibility(View.VISIBLE);
                    }
                    break;
                case STOP_REQUEST_ALBUM:
                    if (SetAlbumBackupActivity.this.loadding_wait_layout != null) {
                        SetAlbumBackupActivity.this.loadding_wait_layout.setVisibility(View.GONE);
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }

        }

    };

}
