/*
 * Container that inflates a layout of two clickable tab containers with labels above a list, adds
 * it to fill itself, and exposes each piece. Callers attach their own click listeners and adapter,
 * then call lightCompletedBg or lightUnCompletedBg to show which tab is active by swapping the two
 * containers' background colors. It keeps no selection state of its own; the caller decides which
 * method to call.
 */
package com.huawei.onebox.view.viewImpl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.onebox.R;

public class TranslateView extends FrameLayout {

  private FrameLayout.LayoutParams ViewParams = new FrameLayout.LayoutParams(
      FrameLayout.LayoutParams.MATCH_PARENT,
      FrameLayout.LayoutParams.MATCH_PARENT);

  /**
   * Set by initView before loadFromXml runs, which depends on it being non-null.
   */
  private LayoutInflater inflater = null;

  /**
   * rlHasComplaeList is the left tab and rlNotComplaeList the right, as the getters and listener
   * setters below pair them.
   */
  private RelativeLayout rlNotComplaeList = null;
  private RelativeLayout rlHasComplaeList = null;
  private ListView contentListView = null;

  private TextView translateFinishedTextView;
  private TextView translateNotFinishedTextView;

  public TranslateView(Context context) {
    super(context);
    initView(context);
  }

  public TranslateView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public TranslateView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView(context);
  }

  private void initView(Context context) {
    inflater = LayoutInflater.from(context);
    addView(loadFromXml(context), ViewParams);
  }

  private View loadFromXml(Context context) {
    // Inflated with no parent, so the root's XML layout params are dropped and the MATCH_PARENT
    // ViewParams apply in initView.
    View view = inflater.inflate(R.layout.translate_main_view, null);
    rlHasComplaeList = (RelativeLayout) view
        .findViewById(R.id.translate_complate_list_rl);
    rlNotComplaeList = (RelativeLayout) view
        .findViewById(R.id.translate_finished_list_rl);
    contentListView = (ListView) view
        .findViewById(R.id.translate_container_id);
    translateFinishedTextView = (TextView) view
        .findViewById(R.id.translate_complate_tv);
    translateNotFinishedTextView = (TextView) view
        .findViewById(R.id.translate_not_finished_tv);
    return view;
  }

  /**
   * Listener for the left container, the same view getLeftContainer returns.
   */
  public void setComplateClickListener(android.view.View.OnClickListener listener) {
    rlHasComplaeList.setOnClickListener(listener);
  }

  /**
   * Listener for the right container, the same view getRightContainer returns.
   */
  public void setTranslateClickListener(android.view.View.OnClickListener listener) {
    rlNotComplaeList.setOnClickListener(listener);
  }

  public void setAdapter(ListAdapter adapter) {
    contentListView.setAdapter(adapter);
  }

  /**
   * Returns the adapter last set on the list, or null if none has been set.
   */
  public ListAdapter getAdapter() {
    return contentListView.getAdapter();
  }

  public TextView getLeftTextView() {
    return translateFinishedTextView;
  }

  public TextView getRightTextView() {
    return translateNotFinishedTextView;
  }

  public View getLeftContainer() {
    return rlHasComplaeList;
  }

  public View getRightContainer() {
    return rlNotComplaeList;
  }

  /**
   * Left container gets the white-button color and the right the head color; lightUnCompletedBg is
   * the exact mirror, so alternating the two calls just swaps the colors.
   */
  public void lightCompletedBg() {

    rlHasComplaeList.setBackgroundColor(getResources().getColor(
        R.color.white_button_bg));

    rlNotComplaeList.setBackgroundColor(getResources().getColor(R.color.head));
  }

  public void lightUnCompletedBg(){

    rlNotComplaeList.setBackgroundColor(getResources().getColor(
          R.color.white_button_bg));
    
    rlHasComplaeList.setBackgroundColor(getResources().getColor(R.color.head));
  }
}
