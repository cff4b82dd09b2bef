/*
 * Wraps the share endpoints under /api/v2/shares and /api/v2/shareships in a singleton that is
 * created eagerly and holds no mutable state. Each method builds a path with buildRequestPath and
 * sends the caller's authorization string as the Authorization header. Any request object is
 * serialized by JSONUtil, and the call goes through HttpManager.execute with the "ufm" target. The
 * result is either the response body parsed into ShareResourceV2 or the HTTP status string. Adding
 * a share first replaces an unusable user id by creating a directory user, then sends the share,
 * then sends a share mail and, when a message is present, stores it through MailMsgClientV3. Batch
 * adding repeats this for each user in list order.
 */
package com.huawei.sharedrive.sdk.android.serviceV2;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.MyShareListRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareInfo;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareShipsRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.ShareToMeRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.request.SharedUserV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ShareResourceV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.UserInfoV2;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.serviceV3.MailMsgClientV3;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分享相关SDK
 * 
 */
public class ShareClientV2 {

	/**
	 * Last path segment of the received-shares listing; because it is public, other classes can
	 * refer to the same literal.
	 */
	public static final String RECEIVED = "received";

	private ShareClientV2() {
	}

	/**
	 * Created when the class loads, so getInstance never returns null and needs no null check.
	 */
	private static ShareClientV2 instance = new ShareClientV2();

	public static ShareClientV2 getInstance() {
		return instance;
	}

	/**
	 * 获取“我的共享”文件信息<br>
	 * 
	 * @param authorization
	 * @param request
	 * @throws ClientException
	 */
	public ShareResourceV2 listShareResourceByMe(String authorization, MyShareListRequestV2 request)
			throws ClientException {
		String path = buildRequestPath("/api/v2/shares", "distributed");

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		// A null request is replaced by a default-constructed one, so a JSON body is always sent,
		// carrying whatever defaults MyShareListRequestV2 has.
		String requestBody = JSONUtil.toJson((request == null ? new MyShareListRequestV2() : request));

		HttpResult result = HttpManager.execute(1, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		return JSONUtil.stringToObject(content, ShareResourceV2.class);
	}

	/**
	 * 获得“共享给我的”分享数据 <br>
	 */
	public ShareResourceV2 listShareResourceToMe(String authorization, ShareToMeRequestV2 request)
			throws ClientException {
		// Same flow as listShareResourceByMe; only the last path segment and the request type
		// differ.
		String path = buildRequestPath("/api/v2/shares", RECEIVED);

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		String requestBody = JSONUtil.toJson((request == null ? new ShareToMeRequestV2() : request));

		HttpResult result = HttpManager.execute(1, path, requestHeader, requestBody, null, "ufm");
		String content = result.getResponseBody();

		return JSONUtil.stringToObject(content, ShareResourceV2.class);
	}

	/**
	 * 获得某个分享的分享对象列表
	 */
	public ShareResourceV2 listShareShips(String authorization, ShareShipsRequestV2 request)
			throws ClientException {
		// Gives /api/v2/shareships/{ownerID}/{nodeId}. Unlike the two list methods, request must
		// not be null here, because its getters are called directly.
		String path = buildRequestPath("/api/v2/shareships", request.getOwnerID(), request.getNodeId());

		// Paging goes in the query string rather than a body, e.g. offset 0 and limit 100 give
		// .../{nodeId}?offset=0&limit=100; the values are appended as they are.
		StringBuffer URL = new StringBuffer(path);
		URL.append("?");
		URL.append("offset=").append(request.getOffset());
		URL.append("&limit=").append(request.getLimit());

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		HttpResult result = HttpManager.execute(0, URL.toString(), requestHeader, null, null, "ufm");
		String content = result.getResponseBody();
		return JSONUtil.stringToObject(content, ShareResourceV2.class);
	}

	/**
	 * 创建分享对象，创建后发送分享邮件，邮件发送失败只记录日志
	 */
	public String addShareResource(String authorization, SharedUserV2 sharedUser, ShareInfo shareInfo)
			throws ClientException {

		// 判断共享对象是新加的域用户还是已有用户
		try {
			// Three cases count as a missing user: a blank id, the literal text "null", or a
			// number at or below zero. A non-numeric id makes parseInt throw, the catch below
			// swallows it, and the share goes ahead with the id unchanged.
			if (StringUtil.isBlank(sharedUser.getId()) || "null".equals(sharedUser.getId().trim())
					|| Integer.parseInt(sharedUser.getId()) <= 0) {
				// id无效，先创建该域用户
				UserInfoV2 response = UserClientV2.getInstance().createLDAPUser(authorization,
						sharedUser.getSharedUserLoginName());
				// The new user's id and email are written back into the caller's sharedUser, so
				// the object passed in is modified and the mail below goes to this email.
				sharedUser.setId(String.valueOf(response.getCloudUserId()));
				sharedUser.setEmail(response.getEmail());
			}
		} catch (Exception e) {
			// Any failure in this block, including a failed user creation, is only logged; the
			// share request below still runs with whatever id sharedUser holds.
			SDKLogUtil.e(ShareClientV2.class.getName(), "create new user failed");
		}

		String path = buildRequestPath("/api/v2/shareships", shareInfo.getOwnerId(), shareInfo.getNodeId());

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		// Only sharedUser goes into the body, because owner and node are already in the path.
		ShareRequestV2 request = new ShareRequestV2();
		request.setSharedUser(sharedUser);

		String requestBody = JSONUtil.toJson(request);

		// The status from this call is returned only after the mail steps. ClientException and
		// encoding errors from sendShareMail are logged and swallowed, but setMailMsg is outside
		// any try block.
		HttpResult result = HttpManager.execute(2, path, requestHeader, requestBody, null, "ufm");

		try {
			MailClientV2.getInstance().sendShareMail(authorization, sharedUser.getEmail(), shareInfo.getMessage(),
					shareInfo.getNodeName(), shareInfo.getOwnerName());
		} catch (UnsupportedEncodingException e) {
			SDKLogUtil.e(MailClientV2.class.getName(), "encode error");
		} catch (ClientException e) {
			SDKLogUtil.e(MailClientV2.class.getName(), "send mail fail");
		}

		// The message is stored separately only when it is non-blank, keyed by the "share" type,
		// owner id and node id.
		if (StringUtil.isNotBlank(shareInfo.getMessage())) {
			MailMsgClientV3.getInstance().setMailMsg(authorization, "share",
					shareInfo.getOwnerId(), shareInfo.getNodeId(), null,
					shareInfo.getMessage());
		}
		return result.getHttpStatus();
	}

	/**
	 *批量创建分享对象
	 * @param sharedUserList
	 *            共享对象列表
	 * @param shareInfo
	 *            共享信息
	 * @return 批量添加共享的结果，顺序和提交的共享对象顺序相同
	 * @throws ClientException
	 */
	public List<String> batchAddShareResource(String authorization, List<SharedUserV2> sharedUserList,
			ShareInfo shareInfo) throws ClientException {
		List<String> result = new ArrayList<String>();
		// Calls run one after another, and each can change its SharedUserV2's id and email. A
		// ClientException from any call ends the loop and discards the statuses gathered so far.
		for (SharedUserV2 sharedUser : sharedUserList) {
			String res = addShareResource(authorization, sharedUser, shareInfo);
			result.add(res);
		}
		return result;
	}

	/**  根据创建者ID，文件唯一标识，共享对象的ID和类型来删除共享对象
	 * @param sharedUser
	 *            共享对象,可以为空
	 */
	public String deleteShareShips(String authorization, SharedUserV2 sharedUser, String ownerId,
			String nodeId) throws ClientException {
		String path = buildRequestPath("/api/v2/shareships", ownerId, nodeId);
		// With a null sharedUser the request goes to the bare owner/node path with no query
		// string.
		if (sharedUser != null) {
			StringBuffer URL = new StringBuffer(path);
			URL.append("?");
			if (sharedUser.getId() != null) {
				URL.append("userId=").append(String.valueOf(sharedUser.getId()));
			}
			if (sharedUser.getType() != null) {
				// A type gets '&' only when userId was written before it, e.g. id 12 and type 0
				// give ?userId=12&type=0, while a null id gives ?type=0.
				URL.append(sharedUser.getId() != null ? "&type=" : "type=").append(String.valueOf(sharedUser.getType()));
			}
			path = URL.toString();
		}
		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		HttpResult result = HttpManager.execute(3, path, requestHeader, null, null, "ufm");

		return result.getHttpStatus();
	}

	/**  根据创建者ID等参数来删除共享对象
	 * @param sharedId
	 *            对象Id,可以为空
	 * @param sharedType
	 *            类型,可以为空
	 */
	public String deleteShareShips(String authorization, String sharedId, String sharedType,
			String ownerId, String nodeId) throws ClientException {
		String path = buildRequestPath("/api/v2/shareships", ownerId, nodeId);
		StringBuffer URL = new StringBuffer(path);
		// Records whether the query string has been opened, so that type is joined with '&' rather
		// than a second '?'.
		boolean isAleadyAddUserId = false;
		// Unlike the other overload, blank checks decide here and '?' is added only when a value
		// is present, e.g. a blank sharedId with sharedType "group" gives .../{nodeId}?type=group.
		if (StringUtil.isNotBlank(sharedId)) {
			URL.append("?");
			URL.append("userId=").append(sharedId);
			isAleadyAddUserId = true;
		}
		if (StringUtil.isNotBlank(sharedType)) {
			if (!isAleadyAddUserId) {
				URL.append("?");
			} else {
				URL.append("&");
			}

			URL.append("type=").append(sharedType);
		}
		path = URL.toString();

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		HttpResult result = HttpManager.execute(3, path, requestHeader, null, null, "ufm");

		return result.getHttpStatus();
	}

	/*
	 * 组装请求URL
	 */
	private String buildRequestPath(String... params) {
		// params[0] is the base, and each later element follows a '/', e.g. ("/api/v2/shares",
		// "received") gives /api/v2/shares/received. At least one argument is required or
		// params[0] throws, and a null element appears as "null".
		StringBuilder sb = new StringBuilder(params[0]);
		for (int i = 1; i < params.length; ++i) {
			sb.append("/").append(params[i]);
		}
		return sb.toString();
	}

}
