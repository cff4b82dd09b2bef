package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for the upgrade notes. setIText wraps the text character by character to the view's
 * width, so mixed Chinese and English lines break where the line is full instead of only between
 * words. Line breaks in the text are kept.
 */
public class ITextView extends TextView {

    private String iText = "";

    public ITextView(Context context) {
        super(context);
    }

    public ITextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIText(String text) {
        iText = (text == null) ? "" : text;
        wrapText(getWidth());
    }

    @Override
    protected void onSizeChanged(final int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            // Posted, so the text is not changed in the middle of a layout pass.
            post(new Runnable() {
                @Override
                public void run() {
                    wrapText(w);
                }
            });
        }
    }

    private void wrapText(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        if (available <= 0) {
            setText(iText);
            return;
        }
        Paint paint = getPaint();
        StringBuilder wrapped = new StringBuilder();
        float lineWidth = 0;
        for (int i = 0; i < iText.length(); i++) {
            char c = iText.charAt(i);
            if (c == '\n') {
                wrapped.append(c);
                lineWidth = 0;
                continue;
            }
            float charWidth = paint.measureText(String.valueOf(c));
            if (lineWidth > 0 && lineWidth + charWidth > available) {
                wrapped.append('\n');
                lineWidth = 0;
            }
            wrapped.append(c);
            lineWidth += charWidth;
        }
        setText(wrapped.toString());
    }
}
