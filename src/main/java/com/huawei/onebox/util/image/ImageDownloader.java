package com.huawei.onebox.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.huawei.onebox.util.LogUtil;
import com.huawei.onebox.util.OnImageDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the thumbnails of local image files for the browse lists. Each image is decoded off the
 * main thread, sampled down towards THUMB_SIZE on a side, kept in a memory cache and written as a
 * JPEG into the cache folder, which is read first the next time. The result reaches the
 * OnImageDownload on the main thread, with the image's path, which the adapters use as the
 * ImageView's tag.
 */
public class ImageDownloader {

    private static final String TAG = ImageDownloader.class.getSimpleName();

    private static final int THUMB_SIZE = 180;

    /** Up to a quarter of the heap's memory budget, in kilobytes. */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 4)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight() / 1024;
        }
    };

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param url local path of the image
     * @param imageView the view that shows it (handed back to the callback)
     * @param thumbnailPath an existing thumbnail to decode instead of the image, or null
     * @param position the caller's row; not needed for loading
     * @param cacheDir folder for the thumbnail files
     */
    public void imageDownload(final String url, final ImageView imageView, final String thumbnailPath,
            int position, final String cacheDir, Context context, final OnImageDownload callback) {
        if (url == null) {
            return;
        }
        Bitmap cached = MEMORY_CACHE.get(url);
        if (cached != null && !cached.isRecycled()) {
            // Posted like a loaded image, so the row being built is in its list by then.
            deliver(cached, url, imageView, callback);
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = load(url, thumbnailPath, cacheDir);
                if (bitmap != null) {
                    MEMORY_CACHE.put(url, bitmap);
                    deliver(bitmap, url, imageView, callback);
                }
            }
        });
    }

    private void deliver(final Bitmap bitmap, final String url, final ImageView imageView,
            final OnImageDownload callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDownloadSucc(bitmap, url, imageView);
            }
        });
    }

    private Bitmap load(String url, String thumbnailPath, String cacheDir) {
        File source = new File(url);
        File cacheFile = (cacheDir == null) ? null
                : new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + source.getName());
        if (cacheFile != null && cacheFile.exists() && cacheFile.lastModified() >= source.lastModified()) {
            Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromFile(cacheFile.getPath(), THUMB_SIZE, THUMB_SIZE);
            if (bitmap != null) {
                return bitmap;
            }
        }
        String path = (thumbnailPath != null && new File(thumbnailPath).exists()) ? thumbnailPath : url;
        Bitmap bitmap = BitmapUtil.createImageThumbnail(path, THUMB_SIZE, THUMB_SIZE);
        if (bitmap != null && cacheFile != null) {
            saveThumbnail(bitmap, cacheFile);
        }
        return bitmap;
    }

    private void saveThumbnail(Bitmap bitmap, File cacheFile) {
        File dir = cacheFile.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            LogUtil.e(TAG, "thumbnail not cached: " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        }
    }
}
