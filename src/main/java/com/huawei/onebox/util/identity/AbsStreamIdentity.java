/*
 * Holds the input stream that subclasses read and hash, stored as given without reading it. It
 * also installs the given callback, or the logging default.
 */
package com.huawei.onebox.util.identity;

import java.io.InputStream;

public abstract class AbsStreamIdentity extends AbsIdentity {

    /**
     * Hides the inherited constant with the same value, so stream subclasses read this one.
     */
    protected static final int BUFFER_SIZE = 65536;


    public AbsStreamIdentity(InputStream inputStream) {
        this.innerStream = inputStream;
        setIdentityCallback(defaultCallback);
    }

    public AbsStreamIdentity(InputStream inputStream, IidentityCallback callback) {
        this.innerStream = inputStream;

        setIdentityCallback(callback);
    }


    InputStream innerStream = null;

}
