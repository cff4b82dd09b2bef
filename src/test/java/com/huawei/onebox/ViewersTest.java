package com.huawei.onebox;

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
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.huawei.onebox.callback.IUploadCallback;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.junit.Test;

/** Jobs 84-89: viewing cloud files, music, the picture pager and the local pickers. */
public class ViewersTest extends AppTestBase {

    @Test
    public void openCloudDocumentDownloadsThenHandsItToTheViewer() throws Exception {
        MainFrameActivity main = signIn("alice", "alice123");
        uploadToRoot("notes.txt", "hello viewer".getBytes());
        installViewer();

        clickRow(main, "notes.txt");
        confirmMobileDataWarning();
        FileDownloadActivity download = awaitActivity(FileDownloadActivity.class);
        Intent view = awaitIntent(Intent.ACTION_VIEW);

        assertTrue(download.isFinishing());
        File opened = new File(view.getData().getPath());
        assertEquals("hello viewer", new String(java.nio.file.Files.readAllBytes(opened.toPath())));
    }

    // ---- helpers ----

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

    /** Pulls the file list down (as the list's refresh listener is called), then clicks the named row. */
    private void clickRow(MainFrameActivity main, String name) throws Exception {
        PullToRefreshListView list = main.findViewById(R.id.file_action_content_list);
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ListView> listener =
                (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(list);
        listener.onPullDownToRefresh(list);
        ListView rows = list.getRefreshableView();
        waitUntil("row " + name, () -> position(rows, name) >= 0);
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
