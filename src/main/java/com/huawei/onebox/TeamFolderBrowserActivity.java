/*
 * Lists the user's team spaces through TeamListResolve. Picking a space opens
 * TargetFolderBrowserActivity with a bundle that holds the caller's bundle extras plus the space
 * name, space id and a request marker. Results from that browser come back through
 * onActivityResult. Five result codes are passed straight back to this screen's caller and close
 * it; any other code keeps the list open. The title's left button closes the screen with a
 * null-target response.
 */
package com.huawei.onebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.constant.IntentConstant;
import com.huawei.onebox.constant.MessageCode;
import com.huawei.onebox.constant.UiConstant;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.newfragment.argument.TeamListActionArgs;
import com.huawei.onebox.view.resolve.TeamListResolve;

public class TeamFolderBrowserActivity extends BaseTitleActivity {
    PullToRefreshListView dataShowView = null;

    TeamListResolve  displayResolve = null;

    String currentFolderId= "";

    /**
     * The launching intent; it is also the data passed to setResult, so the caller gets its own
     * extras back together with the result code.
     */
    Intent intent = null;

    /**
     * Taken from the caller's "intent_search_teamspace_data" extra, or empty when absent. It is
     * reused for every opened space, so each selection overwrites the keys written by the one
     * before it.
     */
    Bundle bundle = null;

    FileFolderInfo srcObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target_team_browser);

        switchTypeFive();
        currentTitle.setText(R.string.team_space);

        dataShowView = (PullToRefreshListView)findViewById(R.id.file_action_content_list);

        intent = getIntent();
        if(null != intent)
        {
            bundle = intent.getBundleExtra("intent_search_teamspace_data");
        }
        if (null == bundle)
        {
            bundle = new Bundle();
        }

        // Only openTeamspace is overridden; listing and binding stay with TeamListResolve.
        displayResolve = new TeamListResolve(this,new TeamListActionArgs()){

            @Override
            public void openTeamspace(TeamSpaceInfo item) {
                Intent intent = new Intent(context, TargetFolderBrowserActivity.class);
                // The chosen space's name and id are stored under the keys the target browser
                // receives, and 19 is stored under intent_comefrom_request.
                TeamFolderBrowserActivity.this.bundle.putString("intent_title_name", item.getName());
                TeamFolderBrowserActivity.this.bundle.putString("intent_target_resource_owjer", item.getTeamSpaceId());
                TeamFolderBrowserActivity.this.bundle.putInt("intent_comefrom_request", 19);
                intent.putExtra("intent_search_target_data", TeamFolderBrowserActivity.this.bundle);
                // The reply arrives in onActivityResult under INTENT_REQUEST_COPY_TEAM_TARGET.
                TeamFolderBrowserActivity.this.startActivityForResult(intent, IntentConstant.INTENT_REQUEST_COPY_TEAM_TARGET);
            }
        };
        displayResolve.initComponent(dataShowView);
        displayResolve.binddingAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ensures setResult below always gets a non-null data intent.
        if (null == this.intent) {
            intent = new Intent();
        }
        // Only these five result codes from request INTENT_REQUEST_COPY_TEAM_TARGET close this
        // screen, each passed on unchanged. Any other code leaves the list open.
        switch (requestCode) {
            case IntentConstant.INTENT_REQUEST_COPY_TEAM_TARGET:
                switch(resultCode){
                    case MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS:
                        setResult(MessageCode.TRANSFER_TO_MY_TEAM_SUCCESS, intent);
                        finish();
                        break;
                    case UiConstant.SHARE_ACTION_SAVE_CANCEL:
                        setResult(UiConstant.SHARE_ACTION_SAVE_CANCEL, intent);
                        finish();
                        break;
                    case UiConstant.NODES_ACTION_COPY_ALL_SUCCESS:
                        setResult(UiConstant.NODES_ACTION_COPY_ALL_SUCCESS, intent);
                        finish();
                        break;
                    case UiConstant.NODES_ACTION_COPY_SOME_SUCCESS:
                        setResult(UiConstant.NODES_ACTION_COPY_SOME_SUCCESS, intent);
                        finish();
                        break;
                    case UiConstant.NODES_ACTION_COPY_TEMA_CANCEL:
                        setResult(UiConstant.NODES_ACTION_COPY_TEMA_CANCEL, intent);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
                default:break;
        }
        // The base class is called for every request code, including those that finished this
        // screen.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onLeftClicked(View v) {
        // Leaving through the title's left button always returns INTENT_RESPONSE_SEARCH_TARGET_NULL.
        setResult(IntentConstant.INTENT_RESPONSE_SEARCH_TARGET_NULL,intent);
        finish();
    }

    /**
     * Public so other code can replace the title, which onCreate sets to the team-space string.
     */
    public void setTitleText(String str){
        currentTitle.setText(str);
    }

}
