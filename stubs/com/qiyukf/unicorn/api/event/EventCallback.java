/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): how an event handler
 * tells the SDK to go on with the event or to drop it.
 */
package com.qiyukf.unicorn.api.event;

public interface EventCallback<T> {

    void onProcessEventSuccess(T event);

    void onInterceptEvent();
}
