/*
 * Lets the user browse an owner's folders and confirm one as the target, which is returned to the
 * caller. The owner id and title arrive in a bundle under "intent_search_target_data". The
 * resolver reports each opened folder through onItemOpend, which updates currentFolderId and the
 * title. Left steps back through the resolver's history or cancels. Right returns the folder and
 * owner ids with the value code, or the null code when there is no owner.
 */
package com.huawei.onebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.view.resolve.TargetSearchDisplayResolve;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

public class SaveTargetFolderBrowserActivity extends BaseTitleActivity {

    PullToRefreshListView dataShowView;

    TargetSearchDisplayResolve displayResolve = null;

    /**
     * Stays "" until a folder is opened, so confirming straight away returns an empty folder id.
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
        dataShowView = (PullToRefreshListView) findViewById(R.id.file_action_content_list);
        String titleName = "";
        intent = getIntent();
        if (intent != null) {
            bundle = intent.getBundleExtra("intent_search_target_data");
        }
        if (bundle != null) {
            currentOwnerId = bundle.getString("intent_target_resource_owjer");
            titleName = bundle.getString("intent_title_name");
            // The resolver is built only for a non-blank owner. Both click handlers test the same
            // condition before using displayResolve, so they never reach it when it was not built.
            if (!StringUtil.isBlank(currentOwnerId)) {
                displayResolve = new TargetSearchDisplayResolve(this, currentOwnerId, titleName) {
                    @Override
                    protected void onItemOpend(String folderId, String folderName) {
                        currentFolderId = folderId;
                        setTitleText(folderName);
                    }
                };
                displayResolve.initComponent(dataShowView);
                displayResolve.binddingAdapter();
            }
        }
        // Falls back to the "my cloud drive" title when no title name was passed.
        if (StringUtil.isBlank(titleName)) {
            currentTitle.setText(R.string.my_cloud_drive);
        } else {
            currentTitle.setText(titleName);
        }
    }

    @Override
    protected void onLeftClicked(View clickView) {
        if (StringUtil.isBlank(currentOwnerId)) {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
        } else {
            // More than one history entry means a parent folder exists. With only the starting
            // entry, Left cancels instead.
            if (displayResolve.getHistoryStack().size() > 1) {
                displayResolve.openParentFolder();
            } else {
                if (intent == null) {
                    intent = new Intent();
                }
                setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
                finish();
            }
        }
    }

    @Override
    protected void onRightClicked(View clickView) {
        if (StringUtil.isBlank(currentOwnerId)) {
            if (intent == null) {
                intent = new Intent();
            }
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL, intent);
            finish();
        } else {
            if (intent == null) {
                intent = new Intent();
            }
            // Reuses the received bundle, so any keys it already held, such as the title, also go
            // back to the caller.
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putString("intent_target_resource_id", currentFolderId);
            bundle.putString("intent_target_resource_owjer", currentOwnerId);
            intent.putExtra("intent_search_target_data", bundle);
            setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_VALUE, intent);
            finish();
        }
    }

    public void setTitleText(String title) {
        currentTitle.setText(title);
    }

}
