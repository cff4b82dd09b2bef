/*
 * Runs the SDK's V2 clients against an in-process StubServer that one class-level setup starts,
 * logs alice into and asks for the uam and ufm addresses, so every test shares one token, one
 * owner id and one address set. Tests create folders, upload files whole through FileSmartUploadV4
 * and in parts through FileSmartUploadV3 (also resumed from a stream), download them back through
 * FileClientV2 and compare bytes. Other tests check that the inode row store keeps long values and
 * drive an async delete task by polling the main looper. Upload callbacks are dynamic proxies over
 * Recorder, which keeps each method's last arguments and answers from a map.
 */
package com.huawei.sharedrive.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.db.SqliteService4FilesINodeImpl;
import com.huawei.sharedrive.sdk.android.db.SqlteDBType;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskINodeRequest;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskRequest;
import com.huawei.sharedrive.sdk.android.model.db.FilesINode;
import com.huawei.sharedrive.sdk.android.model.request.FolderCreateRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.FileSmartUploadRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.StreamUploadRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.UserRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FilePreUploadResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.FolderResponse;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserResponseV2;
import com.huawei.sharedrive.sdk.android.service.CommonClient;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;
import com.huawei.sharedrive.sdk.android.serviceV2.AbsDownloadProcessorV3;
import com.huawei.sharedrive.sdk.android.serviceV2.CommonClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.FolderClientV2;
import com.huawei.sharedrive.sdk.android.serviceV2.UserClientV2;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSmartUploadV3;
import com.huawei.sharedrive.sdk.android.uploadfile.FileSmartUploadV4;
import com.huawei.sharedrive.sdk.android.uploadfile.UploadCallBackV2;
import com.huawei.sharedrive.sdk.android.uploadfile.UploadCallBackV3;
import com.huawei.sharedrive.sdk.android.util.SecurityUtil;
import com.huawei.svn.sdk.fsm.SvnFile;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/**
 * The SDK's own clients against the server stand-in: login, folders, uploads (whole and in
 * parts), download and the error a name clash gives. The SDK needs no application class of its
 * own, so the plain Application runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkClientsTest {

    /**
     * Shared by every test in the class, so folder names must differ between tests; set in
     * startServer and stopped in stopServer.
     */
    private static StubServer server;

    /**
     * Alice's session token from the class-level login; every request here uses it except the
     * second async delete, which uses a session of its own.
     */
    private static String token;

    /**
     * Alice's cloud user id, the owner of every folder and upload; parsed as a long wherever a
     * task request or node lookup needs a number.
     */
    private static String owner;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0);
        // Set before the login below, so the user client has the server's address to call.
        CommonClient.getInstance().setServiceURL(server.getCloudAppUrl());
        UserResponseV2 alice = login("alice", "alice123");
        token = alice.getToken();
        owner = alice.getCloudUserId();
        // The uam and ufm addresses are asked for with the token, so these two lines must follow
        // the login; they are stored on CommonClientV2 for the V2 clients.
        CommonClientV2.getInstanceV2().setUAMURL(UserClientV2.getInstance().getServerAddress(token, "uam").getServerUrl());
        CommonClientV2.getInstanceV2().setUFMURL(UserClientV2.getInstance().getServerAddress(token, "ufm").getServerUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void sameFolderNameTwiceIsConflict() throws Exception {
        // Both creates go into the root with the same name; the first must succeed, and reaching
        // fail means the server accepted the duplicate.
        createFolder("twice");
        try {
            createFolder("twice");
            fail("no conflict");
        } catch (ClientException e) {
            assertEquals(409, e.getStatusCode());
            assertEquals("RepeatNameConflict", e.getCode());
        }
    }

    @Test
    public void smallFileUploadsWholeAndDownloadsBack() throws Exception {
        // Random is seeded with the size (see randomBytes), so the content is the same on each
        // run.
        byte[] data = randomBytes(70000);
        FileSmartUploadRequestV2 request = uploadRequest("small.bin", data);
        Recorder recorder = new Recorder();
        // The check right after relies on startUpload having finished by the time it returns; the
        // recorder then holds onSuccess with the new file id.
        new FileSmartUploadV4(request, recorder.as(UploadCallBackV3.class)).startUpload();
        assertArrayEquals(data, download(recorder.uploadedFileId(), data.length));
    }

    @Test
    public void largeFileUploadsInPartsAndDownloadsBack() throws Exception {
        // Two full parts plus 1234 bytes, so the content needs three parts, the last one short.
        byte[] data = randomBytes((int) Constants.SINGLE_FILEPART_MAXSIZE * 2 + 1234);
        FileSmartUploadRequestV2 request = uploadRequest("large.bin", data);
        Recorder recorder = new Recorder();
        FileSmartUploadV3 upload = new FileSmartUploadV3(request, recorder.as(UploadCallBackV2.class));
        upload.startUpload();
        // The second argument of the last onFinishUploadPartByIndex call is the part index as a
        // string; "3" shows the third part was the last one finished.
        assertEquals("3", recorder.calls.get("onFinishUploadPartByIndex")[1]);
        assertArrayEquals(data, download(recorder.uploadedFileId(), data.length));
    }

    @Test
    public void streamResumesAnUnfinishedUploadPartByPart() throws Exception {
        // Two full parts plus 4321 bytes, so three parts in all, with only the first sent before
        // the stop.
        byte[] data = randomBytes((int) Constants.SINGLE_FILEPART_MAXSIZE * 2 + 4321);
        // a file upload of the same content stops once its first part is in
        FileSmartUploadRequestV2 request = uploadRequest("resumed.bin", data);
        Recorder first = new Recorder();
        FileSmartUploadV3 stopped = new FileSmartUploadV3(request, first.as(UploadCallBackV2.class));
        // A Runnable answer runs instead of being returned, so stopUpload is called from inside
        // the first part's callback and the upload ends with onUploadStoped.
        first.answers.put("onFinishUploadPartByIndex", (Runnable) stopped::stopUpload);
        stopped.startUpload();
        assertTrue(first.calls.containsKey("onUploadStoped"));

        // Same name, parent and identity as the stopped upload, but the bytes come from an open
        // stream on the same file.
        StreamUploadRequestV2 stream = new StreamUploadRequestV2();
        stream.setAuthorization(token);
        stream.setOwnerID(owner);
        stream.setParentId("0");
        stream.setFileName("resumed.bin");
        stream.setPrimaryIdentity(request.getPrimaryIdentity());
        stream.setResouce(new FileInputStream(request.getFilePath()));
        Recorder resumed = new Recorder();
        // Answers that report a history record and hand back the first upload's file id and upload
        // URL, so V3 continues that upload rather than starting a new one.
        resumed.answers.put("isHistoryRecordExist", true);
        // The first argument the first upload passed to onBeginUploadPartByIndex is taken as its
        // file id.
        resumed.answers.put("getFileIdByIdentity", first.calls.get("onBeginUploadPartByIndex")[0]);
        resumed.answers.put("getUploadUrlByFileId",
                ((FilePreUploadResponseV2) first.calls.get("onPreUploadSuccess")[0]).getUploadUrl());
        new FileSmartUploadV3(stream, resumed.as(UploadCallBackV2.class)).startUpload();
        // The downloaded bytes must equal all the data, so the parts from both uploads must join
        // into the whole file.
        assertArrayEquals(data, download(resumed.uploadedFileId(), data.length));
    }

    /**
     * 3000000000 and 5000000000 both exceed Integer.MAX_VALUE (2147483647), so they come back
     * unchanged only if they are stored and read as long; both the list read and the read by id
     * are checked.
     */
    @Test
    public void changeMetadataRowsKeepValuesAbove32Bits() {
        SqliteService4FilesINodeImpl rows =
                new SqliteService4FilesINodeImpl(RuntimeEnvironment.getApplication(), "app", SqlteDBType.DB_FROM_APP);
        FilesINode inode = new FilesINode();
        inode.setId(7);
        inode.setUserId(1);
        inode.setName("disk.iso");
        inode.setSize(3000000000L);
        inode.setSyncVersion(5000000000L);
        rows.add(inode);
        assertEquals(3000000000L, rows.list(1).get(0).getSize());
        assertEquals(5000000000L, rows.list(1).get(0).getSyncVersion());
        assertEquals(3000000000L, rows.findById(7, 1).getSize());
        assertEquals(5000000000L, rows.findById(7, 1).getSyncVersion());
    }

    @Test
    public void asyncDeleteTaskRemovesFolder() throws Exception {
        FolderResponse folder = createFolder("gone");
        AsyncTaskRequest request = new AsyncTaskRequest();
        request.setType("delete");
        request.setSrcOwnerId(Long.valueOf(owner));
        ArrayList<AsyncTaskINodeRequest> nodes = new ArrayList<AsyncTaskINodeRequest>();
        nodes.add(new AsyncTaskINodeRequest(Long.parseLong(folder.getId())));
        request.setSrcNodeList(nodes);
        // A one-element array lets the anonymous handler report back; null means no callback has
        // come yet.
        final Object[] outcome = new Object[1];
        AsyncTaskHandler handler = new AsyncTaskHandler() {
            @Override
            public void onSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onFailure(ClientException clientException) {
                outcome[0] = clientException;
            }

            @Override
            public void onExecuting() {
            }
        };
        // The call returns before the task ends; the loop below waits up to 100 × 100 ms = 10 s,
        // idling the main looper each time so callbacks posted to it run.
        FolderClientV2.getInstance().deleteFolderAsy(token, request, handler);
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("success", outcome[0]);
        // The folder must be gone from alice's nodes on the server, not only reported as deleted.
        assertNull(server.findNode(Long.parseLong(owner), "gone"));

        // a state poll that fails, here because the session has ended, reaches the handler
        String session = login("alice", "alice123").getToken();
        // Reuses the same request with its node swapped, so the second task deletes a new folder.
        nodes.set(0, new AsyncTaskINodeRequest(Long.parseLong(createFolder("gone too").getId())));
        outcome[0] = null;
        FolderClientV2.getInstance().deleteFolderAsy(session, request, handler);
        // The session is deleted right after the task starts, so a state poll made with it is
        // refused with 401.
        UserClientV2.getInstance().deleteToken(session);
        for (int i = 0; i < 100 && outcome[0] == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(401, ((ClientException) outcome[0]).getStatusCode());
    }

    private static UserResponseV2 login(String name, String password) throws ClientException {
        UserRequestV2 request = new UserRequestV2();
        request.setLoginName(name);
        request.setPassword(password);
        return UserClientV2.getInstance().loginV2(request);
    }

    /**
     * Creates in the root ("0") as owner with the class token, so it works only after startServer
     * has run.
     */
    private static FolderResponse createFolder(String name) throws ClientException {
        FolderCreateRequest request = new FolderCreateRequest();
        request.setName(name);
        request.setParent("0");
        return FolderClientV2.getInstance().create(owner, request, token);
    }

    private static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        // Seeding with the size gives the same bytes for the same size on every run.
        new Random(size).nextBytes(data);
        return data;
    }

    /** The request the app's upload tasks build, with the identity (MD5) already known. */
    private static FileSmartUploadRequestV2 uploadRequest(String name, byte[] data) throws Exception {
        // A new temporary folder for each call, so files of the same name in different tests never
        // clash.
        File file = new File(Files.createTempDirectory("upload").toFile(), name);
        Files.write(file.toPath(), data);
        FileSmartUploadRequestV2 request = new FileSmartUploadRequestV2();
        request.setAuthorization(token);
        request.setOwnerID(owner);
        request.setParentId("0");
        request.setFilePath(file.getPath());
        // The identity is the MD5 digest of the bytes, which the resume test reuses to match the
        // two uploads.
        request.setPrimaryIdentity(SecurityUtil.digest(data, "MD5"));
        return request;
    }

    /** Downloads the file the way the app's download task does, into a file. */
    private static byte[] download(String fileId, final long size) throws Exception {
        // The target is named by the file id inside a new temporary folder, so downloads never
        // overwrite each other.
        final File target = new File(Files.createTempDirectory("download").toFile(), fileId);
        final String[] failure = new String[1];
        FileClientV2.getInstance().download(owner, fileId, fileId, token, new AbsDownloadProcessorV3() {
            @Override
            protected long getFileSize(String id) {
                // Gives the size the caller passed instead of asking the server.
                return size;
            }

            @Override
            protected long getAvalibleSpace() {
                // Reports unlimited free space to the processor.
                return Long.MAX_VALUE;
            }

            @Override
            protected SvnFile getTargetFile() {
                return new SvnFile(target.getPath());
            }

            @Override
            protected void onTaskFailure(int errorCode, String errorMessage) {
                failure[0] = errorCode + " " + errorMessage;
            }
        });
        // The failure text doubles as the assertion message; the file is read right after, so
        // download must have finished writing it by the time it returns.
        assertNull(failure[0], failure[0]);
        return Files.readAllBytes(target.toPath());
    }

    /**
     * An upload callback with no upload record of the file and its identity known, unless an
     * answer (a value, or a Runnable to run) is given for a method; it keeps the arguments of the
     * last call of each method.
     */
    private static final class Recorder implements InvocationHandler {

        /**
         * Keyed by method name; a later call of the same method replaces the earlier arguments.
         */
        final Map<String, Object[]> calls = new HashMap<String, Object[]>();

        final Map<String, Object> answers = new HashMap<String, Object>();

        <T> T as(Class<T> callback) {
            // The proxy implements only the given interface and sends every call to this recorder.
            return callback.cast(Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[] { callback }, this));
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            // equals, hashCode and toString on the proxy run on the recorder itself and are not
            // recorded.
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            // Recorded before any answer is looked up, so answered calls are recorded too.
            calls.put(method.getName(), args);
            Object answer = answers.get(method.getName());
            if (answer instanceof Runnable) {
                ((Runnable) answer).run();
            } else if (answer != null) {
                return answer;
            }
            // With no answer, boolean methods return false except isIdentityAvaliable, which
            // returns true; any other method gets null.
            return method.getReturnType() == boolean.class ? "isIdentityAvaliable".equals(method.getName()) : null;
        }

        String uploadedFileId() {
            Object[] failure = calls.get("onOperationFailure");
            // A recorded failure fails the test with its second argument as the message.
            assertNull(failure == null ? null : String.valueOf(failure[1]), failure);
            assertFalse(calls.containsKey("onUploadStoped"));
            return (String) calls.get("onSuccess")[0];
        }
    }
}
