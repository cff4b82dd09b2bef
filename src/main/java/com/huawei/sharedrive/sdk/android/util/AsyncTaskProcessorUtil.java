/*
 * Polls a server-side async task and turns its reported status into Android handler messages.
 * initAsyncTaskRequest submits the task through AsyncTaskClient and stores the task,
 * authorization, timer and timer task on the handler. It then schedules a repeating poll that
 * posts each state response with what=1000, or a ClientException with what=1003 when the query
 * fails. jugeStateType maps one status string to a message: 1001 while the task runs, 1002 when it
 * is not found, and 1003 with a ClientException for each failure status.
 */
package com.huawei.sharedrive.sdk.android.util;

import android.os.Message;

import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskRequest;
import com.huawei.sharedrive.sdk.android.model.response.AsyncTaskResponse;
import com.huawei.sharedrive.sdk.android.model.response.AsyncTaskStateResponse;
import com.huawei.sharedrive.sdk.android.service.AsyncTaskClient;
import com.huawei.sharedrive.sdk.android.service.handler.AsyncTaskHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @description：对异步任务进行周期性的查询，返回当前任务执行的状态
 */
public final class AsyncTaskProcessorUtil {

	/**
	 * 解析返回的异步任务的执行状态
	 * 
	 * @param state
	 * @param handler
	 */
	public static void jugeStateType(AsyncTaskStateResponse state,
			AsyncTaskHandler handler) {
		// A null state sends no message, and so does any status not listed below.
		if (state != null) {
			String status = state.getStatus();
			Message msg;
			//任务不存在
			if (status.equals("NotFound")) {
				msg = Message.obtain();
				msg.what = 1002;
				msg.obj = "Can't find the async task that executing";
				handler.sendMessage(msg);
			//任务执行中
			} else if (status.equals("Doing")) {
				msg = Message.obtain();
				msg.what = 1001;
				msg.obj = "async task executing";
				handler.sendMessage(msg);
			//任务失败
			} else if (status.equals("NoSuchSource")) {
				msg = Message.obtain();
				msg.what = 1003;
				msg.obj = new ClientException(
						404,
						status, "source is not exist");
				handler.sendMessage(msg);
			} else if (status.equals("NoSuchDest")) {
				msg = Message.obtain();
				msg.what = 1003;
				msg.obj = new ClientException(
						404,
						status, "target folder is not exist");
				handler.sendMessage(msg);
			} else if (status.equals("SubFolderConflict")) {
				msg = Message.obtain();
				msg.what = 1003;
				msg.obj = new ClientException(
						409,
						status, "target is the sub folder of source");
				handler.sendMessage(msg);
			} else if (status.equals("RepeatNameConflict")) {
				msg = Message.obtain();
				msg.what = 1003;
				msg.obj = new ClientException(
						409,
						status, "repeat name conflict");
				handler.sendMessage(msg);
			} else if (status.equals("SameNodeConflict")) {
				msg = Message.obtain();
				msg.what = 1003;
				msg.obj = new ClientException(
						409,
						status, "same node conflict");
				handler.sendMessage(msg);
			} else if (status.equals("AsyncNodesConflict")) {
				msg = Message.obtain();
				msg.what = 1003;
				msg.obj = new ClientException(
						409,
						status, "node is conflict");
				handler.sendMessage(msg);
			} else if (status.equals("Forbidden")) {
				msg = Message.obtain();
				msg.what = 1003;
				msg.obj = new ClientException(
						403,
						status,
						"user has no permission with the resource");
				handler.sendMessage(msg);
			} else if (status.equals("SystemException")) {
				msg = Message.obtain();
				msg.what = 1003;
				msg.obj = new ClientException(
						500,
						status,
						"system exception");
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 初始化异步任务的请求。
	 * 
	 * @param authorization 认证内容
	 * @param request 异步任务的请求体
	 * @param handler 异步任务结果的handler
	 * @throws ClientException
	 */
	public static void initAsyncTaskRequest(final String authorization,
			AsyncTaskRequest request, final AsyncTaskHandler handler)
			throws ClientException {
		// If addAsyncTask throws, the exception propagates before the handler is given anything
		// and before any timer exists.
		AsyncTaskClient controller = AsyncTaskClient.getInstance();
		final AsyncTaskResponse asyncTask = controller.addAsyncTask(
				authorization, request);
		// The handler holds the task, authorization, timer and timer task. Nothing in this method
		// cancels the timer; the handler stops it on success or failure.
		handler.setAsyncTask(asyncTask);
		handler.setAuthorization(authorization);
		// java.util.Timer runs its tasks on its own background thread, so run() below executes off
		// the caller's thread and reaches the caller only through handler.sendMessage.
		Timer timer = new Timer();
		handler.setTimer(timer);
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				try {
					// Each tick queries the same task with the authorization captured when the
					// request was submitted.
					AsyncTaskClient controller = AsyncTaskClient
							.getInstance();
					AsyncTaskStateResponse task = controller
							.watchAsyncTaskState(authorization, asyncTask);
					Message msg = Message.obtain();
					msg.obj = task;
					// what=1000 carries the raw AsyncTaskStateResponse, leaving it to the handler
					// to interpret the status.
					msg.what = 1000;
					handler.sendMessage(msg);

				} catch (ClientException e) {
					// A failed poll goes to the handler as a failure, which stops the timer.
					e.printStackTrace();
					Message msg = Message.obtain();
					msg.what = 1003;
					msg.obj = e;
					handler.sendMessage(msg);
				}
			}
		};
		handler.setTimerTask(timerTask);
		// This is fixed-delay scheduling: the first poll runs after 1000 ms and each later one
		// 5000 ms after the previous one, so polls fall at about 1 s, 6 s and 11 s until the timer
		// is cancelled.
		handler.getTimer().schedule(timerTask, 1000, 5000);
	}
}
