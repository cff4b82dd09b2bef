/*
 * Searches directory users by keyword and lists their names. The token comes from the launching
 * Intent's "token" extra. The search button starts a worker thread that calls
 * ShareClient.listADUser, and the handler swaps the names into the list shown by the adapter.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.ADUserSearchRequest;
import com.huawei.sharedrive.sdk.android.model.response.ADUser;
import com.huawei.sharedrive.sdk.android.service.ShareClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName: ListADUserActivity
 */
@SuppressLint("HandlerLeak")
public class ListADUserActivity extends Activity {

    private ListView content;

    private EditText keyWord;

    private ArrayAdapter<String> adapter;

    /**
     * The adapter wraps this same list, so changes to it appear once notifyDataSetChanged is
     * called.
     */
    private List<String> contentData = new ArrayList<String>();

    private ShareClient client;

    /**
     * Null when the launching Intent has no "token" extra; it is passed unchanged to every search.
     */
    private String token;

    /**
     * Created on the main thread, so notifyDataSetChanged runs on the UI thread. The worker thread
     * only builds the result list and sends it here, where it replaces contentData.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            contentData.clear();
            contentData.addAll((List<String>) msg.obj);
            adapter.notifyDataSetChanged();
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the title bar; Android requires this call before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_lsit_ad_user);
        getData();
        init();
    }

    private void getData() {
        token = getIntent().getStringExtra("token");
    }

    private void init() {
        content = (ListView) findViewById(R.id.content);
        keyWord = (EditText) findViewById(R.id.et_keyword);
        client = ShareClient.getInstance();
        // simple_list_item_1 shows each name's string in a single text row.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contentData);
        content.setAdapter(adapter);
    }

    public void click(View v) {
        switch (v.getId()) {
        case R.id.btn_search:

            // The keyword is read here on the UI thread before the thread starts; the thread
            // captures the final request.
            final ADUserSearchRequest request = new ADUserSearchRequest();
            request.setKeyword(keyWord.getText().toString());

            new Thread() {
                public void run() {
                    try {
                        List<ADUser> listADUser = client.listADUser(token, request);
                        // A null or empty result sends an empty list, clearing the previous list on
                        // screen.
                        if (null != listADUser && listADUser.size() > 0) {
                            // Built here and swapped in by the handler so the list shows only the latest search.
                            List<String> names = new ArrayList<String>();
                            int size = listADUser.size();
                            for (int i = 0; i < size; i++) {
                                names.add(listADUser.get(i).getName());
                            }
                            handler.obtainMessage(0, names).sendToTarget();
                        } else {
                            handler.obtainMessage(0, new ArrayList<String>()).sendToTarget();
                        }
                    } catch (ClientException e) {
                        // On failure nothing is sent, so the previous results stay on screen.
                        e.printStackTrace();
                    }
                };
            }.start();

            break;

        // Other view ids are ignored.
        default:
            break;
        }
    }
}
