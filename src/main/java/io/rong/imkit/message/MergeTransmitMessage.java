/*
 * Holds a forwarded bundle of chat records as a title, content, a chat content id and extra data,
 * plus the sender's UserInfo inherited from MessageContent. obtain builds an instance in memory.
 * encode and the byte-array constructor map it to and from a UTF-8 JSON object that keeps the user
 * info under the "user" key. writeToParcel and the Parcel constructor carry the same five values
 * in a fixed order.
 */
package io.rong.imkit.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "OA:MergeTransmitMsg",flag = MessageTag.ISCOUNTED)
public class MergeTransmitMessage extends MessageContent {

    private String title;
    private String content;
    private String chatContentId;
    private String extraData;

    public static MergeTransmitMessage obtain(String title, String content, String chatContentId, String extraData) {
        MergeTransmitMessage model = new MergeTransmitMessage();
        model.setTitle(title);
        model.setContent(content);
        model.setChatContentId(chatContentId);
        model.setExtraData(extraData);
        return model;
    }

    /**
     * Order must mirror writeToParcel: four strings, then the UserInfo through ParcelUtils.
     */
    public MergeTransmitMessage(Parcel in) {
        title = in.readString();
        content = in.readString();
        chatContentId = in.readString();
        extraData = in.readString();
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    public MergeTransmitMessage() {
    }

    /**
     * data must be non-null, since new String(null, ...) throws before any field is set.
     */
    public MergeTransmitMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            // Keys are copied in order, so if "user" is present but is not a JSON object,
            // getJSONObject throws after the four strings are set and only the user info is lost;
            // an unparsable string leaves every field null.
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("title")) {
                setTitle(jsonObject.optString("title"));
            }
            if (jsonObject.has("content")) {
                setContent(jsonObject.optString("content"));
            }
            if (jsonObject.has("chatContentId")) {
                setChatContentId(jsonObject.optString("chatContentId"));
            }
            if (jsonObject.has("extraData")) {
                setExtraData(jsonObject.optString("extraData"));
            }

            if (jsonObject.has("user")) {
                setUserInfo(parseJsonToUserInfo(jsonObject.getJSONObject("user")));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // Only null fields are omitted, so an empty string is written and reads back as an
            // empty string.
            if (getTitle() != null)
                jsonObj.put("title", getTitle());
            if (getContent() != null) {
                jsonObj.put("content", getContent());
            }
            if (getChatContentId() != null)
                jsonObj.put("chatContentId", getChatContentId());
            if (getExtraData() != null)
                jsonObj.put("extraData", getExtraData());
            // getJSONUserInfo comes from MessageContent; the byte-array constructor reads this
            // same "user" key back through parseJsonToUserInfo.
            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", getJSONUserInfo());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Serializes whatever was put before any JSONException; null is returned only when
            // UTF-8 is unavailable.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(chatContentId);
        dest.writeString(extraData);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getChatContentId() {
        return chatContentId;
    }

    public void setChatContentId(String chatContentId) {
        this.chatContentId = chatContentId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    public static final Creator<MergeTransmitMessage> CREATOR = new Creator<MergeTransmitMessage>() {

        @Override
        public MergeTransmitMessage createFromParcel(Parcel source) {
            return new MergeTransmitMessage(source);
        }

        @Override
        public MergeTransmitMessage[] newArray(int size) {
            return new MergeTransmitMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
