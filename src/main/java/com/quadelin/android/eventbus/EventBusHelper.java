package com.quadelin.android.eventbus;

import org.greenrobot.eventbus.EventBus;

public class EventBusHelper {

    /**
     * Registers (register true) or unregisters the subscriber. Registering an already registered
     * subscriber, or unregistering one that is not, does nothing.
     */
    public static void register(Object subscriber, boolean register) {
        EventBus bus = EventBus.getDefault();
        if (register) {
            if (!bus.isRegistered(subscriber)) {
                bus.register(subscriber);
            }
        } else if (bus.isRegistered(subscriber)) {
            bus.unregister(subscriber);
        }
    }

    /**
     * Posts object wrapped in an EventBusMessage with the given tag.
     */
    public static void post(Object object, int tag) {
        EventBus.getDefault().post(new EventBusMessage(object, tag));
    }
}
