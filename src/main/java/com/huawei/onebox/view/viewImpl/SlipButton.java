/*
 * The checked flag is the only state. performClick flips it, redraws and reports it; setCheck just
 * sets it and redraws; onDraw derives the track colour and the knob's side from it.
 */
package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch of the settings and link screens: a rounded track, blue when on and grey when
 * off, with a white knob at the right or left end. A tap toggles it and tells the listener;
 * setCheck only shows a state and tells nobody.
 */
public class SlipButton extends View {

    private static final int ON_COLOR = 0xff1578fb;

    private static final int OFF_COLOR = 0xffbbbbbb;

    private static final int KNOB_COLOR = 0xffffffff;

    private boolean checked = false;

    private OnChangedListener onChangedListener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF track = new RectF();

    public SlipButton(Context context) {
        this(context, null);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, a tap would not reach performClick.
        setClickable(true);
    }

    public void setCheck(boolean check) {
        this.checked = check;
        invalidate();
    }

    public void SetOnChangedListener(OnChangedListener listener) {
        this.onChangedListener = listener;
    }

    @Override
    public boolean performClick() {
        // The flag flips before the listener and super.performClick run, so the listener gets the
        // new state; a performClick called from code toggles the switch too.
        checked = !checked;
        invalidate();
        if (onChangedListener != null) {
            onChangedListener.OnChanged(checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 by 30 dp. resolveSize keeps an exact size from the parent and caps the
        // request at an at-most limit; at density 2 the request is 104 by 60 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // A corner radius of half the height turns the ends into semicircles. At a height of 60,
        // the knob's radius is 24 and its centre sits 30 px from the chosen end.
        float radius = height / 2;
        track.set(0, 0, width, height);
        paint.setColor(checked ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);
        float knobRadius = radius * 0.8f;
        float knobX = checked ? width - radius : radius;
        paint.setColor(KNOB_COLOR);
        canvas.drawCircle(knobX, radius, knobRadius, paint);
    }

    public interface OnChangedListener {
        void OnChanged(boolean checkState);
    }
}
