/*
 * Tests the link screen of a shared file under Robolectric. Each test creates a file for the user,
 * opens the link screen from the file's row menu in My files, then drives the link list, the edit
 * screen, the delete dialog or the share sheet. It checks the outcome against the server's link
 * records read with linksOf, the app's local file record and what the screens show. link() creates
 * a link straight through the server's REST API so a test can start from an existing link. The id
 * that call returns is also the link code in the /p/ URL that rows are found by. linkScreen signs
 * in again each time and overwrites main, which the reopening test then reuses.
 */
package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.huawei.onebox.database.DAOFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Links of an item: alice opens the link screen of a file from its row in My files.
 */
public class LinksTest extends ShareTestBase {

    /**
     * With no link yet, opening the link screen creates one on the server at once. It also flags
     * the file's local record as shared by link before the user saves anything. Saving then lists
     * the link with the viewer access label.
     */
    @Test
    public void firstLinkIsCreatedAndSaved() throws Exception {
        long file = sharedFile("alice", "link-me.txt");
        ActionLinkActivity links = linkScreen("link-me.txt");
        // No row is tapped: the link screen has no links to list, so it opens the edit screen by
        // itself.
        EditLinkActivity edit = awaitActivity(EditLinkActivity.class);
        // The only link of the file is the one the app created while opening the screen.
        Map<String, Object> link = linksOf(file).get(0);
        // The local record is looked up by owner id and node id, both as strings, in the app's
        // file DAO.
        assertTrue(DAOFactory.instance(app).getFileDao().getFile(String.valueOf(owner()), String.valueOf(file)).isSharelink());

        // The right-hand title button saves the link and closes the edit screen.
        click(edit, R.id.action_title_right_operation);
        returnTo(links, edit);
        // The row is found by the link URL, built from the link's id.
        View row = waitForRow(links, linkUrl((String) link.get("id")));
        assertEquals(app.getString(R.string.viewer), ((TextView) row.findViewById(R.id.accessTextId)).getText().toString());
    }

    @Test
    public void editLinkCodeDatesAndRights() throws Exception {
        long file = sharedFile("alice", "edit-me.txt");
        String code = link(file);
        ActionLinkActivity links = linkScreen("edit-me.txt");
        waitForRow(links, linkUrl(code)).findViewById(R.id.linkEditImg).performClick();
        EditLinkActivity edit = awaitActivity(EditLinkActivity.class);

        // The access code field takes input only after its switch is turned on.
        edit.findViewById(R.id.enableLinkCode).performClick();
        type(edit, R.id.linkCodeEdt, "abc123");
        edit.findViewById(R.id.enableValid).performClick();
        click(edit, R.id.linkValiStartEdtSel);
        // The start field opens a date picker dialog; the latest dialog is that picker.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2030, 0, 2) is 2 January 2030, which is the
        // "2030-01-02" checked below.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2030, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback write the chosen date into the form before the next field is
        // filled.
        idle();
        type(edit, R.id.linkValidEndEdt, "2031-01-01 00:00");
        // A link created with the viewer role is expected to be saved with the previewer role
        // after this switch is tapped.
        edit.findViewById(R.id.download).performClick();
        click(edit, R.id.action_title_right_operation);
        // The edit screen finishes only once the save has gone through, so finishing marks the
        // server update as done.
        waitUntil("the link saved", edit::isFinishing);

        Map<String, Object> link = linksOf(file).get(0);
        assertEquals("previewer", link.get("role"));
        assertEquals("abc123", link.get("plainAccessCode"));
        // effectiveAt is epoch milliseconds; formatting it in the default time zone must give back
        // the picked day.
        assertEquals("2030-01-02", new SimpleDateFormat("yyyy-MM-dd").format(new Date((Long) link.get("effectiveAt"))));
        // expireAt must equal the typed end time, parsed with the same pattern and the same
        // default time zone as the app's form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2031-01-01 00:00").getTime(), link.get("expireAt"));
        returnTo(links, edit);
        View row = waitForRow(links, linkUrl(code));
        assertEquals("abc123", ((TextView) row.findViewById(R.id.codeTextId)).getText().toString());
        // The row's date text ends with the end time in the form's own pattern.
        assertTrue(((TextView) row.findViewById(R.id.dateTextId)).getText().toString().endsWith("2031-01-01 00:00"));
    }

    @Test
    public void deleteLink() throws Exception {
        long file = sharedFile("alice", "unlink-me.txt");
        String code = link(file);
        ActionLinkActivity links = linkScreen("unlink-me.txt");
        waitForRow(links, linkUrl(code)).findViewById(R.id.linkDeleteImg).performClick();
        // The trash button opens a confirm dialog; nothing is deleted until its OK button is
        // tapped.
        awaitDialog(R.id.dialog_del_link_ok_bt).findViewById(R.id.dialog_del_link_ok_bt).performClick();
        waitUntil("the row gone", () -> row(links, linkUrl(code)) == null);
        assertTrue(linksOf(file).isEmpty());
        assertFalse(DAOFactory.instance(app).getFileDao().getFile(String.valueOf(owner()), String.valueOf(file)).isSharelink());
    }

    @Test
    public void sendLinkThroughShareSheet() throws Exception {
        long file = sharedFile("alice", "send-me.txt");
        String code = link(file, "xyz789");
        Intent send = shareSheet("send-me.txt", code);
        // The text is the URL, CRLF, the access-code label and the code, e.g. ".../p/<code>\r\n" +
        // label + "xyz789". The message argument shows the actual text when it differs.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT)
                .equals(linkUrl(code) + "\r\n" + app.getString(R.string.is_control) + "xyz789"));
        assertEquals(String.valueOf(file), send.getStringExtra("nodeId"));
        assertEquals("send-me.txt", send.getStringExtra("nodeName"));
        assertEquals("xyz789", send.getStringExtra("plainAccessCode"));
        assertTrue(offers(send, ShareActivity.class));
    }

    @Test
    public void mailLinkToDirectoryUsers() throws Exception {
        long file = sharedFile("alice", "mail-me.txt");
        String code = link(file, "pqr456");
        Intent send = shareSheet("mail-me.txt", code);
        // the user picks this app in the share sheet
        launch(new Intent(send).setClass(app, ShareActivity.class));
        sendFromSearch(awaitActivity(LinkFileSearchActivity.class), "carol", "Carol White(carol)", "See this");

        // The newest mail the server recorded is the one this send produced.
        Map<String, Object> mail = server.mails().get(server.mails().size() - 1);
        assertEquals("link", mail.get("type"));
        assertEquals(List.of("carol@example.com"), mail.get("mailTo"));
        Map<?, ?> params = (Map<?, ?>) mail.get("params");
        assertEquals(linkUrl(code), params.get("linkUrl"));
        assertEquals("pqr456", params.get("plainAccessCode"));
        // The server keeps the message apart from the mail, keyed by owner, node and mail type.
        assertEquals("See this", server.mailMessage(owner(), file, "link"));
    }

    /** A new link left unsaved is deleted again; a NoSuchLink after the listing creates none. */
    @Test
    public void newLinkLeftUnsavedIsDeletedAndGoneLinkIsNotRecreated() throws Exception {
        long file = sharedFile("alice", "maybe.txt");
        ActionLinkActivity links = linkScreen("maybe.txt");
        EditLinkActivity edit = awaitActivity(EditLinkActivity.class);
        // Opening the screen has already created one link.
        assertEquals(1, linksOf(file).size());
        // Leaving with the title's return button, without saving, makes the app delete that link
        // on the server.
        click(edit, R.id.action_title_return_button);
        waitUntil("the new link deleted", () -> linksOf(file).isEmpty());
        returnTo(links, edit);
        // With no link left, the link screen closes as well.
        assertTrue(links.isFinishing());

        String code = link(file);
        // Reuses the main screen from the sign-in above to reopen the link screen, without signing
        // in again.
        ActionLinkActivity again = openFromMore(main, "maybe.txt", R.id.adapter_view_item_window_more_link,
                ActionLinkActivity.class);
        View row = waitForRow(again, linkUrl(code));
        // Removes the link on the server behind the app's back, so the listed row points at a link
        // that no longer exists.
        api("DELETE", "/ufm/api/v2/links/" + owner() + "/" + file + "?linkCode=" + code, token("alice", "alice123"), null);
        row.findViewById(R.id.linkDeleteImg).performClick();
        awaitDialog(R.id.dialog_del_link_ok_bt).findViewById(R.id.dialog_del_link_ok_bt).performClick();
        // Deleting the stale row ends in the link_is_disable toast.
        waitUntil("the error shown", () -> app.getString(R.string.link_is_disable).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(linksOf(file).isEmpty());
        // No activity is started, so the app does not go on to create a fresh link.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The validity may not start after it ends; a start equal to the end is accepted. */
    @Test
    public void linkValidityMustNotEndBeforeItStarts() throws Exception {
        long file = sharedFile("alice", "dates.txt");
        String code = link(file);
        ActionLinkActivity links = linkScreen("dates.txt");
        waitForRow(links, linkUrl(code)).findViewById(R.id.linkEditImg).performClick();
        EditLinkActivity edit = awaitActivity(EditLinkActivity.class);
        edit.findViewById(R.id.enableValid).performClick();
        // The start is one day after the end.
        type(edit, R.id.linkValiStartEdt, "2030-05-02 10:00");
        type(edit, R.id.linkValidEndEdt, "2030-05-01 10:00");
        click(edit, R.id.action_title_right_operation);
        // The toast is already there right after the click, so the dates are checked on the tap
        // itself, before the screen closes.
        assertEquals(app.getString(R.string.access_date_error), ShadowToast.getTextOfLatestToast());
        idle();
        assertFalse(edit.isFinishing());
        // The server's link still has no start date: nothing was saved.
        assertNull(linksOf(file).get(0).get("effectiveAt"));

        // The end is now equal to the start, which the form must accept.
        type(edit, R.id.linkValidEndEdt, "2030-05-02 10:00");
        click(edit, R.id.action_title_right_operation);
        waitUntil("the link saved", edit::isFinishing);
        assertEquals(linksOf(file).get(0).get("effectiveAt"), linksOf(file).get(0).get("expireAt"));
    }

    // ---- helpers ----

    private MainFrameActivity main;

    /** Opens the link screen and taps a link's send button; returns what the share sheet offers. */
    private Intent shareSheet(String name, String code) {
        ActionLinkActivity links = linkScreen(name);
        waitForRow(links, linkUrl(code)).findViewById(R.id.linkShareImg).performClick();
        // The send button starts a chooser whose EXTRA_INTENT is the actual ACTION_SEND intent;
        // both actions are asserted so a wrong launch fails here.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send;
    }

    /**
     * Asks the package manager, with no flags, for every activity whose intent filters match, and
     * compares their class names with the wanted one.
     */
    private boolean offers(Intent intent, Class<?> activity) {
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(activity.getName())) {
                return true;
            }
        }
        return false;
    }

    /** A link of the node made through the stand-in's API; returns its code. */
    private String link(long node) throws Exception {
        // An empty access code makes a link with no code to type.
        return link(node, "");
    }

    /**
     * POSTs role viewer, a static access-code mode and the given code. The "id" of the response is
     * the link code that link URLs end in.
     */
    private String link(long node, String accessCode) throws Exception {
        return api("POST", "/ufm/api/v2/links/" + owner() + "/" + node, token("alice", "alice123"),
                Map.of("role", "viewer", "accessCodeMode", "static", "plainAccessCode", accessCode)).path("id").asText();
    }

    private static String linkUrl(String code) {
        // A link's public URL is the server's cloud app URL, then "/p/", then the link code.
        return server.getCloudAppUrl() + "/p/" + code;
    }

    private long owner() {
        // The server's numeric user id of the account, which is the owner part of link and file
        // API paths.
        return server.userId("alice");
    }

    /** Alice signs in and opens the link screen of an item from its row in My files. */
    private ActionLinkActivity linkScreen(String name) {
        // Signs in anew on every call and keeps the main screen in main.
        main = signIn("alice", "alice123");
        return openFromMore(main, name, R.id.adapter_view_item_window_more_link, ActionLinkActivity.class);
    }
}
