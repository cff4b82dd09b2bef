/*
 * Holds the set of album upload tasks and passes them to an UploadTaskScheduler with one worker,
 * so album uploads run one at a time. The set is the record of what is queued: addTask queues only
 * tasks the set accepts, so a task equal to one already present is not queued twice. Every access
 * to the set is synchronized on it, and the getAllTaskes methods return new sets that callers can
 * iterate without the lock.
 */
package com.huawei.onebox.manager;

import com.huawei.onebox.callback.ITCallback;
import com.huawei.onebox.entities.UploadObject;
import com.huawei.onebox.task.tqueue.AlbumUploadTask;
import com.huawei.onebox.task.tqueue.UploadTaskScheduler;
import com.huawei.sharedrive.sdk.android.modelV2.response.FileInfoResponseV2;

import java.util.HashSet;
import java.util.Set;

/**
 * 上传任务调度
 */
public class AlbumUploadTaskManager {
    /**
     * Lazily created singleton.
     */
    private static AlbumUploadTaskManager instance = null;
    /**
     * 只支持一个线程上传
     */
    private static final int POOL_SIZE = 1;
    private final Set<AlbumUploadTask> uploadSet = new HashSet<AlbumUploadTask>();
    private final UploadTaskScheduler<AlbumUploadTask> uploadSequence =
            new UploadTaskScheduler<AlbumUploadTask>(POOL_SIZE);

    private AlbumUploadTaskManager() {
    }

    public static AlbumUploadTaskManager instance() {
        if (instance == null) {
            instance = new AlbumUploadTaskManager();
        }
        return instance;
    }

    public void startScheduler() {
        uploadSequence.startScheduler();
    }

    public void stoptScheduler() {
        uploadSequence.stopScheduler();
    }

    public void startTaskExecuteService() {
        uploadSequence.startTaskExecuteService();
    }

    public void stopTaskExecuteService() {
        uploadSequence.stopTaskExecuteService();
    }

    /**
     * Returns false without queuing when the set already holds an equal task, as judged by
     * AlbumUploadTask's equals and hashCode.
     */
    public boolean addTask(AlbumUploadTask task) {
        synchronized (uploadSet) {
            if (uploadSet.add(task)) {
                uploadSequence.addTaskToScheduler(task);
                return true;
            }
            return false;
        }
    }

    /**
     * Matches ids ignoring case; id must not be null, as it is the receiver of equalsIgnoreCase.
     */
    public AlbumUploadTask getTask(String id) {
        synchronized (uploadSet) {
            if (!uploadSet.isEmpty()) {
                for (AlbumUploadTask task : uploadSet) {
                    if (id.equalsIgnoreCase(task.getId())) {
                        return task;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Removes the task from the scheduler first and then from the set; returns whether the set
     * held it.
     */
    public boolean removeTask(AlbumUploadTask task) {
        uploadSequence.removeTask(task);
        synchronized (uploadSet) {
            return uploadSet.remove(task);
        }
    }

    public Set<AlbumUploadTask> getAllTaskes() {
        synchronized (uploadSet) {
            return new HashSet<AlbumUploadTask>(uploadSet);
        }
    }

    public void registerCallback(ITCallback<UploadObject, FileInfoResponseV2> callback) {
        synchronized (uploadSet) {
            for (AlbumUploadTask task : uploadSet) {
                task.setCallback(callback);
            }
        }

    }

    public void unRegisterCallback(ITCallback<UploadObject, FileInfoResponseV2> callback) {
        synchronized (uploadSet) {
            for (AlbumUploadTask task : uploadSet) {
                task.removeCallback(callback);
            }
        }
    }

    /**
     * Folder ids are compared ignoring case; folderID must not be null.
     */
    public Set<AlbumUploadTask> getAllTaskes(String folderID) {
        Set<AlbumUploadTask> tasks = new HashSet<AlbumUploadTask>();
        synchronized (uploadSet) {
            for (AlbumUploadTask task : uploadSet) {
                if (folderID.equalsIgnoreCase(task.getFolderID())) {
                    tasks.add(task);
                }

            }
        }
        return tasks;
    }

    /**
     * Emptying the set lets AlbumBackManager.backupFiles find no queued tasks on its next pass and
     * start a new upload chain.
     */
    public void stopAllTasks() {
        synchronized (uploadSet) {
            for (AlbumUploadTask task : uploadSet) {
                task.stopUploadTask();
            }
            uploadSet.clear();
        }
    }
}
