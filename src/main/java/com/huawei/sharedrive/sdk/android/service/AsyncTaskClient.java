package com.huawei.sharedrive.sdk.android.service;

import com.huawei.sharedrive.sdk.android.common.Constants;
import com.huawei.sharedrive.sdk.android.exception.ClientException;
import com.huawei.sharedrive.sdk.android.model.request.AsyncTaskRequest;
import com.huawei.sharedrive.sdk.android.model.response.AsyncTaskResponse;
import com.huawei.sharedrive.sdk.android.model.response.AsyncTaskStateResponse;
import com.huawei.sharedrive.sdk.android.model.response.HttpResult;
import com.huawei.sharedrive.sdk.android.network.HttpManager;
import com.huawei.sharedrive.sdk.android.util.JSONUtil;

import java.util.HashMap;

/**
 * Asynchronous copy, move and delete of nodes on the UFM address: addAsyncTask starts a task,
 * watchAsyncTaskState reads its state (AsyncTaskProcessorUtil polls it).
 */
public class AsyncTaskClient {

    private static AsyncTaskClient instance = new AsyncTaskClient();

    private AsyncTaskClient() {
    }

    public static AsyncTaskClient getInstance() {
        return instance;
    }

    /**
     * Starts a task: POST /api/v2/tasks/nodes.
     *
     * @param authorization the token
     * @param request type ("copy", "move" or "delete"), the source nodes and the destination
     * @return the task, which names it for watchAsyncTaskState
     * @throws ClientException when the server refuses the task
     */
    public AsyncTaskResponse addAsyncTask(String authorization, AsyncTaskRequest request) throws ClientException {
        HttpResult result = HttpManager.execute(1, Constants.ASYNC_TASK, authorHeader(authorization),
                JSONUtil.toJson(request), null, Constants.UFM);
        return JSONUtil.stringToObject(result.getResponseBody(), AsyncTaskResponse.class);
    }

    /**
     * Reads the state of a task: GET /api/v2/tasks/nodes/{taskId}. The status "NotFound" means
     * the task is over and done, "Doing" that it runs; other values name its failure.
     */
    public AsyncTaskStateResponse watchAsyncTaskState(String authorization, AsyncTaskResponse task)
            throws ClientException {
        String path = Constants.ASYNC_TASK + Constants.SLASH + task.getTaskId();
        HttpResult result = HttpManager.execute(0, path, authorHeader(authorization), null, null, Constants.UFM);
        return JSONUtil.stringToObject(result.getResponseBody(), AsyncTaskStateResponse.class);
    }

    private HashMap<String, String> authorHeader(String authorization) {
        HashMap<String, String> requestHeader = new HashMap<String, String>();
        requestHeader.put("Authorization", authorization);
        return requestHeader;
    }
}
