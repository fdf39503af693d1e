/*
 * Immutable event pairing the text to put back for editing with the extra saved at recall; either
 * may be null.
 */
package com.rentedex.rongyun.event;

/**
 * 重新编辑撤回的消息：撤回前的文本和撤回时保存的扩展信息
 */
public class CMPReeditEvent {
    private final String reeditText;
    private final String mExtra;

    public CMPReeditEvent(String reeditText, String mExtra) {
        this.reeditText = reeditText;
        this.mExtra = mExtra;
    }

    public String getReeditText() {
        return reeditText;
    }

    public String getmExtra() {
        return mExtra;
    }
}
