/*
 * Adapter for UploadCallBack that leaves onFailure and onStart empty and makes subclasses handle
 * progress and success.
 */
package com.huawei.sharedrive.sdk.android.uploadfile;

public abstract class FileUploadCallBack implements UploadCallBack {

    @Override
    public void onFailure(Throwable e) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public abstract void onProgres(long uploaded, long total);

    @Override
    public abstract void onSuccess(String fileId);
}
