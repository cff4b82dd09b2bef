/*
 * Opens a file view for the path in the "view_mdm_path" extra. It builds its layout in code, with
 * a hidden title bar that holds a back button and a black content area below it. ViewFactory
 * reports start, progress, success and failure through a callback, and each report becomes a
 * message to a handler. On start the handler shows the layout. On success it adds the produced
 * view, and on failure it shows a toast and closes the screen. The produced view is treated as an
 * IBaseDao and follows this activity's resume, stop and destroy calls; mDestroyed makes sure a
 * view that arrives after destruction is released instead of added.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.view.mdmview.IBaseDao;
import com.huawei.onebox.view.mdmview.IViewCallback;
import com.huawei.onebox.view.mdmview.ViewFactory;

public class ViewActivity extends Activity {

    public static final String TAG = "ViewActivity";

    private RelativeLayout mLayoutParent;

    private RelativeLayout mLayoutTitle;

    private RelativeLayout mViewBack;

    private RelativeLayout mLayoutContent;

    private View view;

    /**
     * Set in onDestroy; the success case checks it so that a view delivered after destruction is
     * released instead of attached.
     */
    private boolean mDestroyed = false;

    private String tmpPath = "";

    private String tmpFileName = "";

    /**
     * Given to the title bar so the content area can be placed BELOW it.
     */
    private static final int LAYOUT_TITLR_ID = 0xff;

    /**
     * Message codes for the four IViewCallback methods, used in initView and handleMessage.
     */
    private static final int ON_START = 0;
    private static final int ON_SUCCESS = 1;
    private static final int ON_PROGRESS = 2;
    private static final int ON_FAIL = 3;

    /**
     * Created during construction on the main thread, so callbacks from any thread are turned into
     * UI work on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ON_START:
                    // The built layout becomes the content only when loading starts; before that
                    // no content view is set.
                    setContentView(mLayoutParent);
                    LogUtil.i(TAG, "handler onStart...");
                    break;
                case ON_SUCCESS:
                    LogUtil.i(TAG, "handler onSuccess...");
                    // Stored before the destroyed check so that onStop, onResume and onDestroy can
                    // forward to it. If the activity is already gone, it is released at once.
                    view = (View) msg.obj;
                    if (mDestroyed) {
                        if (null != view) {
                            ((IBaseDao) view).onDestory();
                        }
                    } else if (null != view) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        mLayoutContent.addView(view, params);
                    } else {
                        // A success callback without a view closes the screen.
                        finish();
                    }
                    break;
                case ON_PROGRESS:
                    // Progress is only logged, not shown.
                    int progress = (Integer) msg.obj;
                    LogUtil.i(TAG, "handler onProgress:" + progress);
                    break;
                case ON_FAIL:
                    Exception e = (Exception) msg.obj;
                    // The exact message "view not exist" shows the cannot-open toast; any other
                    // failure shows the generic failure toast and is logged. Both cases close the
                    // screen.
                    if ("view not exist".equals(e.getMessage())) {
                        Toast.makeText(getApplicationContext(),
                            R.string.no_way_to_open_file,
                            Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                            R.string.file_open_fail,
                            Toast.LENGTH_SHORT).show();
                        LogUtil.e(TAG, "handler onFail...e:" + e.getMessage());
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate()");
        ActivityTaskManager.getInstance().putActivity(TAG, this);
        // Views are built before listeners are attached and before loading starts, so callbacks
        // always find mLayoutParent and mLayoutContent.
        init();
        addListener();
        initView();
    }


    private void addListener() {
        mViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    private void init() {
        mLayoutParent = new RelativeLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mLayoutParent.setLayoutParams(params);

        mLayoutTitle = new RelativeLayout(this);
        mLayoutTitle.setId(LAYOUT_TITLR_ID);
        mLayoutTitle.setBackgroundColor(getResources().getColor(R.color.black));
        // The title bar starts hidden, and its back button sits inside it.
        mLayoutTitle.setVisibility(View.GONE);
        RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 50);
        paramsTitle.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.TRUE);
        mLayoutParent.addView(mLayoutTitle, paramsTitle);

        mViewBack = new RelativeLayout(this);
        RelativeLayout.LayoutParams paramsBack = new RelativeLayout.LayoutParams(
                48, 50);
        paramsBack.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.TRUE);
        mLayoutTitle.addView(mViewBack, paramsBack);

        ImageView backImageView = new ImageView(this);
        backImageView.setImageResource(R.mipmap.back_arrowhead_im);
        RelativeLayout.LayoutParams paramsBackView = new RelativeLayout.LayoutParams(
                32, 32);
        paramsBackView.addRule(RelativeLayout.CENTER_IN_PARENT,
                RelativeLayout.TRUE);
        mViewBack.addView(backImageView, paramsBackView);

        mLayoutContent = new RelativeLayout(this);
        mLayoutContent.setBackgroundColor(getResources().getColor(R.color.black));
        RelativeLayout.LayoutParams paramsContent = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        paramsContent.addRule(RelativeLayout.BELOW, LAYOUT_TITLR_ID);
        mLayoutParent.addView(mLayoutContent, paramsContent);
    }

    private void initView() {
        String mdmPath = getIntent().getStringExtra("view_mdm_path");

        IViewCallback callback = new IViewCallback() {

            @Override
            public void onSuccess(View view) {
                Message msg = new Message();
                msg.what = ON_SUCCESS;
                msg.obj = view;
                handler.sendMessage(msg);
            }

            @Override
            public void onStart() {
                Message msg = new Message();
                msg.what = ON_START;
                handler.sendMessage(msg);
            }

            @Override
            public void onProgress(int progress) {
                Message msg = new Message();
                msg.what = ON_PROGRESS;
                msg.obj = progress;
                handler.sendMessage(msg);
            }

            @Override
            public void onFail(Exception e) {
                Message msg = new Message();
                msg.what = ON_FAIL;
                msg.obj = e;
                handler.sendMessage(msg);
            }
        };

        // Only the constructor is called and the reference is dropped; results arrive only through
        // callback.
        new ViewFactory(this, mdmPath, callback);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy()");
        // Set first so that a success message handled after this point releases its view.
        mDestroyed = true;
        super.onDestroy();
        ActivityTaskManager.getInstance().removeActivity(TAG);
        // Releases the attached view, if any, through IBaseDao.onDestory.
        if (null != view) {
            LogUtil.i(TAG, "view has value that baseDao onDestory...");
            IBaseDao baseDao = (IBaseDao) view;
            baseDao.onDestory();
        } else {
            LogUtil.e(TAG, "view is null that baseDao can't onDestory...");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG, "onStop()");
        // The stop is forwarded to the attached view.
        if (null != view) {
            LogUtil.i(TAG, "view has value that baseDao onStop...");
            IBaseDao baseDao = (IBaseDao) view;
            baseDao.onStop();
        } else {
            LogUtil.e(TAG, "view is null that baseDao can't onStop...");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume()");
        // The resume is forwarded only once a view has been delivered, so the first resume before
        // loading ends reaches nothing.
        if (null != view) {
            LogUtil.i(TAG, "view has value that baseDao onResume...");
            IBaseDao baseDao = (IBaseDao) view;
            baseDao.onResume();
        } else {
            LogUtil.e(TAG, "view is null that baseDao can't onResume...");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling finishes the screen; the override only replaces the exit
        // animation.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
