package com.huawei.onebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;

public class CopyrightActivity extends BaseTitleActivity
{
    private static final String LOG_TAG = "CopyrightActivity";
    
    /**
     * 欢迎界面按钮
     */
    private Button copyright_welcome_bt;
    
    private TextView version_tv;
    
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        LogUtil.i(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copyright);
        switchInvite();
        
        setCurrentTitle(R.string.copyright);
        
        // The key must match the one passed to removeActivity in onDestroy, or the entry outlives
        // the screen.
        ActivityTaskManager.getInstance().putActivity("CopyrightActivity", this);
        
        // initView must run first: initListener and initData read the fields it assigns and would
        // throw a NullPointerException on null views.
        initView();
        initListener();
        initData();
    }
    
    @Override
    protected void onLeftClicked(final View v)
    {
        // The activity is finished before the base class handler runs.
        finish();
        super.onLeftClicked(v);
    }

    private void initData()
    {
        // The label and version name are joined with no separator, so any spacing has to come from
        // the string resource.
        version_tv.setText(getString(R.string.setting_app_version_text) + PublicTools.getVersionName(this));
    }
    
    private void initListener()
    {
        // Both listener fields are set by field initializers during construction, so they are
        // already non-null when onCreate reaches this call.
        copyright_welcome_bt.setOnClickListener(welcomeListener);
        findViewById(R.id.copyright_user_article_tv).setOnClickListener(userArticleListener);
    }
    
    private void initView()
    {
        copyright_welcome_bt = (Button) findViewById(R.id.copyright_welcome_bt);
        version_tv = (TextView) findViewById(R.id.copyright_version_tv);
    }
    
    private View.OnClickListener welcomeListener = new View.OnClickListener()
    {
        public void onClick(final View v)
        {
            // Starts WelcomeActivity with the boolean extra isWelcomeButton set to true and
            // FLAG_ACTIVITY_NEW_TASK; this screen is not finished, so it stays on the back stack.
            Intent intent = new Intent(CopyrightActivity.this, WelcomeActivity.class);
            intent.putExtra("isWelcomeButton", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
    
    private View.OnClickListener userArticleListener = new View.OnClickListener()
    {
        public void onClick(final View v)
        {
            Intent intent = new Intent(CopyrightActivity.this, UserArticleActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
    
    @Override
    protected void onDestroy()
    {
        LogUtil.i(LOG_TAG, "onDestroy()");
        super.onDestroy();
        ActivityTaskManager.getInstance().removeActivity("CopyrightActivity");
    }
}
