/*
 * Sends mail-message requests for a node under /api/v2/mailmsgs/{ownerId}/{nodeId}, with the
 * caller's Authorization header and bodies mapped by JSONUtil. Both public methods catch any
 * exception from the serialization and HTTP steps and log it through SDKLogUtil instead of passing
 * it on. Callers therefore see a failure only as a null result from getMailMsg, and not at all
 * from setMailMsg. The single eager instance has no fields of its own.
 */
package com.huawei.sharedrive.sdk.android.serviceV3;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.modelV2.request.MailMsg;
import com.huawei.sharedrive.sdk.android.modelV2.request.MailMsgSetRequest;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;
import com.huawei.sharedrive.sdk.android.util.SDKLogUtil;

import java.util.HashMap;

public class MailMsgClientV3 {

	private static MailMsgClientV3 instance = new MailMsgClientV3();

	private MailMsgClientV3(){}

	public static MailMsgClientV3 getInstance(){return instance;}

	/**
	 * Set the email information
	 * @param authorization
	 * @param type
	 * @param ownerId
	 * @param nodeId
	 * @param subject
	 * @param message
	 */
	public void setMailMsg(String authorization, String type, String ownerId, String nodeId, String subject, String message){

		// The base path must come first, so owner u1 and node n1 give /api/v2/mailmsgs/u1/n1.
		String path = buildRequestPath("/api/v2/mailmsgs", ownerId, nodeId);
		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization", authorization);

		MailMsgSetRequest request = new MailMsgSetRequest();
		// The type argument is sent as the body's source field, and getMailMsg sends the same
		// value as the source query parameter.
		request.setSource(type);
		request.setSubject(subject);
		request.setMessage(message);
		try {
			String requestBody = JSONUtil.toJson(request);
			HttpManager.execute(2, path, requestHeader, requestBody, null, "ufm");
		} catch (Exception e){
			// Failure is logged and dropped, so the method returns normally whether or not the
			// server stored the message.
			SDKLogUtil.e(MailMsgClientV3.class.getName()," setMailMsg failed "+e.getMessage());
		}
	}

	/**
	 * Get the email information
	 * @param authorization
	 * @param type
	 * @param ownerId
	 * @param nodeId
	 * @return
	 */
	public MailMsg getMailMsg(String authorization, String type,String ownerId, String nodeId) throws ClientException{

		String path = buildRequestPath("/api/v2/mailmsgs", ownerId, nodeId);
		// For example, type x gives /api/v2/mailmsgs/u1/n1?source=x.
		path = path +"?" + "source="+type;

		HashMap<String, String> requestHeader = new HashMap<String, String>();
		requestHeader.put("Authorization",authorization);
		try {
			HttpResult result = HttpManager.execute(0, path, requestHeader, null, null, "ufm");
			// Only a 200 status is parsed. A null result, any other status or an exception all
			// fall through to return null.
			if(result != null && Integer.valueOf(result.getHttpStatus()) == 200){
				return JSONUtil.stringToObject(result.getResponseBody(), MailMsg.class);
			}

		} catch (Exception e){
			SDKLogUtil.e(MailMsgClientV3.class.getName()," getMailMsg failed "+e.getMessage());
		}

		return null;

	}

	/**
	 * Building the request path
	 * @param paramArray
	 * @return
	 */
	private String buildRequestPath(String... paramArray) {
		// The first argument is the base and is used unchanged. An empty argument array would
		// throw here, so callers must pass at least the base.
		StringBuilder sb = new StringBuilder(paramArray[0]);

		for (int i = 1; i < paramArray.length; i++){
			sb.append("/" + paramArray[i]);
		}

		return sb.toString();
	}
}
