/*
 * Declares storage operations for team-space membership records: inserting from a local
 * TeamSpaceMemberInfo or a server TeamSpaceMemberShipsEntity, updating, deleting, and reading one
 * member or a space's list by team-space id.
 */
package com.huawei.onebox.database;

import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberShipsEntity;

import java.util.List;

public interface ITeamSpaceMemberDao extends IBaseDao{
    void insertTeamSpaceMember(TeamSpaceMemberInfo member)    ;
    void insertTeamSpaceMember( TeamSpaceMemberShipsEntity shipEntry)    ;
    void updataTeamSpaceMember( TeamSpaceMemberShipsEntity shipEntry)    ;
    void deleteTeamSpaceMember(String id, String teamSpaceId)    ;
    TeamSpaceMemberInfo getTeamSpaceMember(String id, String teamSpaceId) ;
    List<TeamSpaceMemberInfo> getTeamSpaceMemberList(String teamSpaceId)    ;
}
