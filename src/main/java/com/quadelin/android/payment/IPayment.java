/*
 * Defines the contract for a payment channel. OnPreparePay fetches launch parameters, OnMakeupPay
 * starts the payment, and both report through OnPaymentResult.
 */
package com.quadelin.android.payment;

import cn.tongdun.mobrisk.TDRisk;

import com.quadelin.android.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public interface IPayment {
    String AWX_ITS_WECHAT_MAINLAND = "APP-WEIXIN-AWX";
    String AWX_ITS_ALIPAY_MAINLAND = "APP-ALIPAY-AWX";

    interface OnPaymentResult {
        void onGetParamsSuccess();

        void OnPaySuccess();

        void OnPayFailure();

        void OnPayCancel();
    }

    void OnPreparePay(String url, String token, String param, OnPaymentResult listener);

    void OnMakeupPay(JSONObject payParams, OnPaymentResult listener);

    /**
     * Builds the base request body for both implementations. It holds only a TDRisk sessionId when
     * the application has initialized TDRisk; otherwise it is an empty object.
     */
    default JSONObject getDefaultJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        if (MyApplication.getApplication().isInitTDRisk) {
            json.put("sessionId", TDRisk.getBlackBox());
        }
        return json;
    }
}
