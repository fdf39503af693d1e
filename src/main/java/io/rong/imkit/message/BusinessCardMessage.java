/*
 * Defines a chat message that carries a person's business card as five optional strings: name,
 * department, post, personnel ID and extra data. The static factory fills all five fields. encode
 * writes the non-null fields as a UTF-8 JSON object, and the byte[] constructor reads them back
 * under the same keys. The Parcel constructor and writeToParcel move the same five strings in one
 * fixed order, so an in-process copy keeps null fields that the JSON form leaves out.
 */
package io.rong.imkit.message;

import android.os.Parcel;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tag value has to be the same on sender and receiver, because the library uses it to choose
 * this class for incoming content.
 */
@MessageTag(value = "OA:BusinessCard", flag = MessageTag.ISCOUNTED)
public class BusinessCardMessage extends MessageContent {

    private String name;
    private String department;
    private String post;
    private String personnelId;
    private String extraData;

    public static BusinessCardMessage obtain(String name, String department, String post, String personnelId, String extraData) {
        BusinessCardMessage message = new BusinessCardMessage();
        message.setName(name);
        message.setDepartment(department);
        message.setPost(post);
        message.setPersonnelId(personnelId);
        message.setExtraData(extraData);
        return message;
    }

    /**
     * Because the no-argument constructor is private, instances come only from obtain, from
     * decoded bytes or from a Parcel.
     */
    private BusinessCardMessage() {
    }

    /**
     * A key absent from the JSON leaves its field null. Decode and parse errors are only printed,
     * so the object keeps whatever fields were set before the failure, possibly none.
     */
    public BusinessCardMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            if (jsonObj.has("name"))
                setName(jsonObj.optString("name"));
            if (jsonObj.has("department"))
                setDepartment(jsonObj.optString("department"));
            if (jsonObj.has("post"))
                setPost(jsonObj.optString("post"));
            if (jsonObj.has("personnelId"))
                setPersonnelId(jsonObj.optString("personnelId"));
            if (jsonObj.has("extraData"))
                setExtraData(jsonObj.optString("extraData"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public byte[] encode() {
        // A null field is left out rather than written as JSON null, so a decoded copy has that
        // field null again.
        JSONObject jsonObject = new JSONObject();
        try {
            if (getName() != null)
                jsonObject.put("name", getName());
            if (getDepartment() != null)
                jsonObject.put("department", getDepartment());
            if (getPost() != null)
                jsonObject.put("post", getPost());
            if (getPersonnelId() != null)
                jsonObject.put("personnelId", getPersonnelId());
            if (getExtraData() != null)
                jsonObject.put("extraData", getExtraData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            return jsonObject.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when UTF-8 encoding is reported unsupported, in which case the caller gets
        // null instead of bytes.
        return null;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor, since the fields are
        // unnamed in the Parcel and swapping two writes would swap two fields.
        dest.writeString(getName());
        dest.writeString(getDepartment());
        dest.writeString(getPost());
        dest.writeString(getPersonnelId());
        dest.writeString(getExtraData());
    }

    public BusinessCardMessage(Parcel in) {
        setName(in.readString());
        setDepartment(in.readString());
        setPost(in.readString());
        setPersonnelId(in.readString());
        setExtraData(in.readString());
    }

    /**
     * Android's Parcelable machinery uses CREATOR to rebuild single instances through the Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Creator<BusinessCardMessage> CREATOR = new Creator<BusinessCardMessage>() {
        @Override
        public BusinessCardMessage createFromParcel(Parcel source) {
            return new BusinessCardMessage(source);
        }

        @Override
        public BusinessCardMessage[] newArray(int size) {
            return new BusinessCardMessage[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public String getPersonnelId() {
        return personnelId;
    }

    public void setPersonnelId(String personnelId) {
        this.personnelId = personnelId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
