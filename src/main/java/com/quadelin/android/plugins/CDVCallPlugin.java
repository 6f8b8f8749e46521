/*
 * Cordova plugin that handles only the "getCall" action by opening the customer-service screen
 * through UnicornHelper. Any other action returns false, which Cordova treats as unknown. The
 * stored "user_info" from the SecureLocalStorage plugin decides whether the user is logged in
 * before the screen opens.
 */
package com.quadelin.android.plugins;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.unicorn.UnicornHelper;
import com.quadelin.android.utils.LogUtil;

import nl.afas.cordova.plugin.secureLocalStorage.CommonLocalStorage;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class CDVCallPlugin extends CordovaPlugin {
    /**
     * Looked up from the plugin manager on the first getCall and cached, since initialize leaves
     * it null.
     */
    CommonLocalStorage secureStorage;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    }

    @Override
    public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals("getCall", action)) {
            LogUtil.d("QuadeLin","call action: "+action + "   args:"+ new Gson().toJson(args));

            JSONObject jsonObj = null;
            // The first argument is optional; when it is absent, jsonObj stays null and is passed
            // to UnicornHelper as null.
            if(args != null && !args.isNull(0)){
                jsonObj= args.getJSONObject(0);
            }
            // Register page callers skip the stored user and are opened once, below
            boolean fromRegister = jsonObj != null && jsonObj.has("sourcePage") && jsonObj.optString("sourcePage").equals("register");
            try {
                // The cast expects the plugin registered as "SecureLocalStorage" to be a
                // CommonLocalStorage.
                if(secureStorage == null){
                    secureStorage = ((CommonLocalStorage) this.webView.getPluginManager().getPlugin("SecureLocalStorage"));
                }
                String userInfo = secureStorage.getItem(cordova.getActivity().getBaseContext(),"user_info");
                LogUtil.d("userInfo::"+userInfo);
                // With stored user info, the user is logged in through UnicornHelper. Otherwise
                // the service screen opens without it. Register callers are opened below instead.
                if(!fromRegister && !TextUtils.isEmpty(userInfo)){
                    // user_info that is not valid JSON throws JSONException, which the catch below
                    // does not handle, so it leaves execute.
                    JSONObject infoObj = new JSONObject(userInfo);
                    LogUtil.d("七鱼客服用户信息为::"+userInfo);
                    AliyunLogHelper.getLogInstance().asyncUploadLog(1,"七鱼客服用户信息为："+infoObj.toString());
                    UnicornHelper.getInstance().onLogin(cordova.getActivity(),infoObj,jsonObj);
                }else if(!fromRegister){
                    AliyunLogHelper.getLogInstance().asyncUploadLog(1,"七鱼客服获取本地用户信息为空");
                    UnicornHelper.getInstance().openServiceActivity(cordova.getActivity(),jsonObj);
                }
            }catch (CommonLocalStorage.SecureLocalStorageException e){
                e.printStackTrace();
            }

            // Callers from the register page open the service screen directly
            if(fromRegister){
                AliyunLogHelper.getLogInstance().asyncUploadLog(1,"七鱼:注册页面来源用户");
                UnicornHelper.getInstance().openServiceActivity(cordova.getActivity(),jsonObj);
            }
            // Returns true without ever calling callbackContext, even when the storage read
            // failed.
            return true;
        }else{
            return false;
        }
    }
}
