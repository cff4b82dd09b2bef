/*
 * Common base for activities that want no title bar, portrait orientation and a record of when the
 * screen was last left, which onPause stores in ClientConfig.LOACK_DATA.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.huawei.onebox.constant.ClientConfig;

import java.util.Date;

public class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content is set, as a window feature must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Does nothing by default; subclasses override it to handle clicks.
     */
    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private boolean getLoackStruts(){
        // 获取 sharepreferences对象
        SharedPreferences sharedPreferences =getApplicationContext()
                .getSharedPreferences("settings",
                        MODE_APPEND);
        // Reads the autoSafetyLock flag from the settings preferences, false when unset.
        return sharedPreferences.getBoolean("autoSafetyLock",
                false);
    }
    
    @Override
    protected void onPause() {
        // 保存离开时的系统时间
        ClientConfig.LOACK_DATA = null;
        ClientConfig.LOACK_DATA = new Date();
        super.onPause();
    }
    
}
