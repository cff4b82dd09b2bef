/*
 * Image view that shows a picture file decoded to fit the screen. Construction reads the display
 * size, decodes a bitmap bounded by it, registers that bitmap with the application's temporary
 * bitmap list and displays it; onDestory recycles it. The context must be an Activity, since it is
 * cast to one to reach the window manager.
 */
package com.huawei.onebox.view.mdmview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.image.BitmapUtil;

public class PhotoDao extends ImageView implements IPictureDao, IBaseDao {

    private static final String TAG = "PhotoDao";

    private Context context;

    private Activity mActivity;

    private Bitmap bitmap;

    private int window_width;

    private int window_height;

    public PhotoDao(Context context, String filepath) {
        super(context);
        this.context = context;
        this.mActivity = (Activity) this.context;
        // init must run before setBitmapImage, because the decode bounds come from the window size
        // it stores.
        init();
        setBitmapImage(filepath);
        initAttach();
    }

    private void initAttach() {
    }

    public PhotoDao(Context context, String filepath, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.mActivity = (Activity) this.context;
        init();
        setBitmapImage(filepath);
        initAttach();
    }

    private void init() {
        WindowManager windowManager = mActivity.getWindowManager();
        window_width = windowManager.getDefaultDisplay().getWidth();
        window_height = windowManager.getDefaultDisplay().getHeight();
    }

    @Override
    public void setBitmapImage(String filepath) {
        // If decoding yields null, the view keeps whatever image it already had and only a log
        // line is written.
        bitmap = BitmapUtil.createImageThumbnail(filepath, window_width, window_height);
        if (bitmap != null) {
            ShareDriveApplication.getInstance().addTempBitmaps(bitmap);
            setImageBitmap(bitmap);
        } else {
            LogUtil.i(TAG, "bitmap is null");
        }

    }

    @Override
    public void onDestory() {
        recycleBitmap();
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void recycleBitmap() {
        BitmapUtil.recycleBitmap(bitmap);
    }
}
