/*
 * Runs an identity calculation: computeIdentity wraps the subclass's doComputeIdentity with start,
 * success and failure callbacks and keeps the result in identity. Subclass constructors set the
 * callback before computeIdentity can run. The shared helpers turn digest bytes into lowercase hex
 * or copy buffers.
 */
package com.huawei.onebox.util.identity;

import com.huawei.onebox.util.LogUtil;

public abstract class AbsIdentity {

    /**
     * Reads a class literal, so every subclass logs under AbsIdentity's name.
     */
    protected final String TAG = AbsIdentity.class.getSimpleName();

    protected static final int BUFFER_SIZE = 65536;

    /**
     * computeIdentity returns this field even after a failed run, so a failure yields the previous
     * value, or empty on a first run.
     */
    protected String identity = "";

    protected IidentityCallback IdentityCallback = null;

    /**
     * Field initializers run before subclass constructor bodies, so this is ready when they pass
     * it to setIdentityCallback.
     */
    protected final IidentityCallback defaultCallback = new IidentityCallback() {

        @Override
        public void onStart() {
            LogUtil.i(TAG, "onStart...");
        }

        @Override
        public void onProgress(int currentProgress, long currentSize, long maxSize) {
            LogUtil.i(TAG, "onProgress...");
        }

        @Override
        public void onFailure(Throwable t) {
            LogUtil.i(TAG, "onFailure...:" + t.getMessage());
        }

        @Override
        public void onSuccess(String identity) {
            LogUtil.i(TAG, "onSuccess(" + identity + ")");
        }
    };

    /**
     * A null callback falls back to defaultCallback, so IdentityCallback is never null afterwards.
     */
    protected void setIdentityCallback(IidentityCallback callback) {
        if (callback == null) {
            this.IdentityCallback = defaultCallback;
        } else {
            this.IdentityCallback = callback;
        }
    }

    /**
     * OutOfMemoryError needs its own catch because it is not an Exception; other Errors skip
     * onFailure and propagate.
     */
    public final String computeIdentity() {
        IdentityCallback.onStart();
        try {
            this.identity = doComputeIdentity();
            IdentityCallback.onSuccess(identity);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, e.getMessage());
            IdentityCallback.onFailure(e.fillInStackTrace());
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            IdentityCallback.onFailure(e.fillInStackTrace());
        }
        return identity;
    }

    protected abstract String doComputeIdentity() throws Exception;

    /**
     * Writes two lowercase hex digits per byte, padding single digits: 0x0A becomes "0a", and
     * (byte) -1 masks to 255 and becomes "ff".
     */
    protected String byte2hex(byte[] buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("byte buffer is null");
        }
        StringBuffer hs = new StringBuffer(buffer.length);

        int len = buffer.length;
        for (int n = 0; n < len; n++) {
            String stmp = Integer.toHexString(buffer[n] & 0xFF);
            if (stmp.length() == 1) {
                hs = hs.append("0").append(stmp);
            } else {
                hs = hs.append(stmp);
            }
        }
        return String.valueOf(hs);
    }

    protected String bytes2String(byte[] buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("byte buffer is null");
        }
        // Gives the same output as byte2hex using a nibble table: (byte) 0xA5 yields 'a' from the
        // high nibble and '5' from the low one.
        char[] hexDigits = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
        };
        char[] temp = new char[buffer.length * 2];
        for (int i = 0; i < buffer.length; i++) {
            byte b = buffer[i];
            temp[i * 2 + 0] = hexDigits[(b >>> 4) & 0x0f];
            temp[i * 2 + 1] = hexDigits[b & 0x0f];
        }
        return String.valueOf(temp);
    }

    /**
     * Copies the first min(inBuff.length, outBuff.length) bytes and returns that count; for
     * example, a 10-byte source into a 4-byte target copies 4 bytes and returns 4.
     */
    protected int copy(byte[] inBuff, byte[] outBuff) {
        int length = 0;
        if (inBuff == null) {
            throw new IllegalArgumentException("in buffer is null");
        }
        if (outBuff == null) {
            throw new IllegalArgumentException("out buffer is null");
        }
        if (outBuff.length >= inBuff.length) {
            for (int i = 0; i < inBuff.length; i++) {
                outBuff[i] = inBuff[i];
            }
            length = inBuff.length;
        } else {
            for (int i = 0; i < outBuff.length; i++) {
                outBuff[i] = inBuff[i];
            }
            length = outBuff.length;
        }
        return length;
    }
}
