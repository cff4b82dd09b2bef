package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.task.tqueue.PriorityTask;
import com.huawei.onebox.task.tqueue.PriorityTaskScheduler;
import com.huawei.onebox.task.tqueue.UploadPriorityTask;
import com.huawei.onebox.task.tqueue.UploadPriorityTaskScheduler;
import com.huawei.onebox.util.AESEncryptorUtil;
import com.huawei.onebox.util.PublicTools;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rules the start and the sign-in rest on: the stored password, the token expiry decision and the
 * transfer queue the app start refills.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storedPasswordIsEncryptedAndReadBackAsTyped() throws Exception {
        PublicTools.setClientUserPassFail(context, "pä$s wörd");
        String stored = context.getSharedPreferences(ClientConfig.settings, Context.MODE_APPEND)
                .getString(ClientConfig.LOGINPASSWORD, "");
        assertNotEquals("pä$s wörd", stored);
        assertEquals("pä$s wörd", PublicTools.getClientUserPassFail(context));
        // offline login encrypts the typed password and compares it with the stored form
        assertEquals(stored, AESEncryptorUtil.encryptAndBase64(AESEncryptorUtil.getSpesPwd(), "pä$s wörd"));
        PublicTools.setClientUserPassFail(context, "");
        assertEquals("", PublicTools.getClientUserPassFail(context));
    }

    @Test
    public void tokenCountsAsTimedOutWhenMissingOrAboutToExpire() {
        PublicTools.setExpiredAt(context, 3600);
        assertFalse(PublicTools.isAuthiorzationGotoTimeout(context));
        PublicTools.setExpiredAt(context, 2);
        assertTrue(PublicTools.isAuthiorzationGotoTimeout(context));
        PublicTools.setExpiredAt(context, 3600);
        ShareDriveApplication.getInstance().setAuthorization("");
        assertTrue(PublicTools.isAuthiorzationGotoTimeout(context));
    }

    @Test
    public void tasksQueuedBeforeTheSchedulersStartAreRun() throws Exception {
        CountDownLatch ran = new CountDownLatch(4);
        PriorityTaskScheduler<Task> transfers = new PriorityTaskScheduler<>(2);
        UploadPriorityTaskScheduler<UploadTask> uploads = new UploadPriorityTaskScheduler<>(2);
        for (String id : new String[] {"a", "b"}) {
            transfers.runTask(new Task(id, ran));
            uploads.runTask(new UploadTask(id, ran));
        }
        transfers.start();
        uploads.start();
        try {
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            transfers.stop();
            uploads.stop();
        }
    }

    private static class Task extends PriorityTask {
        private final String id;
        private final CountDownLatch ran;
        private int priority;

        Task(String id, CountDownLatch ran) {
            this.id = id;
            this.ran = ran;
        }

        @Override
        public void run() {
            ran.countDown();
        }

        @Override
        public int getPriority() {
            return priority;
        }

        @Override
        public void setPriority(int priority) {
            this.priority = priority;
        }

        @Override
        public void setTipTopPriority() {
            priority = Integer.MAX_VALUE;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    private static class UploadTask extends UploadPriorityTask {
        private final Task task;

        UploadTask(String id, CountDownLatch ran) {
            task = new Task(id, ran);
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int getPriority() {
            return task.getPriority();
        }

        @Override
        public void setPriority(int priority) {
            task.setPriority(priority);
        }

        @Override
        public void setTipTopPriority() {
            task.setTipTopPriority();
        }

        @Override
        public String getId() {
            return task.getId();
        }
    }
}
