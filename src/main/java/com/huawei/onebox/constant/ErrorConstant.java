/*
 * Upload and download cancellation codes: the thousands digit tells stopped (2000s) from canceled
 * (3000s), and the last digit tells upload (0) from download (1); also a login error code and a
 * callback-failure string.
 */
package com.huawei.onebox.constant;

public class ErrorConstant {

	public static final String UPLOAD_CALLBACK_FAIL = "CallbackFailed";

	/** （取消类型）上传失败类型:系统终止了任务 */
	public static final int UPLOAD_TASK_STOPED = 2000;
	/** (取消类型）上传失败类型:正常取消或者没有网时取消 */
	public static final int UPLOAD_TASK_CANCELED = 3000;
	/** 客户端登录反馈消息错误 */
	public final static int CLIENT_ERROR_LOGIN_INFO = 10001;

	/** （取消类型）下载失败类型:系统终止了任务 */
	public static final int DOWNLOAD_TASK_STOPED = 2001;
	/** (取消类型）下载失败类型:正常取消或者没有网时取消 */
	public static final int DOWNLOAD_TASK_CANCELED = 3001;

}
