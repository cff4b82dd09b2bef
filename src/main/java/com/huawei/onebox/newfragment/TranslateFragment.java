/*
 * Shows the transfer queues as two tabs, uploads and downloads, over a single list view. The tab
 * listener swaps currentResolver between uploadResolver and downloadResolver and binds it. The
 * title's more menu then starts, stops or deletes all tasks of whichever resolver is current. A
 * broadcast receiver for "download_refresh" is registered in onResume and unregistered in onPause.
 */
package com.huawei.onebox.newfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.dialog.PopupMenuWindow;
import com.huawei.onebox.view.resolve.DownloadResolver;
import com.huawei.onebox.view.resolve.TranslateResolver;
import com.huawei.onebox.view.resolve.UploadResolver;
import com.huawei.onebox.view.viewImpl.StyleView;
import com.kennyc.view.MultiStateView;

public class TranslateFragment extends AbsFrameFragment {
    @SuppressWarnings("unused")
    private static final String TAG = TranslateFragment.class.getSimpleName();
    /**
     * Created on the first more-button click and reused afterwards.
     */
    private PopupMenuWindow popMenuWindow = null;
    TranslateFragment.TitleViewHolder titleHolder = null;
    StyleView bodyView;
    DownloadResolver downloadResolver = null;
    UploadResolver uploadResolver = null;
    /**
     * The wildcard type is enough because only the resolver's start, stop, delete and bind calls
     * are used through it.
     */
    TranslateResolver<?, ?, ?> currentResolver = null;
    String ownerBy = ShareDriveApplication.getInstance().getWnerID();
    @Override
    protected int getTitleResourceId() {
        return R.layout.action_title_translist;
    }
    @Override
    protected int getContentResourceId() {
        return R.layout.action_body_style_two;
    }
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };
    @Override
    public void onResume() {
        // Registration in onResume is paired with unregistration in onPause; Android's
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so the two must stay balanced.
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("download_refresh");
        getActivity().registerReceiver(receiver, iFilter);
        super.onResume();
    }
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }
    @Override
    protected void onLoadTitleView(View titleView) {
        super.onLoadTitleView(titleView);
        titleHolder = new TranslateFragment.TitleViewHolder(titleView);
    }
    @Override
    protected void onLoadContentView(View contentView) {
        super.onLoadContentView(contentView);
        downloadResolver = new DownloadResolver(getActivity());
        uploadResolver = new UploadResolver(getActivity());
        ((MultiStateView) contentView.findViewById(R.id.multiStateView)).setViewState(MultiStateView.ViewState.CONTENT);
        //绑定需要显示的数据
        bodyView = (StyleView) contentView.findViewById(R.id.translate_compent);
        bodyView.setOnSelectedListener(new StyleView.OnSelectedListener() {
            @Override
            public void onLeftItemSelected(View view) {
                currentResolver = uploadResolver;
                currentResolver.binddingAdapter();
            }
            @Override
            public void onRightItemSelected(View view) {
                currentResolver = downloadResolver;
                currentResolver.binddingAdapter();
            }
        });
        bodyView.getLeftTextView().setText(R.string.action_translate_upload);
        bodyView.getRightTextView().setText(R.string.action_translate_download);
        // Both resolvers attach to the same list; the upload resolver is bound last here, so the
        // list first shows uploads.
        downloadResolver.initComponent(bodyView.getListView());
        uploadResolver.initComponent(bodyView.getListView());
        currentResolver = uploadResolver;
        currentResolver.binddingAdapter();
    }
    @Override
    protected void startInitConpentData() {
    }

    private class TitleViewHolder {
        View titleContainer;

        public TitleViewHolder(View container) {
            titleContainer = container;
            View imgMore = titleContainer.findViewById(R.id.file_action_title_moreOperation);
            imgMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Lazy creation means the menu's listeners are wired once and the same window
                    // is shown on later clicks.
                    if (popMenuWindow == null) {
                        initPopMenuWindow();
                    }
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    //设置弹出窗体的位置
                    popMenuWindow.showAtLocation(titleContainer,
                            Gravity.NO_GRAVITY, location[0] - popMenuWindow.getWidth() + view.getWidth()
                            , (location[1] + titleContainer.getHeight() - PublicTools.dipTopx(getActivity(), 5)));
                }
            });
        }
        /**
         * Each menu action dismisses the popup first and then acts on the resolver of the tab
         * selected at click time.
         */
        private void initPopMenuWindow(){

            popMenuWindow = new PopupMenuWindow(getActivity(),
                    (int)getActivity().getResources().getDimension(R.dimen.item_popup_more_window_width_l),
                    ViewGroup.LayoutParams.WRAP_CONTENT, R.layout.action_title_translist_dropdown) {
                @Override
                protected void onInflaterFinished(View contentView) {
                    View trans_layout_start = contentView.findViewById(R.id.trans_layout_start);
                    trans_layout_start.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            // The null check covers a click before onLoadContentView has set
                            // currentResolver.
                            if(currentResolver != null){
                                currentResolver.startAllTasks();
                            }
                        }
                    });
                    View trans_layout_stop = contentView.findViewById(R.id.trans_layout_stop);
                    trans_layout_stop.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if(currentResolver != null){
                                currentResolver.stopAllTasks();
                            }
                        }
                    });
                    View trans_layout_delete = contentView.findViewById(R.id.trans_layout_delete);
                    trans_layout_delete.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            if(currentResolver != null){
                                currentResolver.deleteAllTasks();
                            }
                        }
                    });
                }
            };
        }
    }
}
