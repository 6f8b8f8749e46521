/*
 * Holds the seven fields of a WeChat app-pay request, filled from a JSON object by one of two
 * factory methods. Both return null for null input and read every key with optString, so a missing
 * key gives an empty string. They differ only in the timestamp key: parse reads "timestamp" and
 * parseByAWX reads "timeStamp".
 */
package com.quadelin.android.payment;

import org.json.JSONObject;

public class WechatPayment {
	public String appid;
	
	public String nonceStr;
	
	/**
	 * Read from the JSON key "package", which is a reserved word in Java and so cannot be a field
	 * name.
	 */
	public String pkg;
	
	public String partnerId;
	
	public String prepayId;
	
	public String sign;
	
	public String timeStamp;
	
	
	public static WechatPayment parse(JSONObject json) {
		if (json == null) {
			return null;
		} else {
			WechatPayment payment = new WechatPayment();
			payment.appid = json.optString("appid");
			payment.nonceStr = json.optString("noncestr");
			payment.pkg = json.optString("package");
			payment.partnerId = json.optString("partnerid");
			payment.prepayId = json.optString("prepayid");
			payment.sign = json.optString("sign");
			payment.timeStamp = json.optString("timestamp");
			return payment;
		}
	}
	public static WechatPayment parseByAWX(JSONObject json) {
		if (json == null) {
			return null;
		} else {
			WechatPayment payment = new WechatPayment();
			payment.appid = json.optString("appid");
			payment.nonceStr = json.optString("noncestr");
			payment.pkg = json.optString("package");
			payment.partnerId = json.optString("partnerid");
			payment.prepayId = json.optString("prepayid");
			payment.sign = json.optString("sign");
			payment.timeStamp = json.optString("timeStamp");
			return payment;
		}
	}
}
