/*
 * Customizes the IM kit's conversation screen by subclassing ConversationFragment. It swaps in its
 * own message adapter, more-menu adapter and forward target, and reacts to SDK and app events
 * through its onEventMainThread overloads. The isShow flag is set in onCreateView and onResume and
 * cleared in onPause, and it decides whether a read receipt request is handled at once or parked
 * in pendingReceiptEvent until the next onResume. Recalling one's own text, quote or reference
 * message writes a JSON extra (time, content, type, mention data), and dealRecallMessage reads
 * such an extra to restore editable recall content for 60 seconds. The send overrides wrap typed
 * text in QuoteMessage or CMPReferenceMessage and merge mention data into the extra JSON.
 */
package com.rentedex.rongyun.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;

import cn.jzvd.R;

import com.google.gson.Gson;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.utils.VideoUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager;
import com.rentedex.cmp.m3_base.db.object.ConversationInfo;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.ui.UnreadMemberListActivity;
import com.rentedex.cmp.ui.UnreadMemberListFragment;
import com.rentedex.cmp.ui.main.PadMainActivity;
import com.rentedex.cmp.ui.main.conversation.dao.Rongtest;
import com.rentedex.cmp.ui.main.conversation.utile.ConversationRealmUtile;
import com.rentedex.rongyun.action.CollectClickAction;
import com.rentedex.rongyun.action.CombineForwardClickAction;
import com.rentedex.rongyun.action.DeleteClickAction;
import com.rentedex.rongyun.action.ItemByItemForwardClickAction;
import com.rentedex.rongyun.action.TransferOpinionClickAction;
import com.rentedex.rongyun.activity.ContactForwardActivity;
import com.rentedex.rongyun.activity.ConversationHolder;
import com.rentedex.rongyun.apdapter.CMPMessageAdapter;
import com.rentedex.rongyun.apdapter.CMPMoreClickAdapter;
import com.rentedex.rongyun.event.CMPQuickProcessAppearEvent;
import com.rentedex.rongyun.event.CMPReeditEvent;
import com.rentedex.rongyun.event.CMPRefreshEvent;
import com.rentedex.rongyun.event.CMPReplyEvent;
import com.rentedex.rongyun.message.RecallEditMessage;
import com.rentedex.rongyun.utile.MarkTextBitmapUtil;
import com.rentedex.rongyun.utile.RongUtile;
import com.rentedex.rongyun.widget.CMPOptionPopupDialog;

import io.realm.Realm;
import io.rong.common.RLog;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.manager.AudioPlayManager;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.message.CMPReferenceMessage;
import io.rong.imkit.message.QuoteMessage;
import io.rong.imkit.message.VideoMessage;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.RongOnLineOpenFileUtil;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.MediaMessageContent;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义会话页面
 */
public class RongConversationFragment extends ConversationFragment {

    private static final String TAG = "RongConversationFragmen";

    /**
     * Index just past the last visible row, recomputed on each scroll callback as firstVisibleItem
     * + visibleItemCount; it stays -1 until the list first reports a scroll.
     */
    private int lastVisibleItemIndex = -1;
    /**
     * Latest scroll state from the listener; it starts idle, so a quick-process event that arrives
     * before any scroll still counts as idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Wall-clock time the view was built; the quick-process handler only acts within 3000 ms of
     * it.
     */
    private long createViewTime = -1;
    /**
     * True from onCreateView or onResume until onPause.
     */
    private boolean isShow = false;//RongConversationFragment的会话页面是否已经显示
    /**
     * Holds only the newest deferred request: a second one arriving while hidden overwrites the
     * first, and onResume replays it once and clears it.
     */
    Event.ReadReceiptRequestEvent pendingReceiptEvent;//触发的已读回执事件


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below works on the view built here and on mList, so it must follow the base
        // call.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.liactive_bgc_no_black));
        // A watermark drawable is built over the same color; when it comes back null the message
        // list falls back to the plain color, so the list always gets one of the two.
        Drawable background = MarkTextBitmapUtil.getMarkTextBitmapDrawable(getContext(), getResources().getColor(R.color.liactive_bgc_no_black));
        if (background != null) {
            View messageList = view.findViewById(io.rong.imkit.R.id.rc_layout_msg_list);
            messageList.setBackground(background);
        } else {
            View messageList = view.findViewById(io.rong.imkit.R.id.rc_layout_msg_list);
            messageList.setBackgroundColor(getResources().getColor(R.color.liactive_bgc_no_black));
        }
        isShow = true;
        // Replaces the extension's private more-panel adapter; see modifyMoreClickAdapter.
        modifyMoreClickAdapter();

        // This listener feeds lastVisibleItemIndex and scrollState, which the
        // CMPQuickProcessAppearEvent handler reads.
        mList.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                RongConversationFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastVisibleItemIndex = firstVisibleItem + visibleItemCount;
            }
        });

        // Stamped last, so the 3000 ms window in the quick-process handler starts once the view is
        // fully set up.
        createViewTime = System.currentTimeMillis();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShow = true;
        if (pendingReceiptEvent != null) {
            // Calls the base handler directly, bypassing this class's override, so the replayed
            // event is processed rather than deferred again; clearing the field makes the replay
            // happen once.
            super.onEventMainThread(pendingReceiptEvent);
            pendingReceiptEvent = null;
        }

    }

    /**
     * 反射修改moreClickAdapter，更换CMPMoreClickAdapter
     */
    private void modifyMoreClickAdapter() {
        Field moreClickAdapterField = null;
        try {
            // The lookup is by name, so it only succeeds while RongExtension declares a field
            // named moreClickAdapter.
            moreClickAdapterField = RongExtension.class.getDeclaredField("moreClickAdapter");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // setAccessible allows writing the private field; the new CMPMoreClickAdapter is set on
        // this fragment's mRongExtension instance only.
        moreClickAdapterField.setAccessible(true);
        try {
            moreClickAdapterField.set(mRongExtension, new CMPMoreClickAdapter());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean showMoreClickItem() {
        /**
         * 只有V8.0及以上版本才显示更多菜单
         */
        return ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0);
    }

    @Override
    public List<IClickActions> getMoreClickActions() {
        // A new list is built on each call, so the doc permission check is re-evaluated each time;
        // the actions are added in a fixed order, with collect placed between transfer and delete
        // only when the permission is present.
        List<IClickActions> clickActionsList = new ArrayList<>();
        /**
         * 逐条转发
         */
        clickActionsList.add(new ItemByItemForwardClickAction());
        /**
         * 合并转发
         */
        clickActionsList.add(new CombineForwardClickAction());
        /**
         * 转发到协同
         */
        clickActionsList.add(new TransferOpinionClickAction());

        /**
         * 收藏
         */
        if (ServerAppInfoManager.hasPermissionsByAppKey("doc")) {//当前登陆用户有文档权限才显示
            clickActionsList.add(new CollectClickAction());
        }

        /**
         * 删除
         */
        clickActionsList.add(new DeleteClickAction());

        return clickActionsList;
    }

    @Override
    public Intent getSelectIntentForForward() {

        // Forward targets are chosen in ContactForwardActivity.
        return new Intent(getContext(), ContactForwardActivity.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 104 is consumed here whatever the resultCode, so a cancelled result also resets
        // the more-action state, and super never sees this request.
        if (requestCode == 104) {//转发消息后 清空选中的消息
            resetMoreActionState();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With isShow false, read receipt requests received while paused wait in
        // pendingReceiptEvent.
        isShow = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Static flag on ConversationHolder; when set, the conversation is neither looked up nor
        // saved on destroy.
        if (ConversationHolder.isOutGroup) {
            return;
        }
        // The lookup is asynchronous, so the callback can run after the fragment is destroyed; it
        // uses only the conversation passed to it, not any views.
        RongIMClient.getInstance().getConversation(mConversationType, mTargetId, new RongIMClient.ResultCallback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                if (conversation != null) {
                    // A new Realm instance is opened inside the callback and closed in finally
                    // even when the query throws; exceptions are swallowed, so a failed save
                    // leaves no trace.
                    Realm instance = Realm.getInstance(ConversationRealmUtile.getConversationRealmConfiguration());
                    try {
                        ConversationInfo info = instance.where(ConversationInfo.class)
                                .equalTo("cId", conversation.getTargetId())
                                .findFirst();
                        // Only a conversation already stored with a matching cId and marked
                        // visible is saved; a missing or hidden row is left untouched.
                        if (info != null) {
                            if (info.isIsvisible()) {
                                Rongtest.saveRongMessage(conversation);
                            }
                        }
                    } catch (Exception e) {

                    } finally {
                        if (instance != null && !instance.isClosed()) {
                            instance.close();
                        }
                    }

                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /**
     * 消息已读回执通知
     *
     * @param event
     */
    @Override
    public void onEventMainThread(Event.ReadReceiptRequestEvent event) {
        if (isShow) {//在会话页面触发的已读回执才需要刷新回执列表
            // Handling a request now also drops any stale pending one, so onResume won't replay an
            // older event.
            super.onEventMainThread(event);
            pendingReceiptEvent = null;
        } else {
            // Replaces any earlier pending event; only the newest request survives until onResume.
            pendingReceiptEvent = event;
        }

    }

    /**
     * 自定义事件，用新的消息内容刷新列表中对应的消息
     *
     * @param event
     */
    public void onEventMainThread(CMPRefreshEvent event) {
        Message message = event.getMessage();
        // findPosition looks up by local message id; a negative result means the message isn't in
        // the loaded list and the event is ignored.
        int position = mListAdapter.findPosition(message.getMessageId());
        if (position >= 0) {
            UIMessage uiMessage = mListAdapter.getItem(position);
            // Only the model is swapped; nothing here redraws the row, so the change shows the
            // next time the adapter binds that position.
            uiMessage.setMessage(message);
        }
    }

    /**
     * 图片选择
     *
     * @param imageList
     * @param selectOriginImg
     */
    @Override
    public void onImageResult(LinkedHashMap<String, Integer> imageList, boolean selectOriginImg) {
        // The fire status is read once up front, so every image in this batch is sent with the
        // same value.
        boolean fireStatus = this.mRongExtension.isFireStatus();
        // A LinkedHashMap iterates in insertion order, so items go out in the order they were
        // picked; the value is a type code where 1 sends an image, 3 sends a video, and 0 or any
        // other value is skipped.
        Iterator<Map.Entry<String, Integer>> iterator = imageList.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            int fileType = entry.getValue();
            String path = entry.getKey();
            Message message;
            switch (fileType) {
                case 0:
                default:
                    break;
                case 1:
                    // Each image is sent on its own as a one-element list; selectOriginImg, the
                    // fire status and 30L are passed to sendImages unchanged.
                    SendImageManager.getInstance().sendImages(this.getConversationType(), this.getTargetId(), Collections.singletonList(Uri.parse(path)), selectOriginImg, fireStatus, 30L);
                    // Typing status is sent only in private chats, once per image.
                    if (this.getConversationType().equals(Conversation.ConversationType.PRIVATE)) {
                        RongIMClient.getInstance().sendTypingStatus(this.getConversationType(), this.getTargetId(), "RC:ImgMsg");
                    }
                    break;
                case 3:
                    Uri videoUri = Uri.parse(path);
                    // The duration comes from VideoUtil reading the file at the parsed URI before
                    // the message is built; case 3 is the last case, so no break is needed.
                    VideoMessage videoMessage = VideoMessage.obtain(videoUri, VideoUtil.getVideoInfo(videoUri).duration);
                    message = Message.obtain(this.getTargetId(), this.getConversationType(), videoMessage);
                    // Sent with null push content and a null callback, so this method never learns
                    // whether the send failed.
                    RongIM.getInstance().sendMediaMessage(message, null, null, (IRongCallback.ISendMediaMessageCallback) null);
            }
        }

    }

    /**
     * 重新发送消息
     *
     * @param message
     */
    @Override
    public void onResendItemClick(Message message) {
        // ImageMessage is tested before MediaMessageContent so images never reach the generic
        // media branch.
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) message.getContent();
            // A present, non-file remote URI resends through sendMessage; a null or file remote
            // URI goes through sendImageMessage instead.
            if (imageMessage.getRemoteUri() != null && !imageMessage.getRemoteUri().toString().startsWith("file")) {
                RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMediaMessageCallback) null);
            } else {
                RongIM.getInstance().sendImageMessage(message, null, null, (RongIMClient.SendImageMessageCallback) null);
            }
        } else if (message.getContent() instanceof LocationMessage) {
            RongIM.getInstance().sendLocationMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
        } else if (message.getContent() instanceof MediaMessageContent) {
            MediaMessageContent mediaMessageContent = (MediaMessageContent) message.getContent();
            // The same split applies to other media: an existing media URL uses sendMessage, a
            // null one uses sendMediaMessage.
            if (mediaMessageContent.getMediaUrl() != null) {
                RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMediaMessageCallback) null);
            } else {
                RongIM.getInstance().sendMediaMessage(message, null, null, (IRongCallback.ISendMediaMessageCallback) null);
            }
        } else {
            //重发被敏感词拦截时提示
            RongIM.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {
                }

                @Override
                public void onSuccess(Message message) {
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    // Only a sensitive-word block is surfaced, matched by comparing error values;
                    // every other error passes silently.
                    if (RongIMClient.ErrorCode.RC_MSG_BLOCKED_SENSITIVE_WORD.getValue() == errorCode.getValue()) {
                        ToastCommonUtil.showToast(getContext().getString(com.rentedex.cmp.R.string.rc_intercept_word));
                    }
                }
            });

        }
    }

    /**
     * 收到撤回消息事件
     */
    @Override
    public void onEventMainThread(final Event.MessageRecallEvent event) {
        RLog.d(TAG, "MessageRecallEvent");

        // A failed recall only shows a toast and leaves the row unchanged.
        if (event.isRecallSuccess()) {
            RecallNotificationMessage message = event.getRecallNotificationMessage();
            // -1 means the message isn't in the loaded list, so nothing else happens.
            int position = mListAdapter.findPosition(event.getMessageId());
            if (position != -1) {
                UIMessage item = mListAdapter.getItem(position);
                // checkReferMessage gets the recalled message's UId before its content is
                // replaced; voice playback stops and file downloads are cancelled, with the file
                // removed through RongOnLineOpenFileUtil.
                checkReferMessage(item.getUId());
                if (item.getMessage().getContent() instanceof VoiceMessage) {
                    AudioPlayManager.getInstance().stopPlay();
                }
                if (item.getMessage().getContent() instanceof FileMessage) {
                    RongIM.getInstance().cancelDownloadMediaMessage(item.getMessage(), null);
                    RongOnLineOpenFileUtil.removeFileByReCall(((FileMessage) item.getMessage().getContent()
                    ), item);
                }
                // Only the current user's own quote, text or reference messages become a
                // RecallEditMessage that keeps the original text; anyone else's message, or other
                // content, falls to the last branch.
                if (item.getMessage().getContent() instanceof QuoteMessage &&
                        RongIM.getInstance().getCurrentUserId().equals(item.getMessage().getSenderUserId())) {
                    QuoteMessage quoteMessage = (QuoteMessage) item.getMessage().getContent();
                    RecallEditMessage recallEditMessage = new RecallEditMessage(message.getOperatorId(), message.getRecallTime(), message.getOriginalObjectName
                            (), quoteMessage.getContent());
                    // time is the local recall moment in milliseconds, as a string;
                    // dealRecallMessage parses it back to enforce its 60-second window.
                    String time = String.valueOf(System.currentTimeMillis());
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("time", time);
                        extra.put("content", quoteMessage.getContent());
                        extra.put("type", "QuoteMessage");
                        extra.put("extra", quoteMessage.getExtra());
                        String messageExtra = quoteMessage.getExtra();
                        if(!TextUtils.isEmpty(messageExtra)){
                            try {
                                // The message extra is parsed into a Map only to lift its
                                // mentionedInfo string; a parse failure or a non-string value
                                // throws and is swallowed, so mentionedInfo is left out.
                                Map map = GsonUtil.fromJson(messageExtra, Map.class);
                                if (map != null) {
                                    extra.put("mentionedInfo", (String) map.get("mentionedInfo"));
                                }
                            } catch (Exception e) {

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The same JSON string is attached to the new in-memory content and stored on
                    // the message by id; the store result is ignored.
                    recallEditMessage.setmExtra(extra.toString());
                    item.setContent(recallEditMessage);
                    RongIM.getInstance().setMessageExtra(event.getMessageId(), extra.toString(), new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {

                        }
                    });
                } else if (item.getMessage().getContent() instanceof TextMessage &&
                        RongIM.getInstance().getCurrentUserId().equals(item.getMessage().getSenderUserId())) {//文本消息
                    // Same steps as the quote branch, except the original extra is not nested
                    // under its own key.
                    TextMessage textMessage = (TextMessage) item.getMessage().getContent();
                    RecallEditMessage recallEditMessage = new RecallEditMessage(message.getOperatorId(), message.getRecallTime(), message.getOriginalObjectName
                            (), textMessage.getContent());
                    String time = String.valueOf(System.currentTimeMillis());
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("time", time);
                        extra.put("content", textMessage.getContent());
                        extra.put("type", "TextMessage");
                        String messageExtra = textMessage.getExtra();
                        if(!TextUtils.isEmpty(messageExtra)){
                            try {
                                Map map =GsonUtil.fromJson(messageExtra, Map.class);
                                if(map!=null)
                                extra.put("mentionedInfo",(String)map.get("mentionedInfo"));
                            } catch (Exception e) {

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    recallEditMessage.setmExtra(extra.toString());
                    item.setContent(recallEditMessage);
                    RongIM.getInstance().setMessageExtra(event.getMessageId(), extra.toString(), new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {

                        }
                    });
                } else if (item.getMessage().getContent() instanceof CMPReferenceMessage &&
                        RongIM.getInstance().getCurrentUserId().equals(item.getMessage().getSenderUserId())) {
                    // Reference messages keep the edited send text plus objName and referMsgUId,
                    // so the reference target survives in the stored extra.
                    CMPReferenceMessage cmpReferenceMessage = (CMPReferenceMessage) item.getMessage().getContent();
                    RecallEditMessage recallEditMessage = new RecallEditMessage(message.getOperatorId(), message.getRecallTime(), message.getOriginalObjectName
                            (), cmpReferenceMessage.getEditSendText());
                    String time = String.valueOf(System.currentTimeMillis());
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("time", time);
                        extra.put("content", cmpReferenceMessage.getEditSendText());
                        extra.put("type", "CMPReferenceMessage");
                        extra.put("extra", cmpReferenceMessage.getExtra());
                        extra.put("objName", cmpReferenceMessage.getObjName());
                        extra.put("referMsgUId", cmpReferenceMessage.getReferMsgUId());
                        String messageExtra = cmpReferenceMessage.getExtra();
                        if(!TextUtils.isEmpty(messageExtra)){
                            try {
                                Map map =GsonUtil.fromJson(messageExtra, Map.class);
                                if(map!=null)
                                extra.put("mentionedInfo",(String)map.get("mentionedInfo"));
                            } catch (Exception e) {

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    recallEditMessage.setmExtra(extra.toString());
                    item.setContent(recallEditMessage);
                    RongIM.getInstance().setMessageExtra(event.getMessageId(), extra.toString(), new RongIMClient.ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean aBoolean) {

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {

                        }
                    });
                } else {
                    // For all other cases the row shows the plain recall notice, with
                    // recallActionTime zeroed first.
                    message.setRecallActionTime(0);
                    item.setContent(message);
                }
                // Redraw happens only for an on-screen row: the adapter position is mapped to a
                // list position and compared with the visible range, and off-screen rows pick up
                // the new content when they are next bound.
                int firstPos = mList.getFirstVisiblePosition();
                int lastPos = mList.getLastVisiblePosition();
                int positionInListView = getPositionInListView(position);
                if (positionInListView < firstPos || positionInListView > lastPos) {
                    return;
                }
                View view = getListViewChildAt(position);
                // getView with the existing child rebinds that one row in place instead of
                // refreshing the whole list.
                mListAdapter.getView(position, view, mList);
            }
        } else {
            ToastCommonUtil.showToast(getResources().getString(io.rong.imkit.R.string.rc_recall_failed));
        }
    }

    /**
     * 收到远程撤回消息事件
     */
    @Override
    public void onEventMainThread(final Event.RemoteMessageRecallEvent event) {
        RLog.d(TAG, "RemoteMessageRecallEvent");

        // An option popup open for this message id is dismissed, because its message is being
        // recalled.
        if (CMPOptionPopupDialog.isShowingWithMessageId(String.valueOf(event.getMessageId()))) {
            CMPOptionPopupDialog.dismissDialog();
        }

        int position = mListAdapter.findPosition(event.getMessageId());
        // The visible range is read before the list is changed.
        int firstPos = mList.getFirstVisiblePosition();
        int lastPos = mList.getLastVisiblePosition();
        if (position >= 0) {
            // Without a recall notice the row is removed outright and the whole list is refreshed.
            if (event.getRecallNotificationMessage() == null) {
                mListAdapter.remove(position);
                mListAdapter.notifyDataSetChanged();
                return;
            }
            UIMessage item = mListAdapter.getItem(position);
            checkReferMessage(item.getUId());

            if (item.getMessage().getContent() instanceof VoiceMessage || item.getMessage().getContent() instanceof HQVoiceMessage) {
                AudioPlayManager.getInstance().stopPlay();
            }

            if (item.getMessage().getContent() instanceof FileMessage) {
                RongIM.getInstance().cancelDownloadMediaMessage(item.getMessage(), null);
            }
            // A row already turned into a RecallEditMessage by a local recall keeps that content
            // instead of the remote notice; the steps above have still run for it.
            if (item.getMessage().getContent() instanceof RecallEditMessage) {
                return;
            }
            item.setContent(event.getRecallNotificationMessage());
            // Same visibility check and in-place rebind as the local recall handler.
            int positionInListView = getPositionInListView(position);
            if (positionInListView < firstPos || positionInListView > lastPos) {
                return;
            }
            View view = getListViewChildAt(position);
            mListAdapter.getView(position, view, mList);
        }

    }

    /**
     * 重新编辑撤回的消息
     *
     * @param event
     */
    public void onEventMainThread(CMPReeditEvent event) {
        String reeditText = event.getReeditText();
        EditText editText = mRongExtension.getInputEditText();
        // A space is appended and the cursor placed after it: reedit text "hi" gives "hi " with
        // selection 3.
        editText.setText(reeditText + " ");
        editText.setSelection(reeditText.length() + 1);
        editText.requestFocus();
        // reSendQuote receives the extra carried by the event, after the text has been set.
        mRongExtension.reSendQuote(event.getmExtra());
        if (getActivity() != null) {
            // The keyboard is requested only while the fragment is attached to an activity.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(editText, 0);
            }
        }
    }

    /**
     * 快捷菜单出现时，页面刚创建且列表静止，则将列表定位到最后可见的一项
     *
     * @param event
     */
    public void onEventMainThread(CMPQuickProcessAppearEvent event) {
        // Acts only if a scroll has been reported (index above 0), the list is idle and the view
        // is under 3000 ms old. Example: first visible 10 with 5 visible gives 15, so selection
        // goes to 14, the last visible row. Posting runs the jump later on the handler's queue.
        if (lastVisibleItemIndex > 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && System.currentTimeMillis() - createViewTime < 3000) {
            getHandler().post(() -> mList.setSelection(lastVisibleItemIndex - 1));
        }

    }

    public void onEventMainThread(CMPReplyEvent event) {
        Message message = event.getMessage();
        // Only text messages are handled; a null message or any other content is ignored.
        if (message != null && message.getContent() instanceof TextMessage) {
            TextMessage textMessage = (TextMessage) message.getContent();
            if (getActivity() != null) {
                // Runs on the UI thread because it edits the input view.
                getActivity().runOnUiThread(()->{
                    EditText editText = mRongExtension.getInputEditText();
                    StringBuilder builder = new StringBuilder();
                    // The text is built as the first escaped character, the sender name if known,
                    // a colon, the original text, the second escaped character, then a dashed
                    // separator line on its own line.
                    builder.append("\u3010");
                    UserInfo userInfo = RongUtile.getUserInfo(message.getSenderUserId());
                    if (userInfo != null) {
                        builder.append(userInfo.getName());
                    }
                    builder.append(":");
                    builder.append(textMessage.getContent());
                    builder.append("\u3011");
                    builder.append("\n- - - - - - - - - - - - - - -\n");
                    // In a group with a known sender an @ ends the text, so the mention added
                    // below follows it.
                    if (getConversationType() == Conversation.ConversationType.GROUP && userInfo != null) {
                        builder.append("@");
                    }
                    String s = builder.toString();
                    editText.setText(s);
                    editText.setSelection(s.length());
                    if (getConversationType() == Conversation.ConversationType.GROUP && userInfo != null) {
                        // mentionMember is called after the text and cursor are set; ": " is then
                        // appended and the cursor moved to the end again.
                        RongMentionManager.getInstance().mentionMember(userInfo);
                        editText.getEditableText().append(": ");
                        editText.setSelection(editText.getText().length());
                    }
                    editText.requestFocus();
                    // The keyboard is shown 100 ms later on the main looper, after focus has been
                    // requested.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(()->{
                        InputMethodManager service = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (service != null) {
                            service.showSoftInput(editText, 0);
                        }
                    },100);
                });

            }
        }


    }

    @Override
    protected void dealRecallMessage(UIMessage uiMessage) {

        // With no extra there is nothing to restore from, so the row keeps its current content.
        if (TextUtils.isEmpty(uiMessage.getExtra())) {
            return;
        }
        try {
            JSONObject object = new JSONObject(uiMessage.getExtra());
            // Elapsed time since the stored time. A missing time makes optString return an empty
            // string, Long.valueOf throws, and the catch leaves the row unchanged. Example: stored
            // 30000 ms ago gives 30000, under 60000, so the edit content is restored.
            long time = System.currentTimeMillis() - Long.valueOf(object.optString("time"));
            if (time > 60 * 1000)//撤回消息超过60秒
            {
                return;
            }
            // The cast expects the current content to be a RecallNotificationMessage; any other
            // type throws into the catch.
            RecallNotificationMessage message =
                    (RecallNotificationMessage) uiMessage.getMessage().getContent();
            uiMessage.setContent(new RecallEditMessage(message.getOperatorId(), message.getRecallTime(), message.getOriginalObjectName
                    (), object.optString("content")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public MessageListAdapter onResolveAdapter(Context context) {
        // The message list adapter for this screen is a CMPMessageAdapter.
        return new CMPMessageAdapter(context);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Each intent started for a result through this overload carries its request code under
        // cmpLifecycleRequestCode; the caller's intent object itself is modified.
        intent.putExtra("cmpLifecycleRequestCode", requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public void onSendToggleClick(View v, String text, String extra) {
        // This overload always sends the typed text as a QuoteMessage, with no reply target.
        QuoteMessage quoteMessage = QuoteMessage.obtain(text, null);
        // onSendButtonClick returns the pending mention data; when present, its content is moved
        // into the extra JSON under mentionedInfo and cleared on the MentionedInfo before it is
        // attached.
        MentionedInfo info = RongMentionManager.getInstance().onSendButtonClick();
        if (info != null) {
            String mentionedContent = info.getMentionedContent();
            // An empty extra starts a fresh map, while a non-empty one is parsed with GsonUtil, so
            // its other keys are kept beside mentionedInfo.
            Map map = TextUtils.isEmpty(extra) ? new HashMap() : GsonUtil.fromJson(extra,Map.class);
            map.put("mentionedInfo",mentionedContent);
            quoteMessage.setExtra(new Gson().toJson(map));
            info.setMentionedContent(null);
            quoteMessage.setMentionedInfo(info);
        } else {
            quoteMessage.setExtra(extra);
        }
        com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
        Message sendQuoteMessage = Message.obtain(mTargetId,mConversationType, quoteMessage);
        // The second argument is the push text: the burn string when the fire status is on,
        // otherwise user name, colon and the typed text.
        RongIM.getInstance().sendMessage(sendQuoteMessage, mRongExtension.isFireStatus() ?
                getContext().getString(com.rentedex.cmp.R.string.rc_message_content_burn) :
                userInfo.getUserName() + ":" + text, null, (IRongCallback.ISendMessageCallback) null);
    }

    @Override
    public void onSendToggleClick(View v, String text, String extra, Message repliedMsg) {
        MessageContent mContent = repliedMsg.getContent();
        // By operator precedence this reads as (neither text nor quote) or server version above
        // V_8_3, which builds a CMPReferenceMessage; otherwise a replied text or quote on an older
        // server goes out as a plain QuoteMessage through the three-argument overload, without
        // repliedMsg.
        if (!(mContent instanceof TextMessage) && !(mContent instanceof QuoteMessage) ||
                ServerInfoManager.getServerInfo().getServerVersion().compareTo(ServerInfoManager.VERSION.V_8_3) > 0) {
            // The reference holds the replied sender id, the replied UId as a string and the
            // replied content, with the new text set through buildSendText.
            CMPReferenceMessage cmpReferenceMessage = CMPReferenceMessage.obtainMessage(repliedMsg.getSenderUserId(),
                    String.valueOf(repliedMsg.getUId()), mContent).buildSendText(text);

            // Mention handling and push text match the three-argument overload.
            MentionedInfo info = RongMentionManager.getInstance().onSendButtonClick();
            if (info != null) {
                String mentionedContent = info.getMentionedContent();
                Map map = TextUtils.isEmpty(extra) ? new HashMap() : GsonUtil.fromJson(extra,Map.class);
                map.put("mentionedInfo",mentionedContent);
                cmpReferenceMessage.setExtra(new Gson().toJson(map));
                info.setMentionedContent(null);
                cmpReferenceMessage.setMentionedInfo(info);
            } else {
                cmpReferenceMessage.setExtra(extra);
            }
            com.rentedex.cmp.m3_base.db.manager.userinfo.entity.UserInfo userInfo = CMPUserInfoManager.getUserInfo();
            Message sendQuoteMessage = Message.obtain(mTargetId, mConversationType, cmpReferenceMessage);
            RongIM.getInstance().sendMessage(sendQuoteMessage, mRongExtension.isFireStatus() ?
                    getContext().getString(com.rentedex.cmp.R.string.rc_message_content_burn) :
                    userInfo.getUserName() + ":" + text, null, (IRongCallback.ISendMessageCallback) null);
        } else {
            onSendToggleClick(v, text, extra);
        }
    }

    /**
     * 查看群消息的未读成员列表
     */
    @Override
    public void onReadReceiptStateClick(Message message, boolean isGroup) {
        if (isGroup) {//群
            // The static msgTime is set to this message's sent time before either page is opened.
            UnreadMemberListFragment.msgTime = message.getSentTime();
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            // On PadMainActivity the fragment is pushed onto its page stack; any other activity
            // starts UnreadMemberListActivity. Clicks outside groups do nothing.
            if (activity instanceof PadMainActivity) {
                ((PadMainActivity) activity).loadStackPage(new UnreadMemberListFragment(), false, false);
            } else {
                activity.startActivity(new Intent(activity, UnreadMemberListActivity.class));
            }
        }
    }
}
