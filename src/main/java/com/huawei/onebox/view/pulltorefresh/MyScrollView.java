/*
 * A ScrollView that fills a LinearLayout, given through setLayout, with adapter rows one page at a
 * time, and shifts that layout by a third of the finger travel when the user drags past the
 * bottom. On the first layout, onLayout measures one row and sizes a page from the view height.
 * Each finger lift starts a handler loop that polls the scroll position until it stops; if the
 * bottom is then within one row height, loadDatas queues the next page. Each queued row passes
 * through handler messages 0 and 10 before it joins the layout and itemViewMap, which index-based
 * removal relies on. The move and add paths use the layout and adapter without null checks, so
 * setLayout and setAdptor come first.
 */
package com.huawei.onebox.view.pulltorefresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.huawei.onebox.R;
import com.huawei.onebox.adapter.MyFileListAdapter;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.util.PublicTools;

import java.util.ArrayList;
import java.util.List;

public class MyScrollView extends ScrollView implements ImyScrollView{
	/**
	 * Set from layout_middle on each move event and read by the scroll-stop check.
	 */
	private View scrollLayout;
	private boolean isDraging=false; //是否手势拉动
	
	/**
	 * Static, so every instance shares it; each instance's first onLayout overwrites it with
	 * ceil(viewHeight / itemHeight) + 5, e.g. 1000 px and 120 px rows give 9 + 5 = 14.
	 */
	private static int PAGE_SIZE=20;     //每页加载的item数，自适应
	private int scrollViewHeight; 		//ScrollView的高度
	/**
	 * Index of the next page loadDatas will read; removeAllItem resets it to 0.
	 */
	private int page=0;			//要加载页
	private BaseAdapter bassAdapter;
    private int last_scroll_Y=0;  //上次滚动的Y轴距离
    private int last_Y=0;    //本次点击屏幕的Y轴高度
	/**
	 * Starts at -1, which a real scroll offset does not equal, so the first poll records the
	 * offset and schedules another poll instead of reporting a stop.
	 */
	private int lastScrollY=-1;  //上次滚动条bar的坐标在Y轴的距离
	private boolean isButtom=false;   //是否滚动至底部
	public int itemHeight=0;    //item的高度
	private LinearLayout layout_middle;
	private View freshView;			//刷新到的view,一个时间点只有一个
	private boolean loadOnce;
	private Context context;
	private boolean stopScroll=false;
	/**
	 * Row views in the same order as the children of layout_middle, so index-based removal and
	 * getFreshView(int) address the same row in both.
	 */
	private List<View> itemViewMap=new ArrayList<View>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:            //异步添加item
				// The view is not added here: it is posted back as message 10, so it
				// joins the layout in a later message on this handler.
				final View item=(View)msg.obj;
				(new Runnable() {
					public void run() {
						Message msg=new Message();
						msg.what=10;
						msg.obj=item;
						handler.sendMessage(msg);
					}
				}).run();
				break;
			case 1:		//检测滚动是否停止
				MyScrollView scrollView = (MyScrollView) msg.obj;
				int scrollY = scrollView.getScrollY();
				// Polls every 5 ms and treats two equal readings as stopped.
				if(scrollY==lastScrollY){      //如果连续两次距离都在一样的话，证明已经停止滑动了
                   /*
                    *scrollLayout.getHeight() ：整个布局的高度
                    *scrollY：当前滚动距离
                    *scrollViewHeight: scrollView的高度
                    *itemHeight:item的高度
                    */
					if(scrollLayout!=null
							&&(scrollViewHeight+scrollY+itemHeight>=scrollLayout
							.getHeight()&&scrollLayout.getHeight()!=0)){
						// With a 1000 px view, 120 px rows and a 3000 px layout, a stop at scrollY
						// 1880 gives 3000 >= 3000 and loads more. No further poll is scheduled on
						// this branch, so the loop ends.
						loadDatas();    //已经滑到底部了，加载更多
					}
				}else{
					// The position is still changing, so remember it and check again in 5 ms.
					lastScrollY=scrollY;
					Message msg1 = new Message();
					msg1.obj = scrollView ;
					msg1.what = 1;
					handler.sendMessageDelayed(msg1, 5);
				}
				break;
			case 10: 		//添加item到布局
				View itemView = (View) msg.obj;
				// getColumn returns layout_middle unchanged, so each row is appended at the end
				// and also becomes the fresh view.
				getColumn(null,itemHeight,layout_middle).addView(itemView);
				itemViewMap.add(itemView);
				 setFreshView(itemView);
				break;
			default:
				break;
			}

		}
		
	};
	
	public View getFreshView(){
		return freshView;
	}
	public View getFreshView(int index){
		return itemViewMap.get(index);
	}
	public void setFreshView(View freshView){
		this.freshView=freshView;
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	@Override
	public void setAdptor(BaseAdapter mAdapter) {
		bassAdapter=mAdapter;
	}
	
	public BaseAdapter getAdptor(){
		return bassAdapter;
	}
	
	
	public void setLayout(LinearLayout layout){
		layout_middle=layout;
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// b is never set to true, so the method hands the event to ScrollView except at the two
		// early returns, which report it unhandled.
		boolean b=false;
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:{
			isDraging=false;
			break;
		}
		case MotionEvent.ACTION_MOVE:
			{
			scrollLayout=layout_middle;
			scrollViewHeight=getHeight();   //获取scrollView的height
			// When the content is shorter than the view there is nothing to pull, and the move is
			// not passed to ScrollView.
			if(scrollViewHeight>scrollLayout.getHeight()){
				return b;
			}else{
				if(scrollViewHeight+getScrollY()>=scrollLayout.getHeight()&&scrollLayout.getHeight()!=0){                                           
					//判断是否滚动至底部
					if (!isButtom) {                                  //是否是第一次到底部
						last_Y = (int) ev.getY();
					}
					isButtom = true;                           //已经滚动到底部了
					// last_Y is the finger position at the first move that reached the bottom;
					// moving 90 px up from there gives 90, which shifts the layout 30 px.
					last_scroll_Y = (int) (last_Y - ev.getY());
					pullToRefresh(last_scroll_Y);
				}else if(isDraging){
					last_scroll_Y = (int) (last_Y - ev.getY());
					pullToRefresh(last_scroll_Y);
				}
			}
			 break;
		}
		case MotionEvent.ACTION_UP:
			// Each lift starts the stop-polling loop, unless loadDatas is running.
			if(!stopScroll){
				Message msg = new Message();
				msg.what = 1;
				msg.obj = this;
				handler.sendMessage(msg);
			}
			int layout_y=0;
			if(layout_middle!=null){
				layout_y=layout_middle.getScrollY();
			}
			if(isDraging||layout_y!=0){
				releaseToRefresh();
			}
			// Clearing the anchor and bottom flag makes the next pull take a fresh starting
			// position.
			last_Y=0;
			isButtom=false;
			break;
		case MotionEvent.ACTION_CANCEL:
			
			if(isDraging||(layout_middle!=null&&layout_middle.getScrollY()!=0)){
				releaseToRefresh();
			}
			last_Y=0;
			isButtom=false;
			return b;

		}
		if(b){
			return b;
		}else{
			return super.onTouchEvent(ev);
		}
		
	}
	
	
	/**
	 * 插入数据
	 */
	private void loadDatas(){
		stopScroll=true;
		if(bassAdapter!=null){
			// With page 1 and PAGE_SIZE 14 this asks for rows 14 to 27; against 20 items the clamp
			// below cuts it to rows 14 to 19.
			int from =page*PAGE_SIZE;
			int to=page*PAGE_SIZE+PAGE_SIZE;
			// Once from reaches the item count nothing is loaded and page stays put, so further
			// bottom stops do nothing.
			if(from<bassAdapter.getCount()){
				if(page!=0){
					Toast.makeText(getContext(), context.getString(R.string.pull_to_refresh_from_bottom_refreshing_label), Toast.LENGTH_SHORT).show();
				}
				if(to>bassAdapter.getCount()){
					to=bassAdapter.getCount();
				}
				for(int i=from;i<to;i++){                  //一个一个加载数据
					// Passes no view to reuse and no parent.
					View currentView=bassAdapter.getView(i, null, null);
					if(currentView!=null){
						// Rows are queued rather than added, so they reach the layout and
						// itemViewMap only after this method returns.
						Message msg=new Message();
						msg.what=0;
						msg.obj=currentView;
						handler.sendMessage(msg);
					}
				}
				if(page!=0){
					//1000毫秒后滚动到下一个item
					new Handler().postDelayed(new Runnable() {
						public void run() {
							scrollToNextItem(itemHeight);
						}
					}, 1000);
				}
				page++;
			}
		}
		stopScroll=false;
	}
	
	private LinearLayout getColumn(View item,int itemHeigth,LinearLayout column){
		return column;
	}
	
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The measurement runs once, so a later change in view size does not resize PAGE_SIZE.
		if(!loadOnce){
			scrollViewHeight=getHeight();
			itemHeight = PublicTools.getMeasureItem(context,R.layout.item_filelist, R.id.item_img_re,null).getMeasuredHeight();
			PAGE_SIZE = getPageCount(scrollViewHeight, itemHeight)+5;
			loadOnce=true;
		}
	}
	
	@Override
	public void notifyAllItem() {
		// Rebuilds the row list from the layout's current children, then loads the next page.
		itemViewMap=new ArrayList<View>();       //清空上次缓存的view
		if(layout_middle!=null){
			for(int i=0;i<layout_middle.getChildCount();i++){
				itemViewMap.add(layout_middle.getChildAt(i));
			}
		}
		loadDatas();
	}
	/**
	 * Clears the row list and adapter but leaves the layout's children and the page index
	 * unchanged.
	 */
	public void resetList(){
		itemViewMap=new ArrayList<View>();
		bassAdapter =null;
	}
	public List<View> getItemViewList(){
		return itemViewMap;
	}
	@Override
	public void notifyAt(int index) {
		
	}

//===========删除某一项
	@Override
	public void removeItemAt(int index) {
		// Removes the row at the same index from the layout and the list; any exception, such as
		// an index out of range, is printed and not rethrown.
		try{
			layout_middle.removeViewAt(index);
			itemViewMap.remove(index);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	public void removeAllItem() {
		try{
			bassAdapter=null;
			layout_middle.removeAllViews();
			// With page back at 0 and no adapter, loading does nothing until setAdptor supplies a
			// new one, which then starts from the first page.
			page=0;
			itemViewMap=new ArrayList<View>();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	@Override
	public void addOneItem(View item) {
		layout_middle.addView(item);
		itemViewMap.add(item);
		Log.d("addOneItem", "PAGE_SIZE | bassAdapter.getCount()[addOneItem]:"+PAGE_SIZE+"|"+bassAdapter.getCount());
		// Needs a non-null adapter. With PAGE_SIZE 14 and 10 items, page advances by one for this
		// row.
		if(PAGE_SIZE>bassAdapter.getCount()){
			page++;               //当前添加item不满页时候，添加item时要page++，不然后面所有新加载图片不会加载
		}
		Log.d("addOneItem", "page[addOneItem]:"+page);
	}
	
	@Override

	public void addOneItemAt(int index, View item) {
		layout_middle.addView(item,index);
		itemViewMap.add(index,item);
		Log.d("addOneItem", "PAGE_SIZE | bassAdapter.getCount()[addOneItemAt]:"+PAGE_SIZE+"|"+bassAdapter.getCount());
		if(PAGE_SIZE>bassAdapter.getCount()){
			page++;               //当前添加item不满页时候，添加item时要page++，不然后面所有新加载图片不会加载
		}
		Log.d("addOneItem", "page[addOneItemAt]:"+page);
	}
	
	private void pullToRefresh(int scroll_Y){
		setVerticalScrollBarEnabled(false); //隐藏scrollBar
		// The layout moves by a third of the finger travel, which gives the pull its damped feel.
		layout_middle.scrollTo(0, scroll_Y / 3);
		isDraging = true;                            //标记正在拖动
	}
	
	private void releaseToRefresh(){
		setVerticalScrollBarEnabled(true); //显示scrollBar
		// Resets the layout offset, the anchor and the drag flag together, so the next pull starts
		// from rest.
		layout_middle.scrollTo(0, 0);
		last_Y=0;
		isDraging = false;
	}
	//滚动到下一个item,距离是itemHeight
	private void scrollToNextItem(int itemHeight){
		// Moves down by one row from the current scroll position.
		scrollTo(0, this.getScrollY() + itemHeight);
	}
	
	@Override
	public void removeItem(View item) {
		try{
			layout_middle.removeView(item);
			itemViewMap.remove(item);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void notifyitem(View item, Object o) {
		// The row's tag must be a MyFileListAdapter.ViewHolder and o a FileFolderInfo, otherwise
		// the casts throw ClassCastException.
		MyFileListAdapter.ViewHolder holderReal = (MyFileListAdapter.ViewHolder)item.getTag();
		FileFolderInfo mFileInfo = (FileFolderInfo)o;
		holderReal.fileName.setText(mFileInfo.getName());
		holderReal.date.setText(PublicTools.longToString(mFileInfo.getModifiedAt()));
		holderReal.fileInformation = mFileInfo;
	}
	/**
	 * 获取分页数目
	 *baseHeight:基准长度
	 *itemHeight:每项的长度
	 */
	private int getPageCount(int baseHeight,int itemHeight){
		int count=0;
		double d_count=(double)baseHeight/itemHeight;
		// Rounds up so a partly visible row counts: 1000 / 120 = 8.33 gives 9.
		count=(int)Math.ceil(d_count);
		return count;
		
	}
}
