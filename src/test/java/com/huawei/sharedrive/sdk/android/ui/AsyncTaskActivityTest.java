/*
 * Drives AsyncTaskActivity through its buttons after seeding alice's root with one file and two
 * folders, waiting each time for the screen's info text. It checks the refusal shown before login
 * and listing, then moves, copies and deletes, comparing the server's child counts after each
 * step.
 */
package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.model.response.UserResponse;

import org.junit.Test;

/**
 * The async task screen: after a V1 login and listing, moves, copies and deletes of the first
 * file and the second folder into the first folder run as server tasks that the screen polls.
 */
public class AsyncTaskActivityTest extends DemoTestBase {

    @Test
    public void asyncTaskJobs() throws Exception {
        long alice = server.userId("alice");
        UserResponse user = login("alice", "alice123");
        upload(user, "note.txt", "a note".getBytes("UTF-8"));
        long first = folder(user, "a");
        folder(user, "b");
        AsyncTaskActivity screen = start(AsyncTaskActivity.class);
        configure(screen, "alice", "alice123");
        // Pressed before login, the screen must refuse with its prompt instead of starting a task.
        run(screen, R.id.btn_deleteFile, R.id.tv_server_info, "Login and list folders first");
        run(screen, R.id.btn_login, R.id.tv_server_info, "UserResponse@");
        run(screen, R.id.btn_listSubFolder, R.id.tv_server_info, "FolderListResponse@");
        run(screen, R.id.btn_move_file, R.id.tv_server_info, "success");
        run(screen, R.id.btn_move_folder, R.id.tv_server_info, "success");
        // After both moves folder a holds the file and folder b, so the root keeps only a.
        assertEquals(2, server.children(alice, first).size());
        assertEquals(1, server.children(alice, 0).size());
        run(screen, R.id.btn_copy_file, R.id.tv_server_info, "success");
        run(screen, R.id.btn_copy_folder, R.id.tv_server_info, "success");
        // Each copy adds one child, so a goes from two to four.
        assertEquals(4, server.children(alice, first).size());
        run(screen, R.id.btn_deleteFile, R.id.tv_server_info, "success");
        assertEquals(3, server.children(alice, first).size());
        run(screen, R.id.btn_deleteFolder, R.id.tv_server_info, "success");
        // Deleting the folder removes a from alice's nodes.
        assertNull(server.findNode(alice, "a"));
    }
}
