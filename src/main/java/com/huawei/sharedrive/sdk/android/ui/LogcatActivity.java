/*
 * Displays scanned log lines and reacts to this app's uninstall. The scan button starts
 * LogcatScanner with this activity as observer, and handleNewLine posts each line to a handler
 * that appends it to txtInfo. A line carrying the DELETE intent action together with this
 * package's name opens UninstallActivity.
 */
package com.huawei.sharedrive.sdk.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.log.LogcatObserver;
import com.huawei.sharedrive.sdk.android.log.LogcatScanner;

public class LogcatActivity extends Activity implements LogcatObserver {

    private static final String TAG = "LogcatActivity";

    private TextView txtInfo;

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logcat);

        Button btnScannerLogcat = (Button) findViewById(R.id.btnScanLogcat);
        btnScannerLogcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogcatScanner.startScanLogcatInfo(LogcatActivity.this);
            }
        });

        Button button = (Button) findViewById(R.id.btnUninstallMe);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        // Created on the main thread, so the append runs there whichever thread calls
        // handleNewLine.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                txtInfo.append(msg.obj + "\n");
            }
        };
    }

    @Override
    public void handleNewLine(String info) {
        Message msg = new Message();
        msg.obj = info;
        handler.sendMessage(msg);
        // Both checks must hold, so a DELETE line that does not contain this package name is only
        // displayed.
        if (info.contains("android.intent.action.DELETE")) {
            if (info.contains(getPackageName())) {
                Toast.makeText(this, "uninstalled", Toast.LENGTH_LONG).show();
                Intent intent = new Intent();
                intent.setClass(this, UninstallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

}
