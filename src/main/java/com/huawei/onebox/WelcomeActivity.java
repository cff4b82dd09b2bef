/*
 * Runs a three-page welcome ViewPager made of WelcomePageA, WelcomePageB and WelcomePagec. A row
 * of indicator images holds one image per page. The selected page's image uses welcome_page_b and
 * the others use welcome_page_a, and pageID remembers which one is highlighted. The
 * isWelcomeButton extra is passed only to the third page. The screen registers with
 * ActivityTaskManager and removes itself when destroyed.
 */
package com.huawei.onebox;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.onebox.adapter.WelcomeViewPageAdapter;
import com.huawei.onebox.fragment.WelcomePageA;
import com.huawei.onebox.fragment.WelcomePageB;
import com.huawei.onebox.fragment.WelcomePagec;
import com.huawei.onebox.manager.ActivityTaskManager;

import java.util.ArrayList;

public class WelcomeActivity extends FragmentActivity {
    private ViewPager viewPager;

    private LinearLayout pageLayout;

    private WelcomePageA wPageA ;



    private WelcomePageB wPageB ;


    private WelcomePagec wePageC ;


    private ArrayList<Fragment> fragmentList = null;

    /**
     * Read from the launching intent, defaulting to false, and handed to the third page's
     * constructor.
     */
    private boolean isWelcomeButton;

    private String LOG_TAG = "WelcomeActivity";

    /**
     * Index of the currently highlighted indicator; it starts at 0 to match the first image set in
     * initPageView.
     */
    private int pageID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityTaskManager.getInstance()
                .putActivity(LOG_TAG, WelcomeActivity.this);
        setContentView(R.layout.welcome_layout);
        // initView must run first, because initData uses viewPager and pageLayout.
        initView();
        initData();

    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.welcome_viewpage);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        pageLayout = (LinearLayout) findViewById(R.id.welcome_page_layout);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        isWelcomeButton = getIntent().getBooleanExtra(
                "isWelcomeButton",
                false);

        fragmentList = new ArrayList<Fragment>();

        wPageA  = new WelcomePageA();
        fragmentList.add(wPageA);

        wPageB = new WelcomePageB();
        fragmentList.add(wPageB);

        wePageC = new WelcomePagec(isWelcomeButton);
        fragmentList.add(wePageC);

        viewPager.setAdapter(new WelcomeViewPageAdapter(
                getSupportFragmentManager(), fragmentList));
        // Called after the list is filled, so the number of indicators matches the number of
        // pages, here three.
        initPageView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTaskManager.getInstance().removeActivity(LOG_TAG);
    }

    /**
     * 初始化页码
     */
    private void initPageView() {
        for (int i = 0; i < fragmentList.size(); i++) {
            ImageView page = new ImageView(getApplicationContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The 8-pixel side margins separate neighbouring indicators.
            layoutParams.setMargins(8, 0, 8, 0);
            page.setLayoutParams(layoutParams);
            // The first page is selected at start, so only its indicator is highlighted.
            if (i == 0) {
                page.setBackgroundResource(R.mipmap.welcome_page_b);
            } else {
                page.setBackgroundResource(R.mipmap.welcome_page_a);
            }
            pageLayout.addView(page);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Example: moving from page 0 to page 2 highlights child 2, resets child 0, then sets
            // pageID to 2.
            pageLayout.getChildAt(position).setBackgroundResource(
                    R.mipmap.welcome_page_b);
            pageLayout.getChildAt(pageID).setBackgroundResource(
                    R.mipmap.welcome_page_a);
            pageID = position;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
}
