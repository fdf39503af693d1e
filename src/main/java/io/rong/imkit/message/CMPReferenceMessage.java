/*
 * Wraps another message as a quote: it holds the quoted content object, its tag name, the quoted
 * message's UID and sender ID, plus the user's own reply text. encode nests the quoted message's
 * own JSON under referMsgObj. The byte[] constructor rebuilds the quoted content through
 * NativeClient from the stored tag name, so objName must be set for the quote to survive a round
 * trip. The Parcel constructor and writeToParcel carry the same fields in one fixed order. The
 * media getters and setters pass through to the quoted content when its tag is one of four media
 * types.
 */
package io.rong.imkit.message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.NativeClient;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * messageHandler ties this type to CMPReferenceMessageHandler, which hands encoding and decoding
 * on to the handler of the quoted content.
 */
@MessageTag(value = "RC:CMPReferenceMsg", messageHandler = CMPReferenceMessageHandler.class, flag = MessageTag.ISCOUNTED)
public class CMPReferenceMessage extends MediaMessageContent implements Parcelable {
    private static final String TAG = "ReferenceMessage";
    // 引用消息被引用的消息唯一id
    private String referMsgUId;
    // 引用消息内容
    private String content;
    private MessageContent referMsgObj;
    /**
     * Holds the tag value of the quoted content's class. It selects the decoder for referMsgObj
     * and the branches taken in the media accessors.
     */
    private String objName;
    private String extra;
    // 被引用消息的发送者 Id
    private String referMsgUserId;

    private CMPReferenceMessage() {
    }

    /**
     * objName is recorded only when the quoted class carries a MessageTag annotation. Otherwise it
     * stays null and the problem is only logged, and a later decode will then not rebuild the
     * quoted content.
     */
    private CMPReferenceMessage(String referMsgUserId, String referMsgUId, MessageContent message) {
        this.referMsgUserId = referMsgUserId;
        this.referMsgUId = referMsgUId;
        this.referMsgObj = message;

        if (message == null) {
            RLog.e(TAG, "MessageContent is null");
        } else {
            MessageTag annotation = null;
            try {
                annotation = message.getClass().getAnnotation(MessageTag.class);
            } catch (Throwable throwable) {
                RLog.e(TAG, "throwable:" + throwable.toString());
            }

            if (annotation == null) {
                RLog.e(TAG, "MessageTag is null");
            } else {
                objName = annotation.value();
            }
        }
    }


    /**
     * 创建引用消息内容。
     *
     * @param referMsgUserId 被引用消息的发送者 Id。
     * @param referMsgUid    被引用消息的uid。
     * @param message        被引用消息的对象。
     * @return {@link CMPReferenceMessage} 实例。
     */
    public static CMPReferenceMessage obtainMessage(String referMsgUserId, String referMsgUid, MessageContent message) {
        // Returns null instead of an instance when the sender ID or the quoted content is missing.
        // referMsgUid alone may be null.
        if (referMsgUserId == null || message == null) {
            return null;
        } else {
            return new CMPReferenceMessage(referMsgUserId, referMsgUid, message);
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        byte[] butf8 = null;

        try {
            // getUserId returns the quoted message's sender ID, not that of the user sending this
            // quote. Empty strings are left out just like null ones.
            if (!TextUtils.isEmpty(getUserId())) {
                jsonObj.put("referMsgUserId", getUserId());
            }
            if (!TextUtils.isEmpty(this.getReferMsgUId())) {
                jsonObj.put("referMsgUId", this.getReferMsgUId());
            }
            if (!TextUtils.isEmpty(getEditSendText())) {
                jsonObj.put("content", getEditSendText());
            }

            if (!TextUtils.isEmpty(getObjName())) {
                jsonObj.put("objName", getObjName());
            }

            // 针对不同类型消息做 media 消息处理，media 消息不要传下去。
            if (getReferenceContent() != null) {
                // The quoted content is encoded by its own encode method and then parsed back into
                // a JSONObject, so it nests as an object rather than as an escaped string.
                butf8 = getReferenceContent().encode();

                JSONObject objectRefer = new JSONObject(new String(butf8, "UTF-8"));
                // For media content, Android's JSONObject.put with a null value removes the key.
                // As a result, thumbUri and localPath are stripped from the nested copy.
                if (referMsgObj instanceof MediaMessageContent) {
                    objectRefer.put("thumbUri", null);
                    objectRefer.put("localPath", null);
                }
                jsonObj.putOpt("referMsgObj", objectRefer);
            }

            if (!TextUtils.isEmpty(getExtra())) {
                jsonObj.put("extra", getExtra());
            }

            if (getJSONUserInfo() != null) {
                jsonObj.putOpt("user", this.getJSONUserInfo());
            }

            if (getJsonMentionInfo() != null) {
                jsonObj.putOpt("mentionedInfo", this.getJsonMentionInfo());
            }
        } catch (JSONException e) {
            // An error here is only logged, and the keys already added are still turned into bytes
            // below.
            RLog.e(TAG, "encode JSONException", e);
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "encode UnsupportedEncodingException", e);
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "encode jsonObject UnsupportedEncodingException", e);
        }
        return null;
    }

    public CMPReferenceMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e(TAG, "UnsupportedEncodingException", e);
        }

        if (jsonStr == null) {
            RLog.e(TAG, "jsonStr is null");
        } else {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                if (jsonObj.has("referMsgUserId")) {
                    setUserId(jsonObj.getString("referMsgUserId"));
                }
                if (jsonObj.has("referMsgUId")) {
                    setReferMsgUId(jsonObj.getString("referMsgUId"));
                }

                if (jsonObj.has("content")) {
                    setEditSendText(jsonObj.getString("content"));
                }

                if (jsonObj.has("objName")) {
                    this.setObjName(jsonObj.getString("objName"));
                }

                // The quoted content is rebuilt only when objName is present, which is why objName
                // is read first. NativeClient turns the nested JSON back into the class registered
                // for that tag.
                if (jsonObj.has("referMsgObj") && !TextUtils.isEmpty(this.getObjName())) {
                    JSONObject content = (JSONObject) jsonObj.get("referMsgObj");

                    byte[] butf8 = content.toString().getBytes("UTF-8");
                    this.setContent(NativeClient.getInstance().newMessageContent(this.getObjName(), butf8));
                }

                if (jsonObj.has("extra")) {
                    this.setExtra(jsonObj.getString("extra"));
                }
                if (jsonObj.has("user")) {
                    setUserInfo(this.parseJsonToUserInfo(jsonObj.getJSONObject("user")));
                }
                if (jsonObj.has("mentionedInfo")) {
                    setMentionedInfo(this.parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
                }
            } catch (JSONException e) {
                RLog.e(TAG, "JSONException " + e.getMessage());
            } catch (UnsupportedEncodingException e) {
                RLog.e(TAG, "ReferenceMessage UnsupportedEncodingException", e);
            }
        }
    }

    public CMPReferenceMessage(Parcel in) {
        // The reads must follow writeToParcel's order exactly: sender ID, UID, reply text, tag
        // name, quoted content, extra, user info, then mention info.
        setUserId(ParcelUtils.readFromParcel(in));
        setReferMsgUId(ParcelUtils.readFromParcel(in));
        setEditSendText(ParcelUtils.readFromParcel(in));
        setObjName(ParcelUtils.readFromParcel(in));

        this.setContent(ParcelUtils.readFromParcel(in, MessageContent.class));

        this.setExtra(ParcelUtils.readFromParcel(in));

        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
        setMentionedInfo(ParcelUtils.readFromParcel(in, MentionedInfo.class));

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getUserId());
        ParcelUtils.writeToParcel(dest, getReferMsgUId());
        ParcelUtils.writeToParcel(dest, getEditSendText());
        ParcelUtils.writeToParcel(dest, getObjName());

        ParcelUtils.writeToParcel(dest, this.getReferenceContent());

        ParcelUtils.writeToParcel(dest, getExtra());

        ParcelUtils.writeToParcel(dest, getUserInfo());
        ParcelUtils.writeToParcel(dest, getMentionedInfo());
    }

    public static final Creator<CMPReferenceMessage> CREATOR = new Creator<CMPReferenceMessage>() {

        @Override
        public CMPReferenceMessage createFromParcel(Parcel source) {
            return new CMPReferenceMessage(source);
        }

        @Override
        public CMPReferenceMessage[] newArray(int size) {
            return new CMPReferenceMessage[size];
        }
    };

    /**
     * 获取引用的消息内容。
     *
     * @return 引用的消息内容。
     */
    public MessageContent getReferenceContent() {
        return referMsgObj;
    }

    /**
     * 设置引用的消息内容。
     *
     * @param message 需要引用的消息内容。
     */
    public void setContent(MessageContent message) {
        this.referMsgObj = message;
    }

    @Override
    public Uri getLocalPath() {
        // Only the four media tags read through to the quoted content, cast to
        // MediaMessageContent, and every other tag yields null. objName must be set, and it must
        // match the actual class of referMsgObj for the cast to hold.
        if (objName.equals("RC:FileMsg") || objName.equals("OA:VideoMsg") || objName.equals("RC:ImgMsg") || objName.equals("RC:GIFMsg")) {
            return ((MediaMessageContent) referMsgObj).getLocalPath();
        } else {
            return null;
        }
    }

    @Override
    public Uri getMediaUrl() {
        if (objName.equals("RC:FileMsg") || objName.equals("OA:VideoMsg") || objName.equals("RC:ImgMsg") || objName.equals("RC:GIFMsg")) {
            return ((MediaMessageContent) referMsgObj).getMediaUrl();
        } else {
            return null;
        }
    }

    @Override
    public void setMediaUrl(Uri mediaUrl) {
        // Uses the same four tags as getMediaUrl, but each branch casts to the concrete class so
        // that its own setter runs. Any other tag leaves the quoted content untouched.
        if (objName.equals("RC:FileMsg")) {
            ((FileMessage) referMsgObj).setMediaUrl(mediaUrl);
        } else if (objName.equals("OA:VideoMsg")) {
            ((VideoMessage) referMsgObj).setMediaUrl(mediaUrl);
        } else if (objName.equals("RC:ImgMsg")) {
            ((ImageMessage) referMsgObj).setMediaUrl(mediaUrl);
        } else if (objName.equals("RC:GIFMsg")) {
            ((GIFMessage) referMsgObj).setMediaUrl(mediaUrl);
        }
    }

    @Override
    public void setLocalPath(Uri localPath) {
        if (objName.equals("RC:FileMsg")) {
            ((FileMessage) referMsgObj).setLocalPath(localPath);
        } else if (objName.equals("OA:VideoMsg")) {
            ((VideoMessage) referMsgObj).setLocalPath(localPath);
        } else if (objName.equals("RC:ImgMsg")) {
            ((ImageMessage) referMsgObj).setLocalPath(localPath);
        } else if (objName.equals("RC:GIFMsg")) {
            ((GIFMessage) referMsgObj).setLocalPath(localPath);
        }
    }

    @Override
    public String getExtra() {
        return extra;
    }

    @Override
    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String getName() {
        // Only a quoted file has a name: for any other tag this returns null, and setName below
        // does nothing.
        if (objName.equals("RC:FileMsg")) {
            return ((FileMessage) referMsgObj).getName();
        } else {
            return null;
        }
    }

    @Override
    public void setName(String name) {
        if (objName.equals("RC:FileMsg")) {
            ((FileMessage) referMsgObj).setName(name);
        }
    }

    /**
     * @return 获取编辑的消息内容。
     */
    public String getEditSendText() {
        return content;
    }

    /**
     * 设置编辑的消息内容。
     *
     * @param content 编辑的消息内容。
     */
    public void setEditSendText(String content) {
        this.content = content;
    }

    public String getObjName() {
        return objName;
    }

    void setObjName(String objName) {
        this.objName = objName;
    }

    /**
     * 初始化 {@link CMPReferenceMessage} 携带的文本内容。
     *
     * @param content 引用消息携带的文本内容
     * @return 引用消息。
     */
    public CMPReferenceMessage buildSendText(String content) {
        // Sets the same reply text as setEditSendText but returns this, so it can be chained after
        // obtainMessage.
        this.content = content;
        return this;
    }

    public String getUserId() {
        return referMsgUserId;
    }

    public void setUserId(String referMsgUserId) {
        this.referMsgUserId = referMsgUserId;
    }

    /**
     * 获取引用的消息内容id。
     *
     * @return 引用的消息内容id。
     */
    public String getReferMsgUId() {
        return referMsgUId;
    }

    /**
     * 设置引用的消息内容的id。
     *
     * @param referMsgUId 引用的消息内容id。
     */
    public void setReferMsgUId(String referMsgUId) {
        this.referMsgUId = referMsgUId;
    }

    /**
     * Search covers only the reply text; words in the quoted content are not included.
     */
    public List<String> getSearchableWord() {
        List<String> wordList = new ArrayList<>();
        wordList.add(this.getEditSendText());
        return wordList;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
