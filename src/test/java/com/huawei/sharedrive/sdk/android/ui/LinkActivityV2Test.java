/*
 * Checks the V2 link screen. alice's photo.png is uploaded through the server first, so the
 * screen's folder listing has a file to act on. The screen then logs in, fetches both service
 * addresses, lists, and makes a link, which is checked against the link the server recorded. Last
 * come the thumbnail address and a thumbnail download to external storage.
 */
package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.huawei.sharedrive.R;

import java.io.File;

import org.junit.Test;

import stubserver.StubServer.Node;

/** The V2 link screen: a link on the first file listed, its thumbnail address, the file's thumbnail. */
public class LinkActivityV2Test extends DemoTestBase {

    @Test
    public void v2LinkJobs() throws Exception {
        Node photo = upload(login("alice", "alice123"), "photo.png", png());
        LinkActivityV2 screen = start(LinkActivityV2.class);
        configure(screen, "alice", "alice123");
        run(screen, "Log in", R.id.tv_content, "UserResponseV2@");
        run(screen, "Get UAM address", R.id.tv_content, "/uam");
        run(screen, "Get UFM address", R.id.tv_content, "/ufm");
        // The listing must come before "Create link", because the link goes on the first file this
        // listing returns.
        run(screen, "List folder", R.id.tv_content, "FolderListResponseV2@");
        run(screen, "Create link", R.id.tv_content, "LinkInfoV2@");
        // Each recorded link is a map whose nodeId is a Number, so it is turned into a long before
        // it is compared with the uploaded node's id.
        assertEquals(photo.getId(), ((Number) server.links().get(0).get("nodeId")).longValue());
        run(screen, "Get thumbnail address", R.id.tv_content, "/api/v2/thumbnails/");
        // The target file is fixed before the click so that the polled condition below can check
        // it.
        final File thumb = new File(Environment.getExternalStorageDirectory(), "1.jpg");
        run(screen, "Download thumbnail", R.id.tv_content, "getImageThum successed");
        // The file may still be empty when the success text shows, so its size is polled until it
        // is above zero.
        assertTrue(await(() -> thumb.length() > 0));
    }
}
