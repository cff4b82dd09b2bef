/*
 * Mirrors the member service for team spaces themselves. Each server method calls TeamClient with
 * the application's authorization, applies the response to the local team space table, and usually
 * returns the row read back by id. The list method reconciles every local team space against the
 * server's memberships and returns the local rows paged with the server's total count.
 * addTeamSpaceMembership writes to the member table rather than the team space table, taking the
 * same path as member creation in the member service. A failed server call throws before any local
 * change.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.ShareDriveApplication;
import com.huawei.onebox.database.DAOFactory;
import com.huawei.onebox.database.ITeamSpaceDao;
import com.huawei.onebox.database.ITeamSpaceMemberDao;
import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.CreateTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.GetTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.MyTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceAddMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceEntity;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberListResourse;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberShipsEntity;
import com.huawei.sharedrive.sdk.android.serviceV2.TeamClient;

import java.util.List;

public class TeamSpaceService implements ITeamSpaceService {
    @Override
    public TeamSpaceInfo createTeamSpaceFromServer(Context context, CreateTeamSpaceRequest createTeamSpaceRequest) throws ClientException {
        // The space is created on the server first, so its server-assigned id is what keys the
        // local row.
        TeamSpaceEntity teamSpaceEntity = TeamClient.getInstance().createTeamSpace(ShareDriveApplication.getInstance().getAuthorization(), createTeamSpaceRequest);
        ITeamSpaceDao teamSpaceDao = DAOFactory.instance(context).getTeamSpaceDao();
        // The three fixed arguments are stored as given for every space created here; they do not
        // come from the server response. The next list sync writes the server's membership id.
        teamSpaceDao.insertTeamSpace(teamSpaceEntity, "1", "admin", "auther");
        // The result is the stored TeamSpaceInfo read back by that id, not the SDK entity.
        return teamSpaceDao.getTeamSpace(teamSpaceEntity.getId());
    }

    @Override
    public TeamSpaceMemberInfo addTeamSpaceMembership(Context context, TeamSpaceAddMemberRequest addMemberRequest) throws ClientException {
        // The response is a membership whose nested teamspace gives the team id used for the local
        // lookup below.
        TeamSpaceMemberShipsEntity teamSpaceEntity = TeamClient.getInstance().addTeamSpaceMember(ShareDriveApplication.getInstance().getAuthorization(), addMemberRequest);
        ITeamSpaceMemberDao itss = DAOFactory.instance(context).getTeamSpaceMemberDao();
        // Insert is called without checking for an existing row.
        itss.insertTeamSpaceMember(teamSpaceEntity);
        return itss.getTeamSpaceMember(teamSpaceEntity.getTeamspace().getId(), teamSpaceEntity.getId());
    }

    @Override
    public TeamSpaceInfo updateTeamSpaceFromServer(Context context, UpdataTeamSpaceRequest updataTeamSpaceRequest) throws ClientException {
        TeamSpaceEntity teamSpaceEntity = TeamClient.getInstance().updataTeamSpace(ShareDriveApplication.getInstance().getAuthorization(), updataTeamSpaceRequest);
        ITeamSpaceDao itss = DAOFactory.instance(context).getTeamSpaceDao();
        // The updated entity is written with updateTeamSpace, which has no insert fallback.
        itss.updateTeamSpace(teamSpaceEntity);
        return itss.getTeamSpace(teamSpaceEntity.getId());
    }

    @Override
    public String deleteTeamSpaceFromServer(Context context, GetTeamSpaceRequest getTeamSpaceRequest) throws ClientException {
        // A failure here leaves the local space untouched, because the local delete runs only
        // after the server call returns.
        String res = TeamClient.getInstance().deleteTeamSpace(ShareDriveApplication.getInstance().getAuthorization(), getTeamSpaceRequest);
        ITeamSpaceDao itss = DAOFactory.instance(context).getTeamSpaceDao();
        // The local delete is keyed by the request's team id, and the server's response string is
        // passed back as is.
        itss.deleteTeamSpace(getTeamSpaceRequest.getTeamId());
        return res;
    }

    @Override
    public TeamSpaceInfo getTeamSpaceMessageFromServer(Context context, GetTeamSpaceRequest getTeamSpaceRequest) throws ClientException {
        TeamSpaceEntity teamSpaceEntity = TeamClient.getInstance().getTeamSpaceMessage(ShareDriveApplication.getInstance().getAuthorization(), getTeamSpaceRequest);
        ITeamSpaceDao itss = DAOFactory.instance(context).getTeamSpaceDao();
        // A plain fetch still overwrites the local row with server data, using update rather than
        // insert.
        itss.updateTeamSpace(teamSpaceEntity);
        return itss.getTeamSpace(teamSpaceEntity.getId());
    }

    @Override
    public TeamSpaceInfo getTeamSpaceMessageFromLocal(Context context, GetTeamSpaceRequest getTeamSpaceRequest) {
        ITeamSpaceDao itss = DAOFactory.instance(context).getTeamSpaceDao();
        // This is a local read keyed by the request's team id, with no network access.
        return itss.getTeamSpace(getTeamSpaceRequest.getTeamId());
    }

    @Override
    public PagedList<TeamSpaceInfo> getTeamSpaceListFromServer(Context context, MyTeamSpaceRequest teamSpaceRequest) throws ClientException {
        PagedList<TeamSpaceInfo> listTeamSpaceInfo = new PagedList<>();
        TeamSpaceMemberListResourse teamSpaceEntity = TeamClient.getInstance().getMyTeamSpacesList(ShareDriveApplication.getInstance().getAuthorization(), teamSpaceRequest);
        ITeamSpaceDao itss = DAOFactory.instance(context).getTeamSpaceDao();
        // The local list is captured before reconciliation as the client side of the comparison.
        List<TeamSpaceInfo> clientList = itss.getTeamSpacesList();
        // The server memberships and the local list are handed to TeamSpaceHelper. The list is
        // re-read afterwards so that the page reflects local storage after the helper runs.
        TeamSpaceHelper.compareServiceClientTeamSpace(context, teamSpaceEntity.getMemberships(), clientList);
        listTeamSpaceInfo.setPagedList(itss.getTeamSpacesList());
        // The total comes from the server's count while the page comes from local rows, so the two
        // can differ; for example, a total of 12 can arrive alongside however many spaces the
        // local table holds.
        listTeamSpaceInfo.setTotal(teamSpaceEntity.getTotalCount());
        return listTeamSpaceInfo;
    }

    @Override
    public List<TeamSpaceInfo> getTeamSpaceListFromLocal(Context context) {
        ITeamSpaceDao itss = DAOFactory.instance(context).getTeamSpaceDao();
        // Only local data is returned here, with no paging or total.
        return itss.getTeamSpacesList();
    }
}
