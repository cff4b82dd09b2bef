/*
 * Checks the V1 file screen by button id, reading results from tv_server_info. A folder "dest" is
 * made for alice and test.txt is written to external storage before the screen opens. The steps
 * then run in order: login, two uploads, listing, file calls, copy, rename, move, metadata and
 * delete. Most steps act on a file left by an earlier one. The count of entries in dest tracks the
 * copy, move and delete: 1, then 2, then 1.
 */
package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.huawei.sharedrive.R;

import java.io.File;

import org.junit.Test;

/** The V1 file screen: log in, upload, list, read, download, copy, rename, move, metadata, delete. */
public class SSFActivityTest extends DemoTestBase {

    @Test
    public void v1FileJobs() throws Exception {
        long alice = server.userId("alice");
        // Only the folder's id is kept, for counting its entries later.
        long dest = folder(login("alice", "alice123"), "dest");
        // The file written here is what the smart upload sends, and its text is compared on the
        // server afterwards.
        external("test.txt", "some text to upload");
        SSFActivity screen = start(SSFActivity.class);
        configure(screen, "alice", "alice123");
        run(screen, R.id.btn_login, R.id.tv_server_info, "UserResponse@");
        run(screen, R.id.btn_file_upload_smart, R.id.tv_server_info, "upload success");
        // The uploaded node's bytes are decoded as UTF-8 and must equal the text written above.
        assertEquals("some text to upload", new String(server.content(server.findNode(alice, "test.txt")), "UTF-8"));
        run(screen, R.id.btn_stream_upload_smart, R.id.tv_server_info, "upload success");
        assertNotNull(server.findNode(alice, "test.rar"));

        // The listing comes before the file calls that follow, which act on a listed file.
        run(screen, R.id.btn_listSubFolder, R.id.tv_server_info, "FolderListResponse@");
        run(screen, R.id.btn_file_info, R.id.tv_server_info, "FileInfoResponse@");
        run(screen, R.id.btn_file_versions_info, R.id.tv_server_info, "FileVersionsInfoListResponse");
        run(screen, R.id.btn_downloadFile, R.id.tv_server_info, "download:100%");
        run(screen, R.id.btn_copyFile, R.id.tv_server_info, "FileInfoResponse@");
        // The copy lands in dest, so it now holds one entry.
        assertEquals(1, server.children(alice, dest).size());
        run(screen, R.id.btn_file_rename, R.id.tv_server_info, "FileInfoResponse@");
        // The rename is found among the root's entries (parent 0) by the name ending in
        // tesetrename.txt, spelled as the screen writes it.
        assertTrue(server.children(alice, 0).stream().anyMatch(n -> n.getName().endsWith("tesetrename.txt")));
        // Move reports the status 200 and puts a second entry into dest.
        run(screen, R.id.btn_moveFile, R.id.tv_server_info, "200");
        assertEquals(2, server.children(alice, dest).size());
        final File metadata = new File(Environment.getExternalStorageDirectory(), "FolderMetadata.db");
        // This button's result is checked through the FolderMetadata.db file it writes, not
        // through the result text, so the test clicks and then polls the file's size.
        click(screen, R.id.btn_getMetadata);
        assertTrue(await(() -> metadata.length() > 0));
        run(screen, R.id.btn_getChangeMetadata, R.id.tv_server_info, "FilesINode");
        run(screen, R.id.btn_deleteFile, R.id.tv_server_info, "200");
        // Delete takes one entry out of dest, leaving one.
        assertEquals(1, server.children(alice, dest).size());
    }
}
