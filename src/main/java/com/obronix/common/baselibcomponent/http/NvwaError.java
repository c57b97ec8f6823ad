package com.obronix.common.baselibcomponent.http;

/**
 * An error code with its message.
 */
public class NvwaError {
    public int code;
    public String msg;

    public NvwaError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
