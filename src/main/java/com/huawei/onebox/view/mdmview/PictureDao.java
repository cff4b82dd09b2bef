/*
 * Shows a local image as a thumbnail sized to the display and lets the user drag it and pinch-zoom
 * it by moving the view's own frame. onTouchEvent sends touch events to helpers that set mode to
 * DRAG or ZOOM. In DRAG the view is laid out again only along axes where it already overflows the
 * screen. In ZOOM, setScale grows or shrinks the frame around its edges, within limits taken from
 * the bitmap size. When a pinch shrinks the image so it overflows on neither axis, lifting a
 * finger starts MyAsyncTask, which widens the frame step by step back toward the bounds recorded
 * at first layout.
 */
package com.huawei.onebox.view.mdmview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.image.BitmapUtil;

public class PictureDao extends ImageView implements IPictureDao, IBaseDao {

    private static final String TAG = "PictureDao";

    private Bitmap bitmap = null;
    private Context context = null;

    /**
     * beforeLenght is the pointer distance at the last applied zoom step, and afterLenght is the
     * latest measured distance.
     */
    private float beforeLenght;
    private float afterLenght;

    /**
     * current_x/current_y hold the raw screen position of the last handled touch, and
     * start_x/start_y hold the finger's offset inside the view at ACTION_DOWN.
     */
    private int current_x;
    private int current_y;
    private int start_x;
    private int start_y;

    /**
     * A value of -1 means not yet captured; onLayout fills these once, and MyAsyncTask clamps its
     * frames to them.
     */
    private int start_Top = -1;
    private int start_Right = -1;
    private int start_Bottom = -1;
    private int start_Left = -1;

    private float scale_temp;
    private MODE mode = MODE.NONE;

    //宽高
    private int window_width;
    /**
     * Window size comes from the default display at construction; thumbnail decoding and the
     * screen limits both use it.
     */
    private int window_height;
    /**
     * stateHeight is the top of the visible display frame, so screen_H is the window height minus
     * that band.
     */
    private int stateHeight;
    private int screen_W;
    private int screen_H;

    private int bitmap_W;   //当前图片原始大小
    private int bitmap_H;
    /**
     * setImageBitmap sets these to three times and half of the bitmap size; only the MAX_W and
     * MIN_W widths are checked in setScale.
     */
    private int MAX_W;      //最大放大值
    private int MAX_H;
    private int MIN_W;      //最小缩小值
    private int MIN_H;

    private MyAsyncTask myAsyncTask;

    private Activity mActivity;

    /**
     * Each flag is true when the frame spans past both screen edges on that axis, which is what
     * allows dragging along it.
     */
    private boolean isControl_V = false;
    private boolean isControl_H = false;

    /**
     * These hold the last frame computed by setScale.
     */
    private int current_Top;
    private int current_Bottom;
    private int current_Left;
    private int current_Right;

    private ScaleAnimation scaleAnimation;

    /**
     * Set when a shrink leaves neither axis overflowing, and consumed by doScaleAnim on the next
     * finger lift.
     */
    private boolean isScaleAnim = false;

    private enum MODE {
        NONE, DRAG, ZOOM,
    }

    public PictureDao(Context context, String path) {
        super(context);

        this.context = context;
        // The context must be an Activity, or this cast throws ClassCastException; init runs
        // before setBitmapImage because decoding needs the window size.
        mActivity = ((Activity) context);

        init();
        initData();

        setBitmapImage(path);
    }

    public PictureDao(Context context, String path, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        mActivity = ((Activity) context);

        init();
        initData();

        setBitmapImage(path);
    }

    private void init() {
        WindowManager wm = mActivity.getWindowManager();
        window_width = wm.getDefaultDisplay().getWidth();
        window_height = wm.getDefaultDisplay().getHeight();
    }

    @Override
    public void setBitmapImage(String path) {
        // The thumbnail targets the window size; on a null result the view stays empty and the
        // zoom limits are left unset.
        bitmap = BitmapUtil.createImageThumbnail(path, window_width, window_height);
        if (bitmap != null) {
            // The bitmap is registered with the application's temporary bitmap list as well as
            // shown.
            ShareDriveApplication.getInstance().addTempBitmaps(bitmap);
            this.setImageBitmap(bitmap);
        } else {
            LogUtil.i(TAG, "bitmap is null");
        }
    }

    @Override
    public void recycleBitmap() {
        LogUtil.i(TAG, "start recycleBitmap...");
        BitmapUtil.recycleBitmap(bitmap);
    }

    private void initData() {
        setmActivity(mActivity);

        ViewTreeObserver vto;
        vto = getViewTreeObserver();
        // stateHeight stays 0 until a layout pass where the decor frame is known, so the screen
        // size is set once; if frame.top is 0 this block repeats on every layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (stateHeight == 0) {
                    Rect frame = new Rect();
                    ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    stateHeight = frame.top;
                    setScreen_H(window_height - stateHeight);
                    setScreen_W(window_width);
                }
            }
        });
    }

    public void setmActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setScreen_W(int screen_W) {
        this.screen_W = screen_W;
    }

    public void setScreen_H(int screen_H) {
        this.screen_H = screen_H;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);

        // The limits are recomputed for each non-null bitmap; for example, an 800x600 bitmap gives
        // MAX_W 2400 and MIN_W 400.
        if (bm != null) {
            try {
                bitmap_W = bm.getWidth();
                bitmap_H = bm.getHeight();
                MAX_W = bitmap_W * 3;
                MAX_H = bitmap_H * 3;
                MIN_W = bitmap_W / 2;
                MIN_H = bitmap_H / 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化四个边界值
     */
    @Override
    protected void onLayout(boolean oldChanged, int left, int top, int right, int bottom) {
        super.onLayout(oldChanged, left, top, right, bottom);
        // The -1 sentinel records only the first layout, so later layout() and setFrame() calls
        // from dragging and zooming do not overwrite the start bounds.
        if (start_Top == -1) {
            start_Top = top;
            start_Left = left;
            start_Bottom = bottom;
            start_Right = right;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // ACTION_MASK strips the pointer index bits, so events from a second finger match
        // POINTER_DOWN and POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://(手指压下屏幕)
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP: // (手指离开屏幕)
                // Lifting one of two fingers ends the zoom, and a pending shrink is animated here
                // rather than on ACTION_UP.
                mode = MODE.NONE;
                if (isScaleAnim) {
                    doScaleAnim();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN: // (手指压下屏幕)
                onPointerDown(event);
                break;
            case MotionEvent.ACTION_UP:
                mode = MODE.NONE;
                break;
        }
        // Returning true for every action keeps the rest of the gesture coming to this view.
        return true;
    }

    void onTouchDown(MotionEvent event) {
        mode = MODE.DRAG;

        current_x = (int) event.getRawX();
        current_y = (int) event.getRawY();
        start_x = (int) event.getX();
        // start_y is the raw y minus the view's top rather than event.getY().
        start_y = current_y - getTop();
    }

    void onPointerDown(MotionEvent event) {
        // Zoom starts only when exactly two pointers are down; a third finger leaves the mode
        // unchanged.
        if (event.getPointerCount() == 2) {//多点触控
            mode = MODE.ZOOM;
            beforeLenght = getDistance(event);
        }
    }

    void onTouchMove(MotionEvent event) {
        if (mode == MODE.DRAG) {

            // The candidate frame uses current_x/current_y from the previous event, and they are
            // refreshed only after the layout below.
            int left = current_x - start_x;
            int right = current_x + getWidth() - start_x;
            int top = current_y - start_y;
            int bottom = current_y - start_y + getHeight();

            // On an overflowing axis no gap may open: for example, with width 1500 and screen_W
            // 1080, a left of 20 becomes 0..1500, and a left of -500 (right 1000) becomes
            // -420..1080.
            if (isControl_H) {
                if (left >= 0) {
                    left = 0;
                    right = getWidth();
                }
                if (right <= screen_W) {
                    left = screen_W - getWidth();
                    right = screen_W;
                }
            } else {
                // An axis that fits the screen keeps its current position.
                left = getLeft();
                right = getRight();
            }

            if (isControl_V) {
                if (top >= 0) {
                    top = 0;
                    bottom = getHeight();
                }
                if (bottom <= screen_H) {
                    top = screen_H - getHeight();
                    bottom = screen_H;
                }
            } else {
                top = getTop();
                bottom = getBottom();
            }

            // If the image fits on both axes, dragging moves nothing.
            if (isControl_H || isControl_V) {
                setPosition(left, top, right, bottom);
            }

            current_x = (int) event.getRawX();
            current_y = (int) event.getRawY();

        } else if (mode == MODE.ZOOM) {
            afterLenght = getDistance(event);// 获取两点间距离
            float gapLenght = afterLenght - beforeLenght;// 变化的长度
            // Changes of 5 pixels or less are ignored, and beforeLenght is not updated for them,
            // so small moves add up until one step passes the threshold.
            if (Math.abs(gapLenght) > 5f) {
                scale_temp = afterLenght / beforeLenght;// 求的缩放的比例

                setScale(scale_temp);
                beforeLenght = afterLenght;
            }
        }
    }

    float getDistance(MotionEvent event) {
        // 两根线,开方,求长度
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void setPosition(int left, int top, int right, int bottom) {
        layout(left, top, right, bottom);
    }

    void setScale(float temp) {
        // Each edge moves by a quarter of the size change; for example, width 1000 with temp 1.2
        // gives disx 50 and a new width of 1100.
        int disx = (int) (this.getWidth() * Math.abs(1 - temp)) / 4;// 横向放大缩小的距离
        int disy = (int) (this.getHeight() * Math.abs(1 - temp)) / 4;// 纵向放大缩小的距离

        // Growth is allowed while the width is at most MAX_W, so the last step can pass it by one
        // increment.
        if (temp > 1 && this.getWidth() <= MAX_W) {
            current_Left = this.getLeft() - disx;
            current_Top = this.getTop() - disy;
            current_Right = this.getRight() + disx;
            current_Bottom = this.getBottom() + disy;

            setFrame(current_Left, current_Top, current_Right, current_Bottom);

            // Both overflow flags are recomputed after each enlargement.
            if (current_Top <= 0 && current_Bottom >= screen_H) {
                isControl_V = true;
            } else {
                isControl_V = false;
            }

            if (current_Left <= 0 && current_Right >= screen_W) {
                isControl_H = true;
            } else {
                isControl_H = false;
            }

        } else if (temp < 1 && this.getWidth() >= MIN_W) {
            current_Left = this.getLeft() + disx;
            current_Top = this.getTop() + disy;
            current_Right = this.getRight() - disx;
            current_Bottom = this.getBottom() - disy;

            // While overflowing vertically, the top is pinned at 0 and the whole shrink comes off
            // the bottom; if that would leave the bottom above screen_H, the bottom is set to
            // screen_H and the axis stops overflowing.
            if (isControl_V && current_Top > 0) {
                current_Top = 0;
                current_Bottom = this.getBottom() - disy * 2;

                if (current_Bottom < screen_H) {
                    current_Bottom = screen_H;
                    isControl_V = false;
                }
            }
            if (isControl_V && current_Bottom < screen_H) {
                current_Bottom = screen_H;
                current_Top = this.getTop() + disy * 2;

                if (current_Top > 0) {
                    current_Top = 0;
                    isControl_V = false;
                }
            }

            // Horizontal mirror of the vertical pinning above, using the left edge and screen_W.
            if (isControl_H && current_Left >= 0) {
                current_Left = 0;
                current_Right = this.getRight() - disx * 2;

                if (current_Right <= screen_W) {
                    current_Right = screen_W;
                    isControl_H = false;
                }
            }
            if (isControl_H && current_Right <= screen_W) {
                current_Right = screen_W;
                current_Left = this.getLeft() + disx * 2;

                if (current_Left >= 0) {
                    current_Left = 0;
                    isControl_H = false;
                }
            }

            // Both branches set the same frame; the only difference is that the scale-back
            // animation is armed when neither axis overflows.
            if (!isControl_H && !isControl_V) {
                setFrame(current_Left, current_Top, current_Right, current_Bottom);
                isScaleAnim = true;
            } else {
                setFrame(current_Left, current_Top, current_Right, current_Bottom);
            }
        }
    }

    public void doScaleAnim() {
        // Snapshots the current frame and width into a new task, and clears the flag so each
        // arming runs one animation.
        myAsyncTask = new MyAsyncTask(screen_W, this.getWidth(), this.getHeight());
        myAsyncTask.setLTRB(this.getLeft(), this.getTop(), this.getRight(), this.getBottom());
        myAsyncTask.execute();
        isScaleAnim = false;
    }

    @Override
    public void onDestory() {
        //销毁时回收图片
        recycleBitmap();
    }

    @Override
    public void onStop() {


    }

    @Override
    public void onResume() {


    }

    /**
     * Background loop that widens the frame by STEP horizontally and a proportional vertical step,
     * clamped to the start bounds, posting a frame every 10 ms until the tracked width passes
     * screen_W.
     */
    class MyAsyncTask extends AsyncTask<Void, Integer, Void> {

        private int screen_W;

        private float step_H = 8;
        private float STEP = 8;

        private float step_V;
        private float scale_WH;

        private int current_Width;
        private int current_Height;

        private int left;
        private int top;
        private int right;
        private int bottom;


        public void setLTRB(int l, int t, int r, int b) {
            left = l;
            top = t;
            right = r;
            bottom = b;

        }

        public MyAsyncTask(int screen_W, int width, int height) {
            this.screen_W = screen_W;
            current_Width = width;
            current_Height = height;

            // step_V keeps the aspect ratio: height 900 and width 600 give scale 1.5, so step_V is
            // 12.
            scale_WH = (float) current_Height / (float) current_Width;
            step_H = STEP;
            step_V = STEP * scale_WH;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (current_Width <= screen_W) {

                // The int fields take float steps with implicit truncation, so a fractional step_V
                // loses its fraction on each step.
                left -= step_H;
                top -= step_V;
                right += step_H;
                bottom += step_V;

                // The width counts unclamped growth of 16 per pass, so a width of 600 with
                // screen_W 1080 stops after 31 passes.
                current_Width += step_H * 2;
                // Clamping keeps the frame from ever growing past the bounds of the first layout.
                left = Math.max(left, start_Left);
                top = Math.max(top, start_Top);
                right = Math.min(right, start_Right);
                bottom = Math.min(bottom, start_Bottom);

                // onProgressUpdate is called directly on the worker thread, so it hands setFrame
                // to runOnUiThread.
                this.onProgressUpdate(left, top, right, bottom);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(final Integer... values) {
            super.onProgressUpdate(values);

            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    setFrame(values[0], values[1], values[2], values[3]);
                }
            });
        }
    }

}
