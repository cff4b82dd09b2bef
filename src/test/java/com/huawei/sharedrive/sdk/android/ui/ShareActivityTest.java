/*
 * Checks the V1 share screen from both sides of a share, plus its link buttons and the user search
 * screen it opens. alice uploads photo.png through the server, and her screen adds a share for
 * user test three times. The first share is removed by removing the user, the second by cancelling
 * the share, and the third is left for a second screen, logged in as test, to reject. After each
 * removal the server's share list must be empty. The owner screen then makes a link and a
 * thumbnail address. Finally ListADUserActivity is built from the intent it started and searched
 * twice.
 */
package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.huawei.sharedrive.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer.Node;

/**
 * The V1 share screen: share the first file with the user "test", list, remove and cancel shares,
 * reject a share as its receiver, the file's link and its thumbnail, and the directory search it
 * opens (ListADUserActivity).
 */
public class ShareActivityTest extends DemoTestBase {

    @Test
    public void v1ShareAndLinkJobs() throws Exception {
        Node photo = upload(login("alice", "alice123"), "photo.png", png());
        ShareActivity owner = start(ShareActivity.class);
        configure(owner, "alice", "alice123");
        run(owner, R.id.btn_login, R.id.tv_server_info, "UserResponseV2@");
        // The listing must come first because the share buttons act on the first file listed.
        run(owner, R.id.btn_listSubFolder, R.id.tv_server_info, "FolderListResponse@");
        run(owner, R.id.btn_add_shared_user, R.id.tv_server_info, "INodeShare@");
        // Share records are maps whose sharedUserId is a Number, so it is turned into a long
        // before it is compared with user test's id.
        assertEquals(server.userId("test"), ((Number) server.shares().get(0).get("sharedUserId")).longValue());
        run(owner, R.id.btn_list_shared_user, R.id.tv_server_info, "INodeShare@");
        run(owner, R.id.btn_delete_shared_user, R.id.tv_server_info, "Cancel Test User share");
        assertTrue(server.shares().isEmpty());
        // The share is added again so that "cancel share" has one to remove. The message carries
        // the photo's id.
        run(owner, R.id.btn_add_shared_user, R.id.tv_server_info, "INodeShare@");
        run(owner, R.id.btn_cancel_share, R.id.tv_server_info, "Cancel share " + photo.getId());
        assertTrue(server.shares().isEmpty());
        // A third share is added and kept on purpose, so that the receiver below has one to
        // reject.
        run(owner, R.id.btn_add_shared_user, R.id.tv_server_info, "INodeShare@");

        // A separate screen instance logs in as test. The owner screen stays logged in and is used
        // again for the link steps.
        ShareActivity receiver = start(ShareActivity.class);
        configure(receiver, "test", "test123");
        run(receiver, R.id.btn_login, R.id.tv_server_info, "UserResponseV2@");
        run(receiver, R.id.btn_listShareResource, R.id.tv_server_info, "ShareResource@");
        // The receiver's rejection message names the photo's id and leaves no share on the server.
        run(receiver, R.id.btn_reject_share, R.id.tv_server_info, "Exit share res " + photo.getId());
        assertTrue(server.shares().isEmpty());

        run(owner, R.id.btn_create_link, R.id.tv_server_info, "linkinfo");
        // The new link's nodeId must be the photo's id.
        assertEquals(photo.getId(), ((Number) server.links().get(0).get("nodeId")).longValue());
        run(owner, R.id.btn_get_force_link, R.id.tv_server_info, "/api/v2/thumbnails/");

        click(owner, R.id.btn_list_ad_user);
        // Robolectric records the intent the click started without opening the screen. It is taken
        // here and passed to buildActivity, and setup() brings that activity up to the resumed
        // state with that intent.
        Intent search = shadowOf(owner).getNextStartedActivity();
        ListADUserActivity users = Robolectric.buildActivity(ListADUserActivity.class, search).setup().get();
        ((EditText) users.findViewById(R.id.et_keyword)).setText("bob");
        click(users, R.id.btn_search);
        final ListView list = (ListView) users.findViewById(R.id.content);
        // The search result arrives later, so the adapter count is polled. "bob" matches one user,
        // whose entry is the display name "Bob Jones".
        assertTrue(await(() -> list.getAdapter().getCount() == 1));
        assertEquals("Bob Jones", list.getAdapter().getItem(0));
        ((EditText) users.findViewById(R.id.et_keyword)).setText("nobody");
        click(users, R.id.btn_search);
        // The same ListView is reused, and a keyword that matches no one empties it.
        assertTrue(await(() -> list.getAdapter().getCount() == 0));
    }
}
