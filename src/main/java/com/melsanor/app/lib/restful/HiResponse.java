/*
 * Plain holder whose public fields and getters expose the same values, so callers may read either.
 */
package com.melsanor.app.lib.restful;

/**
 * 服务端统一返回体 {code, msg, data}。
 */
public class HiResponse<T> {
    public int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
