// Stand-in for the IM kit (RongCloud IMKit): sends picked pictures one after another as image
// messages (the picture is its own thumbnail here), in burn mode with the given destruct time.
package io.rong.imkit.manager;

import android.net.Uri;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.List;

public class SendImageManager {
    private static final SendImageManager INSTANCE = new SendImageManager();

    public static SendImageManager getInstance() {
        return INSTANCE;
    }

    public void sendImages(Conversation.ConversationType type, String targetId, List<Uri> imageList,
                           boolean isFull, boolean isDestruct, long destructTime) {
        for (Uri uri : imageList) {
            Uri local = uri.getScheme() == null ? Uri.parse("file://" + uri) : uri;
            ImageMessage content = ImageMessage.obtain(local, local, isFull);
            if (isDestruct) {
                content.setDestruct(true);
                content.setDestructTime(destructTime);
            }
            RongIM.getInstance().sendImageMessage(Message.obtain(targetId, type, content), null, null,
                    (RongIMClient.SendImageMessageCallback) null);
        }
    }
}
