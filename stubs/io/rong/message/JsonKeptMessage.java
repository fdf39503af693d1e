// Stand-in for the IM SDK (RongCloud message layer): the common part of the message types the app only
// tells apart by type; each keeps its JSON as received and sends it on unchanged.
package io.rong.message;

import android.os.Parcel;

import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;

abstract class JsonKeptMessage extends MessageContent {
    private final String json;

    JsonKeptMessage(byte[] data) {
        json = new String(data, StandardCharsets.UTF_8);
    }

    static byte[] bytes(Parcel source) {
        return source.readString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] encode() {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }
}
