/*
 * onSizeChanged fixes the nine centres and the hit radius. onTouchEvent passes each touch position
 * to touchAt, which appends the index of a newly hit point to selected, and onDraw paints from
 * selected, the finger position and the drawing and error flags. The caller judges a finished
 * pattern itself with verifyPassword or resetPassWord, then answers with markError or
 * clearPassword. markError, clearPassword and a new touch share one clearTask runnable, so
 * removing it cancels any pending delayed clear.
 */
package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.onebox.constant.ClientConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock: nine points in a 3x3 grid laid out from the view's size. The user drags across
 * them; on release the pattern, one digit ('0' to '8', row by row) per point in the order drawn,
 * goes to the OnCompleteListener and stays on screen until clearPassword. The saved pattern lives
 * in the "settings" preferences under ClientConfig.LOACKPASSWORE.
 */
public class SafeLockView extends View {

    private static final int POINT_COLOR = 0xff989898;

    private static final int SELECTED_COLOR = 0xff1578fb;

    private static final int ERROR_COLOR = 0xffe53935;

    private final float[] pointX = new float[9];

    private final float[] pointY = new float[9];

    private float pointRadius;

    /**
     * Holds indices 0 to 8 in the order they were hit, each at most once.
     */
    private final List<Integer> selected = new ArrayList<Integer>();

    private float fingerX;

    private float fingerY;

    private boolean drawing = false;

    private boolean error = false;

    private OnCompleteListener onCompleteListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A single instance, so that removeCallbacks can cancel the clear that markError scheduled.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearPassword();
        }
    };

    public SafeLockView(Context context) {
        this(context, null);
    }

    public SafeLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.onCompleteListener = listener;
    }

    /**
     * True when a pattern is saved and the given one equals it.
     */
    public boolean verifyPassword(String password) {
        String saved = getSettings().getString(ClientConfig.LOACKPASSWORE, "");
        // An empty saved value counts as no pattern, so nothing is accepted until a pattern has
        // been saved.
        return saved.length() > 0 && saved.equals(password);
    }

    /**
     * Saves the pattern as the lock's password.
     */
    public void resetPassWord(String password) {
        // commit writes synchronously, so a verifyPassword call made right after sees the new
        // pattern.
        getSettings().edit().putString(ClientConfig.LOACKPASSWORE, password).commit();
    }

    /**
     * Removes the drawn pattern from the screen.
     */
    public void clearPassword() {
        removeCallbacks(clearTask);
        selected.clear();
        drawing = false;
        error = false;
        invalidate();
    }

    /**
     * Shows the drawn pattern in red for the given milliseconds, then clears it.
     */
    public void markError(int time) {
        // Cancels any earlier pending clear so that only the latest delay counts; markError(1000)
        // clears the pattern one second later.
        removeCallbacks(clearTask);
        error = true;
        invalidate();
        postDelayed(clearTask, time);
    }

    private SharedPreferences getSettings() {
        return getContext().getSharedPreferences(ClientConfig.settings, Context.MODE_PRIVATE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is a square with the shorter side's length, centred in the view. At 600 by 900,
        // cell is 200, left is 0 and top is 150, so centre point 4 sits at (300, 450) and the
        // radius is 50.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2;
        float top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            // i % 3 gives the column and i / 3 the row, so index 5 is row 1, column 2.
            pointX[i] = left + cell * (i % 3) + cell / 2;
            pointY[i] = top + cell * (i / 3) + cell / 2;
        }
        pointRadius = cell / 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch cancels a pending error clear and starts a fresh pattern.
                removeCallbacks(clearTask);
                selected.clear();
                error = false;
                drawing = true;
                touchAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    touchAt(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    touchAt(event.getX(), event.getY());
                    drawing = false;
                    invalidate();
                    if (!selected.isEmpty() && onCompleteListener != null) {
                        StringBuilder password = new StringBuilder();
                        for (int index : selected) {
                            // Each index becomes one digit. A drag down the left column and then
                            // along the bottom row hits 0, 3, 6, 7 and gives "0367".
                            password.append(index);
                        }
                        onCompleteListener.onComplete(password.toString());
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clearPassword();
                break;
            default:
                break;
        }
        // The view consumes every event, including the down event, so the move and up events that
        // follow keep coming to it.
        return true;
    }

    private void touchAt(float x, float y) {
        fingerX = x;
        fingerY = y;
        for (int i = 0; i < 9; i++) {
            float dx = x - pointX[i];
            float dy = y - pointY[i];
            // A hit is any touch within the radius times the square root of 2 of a centre, about
            // 70.7 px at radius 50. A point the finger passes over between two events is not
            // added.
            if (dx * dx + dy * dy <= pointRadius * pointRadius * 2 && !selected.contains(i)) {
                selected.add(i);
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = error ? ERROR_COLOR : SELECTED_COLOR;
        paint.setStrokeWidth(Math.max(2f, pointRadius / 6));
        paint.setColor(activeColor);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1);
            int b = selected.get(i);
            canvas.drawLine(pointX[a], pointY[a], pointX[b], pointY[b], paint);
        }
        // While the finger is down, a line follows it from the last hit point.
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(pointX[last], pointY[last], fingerX, fingerY, paint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            paint.setColor(on ? activeColor : POINT_COLOR);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(pointX[i], pointY[i], pointRadius, paint);
            if (on) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(pointX[i], pointY[i], pointRadius / 3, paint);
            }
        }
    }

    public interface OnCompleteListener {
        void onComplete(String password);
    }
}
