/*
 * Shows the article and privacy layout. It registers itself with ActivityTaskManager under its log
 * tag, and its back area only closes the screen.
 */
package com.huawei.onebox;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.LogUtil;

public class UserArticleActivity extends BaseActivity {

    private static final String LOG_TAG = "UserArticleActivity";

    private RelativeLayout copyright_layout_back;			//返回

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_and_privacy);
        // Registered under LOG_TAG, so ActivityTaskManager can look this screen up by that name.
        ActivityTaskManager.getInstance().putActivity(LOG_TAG, this);

        // initView must run first, because initListener attaches the listener to the view it
        // finds.
        initView();
        initListener();
    }

    private void initListener() {
        copyright_layout_back.setOnClickListener(backListener);
    }

    private void initView() {
        copyright_layout_back = (RelativeLayout)findViewById(R.id.copyright_layout_back);
    }

    //返回
    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
