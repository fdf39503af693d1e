// Stand-in for the IM SDK's event bus (io.rong.eventbus): it behaves like greenrobot EventBus 2.x
// (public onEvent/onEventMainThread/onEventBackgroundThread/onEventAsync subscriber methods), so it
// hands on to that package (de.greenrobot:eventbus 2.4.0).
package io.rong.eventbus;

public class EventBus extends de.greenrobot.event.EventBus {
    private static volatile EventBus defaultInstance;

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }
}
