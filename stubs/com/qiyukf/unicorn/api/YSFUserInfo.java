/*
 * Stand-in for Qiyu customer service (not served / cannot run on the JVM): the logged-in user
 * shown to the agent: an id and a JSON array of profile items as text.
 */
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
    public String data;

    @Override
    public String toString() {
        return "userId=" + userId + ", data=" + data;
    }
}
