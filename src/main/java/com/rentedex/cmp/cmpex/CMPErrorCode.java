/*
 * An immutable error value passed to callbacks, whose toString gives the same JSON text the
 * plugins send to the web page.
 */
package com.rentedex.cmp.cmpex;

/** An error value handed to callbacks: code, message and detail. */
public class CMPErrorCode {
    private final int code;
    private final String message;
    private final String detail;

    public CMPErrorCode(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // A null message or detail shows up as "", e.g. {"code":1,"message":"","detail":""}.
        return CMPToJsErrorEntityUtile.creatError(code, message, detail).toString();
    }
}
