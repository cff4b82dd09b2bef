/*
 * Loads a bitmap thumbnail for a local file path on a shared background pool and reports the
 * outcome through two abstract callbacks that each subclass implements. A blank path, a missing
 * file, a null decode result and an out-of-memory error each lead to onLoadFailure with a distinct
 * LoadType; a decoded bitmap goes to onLoadSuccess. Both callbacks run on a pool worker thread,
 * not the caller's thread.
 */
package com.huawei.onebox.util.image;

import android.graphics.Bitmap;

import com.huawei.onebox.util.LogUtil;
import com.huawei.sharedrive.sdk.android.util.StringUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbsImageLoader {
    public enum LoadType {
        FILE_PATH_INVALIED,FILE_NOT_EXISTS,FILE_NOT_SUPPORT,MEMERY_NOT_SUPPORT,DECODE_IMAGE_FAILURE,DECODE_IMAGE_SUCCESS;
    }
    /**
     * Three fixed threads shared by every loader instance, with a queue bounded at 1000 tasks;
     * with the default abort policy, a further execute call throws RejectedExecutionException.
     */
    private static final ExecutorService mImageThreadPool  =  new ThreadPoolExecutor(3, 3, 0L, TimeUnit.MILLISECONDS,
                             new LinkedBlockingQueue(1000));
    protected abstract void onLoadSuccess(Bitmap newValue);
    protected abstract void onLoadFailure(String path, LoadType type);
    public final void loadImage(final String imagePath) {
        mImageThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The checks are ordered so that the File is built only from a non-blank path and
                // decoding is attempted only on an existing file.
                if (StringUtil.isBlank(imagePath)) {
                    onLoadFailure(imagePath, LoadType.FILE_PATH_INVALIED);
                    return;
                }
                File file = new File(imagePath);
                if (!file.exists()) {
                    onLoadFailure(imagePath, LoadType.FILE_NOT_EXISTS);
                    return;
                }
                try {
                    // The thumbnail is bounded to 180 by 180 whatever the source size.
                    Bitmap mBitmap = BitmapUtil.createImageThumbnail(imagePath, 180, 180);
                    if (mBitmap == null) {
                        onLoadFailure(imagePath, LoadType.DECODE_IMAGE_FAILURE);
                    } else {                       
                        onLoadSuccess(mBitmap);
                    }
                } catch (OutOfMemoryError e) {
                    // An OutOfMemoryError is an Error, not an Exception, so it is caught by name
                    // here and reported as a failure instead of killing the worker thread.
                    LogUtil.e("OutOfMemoryError", e.getMessage());
                    onLoadFailure(imagePath, LoadType.MEMERY_NOT_SUPPORT);
                }
            }
        });
    }
}
