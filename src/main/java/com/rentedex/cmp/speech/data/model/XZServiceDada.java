package com.rentedex.cmp.speech.data.model;

/**
 * The assistant's service state: its status code (1000 when it may run), message and data.
 */
public class XZServiceDada {
    private int code;
    private String msg;
    private XZData xzData;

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

    public XZData getXzData() {
        return xzData;
    }

    public void setXzData(XZData xzData) {
        this.xzData = xzData;
    }
}
