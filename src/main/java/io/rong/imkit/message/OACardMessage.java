/*
 * Represents a card message whose whole payload is one JSON object kept as the string messageCard,
 * with the typed fields derived from it by setDataFromMessageCard. On the wire the card is nested
 * as a JSON object under the "messageCard" key, and a Parcel carries only that string, so both
 * decode paths rebuild the derived fields from it. Setter changes to derived fields are not
 * written by encode or writeToParcel and are lost on a round trip. The same happens to the values
 * in content, getQuickPro, attitudes and attitudeHandleParams. The image URL is resolved against
 * the current server address each time the card is parsed.
 */
package io.rong.imkit.message;

import android.os.Parcel;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "OA:OACardMsg", flag = MessageTag.ISCOUNTED)
public class OACardMessage extends MessageContent {

    /**
     * Only the raw card string is parcelled, and deriving again here calls ServerInfoManager
     * again, so imageUrl takes the server address current at unparcel time.
     */
    public OACardMessage(Parcel in) {
        setMessageCard(in.readString());
        setDataFromMessageCard();
    }

    public OACardMessage(byte[] data) {
        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString of a nested object returns its JSON text, which setDataFromMessageCard
            // parses again; without the key, messageCard and every derived field stay unset, and
            // invalid data sets nothing.
            if (jsonObject.has("messageCard")) {
                setMessageCard(jsonObject.optString("messageCard"));
                setDataFromMessageCard();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // The stored string is parsed back into an object so it is nested as JSON rather than
            // as a quoted string; if it is not valid JSON the exception is caught and the result
            // encodes as {}.
            if (getMessageCard() != null) {
                jsonObj.put("messageCard", new JSONObject(getMessageCard()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageCard);
    }

    /**
     * 根据messagecard设置实体对象参数
     */
    private void setDataFromMessageCard() {
        // There is nothing to derive before messageCard is set, so all derived fields keep their
        // defaults, including mobileOpenEnable at -1.
        if (null == this.messageCard) return;
        // Keys are read in this order and the first JSONException stops the rest, so fields
        // already set are kept and later ones keep their previous values.
        try {
            JSONObject jsonObject = new JSONObject(this.messageCard);
            if (jsonObject.has("createDate")) {
                setCreateDate(jsonObject.optString("createDate"));
            }
            if (jsonObject.has("id")) {
                setId(jsonObject.optString("id"));
            }
            if (jsonObject.has("appId")) {
                setAppId(jsonObject.optString("appId"));
            }
            if (jsonObject.has("messageCategory")) {
                setMessageCategory(jsonObject.optString("messageCategory"));
            }
            if (jsonObject.has("messageContent")) {
                setMessageContent(jsonObject.optString("messageContent"));
            }
            if (jsonObject.has("mobileOpenEnable")) {
                // optInt gives 0 when the value cannot be read as a number; a missing key leaves
                // the field at -1, so callers can tell an absent flag from 0.
                setMobileOpenStatus(jsonObject.optInt("mobileOpenEnable"));
            }
            // getString yields the text "null" for a JSON null as well as for that literal string,
            // so both are skipped. Any other value is taken as a relative path and prefixed with
            // the server URL, so "/img/a.png" becomes that URL followed by /img/a.png.
            if (jsonObject.has("imageUrl") && jsonObject.get("imageUrl") != null && !"null".equals(jsonObject.getString("imageUrl"))) {
                setImageUrl(ServerInfoManager.getServerInfo().getServerurlForRentedex() + jsonObject.optString("imageUrl"));
            }
            if (jsonObject.has("mobileUrl")) {
                setMobileUrl(jsonObject.optString("mobileUrl"));
            }
            if (jsonObject.has("mobileUrlParam")) {
                setMobileUrlParam(jsonObject.optString("mobileUrlParam"));
            }
            if (jsonObject.has("pcUrl")) {
                setPcUrl(jsonObject.optString("pcUrl"));
            }
            if (jsonObject.has("mobilePicUrl")) {
                setMobilePicUrl(jsonObject.optString("mobilePicUrl"));
            }
            // Every element must be an object with both "key" and "value"; a missing one throws
            // JSONException, which leaves dynamicData unset and also skips appName and appIconUrl.
            if (jsonObject.has("dynamicData") && jsonObject.get("dynamicData") != null && !"null".equals(jsonObject.getString("dynamicData"))) {
                List<ZxKeyValueBO> dynamicDataList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.optJSONArray("dynamicData");
                for (int i = 0; i < jsonArray.length(); i++) {
                    ZxKeyValueBO zxKeyValueBO = new ZxKeyValueBO();
                    zxKeyValueBO.setKey(jsonArray.getJSONObject(i).getString("key"));
                    zxKeyValueBO.setValue(jsonArray.getJSONObject(i).getString("value"));
                    dynamicDataList.add(zxKeyValueBO);
                }
                // The list is assigned only after every element has parsed, so a failure partway
                // through never leaves a half-built list.
                setDynamicData(dynamicDataList);
            }
            // appName and appIconUrl get the same null screening as imageUrl but are stored as
            // given, without the server prefix.
            if (jsonObject.has("appName") && jsonObject.get("appName") != null && !"null".equals(jsonObject.getString("appName"))) {
                setAppName(jsonObject.optString("appName"));
            }
            if (jsonObject.has("appIconUrl") && jsonObject.get("appIconUrl") != null && !"null".equals(jsonObject.getString("appIconUrl"))) {
                setAppIconUrl(jsonObject.optString("appIconUrl"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<ZxKeyValueBO> getDynamicData() {
        return dynamicData;
    }

    public void setDynamicData(List<ZxKeyValueBO> dynamicData) {
        this.dynamicData = dynamicData;
    }

    public String getMessageCategory() {
        return messageCategory;
    }

    public void setMessageCategory(String messageCategory) {
        this.messageCategory = messageCategory;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public int getMobileOpenStatus() {
        return mobileOpenEnable;
    }

    public void setMobileOpenStatus(int mobileOpenEnable) {
        this.mobileOpenEnable = mobileOpenEnable;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public void setMobileUrl(String mobileUrl) {
        this.mobileUrl = mobileUrl;
    }

    public String getMobileUrlParam() {
        return mobileUrlParam;
    }

    public void setMobileUrlParam(String mobileUrlParam) {
        this.mobileUrlParam = mobileUrlParam;
    }

    public String getPcUrl() {
        return pcUrl;
    }

    public void setPcUrl(String pcUrl) {
        this.pcUrl = pcUrl;
    }

    public String getMobilePicUrl() {
        return mobilePicUrl;
    }

    public void setMobilePicUrl(String mobilePicUrl) {
        this.mobilePicUrl = mobilePicUrl;
    }

    public String getMessageCard() {
        return messageCard;
    }

    public void setMessageCard(String messageCard) {
        this.messageCard = messageCard;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isGetQuickPro() {
        return getQuickPro;
    }

    public void setGetQuickPro(boolean getQuickPro) {
        this.getQuickPro = getQuickPro;
    }

    public List<Attitude> getAttitudes() {
        return attitudes;
    }

    public void setAttitudes(List<Attitude> attitudes) {
        this.attitudes = attitudes;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public JSONObject getAttitudeHandleParams() {
        return attitudeHandleParams;
    }

    public void setAttitudeHandleParams(JSONObject attitudeHandleParams) {
        this.attitudeHandleParams = attitudeHandleParams;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public void setAppIconUrl(String appIconUrl) {
        this.appIconUrl = appIconUrl;
    }

    public static final Creator<OACardMessage> CREATOR = new Creator<OACardMessage>() {
        @Override
        public OACardMessage createFromParcel(Parcel source) {
            return new OACardMessage(source);
        }

        @Override
        public OACardMessage[] newArray(int size) {
            return new OACardMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One key and value pair from the card's dynamicData array, kept in card order by
     * setDataFromMessageCard.
     */
    public static class ZxKeyValueBO {
        String key;
        String value;

        public ZxKeyValueBO() {
        }

        public ZxKeyValueBO(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    private String createDate;
    private String id;
    private List<ZxKeyValueBO> dynamicData;
    private String messageCategory;
    private String messageContent;
    /**
     * -1 marks that the card had no mobileOpenEnable key; see setDataFromMessageCard.
     */
    private int mobileOpenEnable = -1;
    private String imageUrl;
    private String mobileUrl;
    private String mobileUrlParam;
    private String pcUrl;
    private String mobilePicUrl;
    /**
     * The source of every field that setDataFromMessageCard fills, and the only field that encode
     * and writeToParcel keep.
     */
    private String messageCard;
    private String content;
    private boolean getQuickPro;
    private List<Attitude> attitudes;
    // appId
    private String appId;

    private JSONObject attitudeHandleParams;


    private String appName;
    private String appIconUrl;

    public static class Attitude {
        public String display;
        public String key;
        public String value;
        public String operation;
        public String operationData;
    }
}
