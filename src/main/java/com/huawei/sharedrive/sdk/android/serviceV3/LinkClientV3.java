/*
 * Wraps the share-link endpoints of a REST service. Each public method builds a path under
 * /api/v2, puts the caller's authorization string into an Authorization header, sends it through
 * HttpManager.execute and maps the JSON response body with JSONUtil. Most link paths come from
 * buildRequestPath, which adds the /api/v2/links prefix, while getLink and isComplexLinkCode use
 * literal paths. getLinkThumAddress chains getLinkInfo with FileClientV2 to get a thumbnail
 * address from a link code alone. The class keeps no state beyond its single eagerly created
 * instance.
 */
package com.huawei.sharedrive.sdk.android.serviceV3;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.ImageThumRequest;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.LinkCreateRequestV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.ConfigResponseV2;
import com.huawei.sharedrive.sdk.android.modelV2.response.INodeLinkFileAndFolderInfoV2;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoResponseV3;
import com.huawei.sharedrive.sdk.android.modelV3.response.LinkInfoV3;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.serviceV2.FileClientV2;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The link client for API V3
 * 
 */
public class LinkClientV3 {
	/**
	 * Created once when the class loads; with the private constructor, this is the only instance
	 * that getInstance hands out.
	 */
	private static LinkClientV3 instance = new LinkClientV3();

	private LinkClientV3() {
	}

	public static LinkClientV3 getInstance() {
		return instance;
	}

	/**
	 * Get the links of a node
	 *
	 * @param authorization
	 * @param ownerId
	 * @param iNodeId
	 * @return
	 * @throws ClientException
	 */
	public List<LinkInfoV3> getLink(String authorization, String ownerId, String iNodeId) throws ClientException {
		// Built by hand rather than with buildRequestPath because it targets the nodes resource:
		// ownerId "u1" and iNodeId "n9" give /api/v2/nodes/u1/n9/links.
		String path = "/api/v2/nodes/" + ownerId + "/" + iNodeId + "/links";
		HashMap<String, String> requestHeader = new HashMap<>();
		requestHeader.put("Authorization", authorization);
		HttpResult result = HttpManager.execute(0, path, requestHeader, null, null, "ufm");
		LinkInfoResponseV3 linkList = JSONUtil.stringToObject(result.getResponseBody(), LinkInfoResponseV3.class);

		return linkList.getLinks();
	}

	/**
	 * Create a link
	 *
	 * @param authorization
	 * @param ownerId
	 * @param iNodeId
	 * @param request
	 * @return
	 * @throws ClientException
	 */
	public LinkInfoV3 createLink(String authorization, String ownerId, String iNodeId, LinkCreateRequestV2 request) throws ClientException {
		// Gives /api/v2/links/{ownerId}/{iNodeId}; the request object is serialized to JSON as the
		// body.
		String path = buildRequestPath(true, ownerId, iNodeId);
		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);
		try {
			HttpResult result = HttpManager.execute(1, path, requestHeader, JSONUtil.toJson(request), null, "ufm");

			return JSONUtil.stringToObject(result.getResponseBody(), LinkInfoV3.class);
		} catch (ClientException e) {
			throw e;
		}
	}

	/**
	 * Update a link
	 *
	 * @param authorization
	 * @param ownerId
	 * @param iNodeId
	 * @param request
	 * @return
	 * @throws ClientException
	 */
	public LinkInfoV3 updateLink(String authorization, String ownerId, String iNodeId, LinkCreateRequestV2 request) throws ClientException {
		String path = buildRequestPath(true, ownerId, iNodeId);
		// The link to change is chosen by the linkCode query parameter read from the request, not
		// by the path.
		path = path + "?" + "linkCode=" + request.getLinkCode();
		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);
		// Clears the access field on the caller's own request object before it is serialized, so
		// the caller sees it as null after this call.
		request.setAccess(null);
		HttpResult result = HttpManager.execute(2, path, requestHeader, JSONUtil.toJson(request), null, "ufm");

		return JSONUtil.stringToObject(result.getResponseBody(), LinkInfoV3.class);
	}

	/**
	 * Delete a link
	 *
	 * @param authorization
	 * @param ownerId
	 * @param iNodeId
	 * @param linkCode
	 * @throws ClientException
	 */
	public void deleteLink(String authorization, String ownerId, String iNodeId, String linkCode) throws ClientException {
		String path = buildRequestPath(true, ownerId, iNodeId);
		// Same path shape as update, for example /api/v2/links/u1/n9?linkCode=abc; no body is sent
		// and the response is not read.
		path = path + "?" + "linkCode=" + linkCode;
		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);
		HttpManager.execute(3, path, requestHeader, null, null, "ufm");
	}

	/**
	 * get link access key rule
	 *
	 * @param authorization
	 * @return
	 * @throws ClientException
	 */
	public boolean isComplexLinkCode(String authorization) throws ClientException {
		String path = "/api/v2/config?option=linkAccessKeyRule";
		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);
		// This config query goes to the "uam" target, unlike the link calls in this class, which
		// pass "ufm".
		HttpResult result = HttpManager.execute(0, path, requestHeader, null, null, "uam");
		List<ConfigResponseV2> configList = (List<ConfigResponseV2>) JSONUtil.stringToList(result.getResponseBody(), ArrayList.class, ConfigResponseV2.class);
		// The result is true unless the list has an entry whose option is linkAccessKeyRule and
		// whose value is simple, so a null or empty list also yields true.
		if (configList != null && configList.size() > 0) {
			for (ConfigResponseV2 config : configList) {
				if (config.getOption().equals("linkAccessKeyRule") && config.getValue().equals("simple")) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * get link thumbnail
	 *
	 * @param request
	 * @param code
	 * @return
	 * @throws ClientException
	 */
	public String getLinkThumAddress(ImageThumRequest request, String code) throws ClientException {
		// Needs no user token: the link code alone resolves the file, whose owner and id are
		// written into the caller's request before FileClientV2 builds the address with a null
		// authorization and the code.
		INodeLinkFileAndFolderInfoV2 linkInfo = getLinkInfo(code);
		request.setOwnerID(linkInfo.getFile().getOwnerBy());
		request.setFileId(linkInfo.getFile().getId());
		return FileClientV2.getInstance().getThumAddress(null, code, request);
	}

	/**
	 * get link informaion
	 *
	 * @param code
	 * @return
	 * @throws ClientException
	 */
	public INodeLinkFileAndFolderInfoV2 getLinkInfo(String code) throws ClientException {
		String path = buildRequestPath(true, "node");
		HashMap<String, String> requestHeader = new HashMap<>();
		// Authenticates with the link code itself, so code abc gives the header "link,abc" against
		// the path /api/v2/links/node.
		requestHeader.put("Authorization", "link," + code);
		HttpResult result = HttpManager.execute(0, path, requestHeader, null, null, "ufm");

		return JSONUtil.stringToObject(result.getResponseBody(), INodeLinkFileAndFolderInfoV2.class);
	}

	/**
	 * build the link request path
	 *
	 * @param isNeedPrefix
	 * @param paramArray
	 * @return
	 */
	private String buildRequestPath(boolean isNeedPrefix, String... paramArray) {
		StringBuilder sb = new StringBuilder();
		if (isNeedPrefix) {
			sb.append("/api");
			sb.append("/v2/links");
		}
		// Each argument becomes one path segment in order: (true, "u1", "n9") gives
		// /api/v2/links/u1/n9, while (false) with no arguments gives an empty string.
		for (String param : paramArray) {
			sb.append("/" + param);
		}
		return sb.toString();
	}
}
