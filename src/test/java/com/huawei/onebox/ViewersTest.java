package com.huawei.onebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.app.NotificationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import org.robolectric.shadows.ShadowMediaPlayer;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;

import org.junit.Test;

/** Jobs 84-89: viewing cloud files, music, the picture pager and the local pickers. */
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
        waitUntil("the thumbnail", () -> shadowOf(label.getDrawable()).getCreatedFromResId() == -1);
        assertEquals(75, label.getDrawable().getIntrinsicWidth());
        Intent view = awaitIntent(Intent.ACTION_VIEW);

        assertTrue(download.isFinishing());
        assertArrayEquals(picture, Files.readAllBytes(new File(view.getData().getPath()).toPath()));
    }

    @Test
    public void theViewerOpensOnlyWhatTheReaderTakes() {
        assertEquals(app.getString(R.string.no_way_to_open_file), openLocally(deviceFile("v/clip.mp4", new byte[] {1})));
        assertEquals(app.getString(R.string.file_open_fail), openLocally(deviceFile("v/empty.txt", new byte[0])));
        assertEquals(app.getString(R.string.file_open_fail), openLocally(new File("/no/such/file.txt")));
        // A document, but no app on the device views it.
        assertEquals(app.getString(R.string.no_way_to_open_file), openLocally(deviceFile("v/notes.txt", new byte[] {1})));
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
        seek.setProgress(50);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle();
        assertTrue(service.getMusicProgress() >= 90000);

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Intent reopen = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity again = launch(reopen);
        assertEquals("03:00", text(again, R.id.music_alltime));
        click(again, R.id.PlayOrPause_iv);
        assertTrue(!service.isMusicPlaying());
    }

    @Test
    public void thePicturePagerOpensOnTheChosenPictureAndDownloadsIt() throws Exception {
        MainFrameActivity main = signIn("bob", "bob123");
        uploadToRoot("beach.png", png(300, 200));
        uploadToRoot("hills.png", png(200, 100));
        ListView rows = refreshedList(main, "hills.png");
        FileFolderInfo hills = (FileFolderInfo) rows.getAdapter().getItem(position(rows, "hills.png"));

        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.availMem = 256L << 20; // the device's free memory, which sizes the picture cache
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setMemoryInfo(memory);
        // As the legacy file list opens a picture.
        Activity pager = launch(new Intent(app, ImageViewActivity.class).putExtra("fileFolderInfo", hills));
        ViewPager pages = pager.findViewById(R.id.image_previse_conpent);
        waitUntil("the pages", () -> pages.getAdapter() != null);
        assertEquals(2, pages.getAdapter().getCount());
        File local = new File(com.huawei.onebox.util.DirectoryUtil.generateFileDownloadPath(app,
                hills.getOwnerId(), hills.getId(), hills.getName()));
        waitUntil("the picture on screen", () -> shownPicture(pages) != null);
        assertTrue(local.isFile());
        assertEquals(200, shownPicture(pages).getIntrinsicWidth());
    }

    // ---- helpers ----

    static byte[] png(int width, int height) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The full picture on the pager's current page, or null while it loads. */
    private static android.graphics.drawable.Drawable shownPicture(ViewPager pages) {
        View page = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            if (child.getLeft() == pages.getScrollX()) {
                page = child;
            }
        }
        android.view.ViewGroup shown = page == null ? null : page.findViewById(R.id.showImage_phase);
        if (shown == null || !shown.isShown() || shown.getChildCount() == 0) {
            return null;
        }
        return ((ImageView) shown.getChildAt(0)).getDrawable();
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a local copy in the viewer as FileAction.openFile does; returns the toast it closes with. */
    private String openLocally(File file) {
        Activity viewer = launch(new Intent(app, ViewActivity.class).putExtra("view_mdm_path", file.getPath()));
        waitUntil("the viewer to close", viewer::isFinishing);
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** Puts a file into the signed-in user's root through the app's own upload. */
    private void uploadToRoot(String name, byte[] bytes) throws IOException {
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
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ListView> listener =
                (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        listener.onPullDownToRefresh(list);
        ListView rows = list.getRefreshableView();
        waitUntil("row " + name, () -> position(rows, name) >= 0);
        return rows;
    }

    private void clickRow(MainFrameActivity main, String name) throws Exception {
        ListView rows = refreshedList(main, name);
        int at = position(rows, name);
        rows.performItemClick(rows.getAdapter().getView(at, null, rows), at, at);
        idle();
    }

    private static int position(ListView rows, String name) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof FileFolderInfo && name.equals(((FileFolderInfo) item).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The device is on mobile data (Robolectric's default network): the app asks before downloading. */
    private void confirmMobileDataWarning() {
        android.app.Dialog warning = org.robolectric.shadows.ShadowDialog.getLatestDialog();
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
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                sleepBriefly();
            } else if (action.equals(next.getAction())) {
                return next;
            } else if (next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                launch(next);
            }
        }
        fail("no " + action + " was sent");
        return null;
    }

    private static void sleepBriefly() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
