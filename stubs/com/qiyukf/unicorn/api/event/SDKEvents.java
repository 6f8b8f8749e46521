/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): the app's event
 * handlers, set in YSFOptions.sdkEvents.
 */
package com.qiyukf.unicorn.api.event;

public class SDKEvents {
    public EventProcessFactory eventProcessFactory;
}
