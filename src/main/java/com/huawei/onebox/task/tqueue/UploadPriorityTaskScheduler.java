/*
 * Dispatches upload tasks in priority order to a fixed worker pool. runTask queues tasks in a
 * priority queue and notifies its monitor; start runs one dispatcher thread that waits on that
 * monitor while the queue is empty, then polls tasks in comparator order into the pool. stop sets
 * a volatile flag, wakes the dispatcher and shuts both executors down.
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

public class UploadPriorityTaskScheduler<T extends UploadPriorityTask>
{
    /**
     * 任务线程池
     */
    private final ExecutorService service;
    
    /**
     * 优先级等待队列
     */
    private final PriorityBlockingQueue<T> taskQueue;
    
    private final ExecutorService runningTasks;
    
    private volatile boolean stop = false;
    
    public UploadPriorityTaskScheduler(int initialCapacity)
    {
         taskQueue = new PriorityBlockingQueue<T>(initialCapacity,
                new Comparator<T>()
                {
                    @Override
                    public int compare(T lhs, T rhs)
                    {
                        // Two nulls compare equal and a null ranks before a non-null; tasks with
                        // equal hashCode also compare equal.
                        int ret = 0;
                        if (lhs != null || rhs != null)
                        {
                            if (lhs != null && rhs != null)
                            {
                                if (lhs.hashCode() != rhs.hashCode())
                                {
                                    // Higher priority ranks first: lhs 5, rhs 3 gives 3 - 5 = -2.
                                    // On a tie the larger sequence number, the newer task, ranks
                                    // first: lhs 10, rhs 4 gives 4 - 10 = -6.
                                    ret = (rhs.getPriority() != lhs.getPriority()) ? rhs
                                            .getPriority() - lhs.getPriority()
                                            : (int) (rhs.getSequenceNumber() - lhs.getSequenceNumber());
                                }
                            }
                            else
                            {
                                ret = lhs == null ? -1 : 1;
                            }
                        }
                        return ret;
                    }
                });

        service = Executors.newSingleThreadExecutor();
        // The pool has initialCapacity threads and queues up to 1000 waiting tasks. Past that,
        // execute throws; the exception is caught below and the polled task is put back.
        runningTasks = new ThreadPoolExecutor(initialCapacity, initialCapacity, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1000));
    }
    
    public Set<T> getTaskQueue() {
        return new HashSet<T>(taskQueue);
    }
    
    public void runTask(final T task)
    {
        // notifyAll needs the queue's monitor, the same one the dispatcher waits on; without this
        // block it throws IllegalMonitorStateException.
        synchronized (taskQueue)
        {
            taskQueue.add(task);
            taskQueue.notifyAll();
        }
    }
    
    public synchronized void runTask(final Collection<T> c)
    {
        synchronized (taskQueue)
        {
            taskQueue.addAll(c);
            taskQueue.notifyAll();
        }
    }
    
    public boolean removeTask(T task)
    {
        synchronized (taskQueue)
        {
            // Affects only tasks still waiting; a task already polled and handed to the pool is
            // not found, so false is returned.
            return taskQueue.remove(task);
        }
    }
    
    public void stop() {
        // The flag is set before the notify so the woken dispatcher leaves its loop; after
        // shutdownNow both executors reject new work, so start cannot restart this scheduler.
        stop = true;
        synchronized (taskQueue) {
            taskQueue.notifyAll();
        }
        runningTasks.shutdownNow();
        service.shutdownNow();
    }
    
    public int size() {
        return taskQueue.size();
    }
    
    public boolean contains(T task)
    {
        return taskQueue.contains(task);
    }
    
    /**
     * 开启调度
     */
    public synchronized void start()
    {
        // The loop runs on the single service thread; a second call queues another loop that only
        // starts after the first one ends.
        service.execute(new Runnable()
        {
            @Override
            public void run()
            {
                while(!stop)
                {
                    try {
                        synchronized (taskQueue)
                        {
                            // Waits only while nothing is queued, so tasks queued before start or
                            // during a drain are not left for the next notify. Each pass hands
                            // every queued task to the pool, highest ranked first.
                            if (taskQueue.isEmpty())
                            {
                                taskQueue.wait(); //먼저 락 소유
                            }
                        }
                        // stop() wakes the wait, so the flag is checked again before draining.
                        if (stop) {
                            break;
                        }
                        while (!taskQueue.isEmpty())
                        {
                            // 处理中断异常
                            if (Thread.interrupted())
                            {
                                break;
                            }
                            if (stop) {
                                break;
                            }
                            T task = taskQueue.poll();
                            try
                            {
                                runningTasks.execute(task);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                taskQueue.add(task);
                            }
                        }

                    }catch (Exception e) {
                        continue;
                    }
                }
            }
        });
    }

}
