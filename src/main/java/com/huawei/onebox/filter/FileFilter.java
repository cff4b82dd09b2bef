package com.huawei.onebox.filter;

import com.huawei.onebox.util.PublicTools;

import java.io.File;

/**
 * Accepts visible files whose name ends with one of the given suffixes (such as ".doc"), ignoring
 * case.
 */
public class FileFilter implements java.io.FileFilter {
    private final String[] suffixes;

    public FileFilter(String[] suffixes) {
        this.suffixes = suffixes;
    }

    @Override
    public boolean accept(File pathname) {
        return pathname.isFile() && !pathname.isHidden() && PublicTools.isFileType(pathname.getName(), suffixes);
    }
}
