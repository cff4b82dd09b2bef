/*
 * Shows the download list, read again from the service on every onResume, through
 * DownloadListAdapter in a MyScrollView. onAttach takes the activity handler and service from the
 * setObj map and calls restartApp when either is missing. A row is removed by handler message 1:
 * its FileInfo is dropped from the list, a new adapter is set, and only that row's view is
 * removed.
 */
package com.huawei.onebox.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveMainFragmentActivity;
import com.huawei.onebox.adapter.DownloadListAdapter;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.pulltorefresh.MyScrollView;

import java.util.List;
import java.util.Map;

/**
 * 下载列表
 */
public class DownloadListFragment extends BaseFragment {

    /**
     * LOG_TAG from DownloadListFragment
     */
    private static final String LOG_TAG = "DownloadListFragment";

    /* 下载列表滚动视图 */
    private MyScrollView download_list_scrollview;

    /**
     * Container for the rows, attached to the scroll view in initData.
     */
    private LinearLayout download_list_layout;

    /**
     * Replaced on each onResume and changed in place by handler case 1.
     */
    private List<FileInfo> list;

    /* 该Fragment全局View */
    private View viewLayoutInflater;

    /* Fragment所在的Activity */
    private Activity activity;

    /* Activity传过来的Handler */
    private Handler activityHandler;

    /* 获取服务入口 */
    private ICloudDriveService shareDriveService;

    @Override
    public void onAttach(Activity activity) {
        setBack(false);
        // The hosting activity must be a ShareDriveMainFragmentActivity, or this cast throws
        // ClassCastException.
        this.activity = (ShareDriveMainFragmentActivity) activity;
        if (getObj() == null) {
            // restartApp is called, but super.onAttach still runs below.
            PublicTools.restartApp(activity);
        }
        else {

            Map<String, Object> mp = (Map<String, Object>) getObj();

            if (mp.get("activityhandler") != null) {
                activityHandler = (Handler) mp.get("activityhandler");
            }
            else {
                PublicTools.restartApp(activity);
            }

            if (mp.get("service") != null) {
                shareDriveService = (ICloudDriveService) mp.get("service");
            }
            else {
                PublicTools.restartApp(activity);
            }

        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewLayoutInflater = inflater.inflate(R.layout.fragment_download_list, null);

        // Back is allowed at once, because the list is read on the calling thread in onResume with
        // no background load.
        setBack(true);

        findByid();
        initData();
        return viewLayoutInflater;
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:

                // msg.obj must be a row View whose tag is a DownloadListAdapter.ViewHolder; its
                // fileInfo is removed from the list through equals.
                View obj = (View) msg.obj;
                list.remove(((DownloadListAdapter.ViewHolder) obj.getTag()).fileInfo);
                DownloadListAdapter adapter = new DownloadListAdapter(activity, list, shareDriveService, handler);
                download_list_scrollview.setAdptor(adapter);
                // Only the removed row's view is dropped, so the other rows are not redrawn.
                download_list_scrollview.removeItem(obj);

                break;

            default:
                break;
            }
        };
    };

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs after onCreateView, so the scroll view already exists when the list is
        // shown.
        list = shareDriveService.getDownloadFileList();
        Log.e("~~", "list.size():" + list.size());
        showMsgData(list);
    }

    private void findByid() {
        download_list_scrollview = (MyScrollView) viewLayoutInflater
                .findViewById(R.id.download_list_scrollview);
        download_list_layout = (LinearLayout) viewLayoutInflater.findViewById(R.id.download_list_layout);
    }

    // 显示下载文件列表，列表为空时重置视图
    private void showMsgData(List<FileInfo> fileFolderList) {
        // The rows are cleared first so that a repeated onResume does not stack duplicate rows.
        download_list_scrollview.removeAllItem();
        if ((fileFolderList != null) && fileFolderList.size() > 0) {
            Log.e("~~", "asdfasdfa:");

            DownloadListAdapter fileListAdapter = new DownloadListAdapter(activity, fileFolderList, shareDriveService, handler);
            download_list_scrollview.setAdptor(fileListAdapter);

            Log.e("~~", "asdfasdfa1");

            download_list_scrollview.notifyAllItem();
            Log.e("~~", "asdfasdfa2");

        }
        else {

            // A null or empty list resets the scroll view instead of building an adapter.
            download_list_scrollview.resetList();
        }

    }

    /**
     * Only links the container; the data arrives in onResume.
     */
    private void initData() {
        download_list_scrollview.setLayout(download_list_layout);
    }

    @Override
    public void refreshListFromServer() {
    }

    @Override
    public void onDataLoaded() {
    }
}
