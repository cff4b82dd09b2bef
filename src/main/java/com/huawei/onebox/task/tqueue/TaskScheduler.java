/*
 * Runs queued tasks one at a time in priority order on a single background thread. Producers add
 * tasks under the queue's monitor and notify it. The loop started by startScheduler waits on that
 * monitor while the queue is empty, then polls each task and passes it to the subclass's
 * executeTask. Every queue access synchronizes on taskQueue, so waiting and notifying share one
 * lock. Subclasses also supply startTaskExecuteService and stopTaskExecuteService, and
 * stopScheduler calls the latter after waking the loop.
 */
package com.huawei.onebox.task.tqueue;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 
 * 任务调度相关实现
 */
public abstract class TaskScheduler<T extends PriorityTask> {
    protected class Lock {
    }

    private final PriorityBlockingQueue<T> taskQueue;

    private final ExecutorService service;

    /**
     * Starts true, so nothing is dispatched until startScheduler runs; volatile because the
     * dispatch thread reads it while other threads set it.
     */
    private volatile boolean schedulerStoped = true;

    public TaskScheduler(int size) {
        // Higher getPriority comes first, and on equal priority the larger getSequenceNumber comes
        // first; for priorities 5 and 3 the result is 3 - 5 = -2, so the priority 5 task is polled
        // first.
        taskQueue =
                new PriorityBlockingQueue<T>(size, new Comparator<T>() {
                    @Override
                    public int compare(T task1, T task2) {
                        int result = 0;
                        if (null != task1 || null != task2) {
                            if (null != task1 && null != task2) {
                                // Tasks with equal hash codes compare as 0 whatever their
                                // priority, leaving their relative order to the queue.
                                if (task1.hashCode() != task2.hashCode()) {
                                    result = task2.getPriority() == task1.getPriority()
                                            ? (int) (task2.getSequenceNumber() - task1.getSequenceNumber())
                                            : task2.getPriority() - task1.getPriority();
                                }
                            } else {
                                // A null sorts ahead of a non-null task.
                                result = task1 == null ? -1 : 1;
                            }
                        }
                        return result;
                    }
                });
        // One thread, used only by the dispatch loop, so executeTask calls made here never
        // overlap.
        this.service = Executors.newSingleThreadExecutor();
    }

    public void addTaskToScheduler(T task) {
        synchronized (taskQueue) {
            taskQueue.add(task);
            // Wakes the dispatch loop if it is waiting on an empty queue.
            taskQueue.notifyAll();
        }
    }

    public void addTasksToScheduler(Collection<T> tasks) {
        synchronized (taskQueue) {
            taskQueue.addAll(tasks);
            taskQueue.notifyAll();
        }
    }

    public boolean removeTask(T task) {
        synchronized (taskQueue) {
            return taskQueue.remove(task);
        }
    }

    public boolean contains(T task) {
        synchronized (taskQueue) {
            return taskQueue.contains(task);
        }
    }

    /**
     * Returns a copy with no priority order; changing it does not affect the queue, and tasks
     * equal by equals and hashCode collapse into one.
     */
    public Set<T> getTaskQueue() {
        synchronized (taskQueue) {
            return new HashSet<T>(taskQueue);
        }
    }

    public int size() {
        synchronized (taskQueue) {
            return taskQueue.size();
        }
    }

    /**
     * Synchronized with the flag check so two concurrent calls submit only one dispatch loop.
     */
    public synchronized void startScheduler() {
        if (schedulerStoped) {
            schedulerStoped = false;
            this.service.execute(new Runnable() {
                @Override
                public void run() {
                    while (!schedulerStoped) {
                        // Exceptions from the wait, such as InterruptedException, are swallowed
                        // and the loop re-checks schedulerStoped.
                        try {
                            synchronized (taskQueue) {
                                // While the queue is empty, the loop sleeps until an add or a
                                // stop notifies it. After waking, it drains the queue before
                                // waiting again.
                                while (taskQueue.isEmpty() && !schedulerStoped) {
                                    taskQueue.wait();
                                }
                            }
                            if (!schedulerStoped) {
                                // Checked between tasks, so a stop ends the drain after the
                                // current task returns; Thread.interrupted also clears the
                                // interrupt status, so an interrupt ends only this drain and the
                                // outer loop goes on.
                                while (!taskQueue.isEmpty()
                                        && !schedulerStoped
                                        && !Thread.interrupted()) {
                                    T task = taskQueue.poll();
                                    try {
                                        // An exception from one task is printed and the next task
                                        // still runs.
                                        executeTask(task);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            });
        }
    }

    public void stopScheduler() {
        // Sets the flag before notifying so the woken loop sees it and exits; the stop hook runs
        // only on the first call after a start.
        if (!schedulerStoped) {
            schedulerStoped = true;
            synchronized (taskQueue) {
                taskQueue.notifyAll();
            }
            stopTaskExecuteService();
        }
    }

    protected abstract void executeTask(T task);

    public abstract void startTaskExecuteService();

    public abstract void stopTaskExecuteService();

}
