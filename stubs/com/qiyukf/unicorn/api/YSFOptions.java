/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): the options the
 * service is initialised with; Unicorn keeps them.
 */
package com.qiyukf.unicorn.api;

import com.qiyukf.unicorn.api.event.SDKEvents;

public class YSFOptions {
    public SDKEvents sdkEvents;
}
