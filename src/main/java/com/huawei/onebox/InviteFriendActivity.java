/*
 * Shows a QR code for a client download page on the configured service, with two buttons that
 * switch between the Android and the iOS page. isAndroid records which button is highlighted, so
 * the backgrounds swap only when the choice actually changes. The activity registers itself with
 * ActivityTaskManager when created and removes itself when destroyed.
 */
package com.huawei.onebox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.manager.ActivityTaskManager;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.view.viewImpl.QRImageView;

public class InviteFriendActivity extends BaseTitleActivity {
    
    private static final String LOG_TAG = "InviteFriendActivity";
    /**
     * Both download URLs are built on ClientConfig.SERVICEADD, so they follow the configured
     * service address.
     */
    private static final String ANDROID_BARCODE = ClientConfig.SERVICEADD+"/static/clientDownload/androidphone_client.html";
    private static final String IOS_BARCODE = ClientConfig.SERVICEADD+"/clientapp/OneBox_IOS.html";
    
    private QRImageView barcode_image_iv;
    private RelativeLayout barcode_android_bt;
    /**
     * Set in initData to 250 dip converted to pixels.
     */
    private int BARCODE_SIZE;
    private RelativeLayout barcode_ios_bt;
    /**
     * True while Android is selected, matching the Android code that initData draws first.
     */
    private boolean isAndroid = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(LOG_TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);
        switchInvite();
        setCurrentTitle(R.string.invite_friends);
        ActivityTaskManager.getInstance().putActivity(InviteFriendActivity.class.getSimpleName(),this);
        initView();
        initListener();
        initData();
    }
    
    @Override
    protected void onLeftClicked(View clickView) {
        finish();
        super.onLeftClicked(clickView);
    }
    
    private void initData() {
        BARCODE_SIZE = convertDiptoPx(InviteFriendActivity.this, 250);
        barcode_image_iv.updateQr(ANDROID_BARCODE);
    }
    
    private void initListener() {
        barcode_android_bt.setOnClickListener(androidBarcodeListener);
        barcode_ios_bt.setOnClickListener(iosBarcodeListener);
    }
    
    private void initView() {
        barcode_image_iv = (QRImageView) findViewById(R.id.barcode_image_iv);
        barcode_android_bt = (RelativeLayout) findViewById(R.id.barcode_android_bt);
        barcode_ios_bt = (RelativeLayout) findViewById(R.id.barcode_ios_bt);
    }
    
    /**
     * Always redraws the Android code, but swaps the button backgrounds only when switching from
     * iOS.
     */
    private View.OnClickListener androidBarcodeListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            barcode_image_iv.updateQr(ANDROID_BARCODE);
            if (!isAndroid) {
            	barcode_android_bt.setBackgroundResource(R.mipmap.copyright_bt_background_press2);
            	barcode_ios_bt.setBackgroundResource(R.mipmap.copyright_bt_background_up2);
                isAndroid = true;
            }
        }
    };
    /**
     * Mirror of the Android listener: it always draws the iOS code and swaps the backgrounds only
     * when switching from Android.
     */
    private View.OnClickListener iosBarcodeListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            barcode_image_iv.updateQr(IOS_BARCODE);
            if(isAndroid){
            	
            	barcode_android_bt.setBackgroundResource(R.mipmap.copyright_bt_background_up2);
            	barcode_ios_bt.setBackgroundResource(R.mipmap.copyright_bt_background_press2);
                isAndroid = false;
            }
        }
    };
    /**
     * convert px to dip or dip to px.
     */
    public static int convertPxToDip(Context mContext, int px) {
        // Adding ±0.5 before the int cast rounds half away from zero: 300 px at density 2.0 gives
        // (int)(0.5 + 150) = 150.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) ((px >= 0 ? 1 : -1) * 0.5f + px / scale);
    }
    /**
     * Same rounding in the other direction: 250 dip at density 3.0 gives (int)(0.5 + 750) = 750
     * px, and -3 dip at 1.5 gives (int)(-0.5 - 4.5) = -5.
     */
    public static int convertDiptoPx(Context mContext, int dip) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) ((dip >= 0 ? 1 : -1) * 0.5f + dip * scale);
    }
    
    @Override
    protected void onDestroy() {
        LogUtil.i(LOG_TAG, "onDestroy()");
        super.onDestroy();
        ActivityTaskManager.getInstance().removeActivity(InviteFriendActivity.class.getSimpleName());
    }
}
