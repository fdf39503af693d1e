// Stand-in for the IM SDK (RongCloud message layer): a file message, JSON
// {name, size, type, fileUrl, localPath, extra, user}.
package io.rong.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.imlib.MessageTag;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:FileMsg", flag = MessageTag.ISCOUNTED)
public class FileMessage extends MediaMessageContent {
    private long size;
    private String type;
    /** Download progress in percent, kept by the chat screen. */
    public int progress;

    public FileMessage(byte[] data) {
        JSONObject json = readMedia(data);
        size = json.optLong("size");
        type = json.optString("type", null);
        setMediaUrl(uri(json.optString("fileUrl", null)));
    }

    public FileMessage(Parcel in) {
        readMedia(in);
        size = in.readLong();
        type = in.readString();
    }

    /** A file message for the local file named by uri (name, size and type from the file). */
    public static FileMessage obtain(Uri uri) {
        File file = new File(uri.getPath());
        if (!file.isFile()) {
            return null;
        }
        FileMessage message = new FileMessage(new byte[0]);
        message.setLocalPath(Uri.fromFile(file));
        message.setName(file.getName());
        message.size = file.length();
        int dot = file.getName().lastIndexOf('.');
        message.type = dot < 0 ? "" : file.getName().substring(dot + 1);
        return message;
    }

    @Override
    public byte[] encode() {
        JSONObject json = writeMedia();
        try {
            json.put("size", size);
            json.putOpt("type", type);
            json.putOpt("fileUrl", getMediaUrl() == null ? null : getMediaUrl().toString());
        } catch (JSONException e) {
            android.util.Log.e("FileMessage", "JSONException " + e.getMessage());
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMedia(dest);
        dest.writeLong(size);
        dest.writeString(type);
    }

    public static final Creator<FileMessage> CREATOR = new Creator<FileMessage>() {
        @Override
        public FileMessage createFromParcel(Parcel source) {
            return new FileMessage(source);
        }

        @Override
        public FileMessage[] newArray(int size) {
            return new FileMessage[size];
        }
    };

    public Uri getFileUrl() {
        return getMediaUrl();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
