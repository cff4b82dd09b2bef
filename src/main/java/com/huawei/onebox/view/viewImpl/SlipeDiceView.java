/*
 * View that draws a horizontal bar: a background-colored track with a colored segment starting at
 * a configurable offset, both stroked as thick lines along the view's top edge. Offset, segment
 * width, thickness and both colors come from styled attributes, while the track length keeps its
 * default.
 */
package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.onebox.R;

public class SlipeDiceView extends View {
  private int slipeWidth = DEFAULT_WIDTH; 
  private int slipeHeight = DEFAULT_HEIGHT;
  private int slipeColor = DEFAULT_COLOR;
  /**
   * Not read from attributes and private with no setter, so the track is always 400 px long.
   */
  private int slipeTotalWidth = DEFAULT_TOTAL_WIDTH;
  private int slipeBackColor = DEFAULT_BACK_COLOR;
  private Paint drawPaint = null;
  private int slipeStart = DEFAULT_START;
  
  private static final int DEFAULT_WIDTH = 200;
  private static final int DEFAULT_HEIGHT = 50;
  private static final int DEFAULT_TOTAL_WIDTH = 400;
  private static final int DEFAULT_COLOR = 0xff1578fb;
  private static final int DEFAULT_SPEED = 00000000000;
  private static final int DEFAULT_BACK_COLOR = Color.WHITE;
  private static final int DEFAULT_START = 0;
  

  public SlipeDiceView(Context context) {
      this(context, null);
  }

  public SlipeDiceView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
  }

  public SlipeDiceView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlipeDiceView, defStyle, 0);
      slipeStart = a.getColor(0, DEFAULT_START);
      slipeWidth = a.getInteger(1, DEFAULT_WIDTH);
      slipeHeight = a.getInteger(2, DEFAULT_HEIGHT);
      slipeColor = a.getInteger(3, DEFAULT_COLOR);
      slipeBackColor = a.getInteger(4, DEFAULT_BACK_COLOR);
      a.recycle();
      drawPaint = new Paint();
  }
  
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    drawPaint.setStrokeWidth(slipeHeight);
    drawPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    
    drawPaint.setColor(slipeBackColor);
    // The stroke is centered on y = 0, so only the lower half of its thickness lies inside the
    // view: 25 of the default 50 px.
    canvas.drawLine(0, 0, slipeTotalWidth, 0, drawPaint);
    drawPaint.setColor(slipeColor);
    canvas.drawLine(slipeStart, 0, slipeStart + slipeWidth, 0, drawPaint);
    // Requesting another draw from within drawing makes the view redraw every frame while it is
    // shown.
    postInvalidate();
  }
  
  public void startSlipeX(int from, int to, int during) {
  }
}
