/*
 * Keeps a File built from the given path for subclasses to hash. It also installs the given
 * callback, or the logging default when none is given.
 */
package com.huawei.onebox.util.identity;

import java.io.File;

public abstract class AbsFileIdentity extends AbsIdentity {

    public AbsFileIdentity(String filePath) {
        setIdentityCallback(defaultCallback);
        setFilePath(filePath);
    }

    public AbsFileIdentity(String filePath, IidentityCallback callback) {
        setIdentityCallback(callback);
        setFilePath(filePath);
    }

    File innerFile = null;

    private void setFilePath(String filePath) {
        this.innerFile = new File(filePath);
    }
}
