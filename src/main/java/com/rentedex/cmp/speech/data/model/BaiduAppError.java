package com.rentedex.cmp.speech.data.model;

/**
 * Why the assistant may not run: its status code and message.
 */
public class BaiduAppError {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
