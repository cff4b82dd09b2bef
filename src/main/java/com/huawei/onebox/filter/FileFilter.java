package com.huawei.onebox.filter;

import java.io.File;
import java.util.Locale;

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
        if (!pathname.isFile() || pathname.isHidden() || suffixes == null) {
            return false;
        }
        String name = pathname.getName().toLowerCase(Locale.ENGLISH);
        for (String suffix : suffixes) {
            if (suffix != null && name.endsWith(suffix.toLowerCase(Locale.ENGLISH))) {
                return true;
            }
        }
        return false;
    }
}
