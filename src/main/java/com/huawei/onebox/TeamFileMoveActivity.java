/*
 * Lets the user browse a team owner's folders and returns the chosen folder to the caller instead
 * of moving anything itself. A TargetSearchDisplayResolve built for the owner named in the launch
 * bundle reports each opened folder through onItemOpend, which updates currentFolderId and the
 * title. Confirming writes that folder id and owner into the bundle and returns
 * INTENT_RESPONSE_SEARCH_TARGET_VALUE. A blank owner, or backing out past the history, returns
 * INTENT_RESPONSE_SEARCH_TARGET_NULL.
 */
package com.huawei.onebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.view.resolve.TargetSearchDisplayResolve;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

/**
 * 团队空间文件或者是文件夹的移动
 */

public class TeamFileMoveActivity extends BaseTitleActivity {
    TargetSearchDisplayResolve displayResolve = null;
    PullToRefreshListView dataShowView;
    /**
     * Stays empty until onItemOpend reports a folder, so a confirm before that returns an empty
     * target id.
     */
    String currentFolderId = "";
    String currentOwnerId = "";
    Intent intent = null;
    Bundle bundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_folder_browser);
        switchTypeTwo();
        rightOperation.setText("确定");

        currentTitle.setText(R.string.my_cloud_drive);
        dataShowView = (PullToRefreshListView) findViewById(R.id.file_action_content_list);
        intent = getIntent();
        if (intent != null) {
            bundle = intent.getBundleExtra("intent_search_target_data");
        }
        if (bundle != null) {
            currentOwnerId = bundle.getString("intent_target_resource_owjer");
            if (!StringUtil.isBlank(currentOwnerId)) {
                displayResolve = new TargetSearchDisplayResolve(this, currentOwnerId) {
                    @Override
                    protected void onItemOpend(String currentId, String titleName) {
                        currentFolderId = currentId;
                        // titleName is passed on even when null.
                        setTitleText(titleName);
                    }

                };
                displayResolve.initComponent(dataShowView);
                displayResolve.binddingAdapter();
            }
        }
    }

    @Override
    protected void onLeftClicked(View view) {
        if (StringUtil.isBlank(currentOwnerId)) {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
            return;
        }
        // Steps up whenever the history holds any entry and finishes only when it is empty, unlike
        // the size-greater-than-one test in TargetFolderBrowserActivity.
        if (!displayResolve.getHistoryStack().isEmpty()) {
            displayResolve.openParentFolder();
        } else {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
        }
    }

    @Override
    protected void onRightClicked(View view) {
        if (StringUtil.isBlank(currentOwnerId)) {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
            return;
        }
        if (intent == null) {
            intent = new Intent();
        }
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The chosen id and owner are written into the launch bundle, or into a new one when there
        // was none, and sent back under intent_search_target_data.
        bundle.putString("intent_target_resource_id", currentFolderId);
        bundle.putString("intent_target_resource_owjer", currentOwnerId);
        intent.putExtra("intent_search_target_data", bundle);
        setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_VALUE, intent);
        finish();

    }

    public void setTitleText(String titleName) {
        currentTitle.setText(titleName);
    }
}
