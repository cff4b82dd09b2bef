package com.huawei.onebox.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.huawei.onebox.util.LogUtil;
import com.huawei.svn.sdk.fsm.SvnFile;
import com.huawei.svn.sdk.fsm.SvnFileInputStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.List;

/**
 * Decoding, scaling, rotating and recycling of image files. The decode methods return null when
 * the file is missing or cannot be decoded.
 */
public class BitmapUtil {

    private static final String TAG = BitmapUtil.class.getSimpleName();

    /**
     * Decodes the whole image at full size.
     */
    public static Bitmap GetBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Decodes the image through the secure file system's stream, which is closed afterwards. A
     * missing file or undecodable data gives null.
     */
    public static Bitmap decodeSvnFile(String path) {
        SvnFileInputStream in = null;
        try {
            in = new SvnFileInputStream(new SvnFile(path));
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the image scaled down to about the screen size of the context, with 16-bit colour.
     */
    public static Bitmap readBitMapFromFile(Context context, String path) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = sampled(path, metrics.widthPixels, metrics.heightPixels);
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the image with the largest power-of-two sample size that keeps both sides at least
     * reqWidth x reqHeight, e.g. 4000x3000 for 1000x1000 gives a sample size of 2 (2000x1500).
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = sampled(path, reqWidth, reqHeight);
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "decode out of memory: " + path);
            return null;
        }
    }

    /**
     * A sampled decode (see decodeSampledBitmapFromFile) turned upright by the photo's EXIF
     * orientation.
     */
    public static Bitmap createImageThumbnail(String path, int width, int height) {
        Bitmap bitmap = decodeSampledBitmapFromFile(path, width, height);
        if (bitmap != null) {
            int degree = getBitmapDegree(path);
            if (degree != 0) {
                bitmap = rotateBitmapByDegree(bitmap, degree);
            }
        }
        return bitmap;
    }

    /**
     * The clockwise rotation (0, 90, 180 or 270) that the image's EXIF orientation asks for.
     */
    public static int getBitmapDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Returns a copy rotated clockwise by degree and recycles the original; on failure the
     * original is returned.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "rotate out of memory");
            return bitmap;
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Recycles every bitmap still referenced and empties the list.
     */
    public static void recycleBitmapList(List<SoftReference<Bitmap>> bitmaps) {
        if (bitmaps == null) {
            return;
        }
        for (SoftReference<Bitmap> reference : bitmaps) {
            if (reference != null) {
                recycleBitmap(reference.get());
            }
        }
        bitmaps.clear();
    }

    /** Decode options for the image with the largest power-of-two sample size that keeps it at least that size. */
    private static BitmapFactory.Options sampled(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0 && options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }
}
