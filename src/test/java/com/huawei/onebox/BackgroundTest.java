/*
 * Exercises the background side of the app: the bound CloudDriveService, the background login, and
 * the receivers for connectivity, relogin, download and album-backup broadcasts. Each test sets a
 * condition, either through stored settings, a shadowed system service or a broadcast sent with
 * app.sendBroadcast, and then runs the main looper with idle(). It reads the outcome from the
 * settings, the broadcasts the app recorded, CloudDriveService log lines, toasts or view state.
 * backgroundLogin turns the service's asynchronous handler reply into a plain return value, so
 * assertions can compare answer codes directly.
 */
package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ICloudDriveService;
import com.huawei.onebox.util.PublicTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The bound CloudDriveService, its receivers, the background login, the runtime receivers. */
public class BackgroundTest extends AppTestBase {

    @Test
    public void theBackgroundLoginRenewsAnExpiredSessionWithTheStoredAccount() {
        signIn("alice", "alice123");
        // The token captured here is compared after each login below, to tell a renewed session
        // from a kept one.
        ICloudDriveService service = boundService();
        String token = ShareDriveApplication.getInstance().getAuthorization();

        // While the session is still valid the answer is 1 and the authorization is left
        // unchanged.
        assertEquals(1, backgroundLogin(service));
        assertEquals(token, ShareDriveApplication.getInstance().getAuthorization());

        // Moving the stored expiry to zero makes the next background login fetch a new token,
        // after which the timeout check no longer reports expiry.
        PublicTools.setExpiredAt(app, 0);
        assertEquals(1, backgroundLogin(service));
        assertNotEquals(token, ShareDriveApplication.getInstance().getAuthorization());
        assertTrue(!PublicTools.isAuthiorzationGotoTimeout(app));

        // The password was changed elsewhere: the server's refusal goes to the caller.
        PublicTools.setExpiredAt(app, 0);
        PublicTools.setClientUserPassFail(app, "changed elsewhere");
        // 401 is the HTTP status for a refused login, handed through to the caller's handler
        // unchanged.
        assertEquals(401, backgroundLogin(service));
        // No stored account at all.
        PublicTools.setClientUserName(app, "");
        PublicTools.setClientUserPassFail(app, "");
        // With both the name and the password empty the answer is 8, a different code from the
        // server's refusal above.
        assertEquals(8, backgroundLogin(service));
    }

    @Test
    public void connectivityChangesAreStoredAndPassedOnToTheLists() throws Exception {
        // The service the app's screens bind is running (the base binds it).
        changeConnectivity();
        assertTrue(online());
        assertEquals(1, lastState("com.huawei.sharedrive.ALLFILESTATE"));
        assertEquals(1, lastState("com.huawei.sharedrive.SHAREDFORMESTATE"));

        // A null active network makes the device look offline to the connectivity receiver.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        changeConnectivity(); // within a second of the last one: dropped
        assertTrue(online());
        // Sleeping a full second moves past the window in which repeated changes are dropped, so
        // the next broadcast is handled.
        Thread.sleep(1000);
        changeConnectivity();
        assertTrue(!online());
        // Both list screens get statecode 0 for offline, where they got 1 above.
        assertEquals(0, lastState("com.huawei.sharedrive.ALLFILESTATE"));
        assertEquals(0, lastState("com.huawei.sharedrive.SHAREDFORMESTATE"));
    }

    @Test
    public void aServiceBoundForTheTokenAlarmListensForReloginUntilUnbound() throws Exception {
        // An upload notification left over from an earlier run of the app.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The id 4711 is registered both with the notification manager and in the upload DAO, so
        // the assertions after create() show that both records were cleared.
        notifications.notify(4711, new Notification());
        DAOFactory.instance(app).getUploadFileDao().insertNotify(4711);
        Intent bind = new Intent(app, CloudDriveService.class).setAction("tokenAlarm");
        // create() runs only onCreate, so the relogin receiver is not yet registered; it appears
        // with bind() below.
        ServiceController<CloudDriveService> service = Robolectric.buildService(CloudDriveService.class, bind).create();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(DAOFactory.instance(app).getUploadFileDao().getNotifyList().isEmpty());

        service.bind();
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("relogin")));
        app.sendBroadcast(new Intent("relogin"));
        idle();
        assertEquals(0, reloginRefreshes()); // no connectivity check has stored "online" yet
        // The first connectivity broadcast stores online as true, so the next relogin is acted on
        // and its log line counted.
        changeConnectivity();
        app.sendBroadcast(new Intent("relogin"));
        idle();
        assertEquals(1, reloginRefreshes());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity picker = launch(new Intent(app, FileBrowserAllFileActivity.class));
        // Unbinding removes the relogin receiver and also finishes the picker launched just
        // before.
        service.unbind();
        assertTrue(!shadowOf(app).hasReceiverForIntent(new Intent("relogin")));
        assertTrue(picker.isFinishing()); // the screens the app keeps are closed with it
    }

    @Test
    public void theMainScreenAndTheAlbumBackupScreenReactToTheirBroadcasts() throws Exception {
        // carol signs in here, so this test's account is independent of the other tests.
        MainFrameActivity main = signIn("carol", "carol123");
        // A download found the cache full.
        app.sendBroadcast(new Intent("download_catch_not_enough"));
        idle();
        assertEquals(app.getString(R.string.no_enough_space), ShadowToast.getTextOfLatestToast());

        // Opens the album backup screen through the main screen's more menu, so its receiver is
        // registered before the start broadcast.
        moreMenu(main, R.id.layout_photo_bakup);
        // The backup engine announces the photo it starts on.
        File photo = deviceFile("DCIM/Camera/p1.png", png(64, 48));
        // task_date1 carries the path of the photo the backup is on.
        app.sendBroadcast(new Intent("album.task.action.start").putExtra("task_date1", photo.getPath()));
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.album_layer_2).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.album_layer_1).getVisibility());
        ImageView current = main.findViewById(R.id.current_backup_item);
        // Robolectric reports -1 for a drawable not built from a resource, so the thumbnail came
        // from the photo file rather than a placeholder.
        assertEquals(-1, shadowOf(current.getDrawable()).getCreatedFromResId());
    }

    // ---- helpers ----

    private void changeConnectivity() {
        // Idling after the broadcast lets every registered receiver run before the caller reads
        // stored state or recorded broadcasts.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private boolean online() {
        // False is also the answer before any connectivity check has stored a value.
        return settings().getBoolean("INTERNETSTATE", false);
    }

    /** The state code of the last broadcast with that action. */
    private int lastState(String action) {
        // Scanning every recorded broadcast, later matches overwrite earlier ones, so the last one
        // wins; -1 means no broadcast with that action, or one without a statecode.
        int state = -1;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                state = sent.getIntExtra("statecode", -1);
            }
        }
        return state;
    }

    private static int reloginRefreshes() {
        int count = 0;
        // Counts only the CloudDriveService tag, so each counted line marks one token refresh
        // triggered by a relogin broadcast.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CloudDriveService")) {
            if (item.msg.contains("reloginReceiver refresh token")) {
                count++;
            }
        }
        return count;
    }

    /** What loginBackGround answers its caller's handler (as ShareActivity and UploadService call it). */
    private int backgroundLogin(ICloudDriveService service) {
        List<Integer> answers = new ArrayList<>();
        // The handler posts to the main looper, so the reply lands only while waitUntil lets that
        // looper run; just the first message is returned.
        service.loginBackGround(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        });
        waitUntil("the answer", () -> !answers.isEmpty());
        return answers.get(0);
    }
}
