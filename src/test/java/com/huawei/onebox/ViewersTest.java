/*
 * Drives the app's viewers and pickers through Robolectric shadows: opening cloud pictures, songs
 * and files, the local viewer, the picture pager, and the local pickers for pictures, documents
 * and the storage tree. Cloud tests sign in, upload through the app's bound service, pull the file
 * list to refresh, click a row and accept the mobile-data warning before a FileDownloadActivity
 * appears. Picker tests launch the picker as its caller would, pick items and check the result
 * code and the "resultUIL" list in the "result" bundle. Shadow state carries the device's
 * condition into the app: free storage, toasts, media store, memory, installed apps and started
 * intents.
 */
package com.huawei.onebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.ImageBean;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Viewing cloud files, music, the picture pager and the local pickers. */
public class ViewersTest extends AppTestBase {

    @Test
    public void openingACloudPictureShowsItsThumbnailDownloadsItThenHandsItToTheViewer() throws Exception {
        MainFrameActivity main = signIn("alice", "alice123");
        byte[] picture = png(300, 200);
        uploadToRoot("photo.png", picture);
        installViewer();

        clickRow(main, "photo.png");
        confirmMobileDataWarning();
        FileDownloadActivity download = awaitActivity(FileDownloadActivity.class);
        ImageView label = download.findViewById(R.id.iv_label);
        // A drawable created from a resource reports that resource's id, and -1 means one decoded
        // from the loaded thumbnail.
        waitUntil("the thumbnail", () -> shadowOf(label.getDrawable()).getCreatedFromResId() == -1);
        assertEquals(75, label.getDrawable().getIntrinsicWidth());
        // The viewer downloads the file and hands it on in an ACTION_VIEW intent to the app added
        // by installViewer.
        Intent view = awaitIntent(Intent.ACTION_VIEW);

        assertTrue(download.isFinishing());
        // The data URI points to the downloaded copy, which must hold exactly the uploaded bytes.
        assertArrayEquals(picture, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
    }

    @Test
    public void openingACloudFileOnAFullPhoneSaysSoAndCloses() throws Exception {
        MainFrameActivity main = signIn("alice", "alice123");
        uploadToRoot("big.txt", "big".getBytes());
        // Zero free blocks go both to external storage and to the default cache path, so there is
        // no room wherever the download would land.
        for (String storage : new String[] {Environment.getExternalStorageDirectory().getPath(),
                ClientConfig.CACHE_DEFAULT_PATH}) {
            ShadowStatFs.registerStats(storage, 1 << 20, 0, 0);
        }

        clickRow(main, "big.txt");
        confirmMobileDataWarning();
        FileDownloadActivity download = awaitActivity(FileDownloadActivity.class);
        waitUntil("the download screen to close", download::isFinishing);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.download_file_larger_than_local_cache)));
        // The app also broadcasts that the cache has too little room.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "download_catch_not_enough".equals(sent.getAction())));
    }

    @Test
    public void theViewerOpensOnlyWhatTheReaderTakes() {
        // A video turns the portrait viewer to landscape before the reader gets it.
        Activity video = launch(new Intent(app, ViewActivity.class)
                .putExtra("view_mdm_path", deviceFile("v/clip.mp4", new byte[] {1}).getPath()));
        // The orientation turns before the viewer finds no reader and closes with the
        // no_way_to_open_file toast.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        waitUntil("the video viewer to close", video::isFinishing);
        assertEquals(app.getString(R.string.no_way_to_open_file), ShadowToast.getTextOfLatestToast());
        // An empty file and a file that does not exist both end with file_open_fail.
        assertEquals(app.getString(R.string.file_open_fail), openLocally(deviceFile("v/empty.txt", new byte[0])));
        assertEquals(app.getString(R.string.file_open_fail), openLocally(new File("/no/such/file.txt")));
        // A document, but no app on the device views it.
        assertEquals(app.getString(R.string.no_way_to_open_file), openLocally(deviceFile("v/notes.txt", new byte[] {1})));
        // Nothing is started for any of these files.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aCloudSongPlaysOnTheDownloadScreenAndInItsNotification() throws Exception {
        // The device's decoder: every track lasts three minutes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        MainFrameActivity main = signIn("alice", "alice123");
        uploadToRoot("song.mp3", "ID3 tune".getBytes());
        ICloudDriveService service = boundService();

        clickRow(main, "song.mp3");
        confirmMobileDataWarning();
        FileDownloadActivity player = awaitActivity(FileDownloadActivity.class);
        waitUntil("the player", () -> player.findViewById(R.id.music_play_ll).isShown());
        assertEquals("03:00", text(player, R.id.music_alltime));

        click(player, R.id.PlayOrPause_iv);
        assertTrue(service.isMusicPlaying());
        SeekBar seek = player.findViewById(R.id.seekBar_music);
        // Setting 50 and then ending the touch makes the player seek. The assertion asks for at
        // least 90000 ms, half of the 180000 ms track.
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle();
        assertTrue(service.getMusicProgress() >= 90000);

        // The player's ticker thread posts the notification once a second while it plays.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitUntil("the player's notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
        // The notification's content intent is launched as a tap would launch it, and it must
        // reopen a screen for the same song.
        Intent reopen = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity again = launch(reopen);
        assertEquals("03:00", text(again, R.id.music_alltime));
        click(again, R.id.PlayOrPause_iv);
        // The play/pause control on the reopened screen stops the same service.
        assertTrue(!service.isMusicPlaying());
    }

    @Test
    public void thePicturePagerOpensOnTheChosenPictureAndDownloadsIt() throws Exception {
        MainFrameActivity main = signIn("bob", "bob123");
        uploadToRoot("beach.png", png(300, 200));
        uploadToRoot("hills.png", png(200, 100));
        ListView rows = refreshedList(main, "hills.png");
        // The row's item is the FileFolderInfo passed to the pager, so the pager opens on the
        // hills picture.
        FileFolderInfo hills = (FileFolderInfo) rows.getAdapter().getItem(position(rows, "hills.png"));

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 256L << 20; // the device's free memory, which sizes the picture cache
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // As the legacy file list opens a picture.
        Activity pager = launch(new Intent(app, ImageViewActivity.class).putExtra("fileFolderInfo", hills));
        ViewPager pages = pager.findViewById(R.id.image_previse_conpent);
        waitUntil("the pages", () -> pages.getAdapter() != null);
        // Two pages, one for each picture in the folder.
        assertEquals(2, pages.getAdapter().getCount());
        File local = new File(DirectoryUtil.generateFileDownloadPath(app,
                hills.getOwnerId(), hills.getId(), hills.getName()));
        waitUntil("the picture on screen", () -> shownPicture(pages) != null);
        assertTrue(local.isFile());
        // 200 is the width of hills.png, so the shown page is the chosen picture and not
        // beach.png, which is 300 wide.
        assertEquals(200, shownPicture(pages).getIntrinsicWidth());
    }

    @Test
    public void picturesPickedFromAFolderOfThePhoneGoBackToTheCaller() throws Exception {
        phoneWithPictures();
        String a = scanned("DCIM/Camera/a.jpg", png(8, 8), "image/jpeg").getPath();
        String b = scanned("DCIM/Camera/b.jpg", png(8, 8), "image/jpeg").getPath();
        scanned("Pictures/Screenshots/s.png", png(8, 8), "image/png");
        // The video is in the media store but adds no picture folder.
        scanned("DCIM/Camera/clip.mp4", png(8, 8), "video/mp4");

        // As the file list starts it (request 20504).
        Activity picker = launch(new Intent(app, FileBrowserPictureActivity.class));
        GridView groups = picker.findViewById(R.id.all_pic);
        waitUntil("the picture folders", () -> groups.getAdapter() != null);
        assertEquals(3, groups.getAdapter().getCount()); // the camera tile, then Camera and Screenshots
        // The order of the two folders after the camera tile is not fixed, so the Camera position
        // is found by name.
        int camera = ((ImageBean) groups.getAdapter().getItem(1)).getFolderName().equals("Camera") ? 1 : 2;
        groups.performItemClick(null, camera, camera);
        ShowImageActivity folder = awaitActivity(ShowImageActivity.class);
        assertEquals("Camera", text(folder, R.id.tv_file_browser_title));

        GridView cells = folder.findViewById(R.id.child_grid);
        // Clicking the first child of the first two cells picks a.jpg and b.jpg.
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) cells.getAdapter().getView(i, null, cells)).getChildAt(0).performClick();
        }
        click(folder, R.id.upload);
        assertPicked(folder, a, b);
        // The folder screen's result is passed back to the picker, which must hand the same paths
        // on to its own caller.
        returnResult(picker, folder);
        assertPicked(picker, a, b);
    }

    @Test
    public void aPictureTakenWithTheCameraTileGoesBackToTheCaller() throws Exception {
        phoneWithPictures();
        Activity picker = launch(new Intent(app, FileBrowserPictureActivity.class));
        GridView groups = picker.findViewById(R.id.all_pic);
        waitUntil("the camera tile", () -> groups.getAdapter() != null);
        // Position 0 of the grid is the camera tile.
        groups.performItemClick(null, 0, 0);

        // The camera app takes the picture into the place the app named.
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The path behind the output URI is read back from the media store, and the test writes
        // the photo there as the camera app would.
        Cursor place = app.getContentResolver().query((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        place.moveToFirst();
        File photo = new File(place.getString(0));
        place.close();
        Files.write(photo.toPath(), png(40, 30));
        // The capture result is delivered with no data intent, so the app must use the place it
        // named.
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

        Activity look = awaitActivity(LookImageActivity.class);
        click(look, R.id.look_image_comfirm_button);
        assertPicked(look, photo.getPath());
        returnResult(picker, look);
        assertPicked(picker, photo.getPath());
    }

    @Test
    public void documentsPickedFromThePhoneGoBackToTheLegacyCaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String report = deviceFile("Documents/work/report.docx", "doc".getBytes()).getPath();
        deviceFile("DCIM/x.jpg", "jpg".getBytes());

        // As the legacy file list starts it (request 1; it reads result 2).
        Activity picker = launch(new Intent(app, FileBrowserDocumentActivity.class));
        ListView documents = picker.findViewById(R.id.lv_document_files);
        waitUntil("the documents", () -> documents.getAdapter() != null);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < documents.getAdapter().getCount(); i++) {
            listed.add(((File) documents.getAdapter().getItem(i)).getName());
        }
        assertTrue(listed.contains("report.docx"));
        // The document list holds report.docx but not the picture x.jpg.
        assertTrue(!listed.contains("x.jpg"));
        pick(documents, "report.docx", true);
        click(picker, R.id.upload);

        assertTrue(picker.isFinishing());
        // The legacy caller reads result code 2, not the 20505 the other pickers return.
        assertEquals(2, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(report), shadowOf(picker).getResultIntent().getBundleExtra("result")
                .getStringArrayList("resultUIL"));
    }

    @Test
    public void filesPickedInTheStorageTreeGoBackToTheCaller() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String song = deviceFile("Music/song.mp3", "mp3".getBytes()).getPath();
        deviceFile("Music/empty.mp3", new byte[0]);

        // As the file list starts it (request 20504).
        Activity picker = launch(new Intent(app, FileBrowserAllFileActivity.class));
        ListView files = picker.findViewById(R.id.lv_all_files);
        // Opening the Music folder makes its name the title.
        pick(files, "Music", false);
        assertEquals("Music", text(picker, R.id.action_title_name_button));
        pick(files, "empty.mp3", true);
        // An empty file is refused with a toast instead of being picked.
        assertEquals(app.getString(R.string.filebrowser_smaller_than_zero), ShadowToast.getTextOfLatestToast());
        pick(files, "song.mp3", true);
        click(picker, R.id.action_title_right_button);
        assertPicked(picker, song);
    }

    // ---- helpers ----

    /** The full picture on the pager's current page, or null while it loads. */
    private static Drawable shownPicture(ViewPager pages) {
        View page = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            // The current page is the child whose left edge matches the pager's scroll position.
            // If several match, the last one wins.
            if (child.getLeft() == pages.getScrollX()) {
                page = child;
            }
        }
        ViewGroup shown = page == null ? null : page.findViewById(R.id.showImage_phase);
        // Null covers a page not yet laid out, a hidden image holder and an image not yet added.
        if (shown == null || !shown.isShown() || shown.getChildCount() == 0) {
            return null;
        }
        return ((ImageView) shown.getChildAt(0)).getDrawable();
    }

    /** The phone's storage is mounted, and has its media store. */
    private static void phoneWithPictures() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** The screen closed with the picks as the upload callers read them. */
    private static void assertPicked(Activity screen, String... paths) {
        assertTrue(screen.isFinishing());
        // 20505 is the result code the upload callers read.
        assertEquals(20505, shadowOf(screen).getResultCode());
        List<String> picked = new ArrayList<>();
        for (String path : shadowOf(screen).getResultIntent().getBundleExtra("result").getStringArrayList("resultUIL")) {
            // Each path is rebuilt through File so that both sides are compared in the same
            // normalised form.
            picked.add(new File(path).getPath());
        }
        assertEquals(Arrays.asList(paths), picked);
    }

    /** Opens a local copy in the viewer as FileAction.openFile does; returns the toast it closes with. */
    private String openLocally(File file) {
        Activity viewer = launch(new Intent(app, ViewActivity.class).putExtra("view_mdm_path", file.getPath()));
        waitUntil("the viewer to close", viewer::isFinishing);
        // If the viewer closes without a toast, this returns whatever toast came before it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Puts a file into the signed-in user's root through the app's own upload. */
    private void uploadToRoot(String name, byte[] bytes) {
        // The one-element array is a flag the anonymous callback can set. Only onSuccess sets it,
        // so a failed upload is never marked done.
        final boolean[] done = new boolean[1];
        boundService().uploadFile("0", deviceFile(name, bytes).getPath(), new IUploadCallback() {
            public void onFailure(Throwable error) { }
            public void onStart() { }
            public void onProgress(int id, long processedSize, long sizeByThis) { }
            public void onSuccess(FileInfoResponseV2 resInfo) { done[0] = true; }
            public void onStop() { }
            public void onCanceled() { }
            public void onDettach() { }
        });
        waitUntil("upload of " + name, () -> done[0]);
    }

    /** Pulls the file list down (as the list's refresh listener is called) until it shows the named row. */
    private ListView refreshedList(MainFrameActivity main, String name) throws Exception {
        PullToRefreshListView list = main.findViewById(R.id.file_action_content_list);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ListView> listener = (PullToRefreshBase.OnRefreshListener2<ListView>)
                field(list, PullToRefreshBase.class, "mOnRefreshListener2");
        listener.onPullDownToRefresh(list);
        ListView rows = list.getRefreshableView();
        // The wait repeats until the named row appears, since the refresh loads asynchronously.
        waitUntil("row " + name, () -> position(rows, name) >= 0);
        return rows;
    }

    private void clickRow(MainFrameActivity main, String name) throws Exception {
        clickItem(refreshedList(main, name), name);
        // Idling runs the work the click posted, such as the mobile-data dialog.
        idle();
    }

    /** The device is on mobile data (Robolectric's default network): the app asks before downloading. */
    private void confirmMobileDataWarning() {
        // The warning is the latest dialog shown, and accepting it lets the download go ahead.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertNotNull(warning);
        warning.findViewById(R.id.confirm_btn).performClick();
        idle();
    }

    /** A viewer app on the device that takes any file (the system viewer the reader stand-in hands files to). */
    private void installViewer() {
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /** Starts the app's own activities as they are asked for, until an intent with the action is sent out. */
    private Intent awaitIntent(String action) {
        // The wait gives up after 20000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                sleep();
            } else if (action.equals(next.getAction())) {
                return next;
            } else if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            }
        }
        fail("no " + action + " was sent");
        // This is unreachable, since fail throws, but the method must still return a value.
        return null;
    }
}
