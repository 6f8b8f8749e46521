/*
 * Tests the app and H5 update flows against the AppTest server. They cover the version check from
 * MainActivity, the H5 hot update with its backup URL and unzip, broken and failed downloads, the
 * APK download and installer, the update screen's choices, the splash check, and the network
 * receiver. setUp saves the server's app and H5 versions, and restoreServerData writes them back
 * after each test, because tests change that shared server data in place. home starts
 * MainActivity, which checks for updates as it starts. next returns the next real screen an
 * activity started, and versionFold names the cache folder a downloaded H5 version is unpacked
 * into.
 */
package com.quadelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.quadelin.android.model.AppInfo;
import com.quadelin.android.reactnative.module.NativeExecutorModule;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.FileUtils;
import com.quadelin.android.utils.ShareprefrenceHelper;
import com.quadelin.android.utils.SpUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * This is the prefix of the pages shipped in the APK's assets. Page URLs keep it while no
     * downloaded package is in use.
     */
    private static final String BUNDLED = "file:///android_asset/www/";

    private Context app;
    private Object appVersion;
    private Object h5Version;

    @Before
    public void setUp() {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
        appVersion = data("app").get("appVersion");
        h5Version = data("h5").get("version");
    }

    @After
    public void restoreServerData() {
        data("app").put("appVersion", appVersion);
        data("h5").put("version", h5Version);
    }

    /**
     * The server data is a map of maps. The unchecked cast assumes the entry under key is itself a
     * String-keyed map.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(String key) {
        return (Map<String, Object>) AppTest.server().data().get(key);
    }

    /**
     * The reply is a 200 labelled as a zip whose bytes are not a zip, so the download succeeds and
     * the unzip fails.
     */
    private static ShopServer.Response broken(ShopServer.Request request) {
        return new ShopServer.Response(200, "application/zip", "not a zip".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Counts every recorded request whose path equals the given path exactly, whatever its host.
     */
    private static long count(String path) {
        return AppTest.server().requests().stream().filter(r -> r.path.equals(path)).count();
    }

    /** The home page as the tabs give it; it checks for updates as it starts. */
    private static ActivityController<MainActivity> home() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /** The next screen the activity starts (the system's permission screens left out). */
    private static Intent next(android.app.Activity activity, String what) {
        // The one-element array lets the lambda pass the found intent out, since a local captured
        // by a lambda must be effectively final.
        Intent[] next = new Intent[1];
        AppTest.waitFor(what, () -> {
            // Started intents are drained one by one. An intent with no component that is not
            // ACTION_VIEW is dropped, and returning false keeps waitFor polling.
            while ((next[0] = shadowOf(activity).getNextStartedActivity()) != null) {
                if (next[0].getComponent() != null || Intent.ACTION_VIEW.equals(next[0].getAction())) {
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    private File versionFold(String version) {
        // For example, this gives cache/files/<file_path>/202503010000 for version 202503010000.
        return new File(app.getCacheDir(), "files/" + app.getString(R.string.file_path) + "/" + version);
    }

    // The app's own version (the server's 200035) is not offered and the newer H5 is fetched; a
    // newer app is offered (both caller forms), and once ignored is not offered again.
    @Test
    public void versionCheckOffersANewerAppButNotTheOwnOrAnIgnoredOne() {
        // Setting the server's H5 version to 202502010000 makes the start-up check download
        // www-202502010000.zip.
        data("h5").put("version", "202502010000");
        MainActivity main = home().get();
        AppTest.waitFor("the H5 package download", () -> AppTest.requested("/h5/www-202502010000.zip"));
        // isUpdating turning false marks the download and unzip as finished. Only then can the
        // absence of an update screen be asserted.
        AppTest.waitFor("the H5 package in place", () -> !MyApplication.getApplication().isUpdating());
        assertNoUpdateScreen(main);

        // Raising the server's app version to 200036 makes checkUpdate(0, main) start
        // VersionUpdateActivity, with jump_type 0 and the server's answer in app_info_online.
        data("app").put("appVersion", 200036);
        MyApplication.getApplication().checkUpdate(0, main);
        Intent offer = next(main, "the app update offer");
        assertEquals(VersionUpdateActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals(0, offer.getIntExtra("jump_type", -1));
        assertEquals(200036, AppInfo.parse(offer.getStringExtra("app_info_online")).appVersion);
        assertTrue(AppTest.requested("/imapp/new/package/get/version"));

        // The (activity, banner id) form of checkUpdate sends jump_type 1 and banner_pos_id "7" to
        // the update screen.
        MyApplication.getApplication().checkUpdate(main, "7");
        Intent bannerOffer = next(main, "the offer with the banner");
        assertEquals(1, bannerOffer.getIntExtra("jump_type", -1));
        assertEquals("7", bannerOffer.getStringExtra("banner_pos_id"));

        // Once 200036 is the ignored version, the check starts no update screen. The H5 version is
        // raised as well, so a download gives the test a point to wait for.
        ShareprefrenceHelper.setIgnoreVersion(200036);
        data("h5").put("version", "202502020000");
        MyApplication.getApplication().checkUpdate(0, main);
        AppTest.waitFor("the next H5 package download", () -> AppTest.requested("/h5/www-202502020000.zip"));
        AppTest.waitFor("the next H5 package in place", () -> !MyApplication.getApplication().isUpdating());
        assertNoUpdateScreen(main);
    }

    /**
     * Drains every started intent and fails on any that names a component. Implicit intents, such
     * as permission requests, pass.
     */
    private static void assertNoUpdateScreen(android.app.Activity activity) {
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    // The H5 hot update: the main URL fails, the backup starts after the time limit; the package is put in place and the pages switch.
    @Test
    public void hotUpdateTakesTheBackupUrlAndSwitchesThePagesToTheDownloadedPackage() throws Exception {
        data("h5").put("version", "202503010000");
        // The main package URL answers 500, so the package can only come from the v2 backup path.
        AppTest.server().route("static.example", "/h5/www-202503010000.zip",
                request -> new ShopServer.Response(500, "text/plain", "down".getBytes(StandardCharsets.UTF_8)));
        ActivityController<MainActivity> controller = home();
        MainActivity main = controller.get();
        AppTest.waitFor("the main download", () -> AppTest.requested("/h5/www-202503010000.zip"));
        // The backup is not tried at once: right after the main request, the v2 path has not been
        // requested.
        assertFalse(AppTest.requested("/h5/v2/www-202503010000.zip"));
        // Advancing the main looper 12 seconds passes the time limit. The backup download then
        // runs and puts the package in place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        AppTest.waitFor("the package in place", () -> MyApplication.getApplication().isH5Update());
        assertFalse(MyApplication.getApplication().isUpdating());

        String page = "file:///" + versionFold("202503010000") + "/www/feature/homePage/homePage.html";
        assertEquals(page + "#home/product", main.getRealUrl("home/product"));
        // The unpacked home page carries data-version 202503010000, which shows that the
        // downloaded package was unzipped and not the bundled one.
        assertTrue(new String(Files.readAllBytes(new File(versionFold("202503010000"), "www/feature/homePage/homePage.html").toPath()),
                StandardCharsets.UTF_8).contains("data-version=\"202503010000\""));
        assertTrue(main.needRefreshPage); // EventBus tag 10
        // Because needRefreshPage is set, pausing and resuming reloads the page, and the reload
        // goes to the downloaded page.
        controller.pause().resume();
        assertEquals(page + "#home/product", shadowOf((WebView) main.getWebView().getView()).getLastLoadedUrl());
        // Finishing that page load clears the isH5Update flag.
        main.onMessage("onPageFinished", page);
        assertFalse(MyApplication.getApplication().isH5Update()); // the hotupdate event is on its way
    }

    // The hot update's error paths: a broken zip and a failed download leave the bundled pages and clear the flag.
    @Test
    public void brokenZipOrFailedDownloadLeavesTheBundledPages() {
        data("h5").put("version", "202505010000");
        // The zip route answers with the broken reply, so only the unzip step fails.
        AppTest.server().route("static.example", "/h5/www-202505010000.zip", UpdateTest::broken);
        MainActivity main = home().get();
        AppTest.waitFor("the broken package", () -> AppTest.requested("/h5/www-202505010000.zip"));
        AppTest.waitFor("the unzip", () -> !MyApplication.getApplication().isUpdating());
        // After the failed unzip, URLs are still built on the bundled assets, and isH5Update stays
        // false.
        assertEquals(BUNDLED + "feature/homePage/homePage.html#home/product", main.getRealUrl("home/product"));
        assertFalse(MyApplication.getApplication().isH5Update());

        data("h5").put("version", "202505020000");
        // The main and backup URLs both answer 404, so the whole download fails after the backup
        // has been tried.
        ShopServer.Handler down = request -> new ShopServer.Response(404, "text/plain", new byte[0]);
        AppTest.server().route("static.example", "/h5/www-202505020000.zip", down);
        AppTest.server().route("static.example", "/h5/v2/www-202505020000.zip", down);
        MyApplication.getApplication().checkUpdate(0, main);
        AppTest.waitFor("the main download", () -> AppTest.requested("/h5/www-202505020000.zip"));
        // The 12-second advance is what lets the backup request start after the main one fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        AppTest.waitFor("the backup download", () -> AppTest.requested("/h5/v2/www-202505020000.zip"));
        AppTest.waitFor("the failure", () -> !MyApplication.getApplication().isUpdating());
        // readLatestVersion stays 0 after the failure, so no downloaded version counts as in
        // place.
        assertEquals(0, CheckVersionHelper.getInstance().readLatestVersion());
        assertEquals(BUNDLED + "feature/homePage/homePage.html#home/product", main.getRealUrl("home/product"));
    }

    // A newer app is offered, its APK downloaded with progress, and the installer opened.
    @Test
    public void appUpdateDownloadsTheApkAndOpensTheInstaller() {
        data("app").put("appVersion", 200036);
        // Storage permissions are granted because the APK is written under the app's external
        // files directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent offer = next(home().get(), "the app update offer");
        VersionUpdateActivity screen = Robolectric.buildActivity(VersionUpdateActivity.class, offer).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());

        // button1, the positive button, starts the APK download and shows the progress dialog.
        dialog.findViewById(R.id.button1).performClick();
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        Intent installer = next(screen, "the installer");
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content://com.quadelin.android.provider/external_files/Pictures/Download/app-200036.apk",
                installer.getData().toString());
        assertTrue(new File(MyApplication.getApplication().getMyExternalFilesDir("Pictures"), "Download/app-200036.apk").length() > 0);
        // Progress at 100 and a finishing screen show that the download ran to the end before the
        // installer was opened.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb)).getProgress());
        assertTrue(screen.isFinishing());
    }

    // The app update's ways on: "not now" and "ignore" (remembered) go on to the home page.
    @Test
    public void declineOrIgnoreGoOnToTheHomePage() {
        data("app").put("appVersion", 200036);
        data("h5").put("version", "202001010000");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent offer = next(home().get(), "the app update offer");
        VersionUpdateActivity notNow = Robolectric.buildActivity(VersionUpdateActivity.class, offer).setup().get();
        // button2 is "not now": home is started and no version is stored, so getIgnoreVersion
        // stays -1.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals(MainActivity.class.getName(), next(notNow, "home").getComponent().getClassName());
        assertEquals(-1, ShareprefrenceHelper.getIgnoreVersion());

        VersionUpdateActivity ignore = Robolectric.buildActivity(VersionUpdateActivity.class, offer).setup().get();
        // button3 is "ignore": 200036 is stored, so later checks skip that version.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        assertEquals(MainActivity.class.getName(), next(ignore, "home").getComponent().getClassName());
        assertEquals(200036, ShareprefrenceHelper.getIgnoreVersion());
    }

    // The update screen's H5 flow: download, the RN update page's turn, then the unzip it asks for, then home.
    // The app's check offers the screen only for a newer app, so it is started here with the server's answer.
    @Test
    public void updateScreenUnzipsTheH5PackageWhenTheRnUpdatePageAsks() throws Exception {
        data("h5").put("version", "202506010000");
        String answer;
        // The same answer the app's check receives is fetched from the gateway path and passed as
        // app_info_online, the way the check would pass it.
        try (java.io.InputStream in = new java.net.URL("http://gateway.example/imapp/new/package/get/version").openStream()) {
            answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Intent offer = new Intent(app, VersionUpdateActivity.class).putExtra("app_info_online", answer).putExtra("jump_type", 0);
        ActivityController<VersionUpdateActivity> controller = Robolectric.buildActivity(VersionUpdateActivity.class, offer).setup();
        VersionUpdateActivity screen = controller.get();
        // The screen keeps its own React instance in the private field mReactInstanceManager,
        // which is read here by reflection.
        ReactInstanceManager manager = ReflectionHelpers.getField(screen, "mReactInstanceManager");
        ReactContext react = manager.getCurrentReactContext();
        // The first event is emitted once the download is done. It is TabEventReminder carrying
        // checkVersion, which hands the turn to the RN update page.
        AppTest.waitFor("the download", () -> !react.getEmittedEvents().isEmpty());
        assertEquals("TabEventReminder", react.getEmittedEvents().get(0).eventName);
        assertTrue(react.getEmittedEvents().get(0).data.toString().contains("checkVersion"));
        // No latest version is saved until the unzip is asked for.
        assertEquals(0, CheckVersionHelper.getInstance().readLatestVersion());

        // The RN page's call with hash "rn-hash-1" unzips the package and starts MainActivity. Its
        // launchUrl points into the new folder and its rnUpdate is that hash.
        react.getNativeModule(NativeExecutorModule.class).doUnzipH5Package("rn-hash-1");
        Intent home = next(screen, "home");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("file:///" + versionFold("202506010000") + "/www/feature/homePage/homePage.html", home.getStringExtra("launchUrl"));
        assertEquals("rn-hash-1", home.getStringExtra("rnUpdate"));
        assertTrue(SpUtils.getBoolean(app, "initRNUpdate"));
        assertTrue(new File(versionFold("202506010000"), "www/js/app.js").isFile());
        assertFalse(MyApplication.getApplication().isUpdating());

        // Destroying the screen tears down its React instance, so the manager has no current
        // context left.
        controller.pause().stop().destroy(); // the screen's own React instance goes with it
        assertNull(manager.getCurrentReactContext());
    }

    // The splash checks the H5 version, downloads a newer package, and finishes when nothing is newer.
    @Test
    public void splashDownloadsANewerPackageAndFinishesWhenNothingIsNewer() {
        Fresco.initialize(app); // done by the launch screen
        data("h5").put("version", "202504010000");
        // This is the version file under the cache dir. Its content equals the downloaded
        // package's version once that package is in place.
        String version = "/files/" + app.getString(R.string.file_path) + "/www/version";
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup().get();
        AppTest.waitFor("the package", () -> "202504010000".equals(FileUtils.getFromCacheDir(app, version, "utf-8")));
        assertTrue(AppTest.requested("/shoplus-buyer/package/get/version"));
        // The first splash stays open after taking the newer package.
        assertFalse(first.isFinishing());

        // A second splash finds 202504010000 already in place, so it finishes without downloading
        // again, and the zip count stays 1.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class)).setup().get();
        AppTest.waitFor("the check", second::isFinishing);
        assertEquals(1, count("/h5/www-202504010000.zip"));
    }

    // web/NetBroadcastReceiver: the network flag, and a lost network ends the update.
    private void connectivity(boolean connected) {
        // Sets or clears the active network on the shadow ConnectivityManager. It then broadcasts
        // CONNECTIVITY_ACTION and idles the looper so the receiver has run before the asserts.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void losingTheNetworkClearsTheFlagAndTheUpdateAndRegainingItSetsTheFlag() {
        // The updating flag is set directly, so the test can see a lost network clear it.
        MyApplication.getApplication().setUpdating(true);
        connectivity(false);
        assertFalse(MyApplication.IS_NETWORK_AVAILABLE);
        assertFalse(MyApplication.getApplication().isUpdating());

        connectivity(true);
        assertTrue(MyApplication.IS_NETWORK_AVAILABLE);
    }
}
