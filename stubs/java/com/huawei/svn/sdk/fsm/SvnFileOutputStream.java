// Stand-in for the maker's secure file system output stream (com.huawei.svn.sdk.fsm, no registry
// serves it): a plain FileOutputStream that writes the bytes as they are.
package com.huawei.svn.sdk.fsm;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SvnFileOutputStream extends FileOutputStream {

    public SvnFileOutputStream(SvnFile file) throws FileNotFoundException {
        super(file);
    }

    public SvnFileOutputStream(SvnFile file, boolean append) throws FileNotFoundException {
        super(file, append);
    }

    public SvnFileOutputStream(String path) throws FileNotFoundException {
        super(path);
    }
}
