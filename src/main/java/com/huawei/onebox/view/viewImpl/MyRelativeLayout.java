/*
 * RelativeLayout that asks the input method to hide the soft keyboard on every touch event passing
 * through it, then dispatches the event as usual.
 */
package com.huawei.onebox.view.viewImpl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
  /**
   * Context given at construction; keyboard hiding runs only when it is an Activity.
   */
  private Context mContext = null;
  
  public MyRelativeLayout(Context context) {
    super(context);
    initData(context);
  }

  private void initData(Context context){
    mContext = context;
  }
  
  public MyRelativeLayout(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    initData(context);
  }

  public MyRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    initData(context);
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    Log.i("devtag", "relativelayout on touch event run");
    
    // A view inflated with any context that is not itself an Activity never hides the keyboard
    // here.
    if(mContext instanceof Activity){
      Activity activy = (Activity)mContext;
      keyBoardCancle(activy);
    }
    // Runs for every event type, moves included, after the hide request, so children still receive
    // the touch.
    return super.dispatchTouchEvent(ev);
  }

  public void keyBoardCancle(Activity context) {
    // peekDecorView returns null while the window's decor is not yet created; then nothing is
    // hidden.
    View v = context.getWindow().peekDecorView();
    if (v != null) {
      InputMethodManager inputmanger = (InputMethodManager) context
          .getSystemService(Context.INPUT_METHOD_SERVICE);
      inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
  }
}
