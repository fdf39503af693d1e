/*
 * Carries one group read receipt (group, member, member name, post, last read time and receipt
 * type) as six nullable strings, converted to and from a UTF-8 JSON object and an Android Parcel.
 * The byte-array constructor and encode are the two ends of the wire form. Decoding copies only
 * the keys that are present; encoding writes only non-empty fields and turns emoji tokens in the
 * group id into characters. The Parcel constructor and writeToParcel must keep one field order,
 * and getRealLastTime turns the stored last time into a number.
 */
package io.rong.imkit.message;

import android.os.Parcel;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.DestructionTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义的已读信息
 */
@MessageTag(value = "OA:GroupReadStatusMsg", flag = MessageTag.NONE)
@DestructionTag(destructionFlag = 0)
public class GroupReadStatusMessage extends MessageContent {

   /*****************************
    * groupid -群组的id
    * memid -人员的id
    * memname - 人员的name
    * postname - 人员部门的岗位
    * lasttime - 最后读时间
    * type - 回执的类型
    * ***************************/

    public GroupReadStatusMessage(byte[] data) {
        // Stays null if UTF-8 decoding fails, and the check below turns that into an early return
        // with every field left null.
        String jsonStr = null;

        // Null input leaves all six fields null rather than throwing.
        if (data == null) {
            RLog.e("GroupReadStatusMessage", "data is null ");
            return;
        }

        try {
            // Payloads of 40 KB (40 * 1024 = 40960 bytes) or more are only logged and are still
            // decoded.
            if (data.length >= 40 * 1024) {
                RLog.e("GroupReadStatusMessage", "GroupReadStatusMessage length is larger than 40KB, length :" + data.length);
            }

            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("GroupReadStatusMessage", "UnsupportedEncodingException ", e);
        }

        if (jsonStr == null) {
            RLog.e("GroupReadStatusMessage", "jsonStr is null ");
            return;
        }

        try {
            // A malformed string throws here, before any setter runs, so every field stays null;
            // an absent key simply leaves its field null.
            JSONObject jsonObject = new JSONObject(jsonStr);

            if (jsonObject.has("groupid")) {
                setGroupid(jsonObject.optString("groupid"));
            }
            if (jsonObject.has("memid")) {
                setMemid(jsonObject.optString("memid"));
            }
            if (jsonObject.has("memname")) {
                setMemname(jsonObject.optString("memname"));
            }
            if (jsonObject.has("postname")) {
                setPostname(jsonObject.optString("postname"));
            }
            if (jsonObject.has("lasttime")) {
                setLasttime(jsonObject.optString("lasttime"));
            }
            if (jsonObject.has("type")) {
                setType(jsonObject.optString("type"));
            }

        } catch (JSONException e) {
            RLog.e("GroupReadStatusMessage", "JSONException " + e.getMessage());
        }


    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();
        try {
            // TextUtils.isEmpty skips both null and empty values, so an empty field is dropped
            // from the JSON and reads back as null, not as an empty string.
            if (!TextUtils.isEmpty(getGroupid())) {
                // Only the group id goes through getEmotion, so any [/uXXXX] tokens in it are sent
                // as the real characters.
                jsonObj.put("groupid", getEmotion(getGroupid()));
            }
            if (!TextUtils.isEmpty(getMemid())) {
                jsonObj.put("memid", getMemid());
            }
            if (!TextUtils.isEmpty(getMemname())) {
                jsonObj.put("memname", getMemname());
            }
            if (!TextUtils.isEmpty(getPostname())) {
                jsonObj.put("postname", getPostname());
            }
            if (!TextUtils.isEmpty(getLasttime())) {
                jsonObj.put("lasttime", getLasttime());
            }
            if (!TextUtils.isEmpty(getType())) {
                jsonObj.put("type", getType());
            }
        } catch (JSONException e) {
            RLog.e("GroupReadStatusMessage", "JSONException " + e.getMessage());
        }

        try {
            // The JSON built so far is serialized; null comes back only when the UTF-8 encoding is
            // unavailable.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("GroupReadStatusMessage", "UnsupportedEncodingException ", e);
        }

        return null;
    }

    /**
     * 构造方法
     */
    public GroupReadStatusMessage(Parcel in) {

        // Reads must follow the order used by writeToParcel (groupid, memid, memname, postname,
        // lasttime, type); swapping two lines shifts every later value into the wrong field.
        setGroupid(ParcelUtils.readFromParcel(in));
        setMemid(ParcelUtils.readFromParcel(in));
        setMemname(ParcelUtils.readFromParcel(in));
        setPostname(ParcelUtils.readFromParcel(in));
        setLasttime(ParcelUtils.readFromParcel(in));
        setType(ParcelUtils.readFromParcel(in));
    }

    public static final Creator<GroupReadStatusMessage> CREATOR = new Creator<GroupReadStatusMessage>() {
        @Override
        public GroupReadStatusMessage createFromParcel(Parcel source) {
            return new GroupReadStatusMessage(source);
        }

        @Override
        public GroupReadStatusMessage[] newArray(int size) {
            return new GroupReadStatusMessage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getGroupid());
        ParcelUtils.writeToParcel(dest, getMemid());
        ParcelUtils.writeToParcel(dest, getMemname());
        ParcelUtils.writeToParcel(dest, getPostname());
        ParcelUtils.writeToParcel(dest, getLasttime());
        ParcelUtils.writeToParcel(dest, getType());
    }

    private String getEmotion(String content) {
        // Matches tokens such as [/u41]: the hex digits after /u become a code point, so 0x41 = 65
        // turns the token into A, while text between tokens is copied unchanged by
        // appendReplacement and appendTail.
        String reg = "\\[/u([0-9A-Fa-f]+)\\]";
        Pattern p = Pattern.compile(reg);
        Matcher m = p.matcher(content);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String emotion = m.group(1);
            int code = 0;
            // The group is mandatory in the pattern, so a match always has digits; a hex run
            // beyond the int range, or a number above the highest Unicode code point, throws out
            // of this method and out of encode.
            if (emotion != null) {
                code = Integer.parseInt(emotion, 16);
            }
            m.appendReplacement(sb, String.valueOf(Character.toChars(code)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getMemid() {
        return memid;
    }

    public void setMemid(String memid) {
        this.memid = memid;
    }

    public String getMemname() {
        return memname;
    }

    public void setMemname(String memname) {
        this.memname = memname;
    }

    public String getPostname() {
        return postname;
    }

    public void setPostname(String postname) {
        this.postname = postname;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Parses lasttime as a decimal long, so "1234" yields 1234, while null, empty or non-numeric
     * text such as "abc" yields 0 instead of throwing.
     */
    public long getRealLastTime() {
        long time = 0;
        try {
            time = Long.parseLong(getLasttime());
        } catch (Exception e) {

        }
        return time;
    }

    /**
     * Each of these may be null when its key was missing from the JSON or its setter was never
     * called.
     */
    protected String groupid;
    protected String memid;
    protected String memname;
    protected String postname;
    protected String lasttime;
    protected String type;

    @Override
    public int describeContents() {
        return 0;
    }
}
