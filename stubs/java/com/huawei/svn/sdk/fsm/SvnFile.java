// Stand-in for the maker's secure file system file (com.huawei.svn.sdk.fsm.SvnFile, no registry
// serves it): a plain java.io.File, nothing is encrypted.
package com.huawei.svn.sdk.fsm;

import java.io.File;

public class SvnFile extends File {

    public SvnFile(String path) {
        super(path);
    }

    public SvnFile(String parent, String child) {
        super(parent, child);
    }

    @Override
    public SvnFile getParentFile() {
        String parent = getParent();
        return parent == null ? null : new SvnFile(parent);
    }

    @Override
    public SvnFile[] listFiles() {
        String[] names = list();
        if (names == null) {
            return null;
        }
        SvnFile[] files = new SvnFile[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new SvnFile(getPath(), names[i]);
        }
        return files;
    }
}
