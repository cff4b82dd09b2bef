/*
 * Wraps the team space endpoints under /api/v2/teamspaces in a singleton that is created eagerly.
 * Each method builds a path from ids carried in the request object and sends the caller's
 * authorization string as the Authorization header. The request, serialized by JSONUtil, goes
 * through HttpManager.execute with the "ufm" target. Results are parsed into team space or
 * membership types, except deletions, which return the HTTP status string. Several methods clear
 * the ids they moved into the path before serializing, so the request passed in is modified and
 * would build a path containing "null" if sent again.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import android.util.Log;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.AllTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.CreateTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.GetTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.MyTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceAddMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberListRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.TeamSpaceMemberMessageRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceMemberRequest;
import com.huawei.sharedrive.sdk.android.modelV2.request.UpdataTeamSpaceRequest;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceEntity;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceListResourse;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberListResourse;
import com.huawei.sharedrive.sdk.android.modelV2.response.TeamSpaceMemberShipsEntity;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.util.HashMap;

public class TeamClient {

	private TeamClient() {
	}

	/**
	 * Created when the class loads, so getInstance needs no null check.
	 */
	private static TeamClient instance = new TeamClient();

	public static TeamClient getInstance() {
		return instance;
	}

	/**
	 * 获取所有团队空间列表 <br>
	 */
	public TeamSpaceListResourse getAllTeamSpacesList(String authorization, AllTeamSpaceRequest request)
			throws ClientException {
		String path = buildRequestPath("/api/v2/teamspaces", "all");

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		// A null request is swapped for a default AllTeamSpaceRequest, so a JSON body is always
		// sent.
		String requestBody = JSONUtil.toJson((request == null ? new AllTeamSpaceRequest() : request));

		HttpResult result = HttpManager.execute(1, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		// Logs the raw response body at info level under the TeamClient tag before parsing it.
		Log.i("TeamClient", content);
		return JSONUtil.stringToObject(content, TeamSpaceListResourse.class);
	}

	/**
	 * 获得我加入的团队空间列表<br>
	 * 
	 */
	public TeamSpaceMemberListResourse getMyTeamSpacesList(String authorization, MyTeamSpaceRequest request)
			throws ClientException {
		String path = buildRequestPath("/api/v2/teamspaces", "items");

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		// Unlike getAllTeamSpacesList, a null request is handed straight to JSONUtil.toJson.
		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(1, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		Log.i("TeamClient", content);
		return JSONUtil.stringToObject(content, TeamSpaceMemberListResourse.class);
	}

	/**
	 * 创建团队空间<br>
	 * 
	 */
	public TeamSpaceEntity createTeamSpace(String authorization, CreateTeamSpaceRequest request) throws ClientException {
		// Creation uses the collection root with no id segment, and the request is serialized
		// without any change.
		String path = "/api/v2/teamspaces";

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(1, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		return JSONUtil.stringToObject(content, TeamSpaceEntity.class);
	}

	/**
	 * 更新团队空间<br>
	 * 
	 */
	public TeamSpaceEntity updataTeamSpace(String authorization, UpdataTeamSpaceRequest request) throws ClientException {
		// The path must be built before the next line clears teamId, which keeps the id out of the
		// JSON body; swapping the two lines would give /api/v2/teamspaces/null.
		String path = buildRequestPath("/api/v2/teamspaces", request.getTeamId());
		request.setTeamId(null);

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(2, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		return JSONUtil.stringToObject(content, TeamSpaceEntity.class);
	}

	/**
	 * 获取团队空间信息 <br>
	 * 
	 */
	public TeamSpaceEntity getTeamSpaceMessage(String authorization, GetTeamSpaceRequest request) throws ClientException {
		String path = buildRequestPath("/api/v2/teamspaces", request.getTeamId());
		// Same build-then-clear order as updataTeamSpace, but with method code 0 and the body
		// still attached.
		request.setTeamId(null);

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(0, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		return JSONUtil.stringToObject(content, TeamSpaceEntity.class);
	}

	/**
	 * 删除团队空间<br>
	 * 
	 */
	public String deleteTeamSpace(String authorization, GetTeamSpaceRequest request) throws ClientException {
		// teamId is not cleared here, so it appears both in the path and in the serialized body.
		String path = buildRequestPath("/api/v2/teamspaces", request.getTeamId());

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(3, path, requestHeader, requestBody, null, "ufm");

		return result.getHttpStatus();
	}

	/**
	 * 创建团队空间成员<br>
	 * 
	 */
	public TeamSpaceMemberShipsEntity addTeamSpaceMember(String authorization, TeamSpaceAddMemberRequest request) throws ClientException {
		// Gives /api/v2/teamspaces/{teamId}/memberships. Only teamId is cleared, and the rest of
		// the request forms the body.
		String path = buildRequestPath("/api/v2/teamspaces", request.getTeamId(), "memberships");
		request.setTeamId(null);

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(1, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		return JSONUtil.stringToObject(content, TeamSpaceMemberShipsEntity.class);
	}

	/**
	 * 获取团队空间成员信息 <br>
	 * 
	 */
	public TeamSpaceMemberShipsEntity getTeamSpaceMemberMessage(String authorization, TeamSpaceMemberMessageRequest request)
			throws ClientException {
		// The membership id is added to the path, e.g. team 7 and id 3 give
		// /api/v2/teamspaces/7/memberships/3. Neither id is cleared before serializing.
		String path = buildRequestPath("/api/v2/teamspaces", request.getTeamId(), "memberships",
				request.getId());

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(0, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		return JSONUtil.stringToObject(content, TeamSpaceMemberShipsEntity.class);
	}

	/**
	 * 更新团队空间成员<br>
	 * 
	 */
	public TeamSpaceMemberShipsEntity updataTeamSpaceMemberMessage(String authorization, UpdataTeamSpaceMemberRequest request)
			throws ClientException {
		String path = buildRequestPath("/api/v2/teamspaces", request.getTeamId(), "memberships",
				request.getId());
		// Both ids are cleared after the path is built, so the body holds only the remaining
		// fields.
		request.setTeamId(null);
		request.setId(null);

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(2, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		return JSONUtil.stringToObject(content, TeamSpaceMemberShipsEntity.class);
	}

	/**
	 * 获取团队空间成员列表<br>
	 * 
	 */
	public TeamSpaceMemberListResourse getTeamSpaceMemberList(String authorization, TeamSpaceMemberListRequest request)
			throws ClientException {
		// The path ends in memberships/items; teamId is cleared after it is read, and the response
		// is logged before parsing.
		String path = buildRequestPath("/api/v2/teamspaces", request.getTeamId(), "memberships",
				"items");
		request.setTeamId(null);

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(1, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		Log.i("TeamClient", content);
		return JSONUtil.stringToObject(content, TeamSpaceMemberListResourse.class);
	}

	/**
	 * 删除团队空间成员<br>
	 * 
	 */
	public String deleteTeamSpaceMember(String authorization, TeamSpaceMemberMessageRequest request) throws ClientException {
		// Same path as getTeamSpaceMemberMessage, with both ids kept in the body and only the
		// status returned.
		String path = buildRequestPath("/api/v2/teamspaces", request.getTeamId(), "memberships",
				request.getId());

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson(request);

		HttpResult result = HttpManager.execute(3, path, requestHeader, requestBody, null, "ufm");

		return result.getHttpStatus();
	}

	/*
	 * 组装请求URL
	 */
	private String buildRequestPath(String... params) {
		// Same joining rule as ShareClientV2.buildRequestPath: the first argument is the base and
		// each later one follows a '/', and a null id turns into the text "null" in the path.
		StringBuilder sb = new StringBuilder(params[0]);
		for (int i = 1; i < params.length; ++i) {
			sb.append("/").append(params[i]);
		}
		return sb.toString();
	}

}
