package com.huawei.onebox.callback;

/**
 * 响应用户的各种操作回应的 数据
 *
 * @param <RequestDataType>  请求数据类型
 * @param <ResponseDataType> 数据类型（如果没有数据返回则设置为 {@link Void} 类 ）
 */
public interface ITCallback<RequestDataType, ResponseDataType> {

    /**
     * 回调开始接口，用于执行相关准备动作
     *
     * @param procData 请求处理的数据项
     */
    void onStart(RequestDataType procData);

    /**
     * 进度改变接口
     *
     * @param procData      请求数据
     * @param percent       返回完成的百分比形式
     * @param proccedSize   已经处理的资源大小
     * @param byteThisAdded 本次增长的大小
     */
    void onProgress(RequestDataType procData, int percent, long proccedSize,
            long byteThisAdded);

    /**
     * 成功接口，执行成功
     *
     * @param procData 请求数据
     * @param result   返回结果
     */
    void onSuccess(RequestDataType procData, ResponseDataType result);

    /**
     * 错误接口  如果一次操作中引发多次失败，那么此接口可能被多次调用，所以使用方注意，通常一次操作注册一个callback
     *
     * @param procData 请求数据
     * @param error    返回结果
     */
    void onFailure(RequestDataType procData, Throwable error);
}
