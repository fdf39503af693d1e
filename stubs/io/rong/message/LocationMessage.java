// Stand-in for the IM SDK (RongCloud message layer): a location message, kept as received (see JsonKeptMessage).
package io.rong.message;

import io.rong.imlib.MessageTag;

@MessageTag(value = "RC:LBSMsg", flag = MessageTag.ISCOUNTED)
public class LocationMessage extends JsonKeptMessage {

    public LocationMessage(byte[] data) {
        super(data);
    }

    public static final Creator<LocationMessage> CREATOR = new Creator<LocationMessage>() {
        @Override
        public LocationMessage createFromParcel(android.os.Parcel source) {
            return new LocationMessage(bytes(source));
        }

        @Override
        public LocationMessage[] newArray(int size) {
            return new LocationMessage[size];
        }
    };
}
