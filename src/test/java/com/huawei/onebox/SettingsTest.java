/*
 * Robolectric tests for the Settings screen reached from the More menu, the gesture-lock set and
 * unlock screens, and the no-network dialog. Each test drives the real activities through the
 * AppTestBase helpers, then checks both what the screen shows and what ends up in the stored
 * preferences. The logout test also asks the test server whether the old token still works. The
 * gesture tests build touch events with draw, and setLock runs the draw-then-confirm flow that the
 * lock screen requires.
 */
package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.PublicTools;
import com.huawei.onebox.view.viewImpl.SafeLockView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

/**
 * Settings (More → Settings) and the gesture lock screens.
 */
public class SettingsTest extends AppTestBase {

    /**
     * Signs in as alice first, so the settings page has an account to show.
     */
    private MainFrameActivity openSettings() {
        return openSettings(signIn("alice", "alice123"));
    }

    /**
     * Returns the same activity it was given, so callers can sign in, prepare files and only then
     * open settings.
     */
    private MainFrameActivity openSettings(MainFrameActivity main) {
        moreMenu(main, R.id.layout_setting);
        return main;
    }

    /** The downloaded size the cache label shows. */
    private String downloaded(Activity main) {
        String label = text(main, R.id.sdcardsize_tv);
        String prefix = main.getString(R.string.setting_space_downloaded_lable);
        // Keeps the text between the prefix and the first comma, so "<prefix>2.0KB, …" gives
        // "2.0KB". While the label lacks the prefix it returns "", which keeps waitUntil polling.
        return label.startsWith(prefix) ? label.substring(prefix.length(), label.indexOf(',')) : "";
    }

    @Test
    public void showsAccountVersionAndCacheSize() throws Exception {
        MainFrameActivity main = signIn("alice", "alice123");
        cachedFile(2048);
        openSettings(main);
        // The size label is polled rather than read once, and only then are the other fields
        // checked.
        waitUntil("cache size", () -> downloaded(main).equals("2.0KB"));
        assertEquals("alice", text(main, R.id.tv_show_user));
        assertEquals(main.getString(R.string.setting_app_version_text) + PublicTools.getVersionName(main),
                text(main, R.id.version_tv));
        // The clear button is enabled while the cache holds data; compare the cleared case further
        // down, where it is disabled.
        assertTrue(main.findViewById(R.id.clear_btn).isEnabled());
    }

    @Test
    public void switchesStoreDownloadWarningAndAutoLogin() {
        MainFrameActivity main = openSettings();
        // The download warning starts on, so a single click must turn it off.
        assertTrue(PublicTools.getDownloadRemind(main));
        click(main, R.id.downloadHint_sb);
        assertFalse(PublicTools.getDownloadRemind(main));
        assertTrue(settings().getBoolean("AUTOLOGIN", false));
        click(main, R.id.autoLogin_sb);
        // The fallback values are the opposite of the expected ones, so a missing key would fail
        // the check instead of passing silently.
        assertFalse(settings().getBoolean("AUTOLOGIN", true));
        assertFalse(settings().getBoolean("AUTOLOGIN_SETTING", true));
    }

    @Test
    public void clearCacheDeletesCachedFiles() throws Exception {
        MainFrameActivity main = signIn("alice", "alice123");
        File cached = cachedFile(4096);
        openSettings(main);
        waitUntil("cache size", () -> downloaded(main).equals("4.0KB"));
        click(main, R.id.clear_btn);
        // Clearing only happens after the confirm dialog's OK button is pressed.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_add_file_ok_bt).performClick();
        // An empty cache is shown as "0B".
        waitUntil("cache cleared", () -> downloaded(main).equals("0B"));
        assertFalse(cached.exists());
        assertFalse(main.findViewById(R.id.clear_btn).isEnabled());
    }

    @Test
    public void chooseCacheFolderMovesTheCache() throws Exception {
        File storage = Environment.getExternalStorageDirectory();
        // the device's storage volume, as the system lists it
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", storage, "Storage", UserHandle.getUserHandleForUid(0),
                        Environment.MEDIA_MOUNTED).build());
        // The folder must exist before the browser opens, or it would not be listed.
        File target = new File(storage, "MyCache");
        target.mkdirs();
        MainFrameActivity main = signIn("alice", "alice123");
        File cached = cachedFile(100);
        openSettings(main);
        click(main, R.id.cache_folder_btn);
        FolderBrowserActivity browser = awaitActivity(FolderBrowserActivity.class);
        ListView folders = browser.findViewById(R.id.lv_all_files);
        int position = -1;
        // Adapter items are compared to the File directly. If the folder appears more than once,
        // the last match wins.
        for (int i = 0; i < folders.getAdapter().getCount(); i++) {
            if (target.equals(folders.getAdapter().getItem(i))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // Selects the folder, confirms it with the title bar's right button, then hands the
        // browser's result back to the settings activity.
        shadowOf(folders).performItemClick(position);
        click(browser, R.id.action_title_right_button);
        returnResult(main, browser);
        assertEquals(target.getAbsolutePath(), text(main, R.id.setting_cachepath_label));
        assertEquals(target.getAbsolutePath(), DirectoryUtil.getCurrentCachePath(main));
        // A move, not a copy: the old file is gone and a file with the same name sits under the
        // owner directory of the new path.
        assertFalse(cached.exists());
        assertTrue(new File(DirectoryUtil.generateOwnerDir(main), "cached.bin").exists());
    }

    @Test
    public void checkUpgradeFindsNoNewerVersion() {
        MainFrameActivity main = openSettings();
        click(main, R.id.layout_version);
        // The upgrade check answers with a toast, so the test waits for the latest toast text.
        waitUntil("upgrade answer", () -> main.getString(R.string.no_newer_version)
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void inviteFriendShowsTheClientDownloadQrCodes() throws Exception {
        MainFrameActivity main = openSettings();
        click(main, R.id.layout_invite_friend);
        InviteFriendActivity invite = awaitActivity(InviteFriendActivity.class);
        assertEquals(ClientConfig.SERVICEADD + "/static/clientDownload/androidphone_client.html", qrText(invite));
        click(invite, R.id.barcode_ios_bt);
        assertEquals(ClientConfig.SERVICEADD + "/clientapp/OneBox_IOS.html", qrText(invite));
    }

    /**
     * Assumes the image view holds a BitmapDrawable; any other drawable makes the cast fail. ZXing
     * throws if no QR code is found, which fails the test.
     */
    private static String qrText(Activity activity) throws Exception {
        ImageView qr = activity.findViewById(R.id.barcode_image_iv);
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // One int per pixel, read row by row with a stride equal to the width.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // modules are drawn opaque on a transparent ground: read the ground as white
            pixels[i] = (pixels[i] >>> 24) == 0 ? 0xffffffff : pixels[i];
        }
        // HybridBinarizer turns the luminance values into black and white before QRCodeReader
        // decodes them.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void copyrightOpensAgreementAndReplaysIntro() {
        MainFrameActivity main = openSettings();
        click(main, R.id.layout_copyright);
        CopyrightActivity copyright = awaitActivity(CopyrightActivity.class);
        assertEquals(main.getString(R.string.setting_app_version_text) + PublicTools.getVersionName(main),
                text(copyright, R.id.copyright_version_tv));
        click(copyright, R.id.copyright_user_article_tv);
        awaitActivity(UserArticleActivity.class);
        click(copyright, R.id.copyright_welcome_bt);
        // getNextStartedActivity removes the intent it returns from Robolectric's queue of started
        // activities.
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra("isWelcomeButton", false));
        // made again on its last page, as on a turn of the device, the intro keeps that page's flag
        ActivityController<WelcomeActivity> intro = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        ((ViewPager) intro.get().findViewById(R.id.welcome_viewpage)).setCurrentItem(2, false);
        // Lets the page change settle before the activity is rebuilt.
        idle();
        intro.recreate();
        // The button on the intro's last page must lead to the login wait screen, even after the
        // rebuild.
        intro.get().findViewById(R.id.welcome_page_button_c).performClick();
        assertEquals(LoginWaitActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutDeletesTheTokenAndWipesTheSession() throws Exception {
        MainFrameActivity main = openSettings();
        // The token is read before logging out, so the server can be asked about it afterwards.
        String token = ShareDriveApplication.getInstance().getAuthorization();
        assertNotNull(token);
        click(main, R.id.unregister_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        waitUntil("home screen", () -> {
            // peekNextStartedActivity leaves the intent in the queue. Logout is done once an
            // intent for the home screen has been started.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.hasCategory(Intent.CATEGORY_HOME);
        });
        assertTrue(main.isFinishing());
        assertEquals("", PublicTools.getAuthorization(main));
        assertFalse(settings().getBoolean("AUTOLOGIN", true));
        assertEquals("", settings().getString("USERNAME", null));
        // A 401 shows that the server no longer accepts the token, not just that the client forgot
        // it.
        assertEquals(401, tokenStatus(token));
    }

    /** The server's answer to a call made with the given token. */
    private static int tokenStatus(String token) throws IOException {
        // Calls the v2 folder listing for alice's folder 0, sending the raw token as the
        // Authorization header.
        HttpURLConnection call = (HttpURLConnection) new URL(server.getCloudAppUrl() + "/api/v2/folders/"
                + server.userId("alice") + "/0").openConnection();
        call.setRequestProperty("Authorization", token);
        try {
            return call.getResponseCode();
        } finally {
            // Disconnects even when reading the status code throws.
            call.disconnect();
        }
    }

    // ---- gesture lock ----

    /** Draws a pattern across the numbered points (0..8, row by row) of the lock view. */
    private void draw(SafeLockView lock, int... points) {
        // A 3×3 grid of square cells is centred in the view. For example, a 300×450 view gives a
        // cell of 100, left 0 and top 75, so point 5 (column 2, row 1) is touched at x 250, y 200.
        float cell = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
        float left = (lock.getWidth() - cell * 3) / 2;
        float top = (lock.getHeight() - cell * 3) / 2;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            float x = left + cell * (points[i] % 3) + cell / 2;
            float y = top + cell * (points[i] / 3) + cell / 2;
            // The first point presses down and the later points move. Each event time is one
            // millisecond after the previous one, and all share the same down time.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(down, down + i, action, x, y, 0));
            if (i == points.length - 1) {
                // The finger lifts at the last point's coordinates, ending the gesture.
                lock.dispatchTouchEvent(MotionEvent.obtain(down, down + i, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // Runs the work the view posted while handling the touches.
        idle();
    }

    /**
     * Launches a fresh lock-setting screen, then draws the pattern, presses OK, draws the
     * confirmation and presses OK again. The activity is returned so callers can check whether it
     * finished.
     */
    private Activity setLock(int[] first, int[] second) {
        Activity set = launch(new Intent(app, SetLoackActivity.class));
        SafeLockView lock = set.findViewById(R.id.mLocusPassWordView);
        draw(lock, first);
        click(set, R.id.lock_password_ok_bt);
        draw(lock, second);
        click(set, R.id.lock_password_ok_bt);
        return set;
    }

    @Test
    public void setGestureLock() {
        Activity set = setLock(new int[] {0, 1, 2, 5}, new int[] {0, 1, 2, 5});
        assertTrue(set.isFinishing());
        assertTrue(settings().getBoolean("autoSafetyLock", false));
        // The pattern is stored as its point numbers in order, so 0,1,2,5 becomes "0125".
        assertEquals("0125", settings().getString(ClientConfig.LOACKPASSWORE, ""));
    }

    @Test
    public void lockPatternRules() {
        // fewer than four points are refused
        Activity set = setLock(new int[] {0, 1, 2}, new int[] {3, 4, 5});
        // The pattern is refused at the first OK, so the screen stays open.
        assertEquals("password can't less than 4 point", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        // a second drawing that differs is refused
        set = setLock(new int[] {0, 1, 2, 5}, new int[] {0, 1, 2, 4});
        assertEquals("input error,please input again!", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        // Both refused attempts leave the lock off and no pattern stored.
        assertFalse(settings().getBoolean("autoSafetyLock", false));
        assertEquals("", settings().getString(ClientConfig.LOACKPASSWORE, ""));
    }

    @Test
    public void unlockTurnsTheLockOff() {
        setLock(new int[] {0, 3, 6, 7}, new int[] {0, 3, 6, 7});
        // The iscloseLoack extra opens the unlock screen in the mode that turns the lock off once
        // the pattern matches.
        Activity unlock = launch(new Intent(app, LoackaActivity.class).putExtra("iscloseLoack", true));
        SafeLockView lock = unlock.findViewById(R.id.mLocusPassWordView);
        // Only three points of the stored four, so an error is shown and the screen stays open.
        draw(lock, 0, 3, 6);
        assertEquals(unlock.getString(R.string.error_drawing_password), ShadowToast.getTextOfLatestToast());
        assertFalse(unlock.isFinishing());
        draw(lock, 0, 3, 6, 7);
        assertEquals(unlock.getString(R.string.unlock_success), ShadowToast.getTextOfLatestToast());
        assertTrue(unlock.isFinishing());
        // A correct drawing in this mode clears the autoSafetyLock flag.
        assertFalse(settings().getBoolean("autoSafetyLock", true));
    }

    @Test
    public void noNetworkDialogOpensWifiSettingsOrCloses() {
        Activity dialog = launch(new Intent(app, DialogActivity.class));
        click(dialog, R.id.dialogactivity_site);
        // The settings button starts the system Wi-Fi settings, while the dialog itself stays
        // open.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(dialog.isFinishing());
        click(dialog, R.id.dialogactivity_clean);
        assertTrue(dialog.isFinishing());
    }
}
