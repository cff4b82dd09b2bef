/*
 * Declares team space member operations, each taking an Android Context and returning
 * TeamSpaceMemberInfo values or a String, with every method allowed to throw ClientException.
 * Member lists and single-member details come in FromLocal and FromServer pairs, while add, delete
 * and update are declared only in server form, each driven by a request object.
 */
package com.huawei.onebox.service;

import android.content.Context;

import com.huawei.onebox.entities.TeamSpaceMemberInfo;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceAddMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberListRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberMessageRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceMemberRequest;

import java.util.List;

public interface ITeamSpaceMemberService {

    /**
     * Selects a team's members by the team id string alone, whereas the server variant takes a
     * TeamSpaceMemberListRequest.
     */
    List<TeamSpaceMemberInfo> getTeamSpaceMemberListFromLocal(Context context, String teamId)
        throws ClientException;

    List<TeamSpaceMemberInfo> getTeamSpaceMemberListFromServer(Context context,
                                                            TeamSpaceMemberListRequest request)
        throws ClientException;

    TeamSpaceMemberInfo getTeamSpaceMemberMessageFromLocal(Context context,
                                                           TeamSpaceMemberMessageRequest request)
        throws ClientException;

    TeamSpaceMemberInfo getTeamSpaceMemberMessageFromServer(Context context,
                                                           TeamSpaceMemberMessageRequest request)
        throws ClientException;

    TeamSpaceMemberInfo addTeamSpaceMemberFromServer(Context context, TeamSpaceAddMemberRequest request)
        throws ClientException;

    /**
     * Unlike add and update, deletion returns a String rather than a member object.
     */
    String deleteTeamSpaceMemberFromServer(Context context,
                                           TeamSpaceMemberMessageRequest request)
        throws ClientException;

    TeamSpaceMemberInfo updateTeamSpaceMemberMessageFromServer(Context context,
                                                               UpdataTeamSpaceMemberRequest request)
        throws ClientException;
}
