/*
 * Pages views from an adapter into a LinearLayout that it scrolls, and adds a stretch effect when
 * the user drags past the bottom. During a drag at the bottom, ACTION_MOVE shifts the inner layout
 * by a third of the finger travel. ACTION_UP resets that shift and posts a polling message that
 * waits until the scroll position stops changing, then calls loadDatas if the viewport is within
 * one item of the end. loadDatas builds the views for the current page range and posts each one to
 * the handler, which appends it to the layout and to itemViewMap. Page size is derived once, in
 * the first onLayout, from the viewport and item heights cached through PublicTools. setLayout
 * must be called before any touch move or item change, because those paths use layout without a
 * null check.
 */
package com.huawei.onebox.view.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.util.PublicTools;

import java.util.ArrayList;
import java.util.List;

public class ShareScrollView extends ScrollView implements ImyScrollView
{
    
    // 滚动监听
    private int lastScrollY = -1;

    /**
     * True once pullToRefresh has offset the layout; cleared on ACTION_DOWN and by
     * releaseToRefresh.
     */
    private boolean isDraging = false;

    /**
     * Container that receives every item view, supplied through setLayout; it is also the view
     * shifted by the pull effect.
     */
    private LinearLayout layout;

    // 适配器
    private BaseAdapter bassAdapter;
    
    //刷新View
    private View freshView;

    /**
     * Still null until the first ACTION_MOVE. Before that, a settled scroll never loads
     * data.
     */
    private View scrollLayout;

    /**
     * Viewport height, seeded in the first onLayout and reread from getHeight on every
     * ACTION_MOVE.
     */
    private int scrollViewHeight;

    private Context context;
    
    /**
     * Keeps the sizing work in onLayout to the first layout pass only.
     */
    private boolean loadOnce;
    
    /**
     * Starts at 20 and is replaced in the first onLayout by the visible row count plus 5.
     */
    private int PAGE_SIZE = 20;
    
    /**
     * Index of the next page loadDatas will read; advanced only when that page had items, and
     * reset to 0 by removeAllItem.
     */
    private int page = 0;
    
    private int last_scroll_Y = 0;
    
    /**
     * Touch Y recorded when the gesture first reaches the bottom; the pull offset is measured from
     * it.
     */
    private int last_Y = 0;
    
    /**
     * Marks that the current gesture has already reached the bottom, so last_Y is captured only
     * once per gesture.
     */
    private boolean isButtom = false;
    
    /**
     * Height of one row, used as the look-ahead margin for the load trigger and as the step of
     * scrollToNextItem.
     */
    public int itemHeight = 0;
    
    /**
     * Set to true while loadDatas runs; ACTION_UP skips the load poll while it is true.
     */
    private boolean stopScroll = false;
    
    /**
     * Item views in the same order as the layout's children, which lets index-based removal keep
     * both in step.
     */
    private List<View> itemViewMap = new ArrayList<View>();


    public ShareScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }
    
    public View getFreshView() {
    	return freshView;
    }
    
    public View getFreshView(int position) {
        // Index is into the views added so far; an out-of-range position throws
        // IndexOutOfBoundsException.
        return itemViewMap.get(position);
    }

    public void setFreshView(View freshView) {
        this.freshView = freshView;
    }

    @Override
    public void setAdptor(BaseAdapter mAdapter)
    {
        bassAdapter = mAdapter;
    }

    /**
     * Message 0 appends one posted item view; message 1 is the settle-then-load poll started on
     * ACTION_UP.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler ()
    {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				// Items arrive here in the order loadDatas posted them, so each view is added to
				// the end of both the layout and the list, and the newest becomes freshView.
				case 0 :
				    View item = (View) msg.obj;
		            getColumn(null,itemHeight,layout).addView(item);
		            itemViewMap.add(item);
		            setFreshView(item);
					break;
				case 1 :
					ShareScrollView myScrollView = (ShareScrollView) msg.obj;
					int scrollY = myScrollView.getScrollY();
					// Equal positions on two polls mean the scroll has stopped. Example: viewport
					// 800, item 100, scrollY 1150 and layout height 2000 give 800+1150+100 = 2050
					// ≥ 2000, so the next page loads.
					if (scrollY == lastScrollY)
					{
				        if( (scrollLayout != null) && ((scrollViewHeight + scrollY + itemHeight >= scrollLayout.getHeight()) && (scrollLayout.getHeight() != 0)))
                        {
					        loadDatas();
                        }
					}
					else
					{
						// Still scrolling, so store the position and check again 5 ms later.
						lastScrollY = scrollY;
						Message ms = new Message();
						ms.obj = myScrollView;
						ms.what = 1;
						handler.sendMessageDelayed(ms, 5);
					}
					break;
				default:
				    break;
			}

		}
	};
	
	/**
	 * Only ACTION_MOVE hover events can be intercepted, and only when the superclass also agrees;
	 * every other action returns false.
	 */
	@Override
	public boolean onInterceptHoverEvent(MotionEvent ev)
	{
	    int action = ev.getAction();
	    boolean touchFlag = false;
	    switch (action)
        {
            case MotionEvent.ACTION_MOVE:
                touchFlag = true;
                break;
            default:
                break;
        }
	    return touchFlag && super.onInterceptHoverEvent(ev);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev)
    {
	    boolean handled = false;
        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                isDraging = false;
                break;
            case MotionEvent.ACTION_UP:
                // 抬起的时候没有滚动，说明滑到列表底部了，开始刷新
                if(!stopScroll)
                {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = this;
                    handler.sendMessage(msg);
                }
                //如果正在拖动或者没有归零，则复位
                int layout_y = 0;
                if( null!= layout)
                {
                    layout_y = layout.getScrollY();
                }
                if (isDraging || layout_y != 0)
                {
                    releaseToRefresh();
                }
                // Clears the bottom anchor so the next gesture captures a new one.
                last_Y = 0;
                isButtom = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (null != layout && (isDraging || layout.getScrollY() != 0))
                {
                    releaseToRefresh();
                }
                last_Y = 0;
                isButtom = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // First assignment of scrollLayout, which is what allows the load poll to fire.
                scrollLayout = layout;
                scrollViewHeight = getHeight();
                // When the content is shorter than the viewport, the event is not passed to the
                // superclass and false is returned, so nothing scrolls or stretches.
                if (scrollViewHeight > scrollLayout.getHeight())
                {
                    return handled;
                }
                else if((scrollViewHeight + getScrollY() >= scrollLayout
                		.getHeight()) && (scrollLayout.getHeight() != 0))
                {
                	// Example: the first move at the bottom is at y=600, so last_Y becomes 600; a
                	// later move at y=450 gives an offset of 150, and the layout scrolls by 50.
                	last_Y = isButtom?last_Y:(int)ev.getY();
                	isButtom = true;
                    last_scroll_Y = (int) (last_Y - ev.getY());
                    pullToRefresh(last_scroll_Y);
                } else {
                	// After leaving the bottom mid-drag, the offset keeps tracking last_Y so the
                	// layout follows the finger back.
                	if(isDraging){
                		  last_scroll_Y = (int) (last_Y - ev.getY());
                          pullToRefresh(last_scroll_Y);
                	}
                }
                break;
            default:
                break;
        }
        handled = super.onTouchEvent(ev);
        return handled;
    }
    
	/**
	 * Posts the views for indices page*PAGE_SIZE up to (page+1)*PAGE_SIZE, clamped to the adapter
	 * count. Example: PAGE_SIZE 13, page 1 and 20 items post indices 13 to 19. If the start index
	 * is at or past the count, or the adapter is null, nothing is posted and page stays the same.
	 */
	private void loadDatas()
	{
	    stopScroll = true;
	    BaseAdapter mAdaptor = bassAdapter;
		int startIndex = 0;
		int endIndex = 0;
		if (mAdaptor != null)
		{
			startIndex = page * PAGE_SIZE;
			endIndex = page * PAGE_SIZE + PAGE_SIZE;
			if (startIndex < mAdaptor.getCount()) {
			    if(page != 0)
			    {
			        Toast.makeText(getContext(), context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label), Toast.LENGTH_SHORT).show();
			    }
				if (endIndex > mAdaptor.getCount()) {
					endIndex = mAdaptor.getCount();
				}
				for (int i = startIndex; i < endIndex; i++) {
					// 添加数据
					View currentView = mAdaptor.getView(i, null, null);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = currentView;
					handler.sendMessage(msg);
				}
				// Pages after the first show a toast and, a second later, scroll down by one item
				// height.
				if(page != 0) {
				    new Handler().postDelayed(new Runnable()
		            {
		                public void run()
		                {
		                    scrollToNextItem(itemHeight);
		                }
		            }, 1000);
				}
				page++;
			}

		}
		stopScroll = false;
	}

	/**
	 * 返回用于添加item的列
	 * 
	 * @return
	 */
	private LinearLayout getColumn(View item, int itemHeigth, LinearLayout column)
	{
		return column;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
	    super.onLayout(changed, l, t, r, b);

	    super.onLayout(changed, l, t, r, b);

        // Both heights come from the PublicTools cache when it holds a nonzero value; otherwise
        // they are measured and then stored in the cache.
        if (loadOnce == false)
        {
            if (PublicTools.getScrollViewHeight(context) == 0)
            {
                scrollViewHeight = getHeight();
                PublicTools.setScrollViewHeight(context, scrollViewHeight);
            }
            else
            {
                scrollViewHeight = PublicTools.getScrollViewHeight(context);
            }
            View item = null;
            if (PublicTools.getItemHeight(context) == 0)
            {
                item = PublicTools.getMeasureItem(context, R.layout.item_filelist,R.id.item_img_re ,item);
                itemHeight = item.getMeasuredHeight();
                PublicTools.setItemHeight(context, itemHeight);
            }
            else
            {
                itemHeight = PublicTools.getItemHeight(context);
            }
            
            //显示的行数+5
            PAGE_SIZE = getPageCount(scrollViewHeight,itemHeight)+5;
            loadOnce = true;
        }
	}
	
	/**
	 * 
	 * 更新列表数据
	 * 注意：加载和更新不一样，加载是增加，更新是对原来的数据进行修改
	 */
	@Override
	public void notifyAllItem()
	{
        // Only the view list is replaced; layout children and page are kept, so loading resumes
        // from the current page.
        itemViewMap = new ArrayList<View>();
        loadDatas();
	}
	
	public void resetList()
	{
	    // With the adapter cleared, loadDatas adds nothing until setAdptor is called again.
	    itemViewMap = new ArrayList<View>();
	    bassAdapter = null;
	}

    @Override
    public void notifyitem(View item ,Object entity)
    {
    }
    
    @Override
    public void notifyAt(int position)
    {
    }
    
    /**
     * Relies on layout children and itemViewMap sharing indices; an exception is printed and
     * swallowed, and if the layout removal throws, the list is left unchanged.
     */
    @Override
    public void removeItemAt(int position)
    {
        try
        {
            layout.removeViewAt(position);
            itemViewMap.remove(position);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	@Override
	public void removeAllItem()
	{
	    try
        {
	        // Resetting page means the next loadDatas starts again at adapter index 0.
	        layout.removeAllViews();
	        page = 0;
            itemViewMap = new ArrayList<View>();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	@Override
	public void addOneItem(View item)
	{
	    layout.addView(item);
	    itemViewMap.add(item);
	    // When the adapter fits within one page, page advances, so a later loadDatas starts past
	    // the end and adds nothing. Example: PAGE_SIZE 13 and 5 items, page 0→1, start index 13 ≥
	    // 5.
	    if(PAGE_SIZE > bassAdapter.getCount())
	    {
	        page++;
	    }
	}
	
    @Override
    public void addOneItemAt(int position, View item)
    {
        // Inserts at the same index in both the layout and the list to keep them aligned; the page
        // rule matches addOneItem.
        layout.addView(item,position);
        itemViewMap.add(position,item);
        if(PAGE_SIZE > bassAdapter.getCount())
        {
            page++;
        }
    }
	
	/**
	 * 下拉刷新效果
	 */
	private void pullToRefresh(int scroll_Y)
	{
		setVerticalScrollBarEnabled(false);
		layout.scrollTo(0, scroll_Y/3);
		isDraging = true;
	}

	/**
	 * 释放刷新
	 */
	private void releaseToRefresh()
	{
		setVerticalScrollBarEnabled(true);
		layout.scrollTo(0, 0);
		last_Y = 0;
		isDraging = false;
	}

	/**
	 * 向上滚动Item的高度
	 * 
	 * @param height
	 */
	private void scrollToNextItem(int height)
	{
		scrollTo(0, getScrollY() + height);
	}
	
	/**
     * 移除item
     * 
     * @param item
     */
	@Override
	public void removeItem(View item)
	{ 
	    try
        {
            layout.removeView(item);
            itemViewMap.remove(item);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	@Override
	public void setLayout(LinearLayout layout)
	{
		this.layout = layout;
	}

	/**
	 * 根据ITEM的高度和整个ScrollView的高度，得到每页的数量
	 * @param baseHeight
	 * @return
	 */
	private int getPageCount(int baseHeight, int itemHeight) {
		double d_count = (double) baseHeight / (double) itemHeight;
		int count =(int) Math.ceil(d_count);
		return count;
	}

	@Override
	public BaseAdapter getAdptor() {
		return bassAdapter;
	}
}
