// Stand-in for the Baidu speech SDK (com.baidu.speech): creates the recognizer's event manager.
package com.baidu.speech;

import android.content.Context;

public class EventManagerFactory {
    /**
     * The name is ignored, so every manager is the recognizer; the SDK gives a wake-up manager for
     * "wp".
     */
    public static EventManager create(Context context, String name) {
        return new EventManager(context);
    }
}
