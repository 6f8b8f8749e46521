package com.quadelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quadelin.android.guide.GuideWebActivity;
import com.quadelin.android.qrcode.CodeScanActivity;
import com.quadelin.android.search.GoToWebActivity;
import com.quadelin.android.support.AppTest;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ExposedJsApi;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private static final String ASSET = "file:///android_asset/www/";
    private static final String NOTIFICATION = "feature/notification/notification.html#type=0&orderId=A1";

    private Context app;

    @Before
    public void setUp() {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** The screen as HomeTabActivity and FlashActivity start it. */
    private WebActivity open(String url) {
        return Robolectric.buildActivity(WebActivity.class, new Intent(app, WebActivity.class).putExtra("url", url))
                .setup().get();
    }

    private static WebView view(BaseActivity activity) {
        return (WebView) activity.getWebView().getView();
    }

    private static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    /** A downloaded H5 package newer than the bundled one; returns its folder's file URL prefix. */
    private String downloadNewerPackage() throws Exception {
        // Writes one page under the 202201010000 folder and lists that version in version.txt as a
        // JSON array, which the screen reads to pick the downloaded copy.
        File fold = new File(app.getCacheDir(), "files/" + app.getString(R.string.file_path));
        File page = new File(fold, "202201010000/www/feature/notification/notification.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<p>new</p>".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(fold, "version.txt").toPath(), "[\"202201010000\"]".getBytes(StandardCharsets.UTF_8));
        return "file:///" + fold.getAbsolutePath() + "/202201010000/www/";
    }

    /** What the loaded page's cordova.js does first: starts the bridge (prompt "gap_init:") and keeps its secret. */
    private static int startBridge(WebView view) {
        final String[] secret = new String[1];
        // The receiver captures the string the bridge answers the prompt with. That string is the
        // secret that later message pulls must pass.
        JsPromptResult answer = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                secret[0] = ((JsPromptResult) result).getStringResult();
            }
        });
        // Calling onJsPrompt directly does what the page's prompt would do in a real web view.
        shadowOf(view).getWebChromeClient().onJsPrompt(view, ASSET, "", "gap_init:0", answer);
        return Integer.parseInt(secret[0]);
    }

    /** What cordova.js does to receive: pulls the queued messages from the native side. */
    private static String jsMessages(WebView view, int secret) throws Exception {
        // The bridge object is registered on the WebView under the name "_cordovaNative", and
        // retrieveJsMessages is given the secret from startBridge.
        return ((ExposedJsApi) shadowOf(view).getJavascriptInterface("_cordovaNative")).retrieveJsMessages(secret, false);
    }

    private static Bitmap qrImage(String text) throws Exception {
        // ZXing encodes the text as a 200 by 200 matrix, and each cell becomes a black or white
        // pixel, so the scanner receives an ordinary bitmap.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    // external:// pages, bundled or downloaded; the login-status broadcast; Back.
    @Test
    public void externalUrlOpensTheBundledOrTheNewerDownloadedPage() throws Exception {
        WebActivity bundled = open("external://" + NOTIFICATION);
        assertEquals(ASSET + NOTIFICATION, loaded(view(bundled)));
        // aimed at no component: one naming this screen would reach no receiver
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(
                i -> "RNNotification".equals(i.getAction()) && "1".equals(i.getStringExtra("loginStatusChanged"))
                        && i.getComponent() == null));

        String local = downloadNewerPackage();
        WebActivity updated = open("external://" + NOTIFICATION);
        assertEquals(local + NOTIFICATION, loaded(view(updated)));

        // Back is sent as a down event and then an up event, the way a key press arrives.
        updated.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        updated.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(updated.isFinishing());
        // An empty url finishes the screen straight away.
        assertTrue(open("").isFinishing());
    }

    // The skeleton goes 1.5 s after the page has finished; a failing local page falls back.
    @Test
    public void skeletonHidesAfterThePageAndAFailingLocalPageFallsBackToTheBundledOne() throws Exception {
        WebActivity detail = open("external://feature/homePage/homePage.html#/goods;skeleton=1");
        ViewGroup content = detail.findViewById(android.R.id.content);
        // The skeleton sits over the web view as the content view's second child, at index 1.
        assertEquals(2, content.getChildCount());
        WebView web = view(detail);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, loaded(web), null);
        client.onPageFinished(web, loaded(web));
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
        // Right after onPageFinished the skeleton is still visible. It is hidden only once the
        // looper has run 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.INVISIBLE, content.getChildAt(1).getVisibility());

        String local = downloadNewerPackage();
        WebActivity page = open("external://" + NOTIFICATION);
        web = view(page);
        client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, local + NOTIFICATION, null);
        // A file-not-found error on the downloaded copy reloads the same path from the bundled
        // assets. It also removes the downloaded folder asynchronously, which is why the test
        // waits for it.
        client.onReceivedError(web, WebViewClient.ERROR_FILE_NOT_FOUND, "not found", local + NOTIFICATION);
        assertEquals(ASSET + NOTIFICATION, loaded(web));
        File fold = new File(app.getCacheDir(), "files/" + app.getString(R.string.file_path));
        AppTest.waitFor("the failed local files to go", () -> !fold.exists());
    }

    // A picked country code and a scanned QR image go back to the page.
    @Test
    public void countryCodeAndScannedQrCodeReachThePage() throws Exception {
        WebActivity page = open("external://" + NOTIFICATION);
        ShadowActivity shadow = shadowOf(page);
        int bridge = startBridge(view(page));
        Intent country = new Intent(app, Activity.class);
        // Request code 103 returns "+86" in "result", and the page receives it as a getResultData
        // document event named getNationCode.
        page.startActivityForResult(country, 103);
        shadow.receiveResult(country, 103, new Intent().putExtra("result", "+86"));
        String event = jsMessages(view(page), bridge);
        assertTrue(event, event.contains("cordova.fireDocumentEvent('getResultData', {")
                && event.contains("'name':'getNationCode'") && event.contains("'data':'+86'"));

        // The plugin call that opens the scanner waits for the code.
        page.callbackContext = new CallbackContext("Scanner1", page.getWebView());
        // Request code 104 opens the scanner. The answer goes through callbackContext, so its id
        // "Scanner1" appears in the pulled messages.
        page.startActivityForResult(new Intent(page, CodeScanActivity.class), 104);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(104, scan.requestCode);
        CodeScanActivity scanner = Robolectric.buildActivity(CodeScanActivity.class, scan.intent).setup().get();
        // The code is unique on each run, so a match in the messages can only come from this scan.
        String code = "QD-" + System.nanoTime();
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container))
                .analyzeFrame(qrImage(code));
        assertTrue(scanner.isFinishing());
        // The scanner's own result code and intent are handed back to the page, as the system
        // would do.
        shadow.receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        String messages = jsMessages(view(page), bridge);
        assertTrue(messages, messages.contains("Scanner1") && messages.contains("{\"QRCode\":\"" + code + "\"}"));

        page.startActivityForResult(new Intent(page, CodeScanActivity.class), 104);
        // result_type 2 with an empty result_string is the unreadable case, which shows the toast.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("result_type", 2).putExtra("result_string", ""));
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
    }

    // The torch button, an unreadable frame, and Back of the scan screen.
    @Test
    public void scanScreenSwitchesTheTorchAndReportsAnUnreadableFrame() throws Exception {
        CodeScanActivity scanner = Robolectric.buildActivity(CodeScanActivity.class,
                new Intent(app, CodeScanActivity.class)).setup().get();
        // CodeUtils keeps the torch state in the private static field sLightOn, which is read here
        // by reflection.
        java.lang.reflect.Field torch = com.uuzuche.lib_zxing.activity.CodeUtils.class.getDeclaredField("sLightOn");
        torch.setAccessible(true);
        // The torch button's drawable must differ from the back button's, so the two icons are
        // told apart.
        assertNotSame(((ImageView) scanner.findViewById(R.id.btn_back)).getDrawable().getConstantState(),
                ((ImageView) scanner.findViewById(R.id.btn_scan_light)).getDrawable().getConstantState()); // told apart
        scanner.findViewById(R.id.btn_scan_light).performClick();
        assertTrue(torch.getBoolean(null));
        scanner.findViewById(R.id.btn_scan_light).performClick();
        assertFalse(torch.getBoolean(null));

        // A plain white frame holds no code, yet the scanner still finishes with RESULT_OK and
        // result_type 2.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ((CaptureFragment) scanner.getSupportFragmentManager().findFragmentById(R.id.fl_my_container)).analyzeFrame(blank);
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(2, shadowOf(scanner).getResultIntent().getIntExtra("result_type", 0));

        CodeScanActivity closed = Robolectric.buildActivity(CodeScanActivity.class,
                new Intent(app, CodeScanActivity.class)).setup().get();
        // Back closes the scanner with RESULT_CANCELED and sets no result data.
        closed.findViewById(R.id.btn_back).performClick();
        assertTrue(closed.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
    }

    // Promotion posters (types 1 and 3 of HomeTabActivity).
    @Test
    public void promotionPageLoadsThePromotionOrTheForwardRoute() {
        GuideWebActivity promotion = Robolectric.buildActivity(GuideWebActivity.class,
                new Intent(app, GuideWebActivity.class).putExtra("banner_pos_id", "7 a")).setup().get();
        // The banner id is URL-encoded into the promotion route, so "7 a" becomes 7+a.
        assertEquals(ASSET + "feature/homePage/homePage.html#/promotion/7+a", loaded(view(promotion)));
        GuideWebActivity forward = Robolectric.buildActivity(GuideWebActivity.class,
                new Intent(app, GuideWebActivity.class).putExtra("forwardurl", "/goods/9")).setup().get();
        assertEquals(ASSET + "feature/homePage/homePage.html#/goods/9", loaded(view(forward)));
    }

    // The image-search result page.
    @Test
    public void imageSearchPageLoadsTheRouteWithTheEncodedImage() {
        String image = "https://static.example/img/a b.jpg";
        GoToWebActivity search = Robolectric.buildActivity(GoToWebActivity.class,
                new Intent(app, GoToWebActivity.class).putExtra("data", image)).setup().get();
        // The image URL is form-encoded into the route: ':' becomes %3A, '/' becomes %2F and a
        // space becomes +. With rootName, it goes instead into that route as ";img=".
        assertEquals(ASSET + "feature/homePage/homePage.html#/imgSearch/https%3A%2F%2Fstatic.example%2Fimg%2Fa+b.jpg",
                loaded((WebView) search.findViewById(100)));
        GoToWebActivity routed = Robolectric.buildActivity(GoToWebActivity.class,
                new Intent(app, GoToWebActivity.class).putExtra("data", image).putExtra("rootName", "sameStyle")).setup().get();
        assertEquals(ASSET + "feature/homePage/homePage.html#/sameStyle;img=https%3A%2F%2Fstatic.example%2Fimg%2Fa+b.jpg",
                loaded((WebView) routed.findViewById(100)));
    }

    // The home page warms a web view when idle; the next web page takes it.
    @Test
    public void homePageWarmsAWebViewThatTheNextWebPageTakes() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Idling the looper runs the home page's idle work, which warms a web view.
        shadowOf(Looper.getMainLooper()).idle();
        WebActivity page = open("external://" + NOTIFICATION);
        WebView pooled = view(page);
        // The pooled view is not the home page's own view. It has id 100, and its
        // MutableContextWrapper now wraps the new page.
        assertNotSame(home.getWebView().getView(), pooled);
        assertEquals(100, pooled.getId());
        assertSame(page, ((MutableContextWrapper) pooled.getContext()).getBaseContext());
        assertEquals(ASSET + NOTIFICATION, loaded(pooled));
        // A second page gets no pooled view and uses its own layout web view, with id web_layout.
        assertEquals(R.id.web_layout, view(open("external://" + NOTIFICATION)).getId());
    }
}
