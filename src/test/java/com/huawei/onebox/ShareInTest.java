package com.huawei.onebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.service.UploadService;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Files other apps share into the app, and the headless upload service. */
public class ShareInTest extends AppTestBase {

    @Test
    public void filesSharedFromAnotherAppAreUploadedIntoTheChosenFolder() throws Exception {
        signIn("alice", "alice123");
        // folderRequest gives the folder a parent of "0", so Inbox sits in alice's root; its id is
        // the parent both uploads are later checked against.
        FileFolderInfo folder = boundService().createFolder(app, ownerId("alice"), folderRequest("Inbox"));
        File a = deviceFile("Download/a.txt", "first".getBytes());
        File b = deviceFile("Download/b.txt", "second".getBytes());

        // ACTION_SEND_MULTIPLE carries both file URIs as one parcelable list under EXTRA_STREAM;
        // the label asserted below shows a.txt, the first of the two.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));
        // resolved fails with a message naming the intent if no activity takes this action and
        // type.
        Activity share = launch(resolved(send));
        // The share layout is only shown after the signed-in check, so the label is read after
        // waiting for it.
        waitUntil("the signed-in check", () -> share.findViewById(R.id.share_view_layout_id).isShown());
        assertEquals("a.txt", text(share, R.id.share_layout_text));

        click(share, R.id.share_spinner_button);
        ShareSelectActivity select = awaitActivity(ShareSelectActivity.class);
        clickFolderRow(select, "Inbox");
        click(select, R.id.main_move_bm_confirm_rl);
        assertTrue(select.isFinishing());
        // The picker's result is handed back to the share screen by hand; the spinner label reads
        // Inbox only after this.
        returnResult(share, select);
        assertEquals("Inbox", text(share, R.id.share_spinner_text));

        click(share, R.id.share_button_uplod);
        long owner = server.userId("alice");
        waitUntil("both uploads", () -> server.children(owner, Long.parseLong(folder.getId())).size() == 2);
        waitUntil("the uploads in the app's database", () -> files(folder).size() == 2);
        // b.txt is the second stream, so its parent and bytes show that the second URI was read
        // and not only the first.
        StubServer.Node uploaded = server.findNode(owner, "b.txt");
        assertEquals(Long.parseLong(folder.getId()), uploaded.getParentId());
        assertArrayEquals("second".getBytes(), server.content(uploaded));
    }

    @Test
    public void sharingBeforeSigningInLogsInFirstThenUploadsIntoTheRoot() {
        File photo = deviceFile("DCIM/trip.jpg", "jpeg bytes".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo));
        Activity first = launch(resolved(send));
        // With nobody signed in, the activity the share resolves to finishes at once and the login
        // screen follows.
        assertTrue(first.isFinishing());

        submitLogin(awaitActivity(LoginActivity.class), "bob", "bob123");
        awaitActivity(LoginWaitActivity.class);
        // After the login wait screen, the share screen comes back still naming trip.jpg, so the
        // shared stream outlives the detour through login.
        ShareActivity share = awaitActivity(ShareActivity.class);
        waitUntil("the signed-in check", () -> share.findViewById(R.id.share_view_layout_id).isShown());
        assertEquals("trip.jpg", text(share, R.id.share_layout_text));

        click(share, R.id.share_button_uplod);
        long owner = server.userId("bob");
        waitUntil("the upload", () -> server.findNode(owner, "trip.jpg") != null);
        // No folder was picked, so the photo lands in the root, whose id is 0.
        assertEquals(0, server.findNode(owner, "trip.jpg").getParentId());
    }

    @Test
    public void aSharedLinkGoesToTheScreenThatMailsIt() {
        signIn("alice", "alice123");
        // A text share that carries linkUrl, nodeId, nodeName and plainAccessCode extras is
        // treated as a link to mail, not as a file to upload.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1/link/abc")
                .putExtra("linkUrl", "http://127.0.0.1/link/abc").putExtra("nodeId", "7")
                .putExtra("nodeName", "report.doc").putExtra("plainAccessCode", "");
        Activity share = launch(resolved(send));
        assertTrue(share.isFinishing());

        // The resolved activity forwards to LinkFileSearchActivity and copies the link and node
        // name across.
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(LinkFileSearchActivity.class.getName(), mail.getComponent().getClassName());
        assertEquals("http://127.0.0.1/link/abc", mail.getStringExtra("linkUrl"));
        assertEquals("report.doc", mail.getStringExtra("nodeName"));
        // Exactly one activity was started by the forwarding.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        // The forwarded intent, launched on its own, keeps the mail screen open.
        assertTrue(!launch(mail).isFinishing());
    }

    @Test
    public void theUploadServiceUploadsTheFileItsIntentNames() throws Exception {
        signIn("carol", "carol123");
        FileFolderInfo folder = boundService().createFolder(app, ownerId("carol"), folderRequest("Scans"));
        File scan = deviceFile("Documents/scan.pdf", "pdf bytes".getBytes());

        // No screen is involved: uploadFileUrl names the local path and file_parent_directory_id
        // the target folder's id.
        startUploadService(new Intent(app, UploadService.class)
                .putExtra("uploadFileUrl", scan.getPath())
                .putExtra("file_parent_directory_id", folder.getId()));
        long owner = server.userId("carol");
        waitUntil("the upload", () -> server.findNode(owner, "scan.pdf") != null);
        assertEquals(Long.parseLong(folder.getId()), server.findNode(owner, "scan.pdf").getParentId());
        // The upload also has to appear in the app's local file list for that folder.
        waitUntil("the upload in the app's database", () -> files(folder).size() == 1);
    }

    @Test
    public void theUploadServiceInStreamModePutsFilesIntoTheEmailAttachmentFolder() {
        signIn("test", "test123");
        long owner = server.userId("test");
        // The first stream upload has no folder to go to, so it creates EmailAttachment in the
        // root.
        uploadAsStream(owner, deviceFile("Download/invoice.pdf", "attachment bytes".getBytes()));
        StubServer.Node folder = server.findNode(owner, "EmailAttachment");
        assertTrue(folder.isFolder());
        assertEquals(0, folder.getParentId());
        StubServer.Node uploaded = server.findNode(owner, "invoice.pdf");
        assertEquals(folder.getId(), uploaded.getParentId());
        assertArrayEquals("attachment bytes".getBytes(), server.content(uploaded));

        // the next attachment goes into the folder the search finds
        uploadAsStream(owner, deviceFile("Download/receipt.pdf", "more bytes".getBytes()));
        assertEquals(folder.getId(), server.findNode(owner, "receipt.pdf").getParentId());
        // The root still holds one child, so the second upload found the existing EmailAttachment
        // folder instead of creating a second one.
        assertEquals(1, server.children(owner, 0).size());
        waitUntil("both in the app's database",
                () -> files(String.valueOf(owner), String.valueOf(folder.getId())).size() == 2);
    }

    @Test
    public void aFileAnotherModuleHandsOverByPathIsUploadedAsAStream() {
        signIn("bob", "bob123");
        File note = deviceFile("Download/note.txt", "note bytes".getBytes());
        // A plain ACTION_SEND with only an uploadFileUrl extra names a path instead of a content
        // stream.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra("uploadFileUrl", note.getPath());
        Activity share = launch(resolved(send));
        waitUntil("the signed-in check", () -> share.findViewById(R.id.share_view_layout_id).isShown());
        assertEquals("note.txt", text(share, R.id.share_layout_text));

        click(share, R.id.share_button_uplod);
        long owner = server.userId("bob");
        waitUntil("the upload", () -> server.findNode(owner, "note.txt") != null);
        StubServer.Node uploaded = server.findNode(owner, "note.txt");
        assertEquals(0, uploaded.getParentId());
        assertArrayEquals("note bytes".getBytes(), server.content(uploaded));
        // The local file is deleted once its upload is done.
        waitUntil("the local copy removed", () -> !note.exists());
        // The app's local list for the root, folder "0", holds the new file.
        assertTrue(files(String.valueOf(owner), "0").stream().anyMatch(f -> "note.txt".equals(f.getName())));
    }

    @Test
    public void aFileAnotherAppHandsOverEncryptedStaysOpenUntilUploaded() {
        signIn("alice", "alice123");
        File plan = deviceFile("Download/plan.txt", "plan bytes".getBytes());
        Intent send = new Intent(Intent.ACTION_SEND).setType("huaweiapp/*")
                .putExtra("userName", "alice").putExtra("pkgName", "com.example.mail")
                .putExtra("fileEncDir", plan.getParent()).putExtra("fileEnPath", plan.getPath());
        Activity share = launch(resolved(send));
        waitUntil("the signed-in check", () -> share.findViewById(R.id.share_view_layout_id).isShown());
        assertEquals("plan.txt", text(share, R.id.share_layout_text));
        // Unlike the logged-out case, the share screen stays open after the signed-in check.
        assertTrue(!share.isFinishing());

        click(share, R.id.share_button_uplod);
        long owner = server.userId("alice");
        waitUntil("the upload", () -> server.findNode(owner, "plan.txt") != null);
        assertArrayEquals("plan bytes".getBytes(), server.content(server.findNode(owner, "plan.txt")));
    }

    // ---- helpers ----

    /** The activity Android picks for an intent another app sends (by the manifest's filters). */
    private Intent resolved(Intent send) {
        // Flags of 0 ask the package manager for its best match; null means no manifest filter
        // takes the intent.
        ResolveInfo info = app.getPackageManager().resolveActivity(send, 0);
        assertNotNull("no activity takes " + send, info);
        // The copy keeps every extra and type and only adds the explicit component, so launch
        // starts the resolved activity.
        return new Intent(send).setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private List<FileInfo> files(FileFolderInfo folder) {
        return files(folder.getOwnerId(), folder.getId());
    }

    private List<FileInfo> files(String ownerId, String folderId) {
        return DAOFactory.instance(app).getFileDao().getFileList(ownerId, folderId);
    }

    private void startUploadService(Intent start) {
        // Creates the service and delivers one start command (flags 0, start id 1), as a single
        // startService call would.
        Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
    }

    /** Starts the upload service in stream mode; the local file goes once it is uploaded. */
    private void uploadAsStream(long owner, File file) {
        // Setting upload_inputstrem to "true" selects stream mode, which sends the file to
        // EmailAttachment and removes the local copy afterwards.
        startUploadService(new Intent(app, UploadService.class)
                .putExtra("uploadFileUrl", file.getPath()).putExtra("upload_inputstrem", "true"));
        waitUntil("the upload", () -> server.findNode(owner, file.getName()) != null);
        waitUntil("the local copy removed", () -> !file.exists());
    }

    private static FolderCreateRequest folderRequest(String name) {
        FolderCreateRequest request = new FolderCreateRequest();
        request.setName(name);
        // A parent of "0" is the root, the same id the tests check root uploads against.
        request.setParent("0");
        return request;
    }
}
