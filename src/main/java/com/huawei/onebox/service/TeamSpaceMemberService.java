/*
 * Keeps a local copy of team space members in step with the server. Each method whose name ends in
 * FromServer first calls the shared TeamClient with the application's authorization, then writes
 * the result through the member DAO and returns the row read back from local storage. The
 * FromLocal methods read that table directly and make no network call. If a server call throws
 * ClientException, the DAO step after it never runs, so local data is left as it was. The list
 * method is the only one that reconciles a whole team's members rather than a single row.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.ITeamSpaceMemberDao;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceAddMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberListRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberMessageRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberListResourse;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberShipsEntity;
import com.huawei.sharedrive.sdk.android.serviceV2.TeamClient;

import java.util.List;

public class TeamSpaceMemberService implements ITeamSpaceMemberService {
    @Override
    public TeamSpaceMemberInfo getTeamSpaceMemberMessageFromServer(Context context, TeamSpaceMemberMessageRequest memberMessageRequest) throws ClientException {
        TeamSpaceMemberShipsEntity teamSpaceMemberShipsEntity = TeamClient.getInstance().getTeamSpaceMemberMessage(ShareDriveApplication.getInstance().getAuthorization(), memberMessageRequest);
        ITeamSpaceMemberDao teamSpaceMemberDao = DAOFactory.instance(context).getTeamSpaceMemberDao();
        // This is an upsert keyed by the team space id nested in the response and the membership
        // id: a missing local row is inserted, and an existing one is updated.
        if (teamSpaceMemberDao.getTeamSpaceMember(teamSpaceMemberShipsEntity.getTeamspace().getId(), teamSpaceMemberShipsEntity.getId()) == null) {
            teamSpaceMemberDao.insertTeamSpaceMember(teamSpaceMemberShipsEntity);
        } else {
            teamSpaceMemberDao.updataTeamSpaceMember(teamSpaceMemberShipsEntity);
        }
        // The row is read back so that callers get the stored TeamSpaceMemberInfo rather than the
        // SDK entity, whatever the DAO does when it writes.
        return teamSpaceMemberDao.getTeamSpaceMember(teamSpaceMemberShipsEntity.getTeamspace().getId(), teamSpaceMemberShipsEntity.getId());
    }

    @Override
    public TeamSpaceMemberInfo getTeamSpaceMemberMessageFromLocal(Context context, TeamSpaceMemberMessageRequest memberMessageRequest) {
        ITeamSpaceMemberDao teamSpaceMemberDao = DAOFactory.instance(context).getTeamSpaceMemberDao();
        // The lookup uses the request's teamId and id with no server call, so the result is only
        // as fresh as the last write to the local member table.
        return teamSpaceMemberDao.getTeamSpaceMember(memberMessageRequest.getTeamId(), memberMessageRequest.getId());
    }

    @Override
    public TeamSpaceMemberInfo updateTeamSpaceMemberMessageFromServer(Context context, UpdataTeamSpaceMemberRequest updataTeamSpaceMemberRequest) throws ClientException {
        TeamSpaceMemberShipsEntity teamSpaceMemberShipsEntity = TeamClient.getInstance().updataTeamSpaceMemberMessage(ShareDriveApplication.getInstance().getAuthorization(), updataTeamSpaceMemberRequest);
        ITeamSpaceMemberDao teamSpaceMemberDao = DAOFactory.instance(context).getTeamSpaceMemberDao();
        // Only an update is issued here, with no insert fallback as in
        // getTeamSpaceMemberMessageFromServer.
        teamSpaceMemberDao.updataTeamSpaceMember(teamSpaceMemberShipsEntity);
        return teamSpaceMemberDao.getTeamSpaceMember(teamSpaceMemberShipsEntity.getTeamspace().getId(), teamSpaceMemberShipsEntity.getId());
    }

    @Override
    public List<TeamSpaceMemberInfo> getTeamSpaceMemberListFromServer(Context context, TeamSpaceMemberListRequest teamSpaceMemberListRequest) throws ClientException {
        // The client clears teamId from the request, so it is kept here for the local reads.
        String teamId = teamSpaceMemberListRequest.getTeamId();
        TeamSpaceMemberListResourse memberS = TeamClient.getInstance().getTeamSpaceMemberList(ShareDriveApplication.getInstance().getAuthorization(), teamSpaceMemberListRequest);
        ITeamSpaceMemberDao teamSpaceMemberDao = DAOFactory.instance(context).getTeamSpaceMemberDao();
        // The local list must be read before the helper runs, because it is the client side of the
        // comparison.
        List<TeamSpaceMemberInfo> clientList = teamSpaceMemberDao.getTeamSpaceMemberList(teamId);
        // Both the server memberships and the local list go to TeamSpaceHelper with the context.
        // The list is then read again so that the result includes any changes the helper made to
        // local storage.
        TeamSpaceHelper.compareServiceClientTeamSpaceMember(context, memberS.getMemberships(), clientList);
        return teamSpaceMemberDao.getTeamSpaceMemberList(teamId);
    }

    @Override
    public List<TeamSpaceMemberInfo> getTeamSpaceMemberListFromLocal(Context context, String teamId) {
        ITeamSpaceMemberDao teamSpaceMemberDao = DAOFactory.instance(context).getTeamSpaceMemberDao();
        // This reads only the local table; no ClientException is possible on this path.
        return teamSpaceMemberDao.getTeamSpaceMemberList(teamId);
    }

    @Override
    public String deleteTeamSpaceMemberFromServer(Context context, TeamSpaceMemberMessageRequest memberMessageRequest) throws ClientException {
        // The server delete runs first, so a failed call leaves the local row in place.
        String res = TeamClient.getInstance().deleteTeamSpaceMember(ShareDriveApplication.getInstance().getAuthorization(), memberMessageRequest);
        ITeamSpaceMemberDao teamSpaceMemberDao = DAOFactory.instance(context).getTeamSpaceMemberDao();
        // The local row is removed using the ids from the request, not from the server reply, and
        // the server's response string is returned unchanged.
        teamSpaceMemberDao.deleteTeamSpaceMember(memberMessageRequest.getTeamId(), memberMessageRequest.getId());
        return res;
    }

    @Override
    public TeamSpaceMemberInfo addTeamSpaceMemberFromServer(Context context, TeamSpaceAddMemberRequest teamSpaceAddMemberRequest) throws ClientException {
        TeamSpaceMemberShipsEntity teamSpaceMemberShipsEntity = TeamClient.getInstance().addTeamSpaceMember(ShareDriveApplication.getInstance().getAuthorization(), teamSpaceAddMemberRequest);
        ITeamSpaceMemberDao teamSpaceMemberDao = DAOFactory.instance(context).getTeamSpaceMemberDao();
        // Insert is used with no existence check, unlike the upsert in
        // getTeamSpaceMemberMessageFromServer.
        teamSpaceMemberDao.insertTeamSpaceMember(teamSpaceMemberShipsEntity);
        return teamSpaceMemberDao.getTeamSpaceMember(teamSpaceMemberShipsEntity.getTeamspace().getId(), teamSpaceMemberShipsEntity.getId());
    }
}
