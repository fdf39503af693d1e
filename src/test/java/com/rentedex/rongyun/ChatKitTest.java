/*
 * Exercises the IM conversation screen opened through RongyunManager.startPrivateChat after a
 * login against the local OaServer. It covers the rows the kit draws, the input bar's send and
 * burn switch, the unread-count observer, and the picture pager's long-press menu. Helpers read
 * rows by their position from the end of the message list adapter, open the pager from the last
 * row, and click a menu item by its text. Each test starts its own server and clears the file
 * provider roots. Afterwards the IM client logs out and the preset server address is set back to a
 * fixed value.
 */
package com.rentedex.rongyun;

import static com.rentedex.rongyun.ImTestSupport.forwardTo;
import static com.rentedex.rongyun.PicturePagerTest.history;
import static com.rentedex.rongyun.PicturePagerTest.loggedInWithPeer;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rentedex.cmp.common.utils.FileProviderRoots;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.LoadActivityTest;
import com.rentedex.rongyun.activity.ConversationActivity;
import com.rentedex.rongyun.activity.PicturePagerActivity2;
import com.rentedex.rongyun.fragment.RongConversationFragment;
import com.rentedex.rongyun.message.CMPReadedMessage;

import io.rong.imkit.R;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import oa.OaServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The chat kit's rows, input bar and unread count, and the picture menu, in a chat opened after a login on the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ChatKitTest {
    /**
     * Receives the chat record posts that the forward and collect tests inspect.
     */
    private OaServer server;
    /**
     * Kept so the helpers can read the intents the conversation activity started.
     */
    private ActivityController<ConversationActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = OaServer.start();
        FileProviderRoots.clear();
    }

    @After
    public void signOut() {
        RongIMClient.getInstance().logout();
        server.stop();
        LoadActivity.PRESET_SERVER_ADDR = "http://oa.example:19820";
    }

    /** The chat with 1002 as RongyunManager opens it. */
    private RongConversationFragment open() {
        // A plain activity calls startPrivateChat, and the intent it starts is fed to
        // ConversationActivity, so the chat opens as the app opens it. The first fragment of that
        // activity is the conversation.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RongyunManager.getInstance().startPrivateChat(home, "1002", "李四");
        controller = Robolectric.buildActivity(ConversationActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        return (RongConversationFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
    }

    private static MessageListAdapter rows(RongConversationFragment page) {
        return (MessageListAdapter) ((ListView) page.getView().findViewById(R.id.rc_list)).getAdapter();
    }

    /** The content view of a row, counted from the last. */
    private static View content(RongConversationFragment page, int fromLast) {
        // getView with a null convertView builds a fresh row at position count - 1 - fromLast, so
        // 0 is the newest row; with 4 rows, fromLast 3 reads position 0.
        View row = rows(page).getView(rows(page).getCount() - 1 - fromLast, null, page.getView().findViewById(R.id.rc_list));
        // The message's own view is the first child of rc_content.
        return ((ViewGroup) row.findViewById(R.id.rc_content)).getChildAt(0);
    }

    private static String text(RongConversationFragment page, int fromLast) {
        return ((TextView) content(page, fromLast)).getText().toString();
    }


    /** A tap on the last row, a picture, opens the pager on it. */
    private PicturePagerActivity2 pager(RongConversationFragment page) {
        // The click starts the pager, which is built from the next started intent; the looper is
        // drained so its pages load.
        content(page, 0).performClick();
        PicturePagerActivity2 pager = Robolectric.buildActivity(PicturePagerActivity2.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return pager;
    }

    /** Long press on the shown picture, then the menu's item. */
    private static void menu(PicturePagerActivity2 pager, String item) {
        ViewPager viewPager = pager.findViewById(com.rentedex.cmp.R.id.viewpager);
        // The shown page is found by using the pager's current item number as a view ID.
        // Long-pressing its photo view opens the item list.
        viewPager.findViewById(viewPager.getCurrentItem()).findViewById(com.rentedex.cmp.R.id.rc_photoView).performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Every list item whose text equals item is clicked, and the looper is drained afterwards
        // so the chosen action's work runs.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            if (item.equals(dialog.getListView().getItemAtPosition(i))) {
                dialog.getListView().performItemClick(null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A text, a file, a picture and a recall notice are drawn by the kit, a tap on the picture opens the pager; a command gets no row. */
    @Test
    public void stockRowsAreDrawnAndCommandsGetNone() throws Exception {
        RongIMClient peer = loggedInWithPeer(server);
        RongConversationFragment page = open();
        File doc = new File(controller.get().getCacheDir(), "plan.txt");
        // The 2048 zero bytes give the file message some content to carry.
        Files.write(doc.toPath(), new byte[2048]);
        ImTestSupport.send(peer, PRIVATE, "1001", TextMessage.obtain("你好"));
        peer.sendMediaMessage(Message.obtain("1001", PRIVATE, FileMessage.obtain(Uri.fromFile(doc))), null, null, null);
        Message recalled = ImTestSupport.send(peer, PRIVATE, "1001", TextMessage.obtain("撤回"));
        peer.recallMessage(recalled, null, new RongIMClient.ResultCallback<RecallNotificationMessage>() {
            @Override
            public void onSuccess(RecallNotificationMessage notice) {
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // A failed recall throws from the callback so the test cannot pass silently.
                throw new AssertionError(e);
            }
        });
        PicturePagerTest.sendPicture(peer, "row.png");
        // CMPReadedMessage must not add a row, so the count stays at four.
        ImTestSupport.send(peer, PRIVATE, "1001", CMPReadedMessage.obtain("{}"));
        shadowOf(Looper.getMainLooper()).idle();

        // Counting from the last row: 3 is the text, 2 is the file whose view starts with its
        // name, 1 is the recall notice and 0 is the picture.
        assertEquals(4, rows(page).getCount());
        assertEquals("你好", text(page, 3));
        assertTrue(text(page, 2).startsWith("plan.txt"));
        assertTrue(text(page, 1).endsWith("撤回了一条消息"));
        assertTrue(content(page, 0) instanceof ImageView);
        content(page, 0).performClick();
        // The started intent is resolved through the package manager to check which activity it
        // actually reaches.
        Intent picture = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(PicturePagerActivity2.class.getName(),
                controller.get().getPackageManager().resolveActivity(picture, 0).activityInfo.name);
    }

    /** A text refused for a sensitive word keeps its sender, so a combined forward with it goes out (the card lists the first four). */
    @Test
    public void refusedTextGoesOutInACombinedForward() throws Exception {
        RongIMClient peer = loggedInWithPeer(server);
        // A message from 1003 first gives 1001 a chat with 1003 to forward into.
        ImTestSupport.send(ImTestSupport.client("im-1003", "Android"), PRIVATE, "1001", TextMessage.obtain("在吗"));
        RongConversationFragment page = open();
        // The fifth text is the refused one. Each text is typed and sent from the input bar, then
        // all five rows are selected through showMoreActionLayout.
        for (String text : new String[]{"一", "二", "三", "四", "机密文件"}) {
            ((EditText) page.getView().findViewById(R.id.rc_edit_text)).setText(text);
            page.getView().findViewById(R.id.rc_send_toggle).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 5; i++) {
            page.showMoreActionLayout(rows(page).getItem(i));
        }
        ((ViewGroup) page.getView().findViewById(R.id.rc_more_action_bar)).getChildAt(1).performClick();
        forwardTo(controller.get(), "1003");
        assertTrue(history(PRIVATE, "1003").get(0).getContent() instanceof MergeTransmitMessage);
        // The first record posted holds all five messages, and the fifth one still has creatorId
        // 1001 even though it was refused.
        JSONObject record = new JSONObject(server.posted("/rest/uc/rong/chatmessage/create").get(0));
        assertEquals("1001", record.getJSONArray("data").getJSONObject(4).getString("creatorId"));
    }

    /** The unread count is told on the main thread, also of messages that came in on another thread. */
    @Test
    public void unreadCountIsToldOnTheMainThread() throws Exception {
        RongIMClient peer = loggedInWithPeer(server);
        List<Integer> told = new ArrayList<>();
        // The observer stores -1 for any call made off the main thread, so a single such call
        // fails the assertion below.
        RongIM.getInstance().addUnReadMessageCountChangedObserver(
                count -> told.add(Looper.myLooper() == Looper.getMainLooper() ? count : -1), PRIVATE);
        // Messages are sent from a separate thread, which is joined before the main looper is
        // drained; the last count told must be 3.
        Thread http = new Thread(() -> {
            for (int i = 0; i < 3; i++) {
                ImTestSupport.send(peer, PRIVATE, "1001", TextMessage.obtain("未读" + i));
            }
        });
        http.start();
        http.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(told.toString(), !told.contains(-1));
        assertEquals(3, (int) told.get(told.size() - 1));
    }

    /** A private chat's input bar has the burn switch: switched on, a picked picture goes out burning after reading. */
    @Test
    public void burnSwitchSendsPicturesThatBurn() throws Exception {
        loggedInWithPeer(server);
        RongConversationFragment page = open();
        View fire = page.getView().findViewById(R.id.rc_fire_toggle);
        assertEquals(View.VISIBLE, fire.getVisibility());
        // With burn switched on, the plugin toggle asks for a picture with a result request.
        // Feeding back a file URI sends it, and the sent ImageMessage has destruct set with a time
        // of 30.
        fire.performClick();
        page.getView().findViewById(R.id.rc_plugin_toggle).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(PicturePagerTest.picture("burn.png"))));
        shadowOf(Looper.getMainLooper()).idle();
        ImageMessage sent = (ImageMessage) history(PRIVATE, "1002").get(0).getContent();
        assertTrue(sent.isDestruct());
        assertEquals(30, sent.getDestructTime());
    }

    /** The picture menu's forward and collect are the chat's own, on the shown picture. */
    @Test
    public void pictureMenuForwardsAndCollectsThePicture() throws Exception {
        RongIMClient peer = loggedInWithPeer(server);
        ImTestSupport.send(ImTestSupport.client("im-1003", "Android"), PRIVATE, "1001", TextMessage.obtain("在吗"));
        RongConversationFragment page = open();
        Message picture = PicturePagerTest.sendPicture(peer, "menu.png");
        shadowOf(Looper.getMainLooper()).idle();
        PicturePagerActivity2 pager = pager(page);
        // The forwarded picture in 1003's history keeps the original's media URL.
        menu(pager, "转发");
        forwardTo(controller.get(), "1003");
        assertEquals(((ImageMessage) picture.getContent()).getMediaUrl(), ((ImageMessage) history(PRIVATE, "1003").get(0).getContent()).getMediaUrl());

        // Collect posts a record with isSaveDoc "1" and an image entry; waitFor polls until the
        // expected toast appears.
        menu(pager, "收藏");
        LoadActivityTest.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject record = new JSONObject(server.posted("/rest/uc/rong/chatmessage/create").get(0));
        assertEquals("1", record.getString("isSaveDoc"));
        assertEquals("image", record.getJSONArray("data").getJSONObject(0).getString("type"));
    }

    /** The picture menu reads a group's QR code in the picture and joins that group's chat, as the IM's scan does. */
    @Test
    public void pictureMenuScansAGroupCode() throws Exception {
        // Group g2 is added to the server data before login so that the scan can find it.
        server.data.getJSONArray("groups").put(new JSONObject("{id:'g2',name:'新群',members:['1002']}"));
        RongIMClient peer = loggedInWithPeer(server);
        RongConversationFragment page = open();
        // A 160 × 160 QR code holding the group payload is drawn black on white pixel by pixel,
        // saved as PNG and sent as a picture message.
        BitMatrix matrix = new QRCodeWriter().encode("{type:'zhixin',targetid:'g2'}", BarcodeFormat.QR_CODE, 160, 160);
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 160; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File code = new File(controller.get().getCacheDir(), "code.png");
        ImageIO.write(image, "png", code);
        peer.sendMediaMessage(Message.obtain("1001", PRIVATE, ImageMessage.obtain(Uri.fromFile(code), Uri.fromFile(code), false)), null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        PicturePagerActivity2 pager = pager(page);
        menu(pager, "识别二维码");
        // The scan finishes asynchronously, so waitFor polls for the started intent; its data path
        // and targetId name the group chat.
        Intent chat = LoadActivityTest.waitFor(() -> shadowOf(pager).getNextStartedActivity());
        assertEquals("/conversation/group", chat.getData().getPath());
        assertEquals("g2", chat.getData().getQueryParameter("targetId"));
    }
}
