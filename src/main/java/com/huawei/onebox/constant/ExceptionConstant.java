/*
 * HTTP status codes the server returns, together with the error-code strings found in response
 * bodies, so callers can compare both the status and the code text. Two values, -404 and 901, are
 * client-side codes for connection and platform failures rather than HTTP statuses. The negative
 * -404 is kept apart from the real 404 in Resource_Code.
 */
package com.huawei.onebox.constant;

public class ExceptionConstant {

	/**
	 * 507 and 503 are HTTP statuses, for insufficient storage and service unavailable.
	 */
	public static final int insufficient_storage_Code = 507;
	public static final int Service_Unavailable = 503;
	// 403，用户已登出或头信息异常
	public static final int Forbidden_Code = 403;
	public static final int Request_Code = 400;
	/**
	 * 401 is the HTTP Unauthorized status.
	 */
	public static final int Authorized_Code = 401;
	//链接无效
	public static final int Resource_Code = 404;
	public static final int InternalServerError_Code = 500;
	// 参数响应值
	public static final String BadRequest = "BadRequest";
	/**
	 * CamelCase error codes; the snake_case strings below are a second set, and matching only
	 * works against the exact text form.
	 */
	public static final String UserLocked = "UserLocked";
	public static final String NoFound = "NoSuchItem";
	public static final String NoSuchFolder = "NoSuchFolder";
	public static final String NoSuchFile = "NoSuchFile";
	public static final String InternalServerError = "InternalServerError";

	/**
	 * Lowercase snake_case error strings, compared exactly, so "unauthorized" and
	 * "clientunauthorized" are separate codes.
	 */
	public static final String no_such_version = "no_such_version";
	public static final String no_such_user = "no_such_user";
	public static final String invalid_paramter = "invalid_paramter";
	public static final String conflict = "conflict";
	public static final String precondition_failed = "precondition_failed";
	public static final String forbidden = "forbidden";
	public static final String too_many_requests = "too_many_requests";
	public static final String unauthorized = "unauthorized";
	public static final String clientunauthorized = "clientunauthorized";
	/**
	 * HTTP 405, declared next to its matching code string MethodNotAllowed.
	 */
	public final static int Method_Code = 405;
	public static final String MethodNotAllowed = "MethodNotAllowed";
	//服务器连不上
	public static final int access_internet_Failed = -404;
	//平台服务器不可用
	public static final int access_Server_Failed = 901;
	
	// 412，文件夹新建中中存在相同文件名
	public final static int requests_Code = 412;
	// 417，分享链接中 断
	public final static int transaction_Code = 417;
	// 没有这个链接；
	public final static String NoSuchLink = "NoSuchLink";
	/**
	 * Link-state strings: together with NoSuchLink and LinkNotEffective, they tell a missing link,
	 * an expired one and one not yet in effect apart.
	 */
	public final static String LinkExpired = "LinkExpired";
	// 409，文件夹重命名中存在重名
	public final static int conflict_Code = 409;
	/**
	 * Snake_case strings for a bad range and for storage limits; the latter pairs with the 507
	 * status above.
	 */
	public static final String invalid_range = "invalid_range";
	public static final String insufficient_storage = "insufficient_storage";

	// 链接不生效；
	public final static String LinkNotEffective = "LinkNotEffective";
	//创建分享链接中断
	public static final String transactionCommitError = "transactionCommitError";
	/**
	 * Paired with transactionCommitError for an interrupted link-creation transaction.
	 */
	public static final String transactionRollbackError = "transactionRollbackError";

}
