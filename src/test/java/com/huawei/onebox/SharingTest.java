package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;


/**
 * Sharing with users (jobs 32-44): alice shares, bob sees it. The other side's data is set up
 * through the server stand-in's HTTP API.
 */
public class SharingTest extends ShareTestBase {

    @Test
    public void shareScreenListsRecipients() throws Exception {
        sharedFile("plan.txt", "bob", "carol");
        ActionShareActivity screen = shareScreen("plan.txt", 2);
        assertTrue(listed(screen, R.id.share_friends_info).toString(),
                listed(screen, R.id.share_friends_info).get(0).contains("Bob Jones"));
    }

    @Test
    public void addRecipientFromDirectoryWithMessage() throws Exception {
        long owner = server.userId("alice");
        long file = upload(token("alice", "alice123"), owner, 0, "report.txt", "report".getBytes());

        MainFrameActivity main = signIn("alice", "alice123");
        ActionShareActivity screen = openFromMore(main, "report.txt", R.id.adapter_view_item_window_more_share,
                ActionShareActivity.class);
        click(screen, R.id.action_title_right_button);
        ActionSearchShareFriendsActivity search = awaitActivity(ActionSearchShareFriendsActivity.class);
        type(search, R.id.share_file_search_edittext, "bob");
        clickRow(search, "Bob Jones(bob)");
        click(search, R.id.share_file_search_go_button);
        Dialog message = awaitDialog(R.id.share_file_message_edittext);
        ((TextView) message.findViewById(R.id.share_file_message_edittext)).setText("Please read");
        message.findViewById(R.id.dialog_message_ok_bt).performClick();
        waitUntil("the search screen to close", search::isFinishing);

        assertEquals(List.of(server.userId("bob")), recipients(file));
        assertEquals("Please read", server.mailMessage(owner, file, "share"));
        Map<String, Object> mail = server.mails().get(0);
        assertEquals("share", mail.get("type"));
        assertEquals(List.of("bob@example.com"), mail.get("mailTo"));
        returnTo(screen, search);
        waitUntil("bob listed", () -> listed(screen, R.id.share_friends_info).size() == 1);
    }

    @Test
    public void removeOneRecipient() throws Exception {
        long file = sharedFile("minutes.txt", "bob", "carol");
        ActionShareActivity screen = shareScreen("minutes.txt", 2);
        View bob = waitForRow(screen, "Bob Jones");
        bob.findViewById(R.id.shared_friends_delete).performClick();
        waitUntil("bob removed", () -> listed(screen, R.id.share_friends_info).size() == 1);
        assertEquals(List.of(server.userId("carol")), recipients(file));
    }

    @Test
    public void cancelAllShares() throws Exception {
        long file = sharedFile("budget.txt", "bob", "carol");
        ActionShareActivity screen = shareScreen("budget.txt", 2);
        click(screen, R.id.share_friends_clean_all);
        awaitDialog(R.id.dialog_add_file_ok_bt).findViewById(R.id.dialog_add_file_ok_bt).performClick();
        waitUntil("list emptied", () -> listed(screen, R.id.share_friends_info).isEmpty());
        assertTrue(recipients(file).isEmpty());
    }

    /** A file of alice's, shared with the users named. */
    private long sharedFile(String name, String... to) throws Exception {
        String alice = token("alice", "alice123");
        long file = upload(alice, server.userId("alice"), 0, name, name.getBytes());
        for (String user : to) {
            share(alice, server.userId("alice"), file, user);
        }
        return file;
    }

    /** Alice signs in and opens the share screen of an item from its row in My files. */
    private ActionShareActivity shareScreen(String name, int recipients) {
        MainFrameActivity main = signIn("alice", "alice123");
        ActionShareActivity screen = openFromMore(main, name, R.id.adapter_view_item_window_more_share,
                ActionShareActivity.class);
        waitUntil(recipients + " recipients", () -> listed(screen, R.id.share_friends_info).size() == recipients);
        return screen;
    }
}
