package com.huawei.onebox.database;

import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceEntity;

import java.util.List;

public interface ITeamSpaceDao extends IBaseDao {

    /**
     * This insert takes user id, account and role name beside the entity, as does the
     * updateTeamSpace overload below.
     */
    void insertTeamSpace(TeamSpaceEntity teamSpaceEntity, String userId, String userAccount,String roleName);

    List<TeamSpaceInfo> getTeamSpacesList();

    void deleteTeamSpace(String teamSpaceId);

    void updateTeamSpace(TeamSpaceEntity teamSpaceEntity, String userId, String userAccount, String roleName);

    TeamSpaceInfo getTeamSpace(String teamSpaceId);

    void insertTeamSpace(TeamSpaceInfo mSpace);

    void updateTeamSpace(TeamSpaceEntity teamSpaceEntity);
}
