package com.huawei.sharedrive.sdk.android.exception;

/**
 * Failure of an SDK call. statusCode is the HTTP status of the server's answer, or one of the
 * client-side codes (900 bad address, 901 I/O error or missing entity, 902 JSON, 908 bad URL,
 * 909 connect timeout, 910 socket timeout, ...). code is the server's error code (for example
 * "RepeatNameConflict"), and the message the server's or the client's description.
 */
public class ClientException extends Exception {

    private static final long serialVersionUID = 1L;

    private int statusCode;

    private String code;

    public ClientException(int statusCode) {
        this.statusCode = statusCode;
    }

    public ClientException(String message) {
        super(message);
    }

    /**
     * Wraps a cause. A wrapped ClientException passes on its status and error code.
     */
    public ClientException(Throwable cause) {
        super(cause);
        if (cause instanceof ClientException) {
            this.statusCode = ((ClientException) cause).statusCode;
            this.code = ((ClientException) cause).code;
        }
    }

    public ClientException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public ClientException(int statusCode, Throwable cause) {
        super(cause);
        this.statusCode = statusCode;
    }

    public ClientException(int statusCode, String code, String message) {
        super(message);
        this.statusCode = statusCode;
        this.code = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getCode() {
        return code;
    }
}
