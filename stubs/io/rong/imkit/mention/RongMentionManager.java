// Stand-in for the IM kit (RongCloud IMKit): @-mentions typed in the chat input. mentionMember puts
// the member's name after the "@" just typed and remembers the member; the send button takes the
// members whose "@name" is still in the text.
package io.rong.imkit.mention;

import android.text.Editable;
import android.widget.EditText;

import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongMentionManager {
    private static final RongMentionManager INSTANCE = new RongMentionManager();
    private EditText editText;
    private final Map<String, String> mentioned = new LinkedHashMap<>();

    public static RongMentionManager getInstance() {
        return INSTANCE;
    }

    /** The input box of the chat page now showing. */
    public void createInstance(EditText editText) {
        this.editText = editText;
        mentioned.clear();
    }

    public void mentionMember(UserInfo userInfo) {
        if (userInfo == null || editText == null) {
            return;
        }
        Editable text = editText.getText();
        int at = editText.getSelectionStart();
        if (at < 0) {
            at = text.length();
        }
        text.insert(at, userInfo.getName() + " ");
        mentioned.put(userInfo.getUserId(), userInfo.getName());
    }

    public MentionedInfo onSendButtonClick() {
        if (editText == null || mentioned.isEmpty()) {
            return null;
        }
        String text = editText.getText().toString();
        List<String> ids = new ArrayList<>();
        JSONArray members = new JSONArray();
        for (Map.Entry<String, String> entry : mentioned.entrySet()) {
            if (text.contains("@" + entry.getValue())) {
                ids.add(entry.getKey());
                members.put(entry.getKey() + ":" + entry.getValue());
            }
        }
        mentioned.clear();
        // the mentioned content lists the members as "id:name"
        return ids.isEmpty() ? null : new MentionedInfo(MentionedInfo.MentionedType.PART, ids, members.toString());
    }
}
