package com.huawei.onebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.AlbumFileInfo;
import com.huawei.onebox.entities.User;
import com.huawei.onebox.manager.AlbumBackManager;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Album backup (More → Album backup): choosing albums from the device's pictures, the switches,
 * the backup engine uploading into the device's folder on the server, and the failed backups.
 */
public class AlbumBackupTest extends AppTestBase {

    /** The phone is on Wi-Fi, and has its media store. */
    @Before
    public void deviceHasMediaStoreAndWifi() {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * The engine is process-wide and keeps the first context it got: each test's app starts it
     * anew. The app's database outlives the test's app too: backup is left off for later tests.
     */
    @After
    public void stopBackupEngine() {
        AlbumBackManager.instance(app).stopAlbumBackup();
        ReflectionHelpers.setStaticField(AlbumBackManager.class, "manager", null);
        User user = user();
        if (user != null) {
            user.setAlbumEnabled(0);
            user.setAlbumAutoBackup(0);
            DAOFactory.instance(app).getUserDao().updateAlbumEnableFlag(user);
            DAOFactory.instance(app).getUserDao().updateAlbumBackFlag(user);
            DAOFactory.instance(app).getAlbumFolderDao().clearByUserId(user.getUserId());
            DAOFactory.instance(app).getAlbumDao().deleteAllAlbumFiles();
        }
    }

    /** Takes a photo (a real JPEG) into a folder of the device's storage and lets the scanner list it. */
    private File photo(String folder, String name) throws Exception {
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        Random random = new Random();
        for (int i = 0; i < 32 * 24; i++) {
            image.setRGB(i % 32, i / 32, random.nextInt());
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return scanned(folder + "/" + name, jpeg.toByteArray(), "image/jpeg");
    }

    private MainFrameActivity openAlbumBackup(String user) {
        MainFrameActivity main = signIn(user, user + "123");
        moreMenu(main, R.id.layout_photo_bakup);
        return main;
    }

    /** The grid cell of an album, once the screen has listed the device's albums. */
    private View albumCell(Activity screen, String album) {
        GridView grid = screen.findViewById(R.id.album_setting_folders);
        waitUntil("albums listed", () -> grid.getAdapter() != null && grid.getChildCount() == grid.getAdapter().getCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (album.equals(((TextView) cell.findViewById(R.id.group_title)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no album " + album);
    }

    private void tapAlbum(Activity screen, String album) {
        albumCell(screen, album).performClick();
        idle();
    }

    /** Chooses the albums on the selection screen, saves and returns the result to the backup page. */
    private void chooseAlbums(MainFrameActivity main, int opener, String... albums) {
        click(main, opener);
        AlbumSelectActivity select = awaitActivity(AlbumSelectActivity.class);
        for (String album : albums) {
            tapAlbum(select, album);
        }
        click(select, R.id.album_setting_save);
        assertTrue(select.isFinishing());
        returnResult(main, select);
    }

    private User user() {
        return DAOFactory.instance(app).getUserDao().getUser(signedInOwner());
    }

    /** The backed-up copies: Camera Uploads / the device's folder / the album, on the server. */
    private List<StubServer.Node> backedUp(String user, String album) {
        long owner = server.userId(user);
        StubServer.Node root = server.findNode(owner, app.getString(R.string.camera_folder_name));
        if (root == null) {
            return new ArrayList<>();
        }
        for (StubServer.Node device : server.children(owner, root.getId())) {
            for (StubServer.Node folder : server.children(owner, device.getId())) {
                if (folder.getName().equals(album)) {
                    return server.children(owner, folder.getId());
                }
            }
        }
        return new ArrayList<>();
    }

    private void assertBackedUp(String user, String album, File... photos) throws Exception {
        List<StubServer.Node> copies = backedUp(user, album);
        assertEquals(photos.length, copies.size());
        for (File photo : photos) {
            StubServer.Node copy = null;
            for (StubServer.Node node : copies) {
                copy = node.getName().equals(photo.getName()) ? node : copy;
            }
            assertNotNull(photo.getName(), copy);
            assertArrayEquals(Files.readAllBytes(photo.toPath()), server.content(copy));
        }
    }

    /** The photo's backup state in the app's database (2 backed up, 3 failed), -1 before the scan. */
    private int status(File photo) {
        AlbumFileInfo record = DAOFactory.instance(app).getAlbumDao().getFileByPath(photo.getAbsolutePath());
        return record == null ? -1 : record.getStatus();
    }

    @Test
    public void enableBackupUploadsTheChosenAlbums() throws Exception {
        File one = photo("DCIM/Camera", "IMG_1.jpg");
        File two = photo("DCIM/Camera", "IMG_2.jpg");
        File shot = photo("Pictures/Screenshots", "shot.jpg");
        MainFrameActivity main = openAlbumBackup("alice");
        assertEquals(View.VISIBLE, main.findViewById(R.id.albumBackupEnable).getVisibility());

        chooseAlbums(main, R.id.albumBackupEnable, "Camera");

        assertEquals(1, user().getAlbumEnabled());
        assertEquals(1, user().getAlbumAutoBackup());
        waitUntil("photos backed up", () -> backedUp("alice", "Camera").size() == 2
                && status(one) == 2 && status(two) == 2);
        assertBackedUp("alice", "Camera", one, two);
        assertNull(DAOFactory.instance(app).getAlbumDao().getFileByPath(shot.getAbsolutePath()));
        waitUntil("summary shown", () -> text(main, R.id.album_backup_result_deteil1).equals(
                main.getString(R.string.album_backup_failure_promit, 0)));
    }

    @Test
    public void savingWithoutAnAlbumIsRefused() throws Exception {
        photo("DCIM/Camera", "IMG_1.jpg");
        MainFrameActivity main = openAlbumBackup("bob");
        click(main, R.id.albumBackupEnable);
        AlbumSelectActivity select = awaitActivity(AlbumSelectActivity.class);
        click(select, R.id.album_setting_save);
        assertEquals(main.getString(R.string.no_sel_folder), ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
    }

    /** Enables backup of the Camera album and waits until its photos are on the server. */
    private MainFrameActivity backUpCamera(String user, File... photos) {
        MainFrameActivity main = openAlbumBackup(user);
        chooseAlbums(main, R.id.albumBackupEnable, "Camera");
        waitUntil("photos backed up", () -> {
            for (File photo : photos) {
                if (status(photo) != 2) {
                    return false;
                }
            }
            return backedUp(user, "Camera").size() == photos.length;
        });
        return main;
    }

    /** Lets the engine's first run come (it starts 3 s after backup is switched on) and pass. */
    private void letEngineRun() throws InterruptedException {
        Thread.sleep(5000);
        idle();
    }

    @Test
    public void switchesStoreTheirFlagsAndStopOrStartTheEngine() throws Exception {
        File one = photo("DCIM/Camera", "IMG_1.jpg");
        MainFrameActivity main = backUpCamera("carol", one);

        // auto backup off: the engine stops and every photo counts as new again
        click(main, R.id.albumAutoBackBtn);
        assertEquals(0, user().getAlbumAutoBackup());
        assertEquals(0, status(one));

        // back on, on mobile data, with "Wi-Fi only" on (the default): nothing is sent
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        File two = photo("DCIM/Camera", "IMG_2.jpg");
        click(main, R.id.albumAutoBackBtn);
        assertEquals(1, user().getAlbumAutoBackup());
        letEngineRun();
        assertEquals(-1, status(two));
        assertEquals(1, backedUp("carol", "Camera").size());

        // "Wi-Fi only" off, then pause and continue: the engine runs again on mobile data
        click(main, R.id.albumWifiOnlyBtn);
        assertEquals(0, user().getBackupAlbumOnlyWifi());
        click(main, R.id.album_backup_stop);
        assertEquals(0, user().getBackupStoped());
        assertEquals(main.getString(R.string.album_backup_contine_str), text(main, R.id.album_backup_stop));
        click(main, R.id.album_backup_stop);
        assertEquals(1, user().getBackupStoped());
        assertEquals(main.getString(R.string.album_backup_stop_str), text(main, R.id.album_backup_stop));
        waitUntil("new photo backed up", () -> status(one) == 2 && status(two) == 2);
        assertBackedUp("carol", "Camera", one, two);
    }

    @Test
    public void failedBackupsAreListed() throws Exception {
        File one = photo("DCIM/Camera", "IMG_1.jpg");
        MainFrameActivity main = backUpCamera("test", one);
        // a folder named like the next photo stands in the backup folder: the server refuses the photo
        StubServer.Node backup = server.findNode(server.userId("test"), "Camera");
        FolderCreateRequest folder = new FolderCreateRequest();
        folder.setName("IMG_2.jpg");
        folder.setParent(String.valueOf(backup.getId()));
        FolderClientV2.getInstance().create(String.valueOf(server.userId("test")), folder,
                ShareDriveApplication.getInstance().getAuthorization());
        File two = photo("DCIM/Camera", "IMG_2.jpg");

        click(main, R.id.albumAutoBackBtn);
        click(main, R.id.albumAutoBackBtn);
        waitUntil("backup run over", () -> status(two) == 3 && status(one) == 2);
        // A refusal can come before the page has hooked onto the task, so the page learns of it as
        // it says: when it is resumed, from the database. The user leaves the app and comes back.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        ReflectionHelpers.callInstanceMethod(Activity.class, main, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false),
                ReflectionHelpers.ClassParameter.from(String.class, "back in the app"));
        idle();
        waitUntil("failure count shown", () -> text(main, R.id.album_backup_result_deteil1).equals(
                main.getString(R.string.album_backup_failure_promit, 1)));

        click(main, R.id.album_backup_result_deteil1);
        Dialog failures = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.failure_count, 1),
                ((TextView) failures.findViewById(R.id.album_backup_failure_title)).getText().toString());
        ListView list = failures.findViewById(R.id.album_backup_failure_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("IMG_2.jpg", ((AlbumFileInfo) list.getAdapter().getItem(0)).getFileName());
    }

    @Test
    public void albumSettingScreenSavesTheChosenAlbums() throws Exception {
        photo("DCIM/Camera", "IMG_1.jpg");
        File shot = photo("Pictures/Screenshots", "shot.jpg");
        signIn("bob", "bob123");
        Activity setting = launch(new Intent(app, SetAlbumBackupActivity.class));
        tapAlbum(setting, "Screenshots");
        click(setting, R.id.album_setting_confirm);
        assertTrue(setting.isFinishing());
        String owner = signedInOwner();
        assertNotNull(DAOFactory.instance(app).getAlbumFolderDao().getAlbumFolder(owner, shot.getParentFile().getCanonicalPath()));
        assertEquals(1, DAOFactory.instance(app).getAlbumFolderDao().getAlbumFolders(owner).size());

        // shown again, the saved album is ticked
        setting = launch(new Intent(app, SetAlbumBackupActivity.class));
        assertTrue(((CheckBox) albumCell(setting, "Screenshots").findViewById(R.id.child_checkbox)).isChecked());
        assertFalse(((CheckBox) albumCell(setting, "Camera").findViewById(R.id.child_checkbox)).isChecked());
    }
}
