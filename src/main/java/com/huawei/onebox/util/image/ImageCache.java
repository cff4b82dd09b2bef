/*
 * Keeps decoded thumbnails in an LRU memory cache keyed by PathHolder and reports each load to an
 * optional ImageLoader listener. On a cache miss, get calls create, which decodes the file at the
 * configured size, moves the holder's state from loading to memory, and sends made-up progress
 * values within fixed bands. When an entry leaves the cache, its bitmap is recycled and the holder
 * is set back to local. loadding is the entry point: it fetches through get and then reports
 * success or failure for the returned bitmap.
 */
package com.huawei.onebox.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import com.huawei.onebox.util.LogUtil;

import java.io.File;
import java.util.Random;

/**
 * The capacity passed to super is in the units that sizeOf returns, which is width × height × bits
 * per pixel, not bytes.
 */
public class ImageCache extends LruCache<PathHolder, Bitmap> {
    private static final String TAG = ImageCache.class.getSimpleName();
    Context context = null;
    private Random random = new Random();
    /**
     * An optional listener; every callback site checks it for null, so the cache also works
     * without one.
     */
    private ImageLoader imageLoader = null;
    /**
     * The target bounds used by computeSampleSize when decoding.
     */
    private int imgWidht;
    private int imgHeight;
    public interface ImageLoader {
        void onBeforeLoad(PathHolder pathHolder);
        
        void onLoadSuccess(PathHolder pathHolder,Bitmap bitmap);

        void onLoadFail(PathHolder pathHolder,Throwable e);

        void onLoadding(PathHolder pathHolder,int progress);

        void onDestoryed(PathHolder pathHolder);
    }

    public ImageCache(Context context, int size,int imgWidht,int imgHeight) {
        super(size);
        this.context = context;
        this.imgWidht = imgWidht;
        this.imgHeight = imgHeight;
    }

    @Override
    protected Bitmap create(PathHolder item) {
        LogUtil.i(TAG, "decode bitmap from path");
        Bitmap bmp = null;
        if (imageLoader != null) {
            imageLoader.onBeforeLoad(item);
        }
        
        // This state is set even when decoding later fails; only success moves it on to
        // LOAD_STATE_WHERE_MEMERY.
        item.setImageState(PathHolder.ImageSourceState.LOAD_STATE_WHERE_LOADDING);

        if (imageLoader != null) {
            // The progress values are random numbers within bands (0–9, 20–39, 50–99), not
            // measured progress.
            imageLoader.onLoadding(item, getRandomProgress(0, 10));
        }

        try {

            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opt.inPurgeable = true;
            opt.inInputShareable = true;

            if (imageLoader != null) {
                imageLoader.onLoadding(item, getRandomProgress(20, 40));
            }

            // If this returns null, LruCache stores nothing, so the next get for the same key
            // tries to decode again.
            bmp = createImageThumbnail(item.getFilePath());
            if(bmp!=null){
                item.setImageState(PathHolder.ImageSourceState.LOAD_STATE_WHERE_MEMERY);

                if (imageLoader != null) {
                    imageLoader.onLoadding(item, getRandomProgress(50, 100));
                    imageLoader.onLoadSuccess(item, bmp);
                }
            }else if (imageLoader != null) {
                // A null decode is reported as a failure without throwing.
                imageLoader.onLoadFail(item, new Exception("load image failed!"));
            }
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is caught apart from Exception because it is an Error, and it can
            // come out of createImageThumbnail, which only catches Exception.
            LogUtil.e(TAG, e.getMessage());
            if (imageLoader != null) {
                imageLoader.onLoadFail(item, e);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            if (imageLoader != null) {
                imageLoader.onLoadFail(item, e);
            }
        }
        return bmp;
    }

    @Override
    protected void entryRemoved(boolean evicted, PathHolder key,
            Bitmap oldValue, Bitmap newValue) {
        LogUtil.i(TAG, "remove bitmap from path");
        // LruCache calls this on eviction, on remove and when put replaces a value, so a bitmap
        // must not be drawn after it leaves the cache.
        distoryOldBitmap(key, oldValue);
    }

    @Override
    protected int sizeOf(PathHolder key, Bitmap value) {
        return this.getBitmapSize(value);
    }

    public void loadding(PathHolder item) {
        // On a miss, get runs create first, so the listener receives create's callbacks before the
        // ones sent below.
        Bitmap bitmap = get(item);
        if (imageLoader != null) {
            if (bitmap != null && !bitmap.isRecycled()) {
                LogUtil.d(TAG, "success to get bitmap from cache");
                imageLoader.onLoadSuccess(item, bitmap);
            } else {
                if (bitmap == null) {
                    LogUtil.e(TAG, "current bitmap is null.");
                    imageLoader.onLoadFail(item, new Exception(
                            "current bitmap is null."));
                } else {
                    LogUtil.e(TAG, "bitmap is recycled!");
                    imageLoader.onLoadFail(item, new Exception(
                            "bitmap is recycled!"));
                }
            }
        } else {
            LogUtil.e(TAG, "imageLoader instance is null");
        }
    }

    /**根据图片文件路径加载缩略图*/
    public Bitmap createImageThumbnail(String filePath) {
        Bitmap bitmap = null;
        File file = new File(filePath);
        if (file.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // The first pass reads only the image dimensions into opts.outWidth and
            // opts.outHeight, without allocating pixels.
            BitmapFactory.decodeFile(filePath, opts);

            opts.inSampleSize = computeSampleSize(opts, imgWidht, imgHeight);
            opts.inJustDecodeBounds = false;
            // RGB_565 uses 16 bits per pixel, half of ARGB_8888.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inTempStorage = new byte[12 * 1024];
            try {
                // An OutOfMemoryError thrown here is not caught by the Exception handler below and
                // reaches the caller.
                bitmap = BitmapFactory.decodeFile(filePath, opts);
                opts.inTempStorage = null;
                if (bitmap != null) {
                    // A non-zero degree from BitmapUtil causes the bitmap to be replaced with a
                    // rotated copy.
                    int degree = BitmapUtil.getBitmapDegree(filePath);
                    if (degree != 0) {
                        bitmap = BitmapUtil.rotateBitmapByDegree(bitmap, degree);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private int computeSampleSize(BitmapFactory.Options options, int width,
            int height) {
        int initialSize = computeInitialSampleSize(options, width, height);

        int roundedSize = initialSize;

        return roundedSize;
    }

    private int computeInitialSampleSize(BitmapFactory.Options options,
            int width, int height) {
        float w = options.outWidth;
        float h = options.outHeight;
        int rtnSampleSize = 1;
        // Shrinking happens only when a dimension exceeds its target, and the smaller of the two
        // ratios is used. For example, a 4000×3000 image with a target of 1080×1920 gives
        // round(3.70) = 4 and round(1.56) = 2, so the sample size is 2.
        if (w > width || h > height) {
            // Calculate ratios of height and width to requested height and
            // width
            final int widthRatio = Math.round(w / width);
            final int heightRatio = Math.round(h / height);

            rtnSampleSize = widthRatio > heightRatio ? heightRatio : widthRatio;
        }
        return rtnSampleSize;
    }

    private int getRandomProgress(int s, int e) {
        int length = 0;
        try {
            if (random == null) {
                random = new Random();
            }
            // The result lies in s to e−1. If e ≤ s, nextInt throws an IllegalArgumentException,
            // which is caught, and 0 is returned.
            length = s + random.nextInt(e - s);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return length;
    }


    public int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null)
            return 0;
        // This uses bits rather than bytes per pixel. For example, a 100×100 ARGB_8888 bitmap
        // counts as 100 × 100 × 32 = 320000 units.
        return bitmap.getWidth() * bitmap.getHeight() * getBitOfPixture(bitmap);
    }

    private int getBitOfPixture(Bitmap bitmap) {
        int retSize = 1;
        Bitmap.Config cfg = bitmap.getConfig();
        if (cfg == null) {
            // A null config is counted as 16 bits per pixel.
            retSize = 16;
        } else {
            switch (cfg) {
            case ARGB_8888:
                retSize = 32;
                break;
            case ARGB_4444:
                retSize = 16;
                break;
            case RGB_565:
                retSize = 16;
                break;
            case ALPHA_8:
                retSize = 8;
                break;
            default:
                retSize = 32;
                break;
            }
        }
        return retSize;
    }

    private void distoryOldBitmap(PathHolder item,Bitmap oldValue) {
        LogUtil.i(TAG, "distory bitmap");

        if (oldValue != null && !oldValue.isRecycled()) {
            // Only a bitmap that is not yet recycled triggers the state change and onDestoryed, so
            // removing an entry twice notifies the listener once.
            oldValue.recycle();
            item.setImageState(PathHolder.ImageSourceState.LOAD_STATE_WHERE_LOCAL);
            if (imageLoader != null) {
                imageLoader.onDestoryed(item);
            }
        }
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

}
