// Stand-in for the maker's secure file system input stream (com.huawei.svn.sdk.fsm, no registry
// serves it): a plain FileInputStream that reads the file as it is.
package com.huawei.svn.sdk.fsm;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SvnFileInputStream extends FileInputStream {

    public SvnFileInputStream(SvnFile file) throws FileNotFoundException {
        super(file);
    }

    public SvnFileInputStream(String path) throws FileNotFoundException {
        super(path);
    }
}
