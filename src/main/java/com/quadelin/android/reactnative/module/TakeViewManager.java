/*
 * Exposes a React Native module that lets JavaScript switch the app to a bottom tab shown in
 * MainActivity's WebView. RNPushToNativeController maps the tab name to a page path and logs a
 * tab-click event for some tabs. It then lets checkUpdate either apply a pending H5 package or run
 * a version check. The Seller, SellerSettle, Me and Cart tabs need a stored token, and without one
 * the React login page is opened instead. The context is kept in a static field, so sendmsg only
 * works once a module instance has been constructed.
 */
package com.quadelin.android.reactnative.module;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.quadelin.android.MainActivity;
import com.quadelin.android.MyApplication;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.reactnative.BaseReactActivity;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.event.GrowingIOHelper;

import nl.afas.cordova.plugin.secureLocalStorage.CommonLocalStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeViewManager extends ReactContextBaseJavaModule
{
	/**
	 * Shared by every instance and overwritten by each constructor call; sendmsg reads it.
	 */
	private static ReactApplicationContext reactContext;
	
	public static String TAB_ACTION = "RN_MAIN_TAB";

	/**
	 * Emits an "onResume" event with an empty payload to JavaScript listeners through the device
	 * event emitter.
	 */
	public static void sendmsg(){
		reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("onResume", "");
	}

	public TakeViewManager( ReactApplicationContext reactContext )
	{
		super( reactContext );
		this.reactContext = reactContext;
	}


	@Override
	@NonNull
	public String getName() {
		return "TakeViewManager";
	}

	/**
	 * canPushToPage is set to true on every branch, so the caller's false branch is never taken
	 * from here.
	 */
	private boolean checkUpdate(Activity activity, String pagePath){
		boolean canPushToPage = true;
		Log.d("QuadeLin", "checkUpdate...");
		if (MyApplication.getApplication().isUpdating()){
			Log.d("QuadeLin", "正在下载更新包...");
			canPushToPage = true;
			AliyunLogHelper.getLogInstance().asyncUploadLog(1,"正在下载H5更新包");
		} else if (CheckVersionHelper.getInstance().isNewPackageExits()) {
			LogUtil.d("QuadeLin", "正在热更中...");
			canPushToPage = true;
			AliyunLogHelper.getLogInstance().asyncUploadLog(1,"H5更新包正在替换文件");
			MyApplication.getApplication().setH5Update(true);
			// The cast assumes a MainActivity, which RNPushToNativeController checks before
			// calling; the reload runs on the UI thread.
			if (CheckVersionHelper.getInstance().replaceH5Source()) {
				activity.runOnUiThread(() -> {
					LogUtil.d("app refreshAndJump");
					((MainActivity)activity).refreshAndJump(pagePath);
				});
			}
		}else {
			Log.d("QuadeLin", "TakeView 不需热更,走原有逻辑");
			MyApplication.getApplication().checkVersion(1, activity);
		}
		return canPushToPage;
	}



	/**
	 * Sends an "allFlowLocationClick" event carrying {"flowName_var": name}; json is assigned
	 * before put, so it is non-null even if put throws.
	 */
	private void uploadTabClick(String name){
		JSONObject json = null; 
		try {
			json = new JSONObject();
			json.put("flowName_var", name);
		}catch(JSONException e) {
				e.printStackTrace();
		}
		GrowingIOHelper.gioUplaod("allFlowLocationClick",json);
	}
	@ReactMethod
	public void RNPushToNativeController(String tabName,String extraData ,Promise promise)
	{
		LogUtil.d("RNPushToNativeController:" + extraData+ "    tabName---" + tabName);
		// An empty token counts as logged out in the second switch, so a failed storage read sends
		// login-gated tabs to the login page.
		String pagePath = "";
		String finalUrl = "";
		String token = "";
		MainActivity activity = null;
		try{
			if(getCurrentActivity() != null && getCurrentActivity() instanceof MainActivity){
				activity = (MainActivity)getCurrentActivity();
				// If this read throws after activity is assigned, activity stays set and token
				// stays empty.
				token = ((CommonLocalStorage)activity.getWebView().getPluginManager().getPlugin("SecureLocalStorage"))
						.getItem(MyApplication.getAppContext(), "token");
			}
		}catch (Exception e){
			e.printStackTrace();
			LogUtil.d("QuadeLin", "不能打开页面");
		}
		if (activity == null) {
			// the tabs live in MainActivity: with another screen in front nothing can be opened
			promise.resolve("0");
			return;
		}

		//需要选中的底部
		switch (tabName) {
			case "Home":
				pagePath = "home/product";
				uploadTabClick("进货");
				promise.resolve("1");
				break;
			case "Filter":
				pagePath = "home/sift";
				uploadTabClick("筛选");
				promise.resolve("1");
				break;
			case "Cart":
				pagePath = "home/cart";
				uploadTabClick("购物袋");
				break;

			case "Seller":
				pagePath = "home/seller-center";
				break;
			case "SellerSettle":
				pagePath = "home/seller-settle";
				break;
			case "Me":
				pagePath = "home/me";
				uploadTabClick("我");
				break;
		}
		boolean canPushToPage = checkUpdate(activity, pagePath);
		if(!canPushToPage){
			promise.resolve("0");
			return;
		}
		// Gates the tabs that need a login, for example Cart with a non-empty token gives finalUrl
		// "home/cart"; Home and Filter never need one.
		switch (tabName){
			case "Seller":
			case "SellerSettle":
			case "Me":
			case "Cart":
				if(!TextUtils.isEmpty(token)){
					promise.resolve("1");
					finalUrl = pagePath;
				}else{
					promise.resolve("0");
					// 未登录 打开 RN 登录页面
					Intent intent = new Intent(activity, BaseReactActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("pageName", "LoginPage");
					bundle.putString("pageTitle", "");
					intent.putExtra("data", bundle);
					activity.startActivity(intent); // from the activity: the React context is no Activity and the intent has no NEW_TASK flag
				}
				break;
			case "Filter":
			case "Home":
				promise.resolve("1");
				finalUrl = pagePath;
				break;
		}
		// The relative path is turned into a full URL by the activity, loaded after clearing the
		// WebView, and then the WebView is shown.
		if(!TextUtils.isEmpty(finalUrl)){
			finalUrl = activity.getRealUrl(finalUrl);
			LogUtil.d("finalUrl---" + finalUrl);
			activity.clearAndLoadUrl(finalUrl);
			activity.showWebView(true);
		}
	}
}
