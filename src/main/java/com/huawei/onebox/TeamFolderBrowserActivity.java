package com.huawei.onebox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.newfragment.argument.TeamListActionArgs;
import com.huawei.onebox.view.resolve.TeamListResolve;

/**
 * Lists team spaces. Choosing one opens TargetFolderBrowserActivity with request 116. Certain
 * result codes from that screen are passed straight up to this screen's caller.
 */
public class TeamFolderBrowserActivity extends BaseTitleActivity {
    PullToRefreshListView dataShowView = null;

    TeamListResolve  displayResolve = null;

    String currentFolderId= "";

    Intent intent = null;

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
        // After this point the bundle is never null. Each tap below adds the chosen space's values
        // to this same bundle and sends it on.
        if (null == bundle)
        {
            bundle = new Bundle();
        }

        displayResolve = new TeamListResolve(this,new TeamListActionArgs()){

            @Override
            public void openTeamspace(TeamSpaceInfo item) {
                Intent intent = new Intent(context, TargetFolderBrowserActivity.class);
                // The shared bundle is changed in place. Each tap overwrites the title, owner and
                // comefrom keys with the latest team space.
                TeamFolderBrowserActivity.this.bundle.putString("intent_title_name", item.getName());
                TeamFolderBrowserActivity.this.bundle.putString("intent_target_resource_owjer", item.getTeamSpaceId());
                TeamFolderBrowserActivity.this.bundle.putInt("intent_comefrom_request", 19);
                intent.putExtra("intent_search_target_data", TeamFolderBrowserActivity.this.bundle);
                TeamFolderBrowserActivity.this.startActivityForResult(intent, 116);
            }
        };
        displayResolve.initComponent(dataShowView);
        displayResolve.binddingAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The launching intent, not the returned data, is what gets handed back to this screen's
        // caller.
        if (null == this.intent) {
            intent = new Intent();
        }
        // Only these five result codes from request 116 close this screen, each passed on
        // unchanged. Any other code leaves the list open.
        switch (requestCode) {
            case 116:
                switch(resultCode){
                    case 20511:
                        setResult(20511, intent);
                        finish();
                        break;
                    case 400008:
                        setResult(400008, intent);
                        finish();
                        break;
                    case 410007:
                        setResult(410007, intent);
                        finish();
                        break;
                    case 410009:
                        setResult(410009, intent);
                        finish();
                        break;
                    case 410010:
                        setResult(410010, intent);
                        finish();
                        break;
                    default:
                        break;
                }
                break;
                default:break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onLeftClicked(View v) {
        // Leaving through the title's left button always returns 114.
        setResult(114,intent);
        finish();
    }

    public void setTitleText(String str){
        currentTitle.setText(str);
    }

}
