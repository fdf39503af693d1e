// Stand-in for the IM SDK (RongCloud message layer): a high-quality voice message, kept as received (see JsonKeptMessage).
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:HQVCMsg", flag = MessageTag.ISCOUNTED)
public class HQVoiceMessage extends JsonKeptMessage {

    public HQVoiceMessage(byte[] data) {
        super(data);
    }

    public static final Creator<HQVoiceMessage> CREATOR = new Creator<HQVoiceMessage>() {
        @Override
        public HQVoiceMessage createFromParcel(android.os.Parcel source) {
            return new HQVoiceMessage(bytes(source));
        }

        @Override
        public HQVoiceMessage[] newArray(int size) {
            return new HQVoiceMessage[size];
        }
    };
}
