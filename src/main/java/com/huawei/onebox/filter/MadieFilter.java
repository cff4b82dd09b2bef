package com.huawei.onebox.filter;

import com.huawei.onebox.constant.Constant;

import java.io.File;

/**
 * Accepts the media files of a camera album: pictures and videos, by the suffixes in Constant.
 */
public class MadieFilter implements java.io.FileFilter {
    private final FileFilter pictureFilter = new FileFilter(Constant.IMAGE_TYPE);
    private final FileFilter videoFilter = new FileFilter(Constant.VIDEO_TYPE);

    @Override
    public boolean accept(File pathname) {
        return pictureFilter.accept(pathname) || videoFilter.accept(pathname);
    }
}
