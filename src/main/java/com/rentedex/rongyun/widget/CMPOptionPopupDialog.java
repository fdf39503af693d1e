/*
 * Builds the long-press menu from parallel label and action lists, so the clicked index picks the
 * matching Runnable. The one open dialog and its message id live in static fields, which show,
 * dismissDialog and the dismiss listener keep in step.
 */
package com.rentedex.rongyun.widget;

import android.support.v7.app.AlertDialog;

import com.rentedex.rongyun.event.CMPReplyEvent;

import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.QuoteManager;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/**
 * 长按消息弹出的操作菜单：回复、撤回、删除、多选。同一时间只显示一个
 */
public class CMPOptionPopupDialog {
    private static AlertDialog dialog;
    private static String messageId;

    public static void show(final ConversationFragment fragment, final UIMessage uiMessage) {
        // Closes and forgets any previous menu, so the static fields describe only the new one.
        dismissDialog();
        final Message message = uiMessage.getMessage();
        final List<String> labels = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        // A positive reply type means the kit can quote this message. Otherwise only plain text
        // gets a reply entry, which is sent as a CMPReplyEvent.
        final int replyType = QuoteManager.getInstance().getReplayType(uiMessage);
        if (replyType > 0 || message.getContent() instanceof TextMessage) {
            labels.add("回复");
            actions.add(() -> {
                if (replyType > 0) {
                    QuoteManager.getInstance().setmMessage(message);
                    fragment.getRongExtension().setQuote(message, QuoteManager.getInstance().getmExtra());
                } else {
                    RongContext.getInstance().getEventBus().post(new CMPReplyEvent(message));
                }
            });
        }
        // Recall appears only for outgoing messages whose sending has finished, not for ones still
        // sending or failed.
        boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND
                && message.getSentStatus() == Message.SentStatus.SENT;
        if (mine) {
            labels.add("撤回");
            actions.add(() -> RongIM.getInstance().recallMessage(message, null));
        }
        labels.add("删除");
        // Delete is always offered and uses the local message id.
        actions.add(() -> RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null));
        if (fragment.showMoreClickItem()) {
            labels.add("多选");
            actions.add(() -> fragment.showMoreActionLayout(uiMessage));
        }
        // Stored as a string to match the id that callers pass to isShowingWithMessageId.
        messageId = String.valueOf(message.getMessageId());
        dialog = new AlertDialog.Builder(fragment.getActivity())
                .setItems(labels.toArray(new String[0]), (d, which) -> actions.get(which).run())
                .create();
        // Clears the id on any dismissal, including a tap on an item, so isShowingWithMessageId
        // becomes false.
        dialog.setOnDismissListener(d -> messageId = null);
        dialog.show();
    }

    public static boolean isShowingWithMessageId(String id) {
        return dialog != null && dialog.isShowing() && id != null && id.equals(messageId);
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        messageId = null;
    }
}
