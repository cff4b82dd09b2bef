/*
 * Shows a set of images in a swipeable pager and lets the user pick some for upload. onCreate
 * reads the list and start index, then wires views, fills selectStruts with false for every index,
 * attaches listeners and finally applies the single-image case. The page listener keeps the
 * checkbox in line with selectStruts for the shown page, SelectChecked keeps selectSize in line
 * with the map, and the confirm listener turns the map into the result list. Bitmaps held in
 * browserBitmaps are recycled on destroy.
 */
package com.huawei.onebox;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.onebox.adapter.LookImageAdapter;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.image.BitmapUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Full-screen pager over the images passed in "allImageUrl", starting at "position". Up to 10
 * images can be picked. The picks go back with result code UPLOAD_SELECT_FILE_RESULTCODE as the
 * "resultUIL" list inside the "result" bundle.
 */
@SuppressLint("HandlerLeak")
public class LookImageActivity extends Activity {
    
    private static final String LOG_TAG = "LookImageActivity";
    
    private RelativeLayout navLayout;
    
    private RelativeLayout textLayout;
    
    private ViewPager viewPager;
    
    /**
     * Index of the shown page that the checkbox refers to, set by onPageSelected.
     */
    private int selectIndex = 0;
    
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Boolean> selectStruts = new HashMap<Integer, Boolean>();
    
    /**
     * True while the top and bottom bars are shown; flipped by handler message 1.
     */
    private boolean isdisplayNav = true;
    
    /**
     * Count of picked images, capped at 10 by SelectChecked.
     */
    private int selectSize = 0;
    
    private int currentPosition;
    
    private TextView size;
    
    private Button confirm;
    
    private CheckBox select;
    
    private List<String> imageUrlList;
    
    /**
     * Passed to the adapter; onDestroy recycles every bitmap the list holds by then.
     */
    private List<SoftReference<Bitmap>> browserBitmaps = new ArrayList<SoftReference<Bitmap>>();

    /**
     * Given to the adapter; message 1 toggles both bar layouts together, and other codes are
     * ignored.
     */
    Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    if (isdisplayNav) {
                        navLayout.setVisibility(View.GONE);
                        textLayout.setVisibility(View.GONE);
                        isdisplayNav = false;
                    } else {
                        navLayout.setVisibility(View.VISIBLE);
                        textLayout.setVisibility(View.VISIBLE);
                        isdisplayNav = true;
                    }
                }
            };
        };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_image_layout);
        ActivityTaskManager.getInstance().putActivity("LookImageActivity", this);
        // 接收传递地址集合、点击位置
        Bundle bundle = getIntent().getExtras();
        // getExtras is used without a null check, so the starting Intent must carry allImageUrl
        // and position.
        imageUrlList = bundle.getStringArrayList("allImageUrl");
        currentPosition = bundle.getInt("position");
        initView();
        initData();
        setViewListener();
        initState();
    }
    
    /**
     * 初始化状态
     * 
     */
    private void initState() {
        // With one image it is picked at once and the checkbox hidden; this must run after
        // initData, which would otherwise reset index 0 to false. selectSize stays 0 here, but
        // confirm reads the map, not selectSize.
        if (imageUrlList.size() == 1) {
            selectStruts.put(0, true);
            select.setChecked(true);
            select.setVisibility(View.INVISIBLE);
            confirm.setText("\t" + getString(R.string.upload) + "\t");
        }
    }

    /**
     * 初始化控件
     * 
     */
    private void initView() {
        navLayout = (RelativeLayout) findViewById(R.id.look_image_nav_layout);
        textLayout = (RelativeLayout) findViewById(R.id.look_image_text_layout);
        viewPager = (ViewPager) findViewById(R.id.imageSwitcher1);
        size = (TextView) findViewById(R.id.look_image_size);
        confirm = (Button) findViewById(R.id.look_image_comfirm_button);
        select = (CheckBox) findViewById(R.id.look_image_checkbox);
    }

    /**
     * 初始化数据
     * 
     */
    private void initData() {
        LookImageAdapter adapter = new LookImageAdapter(this,
                imageUrlList, handler, browserBitmaps);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        // Shown 1-based: position 2 of 5 images reads 3/5.
        size.setText(currentPosition + 1 + "/" + imageUrlList.size());
        // The label starts as upload(0/10), the 10 being the pick limit checked in SelectChecked.
        confirm.setText(getResources().getString(R.string.upload) + "("
                + selectSize + "/"
                + 10
                + ")");

        for (int i = 0; i < imageUrlList.size(); i++) {
            selectStruts.put(i, false);
        }
    }

    /**
     * 各控件的点击事件处理
     * 
     */
    private void setViewListener() {
        viewPager.setOnPageChangeListener(new ViewPageChangeListener());
        select.setOnClickListener(new SelectChecked());
        confirm.setOnClickListener(new ConfirmClickListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same key used in onCreate removes this activity from ActivityTaskManager.
        ActivityTaskManager.getInstance().removeActivity("LookImageActivity");
        LogUtil.i(LOG_TAG, "[onDestroy]" + "browserBitmaps:" +  browserBitmaps.size() + ", recycle browserBitmaps...");
        BitmapUtil.recycleBitmapList(browserBitmaps);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) { 
        LogUtil.i(LOG_TAG, newConfig.orientation + "");
        super.onConfigurationChanged(newConfig);
    }

    private class ViewPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
            size.setText((position + 1) + "/" + imageUrlList.size());
            selectIndex = position;
            // Restores the stored pick for the new page; unboxing cannot hit null because every
            // index has a key.
            select.setChecked(selectStruts.get(selectIndex));
        }
    }
    
    class SelectChecked implements View.OnClickListener {
        /**
         * Runs after the CheckBox has already toggled itself, so isChecked holds the new state
         * while selectStruts still holds the old one.
         */
        public void onClick(View v) {
            if (selectStruts.get(selectIndex)) {
                // Unpicking stores the new false state and lowers the count; the selectSize > 0
                // guard keeps it from going negative.
                if (selectSize > 0) {
                    selectStruts.put(selectIndex, ((CheckBox) v).isChecked());
                    selectSize--;
                }
                confirm.setText(getResources().getString(R.string.upload) + "("
                        + selectSize + "/" + 10
                        + ")");
            } else {
                // At 10 picks an eleventh is refused and the toggle the CheckBox already made is
                // undone.
                if (selectSize > 10
                        || selectSize == 10) {
                    Toast.makeText(
                            LookImageActivity.this,
                            getResources().getString(
                                    R.string.select_image_prompt),
                            Toast.LENGTH_LONG).show();
                    select.setChecked(false);
                } else {
                    selectStruts.put(selectIndex, ((CheckBox) v).isChecked());
                    // The count is rebuilt from the map rather than incremented: with picks at 0,
                    // 2 and 4, picking 3 makes it 4.
                    selectSize = 0;
                    for (int i = 0; i < selectStruts.size(); i++) {
                        if (selectStruts.get(i)) {
                            selectSize++;
                        }
                    }
                    confirm.setText(getResources().getString(R.string.upload)
                            + "(" + selectSize + "/"
                            + 10
                            + ")");
                }
            }
        }
    }
    
    private class ConfirmClickListener implements View.OnClickListener{
        public void onClick(View view) {
            ArrayList<String> uploadList = new ArrayList<String>();
            // Walks indices in order, so picked URLs keep their pager order.
            for(int i=0; i<selectStruts.size(); i++){
                if(selectStruts.get(i)){
                    uploadList.add(imageUrlList.get(i));
                }
            }
            if(0==uploadList.size()){
                Toast.makeText(
                        LookImageActivity.this,
                        getResources().getString(
                                R.string.please_selete_image),
                        Toast.LENGTH_LONG).show();
            }else{
            	// Offline, a toast shows and no result is set, yet the activity still finishes
            	// below.
            	if (!ShareDriveApplication.getInstance().getWifiController()
        				.getNetworkState()) {
        			Toast.makeText(
                    		LookImageActivity.this,
                    		getString(R.string.allfile_search_is_not_vailible), Toast.LENGTH_SHORT).show();
            	} else {
            		Intent data=new Intent();
            		Bundle bundle=new Bundle();
            		bundle.putStringArrayList("resultUIL", uploadList);
            		data.putExtra("result", bundle);
            		setResult(MessageCode.UPLOAD_SELECT_FILE_RESULTCODE, data);
            		Toast.makeText(
            				LookImageActivity.this,
            				getResources().getString(
            						R.string.image_successfully_added),
            						Toast.LENGTH_SHORT).show();
            	}
                LookImageActivity.this.finish();
            }
            
        } 
    }
}
