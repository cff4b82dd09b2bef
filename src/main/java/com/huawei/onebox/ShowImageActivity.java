/*
 * Shows the image paths passed in the intent extra "data" in a grid through ChildAdapter, with
 * "parentDir" as the title. The adapter gets this activity's handler and posts message 101 with a
 * Bundle to open LookImageActivity for a result. The upload button hands the selected paths back
 * to the caller. A result code of 2 from the viewer is passed straight up to this screen's caller.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.adapter.ChildAdapter;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.LogUtil;

import java.util.List;

public class ShowImageActivity extends Activity {
    private final static String LOG_TAG = "ShowImageActivity";

    private TextView tv_file_browser_title;// 标题

    /**
     * Comes from the "data" extra and is null when that extra is absent.
     */
    private List<String> list;

    private GridView mGridView;

    private String title;

    private ChildAdapter adapter;

    /**
     * 处理子线程发送过来的消息
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // The adapter receives this handler in setAdapter; msg.obj must be a Bundle, and it is
            // forwarded unchanged as the viewer's extras under request code 2.
            case 101:
                Bundle bundle = (Bundle) msg.obj;
                Intent intent = new Intent(ShowImageActivity.this, LookImageActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 2);
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    @ Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.i(LOG_TAG, "onCreate");

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_show_detail);
        ActivityTaskManager.getInstance().putActivity("ShowImageActivity", this);

        // The order matters: getExtraData writes into the title view found by findViews, and
        // setAdapter needs both the grid and the list.
        findViews();
        getExtraData();
        setAdapter();
        
    }
    
    private void findViews() {
        tv_file_browser_title = (TextView) findViewById(R.id.tv_file_browser_title);
        mGridView = (GridView) findViewById(R.id.child_grid);
    }

    private void getExtraData() {
        Intent intent = getIntent();

        list = intent.getStringArrayListExtra("data");
        title = intent.getStringExtra("parentDir");

        // A missing "parentDir" shows an empty title instead of passing null to setText.
        tv_file_browser_title.setText(title == null ? "" : title);
    }

    private void setAdapter() {
        adapter = new ChildAdapter(this, list, mGridView, handler);
        mGridView.setAdapter(adapter);
    }

    public void uploadOrCancel(View v) {
        switch (v.getId()) {
        case R.id.cancel:
            // Cancel clears the adapter's cached selection and returns RESULT_OK with no data.
            adapter.clearCacheState();
            setResult(RESULT_OK);
            finish();
            break;
        case R.id.upload:
            // An empty selection only shows a toast, and the screen stays open.
            if (adapter.getSelectedFiles().size() <= 0) {
                Toast.makeText(this, this.getResources().getString(R.string.please_selete_image),
                        Toast.LENGTH_SHORT).show();
                break;
            }
            // Without a network the screen finishes without setting a result, so the caller
            // receives no selected paths.
            if (!ShareDriveApplication.getInstance().getWifiController().getNetworkState()) {
                Toast.makeText(this, this.getString(R.string.allfile_search_is_not_vailible),
                        Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("resultUIL", adapter.getSelectedFiles());
            data.putExtra("result", bundle);
            // The caller matches result code UPLOAD_SELECT_FILE_RESULTCODE and reads the paths from
            // "resultUIL" inside the "result" bundle.
            setResult(MessageCode.UPLOAD_SELECT_FILE_RESULTCODE, data);
            
            Toast.makeText(this, this.getResources().getString(R.string.image_successfully_added), Toast.LENGTH_SHORT).show();
            finish();
            break;
        }
    }

    @ Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 is handled: it is passed on with its data and this screen closes too.
        // requestCode is not checked.
        switch (resultCode) {
        case 2:
            setResult(2, data);
            finish();
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(LOG_TAG, "onDestroy");
        ActivityTaskManager.getInstance().removeActivity("ShowImageActivity");
    }

    public void onBackClick(View v) {
        // Gives the layout's back control the same behaviour as the system back key.
        this.onBackPressed();
    }
}
