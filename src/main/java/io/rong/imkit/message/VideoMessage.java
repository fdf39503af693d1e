/*
 * Extends the library's file message with a Base64 string, a duration and a local image URI for
 * video. The byte-array constructor and encode let FileMessage handle its own JSON keys and add
 * base64 and timeDuration to the same object. The Parcel path appends all three extra values after
 * the superclass data. obtain builds new messages: it turns a URI into a File to fill name and
 * size, and picks a local path or a media URL by the URI scheme.
 */
package io.rong.imkit.message;

import android.net.Uri;
import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.message.FileMessage;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "OA:VideoMsg", flag = MessageTag.ISCOUNTED, messageHandler = VideoMessageHandler.class)
public class VideoMessage extends FileMessage {

    public VideoMessage(byte[] data) {
        // FileMessage decodes its own keys from these bytes first; they are then read a second
        // time here for the two video keys.
        super(data);

        String jsonStr = null;

        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("FileMessage", "UnsupportedEncodingException", e);
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            if (jsonObject.has("base64")) {
                setBase64(jsonObject.getString("base64"));
            }
            if (jsonObject.has("timeDuration")) {
                // getLong throws if the value is not numeric; base64, read just before, is kept
                // and timeDuration stays 0.
                this.setTimeDuration(jsonObject.getLong("timeDuration"));
            }
        } catch (JSONException e) {
            RLog.e("FileMessage", "JSONException " + e.getMessage());
        }
    }

    public VideoMessage(Parcel in) {
        super(in);
        setBase64(in.readString());
        setTimeDuration(in.readLong());
        setLocalImagePath(ParcelUtils.readFromParcel(in, Uri.class));
    }

    @Override
    public byte[] encode() {

        byte[] superByte = super.encode();
        String jsonStr = null;

        try {
            jsonStr = new String(superByte, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            RLog.e("FileMessage", "UnsupportedEncodingException", e);
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            // org.json's put removes the key when the value is null, so a missing base64 is left
            // out rather than written as null.
            jsonObject.put("base64", base64);
            jsonObject.put("timeDuration", timeDuration);
            return jsonObject.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            RLog.e("FileMessage", "JSONException " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, and the Parcel constructor reads in the same order: base64,
        // timeDuration, then localImageUri, which travels only this way and is not part of encode.
        super.writeToParcel(dest, flags);
        dest.writeString(base64);
        dest.writeLong(timeDuration);
        ParcelUtils.writeToParcel(dest, localImageUri);

    }

    private VideoMessage(File file, Uri mediaUri, long timeDuration) {
        super(new byte[0]);
        // A file URI is stored as the local path; any other scheme is treated as a remote media
        // URL.
        if (mediaUri.toString().startsWith("file")) {
            setLocalPath(mediaUri);
        } else {
            setMediaUrl(mediaUri);
        }
        setName(file.getName());
        // File.length returns 0 when no such file exists, which is the case for a non-file URI
        // here.
        setSize(file.length());
        setBase64(base64);
        setTimeDuration(timeDuration);
    }

    public static VideoMessage obtain(Uri data, long timeDuration) {
        File file;
        if (data.toString().startsWith("file")) {
            // strip the "file://" prefix
            String path = data.toString().substring(7);
            file = new File(path);
            // Returns null unless the path is an existing regular file; other schemes below are
            // never checked and never give null.
            return file.exists() && file.isFile() ? new VideoMessage(file, data, timeDuration) : null;
        } else {
            file = new File(data.toString());
            return new VideoMessage(file, data, timeDuration);
        }
    }

    public long getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(long timeDuration) {
        this.timeDuration = timeDuration;
    }

    public String getBase64() {
        return base64;
    }

    public void setBase64(String text) {
        this.base64 = text;
    }

    public Uri getLocalImagePath() {
        return localImageUri;
    }

    public void setLocalImagePath(Uri uri) {
        this.localImageUri = uri;
    }

    public static final Creator<VideoMessage> CREATOR = new Creator<VideoMessage>() {
        @Override
        public VideoMessage createFromParcel(Parcel source) {
            return new VideoMessage(source);
        }

        @Override
        public VideoMessage[] newArray(int size) {
            return new VideoMessage[size];
        }
    };

    private long timeDuration;
    private String base64;
    private Uri localImageUri;


}
