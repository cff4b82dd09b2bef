/*
 * Queues tasks by priority and feeds them from one dispatcher thread into a fixed pool of worker
 * threads. runTask adds tasks and calls notifyAll on the queue. start launches the dispatcher
 * loop, which waits while the queue is empty and then polls and submits tasks in priority order.
 * stop sets the flag, wakes the dispatcher and shuts both executors down. The queue object's
 * monitor is the lock shared by adding, removing and waiting.
 */
package com.huawei.onebox.task.tqueue;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @ClassName: PriorityTaskScheduler
 * @Description: 缩略图 优先级
 */
public class PriorityTaskScheduler<T extends PriorityTask> {
    /**
     * Volatile so the dispatcher thread sees a stop() call made from another thread.
     */
    private volatile boolean stop = false;
    private final PriorityBlockingQueue<T> taskQueue;
    private final ExecutorService service;
    private final ExecutorService runningTasks;

    /**
     * @param maximumPoolSize 线程池大小及队列初始容量
     */
    public PriorityTaskScheduler(int maximumPoolSize) {
        super();
        this.taskQueue = new PriorityBlockingQueue<T>(maximumPoolSize, new Comparator<T>() {

            @Override
            public int compare(T lhs, T rhs) {
                int result = 0;
                if (lhs == null && rhs == null) {
                    ;
                } else if (lhs == null || rhs == null) {
                    result = (lhs == null ? -1 : 1);
                } else if (lhs.hashCode() != rhs.hashCode()) {
                    // Higher priority sorts first, then the higher sequence number, meaning the
                    // later-created task: priorities 5 and 3 give 3 - 5 = -2, so 5 is polled
                    // first; equal priorities with sequence numbers 10 and 12 give 12 - 10 = 2, so
                    // 12 comes first.
                    result = rhs.getPriority() != lhs.getPriority() ? rhs.getPriority() - lhs.getPriority() : (int) (rhs
                            .getSequenceNumber() - lhs.getSequenceNumber());
                }
                return result;
            }
        });
        // Runs the single dispatcher loop submitted by start.
        this.service = Executors.newSingleThreadExecutor();
        // Fixed pool of maximumPoolSize threads whose own queue holds up to 1000 tasks. Beyond
        // that, execute rejects; the exception is caught in the dispatcher and the task is put
        // back.
        this.runningTasks = new ThreadPoolExecutor(maximumPoolSize, maximumPoolSize, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1000));
    }

    public Set<T> getTaskQueue() {
        // A copy of the waiting tasks, without priority order.
        return new HashSet<T>(this.taskQueue);
    }

    /**
     * notifyAll under the queue's monitor wakes the dispatcher if it waits in start.
     */
    public void runTask(T task) {
        synchronized (this.taskQueue) {
            this.taskQueue.add(task);
            this.taskQueue.notifyAll();
        }
    }

    public synchronized void runTask(Collection<T> tasks) {
        synchronized (this.taskQueue) {
            this.taskQueue.addAll(tasks);
            this.taskQueue.notifyAll();
        }
    }

    /**
     * Only tasks not yet handed to the pool can be removed; returns false otherwise.
     */
    public boolean removeTask(T task) {
        synchronized (this.taskQueue) {
            return this.taskQueue.remove(task);
        }
    }

    /**
     * The flag is set before the notify so the woken dispatcher exits; shutdownNow interrupts the
     * dispatcher and running workers, while undispatched tasks stay in taskQueue.
     */
    public void stop() {
        this.stop = true;
        synchronized (this.taskQueue) {
            this.taskQueue.notifyAll();
        }
        this.runningTasks.shutdownNow();
        this.service.shutdownNow();
    }

    public int size() {

        return this.taskQueue.size();
    }

    public boolean contains(T task) {

        return this.taskQueue.contains(task);
    }

    public synchronized void start() {
        this.service.execute(new Runnable() {

            @Override
            public void run() {
                while (!stop) {
                    try {
                        synchronized (taskQueue) {
                            // Waits only while nothing is queued, so tasks queued before start
                            // (the ones the app start restores) are not left for the next notify.
                            if (taskQueue.isEmpty()) {
                                taskQueue.wait();
                            }
                        }
                        if (!stop) {
                            // Drains the queue in comparator order; Thread.interrupted also clears
                            // the interrupt flag.
                            while (!taskQueue.isEmpty() && !Thread.interrupted() && !stop) {
                                T task = taskQueue.poll();
                                try {
                                    runningTasks.execute(task);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    taskQueue.add(task);
                                }
                            }
                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        continue;
                    }


                }
            }
        });
    }

}
