/*
 * Checks the session screens: V1 logs in as alice and V2 logs in as bob, each on its own screen.
 * V1 logs in, lists regions and gets a token, then logs out. It then shows that a call made with
 * the logged-out session is refused. V2 logs in, reads the UAM address, gets a refresh token and
 * logs out.
 */
package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.sharedrive.R;

import org.junit.Test;

/** The session screens: V1 UserActivity and V2 UserActivityV2. */
public class UserActivitiesTest extends DemoTestBase {

    @Test
    public void v1LoginRegionsTokenAndLogout() {
        UserActivity screen = start(UserActivity.class);
        configure(screen, "alice", "alice123");
        run(screen, "Log in", R.id.tv_content, "UserResponse@");
        run(screen, "List regions", R.id.tv_content, "RegionResponse@");
        run(screen, "Get token", R.id.tv_content, "UserResponse@");
        // run hands back the result text, which for log-out must be exactly 200.
        assertEquals("200", run(screen, "Log out", R.id.tv_content, "200"));
        // the token logged out is refused
        click(screen, "List regions");
        // The refusal does not come back as result text. It is looked for in the log under the tag
        // UserActivity as a 401.
        assertTrue(awaitLog("UserActivity", "401"));
    }

    @Test
    public void v2LoginRefreshAndLogout() {
        UserActivityV2 screen = start(UserActivityV2.class);
        configure(screen, "bob", "bob123");
        run(screen, "Log in", R.id.tv_content, "UserResponseV2@");
        // The UAM address must be the full loopback URL with the server's port.
        run(screen, "Get UAM address", R.id.tv_content, "http://127.0.0.1:" + server.getPort() + "/uam");
        // In V2, "Get token" gives a RefreshToken object, where V1's step above gives a
        // UserResponse.
        run(screen, "Get token", R.id.tv_content, "RefreshToken@");
        assertEquals("200", run(screen, "Log out", R.id.tv_content, "200"));
    }
}
