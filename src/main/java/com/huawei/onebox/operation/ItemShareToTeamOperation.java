package com.huawei.onebox.operation;

/**
 *  share file to team actions which from view
 */
public interface ItemShareToTeamOperation<T> {

    /**
     * Called with the position and the item to share with a team.
     */
    void onShareTeam(int position,T t);
}
