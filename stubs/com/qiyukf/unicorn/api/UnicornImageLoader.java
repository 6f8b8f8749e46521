/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): the image loader the
 * SDK's chat screens would use. No chat screen runs here, so nothing calls it; init takes null.
 */
package com.qiyukf.unicorn.api;

public interface UnicornImageLoader {
}
