/*
 * For File.listFiles: keeps only directories that are not hidden, dropping all files.
 */
package com.huawei.onebox.filter;

import java.io.File;

/**
 * Accepts visible directories.
 */
public class DirFilter implements java.io.FileFilter {

    @Override
    public boolean accept(File pathname) {
        return pathname.isDirectory() && !pathname.isHidden();
    }
}
