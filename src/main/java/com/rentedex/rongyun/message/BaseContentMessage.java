/*
 * Base for the app's message types that carry only a content string, an extra string and optional
 * user info. The same three values travel two ways: encode and the byte[] constructor use a UTF-8
 * JSON object, while writeToParcel and the Parcel constructor use a fixed field order.
 */
package com.rentedex.rongyun.message;

import android.os.Parcel;
import android.util.Log;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's plain message types: a text content and an extra, sent as JSON
 * {content, extra, user}. Each type adds its MessageTag, its two constructors and CREATOR.
 */
public abstract class BaseContentMessage extends MessageContent {
    private String content;
    private String extra;

    protected BaseContentMessage(String content) {
        this.content = content;
    }

    protected BaseContentMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // optString with a null fallback keeps absent keys null instead of turning them into
            // empty strings.
            content = json.optString("content", null);
            extra = json.optString("extra", null);
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.getJSONObject("user")));
            }
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }
    }

    protected BaseContentMessage(Parcel in) {
        // The read order content, extra, user must match writeToParcel exactly; reordering either
        // side mixes up the fields.
        content = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    @Override
    public byte[] encode() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so a null field is left out and decodes back to null.
            json.putOpt("content", content);
            json.putOpt("extra", extra);
            json.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "JSONException " + e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, content);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
