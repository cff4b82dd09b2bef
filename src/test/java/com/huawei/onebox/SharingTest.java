package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The owner's side of sharing with users: the share screen of an item, and
 * the My shares tab. The other side's data is set up through the server stand-in's HTTP API.
 */
public class SharingTest extends ShareTestBase {

    @Test
    public void shareScreenListsRecipients() throws Exception {
        sharedFile("alice", "plan.txt", "bob", "carol");
        ActionShareActivity screen = shareScreen("plan.txt", 2);
        // The rows themselves are the failure message, and the first row must carry bob's display
        // name.
        assertTrue(listed(screen, R.id.share_friends_info).toString(),
                listed(screen, R.id.share_friends_info).get(0).contains("Bob Jones"));
    }

    @Test
    public void addRecipientFromDirectoryWithMessage() throws Exception {
        long owner = server.userId("alice");
        // With no users named, sharedFile only uploads, so the file starts with no recipients.
        long file = sharedFile("alice", "report.txt");
        MainFrameActivity main = signIn("alice", "alice123");
        ActionShareActivity screen = openFromMore(main, "report.txt", R.id.adapter_view_item_window_more_share,
                ActionShareActivity.class);
        // The right title button opens the user search screen.
        click(screen, R.id.action_title_right_button);
        ActionSearchShareFriendsActivity search = awaitActivity(ActionSearchShareFriendsActivity.class);
        // The query bob finds the directory row Bob Jones(bob), and the message goes with the
        // share.
        sendFromSearch(search, "bob", "Bob Jones(bob)", "Please read");

        assertEquals(List.of(server.userId("bob")), recipients(file));
        assertEquals("Please read", server.mailMessage(owner, file, "share"));
        Map<String, Object> mail = server.mails().get(server.mails().size() - 1);
        assertEquals("share", mail.get("type"));
        // The latest mail is of type share and is addressed only to bob's address.
        assertEquals(List.of("bob@example.com"), mail.get("mailTo"));
        // Resuming the share screen makes it load the recipient list again, which now has bob
        // alone.
        returnTo(screen, search);
        waitUntil("bob listed", () -> listed(screen, R.id.share_friends_info).size() == 1);
    }

    @Test
    public void removeOneRecipient() throws Exception {
        long file = sharedFile("alice", "minutes.txt", "bob", "carol");
        ActionShareActivity screen = shareScreen("minutes.txt", 2);
        View bob = waitForRow(screen, "Bob Jones");
        // Each row has its own delete button; pressing bob's must leave carol as the only
        // recipient.
        bob.findViewById(R.id.shared_friends_delete).performClick();
        waitUntil("bob removed", () -> listed(screen, R.id.share_friends_info).size() == 1);
        assertEquals(List.of(server.userId("carol")), recipients(file));
    }

    @Test
    public void cancelAllShares() throws Exception {
        long file = sharedFile("alice", "budget.txt", "bob", "carol");
        ActionShareActivity screen = shareScreen("budget.txt", 2);
        click(screen, R.id.share_friends_clean_all);
        awaitDialog(R.id.dialog_add_file_ok_bt).findViewById(R.id.dialog_add_file_ok_bt).performClick();
        waitUntil("list emptied", () -> listed(screen, R.id.share_friends_info).isEmpty());
        assertTrue(recipients(file).isEmpty());
    }

    @Test
    public void mySharesListsWhatIShared() throws Exception {
        MainFrameActivity main = myShares("shared-by-me.txt", "bob");
        clickRow(main, "shared-by-me.txt");
        awaitActivity(FileDownloadActivity.class);
        awaitActivity(ViewActivity.class);
    }

    @Test
    public void cancelMyShare() throws Exception {
        MainFrameActivity main = myShares("withdrawn.txt", "bob", "carol");
        long file = server.findNode(server.userId("test"), "withdrawn.txt").getId();
        moreAction(main, "withdrawn.txt", R.id.adapter_view_myshareitem_window_more_cancelshare);
        awaitDialog(R.id.dialog_add_file_ok_bt).findViewById(R.id.dialog_add_file_ok_bt).performClick();
        waitUntil("the row gone", () -> row(main, "withdrawn.txt") == null);
        assertTrue(recipients(file).isEmpty());
    }

    @Test
    public void viewMyShareDetails() throws Exception {
        MainFrameActivity main = myShares("details.txt", "carol");
        ActionShareActivity screen = openFromMore(main, "details.txt",
                R.id.adapter_view_myshareitem_window_more_viewshare, ActionShareActivity.class);
        waitUntil("carol listed", () -> listed(screen, R.id.share_friends_info).size() == 1);
        assertTrue(listed(screen, R.id.share_friends_info).get(0).contains("Carol White"));
    }

    /** The user "test" shares, signs in and opens the My shares tab. */
    private MainFrameActivity myShares(String name, String... to) throws Exception {
        sharedFile("test", name, to);
        MainFrameActivity main = signIn("test", "test123");
        click(main, R.id.frame_action_share);
        click(main, R.id.action_right_rl);
        waitForRow(main, name);
        return main;
    }

    /** Alice signs in and opens the share screen of an item from its row in My files. */
    private ActionShareActivity shareScreen(String name, int recipients) {
        MainFrameActivity main = signIn("alice", "alice123");
        ActionShareActivity screen = openFromMore(main, name, R.id.adapter_view_item_window_more_share,
                ActionShareActivity.class);
        // Waiting for the given number of rows means callers start from a fully loaded recipient
        // list.
        waitUntil(recipients + " recipients", () -> listed(screen, R.id.share_friends_info).size() == recipients);
        return screen;
    }
}
