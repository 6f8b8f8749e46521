/*
 * Starts payments for an order number typed into a text field. The pay button posts the order to a
 * transfer endpoint through NetworkUtil, parses data.response into a HipoPay and sends it to
 * WeChat as a PayReq through the shared IWXAPI. The ali_hk button fetches a "tn" value with a GET
 * request and hands it to AllPayEngine on a background thread. initWXAPI creates the IWXAPI
 * lazily, and the WeChat pay methods read it from the sIWXAPI field. A receiver for the
 * WX_PAY_SUCCESS and WX_PAY_FAIL broadcasts is registered in onStart and unregistered in onStop.
 */
package com.quadelin.android.payment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.allpayx.sdk.AllPayEngine;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.model.HipoPay;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.apache.cordova.CordovaActivity;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends CordovaActivity {

    private EditText mEditNo;
    /**
     * Last order id read from mEditNo; each button click overwrites it before starting a request,
     * so the initial value is only kept until the first click.
     */
    private String id = "1173633";

    /**
     * Null until initWXAPI runs; after that, the same instance is reused by every send in this
     * activity.
     */
    private IWXAPI sIWXAPI;


    /**
     * Makes sure the WeChat API exists, then builds a PayReq where only prepayId comes from the
     * response; every other field is a fixed literal.
     */
    private void callHKWXPay(final HipoPay hipoPay) {
        initWXAPI("YOUR_WECHAT_APP_ID");

        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId =  "hk";
        req.prepayId = hipoPay.getPrepay_params().getPrepay_id();
        req.packageValue = "hk";
        req.nonceStr = "hk";
        req.timeStamp = "0";
        req.sign = "hk";

        LogUtil.d("req::"+new Gson().toJson(req));
        // If the API object is still unset, the send is retried once after 200 ms on the
        // application's global handler, reading the field again at that moment.
        if(sIWXAPI==null){
            MyApplication.getGlobalHandler().postDelayed(()->sIWXAPI.sendReq(req), 200);
        }else{
            // The install check only writes a log line; the request is sent whether or not the app
            // is reported installed.
            if (!sIWXAPI.isWXAppInstalled()) {
                LogUtil.d("wx is not installed");
            }
            sIWXAPI.sendReq(req);
        }
    }


    /**
     * Fills every PayReq field from prepay_params except packageValue, which is fixed to
     * "Sign=WXPay". It does not call initWXAPI itself, so it depends on an earlier call such as
     * the one in makeOrder.
     */
    private void callWXPay(final HipoPay hipoPay) {

        PayReq req = new PayReq();
        req.appId = hipoPay.getPrepay_params().getAppid();
        req.partnerId =  hipoPay.getPrepay_params().getPartnerId();
        req.prepayId = hipoPay.getPrepay_params().getPrepayId();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = hipoPay.getPrepay_params().getNonceStr();
        req.timeStamp = hipoPay.getPrepay_params().getTimeStamp();
        req.sign = hipoPay.getPrepay_params().getSign();

        Log.d("ShopApp","req::"+new Gson().toJson(req));
        if(sIWXAPI==null){
            Log.d("ShopApp","sIWXAPI is null");
            MyApplication.getGlobalHandler().postDelayed(()->sIWXAPI.sendReq(req), 200);
        }else{
            Log.d("ShopApp","wx is installed");
            if (!sIWXAPI.isWXAppInstalled()) {
                Log.d("ShopApp","wx is not installed");
            }
            sIWXAPI.sendReq(req);
        }
    }

    /**
     * Double-checked creation guarded by this activity's monitor: the API is created and
     * registered once. Later calls return the existing instance and ignore their appId argument.
     */
    private IWXAPI initWXAPI(String appId) {
        if (sIWXAPI == null) {
            synchronized (this) {
                if (sIWXAPI == null) {
                    sIWXAPI = WXAPIFactory.createWXAPI(this, appId, true);
                    sIWXAPI.registerApp(appId);
                }
            }
        }

        return sIWXAPI;
    }


    /**
     * Inflates the layout and wires two buttons, each reading the order number at click time
     * rather than at creation.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment);

        mEditNo = (EditText) findViewById(R.id.edit_no);

        findViewById(R.id.pay).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                // The click is reported to VdsAgent before the handler's own work runs.
                VdsAgent.onClick(this, v);
                // The text is not checked, so an empty field is sent as an empty orderId.
                id = mEditNo.getText().toString();
                makeOrder(id);
            }
        });

        findViewById(R.id.ali_hk).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                id = mEditNo.getText().toString();
                requestAllHKPay(id);
            }
        });
    }

    /**
     * Initializes the WeChat API before the network call, so the field is set by the time the
     * success callback reaches callHKWXPay. The body is the map serialized as JSON, and the token
     * header is read from SpUtils storage.
     */
    private void makeOrder(String orderId) {
        initWXAPI("YOUR_WECHAT_APP_ID");

        final Map<String,String> map = new HashMap<String,String>();
        map.put("orderId",orderId);
        map.put("source","2");
        map.put("paymentType","1");

        final Map<String,String> headers = new HashMap<String,String>();
        headers.put("token", SpUtils.getString(PaymentActivity.this,"token"));
        NetworkUtil.Companion
                .getInstance()
                .doHttpPostString("https://gateway.example/imapp/transferEasy/pay", "imapp/transferEasy/pay", headers, new Gson().toJson(map), new OnNetworkResponse() {
                    @Override
                    public void OnNetworkSuccess(@NotNull String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // Expects {"data":{"response":{...}}}. A missing key throws
                            // JSONException, which is only printed, so no payment starts and the
                            // user sees no message.
                            HipoPay result = new Gson().fromJson(jsonObject.getJSONObject("data").get("response").toString(),HipoPay.class);
                            LogUtil.d("result::"+new Gson().toJson(result));
                            callHKWXPay(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnNetworkFail(@NotNull String json) {
                        // The toast is shown before parsing, so it appears even when the error
                        // body is not valid JSON.
                        ToastUtil.show("支付失败,请重新支付");
                        try {
                            JSONObject jsonObject = null;
                            jsonObject = new JSONObject(json);
                            // get throws when "data" is absent, so the log line only runs for
                            // bodies that carry that key.
                            String msg = jsonObject.get("data").toString();
                            if(msg!=null) {
                                LogUtil.d("error msg:"+msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void OnNetworkServerError() {

                    }
                });

    }

    /**
     * Sends the same three fields as makeOrder, but posts them directly with OkHttpUtils as a JSON
     * string to port 7103 of NetUtils.MARIMO_HOST. With status 1 it parses data.response and calls
     * callWXPay; with any other status it logs data.
     */
    private void reportResult(String orderId) {
        final Map<String,String> map = new HashMap<String,String>();
        map.put("orderId",orderId);
        map.put("source","2");
        map.put("paymentType","1");

        final Map<String,String> headers = new HashMap<String,String>();
        headers.put("token", SpUtils.getString(PaymentActivity.this,"token"));

        String url = NetUtils.MARIMO_HOST + ":7103/imapp/transferEasy/paymentStatus";
        Log.d("ShopApp","request str-"+new Gson().toJson(map)+"  url:"+url);
        OkHttpUtils
                .postString()
                .url(url)
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .headers(headers)
                .content(new Gson().toJson(map))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport error is only logged; nothing is shown to the user.
                        Log.d("ShopApp","orr--"+e.getMessage());
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        Log.d("ShopApp","res::"+response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            if(status==1) {
                                HipoPay result = new Gson().fromJson(jsonObject.getJSONObject("data").get("response").toString(), HipoPay.class);
                                Log.d("ShopApp", "result::" + new Gson().toJson(result));
                                callWXPay(result);
                            }else {
                                String msg = jsonObject.get("data").toString();
                                if (msg != null) {
                                    LogUtil.d("ShopApp","error msg:" + msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }




    /**
     * Sends orderId, paymentSchema and source as query parameters of a GET request, with the token
     * taken from SpUtils as a header.
     */
    private void requestAllHKPay(String orderId) {
        final Map<String,String> map = new HashMap<String,String>();
        map.put("orderId",orderId);
        map.put("paymentSchema","alipayhk");
        map.put("source","2");

        String url = "https://gateway.example/shoplus-buyer/apppay/get/tn";
        Log.d("ShopApp","request str-"+new Gson().toJson(map)+"  url:"+url);
        final Map<String,String> headers = new HashMap<String,String>();
        headers.put("Content-Type","application/json");
        headers.put("Accept","application/json");
        headers.put("token", SpUtils.getString(PaymentActivity.this,"token"));
        OkHttpUtils
                .get()
                .url(url)
                .params(map)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("status");
                            // Only status 1 proceeds, and "tn" is read from the top level of the
                            // response, not from under data.
                            if(status==1) {
                                final String tn = jsonObject.get("tn").toString();
                                // AllPayEngine.pay is started on a new thread rather than on the
                                // callback's thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("ShopApp", "tn--" + tn);
                                        AllPayEngine.pay(PaymentActivity.this, tn, false);
                                    }
                                }).start();
                            }else {
                                String msg = jsonObject.get("data").toString();
                                if (msg != null) {
                                    LogUtil.d("ShopApp","error msg:" + msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }


    /**
     * Receives the two WeChat result actions named in the filter built in onStart.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);

            String action = intent.getAction();

            if (TextUtils.equals("WX_PAY_SUCCESS", action)) {

                JSONObject orderInfo = new JSONObject();
            }

            if(TextUtils.equals("WX_PAY_FAIL", action)){
                JSONObject orderInfo = new JSONObject();
            }

        }
    };


    /**
     * 注册广播
     */
    @Override
    protected void onStart() {
        // Each onStart registers the receiver, and the matching onStop unregisters it, so it only
        // listens while the activity is started.
        super.onStart();

        IntentFilter filter = new IntentFilter();
        filter.addAction("WX_PAY_SUCCESS");
        filter.addAction("WX_PAY_FAIL");
        registerReceiver(mReceiver, filter);

    }

    /**
     * 取消注册广播
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Relies on the registration made in onStart; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(mReceiver);

    }


}
