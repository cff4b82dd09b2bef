/*
 * Checks the V2 folder screen against the server's node tree for user alice. Three folders are
 * made straight through the server before the screen opens, then the screen's buttons are pressed
 * one after another. Each run step names a button, the result view tv_content and text the result
 * must hold. Server checks between steps follow one folder from creation through rename, copy and
 * move into folder 7, and then one deletion.
 */
package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.model.response.UserResponse;

import org.junit.Test;

/** The V2 folder screen (also MainActivity's FolderActivity): create, read, rename, copy, move, delete, list, search. */
public class FolderActivityV2Test extends DemoTestBase {

    @Test
    public void folderJobs() throws Exception {
        // alice's id is read before the screen starts so that nodes can be looked up on the server
        // by owner.
        long alice = server.userId("alice");
        UserResponse user = login("alice", "alice123");
        // The creation order of these three folders decides which id each one gets, so "target"
        // must be the third one made.
        folder(user, "Koala");
        folder(user, "other");
        // the screen copies and moves into the fixed folder id 7: the stand-in's third node
        assertEquals(7, folder(user, "target"));
        FolderActivityV2 screen = start(FolderActivity.class);
        configure(screen, "alice", "alice123");
        run(screen, "Log in", R.id.tv_content, "UserResponseV2@");
        run(screen, "Get UAM address", R.id.tv_content, "/uam");
        run(screen, "Get UFM address", R.id.tv_content, "/ufm");
        run(screen, "Create folder", R.id.tv_content, "FolderResponse@");
        // "Create folder" makes a folder named testfolder001 under alice.
        assertNotNull(server.findNode(alice, "testfolder001"));
        run(screen, "Folder info", R.id.tv_content, "FolderResponse@");
        run(screen, "Rename folder", R.id.tv_content, "FolderResponse@");
        run(screen, "Copy folder", R.id.tv_content, "FolderResponse@");
        run(screen, "Move folder", R.id.tv_content, "FolderResponse@");
        // After the copy and the move, folder 7 holds two entries, and the renamed folder is one
        // of them.
        assertEquals(2, server.children(alice, 7).size());
        assertEquals(7, server.findNode(alice, "rename").getParentId());
        // Delete answers with the status text 200 rather than a response object.
        run(screen, "Delete folder", R.id.tv_content, "200");
        // The deletion removes one of the two entries under folder 7 and leaves one.
        assertEquals(1, server.children(alice, 7).size());
        run(screen, "List folder", R.id.tv_content, "FolderListResponseV2@");
        run(screen, "Search", R.id.tv_content, "FolderListResponseV2@");
    }
}
