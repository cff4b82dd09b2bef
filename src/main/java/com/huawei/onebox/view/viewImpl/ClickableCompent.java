/*
 * FrameLayout subclass whose constructors only forward to FrameLayout's constructors; it adds no
 * drawing, layout or click behavior of its own.
 */
package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ClickableCompent extends FrameLayout {
  
  ImageView imageView = null;
  TextView textView = null;
  public ClickableCompent(Context context) {  
      this(context, null, 0);  
  }  
    
  /**
   * Calls the superclass directly rather than the three-argument constructor, so a view inflated
   * from XML does not run that constructor's body.
   */
  public ClickableCompent(Context context, AttributeSet attrs) {  
      super(context, attrs, 0);  
  } 
  
  public ClickableCompent(Context context, AttributeSet attrs, int defStyle) {  
      super(context, attrs, defStyle);  
      LayoutInflater.from(context);  
  }  
}
