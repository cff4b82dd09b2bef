/*
 * Checks the V2 file screen by button id, reading results from tv_server_info. Two folders are
 * made for alice through the server first. The second, "copies", is needed because the screen
 * copies into its id. Two files are written to external storage for the uploads. Later steps
 * depend on earlier ones: the file calls act on a listed file, and the metadata check needs the
 * database folder to exist. Worked counts: folder 6 gets 1 entry from the copy, and moveTo goes
 * from 1 entry after the move to 0 after the delete.
 */
package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.model.response.UserResponse;

import java.io.File;

import org.junit.Test;

/** The V2 file screen: log in, service addresses, uploads, then the file calls on the first file listed. */
public class SSFActivityV2Test extends DemoTestBase {

    @Test
    public void v2FileJobs() throws Exception {
        long alice = server.userId("alice");
        UserResponse user = login("alice", "alice123");
        // moveTo must be created before "copies" so that "copies" gets id 6.
        long moveTo = folder(user, "a-moves");
        // the screen copies into the fixed folder id 6: the stand-in's second node
        assertEquals(6, folder(user, "copies"));
        // testUpload.txt is the smart upload's source and safetips.rar the stream upload's source.
        // Each must exist before its button is pressed.
        external("testUpload.txt", "uploaded by the V2 screen");
        external("safetips.rar", "streamed by the V2 screen");
        SSFActivityV2 screen = start(SSFActivityV2.class);
        configure(screen, "alice", "alice123");
        run(screen, R.id.btn_login, R.id.tv_server_info, "UserResponseV2@");
        // The UAM address must be the full loopback URL with the server's port, not just a path
        // ending.
        run(screen, R.id.btn_uam, R.id.tv_server_info, "http://127.0.0.1:" + server.getPort() + "/uam");
        run(screen, R.id.btn_ufm, R.id.tv_server_info, "http://127.0.0.1:" + server.getPort() + "/ufm");
        run(screen, R.id.btn_file_upload_smart, R.id.tv_server_info, "upload success");
        // The server-side bytes, read as UTF-8, must equal the text written to testUpload.txt.
        assertEquals("uploaded by the V2 screen",
                new String(server.content(server.findNode(alice, "testUpload.txt")), "UTF-8"));
        run(screen, R.id.btn_stream_upload_smart, R.id.tv_server_info, "upload success");
        assertNotNull(server.findNode(alice, "safetips.rar"));

        // download before any listing lists first
        run(screen, R.id.btn_downloadFile_v2, R.id.tv_server_info, "download:100%");
        run(screen, R.id.btn_listSubFolder, R.id.tv_server_info, "FolderListResponseV2@");
        run(screen, R.id.btn_file_info, R.id.tv_server_info, "FileInfoResponseV2@");
        run(screen, R.id.btn_file_versions_info, R.id.tv_server_info, "FileVersionsInfoListResponse [");
        run(screen, R.id.btn_copyFile, R.id.tv_server_info, "FileInfoResponseV2@");
        // The copy puts exactly one entry into folder 6.
        assertEquals(1, server.children(alice, 6).size());
        run(screen, R.id.btn_file_rename, R.id.tv_server_info, "FileInfoResponseV2@");
        // The renamed file is found under the root (parent 0) by the suffix tesetrename.txt.
        assertTrue(server.children(alice, 0).stream().anyMatch(n -> n.getName().endsWith("tesetrename.txt")));
        run(screen, R.id.btn_moveFile, R.id.tv_server_info, "200");
        // The move puts the file into moveTo, giving it one entry.
        assertEquals(1, server.children(alice, moveTo).size());
        // This is a folder, not a file: each metadata button adds one database file to it.
        final File metadata = new File(Environment.getExternalStorageDirectory(), "ShareDrive/db");
        click(screen, R.id.btn_getMetadata);
        // list() gives null while the folder does not exist yet, so null is ruled out before the
        // length is read. One file means the first metadata call is done.
        assertTrue(await(() -> metadata.list() != null && metadata.list().length == 1));
        click(screen, R.id.btn_getChangeMetadata);
        // No null check is needed here because the folder was seen to exist above. The
        // change-metadata call raises the count from 1 to 2.
        assertTrue(await(() -> metadata.list().length == 2));
        run(screen, R.id.btn_deleteFile, R.id.tv_server_info, "200");
        // moveTo drops from 1 entry to 0, so the file deleted is the one moved there.
        assertEquals(0, server.children(alice, moveTo).size());
    }
}
