// Stand-in for the IM SDK (RongCloud message layer): a voice message, kept as received (see JsonKeptMessage).
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:VcMsg", flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends JsonKeptMessage {

    public VoiceMessage(byte[] data) {
        super(data);
    }

    public static final Creator<VoiceMessage> CREATOR = new Creator<VoiceMessage>() {
        @Override
        public VoiceMessage createFromParcel(android.os.Parcel source) {
            return new VoiceMessage(bytes(source));
        }

        @Override
        public VoiceMessage[] newArray(int size) {
            return new VoiceMessage[size];
        }
    };
}
