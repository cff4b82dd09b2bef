/*
 * Two-tab switcher over a pull-to-refresh list: it inflates a layout holding left and right tab
 * containers, a background highlight and the list, and fills itself with it. Clicking a tab
 * recolors both labels, slides the highlight by half the view's width when the selection changes,
 * stores the selection in currentIndex and notifies an optional OnSelectedListener. computeScroll
 * keeps that half width current and sizes the highlight to the right tab's width plus padding.
 */
package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.R;

public class StyleView extends FrameLayout { 

  private static final int SCROLL_DURATION = 300; 
  /**
   * Makes the inflated content fill this view in both directions.
   */
  private FrameLayout.LayoutParams ViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
  
  private RelativeLayout rlLeftContainer = null;
  private TextView tvLeftPromit = null;

  private RelativeLayout rlRightContainer = null;
  private TextView tvRightPromit = null;

  private PullToRefreshListView dataListView = null;
  private View imgBackColor = null;
  /**
   * 0 means left selected, 1 right; starts at left, matching the label colors set in
   * onFinishInflate.
   */
  private int currentIndex = 0;
  /**
   * Half this view's width in pixels, refreshed on each computeScroll; it is the highlight's slide
   * distance.
   */
  private int viewWidth = 0;
  
  private static final int LEFT_CLICKED = 0;
  private static final int RIGHT_CLICKED = 1;
  OnSelectedListener selecteListener = null;
  
  public StyleView(Context context) { 
      super(context); 
      initView(context); 
  } 

  public StyleView(Context context, AttributeSet attrs) { 
      super(context, attrs); 
      initView(context); 
  } 

  public StyleView(Context context, AttributeSet attrs, int defStyle) { 
      super(context, attrs, defStyle); 
      initView(context); 
  } 

  
  private void initView(Context context) { 
      LayoutInflater inflater = LayoutInflater.from(context); 
      // Inflated without a parent, so the root's own XML layout params are dropped and ViewParams
      // applies when it is added.
      View view = inflater.inflate(R.layout.action_style_view, null); 
      rlRightContainer = (RelativeLayout) view.findViewById(R.id.action_right_rl);
      tvLeftPromit = (TextView) view.findViewById(R.id.left_promit_text);
      rlLeftContainer = (RelativeLayout) view.findViewById(R.id.action_left_rl);
      tvRightPromit = (TextView) view.findViewById(R.id.right_promit_text);
      imgBackColor = view.findViewById(R.id.scroll_backgroud);
      dataListView = (PullToRefreshListView) view.findViewById(R.id.action_data_list);
      addView(view, ViewParams); 
  } 
  
  public void computeScroll() {
    // Example: a 720 px wide view gives 360, so the highlight slides 360 px between tabs.
    viewWidth = getWidth()/2;
    android.util.Log.i("width", "" + viewWidth);
    ViewGroup.LayoutParams param = rlRightContainer.getLayoutParams();
    // Uses the declared layout width, not the measured one; for MATCH_PARENT (-1) or WRAP_CONTENT
    // (-2) the result is the padding sum minus 1 or 2.
    int old = param.width+rlRightContainer.getPaddingLeft()+rlRightContainer.getPaddingRight();
    
    param = imgBackColor.getLayoutParams();
    param.width = old;
    imgBackColor.setLayoutParams(param);
    // The highlight's on-screen offset comes from the running animation, so its own scroll is held
    // at 0.
    imgBackColor.setScrollX(0);
    super.computeScroll();
  }
  
  /**
   * Android calls this only after inflating this view from XML, so a StyleView built in code gets
   * no tab listeners or initial label colors.
   */
  protected void onFinishInflate() {
    tvLeftPromit.setTextColor(getResources().getColor(R.color.color_1a75c1));
    tvRightPromit.setTextColor(getResources().getColor(R.color.color_989898));
    rlRightContainer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        tvRightPromit.setTextColor(getResources().getColor(R.color.color_1a75c1));
        tvLeftPromit.setTextColor(getResources().getColor(R.color.color_989898));
        // Repeated clicks on the already selected tab skip the animation but still notify the
        // listener.
        if (currentIndex != 1) {
          // Slides the highlight from 0 to viewWidth; fillAfter keeps it there, since the view's
          // layout position itself does not move.
          TranslateAnimation animation = new TranslateAnimation(0f, viewWidth, 0f,
              0f);
          animation.setFillAfter(true);
          animation.setDuration(SCROLL_DURATION);
          imgBackColor.startAnimation(animation);
        }
        currentIndex = 1;
        if (selecteListener != null) {
          selecteListener.onRightItemSelected(rlRightContainer);
        }
      }
    });
    rlLeftContainer.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        tvLeftPromit.setTextColor(getResources().getColor(R.color.color_1a75c1));
        tvRightPromit.setTextColor(getResources().getColor(R.color.color_989898));
        if (currentIndex != 0) {
          // Mirror of the right-tab slide, from viewWidth back to 0.
          TranslateAnimation animation = new TranslateAnimation(viewWidth, 0f, 0f,
              0f);
          animation.setFillAfter(true);
          animation.setDuration(SCROLL_DURATION);
          imgBackColor.startAnimation(animation);
        }
        currentIndex = 0;
        if (selecteListener != null) {
          selecteListener.onLeftItemSelected(rlLeftContainer);
        }
      }
    });
    super.onFinishInflate();
  }
  
  /**
   * Each callback receives the tapped tab container on every click, including a click on the tab
   * already selected.
   */
  public interface OnSelectedListener {
    void onLeftItemSelected(View v);
    void onRightItemSelected(View v);
  }
  
  public void setOnSelectedListener(OnSelectedListener l){
    this.selecteListener = l;
  }
  
  public void setAdapter(ListAdapter adapter) {
    dataListView.setAdapter(adapter);
  }
  
  public PullToRefreshListView getListView() {
    return dataListView;
  }
  
  public TextView getLeftTextView() {
    return tvLeftPromit;
  }
  
  public TextView getRightTextView() {
    return tvRightPromit;
  }

  public void setLeftText(String text) {
    tvLeftPromit.setText(text);
  }

  public void setRightText(String text) {
    tvRightPromit.setText(text);
  }
}
