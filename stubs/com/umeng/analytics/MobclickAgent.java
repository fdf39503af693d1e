// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): records the events in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** The recorded events: {context, event id, attributes}. */
    public static final List<Object[]> events = new ArrayList<>();

    public static synchronized void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        // Nothing is ever sent, where Umeng's agent uploads events.
        events.add(new Object[]{context, eventId, attributes});
    }
}
