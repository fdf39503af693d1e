/*
 * Carries a text message under its own tag with flag NONE, along with optional extra data, sender
 * info, mention info and burn-after-read settings. encode turns hexadecimal markers of the form
 * [/u…] in the text into the characters they name before writing the JSON. The byte[] constructor
 * reads the text back as it was sent. The Parcel constructor and writeToParcel copy the same six
 * values in one fixed order, storing the burn flag as an int.
 */
package io.rong.imkit.message;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value is what selects this class for incoming bytes, and MessageTag.NONE and
 * destructionFlag 0 set how the library treats this type.
 */
@MessageTag(value = "RC:CustomRemoteMsg", flag = MessageTag.NONE)
@DestructionTag(destructionFlag = 0)
public class ClearMsgRemoteTextMessage extends MessageContent {
    private static final String TAG = "ClearMsgTextMessage";
    private String content;
    protected String extra;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.getContent()))
                jsonObj.put("content", getEmotion(this.getContent()));
            if (!TextUtils.isEmpty(this.getExtra()))
                jsonObj.put("extra", this.getExtra());
            if (this.getJSONUserInfo() != null)
                jsonObj.putOpt("user", this.getJSONUserInfo());

            if (this.getJsonMentionInfo() != null)
                jsonObj.putOpt("mentionedInfo", this.getJsonMentionInfo());

            // The burn settings are written on every encode, even when they are false and zero,
            // while the other keys are left out when empty.
            jsonObj.put("isBurnAfterRead", this.isDestruct());
            jsonObj.put("burnDuration", this.getDestructTime());
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }
        return null;
    }

    /**
     * 将text中的unicode数据转换成表情。
     */
    private String getEmotion(String text) {
        // The hex digits of each match are parsed in base 16 and replaced by that code point.
        // Example: "hi [/u41]" gives 0x41 = 65, so the result is "hi A", and "[/u1F600]" gives
        // 128512, which becomes a surrogate pair. Text without markers comes back unchanged.
        String regex = "\\[/u([0-9A-Fa-f]+)\\]";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            int code = 0;
            if (matcher.group(1) != null) {
                // Hex digits that overflow int, and code points above U+10FFFF, keep the marker as
                // written.
                try {
                    code = Integer.parseInt(matcher.group(1), 16);
                } catch (NumberFormatException e) {
                    code = -1;
                }
            }
            // The replacement is quoted, so a "$" or "\" is taken as the character itself.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(Character.isValidCodePoint(code) ? String.valueOf(Character.toChars(code)) : matcher.group()));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    protected ClearMsgRemoteTextMessage() {

    }

    public ClearMsgRemoteTextMessage(byte[] data) {
        if (data == null) {
            RLog.e(TAG, "data is null ");
            return;
        }

        String jsonStr = null;

        try {
            // A payload of 40 KB (40960 bytes) or more is only logged and is still decoded.
            if (data.length >= 1024 * 40) {
                RLog.e(TAG, "ClearMsgTextMessage length is larger than 40KB, length :" + data.length);
            }
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException ", e);
        }

        if (jsonStr == null) {
            RLog.e(TAG, "jsonStr is null ");
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A key missing from the JSON leaves its field at the default. A JSON error stops
            // parsing at that key but keeps the fields already set.
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("extra")) {
                setExtra(jsonObj.optString("extra"));
            }
            if (jsonObj.has("user")) {
                this.setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            }
            if (jsonObj.has("mentionedInfo")) {
                this.setMentionedInfo(this.parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
            }

            if (jsonObj.has("isBurnAfterRead")) {
                this.setDestruct(jsonObj.getBoolean("isBurnAfterRead"));
            }

            if (jsonObj.has("burnDuration")) {
                this.setDestructTime(jsonObj.getLong("burnDuration"));
            }

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor exactly. The burn flag is written as 1 or 0
        // because it is read back with readIntFromParcel and compared to 1.
        ParcelUtils.writeToParcel(dest, getExtra());
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
        ParcelUtils.writeToParcel(dest, this.isDestruct()?1:0);
        ParcelUtils.writeToParcel(dest, this.getDestructTime());
    }

    public ClearMsgRemoteTextMessage(final Parcel in) {

        setExtra(ParcelUtils.readFromParcel(in));
        setContent(ParcelUtils.readFromParcel(in));
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));
        this.setDestruct(ParcelUtils.readIntFromParcel(in) == 1);
        this.setDestructTime(ParcelUtils.readLongFromParcel(in));

    }

    public static final Creator<ClearMsgRemoteTextMessage> CREATOR = new Creator<ClearMsgRemoteTextMessage>() {

        @Override
        public ClearMsgRemoteTextMessage createFromParcel(Parcel source) {
            return new ClearMsgRemoteTextMessage(source);
        }

        @Override
        public ClearMsgRemoteTextMessage[] newArray(int size) {
            return new ClearMsgRemoteTextMessage[size];
        }
    };

    @Override
    public String toString() {
        return "TextMessage{" +
                "content='" + content + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }

    /**
     * Sets only the text; extra, user info and the burn settings keep their defaults.
     */
    public ClearMsgRemoteTextMessage(String content) {
        setContent(content);
    }

    public String getContent() {
        return content;
    }

    /**
     * The search word is the raw stored text with its markers still in it, since getEmotion runs
     * only inside encode.
     */
    public List<String> getSearchableWord() {
        List<String> wordList = new ArrayList<>();
        wordList.add(this.content);
        return wordList;
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
