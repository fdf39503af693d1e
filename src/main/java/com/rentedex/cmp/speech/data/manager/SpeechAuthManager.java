package com.rentedex.cmp.speech.data.manager;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.speech.data.model.XZServiceDada;
import com.rentedex.cmp.speech.ui.ai.AICheckUtil;

/**
 * The assistant's service state and keys, as last loaded.
 */
public class SpeechAuthManager {

    public static XZServiceDada xzServiceDada = new XZServiceDada();

    /**
     * Loads the assistant's status and keys (asset baidu.txt) into xzServiceDada.
     */
    public static void getMessageTicket() {
        AICheckUtil.initData(BaseApplication.getInstance());
    }
}
