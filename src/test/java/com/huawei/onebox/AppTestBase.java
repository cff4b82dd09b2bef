package com.huawei.onebox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.onebox.entities.FileFolderInfo;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.manager.ShareScanManager;
import com.huawei.onebox.service.CloudDriveService;
import com.huawei.onebox.service.ServiceFactory;
import com.huawei.onebox.util.DirectoryUtil;
import com.huawei.onebox.util.PublicTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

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
        newProcessSingletons();
        app = RuntimeEnvironment.getApplication();
        settings().edit().putString("SERVER_ADDRESS", server.getCloudAppUrl()).commit();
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
        submitLogin(loginScreen(), user, password);
        awaitActivity(LoginWaitActivity.class);
        return awaitActivity(MainFrameActivity.class);
    }

    /** Starts the app as an installed, already introduced version. */
    protected Activity startIntroduced() {
        settings().edit().putInt("VERSIONCODE", PublicTools.getVersionCode(app)).commit();
        return startApp();
    }

    /** Reaches the login screen from the start, as a person who has seen the intro. */
    protected LoginActivity loginScreen() {
        Activity first = startIntroduced();
        return first instanceof LoginActivity ? (LoginActivity) first : awaitActivity(LoginActivity.class);
    }

    protected void submitLogin(Activity login, String user, String password) {
        type(login, R.id.lgoin_username_et, user);
        type(login, R.id.lgoin_password_et, password);
        click(login, R.id.activity_login_bt);
    }

    /** The app's settings file. */
    protected SharedPreferences settings() {
        return app.getSharedPreferences("settings", Context.MODE_APPEND);
    }

    protected static void sleep() {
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
    protected static File deviceFile(String path, byte[] bytes) {
        return written(new File(android.os.Environment.getExternalStorageDirectory(), path), bytes);
    }

    /** A file in the signed-in user's cache folder, as a download leaves it there. */
    protected File cachedFile(int size) {
        return written(new File(DirectoryUtil.generateOwnerDir(app), "cached.bin"), new byte[size]);
    }

    private static File written(File file, byte[] bytes) {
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
     * Each test is a new process for the app's file manager, services and toasts:
     * FileManagerFactory keeps the first context it is given for the whole process, and
     * ServiceFactory's services the first application, which would otherwise be an earlier test's
     * app (whose settings hold no token, so a request would log in again with no account);
     * ToastFrequencyUtil would hold back a text that an earlier test showed.
     */
    private static void newProcessSingletons() {
        ReflectionHelpers.setStaticField(com.huawei.onebox.filesystem.FileManagerFactory.class, "contextFileManager", null);
        ReflectionHelpers.setStaticField(com.huawei.onebox.util.ToastFrequencyUtil.class, "util", null);
        ReflectionHelpers.setStaticField(ServiceFactory.class, "instance", ReflectionHelpers.callConstructor(ServiceFactory.class));
        for (String service : new String[] {"context", "remoteFileService", "remoteFolderService", "remoteINodeService", "iMusicService"}) {
            ReflectionHelpers.setStaticField(ServiceFactory.class, service, null);
        }
    }

    /**
     * The main screen is left open at the end of a test, and its share scan goes on posting to
     * the main thread: it is stopped as the screen's onStop stops it, before the next test's app.
     */
    @After
    public void stopShareScan() {
        ShareScanManager.getInstance().stopScanShare();
        ReflectionHelpers.setStaticField(ShareScanManager.class, "shareScanManager", null);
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

    /** Writes a picture onto the device's storage and lists it in the media store, as the scanner does. */
    protected File scanned(String path, byte[] bytes, String type) {
        File file = deviceFile(path, bytes);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.MIME_TYPE, type);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /** Puts the phone on a network of that type (Robolectric's default is mobile data). */
    protected void onNetwork(int type) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    // ---- driving the screens ----

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the popup window shown last. */
    protected void popupClick(int id) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    /** Opens the main screen's More menu and taps one of its entries. */
    protected void moreMenu(Activity main, int entry) {
        click(main, R.id.frame_action_more);
        popupClick(entry);
    }

    /** Opens the title bar's more menu of a list and taps one of its items. */
    protected void titleMenu(Activity main, int item) {
        click(main, R.id.file_action_title_moreOperation);
        popupClick(item);
    }

    /** Waits (bounded) for a dialog that holds the view to show, and returns it. */
    protected Dialog awaitDialog(int viewId) {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Types a name into the name dialog the app opens and confirms it. */
    protected void nameInDialog(String name) {
        Dialog dialog = awaitDialog(R.id.inputText_et);
        ((EditText) dialog.findViewById(R.id.inputText_et)).setText(name);
        dialog.findViewById(R.id.confirm_btn).performClick();
        idle();
    }

    /** Hands the result a finished screen set back to the screen that started it, as Android does. */
    protected void returnResult(Activity caller, Activity started) {
        waitUntil(started.getClass().getSimpleName() + " finished", started::isFinishing);
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
        idle();
    }

    /** Opens (or, with tick, ticks) the entry of a device file list that shows the name. */
    protected void pick(ListView list, String name, boolean tick) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                if (tick) {
                    tickBox(row).performClick();
                } else {
                    list.performItemClick(row, i, i);
                }
                idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The tick box of a row (adapters renumber its id with the row). */
    protected static CheckBox tickBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox box = tickBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    /** The position of the file, folder or team space of that name in a list's adapter, or -1. */
    protected static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(nameOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** The server's id of the user, as the app keeps owner ids. */
    protected static String ownerId(String user) {
        return String.valueOf(server.userId(user));
    }

    /** The owner id of the signed-in user, as the app keeps it. */
    protected static String signedInOwner() {
        return ShareDriveApplication.getInstance().getWnerID();
    }

    /** Waits for the row of that name and taps it as the list does. */
    protected void clickItem(ListView list, String name) {
        waitUntil(name + " listed", () -> position(list, name) >= 0);
        int at = position(list, name);
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
    }

    protected static String nameOf(Object item) {
        if (item instanceof TeamSpaceInfo) {
            return ((TeamSpaceInfo) item).getName();
        }
        return item instanceof FileFolderInfo ? ((FileFolderInfo) item).getName() : null;
    }

    /** Waits for the shown row of a folder list (the move and save screens) that shows the name, and taps it. */
    protected void clickFolderRow(Activity activity, String name) {
        View[] row = new View[1];
        waitUntil(name + " offered", () -> (row[0] = first(activity.getWindow().getDecorView(), view ->
                view.getId() == R.id.item_img_re && view.findViewById(R.id.item_name_text) != null
                && name.equals(((TextView) view.findViewById(R.id.item_name_text)).getText().toString()))) != null);
        row[0].performClick();
        idle();
    }

    /** The first shown view in the tree that matches, or null. */
    protected static View first(View view, Predicate<View> match) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A field of the app's object that no getter shows. */
    protected static Object field(Object target, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    // ---- data set up through the stand-in's HTTP API, as another client would ----

    private static final ObjectMapper JSON = new ObjectMapper();

    static String token(String user, String password) throws Exception {
        return api("POST", "/uam/api/v2/login", null, map("loginName", user, "password", password)).path("token").asText();
    }

    static long folder(String token, long owner, long parent, String name) throws Exception {
        return api("POST", "/ufm/api/v2/folders/" + owner, token, map("name", name, "parent", parent)).path("id").asLong();
    }

    static long upload(String token, long owner, long parent, String name, byte[] bytes) throws Exception {
        JsonNode pre = api("PUT", "/ufm/api/v2/files/" + owner, token,
                map("name", name, "parent", parent, "size", bytes.length, "md5", "x" + System.nanoTime()));
        return send("PUT", new URL(pre.path("uploadUrl").asText()), null, bytes).path("id").asLong();
    }

    static void share(String token, long owner, long node, String toLogin) throws Exception {
        api("PUT", "/ufm/api/v2/shareships/" + owner + "/" + node, token,
                map("sharedUser", map("sharedUserLoginName", toLogin)));
    }

    static JsonNode api(String method, String path, String token, Object body) throws Exception {
        return send(method, new URL("http://127.0.0.1:" + server.getPort() + path), token,
                body == null ? null : JSON.writeValueAsBytes(body));
    }

    private static JsonNode send(String method, URL url, String token, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 300 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(all);
            }
            String text = all.toString(StandardCharsets.UTF_8);
            assertTrue(method + " " + url + ": " + status + " " + text, status < 300);
            return text.isEmpty() ? JSON.createObjectNode() : JSON.readTree(text);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
