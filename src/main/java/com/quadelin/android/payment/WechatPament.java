/*
 * Holds payment-request fields read from JSON by one static factory that copies each string by
 * key.
 */
package com.quadelin.android.payment;

import org.json.JSONObject;

public class WechatPament {
    public String appid;
    public String nonceStr;
    public String partnerId;
    public String pkg;
    public String prepayId;
    public String sign;
    public String timeStamp;

    /**
     * A null payload yields null; absent keys become empty strings through optString, never null.
     */
    public static WechatPament parse(JSONObject payload) {
        if (payload == null) {
            return null;
        }

        WechatPament wechat = new WechatPament();
        wechat.appid = payload.optString("appid");
        wechat.nonceStr = payload.optString("noncestr");
        // Stored as pkg since package is a Java keyword.
        wechat.pkg = payload.optString("package");
        wechat.partnerId = payload.optString("partnerid");
        wechat.prepayId = payload.optString("prepayid");
        wechat.sign = payload.optString("sign");
        wechat.timeStamp = payload.optString("timestamp");

        return wechat;
    }
}
