/*
 * Accepts a file when its trimmed name is non-empty and contains any of a fixed set of substrings,
 * such as "sdcard", "external_sd" or "udisk", matched case-sensitively.
 */
package com.huawei.onebox.filter;

import java.io.File;
import java.io.FileFilter;

/**
 * 过滤文件名
 */
public class SDCardFilter implements FileFilter {
    /**
     * 根据文件名判断文件是否SD卡子目录
     */
    @Override
    public boolean accept(File pathname) {
        boolean iccontains = false;
        String pathName = pathname.getName();
        if (null != pathname && null != pathName) {
            pathName = pathName.trim();
            // Matching is case-sensitive, so "SDCARD" matches none of the listed substrings and is
            // rejected, while "mysdcard1" is accepted.
            return !pathName.equals("") && (pathName.contains("sdcard") || pathName.contains("SdCard") || pathName.contains("Sdcard") 
                    || pathName.contains("external_sd") ||  pathName.contains("ExternalSD") || pathName.contains("ext_card")
                    || pathName.contains("external_SD") || pathName.contains("udisk") || pathName.contains("externalsd")
                    || pathName.contains("extrasd") || pathName.contains("ext_sd") || pathName.contains("extsd")
                    || pathName.contains("extrasd") || pathName.contains("extrasd"));
        }
        // Reached only when the name is null, since iccontains is never set to true.
        return iccontains;
    }
    
}
