/*
 * Declares team space operations driven by an Android Context and request objects: paged and plain
 * listing, single-space lookup, creation, membership addition, deletion and update, each able to
 * throw ClientException. Only listing and single-space lookup have both local and server forms.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.entities.TeamSpaceInfo;
import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.onebox.vo.PagedList;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.CreateTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.GetTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.MyTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceAddMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceRequest;

import java.util.List;

public interface ITeamSpaceService {
    /**
     * The server listing returns a PagedList, while the local listing returns a plain List and
     * takes no request.
     */
    PagedList<TeamSpaceInfo> getTeamSpaceListFromServer(Context context, MyTeamSpaceRequest request)
            throws ClientException;

    TeamSpaceInfo getTeamSpaceMessageFromServer(Context context,
                                                GetTeamSpaceRequest request)
        throws ClientException;

    TeamSpaceInfo getTeamSpaceMessageFromLocal(Context context, GetTeamSpaceRequest request)
        throws ClientException;

    TeamSpaceInfo createTeamSpaceFromServer(Context context,
                                 CreateTeamSpaceRequest request)
        throws ClientException;

    /**
     * Adding a member here yields a TeamSpaceMemberInfo, the same type ITeamSpaceMemberService
     * returns for additions.
     */
    TeamSpaceMemberInfo addTeamSpaceMembership(Context context,
                                             TeamSpaceAddMemberRequest  request)
        throws ClientException;

    /**
     * Deletion reuses the GetTeamSpaceRequest used for lookups and returns a String.
     */
    String deleteTeamSpaceFromServer(Context context, GetTeamSpaceRequest request)
        throws ClientException;

    TeamSpaceInfo updateTeamSpaceFromServer(Context context,
                                            UpdataTeamSpaceRequest request)
        throws ClientException;

    List<TeamSpaceInfo> getTeamSpaceListFromLocal(Context context) throws ClientException;
}
