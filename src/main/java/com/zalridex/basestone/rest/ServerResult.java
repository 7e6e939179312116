/*
 * Generic holder of a server answer's ok flag, code, message and typed data. Nothing ties the
 * fields together, and until set ok is false, code is 0 and msg and data are null.
 */
package com.zalridex.basestone.rest;

/**
 * Envelope of every server answer: ok, or a code and msg telling why not, and the data.
 */
public class ServerResult<T> {
    private boolean ok;
    private int code;
    private String msg;
    private T data;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
