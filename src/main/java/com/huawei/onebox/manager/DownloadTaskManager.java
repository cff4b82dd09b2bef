/*
 * Tracks download tasks in static sets shared by the whole process and hands them to a
 * PriorityTaskScheduler. addTask records a task in downloadSet and waitingSet, adds its size to
 * the running total kept by BaseDownloadManager and submits it. removeTask reverses this: it takes
 * the task out of the scheduler and the download, waiting and running sets, and subtracts its size
 * only when it was really registered. Running and failed membership changes only through the add
 * and remove methods for those sets. Each set is locked on itself, and the getters return copies,
 * so callers can iterate without holding a lock.
 */
package com.huawei.onebox.manager;

import android.content.Context;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.DownloadObject;
import com.huawei.onebox.task.tqueue.DownloadTask;
import com.huawei.onebox.task.tqueue.PriorityTaskScheduler;
import com.huawei.onebox.util.LogUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DownloadTaskManager extends BaseDownloadManager {
    /**
     * Passed to the scheduler when it is built.
     */
    private static final int POOL_SIZE = 2;

    /**
     * downloadSet:include waiting tasks and running tasks.
     */
    private static final Set<DownloadTask> downloadSet = new HashSet<>();

    private static final PriorityTaskScheduler<DownloadTask> downloadSequence = new PriorityTaskScheduler<DownloadTask>(
            POOL_SIZE);

    /**
     * failedSet:include failed tasks.
     */
    private static final Set<DownloadTask> failedSet = new HashSet<>();

    /**
     * Tasks marked as running through addRunningTask; removeTask also clears them from here.
     */
    private static final Set<DownloadTask> runningSet = new HashSet<>();

    public static Set<DownloadTask> getAllTaskes() {
        synchronized (downloadSet) {
            // A copy is returned so the caller can iterate while other threads change the set.
            return new HashSet<>(downloadSet);
        }
    }

    public static Set<DownloadTask> getAllRunningTaskes() {
        synchronized (runningSet) {
            return new HashSet<>(runningSet);
        }
    }

    public static Set<DownloadTask> getAllWaitingTaskes() {
        synchronized (waitingSet) {
            return new HashSet<>(waitingSet);
        }
    }

    public static Set<DownloadTask> getAllFailTasks() {
        synchronized (failedSet) {
            return new HashSet<>(failedSet);
        }
    }

    /**
     * Tasks added by addTask and cleared by removeTask; although declared below the getters, it is
     * initialised before any method can run.
     */
    private static final Set<DownloadTask> waitingSet = new HashSet<>();

    public static void stop() {
        downloadSequence.stop();
    }

    public static void start() {
        downloadSequence.start();
    }

    /**
     * Folder ids match case-insensitively; folderID must not be null, while a task whose folder id
     * is null simply does not match.
     */
    public static Set<DownloadTask> getAllTaskes(String folderID) {
        Set<DownloadTask> tasks = new HashSet<>();
        synchronized (downloadSet) {
            Iterator<DownloadTask> itor = downloadSet.iterator();
            while (itor.hasNext()) {
                DownloadTask task = itor.next();
                if (folderID.equalsIgnoreCase(task.getFolderID())) {
                    tasks.add(task);
                }
            }
        }

        return tasks;
    }

    /**
     * @param task DownloadTask
     * @return boolean
     */
    public static boolean addTask(DownloadTask task) {
        boolean result = false;
        synchronized (downloadSet) {
            // A null or blank id is rejected before any set is touched.
            if (task.getId() == null || "".equalsIgnoreCase(task.getId().trim())) {
                LogUtil.d("DownloadTaskManager", "add task failure! becouse id is emputy");
            } else {
                // only a task not yet in the download list is queued
                if (downloadSet.add(task) && addWaitingTask(task)) {
                    LogUtil.i("DownloadTaskManager", "before add Size is: " + downloaddingSize);
                    // The size is added only after both sets accepted the task, matching the
                    // single subtraction in removeTask; waitingSet's lock is taken while
                    // downloadSet's is held.
                    addDownloaddingSize(task.getFileSize());
                    downloadSequence.runTask(task);
                    LogUtil.d("DownloadTaskManager", "add task success!");
                    result = true;
                } else {
                    LogUtil.d("DownloadTaskManager", "add task failure!");
                }
            }
            return result;
        }
    }

    /**
     * @param context Context
     * @param downItem downItem
     */
    public static void startTask(Context context, DownloadObject downItem) {
        if (null != downItem) {
            // if Task has not been included in downloadSet
            DownloadTask tempTask = getTask(downItem.getId());
            if (null == tempTask) {
                addTask(new DownloadTask(context, 0L, null, downItem, downItem.isSync()));
            }
        }
    }

    /**
     * @param context Context
     * @param downItem downItem
     */
    public static void cancelTask(Context context, DownloadObject downItem) {
        if (downItem != null) {
            DownloadTask tempTask = getTask(downItem.getId());
            if (tempTask != null) {
                // An active task is cancelled and dropped from every active set; otherwise only
                // the stored download record is deleted.
                tempTask.cancelDownloadTask();
                removeTask(tempTask);
            } else {
                DAOFactory.instance(context).getDownloadFileDao().deleteFile(downItem.getId(), downItem.getOwnerBy());
            }
        }
    }

    /**
     * @param context Context
     * @param downItem downItem
     */
    public static void stopTask(Context context, DownloadObject downItem) {
        if (null != downItem) {
            DownloadTask tempTask = getTask(downItem.getId());
            if (tempTask != null) {
                tempTask.stopDownloadTask();
                removeTask(tempTask);
            } else {
                // No active task: the record is kept but given transfer status 4, listeners are
                // notified, and then it is saved.
                downItem.setTransStatus(4);
                downItem.notifyChange();
                DAOFactory.instance(context).getDownloadFileDao().updateDownloadObject(downItem);
            }
        }
    }

    /**
     * @param id String
     * @return DownloadTask
     */
    public static DownloadTask getTask(String id) {
        // Linear scan with a case-insensitive id match; id must be non-null, and the first match
        // wins.
        DownloadTask downloadTask = null;
        synchronized (downloadSet) {
            Iterator<DownloadTask> itor = downloadSet.iterator();
            while (itor.hasNext()) {
                DownloadTask task = itor.next();
                if (id.equalsIgnoreCase(task.getId())) {
                    downloadTask = task;
                    break;
                }
            }
        }

        return downloadTask;
    }

    /**
     * Searches only failedSet, so a failed task that was also removed from downloadSet is still
     * found here.
     */
    public static DownloadTask getFailureTask(String id) {
        DownloadTask downloadTask = null;
        synchronized (failedSet) {
            Iterator<DownloadTask> itor = failedSet.iterator();
            while (itor.hasNext()) {
                DownloadTask task = itor.next();
                if (id.equalsIgnoreCase(task.getId())) {
                    downloadTask = task;
                    break;
                }
            }
        }
        return downloadTask;
    }

    public static boolean isRunning(DownloadTask task) {
        synchronized (runningSet) {
            // Membership relies on DownloadTask equals and hashCode.
            return runningSet.contains(task);
        }

    }

    public static boolean contains(DownloadTask task) {
        synchronized (downloadSet) {
            return downloadSet.contains(task);
        }
    }

    public static boolean isWaiting(DownloadTask task) {
        synchronized (waitingSet) {
            return waitingSet.contains(task);
        }
    }

    /**
     * @param task DownloadTask
     * @return boolean
     */
    public static boolean removeTask(DownloadTask task) {
        LogUtil.i("DownloadTaskManager", "Task Removed Begin!");
        // The scheduler and the running and waiting sets are cleared before downloadSet is locked,
        // so this method holds only one set lock at a time; failedSet is left as it is.
        downloadSequence.removeTask(task);
        removeRunningTask(task);
        removeWaitingTask(task);
        synchronized (downloadSet) {
            boolean isRemoveSuccess = downloadSet.remove(task);
            if (isRemoveSuccess) {
                // Subtracting only on a real removal keeps repeated calls for the same task from
                // lowering the total twice.
                subDownloaddingSize(task.getFileSize());
                LogUtil.i("DownloadTaskManager", "after remove Size  is: " + downloaddingSize);
            }
            return isRemoveSuccess;
        }
    }

    public static boolean addRunningTask(DownloadTask task) {
        synchronized (runningSet) {
            // Returns false when the task is already present, as Set.add does.
            return runningSet.add(task);
        }
    }

    public static boolean removeRunningTask(DownloadTask task) {
        synchronized (runningSet) {
            return runningSet.remove(task);
        }
    }

    public static boolean addFailTask(DownloadTask task) {
        synchronized (failedSet) {
            // Returns false when the task is already recorded as failed.
            return failedSet.add(task);
        }
    }

    public static boolean removeFailTask(DownloadTask task) {
        synchronized (failedSet) {
            return failedSet.remove(task);
        }
    }

    public static boolean addWaitingTask(DownloadTask task) {
        synchronized (waitingSet) {
            return waitingSet.add(task);
        }
    }

    public static boolean removeWaitingTask(DownloadTask task) {
        synchronized (waitingSet) {
            return waitingSet.remove(task);
        }
    }

    public static void cancelAllTask() {
        // Iterates a snapshot so the set is not held locked during the calls; tasks are stopped,
        // but this method does not remove them itself.
        Iterator<DownloadTask> itor = getAllTaskes().iterator();
        while (itor.hasNext()) {
            // stop every download task
            itor.next().stopDownloadTask();
        }
    }
}
