package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.huawei.onebox.util.DirectoryUtil;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The recipient's side of sharing: alice shares through the server
 * stand-in's HTTP API, and bob or carol sees it under the Share tab.
 */
public class SharedWithMeTest extends ShareTestBase {

    @Test
    public void sharedWithMeListRefreshesAndSortsByName() throws Exception {
        sharedFile("alice", "beta.txt", "carol");
        sharedFile("alice", "alpha.txt", "carol");
        MainFrameActivity main = shareTab("carol", "carol123");
        // Waiting for beta.txt shows the first load is done, so gamma.txt, shared afterwards, can
        // only appear through the pull-down refresh.
        waitForRow(main, "beta.txt");
        sharedFile("alice", "gamma.txt", "carol");
        pullDown(find(main.getWindow().getDecorView(), PullToRefreshListView.class));
        // The rows' positions, taken in name order, must already be ascending; for example, alpha
        // at 0, beta at 1 and gamma at 2 give [0, 1, 2], which equals its sorted copy.
        assertEquals(sorted(positions(main, "alpha.txt", "beta.txt", "gamma.txt")),
                positions(main, "alpha.txt", "beta.txt", "gamma.txt"));

        // Tapping the name column's title reverses the order, so the positions of gamma, beta and
        // alpha, in that order, must now be ascending.
        titleMenu(main, R.id.adapter_share_view_title_menu_container3);
        assertEquals(sorted(positions(main, "gamma.txt", "beta.txt", "alpha.txt")),
                positions(main, "gamma.txt", "beta.txt", "alpha.txt"));
        // The sort choice is saved under SHARE_RECIVE_FILENAME_SORT; the test pins the value
        // stored after the toggle.
        assertEquals(0x1001, settings().getInt("SHARE_RECIVE_FILENAME_SORT", 0));
    }

    @Test
    public void browseInsideSharedFolder() throws Exception {
        String alice = token("alice", "alice123");
        long owner = server.userId("alice");
        long top = folder(alice, owner, 0, "Team notes");
        long inside = upload(alice, owner, top, "inside.txt", "in".getBytes());
        // Only the top folder is shared; deeper and deep.txt are reached by opening folders inside
        // it.
        upload(alice, owner, folder(alice, owner, top, "deeper"), "deep.txt", "deep".getBytes());
        share(alice, owner, top, "bob");

        MainFrameActivity main = shareTab("bob", "bob123");
        clickRow(main, "Team notes");
        waitForRow(main, "inside.txt");
        clickRow(main, "deeper");
        waitForRow(main, "deep.txt");
        // The title's return button goes up one level, back to Team notes, where inside.txt is
        // listed.
        click(main, R.id.file_action_title_return_Rl);
        clickRow(main, "inside.txt");
        awaitActivity(FileDownloadActivity.class);
        awaitActivity(ViewActivity.class);
        // The download is stored at a path built from the owner's id, the node id and the name,
        // and it holds the uploaded bytes.
        assertEquals("in", read(DirectoryUtil.generateShareDownloadPath(app, owner, inside, "inside.txt")));
    }

    @Test
    public void openSharedFile() throws Exception {
        long file = sharedFile("alice", "readme.txt", "bob");
        MainFrameActivity main = shareTab("bob", "bob123");
        clickRow(main, "readme.txt");
        awaitActivity(FileDownloadActivity.class);
        awaitActivity(ViewActivity.class);
        // sharedFile uses the file name as its content, so the downloaded text equals the name.
        assertEquals("readme.txt", read(DirectoryUtil.generateShareDownloadPath(app, server.userId("alice"), file, "readme.txt")));
    }

    @Test
    public void saveSharedFileToMyCloud() throws Exception {
        sharedFile("alice", "keep.txt", "bob");
        MainFrameActivity main = shareTab("bob", "bob123");
        moreAction(main, "keep.txt", R.id.adapter_view_shareitem_window_more_save);
        TargetFolderBrowserActivity target = awaitActivity(TargetFolderBrowserActivity.class);
        // The right title button confirms the folder the target browser shows first, and the copy
        // is then made into bob's files.
        click(target, R.id.action_title_right_button);
        waitUntil("the copy", target::isFinishing);
        StubServer.Node copy = server.findNode(server.userId("bob"), "keep.txt");
        assertEquals("keep.txt", new String(server.content(copy)));
        // The success toast appears only after the browser's result is handed back and the main
        // screen resumes.
        returnTo(main, target);
        assertEquals(app.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveShare() throws Exception {
        long file = sharedFile("alice", "leave.txt", "bob");
        MainFrameActivity main = shareTab("bob", "bob123");
        moreAction(main, "leave.txt", R.id.adapter_view_shareitem_window_more_exitshare);
        awaitDialog(R.id.dialog_add_file_ok_bt).findViewById(R.id.dialog_add_file_ok_bt).performClick();
        waitUntil("the row gone", () -> row(main, "leave.txt") == null);
        assertTrue(recipients(file).isEmpty());
    }

    @Test
    public void newShareShowsBadge() throws Exception {
        MainFrameActivity main = signIn("test", "test123");
        View badge = main.findViewById(R.id.have_new_share);
        // The badge state is only checked once the first scan has broadcast that it found nothing
        // new.
        waitUntil("the first scan", () -> broadcast("com.huawei.shareship.find.no.new"));
        assertEquals(View.GONE, badge.getVisibility());
        sharedFile("alice", "fresh.txt", "test");
        // the scan repeats two minutes after the last one
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        waitUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
    }

    private boolean broadcast(String action) {
        // Every broadcast sent so far is searched, not only the last one.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()));
    }

    private MainFrameActivity shareTab(String user, String password) {
        MainFrameActivity main = signIn(user, password);
        click(main, R.id.frame_action_share);
        return main;
    }

    private static java.util.List<Integer> sorted(java.util.List<Integer> list) {
        // Sorting a copy leaves the list passed in untouched for comparison.
        java.util.List<Integer> copy = new java.util.ArrayList<>(list);
        java.util.Collections.sort(copy);
        return copy;
    }
}
