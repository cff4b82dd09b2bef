package com.huawei.onebox.util.image;

import com.huawei.onebox.constant.Constant;
import com.huawei.onebox.util.PublicTools;

/**
 * Tells image files by name.
 */
public class ImageUtils {

    /**
     * True when the name ends with one of Constant.IMAGE_TYPE (the files that get thumbnails).
     */
    public static boolean isImageType(String fileName) {
        return PublicTools.isFileType(fileName, Constant.IMAGE_TYPE);
    }
}
