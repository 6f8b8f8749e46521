/*
 * Receives WeChat's answer. onCreate or onNewIntent passes the delivered intent to the app's
 * shared IWXAPI, which dispatches it to onReq or onResp, and the activity finishes right after.
 */
package com.quadelin.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quadelin.android.MyApplication;
import com.quadelin.android.utils.LogUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts <applicationId>.wxapi.WXPayEntryActivity with the answer to a PayReq. The
 * outcome goes out as the broadcast CDVPayPlugin listens for: WX_PAY_SUCCESS (errCode 0),
 * WX_PAY_CANCEL (user cancelled) or WX_PAY_FAIL; then the screen closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getIWXAPI().handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest delivery.
        setIntent(intent);
        MyApplication.getIWXAPI().handleIntent(intent, this);
        finish();
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d("WXPayEntryActivity onResp type " + resp.getType() + ", errCode " + resp.errCode);
        // Only pay answers become a broadcast; other response types are logged and dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any errCode other than OK or user cancel becomes WX_PAY_FAIL.
            String action = resp.errCode == BaseResp.ErrCode.ERR_OK ? "WX_PAY_SUCCESS"
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "WX_PAY_CANCEL" : "WX_PAY_FAIL";
            // setPackage limits the broadcast to this app's own receivers.
            sendBroadcast(new Intent(action).setPackage(getPackageName()));
        }
    }
}
