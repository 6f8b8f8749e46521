/*
 * Receives WeChat SDK callbacks and turns them into app events. onCreate and onNewIntent hand the
 * incoming intent to the shared IWXAPI, which calls back onReq or onResp on this activity. onResp
 * sends share results as a system broadcast, sends successful other responses as an in-process
 * login broadcast, and after a mini-program launch returns the user to the home screen; the
 * activity then finishes itself.
 */
package com.quadelin.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.MyApplication;
import com.quadelin.android.home.HomeTabActivity;
import com.quadelin.android.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested on every API level except 26.
        if (Build.VERSION.SDK_INT!=Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        MyApplication.getIWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent; the activity finishes right after
        // handling it.
        setIntent(intent);
        MyApplication.getIWXAPI().handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtil.d("WXEntryActivity onRea:" + new Gson().toJson(baseReq));
    }

    @Override
    public void onResp(BaseResp resp) {
        // auth responses carry the login code, so only their type is logged
        LogUtil.d("onResp---" + (resp instanceof SendAuth.Resp ? String.valueOf(resp.getType()) : new Gson().toJson(resp)));
        Intent intent = new Intent();
        if (resp instanceof SendMessageToWX.Resp) {
            // Share responses of any other type send nothing but still reach finish below.
            if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    intent.setAction("WX_SHARE_SUCCESS");
                } else {
                    intent.setAction("WX_SHARE_FAIL");
                }
                String transaction = resp.transaction;
                if (transaction != null) {
                    intent.putExtra("transaction", transaction);
                }
                LogUtil.d("sendBroad");
                // Unlike the login result, this goes through the global sendBroadcast, so
                // receivers must be registered on a Context rather than with
                // LocalBroadcastManager; the transaction extra lets them match the result to its
                // request.
                sendBroadcast(intent);
            }
        } else {
            // Failed non-share responses, including a cancelled login, send no broadcast at all,
            // so listeners only ever hear about successes.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                Intent loginIntent = new Intent("action.wx.login.complete");
                loginIntent.putExtra("error_code", resp.errCode);
                loginIntent.putExtra("error_str", resp.errStr);
                loginIntent.putExtra("auth_type", resp.getType());
                // Only auth responses carry the code and state; other successful types, such as a
                // mini-program launch, arrive with auth_type alone to tell them apart.
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    loginIntent.putExtra("auth_code", authResp.code);
                    loginIntent.putExtra("state", authResp.state);
                }
                LogUtil.d("sendBroad2");
                LocalBroadcastManager.getInstance(this).sendBroadcast(loginIntent);
            }

            // Runs whether or not errCode is ERR_OK; the cast assumes this command type always
            // arrives as a WXLaunchMiniProgram.Resp.
            if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                MyApplication.getApplication().isShangMengPaying = false;
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
                String extraData = launchMiniProResp.extMsg;
                // Only text wrapped in braces is parsed; a parse failure is logged and the home
                // navigation below still happens.
                if (extraData != null && extraData.startsWith("{") && extraData.endsWith("}")){
                    try {
                        JSONObject jsonObject = new JSONObject(extraData);
                        LogUtil.d("info----" + jsonObject.optString("info1"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.d("json-----" + e.getMessage());
                    }
                }
                LogUtil.d("extraData---" + new Gson().toJson(extraData));
                Intent homeIntent = new Intent(WXEntryActivity.this, HomeTabActivity.class);
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // CLEAR_TOP clears any activities above an existing HomeTabActivity in the task.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                homeIntent.setAction("success");
                startActivity(homeIntent);
            }
        }

        // Every response path ends here, so the callback activity never stays on screen.
        finish();
    }
}
