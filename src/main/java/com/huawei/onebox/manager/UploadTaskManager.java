/*
 * Keeps a process-wide registry of upload tasks in static sets and hands new tasks to a priority
 * scheduler built with POOL_SIZE. uploadSet holds every registered task, while waitingSet,
 * runningSet and failedSet track state; each set is guarded by locking on itself. addTask
 * registers a task, marks it waiting and submits it; removeTask withdraws it from the scheduler
 * and from every set except failedSet. The UploadObject-based start, stop and cancel methods find
 * the live task by owner, parent folder and local path, and fall back to the stored record when
 * none exists.
 */
package com.huawei.onebox.manager;

import android.content.Context;

import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.task.tqueue.UploadPriorityTaskScheduler;
import com.huawei.onebox.task.tqueue.UploadTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class UploadTaskManager {

    private static final int POOL_SIZE = 3;

    /**
     * Every registered task; addTask caps its size and the lookup methods scan it.
     */
    private static final Set<UploadTask> uploadSet = new HashSet<>();

    private static final UploadPriorityTaskScheduler<UploadTask> uploadSequence = new UploadPriorityTaskScheduler<>(
            POOL_SIZE);

    private static final Set<UploadTask> failedSet = new HashSet<>();

    private static final Set<UploadTask> runningSet = new HashSet<>();

    private static final Set<UploadTask> waitingSet = new HashSet<>();

    public static Set<UploadTask> getAllTaskes() {
        synchronized (uploadSet) {
            // Getters return copies, so callers can iterate without holding the lock.
            return new HashSet<>(uploadSet);
        }
    }

    public static Set<UploadTask> getAllRunningTaskes() {
        synchronized (runningSet) {
            return new HashSet<UploadTask>(runningSet);
        }
    }

    public static Set<UploadTask> getAllWaitingTaskes() {
        synchronized (waitingSet) {
            return new HashSet<UploadTask>(waitingSet);
        }
    }

    public static Set<UploadTask> getAllFailTaskes() {
        synchronized (failedSet) {
            return new HashSet<>(failedSet);
        }
    }

    /**
     * Matches folders ignoring case; folderID must be non-null because equalsIgnoreCase is called
     * on it.
     */
    public static Set<UploadTask> getAllTaskes(String folderID) {
        final Set<UploadTask> tasks = new HashSet<UploadTask>();
        synchronized (uploadSet) {
            final Iterator<UploadTask> itor = uploadSet.iterator();
            while (itor.hasNext()) {
                final UploadTask task = itor.next();
                if (folderID.equalsIgnoreCase(task.getFolderID())) {
                    tasks.add(task);
                }
            }
        }
        return tasks;
    }

    public static void stop() {
        uploadSequence.stop();
    }

    public static void start() {
        uploadSequence.start();
    }

    /**
     * Rejects a task once more than 10 are registered, so up to 11 can exist: at size 10 the add
     * succeeds, at 11 it returns false. A task already present also returns false. The waitingSet
     * lock is taken while uploadSet's is held, so code needing both should lock uploadSet first.
     */
    public static boolean addTask(UploadTask task) {
        synchronized (uploadSet) {
            if (10 < uploadSet.size()) {
                return false;
            }
            if (uploadSet.add(task)) {
                if (addWaitingTask(task)) {
                    uploadSequence.runTask(task);
                    return true;
                }
            }
            return false;
        }
    }

    @Deprecated
    public static UploadTask getTask(final String id) {
        // Linear scan matching the id ignoring case; null when none matches.
        synchronized (uploadSet) {
            final Iterator<UploadTask> itor = uploadSet.iterator();
            while (itor.hasNext()) {
                final UploadTask task = itor.next();
                if (id.equalsIgnoreCase(task.getId())) {
                    return task;
                }
            }
            return null;
        }
    }

    public static boolean isRunning(UploadTask task) {
        synchronized (runningSet) {
            return runningSet.contains(task);
        }
    }

    public static boolean contains(UploadTask task) {
        synchronized (uploadSet) {
            return uploadSet.contains(task);
        }
    }

    public static boolean isWaiting(UploadTask task) {
        synchronized (waitingSet) {
            return waitingSet.contains(task);
        }
    }

    /**
     * Locks are taken one at a time, never nested; the result reflects only uploadSet membership.
     */
    public static boolean removeTask(UploadTask task) {
        uploadSequence.removeTask(task);
        removeRunningTask(task);
        removeWaitingTask(task);
        synchronized (uploadSet) {
            return uploadSet.remove(task);
        }
    }

    public static boolean addRunningTask(UploadTask task) {
        synchronized (runningSet) {
            return runningSet.add(task);
        }
    }

    public static boolean removeRunningTask(UploadTask task) {
        synchronized (runningSet) {
            return runningSet.remove(task);
        }
    }

    public static boolean addFailTask(UploadTask task) {
        synchronized (failedSet) {
            return failedSet.add(task);
        }
    }

    public static boolean removeFailTask(UploadTask task) {
        synchronized (failedSet) {
            return failedSet.remove(task);
        }
    }

    public static void startTask(Context context, UploadObject uploadItem) {
        if (uploadItem == null) {
            return;
        }
        // Does nothing when a task for the same owner, folder and path is already registered; if
        // addTask refuses the new task, the call returns without queuing it.
        UploadTask uploadTask = UploadTaskManager.getTask(uploadItem);
        if (uploadTask == null) {
            UploadTaskManager.addTask(new UploadTask(context, uploadItem, null));
        }
    }

    public static void stopTask(Context context, UploadObject uploadItem) {
        if (uploadItem == null) {
            return;
        }
        // A live task is stopped and unregistered; without one, only the stored record changes:
        // its status is set, listeners are notified and the row is updated.
        UploadTask uploadTask = UploadTaskManager.getTask(uploadItem);
        if (uploadTask != null) {
            uploadTask.stopUploadTask();
            UploadTaskManager.removeTask(uploadTask);
        } else {
            uploadItem.setTransStatus(4);
            uploadItem.notifyChange();
            DAOFactory.instance(context).getUploadFileDao().updateUploadObject(uploadItem);
        }
    }

    public static void cancelTask(Context context, UploadObject uploadItem) {
        if (uploadItem == null) {
            return;
        }
        // Without a live task, the stored upload record is deleted instead.
        UploadTask uploadTask = getTask(uploadItem);
        if (uploadTask != null) {
            uploadTask.cancelUploadTask();
            removeTask(uploadTask);
        } else {
            DAOFactory.instance(context).getUploadFileDao().deleteFile(uploadItem);
        }
    }

    public static boolean addWaitingTask(UploadTask task) {
        synchronized (waitingSet) {
            return waitingSet.add(task);
        }
    }

    public static boolean removeWaitingTask(UploadTask task) {
        synchronized (waitingSet) {
            return waitingSet.remove(task);
        }
    }

    /**
     * Stops every registered task while holding the uploadSet lock but leaves each in all sets, so
     * contains and getTask still find them.
     */
    public static void cancelAllTask() {
        synchronized (uploadSet) {
            for (UploadTask u : uploadSet) {
                u.stopUploadTask();
            }
        }
    }

    public static UploadTask getTask(UploadObject uploadItem) {
        return getTask(uploadItem.getOwnerId(), uploadItem.getParent(), uploadItem.getLoctPath());
    }

    /**
     * Null entries are skipped; each task's owner id, folder id and file path must be non-null,
     * and all three must match ignoring case.
     */
    public static UploadTask getTask(String ownerId, String folderId, String filePath) {
        synchronized (uploadSet) {
            Iterator<UploadTask> iterator = uploadSet.iterator();
            while (iterator.hasNext()) {
                UploadTask task = iterator.next();
                if (task == null) {
                    continue;
                }
                String tempOwnerId = task.getOwnerId();
                String tempParentId = task.getFolderID();
                String tempLocalPath = task.getFilePath();
                if (tempOwnerId.equalsIgnoreCase(ownerId) && tempParentId.equalsIgnoreCase(folderId)
                        && tempLocalPath.equalsIgnoreCase(filePath)) {
                    return task;
                }
            }
            return null;
        }
    }

    /**
     * Compares filePath against the task's id rather than its file path, and removes the match
     * from failedSet before returning it, so a repeat call returns null unless the task was added
     * again.
     */
    public static UploadTask getFailureTask(String folderId, String filePath) {
        synchronized (failedSet) {
            final Iterator<UploadTask> itor = failedSet.iterator();
            while (itor.hasNext()) {
                final UploadTask task = itor.next();
                if (task.getId().equalsIgnoreCase(filePath) && task.getFolderID().equalsIgnoreCase(folderId)) {
                    itor.remove();
                    return task;
                }
            }
            return null;
        }
    }

}
