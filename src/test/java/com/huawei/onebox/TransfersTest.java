/*
 * Tests the transfer list against two transfers left unfinished on purpose: one upload and one
 * download, each waited on until its database record reaches status 6. Each test signs in a
 * different user, opens the list, drives its controls and then checks both the rows on screen and
 * the records in the app's database. Rows are found by label through the list's adapter, and
 * records by local path or file name. The free space the phone reports is shared state: it is set
 * to zero to make the download fail and then raised so a restart can finish.
 */
package com.huawei.onebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.onebox.actions.DownloadAction;
import com.huawei.onebox.actions.UploadAction;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.entities.FileInfo;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.view.viewImpl.StyleView;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The transfer list (More → Transfers): uploads and downloads the phone could not finish, and the
 * controls on them. An upload fails when its target folder is gone from the server; a download
 * fails while the phone's storage is full.
 */
public class TransfersTest extends AppTestBase {

    private MainFrameActivity main;

    private File upload;

    private File download;


    /** Sets the free space the phone reports for its cache. */
    private void storageFree(long blocks) {
        // Registers 1 << 20 blocks in all, with the given count both free and available. For
        // example, 0 makes any download fail, and 1 << 19 leaves half the blocks free. The casts
        // to int hold for both values used here.
        File data = new File(DirectoryUtil.getCurrentCachePath(app), "data");
        data.mkdirs();
        ShadowStatFs.registerStats(data, 1 << 20, (int) blocks, (int) blocks);
    }

    /**
     * Signs in, and leaves one upload and one download unfinished: report.txt is uploaded into a
     * folder deleted meanwhile, and notes.txt (uploaded first) is downloaded onto a full storage.
     */
    private void unfinishedTransfers(String user) throws Exception {
        // The password follows the user + "123" pattern, so "alice" signs in with "alice123".
        main = signIn(user, user + "123");
        // The handler is only passed to the actions; this test reads no message from it.
        Handler ignored = new Handler(Looper.getMainLooper());
        File notes = deviceFile("docs/notes.txt", "notes to read offline".getBytes(StandardCharsets.UTF_8));
        // The target folder is "0", the user's root, so this upload succeeds and gives the
        // download something to fetch.
        new UploadAction().uploadFile(main, signedInOwner(), "0", Collections.singletonList(notes.getPath()), ignored);
        waitUntil("notes on the server", () -> server.findNode(server.userId(user), "notes.txt") != null);
        String id = String.valueOf(server.findNode(server.userId(user), "notes.txt").getId());
        // the file as the file list holds it, from the server's answer
        FileInfo remote = new FileInfo();
        // The download action is given the same FileInfo the file list would build, filled from
        // the server's own answer.
        remote.valueOf(FileClientV2.getInstance().getFileInfo(signedInOwner(), id,
                ShareDriveApplication.getInstance().getAuthorization()));

        upload = deviceFile("docs/report.txt", "quarterly report".getBytes(StandardCharsets.UTF_8));
        // The target folder "424242" is not a folder the server holds for this user, so this
        // upload fails.
        new UploadAction().uploadFile(main, signedInOwner(), "424242", Collections.singletonList(upload.getPath()), ignored);
        waitUntil("upload failed", () -> uploadRecord() != null && uploadRecord().getTransStatus() == 6);

        // The storage must be full before the download starts and stays full until it has failed.
        storageFree(0);
        new DownloadAction().downloadFile(main, remote, false, ignored);
        waitUntil("download failed", () -> downloadRecord() != null && downloadRecord().getTransStatus() == 6);
        // This is where a finished download will land; tests check that it exists and compare its
        // bytes.
        download = new File(DirectoryUtil.generateFileDownloadPath(app, signedInOwner(), remote.getId(), "notes.txt"));
        // Free space comes back so that a later restart or retry can complete.
        storageFree(1 << 19);
    }

    /** The app's database outlives the test's app: no unfinished transfer is left for later tests. */
    @After
    public void dropUnfinishedTransfers() {
        // upload is null when setup failed before it was set, and uploadRecord would then throw on
        // upload.getPath(). downloadRecord matches by name and needs no such check.
        if (upload != null && uploadRecord() != null) {
            DAOFactory.instance(app).getUploadFileDao().deleteFile(uploadRecord());
        }
        if (downloadRecord() != null) {
            DAOFactory.instance(app).getDownloadFileDao().deleteFile(downloadRecord().getId(), signedInOwner());
        }
    }

    private UploadObject uploadRecord() {
        // This returns the first record whose local path is the upload's, or null once the record
        // has been deleted.
        for (UploadObject record : DAOFactory.instance(app).getUploadFileDao().getUploadFileList()) {
            if (upload.getPath().equals(record.getLoctPath())) {
                return record;
            }
        }
        return null;
    }

    private DownloadObject downloadRecord() {
        // The download is matched by file name alone, so it is the first record named notes.txt.
        for (DownloadObject record : DAOFactory.instance(app).getDownloadFileDao().getDownloadFileList()) {
            if ("notes.txt".equals(record.getFileName())) {
                return record;
            }
        }
        return null;
    }

    private StyleView openTransfers() {
        moreMenu(main, R.id.layout_translate);
        return main.findViewById(R.id.translate_compent);
    }

    /** The row of the list that shows the named transfer, or null. */
    private View row(StyleView tabs, String name) {
        // Each row is built anew by getView with no recycled view, so it shows the adapter's data
        // at the time of the call.
        ListView list = tabs.getListView().getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView label = row.findViewById(R.id.item_name_text);
            if (label != null && name.equals(label.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private String state(StyleView tabs, String name) {
        // The size field of a transfer row holds its state text. This throws if the named row is
        // missing.
        return ((TextView) row(tabs, name).findViewById(R.id.item_filelist_file_size)).getText().toString();
    }

    @Test
    public void listsShowUploadsAndDownloadsWithTheirState() throws Exception {
        unfinishedTransfers("alice");
        StyleView tabs = openTransfers();
        View row = row(tabs, "report.txt");
        assertNotNull(row);
        assertEquals(main.getString(R.string.translate_task_failure), state(tabs, "report.txt"));
        // A failed upload shows no progress.
        assertEquals(0, ((ProgressBar) row.findViewById(R.id.translate_item_progress)).getProgress());
        // The list opens on uploads, so the download is not listed until the tab is switched.
        assertNull(row(tabs, "notes.txt"));

        // action_right_rl switches the list from uploads to downloads.
        click(main, R.id.action_right_rl);
        assertNotNull(row(tabs, "notes.txt"));
        assertEquals(main.getString(R.string.translate_task_failure), state(tabs, "notes.txt"));
        assertNull(row(tabs, "report.txt"));
    }

    @Test
    public void stopStartAndDeleteAll() throws Exception {
        unfinishedTransfers("bob");
        StyleView tabs = openTransfers();
        // Stopping all turns the failed upload into a stopped one with status 4.
        titleMenu(main, R.id.trans_layout_stop);
        assertEquals(main.getString(R.string.translate_task_stoped), state(tabs, "report.txt"));
        assertEquals(4, uploadRecord().getTransStatus());
        // Deleting all removes both the row and the database record.
        titleMenu(main, R.id.trans_layout_delete);
        assertNull(row(tabs, "report.txt"));
        assertNull(uploadRecord());

        click(main, R.id.action_right_rl);
        titleMenu(main, R.id.trans_layout_stop);
        assertEquals(main.getString(R.string.translate_task_stoped), state(tabs, "notes.txt"));
        assertEquals(4, downloadRecord().getTransStatus());
        // Starting all resumes the stopped download, which finishes now that storage is free, and
        // its record is then dropped.
        titleMenu(main, R.id.trans_layout_start);
        waitUntil("downloaded", () -> download.exists() && downloadRecord() == null);
        assertArrayEquals("notes to read offline".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(download.toPath()));
        waitUntil("row removed", () -> row(tabs, "notes.txt") == null);
    }

    @Test
    public void retryOrCancelOne() throws Exception {
        unfinishedTransfers("carol");
        StyleView tabs = openTransfers();
        // The delete control on a single row cancels that upload and drops its record.
        row(tabs, "report.txt").findViewById(R.id.delete_clickable).performClick();
        idle();
        assertNull(row(tabs, "report.txt"));
        assertNull(uploadRecord());

        click(main, R.id.action_right_rl);
        // The operation control on a failed download retries it.
        row(tabs, "notes.txt").findViewById(R.id.operation_clickable).performClick();
        waitUntil("downloaded", () -> download.exists() && downloadRecord() == null);
        waitUntil("row removed", () -> row(tabs, "notes.txt") == null);
    }
}
