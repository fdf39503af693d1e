/*
 * Sends one instance of each app-defined message type from the client of user 1002 to user 1001,
 * and checks what the PC client of 1001 receives. Each type must survive encoding on send and
 * decoding by its registered handler on arrival. The receive listener collects messages in arrival
 * order, so each assertion picks a message by its position in the send array. The quoted video
 * needs a real file, so one is written to the cache before the array is built.
 */
package com.rentedex.rongyun;

import static com.rentedex.rongyun.ImTestSupport.client;
import static com.rentedex.rongyun.ImTestSupport.connected;
import static com.rentedex.rongyun.ImTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import io.rong.imkit.message.BusinessCardMessage;
import io.rong.imkit.message.CMPReferenceMessage;
import io.rong.imkit.message.ClearMsgRemoteTextMessage;
import io.rong.imkit.message.GroupReadStatusMessage;
import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.message.OACardMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.message.VideoMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each custom type sent by 李四 reaches 张三's other device rebuilt by its registered type and handler. */
@RunWith(RobolectricTestRunner.class)
public class MessageTypesTest {

    @Test
    public void customTypesTravelThroughTheirRegisteredHandlers() throws Exception {
        // Sets up a signed-in, IM-connected app on server version 9.0.1; the OA address given here
        // is also what relative image paths in OA cards are resolved against, as the last
        // assertion shows.
        connected("9.0.1", "http://127.0.0.1:9");
        List<Message> got = new ArrayList<>();
        // The listener must be set before any send, because got is filled as messages arrive and
        // is read by index below; the second lambda argument is not used.
        client("im-1001", "PC").setReceiveListener((message, left) -> got.add(message));
        RongIMClient lisi = client("im-1002", "Android");
        // VideoMessage.obtain is given a file URI, so the file must exist; a few bytes are enough
        // for the existence check at the end.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24});
        // The order here fixes each message's index in got: card 0, quote 1, reference 2, clear 3,
        // read status 4, merged record 5, OA card 6.
        MessageContent[] sent = {
                BusinessCardMessage.obtain("王五", "研发部", null, "1003", "e"),
                QuoteMessage.obtain("收到", "{\"content\":\"明天开会\"}"),
                CMPReferenceMessage.obtainMessage("1003", "uid-9", VideoMessage.obtain(Uri.fromFile(video), 7)).buildSendText("看这个"),
                new ClearMsgRemoteTextMessage("清空[/u1f600]"),
                new GroupReadStatusMessage("{groupid:'g1',memid:'1002',lasttime:'123'}".getBytes(StandardCharsets.UTF_8)),
                MergeTransmitMessage.obtain("聊天记录", "张三:周报", "cm1", "x"),
                new OACardMessage("{messageCard:{appName:'协同',messageContent:'待办',imageUrl:'/i.png'}}".getBytes(StandardCharsets.UTF_8)),
        };
        for (MessageContent content : sent) {
            send(lisi, Conversation.ConversationType.PRIVATE, "1001", content);
        }
        // Every send must arrive exactly once; a type that is dropped on arrival or fails to
        // decode would make the counts differ.
        assertEquals(sent.length, got.size());

        BusinessCardMessage card = (BusinessCardMessage) got.get(0).getContent();
        assertEquals("王五", card.getName());
        // The card's post is expected to come back as null, not as an empty string.
        assertNull(card.getPost());
        assertEquals("{\"content\":\"明天开会\"}", ((QuoteMessage) got.get(1).getContent()).getExtra());

        // The reference carries a whole nested message, which must decode back to its own type.
        CMPReferenceMessage reference = (CMPReferenceMessage) got.get(2).getContent();
        assertEquals("看这个", reference.getEditSendText());
        VideoMessage quoted = (VideoMessage) reference.getReferenceContent();
        // The quoted video keeps its duration of 7, carries no inline base64 data, and still
        // points at a local file that exists.
        assertEquals(7, quoted.getTimeDuration());
        assertNull(quoted.getBase64());
        assertTrue(new File(quoted.getLocalImagePath().getPath()).isFile());

        // The emoji marker in the received text is replaced by the UTF-16 surrogate pair of that
        // code point.
        assertEquals("清空\uD83D\uDE00", ((ClearMsgRemoteTextMessage) got.get(3).getContent()).getContent());
        // a marker of the dollar sign or the backslash gives that character; one that is no code point stays as written
        assertEquals("$5\\[/u110000][/u1000000000]", new ClearMsgRemoteTextMessage(
                new ClearMsgRemoteTextMessage("[/u24]5[/u5c][/u110000][/u1000000000]").encode()).getContent());
        // The lasttime field is written as a string in the JSON-like bytes and is read back as the
        // number 123.
        assertEquals(123, ((GroupReadStatusMessage) got.get(4).getContent()).getRealLastTime());
        assertEquals("cm1", ((MergeTransmitMessage) got.get(5).getContent()).getChatContentId());
        OACardMessage oaCard = (OACardMessage) got.get(6).getContent();
        assertEquals("待办", oaCard.getMessageContent());
        // A relative imageUrl is prefixed with the server address and a fixed path segment.
        assertEquals("http://127.0.0.1:9/rentedex/i.png", oaCard.getImageUrl());
    }
}
