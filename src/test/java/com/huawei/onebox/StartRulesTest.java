/*
 * Checks that both transfer schedulers run tasks queued before they were started. Two plain tasks
 * and two upload tasks are queued while the schedulers are stopped; after start, a latch of four
 * must reach zero within five seconds. Task is a minimal PriorityTask that counts the latch down
 * when it runs and keeps its own int priority. UploadTask wraps a Task and forwards every method
 * to it, so both schedulers count down the same latch.
 */
package com.huawei.onebox;

import static org.junit.Assert.assertTrue;

import com.huawei.onebox.task.tqueue.PriorityTask;
import com.huawei.onebox.task.tqueue.PriorityTaskScheduler;
import com.huawei.onebox.task.tqueue.UploadPriorityTask;
import com.huawei.onebox.task.tqueue.UploadPriorityTaskScheduler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A rule the start rests on: the transfer queue the app start refills.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

    @Test
    public void tasksQueuedBeforeTheSchedulersStartAreRun() throws Exception {
        // The latch count matches the four tasks queued below: two ids, each given to both
        // schedulers.
        CountDownLatch ran = new CountDownLatch(4);
        PriorityTaskScheduler<Task> transfers = new PriorityTaskScheduler<>(2);
        UploadPriorityTaskScheduler<UploadTask> uploads = new UploadPriorityTaskScheduler<>(2);
        // Every runTask call here comes before start, which is the order the test is about.
        for (String id : new String[] {"a", "b"}) {
            transfers.runTask(new Task(id, ran));
            uploads.runTask(new UploadTask(id, ran));
        }
        transfers.start();
        uploads.start();
        // The schedulers are stopped in finally, so they are stopped even when the wait times out
        // and the assertion fails.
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
        /**
         * Starts at zero and changes only through setPriority or setTipTopPriority.
         */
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
            // Integer.MAX_VALUE is the largest int, so no other priority value can rank above it.
            priority = Integer.MAX_VALUE;
        }

        @Override
        public String getId() {
            return id;
        }
    }

    private static class UploadTask extends UploadPriorityTask {
        /**
         * Holds all of the state; the upload wrapper has none of its own.
         */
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
