/*
 * Second menu, for the V2 API screens: click starts one activity per button id, and onCreate
 * registers the screen with SDKApplication in the same way as the first menu.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.crash.SDKApplication;

/**
 *
 * ClassName: MainActivityV2 
 */
public class MainActivityV2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_sec);
        SDKApplication.getInstance().addActivity(this);
    }

    public void click(View v) {
        switch (v.getId()) {
        // File, folder and user use the same button ids as the first menu but open the V2 screens
        // here.
        case R.id.btn_file:
            Intent i = new Intent(MainActivityV2.this, SSFActivityV2.class);
            startActivity(i);
            break;
        // Share and async task still open the same screens that the first menu uses.
        case R.id.btn_share:
            Intent share = new Intent(MainActivityV2.this, ShareActivity.class);
            startActivity(share);
            break;
        case R.id.btn_folder:
            Intent folder = new Intent(MainActivityV2.this, FolderActivityV2.class);
            startActivity(folder);
            break;
        case R.id.btn_userer:
            Intent user = new Intent(MainActivityV2.this, UserActivityV2.class);
            startActivity(user);
            break;
        case R.id.btn_async_task:
            Intent asyncTask = new Intent(MainActivityV2.this, AsyncTaskActivity.class);
            startActivity(asyncTask);
            break;
        // Only in this menu: the V2 share test and the link test in LinkActivityV2.
        case R.id.btn_sharev2_test:
            Intent shareV2 = new Intent(MainActivityV2.this, ShareActivityV2.class);
            startActivity(shareV2);
            break;
        case R.id.btn_link:
            Intent link = new Intent(MainActivityV2.this, LinkActivityV2.class);
            startActivity(link);
            break;

        default:
            break;
        }
    }
}
