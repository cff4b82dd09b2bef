// Stand-in for the maker's mobile-office SDK secure file (com.huawei.anyoffice.sdk.fsm, no registry
// serves it): the same plain file as com.huawei.svn.sdk.fsm.SvnFile.
package com.huawei.anyoffice.sdk.fsm;

public class SvnFile extends com.huawei.svn.sdk.fsm.SvnFile {

    public SvnFile(String parent, String child) {
        super(parent, child);
    }
}
