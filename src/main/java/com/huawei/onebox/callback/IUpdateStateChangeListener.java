package com.huawei.onebox.callback;

/**
 * 界面相应状态的改变
 */
public interface IUpdateStateChangeListener {
    /**
     * 开始
     */
    void onStart();

    /**
     * 开始检查是否需要更新
     */
    void onStartCheckIsNeedUpdate();

    /**
     * 检查是否需要更新结束
     * @param needUpdate
     */
    void onEndCheckIsNeedUpdate(boolean needUpdate);


    /**
     * 开始下载APK
     */
    void onStartDownloadAPK();


    /**
     * 下载APK进度
     * @param rate
     */
    void onDownloadAPKProgress(int rate);

    /**
     * 下载APK失败
     */
    void onDownloadAPKFail();
    /**
     *
     * 下载APK成功
     */
    void onDownloadAPKSuccess();

    /**
     * 检查更新失败
     */
    void checkUpdateFail();

    /**
     * 更新失败
     */
    void updateFail();
}
