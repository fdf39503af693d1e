/*
 * Hooks into the IM kit's extension lifecycle only to log the app key at init. The other callbacks
 * are left empty, so connecting, receiving messages and disconnecting trigger nothing here.
 */
package com.rentedex.rongyun.plugin;

import com.rentedex.cmp.common.utils.LogUtils;

import io.rong.imkit.IExtensionModule;
import io.rong.imlib.model.Message;

/**
 * The app's only input-bar module (RongyunManager.setDefExtensionModule removes the kit's own).
 */
public class DefExtensionModule implements IExtensionModule {

    @Override
    public void onInit(String appKey) {
        LogUtils.d("DefExtensionModule", "onInit " + appKey);
    }

    @Override
    public void onConnect(String token) {
    }

    @Override
    public void onReceivedMessage(Message message) {
    }

    @Override
    public void onDisconnect() {
    }
}
