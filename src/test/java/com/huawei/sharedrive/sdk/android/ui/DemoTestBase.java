package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.sharedrive.R;
import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.FileSmartUploadRequest;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.model.request.UserRequest;
import com.huawei.sharedrive.sdk.android.model.response.UserResponse;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.service.FolderClient;
import com.huawei.sharedrive.sdk.android.service.UserClient;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSHA1;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSmartUpload;
import com.huawei.sharedrive.sdk.android.uploadfile.FileUploadCallBack;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import stubserver.StubServer.Node;

/**
 * What the tests of the SDK demo screens share: the server stand-in started in-process (a fresh
 * one per test class, so its ids start after the users), the screen's server dialog filled in as
 * a person would, buttons clicked by id or label, and a bounded wait for the text that the
 * screen's worker threads post back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DemoTestBase {

    protected static StubServer server;

    /** The device's external storage: one folder for all tests, as screens keep its path in statics. */
    private static Path sdcard;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @BeforeClass
    public static void makeExternalStorage() throws IOException {
        if (sdcard == null) {
            sdcard = Files.createTempDirectory("sdcard");
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each test is a fresh start of the app: the SDK's addresses (static) start unset, and the
     * device's external storage is mounted.
     */
    @Before
    public void freshStart() {
        Constants.SERVER_ADDRESS = "";
        Constants.UAM_ADDRESS = "";
        Constants.UFM_ADDRESS = "";
        ShadowEnvironment.setExternalStorageDirectory(sdcard);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Logs the user in through the SDK's V1 client, to lay out data for a screen to work on. */
    protected static UserResponse login(String user, String password) throws ClientException {
        CommonClient.getInstance().setServiceURL(server.getCloudAppUrl());
        UserRequest request = new UserRequest();
        request.setLoginName(user);
        request.setPassword(password);
        return UserClient.getInstance().login(request);
    }

    /** Creates a folder in the user's root through the SDK's V1 client; returns its id. */
    protected static long folder(UserResponse user, String name) throws ClientException {
        FolderCreateRequest request = new FolderCreateRequest();
        request.setName(name);
        request.setParent("0");
        return Long.parseLong(FolderClient.getInstance().create(user.getUserId(), request, user.getToken()).getId());
    }

    /** Writes a file into the device's external storage, where the screens read. */
    protected static File external(String name, byte[] content) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), content);
        return file;
    }

    protected static File external(String name, String text) throws IOException {
        return external(name, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Uploads a file into the user's root through the SDK's V1 smart upload; returns its node. */
    protected static Node upload(UserResponse user, String name, byte[] content) throws IOException {
        File file = external(name, content);
        FileSmartUploadRequest request = new FileSmartUploadRequest();
        request.setContext(RuntimeEnvironment.getApplication());
        request.setAuthorization(user.getToken());
        request.setOwnerID(user.getUserId());
        request.setUptoFolderID("0");
        request.setFilePath(file.getPath());
        request.setSha1(FileSHA1.getFileSha1(file.getPath()));
        new FileSmartUpload(request, new FileUploadCallBack() {
            @Override
            public void onProgres(long uploaded, long total) {
            }

            @Override
            public void onSuccess(String fileId) {
            }
        }).excute();
        return server.findNode(Long.parseLong(user.getUserId()), name);
    }

    /** A small PNG picture, so that the stand-in has a thumbnail to give. */
    protected static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Types the stand-in's address and the login into the screen's server dialog and confirms. */
    protected static void configure(Activity screen, String user, String password) {
        click(screen, R.id.btn_server_address);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_server_address)).setText(server.getCloudAppUrl());
        ((EditText) dialog.findViewById(R.id.et_username)).setText(user);
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Clicks a button given by its id (Integer) or its label (String). */
    protected static void click(Activity screen, Object button) {
        View view;
        if (button instanceof Integer) {
            view = screen.findViewById((Integer) button);
        } else {
            ArrayList<View> found = new ArrayList<View>();
            screen.getWindow().getDecorView().findViewsWithText(found, (String) button, View.FIND_VIEWS_WITH_TEXT);
            view = found.isEmpty() ? null : found.get(0);
        }
        assertNotNull("no button " + button, view);
        view.performClick();
        idle();
    }

    /**
     * Clears the screen's output view, clicks the button and waits (at most 10 s) until the view
     * shows the expected text; returns what it shows.
     */
    protected static String run(Activity screen, Object button, int outputId, final String expected) {
        final TextView output = (TextView) screen.findViewById(outputId);
        output.setText("");
        click(screen, button);
        await(() -> output.getText().toString().contains(expected));
        String shown = output.getText().toString();
        assertTrue("after " + button + " the screen shows: " + shown, shown.contains(expected));
        return shown;
    }

    /** Waits (at most 10 s, idling the main looper) until the condition holds; returns it. */
    protected static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return true;
    }

    /** Waits (at most 10 s) until the screen has logged that message under its tag. */
    protected static boolean awaitLog(final String tag, final String message) {
        return await(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> message.equals(l.msg)));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
