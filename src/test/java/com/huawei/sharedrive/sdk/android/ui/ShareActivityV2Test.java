package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huawei.sharedrive.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StubServer;
import stubserver.StubServer.Node;

/**
 * The V2 share screen: find the directory user "testuser" that the screen looks for, share the
 * first file with that user, list the shares by and to me and the file's share-ships, remove the
 * share.
 */
public class ShareActivityV2Test extends DemoTestBase {

    /** The stand-in's directory also holds the user "testuser" that the screen searches for. */
    @BeforeClass
    public static void startServer() throws Exception {
        File users = File.createTempFile("users", ".txt");
        users.deleteOnExit();
        Files.write(users.toPath(), (new String(Files.readAllBytes(Paths.get("stubs/server/users.txt")),
                StandardCharsets.UTF_8) + "testuser,testuser123,Tess Tuser,tess@example.com\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.users", users.getPath());
        try {
            server = StubServer.start(0);
        } finally {
            System.clearProperty("stubserver.users");
        }
    }

    @Test
    public void v2ShareJobs() throws Exception {
        Node photo = upload(login("alice", "alice123"), "photo.png", png());
        ShareActivityV2 screen = start(ShareActivityV2.class);
        configure(screen, "alice", "alice123");
        run(screen, R.id.btn_login, R.id.tv_server_info, "UserResponseV2@");
        run(screen, R.id.btn_uam, R.id.tv_server_info, "/uam");
        run(screen, R.id.btn_ufm, R.id.tv_server_info, "/ufm");
        run(screen, R.id.btn_listSubFolder, R.id.tv_server_info, "FolderListResponseV2@");
        // the create button stays hidden when the search finds the user
        final View create = screen.findViewById(R.id.btn_createuser);
        click(screen, R.id.btn_listUser);
        assertTrue(await(() -> create.getVisibility() == View.INVISIBLE));
        run(screen, R.id.btn_setShare, R.id.tv_server_info, "200");
        assertEquals(photo.getId(), ((Number) server.shares().get(0).get("nodeId")).longValue());
        assertEquals(server.userId("testuser"), ((Number) server.shares().get(0).get("sharedUserId")).longValue());
        run(screen, R.id.btn_listShareResource, R.id.tv_server_info, "ShareResourceV2@");
        run(screen, R.id.btn_listShareShips, R.id.tv_server_info, "ShareResourceV2@");
        run(screen, R.id.btn_listShareResourceToMe, R.id.tv_server_info, "ShareResourceV2@");
        run(screen, R.id.btn_deleteShare, R.id.tv_server_info, "200");
        assertTrue(server.shares().isEmpty());
    }
}
