// Stand-in for the IM SDK (RongCloud message layer): an image message, JSON
// {imageUri, thumbUri, isFull, localPath, name, extra, user}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:ImgMsg", flag = MessageTag.ISCOUNTED)
public class ImageMessage extends MediaMessageContent {
    private Uri thumUri;
    private boolean full;

    private ImageMessage() {
    }

    public ImageMessage(byte[] data) {
        JSONObject json = readMedia(data);
        setMediaUrl(uri(json.optString("imageUri", null)));
        thumUri = uri(json.optString("thumbUri", null));
        full = json.optBoolean("isFull");
    }

    public ImageMessage(Parcel in) {
        readMedia(in);
        thumUri = ParcelUtils.readFromParcel(in, Uri.class);
        full = in.readInt() == 1;
    }

    public static ImageMessage obtain(Uri thumUri, Uri localUri, boolean isFull) {
        ImageMessage message = new ImageMessage();
        message.thumUri = thumUri;
        message.setLocalPath(localUri);
        message.full = isFull;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = writeMedia();
        try {
            json.putOpt("imageUri", getMediaUrl() == null ? null : getMediaUrl().toString());
            // This stub puts the thumbnail on the wire as a URI string under thumbUri and reads it
            // back from there in the byte[] constructor; the SDK's RC:ImgMsg instead carries the
            // thumbnail image itself, Base64-encoded, under content.
            json.putOpt("thumbUri", thumUri == null ? null : thumUri.toString());
            json.put("isFull", full);
        } catch (JSONException e) {
            android.util.Log.e("ImageMessage", "JSONException " + e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMedia(dest);
        ParcelUtils.writeToParcel(dest, thumUri);
        dest.writeInt(full ? 1 : 0);
    }

    public static final Creator<ImageMessage> CREATOR = new Creator<ImageMessage>() {
        @Override
        public ImageMessage createFromParcel(Parcel source) {
            return new ImageMessage(source);
        }

        @Override
        public ImageMessage[] newArray(int size) {
            return new ImageMessage[size];
        }
    };

    public Uri getThumUri() {
        return thumUri;
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public Uri getRemoteUri() {
        return getMediaUrl();
    }

    public boolean isFull() {
        return full;
    }
}
