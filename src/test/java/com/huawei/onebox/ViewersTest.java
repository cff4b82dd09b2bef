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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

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
import java.lang.reflect.Field;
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
    public void openingACloudFileOnAFullPhoneSaysSoAndCloses() throws Exception {
        MainFrameActivity main = signIn("alice", "alice123");
        uploadToRoot("big.txt", "big".getBytes());
        for (String storage : new String[] {Environment.getExternalStorageDirectory().getPath(),
                ClientConfig.CACHE_DEFAULT_PATH}) {
            ShadowStatFs.registerStats(storage, 1 << 20, 0, 0);
        }

        clickRow(main, "big.txt");
        confirmMobileDataWarning();
        FileDownloadActivity download = awaitActivity(FileDownloadActivity.class);
        waitUntil("the download screen to close", download::isFinishing);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.download_file_larger_than_local_cache)));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "download_catch_not_enough".equals(sent.getAction())));
    }

    @Test
    public void theViewerOpensOnlyWhatTheReaderTakes() {
        // A video turns the portrait viewer to landscape before the reader gets it.
        Activity video = launch(new Intent(app, ViewActivity.class)
                .putExtra("view_mdm_path", deviceFile("v/clip.mp4", new byte[] {1}).getPath()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        waitUntil("the video viewer to close", video::isFinishing);
        assertEquals(app.getString(R.string.no_way_to_open_file), ShadowToast.getTextOfLatestToast());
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

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 256L << 20; // the device's free memory, which sizes the picture cache
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // As the legacy file list opens a picture.
        Activity pager = launch(new Intent(app, ImageViewActivity.class).putExtra("fileFolderInfo", hills));
        ViewPager pages = pager.findViewById(R.id.image_previse_conpent);
        waitUntil("the pages", () -> pages.getAdapter() != null);
        assertEquals(2, pages.getAdapter().getCount());
        File local = new File(DirectoryUtil.generateFileDownloadPath(app,
                hills.getOwnerId(), hills.getId(), hills.getName()));
        waitUntil("the picture on screen", () -> shownPicture(pages) != null);
        assertTrue(local.isFile());
        assertEquals(200, shownPicture(pages).getIntrinsicWidth());
    }

    @Test
    public void picturesPickedFromAFolderOfThePhoneGoBackToTheCaller() throws Exception {
        phoneWithPictures();
        String a = scanned("DCIM/Camera/a.jpg", "image/jpeg");
        String b = scanned("DCIM/Camera/b.jpg", "image/jpeg");
        scanned("Pictures/Screenshots/s.png", "image/png");
        scanned("DCIM/Camera/clip.mp4", "video/mp4");

        // As the file list starts it (request 20504).
        Activity picker = launch(new Intent(app, FileBrowserPictureActivity.class));
        GridView groups = picker.findViewById(R.id.all_pic);
        waitUntil("the picture folders", () -> groups.getAdapter() != null);
        assertEquals(3, groups.getAdapter().getCount()); // the camera tile, then Camera and Screenshots
        int camera = ((ImageBean) groups.getAdapter().getItem(1)).getFolderName().equals("Camera") ? 1 : 2;
        groups.performItemClick(null, camera, camera);
        ShowImageActivity folder = awaitActivity(ShowImageActivity.class);
        assertEquals("Camera", text(folder, R.id.tv_file_browser_title));

        GridView cells = folder.findViewById(R.id.child_grid);
        for (int i = 0; i < 2; i++) {
            ((ViewGroup) cells.getAdapter().getView(i, null, cells)).getChildAt(0).performClick();
        }
        click(folder, R.id.upload);
        assertPicked(folder, a, b);
        returnResult(folder, picker);
        assertPicked(picker, a, b);
    }

    @Test
    public void aPictureTakenWithTheCameraTileGoesBackToTheCaller() throws Exception {
        phoneWithPictures();
        Activity picker = launch(new Intent(app, FileBrowserPictureActivity.class));
        GridView groups = picker.findViewById(R.id.all_pic);
        waitUntil("the camera tile", () -> groups.getAdapter() != null);
        groups.performItemClick(null, 0, 0);

        // The camera app takes the picture into the place the app named.
        Intent capture = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Cursor place = app.getContentResolver().query((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                new String[] {MediaStore.Images.Media.DATA}, null, null, null);
        place.moveToFirst();
        File photo = new File(place.getString(0));
        place.close();
        Files.write(photo.toPath(), png(40, 30));
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

        Activity look = awaitActivity(LookImageActivity.class);
        click(look, R.id.look_image_comfirm_button);
        assertPicked(look, photo.getPath());
        returnResult(look, picker);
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
        assertTrue(!listed.contains("x.jpg"));
        int at = listed.indexOf("report.docx");
        checkBox(documents.getAdapter().getView(at, null, documents)).performClick();
        click(picker, R.id.upload);

        assertTrue(picker.isFinishing());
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
        openRow(files, "Music");
        assertEquals("Music", text(picker, R.id.action_title_name_button));
        tick(files, "empty.mp3");
        assertEquals(app.getString(R.string.filebrowser_smaller_than_zero), ShadowToast.getTextOfLatestToast());
        tick(files, "song.mp3");
        click(picker, R.id.action_title_right_button);
        assertPicked(picker, song);
    }

    // ---- helpers ----

    /** The full picture on the pager's current page, or null while it loads. */
    private static Drawable shownPicture(ViewPager pages) {
        View page = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            View child = pages.getChildAt(i);
            if (child.getLeft() == pages.getScrollX()) {
                page = child;
            }
        }
        ViewGroup shown = page == null ? null : page.findViewById(R.id.showImage_phase);
        if (shown == null || !shown.isShown() || shown.getChildCount() == 0) {
            return null;
        }
        return ((ImageView) shown.getChildAt(0)).getDrawable();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The phone's media store, as its scanner fills it. */
    public static class DeviceMediaStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table images (_id integer primary key, _data text, mime_type text, date_modified integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getLastPathSegment().matches("\\d+")) {
                return db.query("images", projection, "_id=" + uri.getLastPathSegment(), null, null, null, null);
            }
            return db.query("images", projection, selection, args, null, null, order);
        }

        /** The scanner's answer for a file an app hands to another (Android turns file URIs into these). */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's storage is mounted, and has its media store. */
    private static void phoneWithPictures() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
    }

    /** A file on the phone's storage that the media scanner has listed. */
    private String scanned(String path, String type) {
        File file = deviceFile(path, png(8, 8));
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, type);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file.getPath();
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((File) list.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void openRow(ListView list, String name) {
        int at = row(list, name);
        list.performItemClick(null, at, at);
        idle();
    }

    private void tick(ListView list, String name) {
        checkBox(list.getAdapter().getView(row(list, name), null, list)).performClick();
        idle();
    }

    /** The row's tick box (adapters renumber its id with the row). */
    private static View checkBox(View view) {
        if (view instanceof CheckBox) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = checkBox(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen closed with the picks as the upload callers read them. */
    private static void assertPicked(Activity screen, String... paths) {
        assertTrue(screen.isFinishing());
        assertEquals(20505, shadowOf(screen).getResultCode());
        List<String> picked = new ArrayList<>();
        for (String path : shadowOf(screen).getResultIntent().getBundleExtra("result").getStringArrayList("resultUIL")) {
            picked.add(new File(path).getPath());
        }
        assertEquals(Arrays.asList(paths), picked);
    }

    /** Android hands the closed screen's result to the screen that started it. */
    private void returnResult(Activity closed, Activity caller) {
        shadowOf(caller).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(),
                shadowOf(closed).getResultIntent());
        idle();
    }

    /** Opens a local copy in the viewer as FileAction.openFile does; returns the toast it closes with. */
    private String openLocally(File file) {
        Activity viewer = launch(new Intent(app, ViewActivity.class).putExtra("view_mdm_path", file.getPath()));
        waitUntil("the viewer to close", viewer::isFinishing);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Puts a file into the signed-in user's root through the app's own upload. */
    private void uploadToRoot(String name, byte[] bytes) {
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
