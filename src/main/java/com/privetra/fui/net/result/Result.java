package com.privetra.fui.net.result;

/**
 * Server response envelope: {code, msg, data}; code 0 is success.
 */
public class Result<T> {
    private int code;
    private String msg;
    private T data;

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
