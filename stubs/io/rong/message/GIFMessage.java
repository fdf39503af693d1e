// Stand-in for the IM SDK (RongCloud message layer): a GIF message, JSON
// {remoteUrl, width, height, gifDataSize, localPath, name, extra, user}.
package io.rong.message;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:GIFMsg", flag = MessageTag.ISCOUNTED)
public class GIFMessage extends MediaMessageContent {
    private int width;
    private int height;
    private long gifDataSize;

    private GIFMessage() {
    }

    public GIFMessage(byte[] data) {
        JSONObject json = readMedia(data);
        setMediaUrl(uri(json.optString("remoteUrl", null)));
        width = json.optInt("width");
        height = json.optInt("height");
        gifDataSize = json.optLong("gifDataSize");
    }

    public GIFMessage(Parcel in) {
        readMedia(in);
        width = in.readInt();
        height = in.readInt();
        gifDataSize = in.readLong();
    }

    /** A GIF message for a local file; its size and dimensions are read from the file. */
    public static GIFMessage obtain(Uri localUri) {
        GIFMessage message = new GIFMessage();
        message.setLocalPath(localUri);
        File file = new File(localUri.getPath());
        message.gifDataSize = file.length();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        message.width = options.outWidth;
        message.height = options.outHeight;
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = writeMedia();
        try {
            json.putOpt("remoteUrl", getMediaUrl() == null ? null : getMediaUrl().toString());
            json.put("width", width);
            json.put("height", height);
            json.put("gifDataSize", gifDataSize);
        } catch (JSONException e) {
            android.util.Log.e("GIFMessage", "JSONException " + e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMedia(dest);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(gifDataSize);
    }

    public static final Creator<GIFMessage> CREATOR = new Creator<GIFMessage>() {
        @Override
        public GIFMessage createFromParcel(Parcel source) {
            return new GIFMessage(source);
        }

        @Override
        public GIFMessage[] newArray(int size) {
            return new GIFMessage[size];
        }
    };

    public Uri getRemoteUri() {
        return getMediaUrl();
    }

    public Uri getLocalUri() {
        return getLocalPath();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
