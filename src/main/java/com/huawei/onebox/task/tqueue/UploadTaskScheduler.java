/*
 * Supplies the execution hooks of TaskScheduler using a pool of initialCapacity threads with up to
 * 1000 waiting tasks, which can be shut down and rebuilt.
 */
package com.huawei.onebox.task.tqueue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadTaskScheduler<T extends PriorityTask> extends TaskScheduler<T>
{
    private ExecutorService runningTasks;
    
    
    private int initialCapacity = 0;
    
    public UploadTaskScheduler(int initialCapacity) {
        super(initialCapacity);
        this.initialCapacity = initialCapacity;
        
        runningTasks = new ThreadPoolExecutor(initialCapacity, initialCapacity, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1000)); 
        
    }
   
    @Override
    public void stopTaskExecuteService()
    {
        if (runningTasks != null && !runningTasks.isShutdown())
        {
            runningTasks.shutdownNow();
            // Nulling the field lets startTaskExecuteService build a fresh pool of the stored
            // size.
            runningTasks = null;
        }
    }
    
    @Override
    public void startTaskExecuteService()
    {
        if (runningTasks == null || runningTasks.isShutdown())
        {
            runningTasks = new ThreadPoolExecutor(initialCapacity, initialCapacity, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(1000));
        }
    }
    
    @Override
    protected void executeTask(T task)
    {
       // Tasks given while the pool is stopped are dropped; submit keeps a task's exception in the
       // discarded Future instead of throwing it.
       if (runningTasks != null && !runningTasks.isShutdown())
       {
           runningTasks.submit(task);
       }
    }
    

}
