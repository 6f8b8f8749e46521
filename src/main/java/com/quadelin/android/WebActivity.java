package com.quadelin.android;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.eventbus.EventBusMessage;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.WebViewManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends BaseActivity {
    private CordovaWebViewEngine mEngine;
    public EventBusMessage mDeepLinkObj = null;
    /**
     * Message code that onMessage posts and mHandler handles; no other message is acted on.
     */
    private final int SWITCH_VIEW = 9999;
    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity. It
     * receives SWITCH_VIEW 1500 ms after a file page finishes, hides the skeleton and then calls
     * setListenerToRootView(72); exceptions are only printed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == SWITCH_VIEW) {
                try {
                    ViewGroup frameLayout = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
                    if (frameLayout != null) {
                        // Child 0 is the web view content; only a second child, added by onCreate,
                        // is treated as the skeleton overlay.
                        if (frameLayout.getChildCount() > 1) {
                            View preLoadView = ((FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(1);
                            preLoadView.setVisibility(View.INVISIBLE);
                            // VdsAgent is told of the same visibility change the view just
                            // received.
                            VdsAgent.onSetViewVisibility(preLoadView, View.INVISIBLE);
                        }
                    }
                    setListenerToRootView(72);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private void receiveLinkData(Intent intent) {

        if (intent != null && null != intent.getData()) {
            Uri uri = intent.getData();
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                LogUtil.d("params uri---" + uri.toString());
                SpUtils.getString(MyApplication.getAppContext(),"token");
            }
        }
    }

    /**
     * Reads an integer from a "skeleton=" pair in the URL, e.g. "a.html?id=3;skeleton=2;x=1" gives
     * substring "skeleton=2;x=1", first segment "skeleton=2", value 2. Without a ";",
     * "a.html?skeleton=4" gives 4. It returns 0 when the key is missing, has no value, or is not
     * numeric ("skeleton=a" throws NumberFormatException, which is caught).
     */
    private int getSkeletonType(String paramstr) {

        if (!paramstr.contains("skeleton")) {
            return 0;
        }
        int index = paramstr.indexOf("skeleton=");
        // A string containing "skeleton" but not "skeleton=" gives -1 here, and a key at position
        // 0 is also skipped; both return 0.
        if (index > 0) {
            try {
                String param = paramstr.substring(index);
                if (param != null) {
                    if (param.contains(";")) {
                        // The split starts at "skeleton=", so the first segment is always the
                        // skeleton pair.
                        String[] params = param.split(";");
                        for (int j = 0; j < params.length; j++) {
                            if (params[j].startsWith("skeleton")) {
                                String keyValue[] = params[j].split("=");
                                if (keyValue != null && keyValue.length > 1) {
                                    if (keyValue[1] != null) {
                                        return Integer.parseInt(keyValue[1]);
                                    }
                                }
                            }

                        }
                    } else {
                        String keyValue[] = param.split("=");
                        if (keyValue != null && keyValue.length > 1) {
                            if (keyValue[1] != null) {
                                return Integer.parseInt(keyValue[1]);
                            }
                        }
                    }
                }

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                LogUtil.d("index error----" + e.getMessage());

            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }

        return 0;
    }

    /**
     * Opens a new WebActivity on the given URL, but while isH5Update returns true it only logs and
     * nothing is started.
     */
    private void startWebPage(String url) {
        if (url == null) {
            return;
        }
        if (!MyApplication.getApplication().isH5Update()) {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        } else {
            LogUtil.d("MyApplication isH5Update");
        }
    }

    /**
     * Needs "type=" in userInfo. Everything after "smsLink=" or "pdfLink=" becomes the hash route,
     * e.g. "type=1&smsLink=order/5" opens homePage.html#/order/5. With neither key, indexOf
     * returns -1, so param is userInfo from index 7 on.
     */
    public void JumpWithDeepLink(String userInfo) {
        String[] strType = userInfo.split("type=");

        if (strType.length > 1) {
            LogUtil.d("sqlite--" + strType[1]);
            String param = "";
            String url = "";
            if (userInfo.contains("smsLink")) {
                param = userInfo.substring(userInfo.indexOf("smsLink=") + "smsLink=".length());

            } else if (userInfo.contains("pdfLink")) {
                param = userInfo.substring(userInfo.indexOf("pdfLink=") + "pdfLink=".length());

            } else {
                param = userInfo.substring(userInfo.indexOf("smsLink=") + "smsLink=".length());
            }

            LogUtil.d("JumpWithDeepLink:" + param);
            url = "file:///android_asset/www/feature/homePage/homePage.html#/" + param;
            LogUtil.d("JumpWithDeepLink final:" + url);
            startWebPage(url);


        }
    }

    @Override
    protected CordovaWebViewEngine createWebViewEngine() {

        // The engine is kept in mEngine so onDestroy can drop the reference.
        mEngine = CordovaWebViewImpl.createEngine(this, preferences);
        return mEngine;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        String result = "";
        // Any result carrying a "result" string takes this branch whatever the requestCode, so it
        // is checked before the 104 scan branch.
        if (intent != null && intent.getStringExtra("result") != null) {
            result = intent.getStringExtra("result");
            Map<String, Object> parms = new HashMap<String, Object>();
            parms.put("name", "getNationCode");
            parms.put("data", result);

            String jParms = new Gson().toJson(parms);
            LogUtil.d("jParms:" + jParms.replace("\"", "'"));
            // Double quotes become single quotes so the JSON can sit inside the script as a
            // JavaScript object literal, e.g. data 86 goes out as
            // {'name':'getNationCode','data':'86'}.
            String script = "cordova.fireDocumentEvent('getResultData', " + jParms.replace("\"", "'") + " ,false);";
            LogUtil.d("script:" + script);
            this.cordovaWebView.sendJavascript(script);

        } else if (requestCode == 104 && intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }

            // getInt returns 0 for a missing key, so a bundle without result_type matches neither
            // branch and nothing is reported.
            if (bundle.getInt("result_type") == 1) {
                result = bundle.getString("result_string");
                JSONObject qrResult = new JSONObject();
                try {
                    qrResult.put("QRCode", result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The callback saved by the plugin call is preferred; getCallbackContext() is the
                // fallback when that field is null.
                if (this.callbackContext != null) {
                    this.callbackContext.success(qrResult);
                } else {
                    getCallbackContext().success(qrResult);
                }


            } else if (bundle.getInt("result_type") == 2) {
                Toast toast = Toast.makeText(WebActivity.this, "解析二维码失败", Toast.LENGTH_LONG);
                toast.show();
                VdsAgent.showToast(toast);
            }

        }

        // result is still the empty string unless the nation-code or type-1 scan branch set it.
        LogUtil.d("WebActivityResult::" + result);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {
            // A pooled web view from WebViewManager is used when available; otherwise initWebView
            // builds one. Failures are printed, not rethrown, so the URL handling below still
            // runs.
            cordovaWebView = WebViewManager.getInstance().obtain(this, preferences, cordovaInterface, pluginEntries);
            if (cordovaWebView == null) {
                try {
                    initWebView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogUtil.d("weak webView is ok!");
                setContentView(cordovaWebView.getView());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            String urlParam = getIntent().getStringExtra("url");
            AliyunLogHelper.getLogInstance().uploadPageTimeLog("页面启动统计页面开始创建:  URL: " + urlParam + "|" + System.currentTimeMillis());
            webUrl = urlParam.replace("external://", "file:///android_asset/www/");
            // When the local copy's version is higher than the asset version, the asset prefix is
            // replaced by the part of getLocalUrl before "www". So if getLocalUrl is
            // "X/www/index.html", asset URLs are rewritten to start with "X/".
            if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                String[] strPath = CheckVersionHelper.getInstance().getLocalUrl().split("www");
                if (webUrl.contains("android_asset")) {
                    webUrl = webUrl.replace("file:///android_asset/", strPath[0]);
                }
            }

            LogUtil.d("weburl::" + webUrl);
            if (cordovaWebView != null && cordovaWebView.getView() != null) {
                try {
                    // A one-shot listener logs the time of the first layout pass and then removes
                    // itself, so it logs only once.
                    cordovaWebView.getView().getViewTreeObserver()
                            .addOnGlobalLayoutListener(
                                    new ViewTreeObserver.OnGlobalLayoutListener() {
                                        @Override
                                        public void onGlobalLayout() {
                                            AliyunLogHelper.getLogInstance().uploadPageTimeLog("页面启动统计组件完成加载:  URL: " + urlParam + "|" + System.currentTimeMillis());
                                            cordovaWebView.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        }
                                    });
                } catch (Exception e) {
                    LogUtil.d("启动error:" + e.getMessage());
                    e.printStackTrace();
                }
            }
            // Loading starts before the overlay is added, and the overlay goes in after the web
            // view, so it lands at index 1 on top.
            loadUrl(webUrl);
            try{
                ViewGroup frameLayout = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);

                View v = null;
                if(urlParam!= null && !urlParam.isEmpty()){
                    LogUtil.d("paramUrl:::"+urlParam);
                    // Types 1 to 6 each inflate one layout; 0 and any other value add no overlay.
                    int skletonType = getSkeletonType(urlParam);
                    switch (skletonType){
                        case 1:
                            v = getLayoutInflater().inflate(R.layout.skeleton_goods_detail, null);
                            break;
                        case 2:
                            v = getLayoutInflater().inflate(R.layout.skeleton_show_products, null);
                            break;
                        case 3:
                            v = getLayoutInflater().inflate(R.layout.skeleton_category, null);
                            break;
                        case 4:
                            v = getLayoutInflater().inflate(R.layout.skeletion_order_detail, null);
                            break;
                        case 5:
                            v = getLayoutInflater().inflate(R.layout.skeleton_favourite, null);
                            break;
                        case 6:
                            v = getLayoutInflater().inflate(R.layout.skeletion_collection, null);
                            break;

                    }

                    if(v != null){

                        frameLayout.addView(v);

                    }
                }

                LogUtil.d("layout count---"+frameLayout.getChildCount());
                // Runs only when the content frame has no children; otherwise the call is left to
                // mHandler or showPreloadView.
                if(frameLayout.getChildCount() == 0){
                    setListenerToRootView(72);
                }
            }catch (Exception e){
                LogUtil.d("view exception---"+e.getMessage());
                e.printStackTrace();
            }


        } else {
            // A missing or empty "url" extra closes the activity at once.
            finish();
        }


    }


    @Override
    public void onDestroy() {
        // Only the engine reference is cleared before the base teardown.
        if (mEngine != null) {
            mEngine = null;
        }
        super.onDestroy();
    }

    @Override
    public Object onMessage(String id, Object data) {
        LogUtil.d("Cordova CommonActivity onMessage: " + data);
        if (data != null) {

            if ("onReceivedError".equals(id)) {
                try {
                    // For onReceivedError, data is read as a JSONObject carrying "description" and
                    // "url".
                    JSONObject obj = (JSONObject) data;
                    String error = "onMessage错误： ";
                    LogUtil.d(error + obj.getString("description") + obj.getString("url"));
                    // A failed file: URL is logged, reloaded from its asset path via
                    // replaceLocalPath2Asset, and the local launch folder is then removed.
                    if (obj.getString("url") != null && obj.getString("url").startsWith("file:")) {
                        AliyunLogHelper.getLogInstance().asyncUploadLog(1, obj.getString("url") + "载入错误");
                        String url = obj.getString("url");
                        String assetUrl = CheckVersionHelper.getInstance().replaceLocalPath2Asset(url);
                        LogUtil.d("assetUrl---" + assetUrl);
                        loadUrl(assetUrl);
                        // drop the local web resources that failed to load
                        String launchPath = CheckVersionHelper.getInstance().getLocalLaunchFold();
                        CheckVersionHelper.getInstance().delLocalWwwSource(launchPath);
                    }

                    String nowUrl = obj.getString("url");
                    if (id.equals("onPageStarted")) {
                        AliyunLogHelper.getLogInstance().uploadPageTimeLog("页面启动统计H5开始载入url url:" + nowUrl + "|" + System.currentTimeMillis());

                    } else if (id.equals("onPageFinished")) {
                        AliyunLogHelper.getLogInstance().uploadPageTimeLog("页面启动统计H5载入完成 url:" + nowUrl + "|" + System.currentTimeMillis());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // For page events data is the URL; only file URLs are timed, and onPageFinished also
            // schedules the skeleton hide.
            if (data.toString().startsWith("file")) {
                String nowUrl = data.toString();
                if (id.equals("onPageStarted")) {
                    AliyunLogHelper.getLogInstance().uploadPageTimeLog("页面启动统计H5开始载入url url:" + nowUrl + "|" + System.currentTimeMillis());
                } else if (id.equals("onPageFinished")) {
                    // The 1500 ms delay keeps the skeleton visible briefly after the page reports
                    // it has finished.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(SWITCH_VIEW), 1500);
                    AliyunLogHelper.getLogInstance().uploadPageTimeLog("页面启动统计H5载入完成 url:" + nowUrl + "|" + System.currentTimeMillis());
                }


            }
        }
        // Returns null in every case.
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d("Web onRequestPermissionsResult:" + requestCode);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every start sends an RNNotification broadcast with loginStatusChanged set to "1".
        Intent callRecall = new Intent();
        callRecall.setAction("RNNotification");
        callRecall.putExtra("loginStatusChanged", "1");
        sendBroadcast(callRecall);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Last URL passed to showPreloadView; it starts empty, so the first non-empty URL is never
     * treated as a repeat.
     */
    private String preloadUrl = "";

    /**
     * A repeat call with the same URL returns at once. Otherwise the skeleton at index 1 fades its
     * alpha from 1 to 0 over 100 ms without changing its visibility, and then
     * setListenerToRootView(72) is called.
     */
    public void showPreloadView(String nowUrl) {
        LogUtil.d("showPreloadView preurl:" + preloadUrl + "    nowUrl:" + nowUrl);
        if (nowUrl != null && preloadUrl != null && nowUrl.equals(preloadUrl)) {
            LogUtil.d("同一骨架屏");
            return;
        }
        preloadUrl = nowUrl;
        ViewGroup frameLayout = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        if (frameLayout.getChildCount() > 1) {
            LogUtil.d("showPreloadView---------------");
            View preLoadView = ((FrameLayout) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(1);
            ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(preLoadView, "alpha", 1f, 0f);
            fadeOutAnimator.setDuration(100);
            fadeOutAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            fadeOutAnimator.start();
        }
        setListenerToRootView(72);
    }
}
