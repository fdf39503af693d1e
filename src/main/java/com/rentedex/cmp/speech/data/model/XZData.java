package com.rentedex.cmp.speech.data.model;

/**
 * The assistant's data: the end time of its UNIT app and its keys.
 */
public class XZData {
    private String endTime;
    private XZconfig xZconfig;

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public XZconfig getxZconfig() {
        return xZconfig;
    }

    public void setxZconfig(XZconfig xZconfig) {
        this.xZconfig = xZconfig;
    }
}
