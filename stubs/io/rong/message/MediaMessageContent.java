// Stand-in for the IM SDK (RongCloud message layer): content with a local file and a remote URL.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MediaMessageContent extends MessageContent {
    private Uri localPath;
    private Uri mediaUrl;
    private String name;
    private String extra;

    public Uri getLocalPath() {
        return localPath;
    }

    public void setLocalPath(Uri localPath) {
        this.localPath = localPath;
    }

    public Uri getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(Uri mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** Reads localPath, name, extra and user from the JSON, and gives it back for the type's own keys. */
    protected JSONObject readMedia(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            String path = json.optString("localPath", null);
            localPath = path == null ? null : Uri.parse(path);
            name = json.optString("name", null);
            extra = json.optString("extra", null);
            if (json.has("user")) {
                setUserInfo(parseJsonToUserInfo(json.getJSONObject("user")));
            }
            return json;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    protected JSONObject writeMedia() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("localPath", localPath == null ? null : localPath.toString());
            json.putOpt("name", name);
            json.putOpt("extra", extra);
            json.putOpt("user", getJSONUserInfo());
        } catch (JSONException e) {
            android.util.Log.e("MediaMessageContent", "JSONException " + e.getMessage());
        }
        return json;
    }

    protected void readMedia(Parcel in) {
        localPath = ParcelUtils.readFromParcel(in, Uri.class);
        mediaUrl = ParcelUtils.readFromParcel(in, Uri.class);
        name = ParcelUtils.readFromParcel(in);
        extra = ParcelUtils.readFromParcel(in);
        setUserInfo(ParcelUtils.readFromParcel(in, UserInfo.class));
    }

    protected void writeMedia(Parcel dest) {
        ParcelUtils.writeToParcel(dest, localPath);
        ParcelUtils.writeToParcel(dest, mediaUrl);
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, extra);
        ParcelUtils.writeToParcel(dest, getUserInfo());
    }

    static Uri uri(String text) {
        return text == null || text.isEmpty() ? null : Uri.parse(text);
    }
}
