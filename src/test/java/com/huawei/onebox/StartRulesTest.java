package com.huawei.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.onebox.constant.ClientConfig;
import com.huawei.onebox.task.tqueue.PriorityTask;
import com.huawei.onebox.task.tqueue.PriorityTaskScheduler;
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
    public void tasksQueuedBeforeTheSchedulerStartsAreRun() throws Exception {
        CountDownLatch ran = new CountDownLatch(2);
        PriorityTaskScheduler<PriorityTask> scheduler = new PriorityTaskScheduler<>(2);
        scheduler.runTask(task("a", ran));
        scheduler.runTask(task("b", ran));
        scheduler.start();
        try {
            assertTrue(ran.await(5, TimeUnit.SECONDS));
        } finally {
            scheduler.stop();
        }
    }

    private static PriorityTask task(String id, CountDownLatch ran) {
        return new PriorityTask() {
            private int priority;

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
        };
    }
}
