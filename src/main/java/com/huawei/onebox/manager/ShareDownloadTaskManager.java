/*
 * Applies the same task bookkeeping as DownloadTaskManager to shared-file downloads. Static
 * download, waiting, running and failed sets, each locked on itself, feed a
 * ShareDownloadPriorityTaskScheduler. A task's size is added to BaseDownloadManager's running
 * total when addTask registers it and subtracted when removeTask drops it, so those two calls keep
 * the total and the sets in step. Running and failed membership changes only through the matching
 * add and remove methods.
 */
package com.huawei.onebox.manager;

import com.huawei.onebox.task.tqueue.ShareDownloadPriorityTaskScheduler;
import com.huawei.onebox.task.tqueue.ShareDownloadTask;
import com.huawei.onebox.util.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ShareDownloadTaskManager extends BaseDownloadManager {
    private static final int POOL_SIZE = 2;

    private static final Set<ShareDownloadTask> downloadSet = new HashSet<ShareDownloadTask>();

    /**
     * Built with POOL_SIZE; addTask submits to it and removeTask withdraws from it.
     */
    private static final ShareDownloadPriorityTaskScheduler<ShareDownloadTask> downloadSequence = new ShareDownloadPriorityTaskScheduler<ShareDownloadTask>(
            POOL_SIZE);

    /**
     * Failed tasks, changed only by addFailTask and removeFailTask; removeTask leaves it
     * untouched.
     */
    private static final Set<ShareDownloadTask> failedSet = new HashSet<ShareDownloadTask>();

    private static final Set<ShareDownloadTask> runningSet = new HashSet<ShareDownloadTask>();

    public static Set<ShareDownloadTask> getAllTaskes() {
        // A copy is returned so callers can iterate without holding the lock.
        synchronized (downloadSet) {
            return new HashSet<ShareDownloadTask>(downloadSet);
        }
    }

    public static Set<ShareDownloadTask> getAllRunningTaskes() {
        synchronized (runningSet) {
            return new HashSet<ShareDownloadTask>(runningSet);
        }
    }

    public static Set<ShareDownloadTask> getAllWaitingTaskes() {
        synchronized (waitingSet) {
            return new HashSet<ShareDownloadTask>(waitingSet);
        }
    }

    private static final Set<ShareDownloadTask> waitingSet = new HashSet<ShareDownloadTask>();

    public static void stop() {
        downloadSequence.stop();
    }

    public static void start() {
        downloadSequence.start();
    }

    /**
     * Folder ids match case-insensitively; folderID must not be null.
     */
    public static Set<ShareDownloadTask> getAllTaskes(String folderID) {
        Set<ShareDownloadTask> tasks = new HashSet<ShareDownloadTask>();
        synchronized (downloadSet) {
            Iterator<ShareDownloadTask> itor = downloadSet.iterator();
            while (itor.hasNext()) {
                ShareDownloadTask task = itor.next();
                if (folderID.equalsIgnoreCase(task.getFolderID())) {
                    tasks.add(task);
                }
            }
        }

        return tasks;
    }

    /**
     * @param task
     *            download task
     * @return true or false
     */
    public static boolean addTask(ShareDownloadTask task) {
        boolean result = false;
        synchronized (downloadSet) {
            // A null or blank id returns false without logging or touching any set.
            if (task.getId() == null || "".equalsIgnoreCase(task.getId().trim())) {
                return result;
            }
            // only a task not yet in the download list is queued
            if (downloadSet.add(task) && addWaitingTask(task)) {
                LogUtil.i("ShareDownloadTaskManager", "before add Size is: " + downloaddingSize);
                // The size is counted only when both sets accepted the task; waitingSet's lock is
                // taken inside downloadSet's, the same order DownloadTaskManager uses.
                addDownloaddingSize(task.getFileSize());
                downloadSequence.runTask(task);
                result = true;
            }
            return result;
        }
    }

    /**
     * get current task
     * 
     * @param id current task id
     * @return ShareDownloadTask
     */
    public static ShareDownloadTask getTask(String id) {
        // Linear scan with a case-insensitive id match; id must be non-null, and the first match
        // is returned.
        ShareDownloadTask downloadTask = null;
        synchronized (downloadSet) {
            Iterator<ShareDownloadTask> itor = downloadSet.iterator();
            while (itor.hasNext()) {
                ShareDownloadTask task = itor.next();
                if (id.equalsIgnoreCase(task.getId())) {
                    downloadTask = task;
                    break;
                }
            }
        }

        return downloadTask;
    }

    public static boolean isRunning(ShareDownloadTask task) {
        synchronized (runningSet) {
            // Membership relies on ShareDownloadTask equals and hashCode.
            return runningSet.contains(task);
        }

    }

    public static boolean contains(ShareDownloadTask task) {
        synchronized (downloadSet) {
            return downloadSet.contains(task);
        }
    }

    public static boolean isWaiting(ShareDownloadTask task) {
        synchronized (waitingSet) {
            return waitingSet.contains(task);
        }
    }

    /**
     * @param task
     *            download task
     * @return true or false
     */
    public static boolean removeTask(ShareDownloadTask task) {
        // The scheduler and the running and waiting sets are cleared before downloadSet is locked,
        // so only one set lock is held at a time here.
        downloadSequence.removeTask(task);
        removeRunningTask(task);
        removeWaitingTask(task);
        synchronized (downloadSet) {
            boolean isRemoveSuccess = downloadSet.remove(task);
            if (isRemoveSuccess) {
                // The size is subtracted only when the task was registered, so removing it twice
                // does not lower the total twice.
                subDownloaddingSize(task.getFileSize());
                LogUtil.i("ShareDownloadTaskManager",
                        "remove task,size is: " + task.getFileSize() + "after remove Size  is: " + downloaddingSize);
            }
            return isRemoveSuccess;
        }
    }

    public static boolean addRunningTask(ShareDownloadTask task) {
        synchronized (runningSet) {
            // Returns false when the task is already marked running.
            return runningSet.add(task);
        }
    }

    public static boolean removeRunningTask(ShareDownloadTask task) {
        synchronized (runningSet) {
            return runningSet.remove(task);
        }
    }

    public static boolean addFailTask(ShareDownloadTask task) {
        synchronized (failedSet) {
            // Returns false when the task is already recorded as failed.
            return failedSet.add(task);
        }
    }

    public static boolean removeFailTask(ShareDownloadTask task) {
        synchronized (failedSet) {
            return failedSet.remove(task);
        }
    }

    public static boolean addWaitingTask(ShareDownloadTask task) {
        synchronized (waitingSet) {
            // Returns false when the task is already waiting; addTask relies on this to skip
            // re-queuing.
            return waitingSet.add(task);
        }
    }

    public static boolean removeWaitingTask(ShareDownloadTask task) {
        synchronized (waitingSet) {
            return waitingSet.remove(task);
        }
    }

}
