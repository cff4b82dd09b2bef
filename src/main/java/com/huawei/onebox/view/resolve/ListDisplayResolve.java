/*
 * Base class that binds a PullToRefreshListView to an adapter and an item-operation object created
 * by subclasses, and turns clicks and pull gestures into overridable hooks. The expected order is
 * initComponent to attach the list and its labels, then binddingAdapter to create the adapter and
 * operation, register listeners and load data when the adapter is empty. Pull-down and pull-up are
 * ignored while isRefreshing is set; onRefreshComplete is the only method that clears it, so a
 * subclass must call it when loading ends.
 */
package com.huawei.onebox.view.resolve;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.R;
import com.huawei.onebox.adapter.ListDisplayResolveAdapter;
import com.huawei.onebox.operation.group.BasicItemOperation;
import com.huawei.onebox.util.LogUtil;

import java.util.List;

public abstract class ListDisplayResolve<AdapterItemDataType, ItemOperationType extends BasicItemOperation<AdapterItemDataType>, AdapterType extends ListDisplayResolveAdapter<AdapterItemDataType, ItemOperationType>>
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    private final static String  TAG = ListDisplayResolve.class.getSimpleName();
    
    protected PullToRefreshListView detailList = null;

    /**
     * Set when a pull starts and cleared only by onRefreshComplete; it drops pulls that arrive
     * while one is still in progress.
     */
    private boolean isRefreshing = false;

    protected Context context;

    /** 模板适配器 */
    protected AdapterType adapter;

    /** 模板的数据操作 */
    private ItemOperationType operation;

    public ListDisplayResolve(Context paramContext) {
        context = paramContext;
    }

    public void initComponent(PullToRefreshListView refreshList) {
        detailList = refreshList;
        // BOTH turns on pull-down at the top and pull-up at the bottom.
        detailList.setMode(PullToRefreshBase.Mode.BOTH);
        // (true, false) selects the header layouts that appear on pull-down.
        ILoadingLayout startLabels = detailList
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel(context.getResources().getString(
                R.string.pull_to_refresh_pull_label));
        startLabels.setRefreshingLabel(context.getResources().getString(
                R.string.pull_to_refresh_refreshing_label));
        startLabels.setReleaseLabel(context.getResources().getString(
                R.string.pull_to_refresh_release_label));

        // (false, true) selects the footer layouts that appear on pull-up.
        ILoadingLayout endLabels = detailList.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel(context.getResources().getString(
                R.string.pull_to_refresh_from_bottom_pull_label));
        endLabels.setRefreshingLabel(context.getResources().getString(
                R.string.pull_to_refresh_from_bottom_refreshing_label));
        endLabels.setReleaseLabel(context.getResources().getString(
                R.string.pull_to_refresh_from_bottom_release_label));
    }

    protected abstract AdapterType initTemplateAdapter();

    protected abstract ItemOperationType initAdapterOperation();

    /**
     * Adapter and operation are created only if absent, so calling this again reuses them. Without
     * detailList, no listeners are set and the operation is not attached to the adapter.
     */
    public void binddingAdapter() {

        if (this.adapter == null) {
            this.adapter = initTemplateAdapter();
        }
        if (this.operation == null) {
            this.operation = initAdapterOperation();
        }
        if (this.detailList != null) {
            detailList.setOnItemClickListener(this);
            detailList.setOnRefreshListener(this);
            detailList.getRefreshableView().setOnItemLongClickListener(this);
            if (this.adapter != null) {
                this.adapter.setOperation(this.operation);
                this.detailList.setAdapter(adapter);
            }
        }
        // Initial load happens only when the adapter is empty, so binding again keeps the data
        // already loaded.
        if (this.adapter.getCount() <= 0) {
            loadDataList();
        }
    }

    public void addData(int index, final AdapterItemDataType item) {
        adapter.addData(index, item);
    }

    public void addData(final AdapterItemDataType item) {
        this.adapter.addData(item);
    }

    public void addDatas(final List<AdapterItemDataType> items) {
        adapter.addDatas(items);
    }
    
    public void resetDatas(final List<AdapterItemDataType> items){
        adapter.resetDatas(items);
    }

    public void disableMultiSelect() {
        adapter.setMultiMode(false);
        adapter.notifyDataSetChanged();
    }

    public void enableMultiSelect() {
        adapter.setMultiMode(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View v, int position,
            long id) {
        // Unchecked cast of the item at the clicked position in the parent's adapter.
        AdapterItemDataType object = (AdapterItemDataType) parent.getAdapter()
                .getItem(position);
        this.clickItem(v, position, id, object);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View v,
            int position, long id) {
        AdapterItemDataType object = (AdapterItemDataType) parent.getAdapter()
                .getItem(position);
        this.longClickItem(v, position, id, object);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public final void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // A pull that starts during an active refresh is ignored and does not reach
        // refreshDataList.
        if (!isRefreshing()) {
            setRefreshing(true);
            refreshDataList();
        }
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (!isRefreshing()) {
            setRefreshing(true);
            getMoreDataList();
        }
    }
    
    /**
     * Clears the flag, hides the list's refresh indicator when there is one, and then runs the
     * subclass hook.
     */
    public final void onRefreshComplete(){
        setRefreshing(false);
        if(detailList != null){
            detailList.onRefreshComplete();
        }else{
            LogUtil.e(TAG, "the instance of detailList is null!");
        }
        doOnRefreshComplete();
    }
    
    protected void doOnRefreshComplete() {
    }

    protected void loadDataList() {
    }

    /**
     * By default, refreshing is a full reload through loadDataList.
     */
    protected void refreshDataList() {
        this.loadDataList();
    }

    /**
     * Does nothing by default, so after a pull-up the flag stays set until onRefreshComplete is
     * called.
     */
    protected void getMoreDataList() {

    }
    
    protected void clickItem(View view, int position, long id, AdapterItemDataType obj) {

    }
    
    protected void longClickItem(View view, int position, long id, AdapterItemDataType obj) {

    }

    protected void requestActivityForResult(Intent proclaim){}
    
    public void onActivityResult(int responseCode, Intent proclaim) {
        LogUtil.i(TAG, "USAGE: use default function proc onActivityResult");
    }

    /**
     * Creates the adapter lazily, but does not attach the operation or the list; binddingAdapter
     * does that.
     */
    public AdapterType getAdapter() {
        if (this.adapter == null) {
            this.adapter = initTemplateAdapter();
        }
        return this.adapter;
    }
    
    public PullToRefreshListView getComponent() {
        return this.detailList;
    }

    boolean isRefreshing() {
        return isRefreshing;
    }

    void setRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
    }
}
