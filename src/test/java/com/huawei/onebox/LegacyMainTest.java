/*
 * Drives the older main screen, ShareDriveMainFragmentActivity, against the stub server: tabs,
 * search, the file and folder menus, moves, uploads, links, shares, the shared-with-me list,
 * settings, album backup, logout and the transfer list. Most tests call open() first, which signs
 * in, starts the screen and fills main, token and alice; everything the helpers read depends on
 * those fields. Data is seeded on the server through the base class's API helpers and appears on
 * screen only after pullToRefresh or a fresh load. The helpers read private screen state by
 * reflection (currentFragment, refreshListener, isDraging). rows() and names() require the
 * all-file page to be current, and tap() waits and spaces taps because the screen drops quick
 * repeats.
 */
package com.huawei.onebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.onebox.adapter.MyFileListAdapter;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.fragment.AllFileFragment;
import com.huawei.onebox.fragment.BaseFragment;
import com.huawei.onebox.fragment.SettingFragment;
import com.huawei.onebox.fragment.ShareFragment;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.viewImpl.TranslateView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer.Node;

/** The older main screen (ShareDriveMainFragmentActivity), started by name after signing in. */
public class LegacyMainTest extends ShareTestBase {

    /**
     * Set by open(); every screen helper reads through it, so no helper works before open() has
     * run.
     */
    private ShareDriveMainFragmentActivity main;

    /**
     * The signed-in authorization, reused to seed files and folders on the server as alice.
     */
    private String token;

    /**
     * alice's owner id parsed from the sign-in, used for every server lookup of her nodes.
     */
    private long alice;

    @Test
    public void tabsAndSearchBox() throws Exception {
        open();
        // Created on the server only, so they show on screen after the pull-to-refresh below.
        folder(token, alice, 0, "report-2024");
        folder(token, alice, 0, "holiday");
        pullToRefresh();
        waitUntil("both listed", () -> names().containsAll(List.of("report-2024", "holiday")));

        // Each tab tap swaps the private currentFragment that current() reads, which is how the
        // tab is checked.
        tap(R.id.fragment_sharedrive_fl);
        assertTrue(current() instanceof ShareFragment);
        assertEquals(main.getString(R.string.nav_share_txt), title());
        tap(R.id.fragment_setting_fl);
        assertTrue(current() instanceof SettingFragment);
        assertEquals(main.getString(R.string.setting), title());
        tap(R.id.fragment_all_file_fl);
        assertTrue(current() instanceof AllFileFragment);
        assertEquals(main.getString(R.string.my_cloud_drive), title());

        tap(files().getSearchView());
        EditText search = main.findViewById(R.id.search_et);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Typing into the box filters the list to the one matching name, without pressing a search
        // key.
        search.setText("report");
        waitUntil("search results", () -> names().equals(List.of("report-2024")));
        click(main, R.id.tittle_search_cancle_ll);
        // Cancelling hides the whole search bar and brings back the unfiltered list.
        assertEquals(View.GONE, main.findViewById(R.id.frame_tittle_search).getVisibility());
        waitUntil("whole list back", () -> names().contains("holiday"));
    }

    @Test
    public void createRenameAndDeleteFromTheMenus() throws Exception {
        open();
        long fileId = upload(token, alice, 0, "draft.txt", new byte[] {1, 2});
        long folderId = folder(token, alice, 0, "olddir");
        pullToRefresh();

        tap(R.id.filelist_tittle_more_top_img);
        // The more dialog's add-folder entry opens a second dialog asking for the name.
        ShadowDialog.getLatestDialog().findViewById(R.id.add_folder_lin).performClick();
        idle();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.inputText_et)).setText("plans");
        tap(create.findViewById(R.id.confirm_btn));
        // A new folder is placed at index 0 of the list, ahead of the existing rows.
        waitUntil("new folder on top", () -> names().indexOf("plans") == 0);
        assertTrue(server.findNode(alice, "plans").isFolder());

        rowMenu("draft.txt", R.id.window_more_rename_ll);
        // The rename action opens a name dialog that nameInDialog fills and confirms.
        nameInDialog("final.txt");
        rowMenu("olddir", R.id.window_more_rename_ll);
        nameInDialog("newdir");
        waitUntil("rows renamed", () -> names().containsAll(List.of("final.txt", "newdir")));
        // The id stays the same, showing the server renamed the node in place rather than creating
        // a new one.
        assertEquals(fileId, server.findNode(alice, "final.txt").getId());
        assertEquals(folderId, server.findNode(alice, "newdir").getId());

        rowMenu("final.txt", R.id.window_more_delete_ll);
        // Each delete asks for confirmation, so the dialog's OK button must be pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_file_ok_bt).performClick();
        rowMenu("newdir", R.id.window_more_delete_ll);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_file_ok_bt).performClick();
        waitUntil("rows gone", () -> !names().contains("final.txt") && !names().contains("newdir"));
        // After deletion the server finds no node under either new name.
        assertNull(server.findNode(alice, "final.txt"));
        assertNull(server.findNode(alice, "newdir"));
    }

    @Test
    public void moveFileAndFolderIntoAnotherFolder() throws Exception {
        open();
        long target = folder(token, alice, 0, "archive");
        long file = upload(token, alice, 0, "m.txt", new byte[] {7});
        long dir = folder(token, alice, 0, "mdir");
        pullToRefresh();

        moveInto("m.txt", "archive");
        // After a move the screen shows the target folder, so the current fragment is no longer
        // the root page.
        waitUntil("target folder shown", () -> current() != main.allFilePage && names().contains("m.txt"));
        // The parent changes to the target while the id stays the same, so the node was moved, not
        // copied.
        assertEquals(target, server.findNode(alice, "m.txt").getParentId());
        assertEquals(file, server.findNode(alice, "m.txt").getId());

        // Going back to the root tab shows the moved file is no longer listed there.
        tap(R.id.fragment_all_file_fl);
        waitUntil("root again", () -> current() == main.allFilePage && !names().contains("m.txt"));
        moveInto("mdir", "archive");
        waitUntil("target folder shown", () -> current() != main.allFilePage && names().contains("mdir"));
        assertEquals(target, server.findNode(alice, "mdir").getParentId());
        assertEquals(dir, server.findNode(alice, "mdir").getId());
    }

    @Test
    public void uploadThroughTheUploadPopupAndTheMenu() throws Exception {
        open();
        byte[] notes = "notes".getBytes();
        byte[] data = {4, 5, 6};
        deviceFile("Documents/notes.txt", notes);
        deviceFile("Download/data.bin", data);
        // Reporting storage as mounted lets the pickers list the device files created above.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        tap(R.id.filelist_tittle_upload_re);
        GridView choices = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.window_upload_gv);
        // The upload popup offers four choices; position 2 opens the document browser, as
        // awaitActivity confirms.
        assertEquals(4, choices.getAdapter().getCount());
        choices.getAdapter().getView(2, null, choices).performClick();
        idle();
        FileBrowserDocumentActivity documents = awaitActivity(FileBrowserDocumentActivity.class);
        ListView found = documents.findViewById(R.id.lv_document_files);
        // The browser's adapter stays null until its search of the device finishes.
        waitUntil("documents found", () -> found.getAdapter() != null);
        pick(found, "notes.txt", true);
        click(documents, R.id.upload);
        // Hands the browser's result to the main screen, which starts the upload into the current
        // folder.
        returnResult(main, documents);
        waitUntil("document uploaded", () -> names().contains("notes.txt"));
        assertArrayEquals(notes, server.content(server.findNode(alice, "notes.txt")));

        addFileFromMenu("Download", "data.bin");
        waitUntil("file uploaded", () -> names().contains("data.bin"));
        assertArrayEquals(data, server.content(server.findNode(alice, "data.bin")));
    }

    @Test
    public void linkCreatedGuardedByCodeSentAndShownAgain() throws Exception {
        open();
        long file = upload(token, alice, 0, "linked.txt", new byte[] {9});
        pullToRefresh();

        rowMenu("linked.txt", R.id.window_more_link_ll);
        // Waits for the dialog holding the link address, which appears once the server has created
        // the link.
        Dialog link = awaitDialog(R.id.link_address);
        assertEquals(1, linksOf(file).size());
        String id = (String) linksOf(file).get(0).get("id");
        // The shown address is the server's cloud app URL, then /p/, then the new link's id.
        assertEquals(server.getCloudAppUrl() + "/p/" + id,
                ((EditText) link.findViewById(R.id.link_address)).getText().toString());

        link.findViewById(R.id.access_modify_btn).performClick();
        idle();
        Dialog control = ShadowDialog.getLatestDialog();
        // Switching the access control on enables the code field, whose value is saved with the
        // save button.
        control.findViewById(R.id.is_control).performClick();
        ((EditText) control.findViewById(R.id.access_code_control)).setText("Ab12cd34");
        control.findViewById(R.id.save_control_btn).performClick();
        idle();
        link.findViewById(R.id.confirm_btn).performClick();
        idle();
        // Confirming starts a chooser; its EXTRA_INTENT is the send intent carrying the link text.
        waitUntil("link sent", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("Ab12cd34"));
        // The server stores the code, so the control dialog updated the existing link.
        assertEquals("Ab12cd34", linksOf(file).get(0).get("plainAccessCode"));

        rowMenu("linked.txt", R.id.window_more_link_ll);
        // A second opening shows a new dialog; the link count staying at 1 shows the same link is
        // reused.
        waitUntil("link shown again", () -> ShadowDialog.getLatestDialog() != link && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.link_address) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.access_code_text)).getText().toString()
                .endsWith("Ab12cd34"));
        assertEquals(1, linksOf(file).size());
    }

    @Test
    public void shareWithAUserFoundBySearch() throws Exception {
        open();
        long file = upload(token, alice, 0, "plan.doc", new byte[] {3});
        pullToRefresh();

        rowMenu("plan.doc", R.id.window_more_share_ll);
        ShareFileSearchActivity share = awaitActivity(ShareFileSearchActivity.class);
        // Searching for bob fills the result list with exactly one user row.
        type(share, R.id.share_file_search_edittext, "bob");
        ListView found = share.findViewById(R.id.share_file_search_listView);
        waitUntil("bob found", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        // Clicking the row selects bob as the recipient before the go button is pressed.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        idle();
        click(share, R.id.share_file_search_go_button);
        Dialog message = awaitDialog(R.id.share_file_message_edittext);
        ((EditText) message.findViewById(R.id.share_file_message_edittext)).setText("have a look");
        message.findViewById(R.id.dialog_message_ok_bt).performClick();
        // The search screen finishes once the share succeeds, which is the wait condition here.
        waitUntil("shared", share::isFinishing);
        assertEquals(main.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(server.userId("bob")), recipients(file));
    }

    @Test
    public void sharedWithMeSavedToMyCloudAndRejected() throws Exception {
        // bob's files and shares are seeded before alice opens the screen, so the shared tab lists
        // them on its first load.
        String bobToken = token("bob", "bob123");
        long bob = server.userId("bob");
        long bobsFile = upload(bobToken, bob, 0, "from-bob.txt", new byte[] {1, 1});
        long bobsDir = folder(bobToken, bob, 0, "bob-dir");
        // inner.txt inside bob-dir lets the folder copy below be checked for its children.
        upload(bobToken, bob, bobsDir, "inner.txt", new byte[] {2});
        long unwanted = upload(bobToken, bob, 0, "unwanted.txt", new byte[] {3});
        share(bobToken, bob, bobsFile, "alice");
        share(bobToken, bob, bobsDir, "alice");
        share(bobToken, bob, unwanted, "alice");
        open();

        tap(R.id.fragment_sharedrive_fl);
        waitUntil("shared with me listed", () -> sharedNames().containsAll(List.of("from-bob.txt", "bob-dir", "unwanted.txt")));

        saveToMyCloud("from-bob.txt");
        // The success toast is the save message followed by the name of my cloud drive.
        String saved = main.getString(R.string.share_fragment_move_save_file) + main.getString(R.string.my_cloud_drive);
        waitUntil("file saved", () -> saved.equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[] {1, 1}, server.content(server.findNode(alice, "from-bob.txt")));
        saveToMyCloud("bob-dir");
        waitUntil("folder copied", () -> server.findNode(alice, "bob-dir") != null);
        // The copied folder holds exactly the one child bob put in it.
        assertEquals(List.of("inner.txt"), server.children(alice, server.findNode(alice, "bob-dir").getId())
                .stream().map(n -> n.getName()).collect(Collectors.toList()));

        // The shared row's delete action rejects the share after a confirmation dialog.
        sharedRowMenu("unwanted.txt", R.id.share_window_more_delete_ll);
        awaitDialog(R.id.dialog_add_file_ok_bt).findViewById(R.id.dialog_add_file_ok_bt).performClick();
        waitUntil("rejected", () -> main.getString(R.string.operate_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sharedNames().contains("unwanted.txt"));
        // Rejecting removes alice from unwanted.txt's recipients only; the share of bob's file
        // keeps her.
        assertTrue(recipients(unwanted).isEmpty());
        assertEquals(List.of(alice), recipients(bobsFile));
    }

    @Test
    public void settingsCacheGestureLockAndUpgrade() throws Exception {
        open();
        // A cached file of 2048 bytes is shown as 2.0KB, the value the label check expects.
        File cached = cachedFile(2048);
        tap(R.id.fragment_setting_fl);
        waitUntil("cache size", () -> text(main, R.id.sdcardsize_tv)
                .startsWith(main.getString(R.string.setting_space_downloaded_lable) + "2.0KB,"));
        click(main, R.id.clear_btn);
        awaitDialog(R.id.dialog_add_file_ok_bt).findViewById(R.id.dialog_add_file_ok_bt).performClick();
        waitUntil("cache cleared", () -> main.getString(R.string.setting_clear_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cached.exists());
        // With nothing left to clear the clear button is disabled and the size reads 0B.
        assertFalse(main.findViewById(R.id.clear_btn).isEnabled());
        assertTrue(text(main, R.id.sdcardsize_tv).startsWith(main.getString(R.string.setting_space_downloaded_lable) + "0B,"));

        click(main, R.id.safety_lock_sb);
        // With no lock set, the lock switch opens the screen for setting one.
        assertEquals(SetLoackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Storing the flag directly and switching tabs away and back reloads the settings page
        // with the lock on.
        settings().edit().putBoolean("autoSafetyLock", true).commit();
        tap(R.id.fragment_all_file_fl);
        tap(R.id.fragment_setting_fl);
        assertEquals(View.VISIBLE, main.findViewById(R.id.revise_lock_rl).getVisibility());
        click(main, R.id.safety_lock_sb);
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(LoackaActivity.class.getName(), unlock.getComponent().getClassName());
        // With a lock set, the switch opens the unlock screen with iscloseLoack true.
        assertTrue(unlock.getBooleanExtra("iscloseLoack", false));

        // Offline, the version entry only shows the no-internet toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(main, R.id.layout_version);
        assertEquals(main.getString(R.string.clouddrive_mode_without_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumSwitchBacksUpCameraPhotos() throws Exception {
        byte[] photo = {8, 8, 8};
        // the camera's photo, in the album folder the app watches (fixed when the app's classes load)
        File shot = new File(ClientConfig.ALBUM_PATH, "IMG_1.jpg");
        // The album folder may not exist on the test device, so it is created first.
        shot.getParentFile().mkdirs();
        Files.write(shot.toPath(), photo);
        open();
        // the phone is on Wi-Fi (Robolectric's default is mobile data), as the screen asks it
        onNetwork(ConnectivityManager.TYPE_WIFI);
        tap(R.id.fragment_setting_fl);
        click(main, R.id.album_backup_sb);
        // Turning the switch on stores the album backup setting at once.
        assertTrue(PublicTools.getAlbumBackup(main));
        String camera = main.getString(R.string.camera_folder_name);
        // Waits until the camera folder exists on the server and holds at least one child.
        waitUntil("photo backed up", () -> server.findNode(alice, camera) != null
                && !server.children(alice, server.findNode(alice, camera).getId()).isEmpty());
        Node backedUp = server.children(alice, server.findNode(alice, camera).getId()).get(0);
        assertEquals("IMG_1.jpg", backedUp.getName());
        assertArrayEquals(photo, server.content(backedUp));
        // recorded under the photo's path, as the next timer run looks it up, so it is not uploaded again
        waitUntil("photo recorded", () -> DAOFactory.instance(main).getAlbumDao().getFileByPath(shot.getAbsolutePath()) != null);
        // Turning the switch off again clears the stored setting.
        click(main, R.id.album_backup_sb);
        assertFalse(PublicTools.getAlbumBackup(main));
    }

    @Test
    public void logoutFromSettingsReturnsToLogin() throws Exception {
        open();
        tap(R.id.fragment_setting_fl);
        click(main, R.id.unregister_btn);
        // Confirming the logout dialog finishes the main screen and starts the login screen.
        awaitDialog(R.id.confirm_btn).findViewById(R.id.confirm_btn).performClick();
        idle();
        LoginActivity login = awaitActivity(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(TextUtils.isEmpty(ShareDriveApplication.getInstance().getAuthorization()));
        // The stored password is set to an empty string rather than removed, since the lookup
        // default is null.
        assertEquals("", settings().getString("LOGINPASSWORD", null));
        assertEquals(LoginActivity.class, login.getClass());
    }

    @Test
    public void transferListKeepsAFailedUploadUntilDeleted() throws Exception {
        open();
        long gone = folder(token, alice, 0, "gone-dir");
        pullToRefresh();
        waitUntil("gone-dir listed", () -> names().contains("gone-dir"));
        // Tapping a folder row's item_img_re area opens that folder in the main screen.
        rows().get(names().indexOf("gone-dir")).findViewById(R.id.item_img_re).performClick();
        idle();
        waitUntil("gone-dir opened", () -> current() != main.allFilePage && "gone-dir".equals(title()));
        // the folder is deleted elsewhere while it is shown here
        api("DELETE", "/ufm/api/v2/folders/" + alice + "/" + gone, token, null);
        deviceFile("Download/late.bin", new byte[] {6});
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addFileFromMenu("Download", "late.bin");
        waitUntil("upload failed", () -> main.getString(R.string.fileListadapter_upload_failed)
                .equals(ShadowToast.getTextOfLatestToast()));

        tap(R.id.filelist_tittle_more_top_img);
        // The transfer list entry of the more dialog opens the transfer screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.translate_list_lin).performClick();
        idle();
        TranslateActivity transfers = awaitActivity(TranslateActivity.class);
        TranslateView view = transfers.findViewById(R.id.translate_compent);
        // The first list starts empty; the right tab holds the failed upload.
        assertEquals(0, view.getAdapter().getCount());
        view.getRightContainer().performClick();
        idle();
        assertEquals(1, view.getAdapter().getCount());
        View row = view.getAdapter().getView(0, null, null);
        assertEquals("late.bin", ((TextView) row.findViewById(R.id.translate_file_name)).getText().toString());
        click(transfers, R.id.select_all_translate_items);
        // Selecting all and deleting removes the failed entry, leaving the list empty.
        click(transfers, R.id.select_delete_translate_items);
        assertEquals(0, view.getAdapter().getCount());
    }

    @Test
    public void copyBenchmarkWritesThroughEachWriter() throws Exception {
        byte[] video = new byte[30000];
        // A fixed seed gives the same 30000 bytes on every run, for the byte-by-byte comparisons
        // below.
        new Random(7).nextBytes(video);
        deviceFile("2222.mp4", video);
        // the benchmark writes into this folder of the device's storage
        File target = new File(Environment.getExternalStorageDirectory(), "test");
        target.mkdirs();
        Activity bench = launch(new Intent().setClassName(app, MainActivity_tystest.class.getName()));
        // The benchmark's buttons are children of the content view's first child; button i writes
        // copies[i].
        ViewGroup buttons = (ViewGroup) ((ViewGroup) bench.findViewById(android.R.id.content)).getChildAt(0);
        String[] copies = {"svn_2222.mp4", "src_2222.mp4", "svnfileout_2222.mp4"};
        for (int i = 0; i < copies.length; i++) {
            buttons.getChildAt(i).performClick();
            idle();
            assertArrayEquals(video, Files.readAllBytes(new File(target, copies[i]).toPath()));
        }
        // The toast checked is the one shown by the last writer run.
        assertEquals("svnFileOutputStream 写完成", ShadowToast.getTextOfLatestToast());
    }

    // ---- driving the screen ----

    /** Adds a device file through the menu's add-file dialog and the all-file picker. */
    private void addFileFromMenu(String folder, String name) {
        // The more dialog's add entry opens a second dialog whose add-file item starts the
        // all-file browser.
        tap(R.id.filelist_tittle_more_top_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.add_lin).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_add_file).performClick();
        idle();
        FileBrowserAllFileActivity browser = awaitActivity(FileBrowserAllFileActivity.class);
        ListView all = browser.findViewById(R.id.lv_all_files);
        // The folder row is opened first, then the file inside it is chosen.
        pick(all, folder, false);
        pick(all, name, true);
        click(browser, R.id.action_title_right_button);
        // Hands the browser's result back so the main screen uploads into its current folder.
        returnResult(main, browser);
    }

    /** Saves a shared row into the root of my cloud through the save screen. */
    private void saveToMyCloud(String name) {
        // The shared row's move action opens the save screen.
        sharedRowMenu(name, R.id.share_window_more_move_ll);
        ShareMoveActivity saver = awaitActivity(ShareMoveActivity.class);
        // Confirming before the loading view hides would save before the folder list is ready.
        waitUntil("save screen ready", () -> saver.findViewById(R.id.loading_ll) != null
                && saver.findViewById(R.id.loading_ll).getVisibility() == View.GONE);
        click(saver, R.id.main_move_bm_confirm_rl);
        // The save screen's result tells the main screen to save the shared item.
        returnResult(main, saver);
    }

    private List<View> sharedRows() {
        // Only children with a name text are rows; any other children of the share layout are
        // skipped.
        ViewGroup layout = current().getView().findViewById(R.id.share_layout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i).findViewById(R.id.item_name_text) != null) {
                rows.add(layout.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> sharedNames() {
        List<String> names = new ArrayList<>();
        for (View row : sharedRows()) {
            names.add(((TextView) row.findViewById(R.id.item_name_text)).getText().toString());
        }
        return names;
    }

    private void sharedRowMenu(String name, int action) {
        waitUntil(name + " listed", () -> sharedNames().contains(name));
        // sharedRows and sharedNames list rows in the same order, so a name's index picks its row.
        sharedRows().get(sharedNames().indexOf(name)).findViewById(R.id.item_more_ll).performClick();
        idle();
        popupClick(action);
    }

    /** Moves a row through the move screen: picks the folder there, confirms, and hands the result back. */
    private void moveInto(String name, String folder) {
        rowMenu(name, R.id.window_more_move_ll);
        AllFileMoveActivity mover = awaitActivity(AllFileMoveActivity.class);
        // Opens the target folder inside the move screen, whose title then shows the folder's
        // name.
        clickFolderRow(mover, folder);
        waitUntil(folder + " opened", () -> mover.findViewById(R.id.main_tittle_te) != null
                && folder.equals(((TextView) mover.findViewById(R.id.main_tittle_te)).getText().toString()));
        // Confirming moves the row into the folder currently shown in the move screen.
        click(mover, R.id.main_move_bm_confirm_rl);
        returnResult(main, mover);
    }

    /** Opens a row's more popup and taps one of its actions. */
    private void rowMenu(String name, int action) {
        waitUntil(name + " listed", () -> names().contains(name));
        // rows() and names() use the same order, so a name's index picks its row.
        View row = rows().get(names().indexOf(name));
        row.findViewById(R.id.item_more_ll).performClick();
        idle();
        // The popup action runs only after the more button's click has been handled.
        popupClick(action);
    }

    /** Signs in from the app's start, then starts the older main screen by name. */
    private void open() throws Exception {
        signIn("alice", "alice123");
        // The token is read right after sign-in, before anything can renew it.
        token = ShareDriveApplication.getInstance().getAuthorization();
        alice = Long.parseLong(signedInOwner());
        // The screen is started by class name after sign-in, rather than through the app's own
        // start.
        main = (ShareDriveMainFragmentActivity) launch(
                new Intent().setClassName(app, ShareDriveMainFragmentActivity.class.getName()));
        // Waits until the all-file page exists, has a view, and both loading indicators are
        // hidden, so rows() can be read.
        waitUntil("my files loaded", () -> main.allFilePage != null && main.allFilePage.getView() != null
                && main.allFilePage.getLoadingView().getVisibility() == View.GONE
                && main.findViewById(R.id.filelist_tittle_loading_re).getVisibility() == View.GONE);
    }

    /**
     * Taps a view of the screen once the page has loaded, a little apart from the tap before, as
     * the screen ignores taps within 600 ms of the last one.
     */
    private void tap(int id) {
        tap(main.findViewById(id));
    }

    private void tap(View view) {
        // getCanBack on the current page serves as the page-loaded signal before any tap.
        waitUntil("page loaded", () -> current().getCanBack());
        try {
            // 650 ms leaves a 50 ms margin over the screen's 600 ms window for ignored taps.
            Thread.sleep(650);
        } catch (InterruptedException e) {
            // An interrupt is turned into an assertion error, so the test fails rather than
            // tapping too early.
            throw new AssertionError(e);
        }
        view.performClick();
        idle();
    }

    private BaseFragment current() {
        // currentFragment is private, so it is read by reflection.
        return (BaseFragment) field(main, ShareDriveMainFragmentActivity.class, "currentFragment");
    }

    private AllFileFragment files() {
        // The cast fails when another tab is current, so callers must be on a file page.
        return (AllFileFragment) current();
    }

    private String title() {
        return ((TextView) main.findViewById(R.id.main_tittle_te)).getText().toString();
    }

    /** Pulls the file list down, as its pull-to-refresh view calls its listener, and waits for the reload. */
    private void pullToRefresh() {
        AllFileFragment page = files();
        // The pull view's listener is read by reflection and called directly, as a finished pull
        // gesture would call it.
        Object listener = field(page.getPullDownScrollView(), page.getPullDownScrollView().getClass(), "refreshListener");
        ((com.huawei.onebox.view.pulltorefresh.PullDownScrollView.RefreshListener) listener)
                .onRefresh(page.getPullDownScrollView());
        // The fragment's isDraging flag turns false once the reload has finished.
        waitUntil("list reloaded", () -> !(Boolean) field(page, AllFileFragment.class, "isDraging"));
    }

    /** The rows the file list shows. */
    private List<View> rows() {
        ViewGroup layout = files().getView().findViewById(R.id.allfile_layout);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            // Only children tagged with the adapter's ViewHolder are file rows; any other children
            // are skipped.
            if (layout.getChildAt(i).getTag() instanceof MyFileListAdapter.ViewHolder) {
                rows.add(layout.getChildAt(i));
            }
        }
        return rows;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (View row : rows()) {
            // The name comes from the row's file data in its holder, not from the displayed text.
            names.add(((MyFileListAdapter.ViewHolder) row.getTag()).fileInformation.getName());
        }
        return names;
    }
}
