/*
 * Shows one team space's name, member limit, member count, storage quota and used storage. The
 * data comes from a TeamSpaceInfo passed as the serializable extra "data", and the back area
 * closes the screen. A value of -1 for the member limit or the quota is shown as the unlimited
 * string.
 */
package com.huawei.onebox;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.util.PublicTools;

/** 团队空间详情界面 */
public class TeamSpaceDetailsActivity extends Activity {
    private TextView tv_team_space_name;
    private TextView tv_maximum_members;
    private TextView tv_members_count;
    private TextView tv_maximum_capacity;
    private TextView tv_used_capacity;
    private View back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_team_space_details);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.ll_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamSpaceDetailsActivity.this.finish();
            }
        });

        tv_team_space_name = (TextView) findViewById(R.id.tv_team_space_name);
        tv_maximum_members = (TextView) findViewById(R.id.tv_maximum_members);
        tv_members_count = (TextView) findViewById(R.id.tv_members_count);
        tv_maximum_capacity = (TextView) findViewById(R.id.tv_maximum_capacity);
        tv_used_capacity = (TextView) findViewById(R.id.tv_used_capacity);
        // The caller must supply this extra; without it the next line fails on a null object.
        TeamSpaceInfo teamSpaceInfo = (TeamSpaceInfo) getIntent().getSerializableExtra("data");
        tv_team_space_name.setText(teamSpaceInfo.getName());
        // Example: a limit of -1 shows the unlimited text; a limit of 20 shows "20".
        if (teamSpaceInfo.getMaxMembers() == -1) {
            tv_maximum_members.setText(getResources().getText(
                    R.string.unlimited));
        } else {
            tv_maximum_members.setText(String.valueOf(teamSpaceInfo
                    .getMaxMembers()));
        }
        tv_members_count.setText(String
                .valueOf(teamSpaceInfo.getCurNumbers()));

        // The quota uses the same -1 rule. Other values are formatted by
        // PublicTools.formatFileLength into a readable size.
        if (teamSpaceInfo.getSpaceQuota() == -1L) {
            tv_maximum_capacity.setText(getResources().getText(
                    R.string.unlimited));
        } else {
            tv_maximum_capacity.setText(PublicTools
                    .formatFileLength(Long.valueOf(teamSpaceInfo.getSpaceQuota())));
        }
        // Used space is always formatted and has no unlimited case.
        tv_used_capacity.setText(PublicTools
                .formatFileLength(Long.valueOf(teamSpaceInfo.getSpaceUsed())));
    }
}
