/*
 * Draws a ring sized to the smaller side of its padded area and centred in it. setMax and
 * setProgress store their values unchecked and invalidate, and onDraw works out all the geometry
 * from them on each frame.
 */
package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress pin of the file rows: a grey ring with a blue pie that fills clockwise from the
 * top as progress grows towards max.
 */
public class PinProgressButton extends View {

    private static final int RING_COLOR = 0xffcccccc;

    private static final int PROGRESS_COLOR = 0xff1578fb;

    private int max = 100;

    private int progress = 0;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint piePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF bounds = new RectF();

    public PinProgressButton(Context context) {
        this(context, null);
    }

    public PinProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setColor(RING_COLOR);
        piePaint.setStyle(Paint.Style.FILL);
        piePaint.setColor(PROGRESS_COLOR);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        // The stroke is a twelfth of the circle's size, with a floor of 1 px; a size of 48 gives a
        // stroke of 4.
        float stroke = Math.max(1f, size / 12);
        ringPaint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // The oval is inset by half a stroke, because the stroke straddles the path and would
        // otherwise be clipped at the view's edges.
        bounds.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);
        canvas.drawOval(bounds, ringPaint);
        // A max of 0 or less draws no pie, which avoids dividing by zero; progress above max is
        // clamped to a full circle. For example, 25 of 100 sweeps 90 degrees, from the top (-90)
        // to three o'clock.
        if (max > 0 && progress > 0) {
            float sweep = 360f * Math.min(progress, max) / max;
            // Insetting by a whole stroke leaves a gap of half a stroke between the ring's inner
            // edge and the pie.
            bounds.inset(stroke, stroke);
            canvas.drawArc(bounds, -90, sweep, true, piePaint);
        }
    }
}
