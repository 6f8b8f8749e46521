package com.quadelin.android.eventbus;

/**
 * The message posted on EventBus: tag says what happened, object carries its data.
 */
public class EventBusMessage {
    public int tag;
    public Object object;

    public EventBusMessage(Object object, int tag) {
        this.object = object;
        this.tag = tag;
    }
}
