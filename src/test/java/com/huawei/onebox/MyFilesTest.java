/*
 * Tests the jobs of the file tab on the main screen under Robolectric by driving its list
 * resolver, row menus, multi-select footer and folder browsers. Each job is checked against the
 * server's nodes and the app's local file and folder DAOs. Every test first calls open(), which
 * signs in, creates a folder named after the running test under the root and opens it; items and
 * node() lookups then stay inside that folder. Server data is arranged through the REST API with
 * the signed-in user's token, then refresh() reloads the list, and names() reads what the list
 * adapter holds. Private fields such as the resolver and its refreshing flag are read by
 * reflection through field().
 */
package com.huawei.onebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.IFileDao;
import com.huawei.onebox.database.IFolderDao;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.newfragment.FileFragment;
import com.huawei.onebox.newfragment.argument.FileActionArgs;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.view.resolve.FilleDisplayResolve;
import com.huawei.onebox.view.resolve.ListDisplayResolve;
import com.kennyc.view.MultiStateView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer.Node;

/** The file tab's jobs (My files): browse, sort, create, rename, delete, move, copy, upload, download, search. */
public class MyFilesTest extends AppTestBase {

    /**
     * Gives the running test method's name, which open() uses as the work folder's name.
     */
    @Rule
    public final TestName work = new TestName();

    /**
     * Set by open() on sign-in; every row, menu and list helper works on this screen's current
     * fragment.
     */
    private MainFrameActivity main;

    /** The folder each test works in (named after the test), as the server stand-in lives for the whole class. */
    private String here;

    @Test
    public void browseOpensRefreshesPagesAndGoesUp() throws Exception {
        open();
        String docs = folder(here, "docs");
        for (int i = 0; i < 27; i++) {
            folder(docs, String.format("f%02d", i));
        }
        refresh();
        clickRow("docs");
        // 25 is the page size of a folder listing.
        waitUntil("docs opened", () -> names().size() == 25);
        assertEquals("docs", ((TextView) main.findViewById(R.id.file_action_title_folderId)).getText().toString());
        pullUp();
        assertEquals(27, names().size());
        pullUp();
        // With all 27 loaded, another pull-up must neither add nor repeat rows.
        assertEquals(27, names().size());
        folder(docs, "e-late");
        refresh();
        assertTrue(names().contains("e-late"));
        // A refresh replaces the loaded pages with a fresh first page, so the count drops back to
        // 25 while the new folder is in it.
        assertEquals(25, names().size());
        click(main, R.id.file_action_title_return_Rl);
        waitUntil("back in the work folder", () -> names().equals(List.of("docs")));
        // The folder stack holds the root and the work folder.
        assertEquals(2, resolve().getFolderStack().size());
        click(main, R.id.file_action_title_return_Rl);
        waitUntil("back at the root", () -> names().contains(work.getMethodName()));
        assertEquals(1, resolve().getFolderStack().size());
        // At the root (stack size 1) the return icon is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.file_action_title_returnIcon).getVisibility());
    }

    @Test
    public void aFolderGoneFromTheServerShowsTheErrorViewWhoseRetryReloadsTheFolder() throws Exception {
        open();
        String gone = folder(here, "gone");
        refresh();
        // Uses the folders API directly, so the app's list and database still hold the folder.
        api("DELETE", "/ufm/api/v2/folders/" + ownerNumber() + "/" + gone, token(), null);
        MultiStateView states = (MultiStateView) field(resolve(), FilleDisplayResolve.class, "multiStateView");
        clickRow("gone");
        waitUntil("error view", () -> states.getViewState() == MultiStateView.ViewState.ERROR);
        states.getView(MultiStateView.ViewState.ERROR).findViewById(R.id.button1).performClick();
        waitUntil("work folder reloaded", () -> states.getViewState() == MultiStateView.ViewState.CONTENT
                && names().isEmpty());
        assertEquals(here, resolve().getFolderArgument().getFolderId());
        // The failed open pushed nothing onto the folder stack: still root plus the work folder.
        assertEquals(2, resolve().getFolderStack().size());
    }

    @Test
    public void sortByNameTimeAndSizeTogglesAndIsRemembered() throws Exception {
        open();
        file(here, "b.txt", new byte[3]);
        file(here, "c.txt", new byte[1]);
        file(here, "a.txt", new byte[2]);
        refresh();
        titleMenu(main, R.id.adapter_view_title_menu_sortBySize);
        assertEquals(List.of("c.txt", "a.txt", "b.txt"), names());
        // The asserted values are the ones the app writes; the test only checks that they are
        // stored.
        assertEquals(0x1002, settings().getInt("FILE_SORT_CURRENT", 0));
        titleMenu(main, R.id.adapter_view_title_menu_sortByName);
        assertEquals(List.of("c.txt", "b.txt", "a.txt"), names());
        titleMenu(main, R.id.adapter_view_title_menu_sortByName);
        assertEquals(List.of("a.txt", "b.txt", "c.txt"), names());
        assertEquals(1, settings().getInt("FILE_SORT_NAME", 0));
        titleMenu(main, R.id.adapter_view_title_menu_sortByTime);
        assertEquals(0x1003, settings().getInt("FILE_SORT_TIME", 0));
        assertEquals(0x1003, settings().getInt("FILE_SORT_CURRENT", 0));
    }

    @Test
    public void createFolderAddsItAtTheTop() throws Exception {
        open();
        file(here, "a.txt", new byte[1]);
        refresh();
        titleMenu(main, R.id.adapter_view_title_menu_createFolder);
        nameInDialog("plans");
        waitUntil("new folder shown", () -> names().indexOf("plans") == 0);
        Node folder = node("plans");
        assertTrue(folder.isFolder());
        assertEquals("plans", folderDao().getFolderById(signedInOwner(), String.valueOf(folder.getId())).getName());
    }

    @Test
    public void renameFileAndFolder() throws Exception {
        open();
        String fileId = file(here, "old.txt", new byte[1]);
        String folderId = folder(here, "oldDir");
        refresh();
        rename("old.txt", "new.txt");
        rename("oldDir", "newDir");
        waitUntil("rows renamed", () -> names().containsAll(List.of("new.txt", "newDir")));
        assertEquals("new.txt", node("new.txt").getName());
        assertEquals(Long.parseLong(folderId), node("newDir").getId());
        assertEquals("new.txt", fileDao().getFile(signedInOwner(), fileId).getName());
        assertEquals("newDir", folderDao().getFolderById(signedInOwner(), folderId).getName());
    }

    @Test
    public void deleteOneFileAndOneFolder() throws Exception {
        open();
        String fileId = file(here, "gone.txt", new byte[1]);
        String folderId = folder(here, "goneDir");
        file(folderId, "gone-inside.txt", new byte[1]);
        refresh();
        for (String name : new String[] {"gone.txt", "goneDir"}) {
            rowMenu(name, R.id.adapter_view_allfile_more_menu_delete);
            // Each delete asks first; the latest dialog's OK button confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_file_ok_bt).performClick();
            waitUntil(name + " removed", () -> !names().contains(name));
        }
        assertNull(node("gone.txt"));
        assertNull(fileDao().getFile(signedInOwner(), fileId));
        // The folder's removal on the server is polled for, while the file's is asserted at once.
        waitUntil("folder gone on the server", () -> node("goneDir") == null);
        assertNull(server.findNode(ownerNumber(), "gone-inside.txt"));
    }

    @Test
    public void multiSelectSelectsAllAndCancels() throws Exception {
        open();
        file(here, "a.txt", new byte[1]);
        folder(here, "dir");
        refresh();
        titleMenu(main, R.id.adapter_view_title_menu_mutilSelect);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_frame_footer_multisel).getVisibility());
        assertEquals(View.VISIBLE, rowView("a.txt").findViewById(R.id.layout_checkbox).getVisibility());
        TextView selectAll = main.findViewById(R.id.multi_title_selectall);
        selectAll.performClick();
        assertEquals(main.getString(R.string.cancel_select_all), selectAll.getText().toString());
        assertEquals(2, resolve().getAdapter().getSelectedItems().size());
        main.findViewById(R.id.multi_title_cancel).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.main_frame_footer_multisel).getVisibility());
        assertFalse(resolve().getAdapter().isMultiMode());
        titleMenu(main, R.id.adapter_view_title_menu_mutilSelect);
        tick("a.txt");
        assertEquals(List.of("a.txt"), selectedNames());
        main.onBackPressed();
        assertFalse(fragment().isMultiSelectFlag());
        assertEquals(View.GONE, main.findViewById(R.id.main_frame_title_fl_multi).getVisibility());
    }

    @Test
    public void deleteSeveral() throws Exception {
        open();
        String a = file(here, "a.txt", new byte[1]);
        folder(here, "dir");
        file(here, "keep.txt", new byte[1]);
        refresh();
        titleMenu(main, R.id.adapter_view_title_menu_mutilSelect);
        tick("a.txt");
        tick("dir");
        main.findViewById(R.id.multi_select_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_file_ok_bt).performClick();
        waitUntil("rows removed", () -> names().equals(List.of("keep.txt")));
        assertNull(node("a.txt"));
        assertNull(fileDao().getFile(signedInOwner(), a));
        assertNull(node("dir"));
        assertFalse(fragment().isMultiSelectFlag());
    }

    @Test
    public void downloadSeveral() throws Exception {
        open();
        String a = file(here, "a.txt", "alpha".getBytes(StandardCharsets.UTF_8));
        String dir = folder(here, "dir");
        String b = file(dir, "b.txt", "beta".getBytes(StandardCharsets.UTF_8));
        refresh();
        titleMenu(main, R.id.adapter_view_title_menu_mutilSelect);
        tick("a.txt");
        tick("dir");
        main.findViewById(R.id.multi_select_download).performClick();
        // Lets the click's work run so multi-select mode has ended before the check.
        idle();
        assertFalse(fragment().isMultiSelectFlag());
        waitUntil("both files on disk", () -> downloaded(a, "a.txt").exists() && downloaded(b, "b.txt").length() == 4);
        assertEquals("alpha", new String(Files.readAllBytes(downloaded(a, "a.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void moveOneFileAndOneFolder() throws Exception {
        open();
        file(here, "m.txt", new byte[1]);
        folder(here, "mdir");
        String target = folder(here, "target");
        refresh();
        for (String name : new String[] {"m.txt", "mdir"}) {
            rowMenu(name, R.id.adapter_view_allfile_more_menu_move);
            // Feeds the folder browser's result back to the main screen, which carries out the
            // move.
            returnResult(main, moveTarget("target", target));
            assertFalse(names().contains(name));
            assertEquals(main.getString(R.string.action_file_promit_move_source_success), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Set.of("m.txt", "mdir"), names(server.children(ownerNumber(), Long.parseLong(target))));
        assertEquals(target, fileDao().getFile(signedInOwner(), String.valueOf(server.findNode(ownerNumber(), "m.txt").getId())).getParent());
    }

    @Test
    public void moveIntoAFolderHoldingTheSameNameAsksAndRenames() throws Exception {
        open();
        file(here, "same.txt", new byte[1]);
        String target = folder(here, "target");
        file(target, "same.txt", new byte[2]);
        refresh();
        rowMenu("same.txt", R.id.adapter_view_allfile_more_menu_move);
        TargetFolderBrowserActivity browser = moveTarget("target", target);
        Dialog asked = awaitDialog(R.id.dialog_prompt_tv);
        assertEquals(browser.getString(R.string.allfile_confirm_reanme_filefolder),
                ((TextView) asked.findViewById(R.id.dialog_prompt_tv)).getText().toString());
        asked.findViewById(R.id.dialog_add_file_ok_bt).performClick();
        returnResult(main, browser);
        assertFalse(names().contains("same.txt"));
        // Two children: the target's own same.txt and the moved file under another name.
        assertEquals(2, server.children(ownerNumber(), Long.parseLong(target)).size());
        assertNull(node("same.txt"));
    }

    @Test
    public void multiSelectCopyMovesTheItems() throws Exception {
        open();
        file(here, "a.txt", new byte[1]);
        String dir = folder(here, "dir");
        String target = folder(here, "target");
        refresh();
        titleMenu(main, R.id.adapter_view_title_menu_mutilSelect);
        tick("a.txt");
        tick("dir");
        main.findViewById(R.id.multi_select_copy).performClick();
        TargetFolderBrowserActivity browser = awaitActivity(TargetFolderBrowserActivity.class);
        clickRow(browser.displayResolve, work.getMethodName());
        clickRow(browser.displayResolve, "dir");
        waitUntil("dir opened", () -> dir.equals(browser.currentFolderId));
        // The browser marks the opened folder as inside the selection.
        assertTrue(browser.moveTargetIsSelfSub);
        click(browser, R.id.action_title_right_button);
        assertEquals(browser.getString(R.string.move_target_is_selfsub), ShadowToast.getTextOfLatestToast());
        assertFalse(browser.isFinishing());
        // The return button goes up one level, back to the work folder, where the target can be
        // opened.
        click(browser, R.id.action_title_return_button);
        clickRow(browser.displayResolve, "target");
        waitUntil("target opened", () -> target.equals(browser.currentFolderId));
        click(browser, R.id.action_title_right_button);
        returnResult(main, browser);
        assertEquals(List.of("target"), names());
        assertFalse(fragment().isMultiSelectFlag());
        assertEquals(Set.of("a.txt", "dir"), names(server.children(ownerNumber(), Long.parseLong(target))));
    }

    @Test
    public void copyOneAndSeveralIntoATeamSpace() throws Exception {
        open();
        long team = api("POST", "/ufm/api/v2/teamspaces", token(), map("name", "crew")).path("id").asLong();
        // Creates "inbox" at the team space's root, whose parent id is 0.
        String teamDir = String.valueOf(folder(token(), team, 0, "inbox"));
        file(here, "one.txt", new byte[1]);
        file(here, "two.txt", new byte[2]);
        folder(here, "dir");
        refresh();
        rowMenu("one.txt", R.id.adapter_view_allfile_more_menu_team);
        intoTeamFolder("crew", teamDir);
        assertEquals(main.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Set.of("one.txt"), names(server.children(team, Long.parseLong(teamDir))));

        titleMenu(main, R.id.adapter_view_title_menu_mutilSelect);
        tick("two.txt");
        tick("dir");
        main.findViewById(R.id.multi_select_teamspace).performClick();
        intoTeamFolder("crew", teamDir);
        assertEquals(main.getString(R.string.operate_success), ShadowToast.getTextOfLatestToast());
        assertFalse(fragment().isMultiSelectFlag());
        assertEquals(Set.of("one.txt", "two.txt", "dir"), names(server.children(team, Long.parseLong(teamDir))));
        assertEquals(3, names().size());
    }

    @Test
    public void uploadPickedPictureAndLargeFile() throws Exception {
        open();
        byte[] picture = png(40, 30);
        // Registers the test's media content provider under the media store authority so the
        // picture browser can query it.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        scanned("DCIM/Camera/shot.png", picture, "image/png");
        // 6 MiB plus 5 bytes, filled from a seeded Random so every run uploads the same content.
        byte[] big = new byte[6 * 1024 * 1024 + 5];
        new Random(7).nextBytes(big);
        deviceFile("docs/big.bin", big);
        // The file browser reads external storage only when it reports as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        addFiles(R.id.dialog_add_photo);
        FileBrowserPictureActivity pictures = awaitActivity(FileBrowserPictureActivity.class);
        GridView groups = pictures.findViewById(R.id.all_pic);
        waitUntil("picture groups shown", () -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        // Two picture groups are listed; the one at index 1 is opened.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 1);
        ShowImageActivity images = awaitActivity(ShowImageActivity.class);
        GridView grid = images.findViewById(R.id.child_grid);
        ((View) tickBox(grid.getAdapter().getView(0, null, grid)).getParent()).performClick();
        images.findViewById(R.id.upload).performClick();
        // Results go back one screen at a time: from the images to the picture groups, then to the
        // main screen, which starts the upload.
        returnResult(pictures, images);
        returnResult(main, pictures);
        waitUntil("picture uploaded", () -> names().contains("shot.png"));

        addFiles(R.id.dialog_add_file);
        FileBrowserAllFileActivity browser = awaitActivity(FileBrowserAllFileActivity.class);
        ListView files = browser.findViewById(R.id.lv_all_files);
        // A folder is opened (false), then a file is ticked (true).
        pick(files, "docs", false);
        pick(files, "big.bin", true);
        click(browser, R.id.action_title_right_button);
        returnResult(main, browser);
        waitUntil("large file uploaded", () -> names().contains("big.bin"));
        assertArrayEquals(picture, server.content(node("shot.png")));
        assertArrayEquals(big, server.content(node("big.bin")));
    }

    @Test
    public void openAFileDownloadsItThenShowsTheViewer() throws Exception {
        open();
        String id = file(here, "read.txt", "text".getBytes(StandardCharsets.UTF_8));
        refresh();
        clickRow("read.txt");
        // A mobile-data prompt may appear before the download starts.
        confirmMobileDataIfAsked();
        FileDownloadActivity download = awaitActivity(FileDownloadActivity.class);
        ViewActivity viewer = awaitActivity(ViewActivity.class);
        assertEquals("text", new String(Files.readAllBytes(downloaded(id, "read.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(download.isFinishing());
        assertEquals(downloaded(id, "read.txt").getPath(), viewer.getIntent().getStringExtra("view_mdm_path"));
        clickRow("read.txt");
        // The local copy now exists, so the next activity started is the viewer, not the download
        // screen.
        assertEquals(ViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keepAFileOfflineThenRemoveTheCopy() throws Exception {
        open();
        String id = file(here, "keep.txt", "kept".getBytes(StandardCharsets.UTF_8));
        refresh();
        rowMenu("keep.txt", R.id.adapter_view_item_window_more_download_execute);
        confirmMobileDataIfAsked();
        waitUntil("copy on disk", () -> downloaded(id, "keep.txt").length() == 4);
        waitUntil("marked offline", () -> fileDao().getFile(signedInOwner(), id).isSync());
        rowMenu("keep.txt", R.id.adapter_view_item_window_more_download_cancel);
        waitUntil("copy removed", () -> !downloaded(id, "keep.txt").exists());
        waitUntil("no longer offline", () -> !fileDao().getFile(signedInOwner(), id).isSync());
    }

    @Test
    public void keepAFolderOfflineThenSyncIt() throws Exception {
        open();
        String dir = folder(here, "offline");
        String a = file(dir, "a.txt", "one".getBytes(StandardCharsets.UTF_8));
        refresh();
        rowMenu("offline", R.id.adapter_view_item_window_more_download_execute);
        confirmMobileDataIfAsked();
        waitUntil("folder's file on disk", () -> downloaded(a, "a.txt").length() == 3);
        assertTrue(folderDao().getFolderById(signedInOwner(), dir).isSync());
        // Waits for the row's transfer status to reach the value the app sets for a kept folder.
        waitUntil("folder kept offline", () -> row("offline").getTransStatus() == 3);
        String b = file(dir, "b.txt", "two!".getBytes(StandardCharsets.UTF_8));
        // a refresh finds the folder changed on the server; its row menu then offers "sync"
        refresh();
        // After this refresh, the folder's content-sync state in the database is polled until it
        // reaches 0.
        waitUntil("folder seen changed", () -> folderDao().getFolderById(signedInOwner(), dir).getContentSyncState() == 0);
        refresh();
        rowMenu("offline", R.id.adapter_view_item_window_more_download_sync);
        waitUntil("new file fetched", () -> downloaded(b, "b.txt").length() == 4);
        assertTrue(fileDao().getFile(signedInOwner(), b).isSync());
    }

    @Test
    public void keepAFolderOfMoreThanOnePageOffline() throws Exception {
        open();
        String dir = folder(here, "big");
        for (int i = 0; i < 1000; i++) {
            folder(dir, "sub" + i);
        }
        // folders are listed first, so the file comes on the second page of 1000
        String last = file(dir, "last.txt", "end".getBytes(StandardCharsets.UTF_8));
        refresh();
        rowMenu("big", R.id.adapter_view_item_window_more_download_execute);
        confirmMobileDataIfAsked();
        waitUntil("the file of the second page on disk", () -> downloaded(last, "last.txt").length() == 3);
    }

    @Test
    public void imageRowsShowTheirThumbnail() throws Exception {
        open();
        file(here, "pic.png", png(40, 30));
        refresh();
        View row = rowView("pic.png");
        File thumbnail = new File(DirectoryUtil.genThumbnailFileFullName(app, row("pic.png")));
        waitUntil("thumbnail fetched", thumbnail::exists);
        ImageView icon = row.findViewById(R.id.item_type_img);
        waitUntil("thumbnail shown", () -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight() == 30);
    }

    @Test
    public void searchAndJumpToAFolderFound() throws Exception {
        open();
        String outer = folder(here, "outer");
        String found = folder(outer, "needle-" + here);
        file(found, "inside.txt", new byte[1]);
        click(main, R.id.file_action_title_search);
        MyFileSearchActivity search = awaitActivity(MyFileSearchActivity.class);
        type(search, R.id.share_file_search_edittext, "needle-" + here);
        // The search screen's results list is read from its private field.
        FilleDisplayResolve results = (FilleDisplayResolve) field(search, MyFileSearchActivity.class, "fileResolve");
        waitUntil("found", () -> names(results).equals(List.of("needle-" + here)));
        clickRow(results, "needle-" + here);
        returnResult(main, search);
        waitUntil("found folder opened", () -> found.equals(resolve().getFolderArgument().getFolderId()));
        waitUntil("its content listed", () -> names().equals(List.of("inside.txt")));
        List<String> path = new ArrayList<>();
        for (FileActionArgs level : resolve().getFolderStack()) {
            path.add(level.getFolderId());
        }
        // The stack runs from the root id "0" through the work and outer folders to the one found.
        assertEquals(List.of("0", here, outer, found), path);
    }

    // ---- the branches the jobs rest on ----

    @Test
    public void takenNamesAreRefusedOrMovedAsideWhenTheUserSaysSo() throws Exception {
        // Names already taken: creating "dup" again is refused with a toast, and renaming x.txt to
        // y.txt is dropped. Cancelling the same-name prompt of a move leaves the file in place. OK
        // on the prompt of a multi-select copy moves both files, renamed, e.g. "x.txt" to
        // "x(1).txt".
        open();
        folder(here, "dup");
        file(here, "x.txt", new byte[1]);
        file(here, "y.txt", new byte[2]);
        String target = folder(here, "target");
        file(target, "x.txt", new byte[3]);
        file(target, "y.txt", new byte[4]);
        refresh();
        String taken = main.getString(R.string.exist_same_resource);
        titleMenu(main, R.id.adapter_view_title_menu_createFolder);
        nameInDialog("dup");
        waitUntil("create refused", () -> taken.equals(ShadowToast.getTextOfLatestToast()));
        rename("x.txt", "y.txt");
        Dialog renaming = ShadowDialog.getLatestDialog();
        // The rename dialog closes, and the list below shows both names unchanged.
        waitUntil("rename refused", () -> !renaming.isShowing());
        assertEquals(List.of("dup", "target", "x.txt", "y.txt"), names());
        assertNotNull(node("x.txt"));

        rowMenu("x.txt", R.id.adapter_view_allfile_more_menu_move);
        TargetFolderBrowserActivity browser = moveTarget("target", target);
        awaitDialog(R.id.dialog_add_file_cancal_bt).findViewById(R.id.dialog_add_file_cancal_bt).performClick();
        returnResult(main, browser);
        // The browser's result code for the cancelled prompt, as the app sets it.
        assertEquals(400007, shadowOf(browser).getResultCode());
        assertTrue(names().contains("x.txt"));

        titleMenu(main, R.id.adapter_view_title_menu_mutilSelect);
        tick("x.txt");
        tick("y.txt");
        main.findViewById(R.id.multi_select_copy).performClick();
        TargetFolderBrowserActivity multi = moveTarget("target", target);
        awaitDialog(R.id.dialog_add_file_ok_bt).findViewById(R.id.dialog_add_file_ok_bt).performClick();
        returnResult(main, multi);
        assertEquals(List.of("dup", "target"), names());
        // The target keeps its own x.txt and y.txt beside the renamed ones.
        assertEquals(Set.of("x.txt", "y.txt", "x(1).txt", "y(1).txt"), names(server.children(ownerNumber(), Long.parseLong(target))));
    }

    @Test
    public void offlineTheListComesFromTheDatabase() throws Exception {
        open();
        String sub = folder(here, "sub");
        folder(sub, "inner");
        file(sub, "kept.txt", new byte[1]);
        refresh();
        clickRow("sub");
        waitUntil("sub listed online", () -> names().equals(List.of("inner", "kept.txt")));
        click(main, R.id.file_action_title_return_Rl);
        waitUntil("back in the work folder", () -> here.equals(resolve().getFolderArgument().getFolderId()));
        file(sub, "later.txt", new byte[1]);
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(network).setActiveNetworkInfo(null);

        clickRow("sub");
        waitUntil("sub listed from the database", () -> sub.equals(resolve().getFolderArgument().getFolderId()));
        assertEquals(List.of("inner", "kept.txt"), names());
        assertEquals(main.getString(R.string.allfile_notwork_obstructed), ShadowToast.getTextOfLatestToast());
        pullUp();
        assertEquals(List.of("inner", "kept.txt"), names());
        clickRow("kept.txt");
        assertEquals(main.getString(R.string.network_problem), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // ---- driving the file tab ----

    /** Signs in, and opens a fresh folder named after the test from the root of the file tab. */
    private void open() throws Exception {
        // Signs in and keeps the main screen in main for all later helpers.
        main = signIn("alice", "alice123");
        // The root must be listed before its row can be tapped.
        waitUntil("root listed", () -> !resolve().getFolderStack().isEmpty());
        // "0" is the parent id of items at the root. The new folder's id is kept in here.
        here = folder("0", work.getMethodName());
        refresh();
        clickRow(work.getMethodName());
        waitUntil("work folder opened", () -> here.equals(resolve().getFolderArgument().getFolderId()));
    }

    /** Pulls the list down, as the pull-to-refresh list calls its listener, and waits for the reload. */
    private void refresh() {
        // Calls the pull-down listener directly, then polls the resolver's private refreshing flag
        // until the reload has finished.
        resolve().onPullDownToRefresh(resolve().getComponent());
        waitUntil("list reloaded", () -> !(Boolean) field(resolve(), ListDisplayResolve.class, "isRefreshing"));
    }

    /** Pulls the list up for its next page, and waits for it. */
    private void pullUp() {
        // The same as refresh(), with the pull-up listener that loads the next page.
        resolve().onPullUpToRefresh(resolve().getComponent());
        waitUntil("page loaded", () -> !(Boolean) field(resolve(), ListDisplayResolve.class, "isRefreshing"));
    }

    private FileFragment fragment() {
        return (FileFragment) main.getCurrentFragment();
    }

    private IFolderDao folderDao() {
        return DAOFactory.instance(app).getFolderDao();
    }

    private IFileDao fileDao() {
        return DAOFactory.instance(app).getFileDao();
    }

    /** Taps a row's more button, then an item of its popup or, behind "more", of the menu dialog. */
    private void rowMenu(String name, int item) {
        // Taps the row's more button and looks for the item in the popup. If it is not there, the
        // popup's "more" entry opens a dialog and the item is taken from that. The item must be
        // visible before it is tapped.
        rowView(name).findViewById(R.id.item_more_ll).performClick();
        idle();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        View target = popup.findViewById(item);
        if (target == null) {
            popup.findViewById(R.id.adapter_view_item_window_more_moreaction).performClick();
            idle();
            target = ShadowDialog.getLatestDialog().findViewById(item);
        }
        assertEquals("menu item shown", View.VISIBLE, target.getVisibility());
        target.performClick();
        idle();
    }

    private void rename(String name, String newName) {
        rowMenu(name, R.id.adapter_view_allfile_more_menu_rename);
        nameInDialog(newName);
    }

    /** The row's view as the list shows it. */
    private View rowView(String name) {
        // Finds the row in the file tab's own list.
        return rowView(resolve(), name);
    }

    private View rowView(ListDisplayResolve<?, ?, ?> resolve, String name) {
        // Waits until the name is listed, then builds that row's view afresh from the adapter. The
        // position adds the list's header count because the ListView's adapter counts headers too.
        waitUntil(name + " listed", () -> names(resolve).contains(name));
        ListView list = resolve.getComponent().getRefreshableView();
        int position = names(resolve).indexOf(name) + list.getHeaderViewsCount();
        return list.getAdapter().getView(position, null, list);
    }

    private void tick(String name) {
        // Ticks the row's checkbox; needs multi-select mode to be on.
        rowView(name).findViewById(R.id.chx_file_item).performClick();
        idle();
    }

    private List<String> selectedNames() {
        List<String> names = new ArrayList<>();
        // Reads the names the adapter holds as selected, in the adapter's order.
        for (FileFolderInfo info : resolve().getAdapter().getSelectedItems()) {
            names.add(info.getName());
        }
        return names;
    }

    /** In the folder browser the app opens: the work folder, then the named folder in it, then confirm. */
    private TargetFolderBrowserActivity moveTarget(String name, String id) {
        // The browser opens at the root, so the work folder is entered first, then the target. The
        // browser's current folder id must match before the right button confirms.
        TargetFolderBrowserActivity browser = awaitActivity(TargetFolderBrowserActivity.class);
        clickRow(browser.displayResolve, work.getMethodName());
        clickRow(browser.displayResolve, name);
        waitUntil(name + " opened", () -> id.equals(browser.currentFolderId));
        click(browser, R.id.action_title_right_button);
        return browser;
    }

    /** Picks the team space, then its folder, in the two browsers the app opens, and confirms. */
    private void intoTeamFolder(String team, String folderId) {
        // The team browser is a list of team spaces. Choosing one opens a folder browser at the
        // team's root, where "inbox" is entered and confirmed.
        TeamFolderBrowserActivity teams = awaitActivity(TeamFolderBrowserActivity.class);
        clickRow(teams.displayResolve, team);
        TargetFolderBrowserActivity browser = awaitActivity(TargetFolderBrowserActivity.class);
        clickRow(browser.displayResolve, "inbox");
        waitUntil("team folder opened", () -> folderId.equals(browser.currentFolderId));
        click(browser, R.id.action_title_right_button);
        // Results go back in order: from the folder browser to the team list, then to the main
        // screen, which does the copy.
        returnResult(teams, browser);
        returnResult(main, teams);
    }

    private File downloaded(String id, String name) {
        // The path where the app stores a downloaded file, from the signed-in owner, node id and
        // name.
        return new File(DirectoryUtil.generateFileDownloadPath(app, signedInOwner(), id, name));
    }

    /** Off Wi-Fi the app asks before it downloads; the user goes ahead. */
    private void confirmMobileDataIfAsked() {
        // Taps confirm only if the latest dialog is showing and has a confirm button. Otherwise,
        // as when no prompt came up, it does nothing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.confirm_btn) != null) {
            dialog.findViewById(R.id.confirm_btn).performClick();
            idle();
        }
    }

    /** Taps the title's upload button, then one choice of the add-file dialog. */
    private void addFiles(int choice) {
        // Opens the add-file dialog from the title, then taps one of its choices.
        click(main, R.id.file_action_title_upload);
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        idle();
    }

    private FilleDisplayResolve resolve() {
        // The file tab's list resolver, read from the current FileFragment's private field on
        // every call, so it always follows the fragment now shown.
        return (FilleDisplayResolve) field(main.getCurrentFragment(), FileFragment.class, "fileListResolve");
    }

    private List<String> names() {
        return names(resolve());
    }

    /** The names a list shows, files and folders or team spaces. */
    private static List<String> names(ListDisplayResolve<?, ?, ?> resolve) {
        // nameOf reads the name of whatever item type the adapter holds.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < resolve.getAdapter().getCount(); i++) {
            names.add(nameOf(resolve.getAdapter().getItem(i)));
        }
        return names;
    }

    private static Set<String> names(List<Node> nodes) {
        // A set ignores the order and repeats of the server's child list.
        Set<String> names = new HashSet<>();
        for (Node n : nodes) {
            names.add(n.getName());
        }
        return names;
    }

    /**
     * Waits until listed, then takes the adapter item at the name's index; with two equal names it
     * returns the first.
     */
    private FileFolderInfo row(String name) {
        waitUntil(name + " listed", () -> names().contains(name));
        return resolve().getAdapter().getItem(names().indexOf(name));
    }

    private void clickRow(String name) {
        clickRow(resolve(), name);
    }

    /**
     * Clicks through the ListView so its item-click listener runs. Position and item id include
     * the header rows, as for rowView.
     */
    private void clickRow(ListDisplayResolve<?, ?, ?> resolve, String name) {
        View view = rowView(resolve, name);
        ListView list = resolve.getComponent().getRefreshableView();
        int position = names(resolve).indexOf(name) + list.getHeaderViewsCount();
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
        idle();
    }

    // ---- the server side, set up through its API with the signed-in user's token ----

    private static String token() {
        // The authorization the app holds after sign-in, so API calls act as the signed-in user;
        // it is only set once signIn has run.
        return ShareDriveApplication.getInstance().getAuthorization();
    }

    private String folder(String parent, String name) throws Exception {
        // Creates a folder on the server for the signed-in owner and returns its id as a string.
        return String.valueOf(folder(token(), ownerNumber(), Long.parseLong(parent), name));
    }

    /** The node of that name in the work folder on the server, or null. */
    private Node node(String name) {
        // Searches only the work folder's direct children and returns the first child with that
        // name.
        for (Node n : server.children(ownerNumber(), Long.parseLong(here))) {
            if (n.getName().equals(name)) {
                return n;
            }
        }
        return null;
    }

    private static long ownerNumber() {
        // The signed-in owner's id as a number, for API paths and server lookups.
        return Long.parseLong(signedInOwner());
    }

    /** Stores a file as an upload does: pre-upload (PUT /files/{owner}), then the bytes to the upload URL. */
    private String file(String parent, String name, byte[] data) throws Exception {
        // Returns the new file's node id as a string.
        return String.valueOf(upload(token(), ownerNumber(), Long.parseLong(parent), name, data));
    }
}
