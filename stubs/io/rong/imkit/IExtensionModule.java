// Stand-in for the IM kit (RongCloud IMKit): a module of the chat input bar, told when the kit
// starts, connects, receives and disconnects.
package io.rong.imkit;

import io.rong.imlib.model.Message;

public interface IExtensionModule {
    void onInit(String appKey);

    void onConnect(String token);

    void onReceivedMessage(Message message);

    void onDisconnect();
}
