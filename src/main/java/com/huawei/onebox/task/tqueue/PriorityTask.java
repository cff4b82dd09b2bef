/*
 * Base for runnable tasks ordered by PriorityTaskScheduler; each instance takes the next value of
 * a class-wide counter at construction, and the scheduler uses it to break ties between equal
 * priorities.
 */
package com.huawei.onebox.task.tqueue;

import java.util.concurrent.atomic.AtomicLong;

public abstract class PriorityTask implements Runnable {

    private static final AtomicLong seq = new AtomicLong(0);
    protected final long seqNum = seq.getAndIncrement();

    protected PriorityTask() {
        super();
    }


    /**
     * @return the seqNum
     */
    public final long getSequenceNumber() {
        return seqNum;
    }

    public abstract int getPriority();

    public abstract void setPriority(int priority);

    public abstract void setTipTopPriority();

    public abstract String getId();

}
