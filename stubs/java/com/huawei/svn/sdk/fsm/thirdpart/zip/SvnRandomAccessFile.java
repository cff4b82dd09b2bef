// Stand-in for the maker's secure file system random access file
// (com.huawei.svn.sdk.fsm.thirdpart.zip, no registry serves it): a plain RandomAccessFile.
package com.huawei.svn.sdk.fsm.thirdpart.zip;

import com.huawei.svn.sdk.fsm.SvnFile;

import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class SvnRandomAccessFile extends RandomAccessFile {

    public SvnRandomAccessFile(SvnFile file, String mode) throws FileNotFoundException {
        super(file, mode);
    }
}
