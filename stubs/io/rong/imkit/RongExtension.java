// Stand-in for the IM kit (RongCloud IMKit): the chat input bar (text box, send button, the
// burn-after-reading switch that sets the fire status) and the place where the multi-select
// "more" bar is drawn, through its private moreClickAdapter.
package io.rong.imkit;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.actions.IMoreClickAdapter;
import io.rong.imkit.actions.MoreClickAdapter;
import io.rong.imlib.model.Message;

import java.util.List;

public class RongExtension extends LinearLayout {
    private IMoreClickAdapter moreClickAdapter = new MoreClickAdapter();
    private EditText editText;
    private View inputBar;
    private ViewGroup moreActionBar;
    private IExtensionClickListener extensionClickListener;
    private boolean fireStatus;
    private Message repliedMessage;
    private String quoteExtra;

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.rc_ext_extension_bar, this, true);
        editText = findViewById(R.id.rc_edit_text);
        inputBar = findViewById(R.id.rc_input_bar);
        moreActionBar = findViewById(R.id.rc_more_action_bar);
        findViewById(R.id.rc_plugin_toggle).setOnClickListener(v -> {
            if (extensionClickListener != null) {
                extensionClickListener.onPluginToggleClick(v);
            }
        });
        ((CompoundButton) findViewById(R.id.rc_fire_toggle)).setOnCheckedChangeListener((v, checked) -> fireStatus = checked);
        findViewById(R.id.rc_send_toggle).setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (TextUtils.isEmpty(text.trim()) || extensionClickListener == null) {
                return;
            }
            Message replied = repliedMessage;
            String extra = quoteExtra;
            repliedMessage = null;
            quoteExtra = null;
            if (replied != null) {
                extensionClickListener.onSendToggleClick(v, text, extra, replied);
            } else {
                extensionClickListener.onSendToggleClick(v, text, extra);
            }
            editText.setText("");
        });
    }

    public void setExtensionClickListener(IExtensionClickListener listener) {
        extensionClickListener = listener;
    }

    public EditText getInputEditText() {
        return editText;
    }

    public boolean isFireStatus() {
        return fireStatus;
    }

    /** The next send replies to this message, carrying the quote's JSON extra. */
    public void setQuote(Message message, String extra) {
        repliedMessage = message;
        quoteExtra = extra;
    }

    /**
     * Puts back the quote of a recalled message being edited again: the JSON kept at recall time
     * holds the quote's own extra and, for a reference, the quoted message's UId.
     */
    public void reSendQuote(String mExtra) {
        repliedMessage = null;
        quoteExtra = null;
        if (TextUtils.isEmpty(mExtra)) {
            return;
        }
        try {
            org.json.JSONObject json = new org.json.JSONObject(mExtra);
            quoteExtra = json.optString("extra", null);
            String uid = json.optString("referMsgUId", null);
            if (!TextUtils.isEmpty(uid)) {
                io.rong.imlib.RongIMClient.getInstance().getMessageByUid(uid, new io.rong.imlib.RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        repliedMessage = message;
                    }

                    @Override
                    public void onError(io.rong.imlib.RongIMClient.ErrorCode e) {
                    }
                });
            }
        } catch (org.json.JSONException e) {
            quoteExtra = null;
        }
    }

    /** Drops the quote when the message it replies to was recalled. */
    public void dropQuoteOf(String uid) {
        if (repliedMessage != null && uid != null && uid.equals(repliedMessage.getUId())) {
            repliedMessage = null;
            quoteExtra = null;
        }
    }

    public void showMoreActionLayout(List<IClickActions> actions, Fragment fragment) {
        inputBar.setVisibility(GONE);
        moreClickAdapter.bindView(moreActionBar, fragment, actions);
    }

    public void hideMoreActionLayout() {
        moreClickAdapter.hideMoreActionLayout();
        inputBar.setVisibility(VISIBLE);
    }

    public interface IExtensionClickListener {
        void onSendToggleClick(View v, String text, String extra);

        void onSendToggleClick(View v, String text, String extra, Message repliedMsg);

        /** The "+" button: pick pictures or videos to send. */
        void onPluginToggleClick(View v);
    }
}
