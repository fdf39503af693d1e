// Stand-in for the IM kit (RongCloud IMKit, the app's modified build): the chat page. It shows the
// conversation's history from the IM client in a MessageListAdapter (each row drawn by the renderer
// registered for its type), follows sent, received and recalled messages through the kit's event
// bus (commands, types that are not stored, get no row), sends from the input bar (with the
// burn-after-reading switch in a private chat), and has the multi-select "more" bar. The
// conversation comes from the hosting activity's rong://<package>/conversation/<type>?targetId=<id>
// data, or from the arguments "conversationType" (ConversationType) and "targetId".
package io.rong.imkit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rong.eventbus.EventBus;
import io.rong.imkit.R;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.manager.SendImageManager;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.utils.CMPGroupMemberUtil;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AutoRefreshListView;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.RecallNotificationMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConversationFragment extends Fragment implements RongExtension.IExtensionClickListener,
        MessageListAdapter.OnItemHandlerListener {
    /** The sent time of the newest message shown, kept for the date separators. */
    public static long mDateTime;
    private static final int REQUEST_PICK_MEDIA = 23;

    protected AutoRefreshListView mList;
    protected MessageListAdapter mListAdapter;
    protected RongExtension mRongExtension;
    protected Conversation.ConversationType mConversationType;
    protected String mTargetId;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.getSerializable("conversationType") != null) {
            mConversationType = (Conversation.ConversationType) args.getSerializable("conversationType");
            mTargetId = args.getString("targetId");
        } else if (getActivity() != null && getActivity().getIntent().getData() != null) {
            Uri uri = getActivity().getIntent().getData();
            for (Conversation.ConversationType type : Conversation.ConversationType.values()) {
                if (type.getName().equalsIgnoreCase(uri.getLastPathSegment())) {
                    mConversationType = type;
                }
            }
            mTargetId = uri.getQueryParameter("targetId");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_conversation, container, false);
        mList = view.findViewById(R.id.rc_list);
        mListAdapter = onResolveAdapter(getContext());
        mListAdapter.setOnItemHandlerListener(this);
        mList.setAdapter(mListAdapter);
        mRongExtension = view.findViewById(R.id.rc_extension);
        mRongExtension.setExtensionClickListener(this);
        // the burn-after-reading switch is offered in a private chat
        mRongExtension.findViewById(R.id.rc_fire_toggle).setVisibility(
                mConversationType == Conversation.ConversationType.PRIVATE ? View.VISIBLE : View.GONE);
        RongMentionManager.getInstance().createInstance(mRongExtension.getInputEditText());
        loadHistory();
        if (mConversationType == Conversation.ConversationType.GROUP) {
            // a group chat is shown under its group's name: the group info provider is asked for it
            RongUserInfoManager.getInstance().getGroupInfo(mTargetId);
            // the group's read positions (unread counts and the unread member list)
            CMPGroupMemberUtil.refreshData(mTargetId, ok -> handler.post(() -> mListAdapter.notifyDataSetChanged()));
        }
        return view;
    }

    private void loadHistory() {
        if (mConversationType == null || mTargetId == null) {
            return;
        }
        RongIMClient.getInstance().getLatestMessages(mConversationType, mTargetId, 50, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                mListAdapter.clear();
                if (messages != null) {
                    List<Message> oldestFirst = new ArrayList<>(messages);
                    Collections.reverse(oldestFirst);
                    for (Message message : oldestFirst) {
                        UIMessage uiMessage = UIMessage.obtain(copy(message));
                        if (message.getContent() instanceof RecallNotificationMessage) {
                            dealRecallMessage(uiMessage);
                        }
                        mListAdapter.add(uiMessage);
                        mDateTime = message.getSentTime();
                    }
                }
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
            }
        });
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (mConversationType == Conversation.ConversationType.GROUP) {
            CMPGroupMemberUtil.clearData();
        }
        super.onDestroy();
    }

    /** The page keeps its own copy of each message, as the SDK hands out a new object per read. */
    private static Message copy(Message message) {
        Parcel parcel = Parcel.obtain();
        try {
            message.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Message.CREATOR.createFromParcel(parcel);
        } catch (RuntimeException e) {
            return message;
        } finally {
            parcel.recycle();
        }
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public RongExtension getRongExtension() {
        return mRongExtension;
    }

    public Handler getHandler() {
        return handler;
    }

    public MessageListAdapter onResolveAdapter(Context context) {
        return new MessageListAdapter(context);
    }

    private boolean isMine(Message message) {
        return message.getConversationType() == mConversationType && mTargetId != null
                && mTargetId.equals(message.getTargetId());
    }

    /**
     * A message of this conversation was sent or updated by the kit: its row is added or refreshed.
     * A type that is not stored (a command) gets no row.
     */
    public void onEventMainThread(Message message) {
        MessageTag tag = message.getContent() == null ? null : message.getContent().getClass().getAnnotation(MessageTag.class);
        if (!isMine(message) || mListAdapter == null || tag != null && (tag.flag() & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        int position = mListAdapter.findPosition(message.getMessageId());
        if (position >= 0) {
            mListAdapter.getItem(position).setMessage(copy(message));
        } else {
            mListAdapter.add(UIMessage.obtain(copy(message)));
        }
        mDateTime = message.getSentTime();
        mListAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(Event.OnReceiveMessageEvent event) {
        onEventMainThread(event.getMessage());
    }

    public void onEventMainThread(Event.MessageRecallEvent event) {
        if (!event.isRecallSuccess() || mListAdapter == null) {
            return;
        }
        int position = mListAdapter.findPosition(event.getMessageId());
        if (position >= 0) {
            checkReferMessage(mListAdapter.getItem(position).getUId());
            mListAdapter.getItem(position).setContent(event.getRecallNotificationMessage());
            mListAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.RemoteMessageRecallEvent event) {
        if (mListAdapter == null) {
            return;
        }
        int position = mListAdapter.findPosition(event.getMessageId());
        if (position >= 0) {
            checkReferMessage(mListAdapter.getItem(position).getUId());
            mListAdapter.getItem(position).setContent(event.getRecallNotificationMessage());
            mListAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(Event.MessageDeleteEvent event) {
        if (mListAdapter == null) {
            return;
        }
        for (int id : event.getMessageIds()) {
            int position = mListAdapter.findPosition(id);
            if (position >= 0) {
                mListAdapter.remove(position);
            }
        }
        mListAdapter.notifyDataSetChanged();
    }

    /** A member asks whether I read a message of this conversation: the page confirms it for a message it shows. */
    public void onEventMainThread(Event.ReadReceiptRequestEvent event) {
        if (mListAdapter == null || event.getConversationType() != mConversationType || !event.getTargetId().equals(mTargetId)) {
            return;
        }
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            Message message = mListAdapter.getItem(i).getMessage();
            if (event.getMessageUId() != null && event.getMessageUId().equals(message.getUId())) {
                RongIMClient.getInstance().sendReadReceiptResponse(mConversationType, mTargetId, Collections.singletonList(message), null);
            }
        }
    }

    /** A recall notification read from history; the app may turn it into something else. */
    protected void dealRecallMessage(UIMessage uiMessage) {
    }

    /** The recalled message may be the one the input bar is replying to: the quote is dropped. */
    public void checkReferMessage(String uid) {
        mRongExtension.dropQuoteOf(uid);
    }

    public int getPositionInListView(int position) {
        return position + mList.getHeaderViewsCount();
    }

    public View getListViewChildAt(int position) {
        return mList.getChildAt(getPositionInListView(position) - mList.getFirstVisiblePosition());
    }

    @Override
    public void onSendToggleClick(View v, String text, String extra) {
        TextMessage content = TextMessage.obtain(text);
        content.setExtra(extra);
        RongIM.getInstance().sendMessage(Message.obtain(mTargetId, mConversationType, content), null, null,
                (IRongCallback.ISendMessageCallback) null);
    }

    @Override
    public void onSendToggleClick(View v, String text, String extra, Message repliedMsg) {
        onSendToggleClick(v, text, extra);
    }

    /** Opens the system picker for pictures and videos; the result comes to onActivityResult. */
    @Override
    public void onPluginToggleClick(View v) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK_MEDIA, null);
    }

    /**
     * Picked media are copied into the cache (the senders read files) and handed to onImageResult,
     * type 1 for pictures and 3 for videos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_MEDIA || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        List<Uri> picked = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                picked.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        LinkedHashMap<String, Integer> medias = new LinkedHashMap<>();
        File folder = new File(getContext().getCacheDir(), "picked");
        folder.mkdirs();
        for (Uri uri : picked) {
            String mime = getContext().getContentResolver().getType(uri);
            if (mime == null) {
                mime = java.net.URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
            }
            File file = new File(folder, System.nanoTime() + "-" + uri.getLastPathSegment());
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                Files.copy(in, file.toPath());
            } catch (Exception e) {
                continue;
            }
            medias.put("file://" + file.getAbsolutePath(), mime != null && mime.startsWith("video") ? 3 : 1);
        }
        onImageResult(medias, false);
    }

    /** Pictures (type 1) picked in the album are sent; other types are left to the app. */
    public void onImageResult(LinkedHashMap<String, Integer> selectedMedias, boolean origin) {
        List<Uri> images = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : selectedMedias.entrySet()) {
            if (entry.getValue() == 1) {
                images.add(Uri.parse(entry.getKey()));
            }
        }
        SendImageManager.getInstance().sendImages(mConversationType, mTargetId, images, origin, false, 0);
    }

    public void onResendItemClick(Message message) {
        RongIM.getInstance().sendMessage(message, null, null, (IRongCallback.ISendMessageCallback) null);
    }

    public void onReadReceiptStateClick(Message message, boolean isGroup) {
    }

    @Override
    public boolean onItemLongClick(UIMessage message) {
        return false;
    }

    @Override
    public void onWarningViewClick(Message message) {
        onResendItemClick(message);
    }

    @Override
    public void onReadReceiptStateClick(Message message) {
        onReadReceiptStateClick(message, message.getConversationType() == Conversation.ConversationType.GROUP);
    }

    /** Whether the message menu offers "more" (multi-select). */
    public boolean showMoreClickItem() {
        return true;
    }

    public List<IClickActions> getMoreClickActions() {
        return new ArrayList<>();
    }

    /** The picker that forwarding starts for a result (request code 104); none by default. */
    public Intent getSelectIntentForForward() {
        return null;
    }

    /** Multi-select: every row gets a check box, this one checked, and the "more" bar replaces the input. */
    public void showMoreActionLayout(UIMessage first) {
        first.setChecked(true);
        mListAdapter.setShowCheckbox(true);
        mListAdapter.notifyDataSetChanged();
        mRongExtension.showMoreActionLayout(getMoreClickActions(), this);
    }

    public List<Message> getCheckedMessages() {
        List<Message> messages = new ArrayList<>();
        for (UIMessage uiMessage : mListAdapter.getCheckedItems()) {
            messages.add(uiMessage.getMessage());
        }
        return messages;
    }

    /** Leaves multi-select: checks cleared, the input bar back. */
    public void resetMoreActionState() {
        for (int i = 0; i < mListAdapter.getCount(); i++) {
            mListAdapter.getItem(i).setChecked(false);
        }
        mListAdapter.setShowCheckbox(false);
        mListAdapter.notifyDataSetChanged();
        mRongExtension.hideMoreActionLayout();
    }
}
