/*
 * Top menu of the test app: click maps each button id to one activity and starts it, and onCreate
 * registers the screen with SDKApplication.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.crash.SDKApplication;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SDKApplication.getInstance().addActivity(this);
    }

    /**
     * Each case builds an explicit Intent with this activity as context and the target class, with
     * no extras; unknown ids start nothing.
     */
    public void click(View v) {
        switch (v.getId()) {
        case R.id.btn_file:
            Intent i = new Intent(MainActivity.this, SSFActivity.class);
            startActivity(i);
            break;

        case R.id.btn_share:
            Intent share = new Intent(MainActivity.this, ShareActivity.class);
            startActivity(share);
            break;

        case R.id.btn_folder:
            Intent folder = new Intent(MainActivity.this, FolderActivity.class);
            startActivity(folder);
            break;
        case R.id.btn_userer:
            Intent user = new Intent(MainActivity.this, UserActivity.class);
            startActivity(user);
            break;
        case R.id.btn_async_task:
            Intent asyncTask = new Intent(MainActivity.this, AsyncTaskActivity.class);
            startActivity(asyncTask);
            break;
        // btn_main_test opens the second menu, MainActivityV2.
        case R.id.btn_main_test:
            Intent mainsec = new Intent(MainActivity.this, MainActivityV2.class);
            startActivity(mainsec);
            break;
        default:
            break;
        }
    }
}
