// Stand-in for the IM push SDK (RongCloud push): the processors that register a vendor channel.
package io.rong.push.pushconfig;

import io.rong.push.PushType;
import io.rong.push.platform.IPush;

import java.util.EnumMap;
import java.util.Map;

public class PushFactory {
    private static final Map<PushType, IPush> processors = new EnumMap<>(PushType.class);

    public static void setPushProcessor(PushType type, IPush processor) {
        processors.put(type, processor);
    }

    public static IPush getPushProcessor(PushType type) {
        return processors.get(type);
    }
}
