package com.huawei.sharedrive.sdk.android.db;

import java.util.List;

/**
 * Storage of the file nodes of a user.
 *
 * @param <T> the node type
 */
public interface ISqliteOperate<T> {

    void add(T inode);

    void delte(int inodeId, int userId);

    /**
     * Deletes all nodes of the user.
     */
    void delte(int userId);

    void update(T inode);

    List<T> list(int userId);

    T findById(Integer inodeId, Integer userId);
}
