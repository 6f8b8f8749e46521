/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): gives the app's
 * handler for an event type (5: permission request), or null to let the SDK handle it.
 */
package com.qiyukf.unicorn.api.event;

public interface EventProcessFactory {

    UnicornEventBase eventOf(int eventType);
}
