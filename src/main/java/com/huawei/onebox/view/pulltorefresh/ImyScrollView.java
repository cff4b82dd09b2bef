/*
 * Declares a scroll container that builds row views from a BaseAdapter into a supplied
 * LinearLayout and lets callers add, remove, refresh or rebind single rows by index or by view.
 */
package com.huawei.onebox.view.pulltorefresh;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public interface ImyScrollView {
	public void setAdptor(BaseAdapter mAdaptor);
	public BaseAdapter getAdptor();
	public void notifyAllItem();
	public void notifyAt(int index);
	public void addOneItem(View item);
	public void removeItemAt(int index);
	public void removeAllItem();
	public void removeItem(View item);
	public void addOneItemAt(int index, View item);
	public void setLayout(LinearLayout layout);
	public void notifyitem(View item, Object o);
}
