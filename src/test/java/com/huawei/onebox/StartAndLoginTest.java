/*
 * Runs the app's start and sign-in paths end to end. It covers the intro pager and the version it
 * saves, the splash delay, and how the launcher routes by saved settings and intent extras. It
 * also covers online and offline login, a disabled device, token renewal, the main frame's tabs
 * and double Back, and transfers resumed from the database. Tests drive screens with the base
 * class helpers startApp, signIn, launch, awaitActivity, click, type and idle. They check results
 * in the shared settings, in the server's nodes, and in Robolectric's records of started
 * activities, dialogs and toasts. Background work is awaited by polling with waitUntil rather than
 * by a fixed idle time.
 */
package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.onebox.actions.AnyOfficeAction;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.entities.User;
import com.huawei.onebox.manager.DeviceInfoManager;
import com.huawei.onebox.manager.UploadTaskManager;
import com.huawei.onebox.newfragment.AlbumBackFragment;
import com.huawei.onebox.newfragment.FileFragment;
import com.huawei.onebox.newfragment.SettingFragment;
import com.huawei.onebox.newfragment.ShareFragment;
import com.huawei.onebox.newfragment.TeamFragment;
import com.huawei.onebox.newfragment.TranslateFragment;
import com.huawei.onebox.task.tqueue.UploadTask;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.PublicTools;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start and signing in: from the launcher through the intro, the splash and the
 * login screen to the main screen, against the server stand-in.
 */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void firstStartShowsIntroAndItsStartButtonSavesTheVersion() {
        // Nothing saved under VERSIONCODE yet, so the launcher's first screen is expected to be
        // the intro.
        Activity welcome = startApp();
        assertTrue(welcome instanceof WelcomeActivity);
        ViewPager pager = welcome.findViewById(R.id.welcome_viewpage);
        LinearLayout dots = welcome.findViewById(R.id.welcome_page_layout);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(2, false);
        idle();
        // After the jump to page index 2, the first dot is expected to show welcome_page_a and the
        // third dot, the current page, welcome_page_b.
        assertEquals(R.mipmap.welcome_page_a, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.welcome_page_b, shadowOf(dots.getChildAt(2).getBackground()).getCreatedFromResId());
        View start = welcome.findViewById(R.id.welcome_page_button_c);
        start.performClick();
        idle();
        // The start button stores the app's own version code under VERSIONCODE. Other tests set
        // this same value so that the launcher goes past the intro. Then it finishes the intro and
        // opens the splash.
        assertEquals(PublicTools.getVersionCode(app), settings().getInt("VERSIONCODE", 0));
        assertTrue(welcome.isFinishing());
        awaitActivity(DisplayActivity.class);
    }

    @Test
    public void splashOpensLoginAfterItsDelay() {
        // startIntroduced launches with the intro already seen. awaitActivity then waits past the
        // splash's delay until the login screen appears.
        Activity splash = startIntroduced();
        assertTrue(splash instanceof DisplayActivity);
        LoginActivity login = awaitActivity(LoginActivity.class);
        assertTrue(splash.isFinishing());
        assertNotNull(login);
    }

    @Test
    public void leavingTheSplashBeforeItsDelayOpensNothing() {
        // The splash is built directly, then left with Back and destroyed. Two seconds of idle
        // time would run any launch it still had pending, so a null next start shows that leaving
        // cancelled it.
        ActivityController<DisplayActivity> splash = Robolectric.buildActivity(DisplayActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void appStartResumesTransfersLeftInTheDatabase() throws Exception {
        // One real upload gives the server a node for first.txt, whose id the stored download row
        // then points at.
        signIn("alice", "alice123");
        String owner = ownerId("alice");
        long ownerId = server.userId("alice");
        File first = deviceFile("first.txt", "first file".getBytes(StandardCharsets.UTF_8));
        UploadTaskManager.addTask(new UploadTask(app, owner, "0", first.getPath(), null));
        waitUntil("the first upload", () -> server.findNode(ownerId, "first.txt") != null);

        // left unfinished by the last run: a download of the first file, an upload of a second
        DownloadObject download = new DownloadObject();
        download.setId(String.valueOf(server.findNode(ownerId, "first.txt").getId()));
        download.setOwnerBy(owner);
        download.setCurrentUserId(owner);
        download.setParentId("0");
        download.setFileName("first.txt");
        download.setFileSize(first.length());
        // These rows are written straight through the DAOs, so the app only learns of them when it
        // next starts.
        DAOFactory.instance(app).getDownloadFileDao().insertFile(download);
        File second = deviceFile("second.txt", "second file".getBytes(StandardCharsets.UTF_8));
        UploadObject upload = new UploadObject();
        upload.setOwnerId(owner);
        upload.setParent("0");
        upload.setLoctPath(second.getPath());
        upload.setName(second.getName());
        upload.setSize(second.length());
        upload.setTransStatus(4);
        DAOFactory.instance(app).getUploadFileDao().insertFile(upload);

        // Calling onCreate again reruns the application's start. That start reads both tables and
        // queues their rows, and the waits below poll the server and the local download path until
        // each transfer lands.
        app.onCreate();
        waitUntil("the resumed upload", () -> server.findNode(ownerId, "second.txt") != null);
        assertEquals("second file", new String(server.content(server.findNode(ownerId, "second.txt")), StandardCharsets.UTF_8));
        // The expected local path is built with the same DirectoryUtil rule the app uses, from the
        // stored download row.
        File downloaded = new File(DirectoryUtil.generateFileDownloadPath(app, download));
        waitUntil("the resumed download", downloaded::exists);
        assertEquals("first file", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts the launcher with the intent and returns what it asked to open next. */
    private Intent routeOf(Intent intent) {
        launch(intent);
        // Asserts the launcher started something. The intent is only returned for inspection and
        // is not launched here.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void launcherRoutesBySavedLoginAndItsExtras() {
        // With the current version code saved the intro is skipped. Since nobody signed in during
        // this test, a plain launch with AUTOLOGIN true still routes to the login screen.
        settings().edit().putInt("VERSIONCODE", PublicTools.getVersionCode(app)).putBoolean("AUTOLOGIN", true).commit();
        assertEquals(LoginActivity.class.getName(), routeOf(launcher()).getComponent().getClassName());

        // The loginName and loginPwd extras skip the login screen. They are saved as the client
        // credentials and the login is marked successful, and the launcher opens the waiting
        // screen with the action loginAuto.
        Intent next = routeOf(launcher().putExtra("loginName", "bob").putExtra("loginPwd", "bob123"));
        assertEquals(LoginWaitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("loginAuto", next.getAction());
        assertEquals("bob", PublicTools.getClientUserName(app));
        assertEquals("bob123", PublicTools.getClientUserPassFail(app));
        assertTrue(PublicTools.isLoginSuccess(app));
    }

    @Test
    public void uncheckedAutoLoginMakesTheNextStartAskAgain() {
        // The remember box starts checked. One click writes AUTOLOGIN_SETTING false at once, and a
        // login made while it is unchecked leaves AUTOLOGIN false.
        LoginActivity login = loginScreen();
        CheckBox remember = login.findViewById(R.id.lgoin_userpass_cb);
        assertTrue(remember.isChecked());
        remember.performClick();
        assertFalse(settings().getBoolean("AUTOLOGIN_SETTING", true));
        submitLogin(login, "alice", "alice123");
        awaitActivity(MainFrameActivity.class);
        assertFalse(settings().getBoolean("AUTOLOGIN", false));

        // A fresh login screen refills the user name but leaves the password empty. Checking the
        // box again sets AUTOLOGIN true right away, before any login.
        login = loginScreen();
        assertEquals("alice", ((EditText) login.findViewById(R.id.lgoin_username_et)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.lgoin_password_et)).getText().toString());
        ((CheckBox) login.findViewById(R.id.lgoin_userpass_cb)).performClick();
        assertTrue(settings().getBoolean("AUTOLOGIN", false));
    }

    @Test
    public void rememberedLoginSignsInAgainOnTheNextStart() {
        // After one sign-in, the plain launcher goes to the waiting screen instead of the login
        // screen. Following it reaches the main frame. The wait only ends when AUTHORIZATION holds
        // a non-empty token that differs from the first one, which proves a new sign-in ran.
        signIn("alice", "alice123");
        String firstToken = settings().getString("AUTHORIZATION", "");
        Intent next = routeOf(launcher());
        assertEquals(LoginWaitActivity.class.getName(), next.getComponent().getClassName());
        launch(next);
        awaitActivity(MainFrameActivity.class);
        waitUntil("a new token", () -> {
            String token = settings().getString("AUTHORIZATION", "");
            return token.length() > 0 && !token.equals(firstToken);
        });
    }

    @Test
    public void emptyNameAndWrongPasswordShowTheirMessages() {
        LoginActivity login = loginScreen();
        // An empty name is refused on the device with the usernameisnull message dialog. No
        // progress dialog may still be showing over that message.
        submitLogin(login, "", "alice123");
        TextView info = ShadowDialog.getLatestDialog().findViewById(R.id.infomations);
        assertEquals(login.getString(R.string.usernameisnull), info.getText().toString());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("a progress dialog covers the message", shown instanceof ProgressDialog && shown.isShowing());
        }

        // A wrong password goes to the server and comes back as the authorized_failed toast. The
        // login screen stays open.
        submitLogin(login, "alice", "wrong");
        waitUntil("the wrong-password message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.authorized_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }

    /**
     * Submits the login while the network is up, so the gateway sign-in goes online, and takes the
     * network away before the login screen handles the gateway's answer.
     */
    private void submitAndLoseNetwork(LoginActivity login, String user, String password) throws InterruptedException {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        type(login, R.id.lgoin_username_et, user);
        type(login, R.id.lgoin_password_et, password);
        login.findViewById(R.id.activity_login_bt).performClick();
        // Polls every five milliseconds, for up to twenty seconds, until the gateway's success
        // message is queued on the login screen's handler but not yet handled. Only at that point
        // is the network cleared.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!login.exceptionHandlers.hasMessages(AnyOfficeAction.ANY_OFFICE_LOGIN_SUCCESS)) {
            assertTrue("no gateway sign-in", System.nanoTime() < end);
            Thread.sleep(5);
        }
        // Idling with no active network makes the login screen handle the queued message as if
        // offline. The saved NetworkInfo is restored afterwards so later requests reach the
        // server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
    }

    @Test
    public void offlineLoginChecksTheStoredUser() throws InterruptedException {
        // The first online sign-in stores alice locally. Offline, a wrong password shows the
        // network-obstructed toast and keeps the screen open.
        signIn("alice", "alice123");
        LoginActivity login = (LoginActivity) launch(new Intent(app, LoginActivity.class));
        submitAndLoseNetwork(login, "alice", "wrong");
        assertEquals(login.getString(R.string.allfile_notwork_obstructed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        // With the current user cleared, the right password is matched against the stored user.
        // The login then opens the waiting screen with alice as current user and her owner id
        // signed in.
        ShareDriveApplication.getInstance().setCurrentUser(null);
        submitAndLoseNetwork(login, "alice", "alice123");
        assertEquals(LoginWaitActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("alice", ShareDriveApplication.getInstance().getCurrentUser().getLongName());
        assertEquals(ownerId("alice"), signedInOwner());
    }

    @Test
    public void disabledDeviceIsRefusedAtLogin() {
        // The device serial that DeviceInfoManager reports is disabled on the server before login.
        // The refusal shows a toast and a prompt dialog, and no token is saved.
        server.disableDevice(new DeviceInfoManager(app).getDeviceInfo().getDeviceSN());
        LoginActivity login = loginScreen();
        submitLogin(login, "alice", "alice123");
        waitUntil("the disabled-device message", () -> ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.device_is_disabled), ShadowToast.getTextOfLatestToast());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_prompt_tv);
        assertEquals(login.getString(R.string.device_disable), message.getText().toString());
        assertFalse(login.isFinishing());
        assertTrue(settings().getString("AUTHORIZATION", "").isEmpty());
    }

    @Test
    public void nearExpiryRenewsTheTokenBeforeTheNextAction() {
        MainFrameActivity main = signIn("alice", "alice123");
        String oldToken = settings().getString("AUTHORIZATION", "");
        // After the expiry is set to 1, opening the team tab has to renew the token. The wait ends
        // when AUTHORIZATION holds a different non-empty token, and the token then no longer
        // counts as timing out.
        PublicTools.setExpiredAt(app, 1);
        click(main, R.id.frame_action_teamspace);
        waitUntil("a renewed token", () -> {
            String token = settings().getString("AUTHORIZATION", "");
            return token.length() > 0 && !token.equals(oldToken);
        });
        assertFalse(PublicTools.isAuthiorzationGotoTimeout(app));
    }

    @Test
    public void mainFrameSwitchesItsSixTabsAndExitsOnDoubleBack() throws InterruptedException {
        MainFrameActivity main = signIn("alice", "alice123");
        // The file tab is shown first. Share and team have their own footer buttons, while album
        // backup, translate and settings are opened from the More popup menu. The menu entries and
        // the expected pages are paired by index in the two arrays.
        assertTrue(main.getCurrentFragment() instanceof FileFragment);
        click(main, R.id.frame_action_share);
        assertShown(main, ShareFragment.class);
        click(main, R.id.frame_action_teamspace);
        assertShown(main, TeamFragment.class);
        int[] menu = {R.id.layout_photo_bakup, R.id.layout_translate, R.id.layout_setting};
        Class<?>[] pages = {AlbumBackFragment.class, TranslateFragment.class, SettingFragment.class};
        for (int i = 0; i < menu.length; i++) {
            click(main, R.id.frame_action_more);
            main.mFooterHolder.popMenu.findViewById(menu[i]).performClick();
            idle();
            assertShown(main, pages[i]);
        }
        click(main, R.id.frame_action_file);
        assertShown(main, FileFragment.class);

        Thread.sleep(1100); // a first Back within a second of opening exits at once
        // The first Back only shows the main_fragment toast. A second Back right after it finishes
        // the activity.
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_fragment), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static void assertShown(MainFrameActivity main, Class<?> page) {
        // Both the fragment's type and its visibility are checked, with the page's simple name as
        // the failure message.
        assertTrue(page.getSimpleName(), page.isInstance(main.getCurrentFragment()));
        assertTrue(page.getSimpleName(), main.getCurrentFragment().isVisible());
    }

    @Test
    public void onlineLoginSavesTokenAndUserAndOpensMainFrame() {
        // signIn returns the main frame once OWNERID and a non-empty AUTHORIZATION are saved.
        MainFrameActivity main = signIn("alice", "alice123");
        assertNotNull(main);
        assertEquals(ownerId("alice"), settings().getString("OWNERID", ""));
        assertTrue(settings().getString("AUTHORIZATION", "").length() > 0);
        // the login reports success before it asks the server for the account and file addresses
        waitUntil("the server addresses", () -> !settings().getString("UFM_ADDRESS", "").isEmpty());
        // Both addresses are expected to be the cloud app address with cloudapp replaced by uam or
        // ufm. The signed-in user is also stored in the database under alice's long name.
        assertEquals(server.getCloudAppUrl().replace("cloudapp", "uam"), settings().getString("UAM_ADDRESS", ""));
        assertEquals(server.getCloudAppUrl().replace("cloudapp", "ufm"), settings().getString("UFM_ADDRESS", ""));
        User user = DAOFactory.instance(app).getUserDao().getUser(ownerId("alice"));
        assertEquals("alice", user.getLongName());
    }
}
