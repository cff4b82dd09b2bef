/*
 * Shows the upload list in a MyScrollView. onAttach takes the activity handler and the cloud drive
 * service from the getObj() map and restarts the app when any of them is missing. onCreateView
 * inflates the layout and binds the scroll view to its inner layout. showMsgData fills the view
 * through an UploadListAdapter sharing this fragment's handler, and that handler's what 1 removes
 * a row from both the list and the view.
 */
package com.huawei.onebox.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.huawei.onebox.R;
import com.huawei.onebox.ShareDriveMainFragmentActivity;
import com.huawei.onebox.adapter.UploadListAdapter;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.pulltorefresh.MyScrollView;

import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class UploadListFragment extends BaseFragment {
    /**
     * LOG_TAG
     */
    private static final String LOG_TAG = "UploadListFragment";

    private MyScrollView upload_list_scrollview;

    private LinearLayout upload_list_layout;

    private ICloudDriveService shareDriveService;

    /**
     * Entries currently shown; set by showMsgData and shrunk by the handler when a row is removed.
     */
    private List<FileInfo> list;

    @SuppressWarnings("unused")
    private Handler activityHandler;

    /**
     * Activity
     */
    private Activity activity;

    /**
     * list show detail fragment view  对象
     */
    private View viewLayoutInflater;

    /**
     * 构造函数
     */
    public UploadListFragment() {
        super();
    }

    /**
     * 构造函数
     *
     * @param context context
     */
    public UploadListFragment(Context context) {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        setBack(false);
        // Casting requires the host to be a ShareDriveMainFragmentActivity; any other activity
        // throws ClassCastException.
        this.activity = (ShareDriveMainFragmentActivity) activity;
        // With no map the app is restarted and the fields stay null; a missing handler or service
        // likewise restarts the app but attach continues.
        if (getObj() == null) {
            PublicTools.restartApp(activity);
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> mp = (Map<String, Object>) getObj();
            if ((Handler) mp.get("activityhandler") != null) {
                activityHandler = (Handler) mp.get("activityhandler");
            } else {
                PublicTools.restartApp(activity);
            }
            if ((ICloudDriveService) mp.get("service") != null) {
                shareDriveService = (ICloudDriveService) mp.get("service");
            } else {
                PublicTools.restartApp(activity);
            }

        }
        super.onAttach(activity);
        LogUtil.i(LOG_TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.i(LOG_TAG, "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(LOG_TAG, "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewLayoutInflater = inflater.inflate(R.layout.fragment_upload_list, null);
        setBack(true);
        LogUtil.i(LOG_TAG, "onCreateView");
        // Views must be bound before initData, which links the scroll view to its layout.
        findById();
        initData();
        return viewLayoutInflater;
    }

    private void findById() {

        upload_list_scrollview = (MyScrollView) viewLayoutInflater.findViewById(R.id.upload_list_scrollview);
        upload_list_layout = (LinearLayout) viewLayoutInflater.findViewById(R.id.upload_list_layout);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * @param fileFolderList fileFolderList
     */
    private void showMsgData(List<FileInfo> fileFolderList) {
        upload_list_scrollview.removeAllItem();
        list = fileFolderList;
        // A null or empty list resets the scroll view instead of attaching an adapter.
        if (fileFolderList != null && fileFolderList.size() > 0) {
            BaseAdapter adapter = new UploadListAdapter(activity, fileFolderList, shareDriveService, handler);
            upload_list_scrollview.setAdptor(adapter);
            upload_list_scrollview.notifyAllItem();
        } else {
            upload_list_scrollview.resetList();
        }
    }

    private void initData() {

        upload_list_scrollview.setLayout(upload_list_layout);
    }

    /**
     * what 1 carries the row view to drop; its tag must be an UploadListAdapter.ViewHolder.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    View childView = (View) msg.obj;
                    if (list != null) {
                        // List.remove(Object) drops the first equal entry and does nothing if none
                        // matches; the adapter is then rebuilt over the shortened list.
                        list.remove(((UploadListAdapter.ViewHolder) childView.getTag()).fileInfo);
                        BaseAdapter adapter = new UploadListAdapter(activity, list, shareDriveService, handler);
                        upload_list_scrollview.setAdptor(adapter);
                    }
                    // The row is removed from the view even when no list has been set.
                    upload_list_scrollview.removeItem(childView);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onDataLoaded() {

    }

    @Override
    public void refreshListFromServer() {

    }
}
