/*
 * Message content tagged OA:RecallEditMsg with flag ISPERSISTED. It keeps who recalled a message,
 * when, the recalled object name, the recalled text and an mExtra string. encode and the byte[]
 * constructor map these to JSON keys, with mExtra stored under "extra", while writeToParcel and
 * the Parcel constructor use one fixed order.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What my own recalled text turns into on this device: the recall notice plus the recalled text
 * and, in mExtra, {time, content, type, extra...} so that it can be edited again.
 */
@MessageTag(value = "OA:RecallEditMsg", flag = MessageTag.ISPERSISTED)
public class RecallEditMessage extends MessageContent {
    private String operatorId;
    private long recallTime;
    private String originalObjectName;
    private String recallContent;
    private String mExtra;

    /**
     * mExtra stays null here, so a caller that needs re-edit data calls setmExtra before the
     * message is encoded or parcelled.
     */
    public RecallEditMessage(String operatorId, long recallTime, String originalObjectName, String recallContent) {
        this.operatorId = operatorId;
        this.recallTime = recallTime;
        this.originalObjectName = originalObjectName;
        this.recallContent = recallContent;
    }

    public RecallEditMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            operatorId = json.optString("operatorId", null);
            // optLong gives 0 when recallTime is missing or unparsable, and the string fields stay
            // null when absent.
            recallTime = json.optLong("recallTime");
            originalObjectName = json.optString("originalObjectName", null);
            recallContent = json.optString("recallContent", null);
            mExtra = json.optString("extra", null);
        } catch (JSONException e) {
            Log.e("RecallEditMessage", "JSONException " + e.getMessage());
        }
    }

    public RecallEditMessage(Parcel in) {
        // Fields are read in the order writeToParcel writes them: operatorId, recallTime,
        // originalObjectName, recallContent, mExtra.
        operatorId = ParcelUtils.readFromParcel(in);
        recallTime = ParcelUtils.readLongFromParcel(in);
        originalObjectName = ParcelUtils.readFromParcel(in);
        recallContent = ParcelUtils.readFromParcel(in);
        mExtra = ParcelUtils.readFromParcel(in);
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("operatorId", operatorId);
            // recallTime is a primitive and is always written, 0 included. The other fields use
            // putOpt, so nulls are omitted and decode back to null.
            json.put("recallTime", recallTime);
            json.putOpt("originalObjectName", originalObjectName);
            json.putOpt("recallContent", recallContent);
            json.putOpt("extra", mExtra);
        } catch (JSONException e) {
            Log.e("RecallEditMessage", "JSONException " + e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, operatorId);
        // The long overload pairs with readLongFromParcel in the Parcel constructor; changing
        // either type breaks the field order that follows.
        ParcelUtils.writeToParcel(dest, recallTime);
        ParcelUtils.writeToParcel(dest, originalObjectName);
        ParcelUtils.writeToParcel(dest, recallContent);
        ParcelUtils.writeToParcel(dest, mExtra);
    }

    public static final Creator<RecallEditMessage> CREATOR = new Creator<RecallEditMessage>() {
        @Override
        public RecallEditMessage createFromParcel(Parcel source) {
            return new RecallEditMessage(source);
        }

        @Override
        public RecallEditMessage[] newArray(int size) {
            return new RecallEditMessage[size];
        }
    };

    public String getOperatorId() {
        return operatorId;
    }

    public long getRecallTime() {
        return recallTime;
    }

    public String getOriginalObjectName() {
        return originalObjectName;
    }

    public String getRecallContent() {
        return recallContent;
    }

    public String getmExtra() {
        return mExtra;
    }

    public void setmExtra(String mExtra) {
        this.mExtra = mExtra;
    }
}
