/*
 * Hosts the app's bottom-tab shell: a TabHost of five child activities switched by a RadioGroup,
 * plus routing of launch, banner, push, deep-link and new-intent data to web, guide or React
 * pages. onCreate settles launchUrl (rewriting asset paths when a newer downloaded bundle exists),
 * builds the tabs, then opens any banner page and push target. The radio listener reads a token
 * from the current child's web storage plugin and sends users without one to the login page for
 * the Seller, Cart and Me tabs. onStart handles a pending deep link once a stored token exists,
 * and the back key implements a two-press exit that finishes tracked activities and ends the
 * process.
 */
package com.quadelin.android.home;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.BaseActivity;
import com.quadelin.android.MainActivity;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.WebActivity;
import com.quadelin.android.eventbus.EventBusHelper;
import com.quadelin.android.eventbus.EventBusMessage;
import com.quadelin.android.guide.GuideWebActivity;
import com.quadelin.android.model.ActivityModel;
import com.quadelin.android.reactnative.BaseReactActivity;
import com.quadelin.android.reactnative.module.TakeViewManager;
import com.quadelin.android.utils.CacheUtil;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.WXShareHelper;
import com.quadelin.android.utils.event.GrowingIOHelper;

import java.io.File;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import nl.afas.cordova.plugin.secureLocalStorage.CommonLocalStorage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTabActivity extends TabActivity {
    private TabHost mTabHost;
    private RadioGroup mBottomTab;
    /**
     * Index of the tab last shown by the radio listener, 0 to 4 in the order the tabs are added in
     * setUpViews; a guest tap on a login-gated tab leaves it unchanged.
     */
    private int crtPosition = 0;
    private String crtTabTag = "Home";
    private String banner_pos_id = "";
    private String type = "";
    /**
     * Starts empty rather than null so the contains() check in onCreate needs no null guard when
     * no URL extra arrives; the Home tab's MainActivity receives it as its "launchUrl" extra.
     */
    private String launchUrl = "";
    private boolean isFromJpush = false;

    /**
     * Set from EventBus messages with tag 200; onStart opens its object as a deep link once a
     * token is present.
     */
    public EventBusMessage mDeepLinkObj = null;

    /** 判断静态广告页是否显示 */

    private void checkBannerPage() {
        /** 静态广告页跳转链接 */
        banner_pos_id = getIntent().getStringExtra("banner_pos_id");
        // Only "type" decides the page: empty returns at once, "4" opens the React promotion page
        // with resource_id whether or not banner_pos_id exists, while "1" and "3" also need
        // banner_pos_id to be non-null and open GuideWebActivity with the id or the forwardurl
        // extra. Any other value opens nothing.
        type = getIntent().getStringExtra("type");
        if (TextUtils.isEmpty(type)) {
            return;
        }
        if (type.equals("4")) {
            Intent bannerintent = new Intent(HomeTabActivity.this, BaseReactActivity.class);
            String resource_id = getIntent().getStringExtra("resource_id");
            Bundle bundle = new Bundle();
            bundle.putString("pageName", "PromotionSitePage");
            bundle.putString("pageTitle", "");
            bundle.putString("showTitle", "false");
            bundle.putString("Id", resource_id);
            bannerintent.putExtra("data", bundle);
            startActivity(bannerintent);
            return;
        } else if (banner_pos_id != null) {
            if (type.equals("1")) {
                Intent intent = new Intent(HomeTabActivity.this, GuideWebActivity.class);
                intent.putExtra("banner_pos_id", banner_pos_id);
                startActivity(intent);

            } else if (type.equals("3")) {
                Intent intent = new Intent(HomeTabActivity.this, GuideWebActivity.class);
                intent.putExtra("forwardurl", getIntent().getStringExtra("forwardurl"));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The no-title feature has to be requested before setContentView, or the platform throws
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintab);


        // Six actions are registered, but the receiver below acts only on the two share results;
        // the registration is undone in onDestroy.
        IntentFilter filter = new IntentFilter("WX_SHARE_SUCCESS");
        filter.addAction("WX_SHARE_FAIL");
        filter.addAction("RNUpdate");
        filter.addAction("RNCompleteUpdate");
        filter.addAction(TakeViewManager.TAB_ACTION);
        filter.addAction("topicStatusChange");

        registerReceiver(shareResultReceiver, filter);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Priority: a non-empty "launchUrl" extra wins; otherwise a non-empty "JPushUrl" marks the
        // launch as push and is treated as a route resolved through getRealUrl; otherwise
        // launchUrl stays empty.
        if (bundle != null && !TextUtils.isEmpty(bundle.getString("launchUrl"))) {
            launchUrl = bundle.getString("launchUrl");
        } else if (bundle != null && !TextUtils.isEmpty(bundle.getString("JPushUrl"))) {
            isFromJpush = true;
            launchUrl = bundle.getString("JPushUrl");

            launchUrl = getRealUrl(launchUrl);

        } else {
            Log.d("QuadeLin", "else url:" + launchUrl);
        }

        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().readLatestVersion()) {
            String localUrl = CheckVersionHelper.getInstance().getLocalUrl();

            String dstUrl = localUrl.split("www")[0];

            if (launchUrl.contains("android_asset")) {
                launchUrl = launchUrl.replace("file:///android_asset/", dstUrl);
            }
        }


        // Must run after launchUrl is final, because the Home tab's intent captures the value when
        // the tab is added.
        setUpViews();


        // Banner pages are started after the tabs exist, so they open over the shell.
        checkBannerPage();
        LogUtil.d("registrationId----"+ JPushInterface.getRegistrationID(MyApplication.getAppContext()));

        //允许注册EventBus
        EventBusHelper.register(this, true);

        // Reads the "pushParams" bundle of the launch intent; onNewIntent reaches the same handler
        // for later intents that carry no other routing extras.
        handleJPushParams(intent);
    }

    @Override
    protected void onDestroy() {
        // Both registrations made in onCreate are undone here; unregisterReceiver throws
        // IllegalArgumentException if the receiver was never registered.
        super.onDestroy();
        //销毁时禁止注册EventBus,注意要成对出现
        EventBusHelper.register(this, false);

        unregisterReceiver(shareResultReceiver);
    }


    /**
     * On a share success or failure that carries a non-empty "transaction", the temporary share
     * image is deleted; the other registered actions fall through without effect.
     */
    BroadcastReceiver shareResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);

            if (intent.getAction() != null && (intent.getAction().equals("WX_SHARE_SUCCESS") || intent.getAction().equals("WX_SHARE_FAIL"))) {
                String transaction = intent.getStringExtra("transaction");
                LogUtil.d("transaction---" + transaction);
                if (!TextUtils.isEmpty(transaction)) {
                    WXShareHelper.deleteTempShareImage();
                }
            }

        }

    };

    /**
     * The tab tags are what setCurrentTabByTag and switchTab use, and the add order fixes indexes
     * 0 to 4, which the RadioGroup children are assumed to mirror.
     */
    private void setUpViews() {
        mTabHost = this.getTabHost();
        // no scroll line
        mTabHost.getTabWidget().setStripEnabled(false);

        mTabHost.addTab(mTabHost.newTabSpec("Home").setIndicator("Home").setContent(new Intent(this, MainActivity.class).putExtra("launchUrl", launchUrl)));
        mTabHost.addTab(mTabHost.newTabSpec("Filter").setIndicator("Filter").setContent(new Intent(this, CategoryActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("Seller").setIndicator("Seller").setContent(new Intent(this, SellCenterActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("Cart").setIndicator("Cart").setContent(new Intent(this, CartActivity.class)));
        mTabHost.addTab(mTabHost.newTabSpec("Me").setIndicator("Me").setContent(new Intent(this, MeActivity.class)));

        // bottom tab
        mBottomTab = this.findViewById(R.id.main_radio);
        // The listener is attached before child 0 is checked, so the first check already runs it:
        // the Home tab is selected and the token read and update check run at startup.
        mBottomTab.setOnCheckedChangeListener(changeListener);
        ((RadioButton) mBottomTab.getChildAt(0)).setChecked(true);

        // Halves the bounds of each radio button's top drawable (index 1 in left, top, right,
        // bottom order). For example, a 96x96 minimum size gives bounds 0,0,48,48. Every child is
        // assumed to be a RadioButton with a top drawable.
        for (int i = 0; i < mBottomTab.getChildCount(); i++) {
            RadioButton rb = (RadioButton) mBottomTab.getChildAt(i);
            Drawable drawable[] = rb.getCompoundDrawables();
            Rect r = new Rect(0, 0, drawable[1].getMinimumWidth() / 2, drawable[1].getMinimumHeight() / 2);
            drawable[1].setBounds(r);
            rb.setCompoundDrawables(null, drawable[1], null, null);
        }
    }

    /**
     * Runs on the main thread. Tag 200 stores the message for onStart's deep-link handling, and
     * tag 11 recreates the activity, which runs onDestroy and onCreate again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusMessage message) {
        LogUtil.d("onMessageEvent: " + message.tag);
        if (message.tag == 200) {
            mDeepLinkObj = message;
            if (message == null) {
                LogUtil.d("收到deeplink 消息444: null");
            }
            LogUtil.d(HomeTabActivity.this.getClass().getSimpleName() + " 收到deeplink 消息:" + mDeepLinkObj.object);
        }
        if (message.tag == 11) {
            recreate();
        }

    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        LogUtil.d("onNewIntent");
        // Any non-null action opens an order list: "success" opens the confirming route, and every
        // other action opens the pending route, both resolved through getRealUrl.
        String action = intent.getAction();
        if (action != null) {
            LogUtil.d("action---" + action);
            if (action.equals("success")) {
                startWebPage(getRealUrl("/orders/confirming"));
            } else {
                startWebPage(getRealUrl("/orders/pending"));
            }
        }

        String getUrl = intent.getStringExtra("url");

        if (getUrl != null) {
            LogUtil.d("iuntent url--" + getUrl);
        }

        // A non-empty "url" extra selects a tab by prefix by checking its radio, which fires
        // changeListener and its token gate. For example, "/home/cart/list" checks the cart radio
        // and needs a token. Prefixes that match nothing fall back to Home.
        if (getUrl != null && !getUrl.isEmpty()) {

            LogUtil.d("Main url:" + getUrl);
            Bundle bundle = new Bundle();
            if (getUrl.startsWith("/home/product")) {
                bundle.putString("selectedTab", "Home");
                ((RadioButton) mBottomTab.getChildAt(0)).setChecked(true);

            } else if (getUrl.startsWith("/home/sift")) {
                bundle.putString("selectedTab", "Filter");
                ((RadioButton) mBottomTab.getChildAt(1)).setChecked(true);

            } else if (getUrl.startsWith("/home/cart")) {
                bundle.putString("selectedTab", "Cart");
                ((RadioButton) mBottomTab.findViewById(R.id.tab_cart)).setChecked(true);

            } else if (getUrl.startsWith("/home/me")) {
                bundle.putString("selectedTab", "Me");
                ((RadioButton) mBottomTab.findViewById(R.id.tab_me)).setChecked(true);
            } else if (getUrl.startsWith("/home/seller-center")) {
                bundle.putString("selectedTab", "Seller");
                // Stored before the radio is checked, so the route is already in place when the
                // listener switches to the Seller tab; the URL is then also passed to the current
                // child through switchTab.
                SellCenterActivity.ROUTER = getUrl;
                ((RadioButton) mBottomTab.findViewById(R.id.tab_settlecenter)).setChecked(true);
                ((BaseTabActivity) getCurrentActivity()).switchTab("Seller", getUrl);
            } else {

                bundle.putString("selectedTab", "Home");
                ((RadioButton) mBottomTab.getChildAt(0)).setChecked(true);
            }


        } else if (intent.getStringExtra("selectedTab") != null) {
            // Used only when no "url" extra is present: "sell_center" checks the seller radio, and
            // "Home" checks the index radio and then opens the login page when jumpToLoginPage is
            // 1.
            String selectedTab = intent.getStringExtra("selectedTab");
            if (selectedTab.equals("sell_center")) {
                ((RadioButton) mBottomTab.findViewById(R.id.tab_settlecenter)).setChecked(true);

            } else if (selectedTab.equals("Home")) {
                LogUtil.d("Home" + "------");
                ((RadioButton) mBottomTab.findViewById(R.id.tab_index)).setChecked(true);

                int isLogin = intent.getIntExtra("isLogin", 0);

                int jumpToLoginPage = intent.getIntExtra("jumpToLoginPage", 0);

                if (jumpToLoginPage == 1) {
                    jumptoLoginPage(HomeTabActivity.this);
                    return;
                }


            }

        } else if (intent.getStringExtra("JPushUrl") != null) {
            int tabIndex = intent.getIntExtra("tabIndex", 0);

        } else {

            // Reached only when the intent carries no "url", "selectedTab" or "JPushUrl" extra.
            handleJPushParams(intent);
        }
    }


    /*
     * 切换tab页签
     */
    public void switchTab(String tag) {
        // Maps a tag to the radio child at the same index as in setUpViews; checking it runs
        // changeListener, and an unknown tag does nothing.
        switch (tag) {
            case "Home":
                ((RadioButton) mBottomTab.getChildAt(0)).setChecked(true);
                break;
            case "Filter":
                ((RadioButton) mBottomTab.getChildAt(1)).setChecked(true);
                break;
            case "Seller":
                ((RadioButton) mBottomTab.getChildAt(2)).setChecked(true);
                break;
            case "Cart":
                ((RadioButton) mBottomTab.getChildAt(3)).setChecked(true);
                break;
            case "Me":
                ((RadioButton) mBottomTab.getChildAt(4)).setChecked(true);
                break;
        }

    }

    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        @Instrumented
        public void onCheckedChanged(RadioGroup radio, int checkedId) {
            VdsAgent.onCheckedChanged(this, radio, checkedId);
            Activity activity = null;
            String token = "";
            try {
                // The token comes from the current child's web view storage plugin. When the child
                // is not a BaseActivity, activity stays null and the token stays empty. An
                // exception is logged, and the token keeps whatever value it had before the
                // failure.
                if (getCurrentActivity() != null && getCurrentActivity() instanceof BaseActivity) {
                    LogUtil.d("activity----" + getCurrentActivity().getClass().getSimpleName());
                    activity = getCurrentActivity();
                    token = ((CommonLocalStorage) ((BaseActivity) activity).getWebView().getPluginManager()
                            .getPlugin("SecureLocalStorage")).getItem(MyApplication.getAppContext(), "token");
                    LogUtil.d("toke----" + !TextUtils.isEmpty(token));
                } else {
                    token = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d("QuadeLin", "不能打开页面");
            }

            // The update check runs on every tab change, with the activity found above, which may
            // be null.
            MyApplication.getApplication().checkUpdate(activity, "");

            // Home and Filter always switch. Seller, Cart and Me switch only with a non-empty
            // token; otherwise the login page opens and resetTabStatus may move the radio back.
            switch (checkedId) {
                case R.id.tab_index:
                    crtPosition = 0;
                    uploadTabClick("进货");
                    mTabHost.setCurrentTabByTag("Home");
                    ((BaseTabActivity) getCurrentActivity()).switchTab("Home", "");
                    break;
                case R.id.tab_shift:
                    crtPosition = 1;
                    uploadTabClick("筛选");
                    mTabHost.setCurrentTabByTag("Filter");
                    ((BaseTabActivity) getCurrentActivity()).switchTab("Filter", "");
                    break;
                case R.id.tab_settlecenter:
                    if (!TextUtils.isEmpty(token)) {
                        crtPosition = 2;
                        mTabHost.setCurrentTabByTag("Seller");
                        ((BaseTabActivity) getCurrentActivity()).switchTab("Seller", "");
                    } else {
                        jumptoLoginPage(activity);
                    }
                    break;
                case R.id.tab_cart:
                    uploadTabClick("购物袋");
                    if (!TextUtils.isEmpty(token)) {
                        crtPosition = 3;
                        mTabHost.setCurrentTabByTag("Cart");
                        ((BaseTabActivity) getCurrentActivity()).switchTab("Cart", "");
                    } else {
                        jumptoLoginPage(activity);
                    }
                    break;
                case R.id.tab_me:
                    uploadTabClick("我");
                    if (!TextUtils.isEmpty(token)) {
                        crtPosition = 4;
                        mTabHost.setCurrentTabByTag("Me");
                        ((BaseTabActivity) getCurrentActivity()).switchTab("Me", "");
                    } else {
                        jumptoLoginPage(activity);
                    }
                    break;

            }

        }

    };

    /**
     * Sends event "allFlowLocationClick" with {"flowName_var": tag}; the object is created before
     * put, so if put throws, an empty object is still sent.
     */
    private void uploadTabClick(String tag) {
        LogUtil.d("uploadTabClick --" + tag);
        JSONObject attributes = null;
        try {
            attributes = new JSONObject();
            attributes.put("flowName_var", tag);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        GrowingIOHelper.gioUplaod("allFlowLocationClick", attributes);
    }


    /**
     * Opens the React LoginPage, then passes the given activity's simple name to resetTabStatus so
     * the radio can return to the tab that was showing.
     */
    private void jumptoLoginPage(Activity activity) {
        Intent intent = new Intent(activity, BaseReactActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("pageName", "LoginPage");
        bundle.putString("pageTitle", "");
        intent.putExtra("data", bundle);
        startActivity(intent);
        resetTabStatus(activity.getClass().getSimpleName());
    }

    /**
     * Deep links are handled only while the application flag is set, using the token from shared
     * preferences. The flag is cleared before any jump, so a link is handled once. Without a token
     * the login page opens and the flag stays set, so a later onStart retries.
     */
    @Override
    protected void onStart() {

        LogUtil.d("HomeTabActivity onStart" + MyApplication.getApplication().getmActivities());
        LogUtil.d("收到deeplink 消息22:" + (mDeepLinkObj == null));

        if (MyApplication.getApplication().isNeedToProcessDeepLink()) {

            String token = SpUtils.getString(MyApplication.getAppContext(), "token");
            LogUtil.d("HomeTabActivity token:" + !TextUtils.isEmpty(token));

            if (token != null && !token.isEmpty()) {
                MyApplication.getApplication().setNeedToProcessDeepLink(false);
                // Only logs the intent's data URI.
                receiveLinkData(getIntent());

                // An EventBus link takes precedence; otherwise both the "linkRedirectUrl" extra
                // and the stored link may each open a page.
                if (mDeepLinkObj != null) {
                    LogUtil.d("收到deeplink 消息2:" + mDeepLinkObj.object);
                    JumpWithDeepLink(mDeepLinkObj.object.toString());
                } else {

                    if (getIntent() != null && getIntent().getStringExtra("linkRedirectUrl") != null) {
                        String dUrl = getIntent().getStringExtra("linkRedirectUrl");
                        LogUtil.d("收到deeplink 消息33:" + dUrl);

                        JumpWithDeepLink(dUrl);
                    }

                    String dlUrl = SpUtils.getString(MyApplication.getAppContext(), "SP_KEY_DEEPLINK_URL");

                    if (dlUrl != null && !dlUrl.isEmpty()) {
                        LogUtil.d("收到deeplink 消息55:" + dlUrl);
                        // The stored link is blanked before it is opened, so it cannot be replayed
                        // on the next start.
                        SpUtils.putString(MyApplication.getAppContext(), "SP_KEY_DEEPLINK_URL", "");
                        JumpWithDeepLink(dlUrl);
                    }

                }
            } else {

                jumptoLoginPage(HomeTabActivity.this);

            }
        }
        super.onStart();


    }


    /**
     * Written by the UI thread and by the Timer thread, which resets it 2000 ms after the first
     * back press.
     */
    public Boolean isExit = false;


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Every back event is consumed, so the superclass never sees one; only an initial
        // ACTION_DOWN with repeat count 0 counts as a press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exitBy2Click(); //调用双击退出函数
            }
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /// 双击退出
    private void exitBy2Click() {

        // A first press sets the flag and shows a toast; a second press within 2 s clears the
        // image and web caches, finishes every tracked activity and ends the process.
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.show();
            VdsAgent.showToast(toast);
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {

            // 退出清除掉图片的缓存目录
            clearAppDiskImageCache();
            CacheUtil.clearWebviewCache(HomeTabActivity.this);
            // 关闭其它的Activity
            Iterator iterator = MyApplication.getApplication().getmActivities().iterator();
            while (iterator.hasNext()) {
                ((ActivityModel) iterator.next()).getmActivity().finish();
            }
            // Ends the whole process, so nothing after this point runs.
            System.exit(0);

        }
    }

    /**
     * 清空图片缓存
     */
    private void clearAppDiskImageCache() {
        // Deletes only the top-level entries of the cache directory; File.delete returns false for
        // a subdirectory that still has contents, so such a subdirectory stays.
        String path = CacheUtil.getLocalImageCacheFilePath(this);
        File file = new File(path);
        if (file != null && file.exists() && file.isDirectory()) {
            for (File item : file.listFiles()) {
                item.delete();
            }
        }
    }

    public void JumpWithDeepLink(String pushUrl) {

        // Works only on links that contain "type="; the page path is the text after "smsLink=", or
        // after "pdfLink=" when no smsLink is present. For example, "x?type=1&smsLink=order/12"
        // opens the asset homePage.html at "#/order/12".
        String[] params = pushUrl.split("type=");
        if (params.length > 1) {
            LogUtil.d("sqlite--" + params[1]);

            boolean isSmsLink = pushUrl.contains("smsLink");
            String filterTag = "smsLink=";
            if (!isSmsLink) {
                if (pushUrl.contains("pdfLink")) {
                    filterTag = "pdfLink=";
                }
            }
            String url = pushUrl.substring(pushUrl.indexOf(filterTag) + filterTag.length());

            LogUtil.d("JumpWithDeepLink:" + url);

            String finalUrl = "file:///android_asset/www/feature/homePage/homePage.html#/" + url;
            LogUtil.d("JumpWithDeepLink final:" + finalUrl);
            startWebPage(finalUrl);
        }

    }

    private void startWebPage(String url) {

        // A null URL is ignored, and while the application reports an H5 update in progress no
        // page opens, so the request is dropped rather than queued.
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
     * 激光推送中原生页面跳转功能
     */
    private void handleJPushParams(Intent intent) {
        if (intent != null) {
            // Push-driven navigation uses only this "pushParams" bundle; a null intent or a
            // missing bundle just logs.
            Bundle bundleExtra = intent.getBundleExtra("pushParams");
            if (bundleExtra != null) {
                jumpByPush(bundleExtra);
            } else {
                LogUtil.d("bundle empty");
            }

        } else {
            LogUtil.d("handleJPushParams empty");
        }
    }

    /**
     * 处理不同的jpush推送
     */
    private void jumpByPush(Bundle bundleExtra) {
        LogUtil.d("jumpByPush----");
        try {

            // A null or empty type returns. "0" opens the order detail with orderNum, or "" when
            // it is absent, and "path" opens the generic page with "url". Any exception is printed
            // and the push is ignored.
            String jPushType = bundleExtra.getString("type");
            String orderId = "";
            String orderNum = "";
            String pushUrl = "";

            if (jPushType == null || jPushType.isEmpty()) {
                return;
            }

            if (jPushType.equals("0")) {
                orderId = bundleExtra.getString("orderId");
                orderNum = bundleExtra.getString("orderNum") == null ? "" : bundleExtra.getString("orderNum");
                openOrderDetail(HomeTabActivity.this, orderNum, jPushType);
            } else if (jPushType.equals("path")) {
                pushUrl = bundleExtra.getString("url");
                int startIndex = pushUrl.indexOf(";");
                LogUtil.d("startIndex:" + startIndex);
                // indexOf returns 0 only when ";" is the first character, so URLs without ";" (-1)
                // or with it later still open.
                if (startIndex != 0) {
                    openCommonWebUrl(HomeTabActivity.this, pushUrl, jPushType);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开通用的webview界面
     */
    private void openCommonWebUrl(Context context, String pushUrl, String jPushType) {
        LogUtil.d("openCommonWebUrl--" + jPushType);
        // The push URL is appended as-is after "&url=", for example "...#type=path&url=a/b".
        StringBuilder uri = new StringBuilder("external://feature/notification/notification.html#type=" + jPushType);
        if (!TextUtils.isEmpty(pushUrl)) {
            uri.append("&url=");
            uri.append(pushUrl);
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", uri.toString());
        context.startActivity(intent);
    }

    /**
     * 打开订单详情
     */
    private void openOrderDetail(Context context, String ordernum, String pushType) {

        // The order number goes into the orderId parameter; for example, type "0" with number "A1"
        // gives "...#type=0&orderId=A1". FLAG_ACTIVITY_NEW_TASK lets a non-activity context start
        // it.
        StringBuilder uri = new StringBuilder("external://feature/notification/notification.html#type=" + pushType);
        if (!TextUtils.isEmpty(ordernum)) {
            uri.append("&orderId=");
            uri.append(ordernum);
        }
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", uri.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 收到的数据
     */
    private void receiveLinkData(Intent intent) {
        // Both checks guard against a missing data URI; a present one is only logged.
        if (intent == null || intent.getData() == null) {
            return;
        }

        Uri uri = intent.getData();

        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return;
        }

        LogUtil.d("params uri---" + uri.toString());

    }


    private void resetTabStatus(String simpleName) {

        LogUtil.d("resetTabStatus----" + simpleName);

        // Only the Category and Main children move the radio back; any other name leaves the check
        // on the gated tab.
        switch (simpleName) {
            case "CategoryActivity":
                ((RadioButton) mBottomTab.findViewById(R.id.tab_shift)).setChecked(true);
                break;
            case "MainActivity":
                ((RadioButton) mBottomTab.findViewById(R.id.tab_index)).setChecked(true);
                break;
        }

    }

    /**
     * Appends the route after "#" to the local bundle URL when the downloaded version is newer, or
     * to the asset launch URL otherwise; for example, "/orders/pending" becomes
     * "<base>#/orders/pending".
     */
    public String getRealUrl(String route) {

        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().readLatestVersion()) {
            return CheckVersionHelper.getInstance().getLocalUrl() + "#" + route;
        } else {
            return CheckVersionHelper.getInstance().getAssetLanchUrl() + "#" + route;
        }
    }


}
