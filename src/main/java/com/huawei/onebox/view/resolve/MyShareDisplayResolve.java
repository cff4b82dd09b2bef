/*
 * Base for the two share lists that sets up their pull-to-refresh list view with a top-only
 * refresh gesture and its labels. Data loading, adapters and item handling are left to the
 * subclasses.
 */
package com.huawei.onebox.view.resolve;

import android.content.Context;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.R;
import com.huawei.onebox.adapter.ListDisplayResolveAdapter;
import com.huawei.onebox.operation.group.BasicItemOperation;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeShareV2;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * The Class MyShareDisplayResolve.
 */
public abstract class MyShareDisplayResolve<AdapterItemDataType, ItemOperationType extends BasicItemOperation<AdapterItemDataType>, AdapterType extends ListDisplayResolveAdapter<AdapterItemDataType, ItemOperationType>>
        extends ListDisplayResolve<AdapterItemDataType, ItemOperationType, AdapterType> {

    List<INodeShareV2> datas = new ArrayList<INodeShareV2>();

    public MyShareDisplayResolve(Context context) {
        super(context);
    }

    @Override
    public void initComponent(PullToRefreshListView pullToRefreshListView) {

        // Stores the given view as detailList, so the calls below and later list code act on this
        // view.
        this.detailList = pullToRefreshListView;
        // Only the pull-down gesture at the top of the list triggers a refresh.
        detailList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The flags (true, false) select the header loading layout only, so the labels below apply
        // to pull-down and not to any footer.
        ILoadingLayout startLabels = detailList.getLoadingLayoutProxy(true, false);
        // Pull, refreshing and release labels come from string resources, so they follow the
        // device language.
        startLabels.setPullLabel(this.context.getResources().getString(
                R.string.pull_to_refresh_pull_label));
        startLabels.setRefreshingLabel(this.context.getResources().getString(
                R.string.pull_to_refresh_refreshing_label));
        startLabels.setReleaseLabel(this.context.getResources().getString(
                R.string.pull_to_refresh_release_label));

    }

}
