package com.huawei.sharedrive.sdk.android.ui;

import com.huawei.sharedrive.R;

import org.junit.Test;

/**
 * The team space screen. It takes its service addresses from the server address saved by a
 * demo screen's server dialog when it opens, so it is opened a second time after the first
 * dialog.
 */
public class TeamActivityTest extends DemoTestBase {

    @Test
    public void myTeamSpaces() {
        configure(start(TeamActivity.class), "alice", "alice123");
        TeamActivity screen = start(TeamActivity.class);
        configure(screen, "alice", "alice123");
        run(screen, "Log in", R.id.tv_content, "UserResponseV2@");
        run(screen, R.id.myteamspacelist_btn, R.id.tv_content, "TeamSpaceMemberListResourse@");
    }
}
