/*
 * Calls CDVPayPlugin's "getPay" action as the Cordova bridge does, from a real WebActivity page,
 * against the ShopServer that AppTest runs, across the WeChat, Alipay and AllPay channels on both
 * the new path (orders with isNewPayWay) and the old one. Each test calls pay with a URL, an order
 * JSON, a token and a channel. sent and field then show what reached the server, and the test
 * plays the other app's answer (wechatAnswers, allPayAnswers, receiveResult). Last, result reads
 * what the page heard. The server's request list is shared across tests, so start marks where this
 * test begins. wechatHandOffs counts SDK log lines, which setUp clears.
 */
package com.quadelin.android.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import com.allpayx.sdk.AllPayEngine;
import com.allpayx.sdk.PayActivity;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.WebActivity;
import com.quadelin.android.home.HomeTabActivity;
import com.quadelin.android.payment.OriginAliPayment;
import com.quadelin.android.payment.PaymentActivity;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.support.WeChatApp;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.wxapi.WXEntryActivity;
import com.quadelin.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {

    /**
     * The tests append server paths to this base; the ShopServer routes by host and path.
     */
    private static final String GATEWAY = "https://gateway.example/";

    private Context app;
    /**
     * Kept so tearDown can end the page and the mini-program test can take the page through pause,
     * stop, restart and resume.
     */
    private ActivityController<WebActivity> pageController;
    private WebActivity page;
    /**
     * Taken from the page's own plugin manager, so results travel back through that page's web
     * view.
     */
    private CDVPayPlugin plugin;
    /** The server's requests before this test's, and this test's already looked at. */
    private int start;
    /**
     * Requests sent has already returned, so two calls for the same path in one test get
     * successive requests instead of the first one twice.
     */
    private final Set<ShopServer.Request> seen = new HashSet<>();

    /** The page's callback as the bridge makes it: the page hears only the first result. */
    private static final class PageCallback extends CallbackContext {
        /**
         * Set only while the context is unfinished; once a result without keepCallback has
         * finished it, later results leave this field unchanged.
         */
        PluginResult result;

        PageCallback(WebActivity page) {
            // nanoTime gives each callback its own id on the shared web view.
            super("PayPlugin" + System.nanoTime(), page.getWebView());
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            if (!isFinished()) {
                result = pluginResult;
            }
            // super still runs so the finished state and the bridge's handling stay as they would
            // be in the app.
            super.sendPluginResult(pluginResult);
        }
    }

    @Before
    public void setUp() {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
        pageController = Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class)
                .putExtra("url", "external://feature/homePage/homePage.html")).setup();
        page = pageController.get();
        plugin = (CDVPayPlugin) page.getWebView().getPluginManager().getPlugin("PayPlugin");
        // Clears earlier logs so wechatHandOffs counts only this test's hand-offs.
        ShadowLog.clear();
        start = AppTest.server().requests().size();
    }

    @After
    public void tearDown() {
        // The test pay result is static, so clearing it keeps a result set in one test from
        // answering another test's AllPay screen.
        AllPayEngine.setTestPayResult(null);
        pageController.pause().stop().destroy();
    }

    /** execute("getPay", args, callback) as the bridge calls it. */
    private PageCallback pay(String url, String order, String channel) throws Exception {
        PageCallback callback = new PageCallback(page);
        // The argument order is URL, order JSON, token, channel; execute must accept the action
        // even when it later answers with a toast instead of a result.
        assertTrue(plugin.execute("getPay", new JSONArray(Arrays.asList(url, order, "token-1", channel)).toString(), callback));
        return callback;
    }

    /** The page's result once it has come: "success", "error" or "cancel", and the request id. */
    private static String result(PageCallback callback) throws Exception {
        // Results arrive after network calls on other threads, so this polls until the first
        // result is stored.
        AppTest.waitFor("the page's result", () -> callback.result != null);
        // A message without "status" takes "success" from an OK result and "error" otherwise; a
        // WeChat user cancel, for example, comes back as "cancel 880002".
        boolean ok = callback.result.getStatus() == PluginResult.Status.OK.ordinal();
        JSONObject message = new JSONObject(callback.result.getMessage());
        String status = message.optString("status", ok ? "success" : "error");
        // Ties OK to "success" only, so a "cancel" must arrive with a non-OK status.
        assertEquals(ok, status.equals("success"));
        return status + " " + message.getString("requestId");
    }

    private static String toast() {
        // Toasts are posted to the main looper, so it is idled before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** This test's next request to path on the server. */
    private ShopServer.Request sent(String path) {
        // A one-element array because the lambda cannot assign a local variable.
        ShopServer.Request[] found = new ShopServer.Request[1];
        AppTest.waitFor(path, () -> {
            List<ShopServer.Request> requests = AppTest.server().requests();
            // Only requests from start onward, so requests from earlier tests on the shared server
            // are skipped.
            for (ShopServer.Request r : requests.subList(start, requests.size())) {
                // seen.add is false for a request already handed out, so the loop moves on to the
                // next matching one.
                if (r.path.equals(path) && seen.add(r)) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** A field of a request: from the query of a GET, else from the JSON body. */
    private static String field(ShopServer.Request request, String name) throws Exception {
        // Old-path calls such as the WeChat SDK one are GETs with query parameters; others carry a
        // JSON body, where a missing name gives "".
        return "GET".equals(request.method) ? request.param(name) : new JSONObject(request.body).optString(name);
    }

    private boolean requestedHere(String path) {
        List<ShopServer.Request> requests = AppTest.server().requests();
        // Unlike sent, this also matches requests already returned and does not wait.
        return requests.subList(start, requests.size()).stream().anyMatch(r -> r.path.equals(path));
    }

    /** How many requests the WeChat SDK was handed (it refuses them: no WeChat app here). */
    private static long wechatHandOffs() {
        // The WeChat SDK logs a line starting "sendReq" for each request handed to it, so the
        // count grows even though the SDK then refuses it; tests wait for the running total 1, 2,
        // 3.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.startsWith("sendReq")).count();
    }

    /** WeChat's answer to a PayReq, through WXPayEntryActivity. */
    private void wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // WeChatApp.answer builds the intent as WeChat would deliver it; the entry activity must
        // finish itself after passing the answer on.
        Intent intent = WeChatApp.answer(WXPayEntryActivity.class, resp);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
    }

    /** AllPay's pay screen as the host starts it for result, answering the host. */
    private Intent allPayAnswers(Activity host) {
        // The pay screen is started after the tn request returns, off the test thread, so this
        // waits for it.
        AppTest.waitFor("AllPay's pay screen", () -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), started.intent.getComponent().getClassName());
        // The host must start AllPay's screen with request code 100 for its onActivityResult to
        // match.
        assertEquals(100, started.requestCode);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        // Feeds PayActivity's own result code and intent back to the host, as if that screen had
        // closed; the host then reports to the page.
        shadowOf(host).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // Returned so callers can check the "tn" extra the screen was started with.
        return started.intent;
    }

    // No network → {"networkError":"P004"}; missing arguments → the retry_create_order toast.
    @Test
    public void noNetworkGivesP004AndMissingArgumentsTheRetryToast() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network reads as offline; the plugin answers at once, so the result is
        // read directly without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        PageCallback offline = pay(GATEWAY + "imapp/its/wxPay", "{\"orderId\":\"880001\"}", "APP-WEIXIN-P2P2");
        assertEquals("{\"networkError\":\"P004\"}", offline.result.getMessage());
        // Restored so the rest of the test and its requests run online.
        shadowOf(cm).setActiveNetworkInfo(network);

        PageCallback noToken = new PageCallback(page);
        // An empty token and, below, a missing fourth argument both end in the retry toast with no
        // result and no request.
        plugin.execute("getPay", new JSONArray(Arrays.asList(GATEWAY + "imapp/its/wxPay", "{\"orderId\":\"880001\"}", "", "APP-WEIXIN-P2P2")).toString(), noToken);
        assertEquals(app.getString(R.string.retry_create_order), toast());
        // Reset so the second toast check cannot pass on the first toast.
        ShadowToast.reset();
        PageCallback threeArgs = new PageCallback(page);
        plugin.execute("getPay", new JSONArray(Arrays.asList(GATEWAY, "{\"orderId\":\"880001\"}", "token-1")).toString(), threeArgs);
        assertEquals(app.getString(R.string.retry_create_order), toast());
        assertNull(noToken.result);
        assertNull(threeArgs.result);
        // Neither call got as far as the server.
        assertFalse(requestedHere("/imapp/its/wxPay"));
    }

    // The three new-path WeChat classes, each paid in a row, each answer to its own callback.
    @Test
    public void wechatNewPathPreparesHandsToWechatAndTheAnswerReachesThePage() throws Exception {
        PageCallback hk = pay(GATEWAY + "imapp/its/wxPay", "{\"orderId\":\"880001\",\"isNewPayWay\":1,\"payway\":\"APP-WEIXIN-HK\"}", "APP-WEIXIN-HK");
        // The plugin sends 17 for this channel; the origin WeChat call below sends 33, and the
        // native call passes on the order's own paymentType, 8.
        assertEquals("17", field(sent("/imapp/its/wxPay"), "paymentType"));
        // Each answer must reach the page before the next payment starts, so the hand-off totals
        // rise 1, 2, 3 within the test.
        AppTest.waitFor("the PayReq handed to WeChat", () -> wechatHandOffs() == 1);
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("success 880001", result(hk));

        PageCallback origin = pay(GATEWAY + "imapp/origin/pay", "{\"orderId\":\"880002\",\"isNewPayWay\":1}", "TYPE_ORIGIN_WEIXIN");
        assertEquals("33", field(sent("/imapp/origin/pay"), "paymentType"));
        AppTest.waitFor("the PayReq handed to WeChat", () -> wechatHandOffs() == 2);
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("cancel 880002", result(origin));

        PageCallback nativePay = pay(GATEWAY + "imapp/wechat/native/pay", "{\"orderId\":\"880003\",\"isNewPayWay\":1,"
                + "\"sdkType\":\"WECHAT_NATIVE\",\"payway\":\"APP-WEIXIN-P2P\",\"paymentType\":\"8\"}", "APP-WEIXIN-P2P");
        assertEquals("8", field(sent("/imapp/wechat/native/pay"), "paymentType"));
        AppTest.waitFor("the PayReq handed to WeChat", () -> wechatHandOffs() == 3);
        wechatAnswers(BaseResp.ErrCode.ERR_COMM);
        assertEquals("error 880003", result(nativePay));
        // The first callback still holds its success after two later payments, so each answer went
        // only to its own callback.
        assertEquals("success 880001", result(hk));
    }

    // Alipay, new path: prepared on the server, paid through the Alipay SDK (which answers
    // unpaid here), and the AWX redirect to the Alipay app whose return (10001) counts as paid.
    @Test
    public void alipayNewPathPaysThroughPayTaskOrTheAlipayApp() throws Exception {
        PageCallback origin = pay(GATEWAY + "imapp/origin/pay", "{\"orderId\":\"880001\",\"isNewPayWay\":1,\"paymentType\":\"32\"}", "TYPE_ORIGIN_ALIPAY");
        // The token argument is sent as the "token" header.
        assertEquals("token-1", sent("/imapp/origin/pay").header("token"));
        // Without the Alipay app here the Alipay SDK answers unpaid, so the page gets an error.
        assertEquals("error 880001", result(origin));

        // A second host the ShopServer also routes.
        PageCallback its = pay("https://imgateway.shop.example/imapp/its/aliPay", "{\"orderId\":\"880002\",\"isNewPayWay\":1,\"paymentType\":\"16\"}", "APP-ALIPAY-HK");
        assertEquals("16", field(sent("/imapp/its/aliPay"), "paymentType"));
        assertEquals("error 880002", result(its));

        PackageInfo alipayApp = new PackageInfo();
        alipayApp.packageName = "com.eg.android.AlipayGphone";
        // With the Alipay app installed, the AWX channel opens that app for a result instead of
        // paying in-process.
        shadowOf(app.getPackageManager()).installPackage(alipayApp);
        PageCallback awx = pay(GATEWAY + "imapp/origin/pay", "{\"orderId\":\"880003\",\"isNewPayWay\":1,\"payway\":\"APP-ALIPAY-AWX\",\"paymentType\":\"71\"}", "APP-ALIPAY-AWX");
        AppTest.waitFor("the Alipay app", () -> shadowOf(page).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult alipay = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(OriginAliPayment.AWX_ITS_ALIPAY_MAINLAND_REQUEST_CODE, alipay.requestCode);
        assertEquals("com.eg.android.AlipayGphone", alipay.intent.getPackage());
        assertTrue(alipay.intent.getDataString().startsWith("alipays://platformapi/startapp"));
        // The Alipay app returns RESULT_CANCELED with no data, and the page still hears success.
        shadowOf(page).receiveResult(alipay.intent, Activity.RESULT_CANCELED, null);
        assertEquals("success 880003", result(awx));
    }

    // AllPay's tn, new path (NewPayment) and old (requestAllHKPay, requestAllpay), three in a
    // row; pay_result reaches the page: unpaid → error, success, and "tn error" → success.
    @Test
    public void allPayFetchesTheTnAndReportsPayResult() throws Exception {
        PageCallback bank = pay(GATEWAY + "imapp/allpay/tn", "{\"orderId\":\"880001\",\"isNewPayWay\":1,\"payway\":\"BANK_CARD-EXPRESS\"}", "BANK_CARD-EXPRESS");
        assertEquals("6", field(sent("/imapp/allpay/tn"), "paymentType"));
        // The tn the server returns begins with the order number; AllPay's screen answers unpaid
        // by default, hence the error.
        assertTrue(allPayAnswers(page).getStringExtra("tn").startsWith("SO20250115880001"));
        assertEquals("error 880001", result(bank));

        // Makes AllPay's screen return this JSON as its pay result.
        AllPayEngine.setTestPayResult("{\"state\":\"success\"}");
        PageCallback hk = pay(GATEWAY + "shoplus-buyer/apppay/get/tn", "{\"orderId\":\"880002\"}", "APP-ALIPAY-P2P2");
        assertEquals("alipayhk", field(sent("/shoplus-buyer/apppay/get/tn"), "paymentSchema"));
        allPayAnswers(page);
        // The old path reports the tn-side order number ("SO20250115880002") as requestId, not the
        // orderId.
        assertEquals("success SO20250115880002", result(hk));

        // A "fail" whose errorDetail is "tn error" still reaches the page as success.
        AllPayEngine.setTestPayResult("{\"state\":\"fail\",\"errorDetail\":\"tn error\"}");
        PageCallback all = pay(GATEWAY + "shoplus-buyer/apppay/get/tn", "{\"orderId\":\"880003\"}", "APP-WEIXIN-P2P");
        assertTrue(allPayAnswers(page).getStringExtra("tn").startsWith("SO20250115880003"));
        assertEquals("success SO20250115880003", result(all));
    }

    // The old path: wxPaySDK, makeNewWxOrder (mainland and HK wallet), AliPayment, TEAliPayment.
    @Test
    public void oldPathChannelsPrepareAndPay() throws Exception {
        PageCallback sdk = pay(GATEWAY + "imapp/wxpay/sdk", "{\"orderId\":\"880001\"}", "APP-WEIXIN-P2P2");
        // The old WeChat SDK call is a GET carrying only orderId and source=2.
        assertEquals("orderId=880001&source=2", sent("/imapp/wxpay/sdk").query);
        AppTest.waitFor("the PayReq handed to WeChat", () -> wechatHandOffs() == 1);
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        // The requestId comes from the server's reply rather than from the order.
        assertEquals("success SO20250115880001", result(sdk));

        // The order's paymentType picks the wallet: 1 mainland, 3 the HK wallet below; both go to
        // the same path.
        PageCallback mainland = pay(GATEWAY + "imapp/transferEasy/pay", "{\"orderId\":\"880002\",\"paymentType\":1}", "APP-WEIXIN-P2P3");
        assertEquals("1", field(sent("/imapp/transferEasy/pay"), "paymentType"));
        AppTest.waitFor("the PayReq handed to WeChat", () -> wechatHandOffs() == 2);
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("success 880002", result(mainland));
        PageCallback hkWallet = pay(GATEWAY + "imapp/transferEasy/pay", "{\"orderId\":\"880003\",\"paymentType\":3}", "APP-WEIXIN-P2P4");
        assertEquals("3", field(sent("/imapp/transferEasy/pay"), "paymentType"));
        AppTest.waitFor("the HK PayReq handed to WeChat", () -> wechatHandOffs() == 3);
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("cancel 880003", result(hkWallet));

        // ITS_ANDROID sends paymentType 4 and alipay_te_pay sends 15; both end in an error because
        // the Alipay SDK answers unpaid.
        PageCallback its = pay("https://imgateway.shop.example/imapp/its/aliPay", "{\"orderId\":\"880001\"}", "APP-ALIPAY-ITS_ANDROID");
        assertEquals("4", field(sent("/imapp/its/aliPay"), "paymentType"));
        assertEquals("error 880001", result(its));
        PageCallback te = pay(GATEWAY + "imapp/transferEasy/pay", "{\"orderId\":\"880002\"}", "alipay_te_pay");
        assertEquals("15", field(sent("/imapp/transferEasy/pay"), "paymentType"));
        assertEquals("error 880002", result(te));
    }

    // The WeChat mini program: back without an answer → error; WXEntryActivity's answer
    // clears the paying flag, so the next return reports nothing.
    @Test
    public void miniProgramPayReportsAnErrorWhenTheUserComesBackWithoutAnAnswer() throws Exception {
        PageCallback mini = pay(GATEWAY, "{\"orderId\":\"880001\",\"isNewPayWay\":1,\"orderNum\":\"SO20250115880001\","
                + "\"originId\":\"gh_0001\",\"appId\":\"wx0001\",\"miniPath\":\"pages/pay/index\",\"paymentType\":\"54\",\"amount\":\"128.00\"}", "APP-WEIXIN-MINI");
        assertTrue(MyApplication.isShangMengPaying);
        assertEquals(app.getString(R.string.wx_not_installed), toast());
        // Coming back to the page while the flag is set reports an error and clears the flag.
        pageController.pause().stop().restart().start().resume();
        assertEquals("error 880001", result(mini));
        assertFalse(MyApplication.isShangMengPaying);

        PageCallback again = pay(GATEWAY, "{\"orderId\":\"880002\",\"isNewPayWay\":1}", "APP-WEIXIN-MINI");
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "{\"info1\":\"paid\"}";
        // A mini-program answer through WXEntryActivity clears the flag and sends the app home
        // with action "success".
        Intent entry = WeChatApp.answer(WXEntryActivity.class, resp);
        WXEntryActivity wxEntry = Robolectric.buildActivity(WXEntryActivity.class, entry).setup().get();
        assertFalse(MyApplication.isShangMengPaying);
        Intent home = shadowOf(wxEntry).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("success", home.getAction());
        // With the flag cleared, returning to the page reports nothing, so this callback stays
        // empty.
        pageController.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(again.result);
    }

    // The pay screen's two buttons: HK WeChat wallet and AllPay's Alipay HK, for the typed order.
    @Test
    public void payScreenStartsTheHkWechatAndTheAllPayAlipayHkPayments() throws Exception {
        // The pay screen reads its token from SpUtils and sends it as the header.
        SpUtils.putString(app, "token", "token-2");
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, new Intent(app, PaymentActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.edit_no)).setText("880002");
        // The pay button sends the typed order to the HK wallet on transferEasy/pay; the ali_hk
        // button fetches an AllPay tn.
        screen.findViewById(R.id.pay).performClick();
        ShopServer.Request order = sent("/imapp/transferEasy/pay");
        assertEquals("880002", field(order, "orderId"));
        assertEquals("token-2", order.header("token"));
        AppTest.waitFor("the HK PayReq handed to WeChat", () -> wechatHandOffs() == 1);

        screen.findViewById(R.id.ali_hk).performClick();
        assertEquals("880002", field(sent("/shoplus-buyer/apppay/get/tn"), "orderId"));
        // AllPay's screen is started for a result from the pay screen itself, not from a web page.
        assertTrue(allPayAnswers(screen).getStringExtra("tn").startsWith("SO20250115880002"));
    }

    // Prepare replies a channel can't pay with end in an error on the page: "data" null (not an
    // object), "data" without the channel's keys, the old WeChat SDK reply without pay_apptrade,
    // and the HK wallet's refusal of an unknown order.
    @Test
    public void prepareRepliesWithoutPayParametersEndInAnError() throws Exception {
        // Routes only this test uses: "data" null, "data" an empty object, and an old-SDK reply
        // carrying no pay parameters.
        AppTest.server().route("gateway.example", "/test/pay/null", r -> answer("{\"status\":1,\"data\":null}"));
        AppTest.server().route("gateway.example", "/test/pay/empty", r -> answer("{\"status\":1,\"data\":{}}"));
        AppTest.server().route("gateway.example", "/test/pay/sdk", r -> answer("{\"status\":1,\"errorCode\":0,\"requestId\":\"SO20250115880001\"}"));
        // Each case: route suffix, channel, and extra order fields added after orderId.
        String[][] cases = {
                {"null", "BANK_CARD-EXPRESS", ",\"isNewPayWay\":1,\"payway\":\"BANK_CARD-EXPRESS\""},
                {"null", "APP-WEIXIN-P2P", ",\"isNewPayWay\":1,\"sdkType\":\"WECHAT_NATIVE\",\"payway\":\"APP-WEIXIN-P2P\",\"paymentType\":\"8\""},
                {"null", "TYPE_ORIGIN_WEIXIN", ",\"isNewPayWay\":1"},
                {"null", "TYPE_ORIGIN_ALIPAY", ",\"isNewPayWay\":1,\"paymentType\":\"32\""},
                {"null", "APP-ALIPAY-HK", ",\"isNewPayWay\":1,\"paymentType\":\"16\""},
                {"null", "APP-WEIXIN-HK", ",\"isNewPayWay\":1,\"payway\":\"APP-WEIXIN-HK\""},
                {"empty", "TYPE_ORIGIN_WEIXIN", ",\"isNewPayWay\":1"},
                {"empty", "TYPE_ORIGIN_ALIPAY", ",\"isNewPayWay\":1,\"paymentType\":\"32\""},
                {"empty", "APP-ALIPAY-HK", ",\"isNewPayWay\":1,\"paymentType\":\"16\""},
                {"empty", "APP-WEIXIN-HK", ",\"isNewPayWay\":1,\"payway\":\"APP-WEIXIN-HK\""},
                {"empty", "alipay_te_pay", ""},
                {"empty", "APP-WEIXIN-P2P3", ",\"paymentType\":1"}};
        for (String[] c : cases) {
            // The case is the assertion message, so a failure names the route and channel.
            assertEquals(c[0] + " " + c[1], "error 880001", result(pay(GATEWAY + "test/pay/" + c[0], "{\"orderId\":\"880001\"" + c[2] + "}", c[1])));
        }
        assertEquals("error SO20250115880001", result(pay(GATEWAY + "test/pay/sdk", "{\"orderId\":\"880001\"}", "APP-WEIXIN-P2P2")));
        // The server does not know order 990009, so the HK wallet call fails and reports the
        // orderId.
        assertEquals("error 990009", result(pay(GATEWAY + "shoplus-buyer/apppay/get/tn", "{\"orderId\":\"990009\"}", "APP-ALIPAY-P2P2")));
        // None of the failed prepares reached the WeChat SDK.
        assertEquals(0, wechatHandOffs());
    }

    private static ShopServer.Response answer(String json) {
        // A 200 JSON reply in UTF-8, as the real routes send.
        return new ShopServer.Response(200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    // Dispatch rules: WECHAT_NATIVE on the old path as the first payment (its loading dialog is
    // made before it is hidden); another sdkType is refused with the toast; an order the server
    // does not know ends in an error on the page.
    @Test
    public void sdkTypeDispatchAndAnUnknownOrder() throws Exception {
        // Without isNewPayWay, sdkType WECHAT_NATIVE still goes to the native path, with the
        // order's paymentType 2 passed on.
        PageCallback oldNative = pay(GATEWAY + "imapp/wechat/native/pay", "{\"orderId\":\"880002\",\"sdkType\":\"WECHAT_NATIVE\","
                + "\"payway\":\"APP-WEIXIN-P2P\",\"paymentType\":\"2\"}", "APP-WEIXIN-P2P");
        assertEquals("2", field(sent("/imapp/wechat/native/pay"), "paymentType"));
        AppTest.waitFor("the PayReq handed to WeChat", () -> wechatHandOffs() == 1);
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("success 880002", result(oldNative));

        // Any other sdkType is refused with the retry toast and no result.
        PageCallback other = pay(GATEWAY + "imapp/wechat/native/pay", "{\"orderId\":\"880001\",\"isNewPayWay\":1,\"sdkType\":\"ALIPAY_NATIVE\"}", "APP-ALIPAY-P2P");
        assertEquals(app.getString(R.string.retry_create_order), toast());
        assertNull(other.result);
        PageCallback unknown = pay(GATEWAY + "imapp/its/wxPay", "{\"orderId\":\"990009\",\"isNewPayWay\":1,\"payway\":\"APP-WEIXIN-P2P2\"}", "APP-WEIXIN-P2P2");
        // An unknown order on the new WeChat path ends in an error with its orderId and does not
        // fall back to AllPay.
        assertEquals("error 990009", result(unknown));
        assertFalse(requestedHere("/imapp/allpay/tn"));
        // Exactly one native request: the refused ALIPAY_NATIVE call sent nothing.
        assertEquals(1, AppTest.server().requests().subList(start, AppTest.server().requests().size()).stream()
                .filter(r -> r.path.equals("/imapp/wechat/native/pay")).count());
    }
}
