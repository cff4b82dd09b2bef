package com.huawei.onebox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.huawei.onebox.service.CloudDriveService;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import stubserver.StubServer;

/**
 * What the tests of the app's jobs share: the server stand-in started in-process, the app pointed
 * at it by its server-address setting, the host's part that Robolectric leaves out (binding
 * CloudDriveService), and driving screens as a person would.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static StubServer server;

    protected Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_APPEND).edit()
                .putString("SERVER_ADDRESS", server.getCloudAppUrl()).commit();
        CloudDriveService service = Robolectric.buildService(CloudDriveService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CloudDriveService.class), service.onBind(new Intent()));
    }

    /** Starts the app from its launcher and follows the screens it opens by itself. */
    protected Activity startApp() {
        return follow(launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    protected Activity launch(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            // the host applies the orientation the manifest gives the activity
            int orientation = app.getPackageManager().getActivityInfo(intent.getComponent(), 0).screenOrientation;
            if (orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                controller.get().setRequestedOrientation(orientation);
            }
            Activity activity = controller.setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts every activity the app asked for since the last call, and returns the last one. */
    protected Activity follow(Activity current) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            current = launch(next);
        }
        return current;
    }

    /** Waits (bounded) until the app has asked for an activity of the given class, then starts it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T awaitActivity(Class<T> type) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                Activity started = launch(next);
                if (type.isInstance(started)) {
                    return (T) started;
                }
                continue;
            }
            sleep();
        }
        fail("no " + type.getSimpleName() + " was started");
        return null;
    }

    /** Runs what is due on the main looper, letting time pass as the app's timers expect. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Idles until the condition holds, waiting (bounded) for worker threads that post back. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle();
            sleep();
        }
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Signs in on the login screen the app reaches from its start, and returns the main screen. */
    protected MainFrameActivity signIn(String user, String password) {
        app.getSharedPreferences("settings", Context.MODE_APPEND).edit()
                .putInt("VERSIONCODE", versionCode()).commit();
        Activity login = startApp();
        if (!(login instanceof LoginActivity)) {
            login = awaitActivity(LoginActivity.class);
        }
        type(login, R.id.lgoin_username_et, user);
        type(login, R.id.lgoin_password_et, password);
        click(login, R.id.activity_login_bt);
        awaitActivity(LoginWaitActivity.class);
        return awaitActivity(MainFrameActivity.class);
    }

    private int versionCode() {
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The device has free space on its storage (Robolectric reports none), as downloads check it. */
    @Before
    public void deviceHasFreeStorage() {
        org.robolectric.shadows.ShadowStatFs.registerStats(
                android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /** The CloudDriveService instance, bound as the app's screens bind it. */
    protected com.huawei.onebox.service.ICloudDriveService boundService() {
        final com.huawei.onebox.service.ICloudDriveService[] bound = new com.huawei.onebox.service.ICloudDriveService[1];
        app.bindService(new Intent(app, CloudDriveService.class), new android.content.ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, android.os.IBinder binder) {
                bound[0] = ((CloudDriveService.CenterShareDriveServiceServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        idle();
        assertNotNull(bound[0]);
        return bound[0];
    }

    /** Writes a file onto the device's storage, as another app or the camera would leave it there. */
    protected static java.io.File deviceFile(String path, byte[] bytes) {
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            out.write(bytes);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * The app's default cache folder has free space too: ClientConfig fixes that path once per
     * run, from the storage of the first test, so it can lie outside this test's storage.
     */
    @Before
    public void cacheHasFreeStorage() {
        org.robolectric.shadows.ShadowStatFs.registerStats(
                com.huawei.onebox.constant.ClientConfig.CACHE_DEFAULT_PATH, 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Each test is a new process for the app's file manager: FileManagerFactory keeps the first
     * context it is given for the whole process, which would otherwise be an earlier test's app.
     */
    @Before
    public void newProcessFileManager() throws Exception {
        java.lang.reflect.Field kept = com.huawei.onebox.filesystem.FileManagerFactory.class
                .getDeclaredField("contextFileManager");
        kept.setAccessible(true);
        kept.set(null, null);
    }

    /** The bytes of a PNG picture of that size (black), as a camera or an image app would save one. */
    protected static byte[] png(int width, int height) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                    java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return out.toByteArray();
    }
}
