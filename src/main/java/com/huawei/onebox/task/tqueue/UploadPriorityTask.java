/*
 * Base for runnable upload tasks with an id and a settable priority; each new instance takes the
 * next number from one shared atomic counter, recording creation order for breaking priority ties.
 */
package com.huawei.onebox.task.tqueue;

import java.util.concurrent.atomic.AtomicLong;

public abstract class UploadPriorityTask implements Runnable
{
    /**
     * 用于顺序递增 
     */
    private static final AtomicLong seq = new AtomicLong(0);

    /**
     * 顺序号
     */
    protected final long seqNum;

    protected UploadPriorityTask()
    {
        seqNum = seq.getAndIncrement();
    }

    public abstract int getPriority();
    
    public abstract String getId();
    
    public abstract void  setPriority(int priority);

    public abstract void setTipTopPriority();

    public final long getSequenceNumber()
    {
        return seqNum;
    }
}
