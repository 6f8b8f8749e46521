/*
 * Robolectric tests of MainActivity. They check how a push intent, and later new intents, choose
 * the tab shown by the React Native bar and the route loaded in the web view. They also check that
 * a network location fix leads to geocode and reverse requests and to a saved address. setUp
 * prepares AppTest before each test and keeps the application. events reads what the main page's
 * React context has emitted, and the tests check it after each action.
 */
package com.quadelin.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.quadelin.android.location.module.LocationInfo;
import com.quadelin.android.support.AppTest;

import nl.afas.cordova.plugin.secureLocalStorage.CommonLocalStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;

    @Before
    public void setUp() {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The emitted event list is turned into one string, so callers check it with contains for an
     * event name or for a value inside an event's data.
     */
    private static String events(MainActivity main) {
        ReactContext context = main.getMainPageReactInstanceManager().getCurrentReactContext();
        return context.getEmittedEvents().toString();
    }

    @Test
    public void homePageUnderTheBarSendsDeviceIdHeaderAndSavesTheAddress() throws Exception {
        // Location, internet and phone-state permissions are granted up front, so the activity's
        // location and device-ID paths run without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The network provider must be enabled, or the fix simulated below would not be delivered.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // JPushUrl 'home/cart' with tabIndex 2 should select the Cart tab in the bar and load that
        // route.
        Intent push = new Intent(app, MainActivity.class).putExtra("JPushUrl", "home/cart").putExtra("tabIndex", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();

        ReactRootView bar = main.findViewById(R.id.rtView);
        assertEquals("IMToolBar", bar.getJSModuleName());
        assertEquals("Cart", bar.getAppProperties().getString("selectedTab"));
        // getRealUrl turns a route into the full page URL, so the web view's URL is compared with
        // that and not with the raw route.
        assertEquals(main.getRealUrl("home/cart"), main.getWebView().getUrl());
        assertTrue(events(main).contains("TabEventReminder") && events(main).contains("deviceId"));
        // The HTTP header is stored as JSON text under 'getHttpHeader'. A non-empty object shows
        // it was written during start-up.
        JSONObject header = new JSONObject(new CommonLocalStorage().getItem(app, "getHttpHeader"));
        assertTrue(header.length() > 0);

        // These coordinates are expected to resolve, through the geocode and reverse requests, to
        // area 'Central' and city 'Hong Kong'.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(22.285);
        fix.setLongitude(114.155);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // The address is saved asynchronously after the fix, so the test polls with waitFor
        // instead of asserting right away.
        AppTest.waitFor("the saved address", () -> "Central".equals(LocationInfo.restoreFromLocal(app).optString("area")));
        assertTrue(AppTest.requested("/maps/api/geocode/json"));
        assertTrue(AppTest.requested("/reverse"));
        assertEquals("Hong Kong", LocationInfo.restoreFromLocal(app).getString("city"));
    }

    @Test
    public void pageFinishedAndNewIntentsDriveThePageAndTheBar() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        // The first call drains what was sent to the page during start-up, so the second call
        // returns only the scripts sent for onPageFinished.
        AppTest.sentToPage(main.getWebView());
        // Posting onPageFinished with the bundled home page URL should send the switchTab 'Home'
        // and 'firstapp' scripts and set isLoadFinished.
        main.getWebView().getPluginManager().postMessage("onPageFinished", "file:///android_asset/www/feature/homePage/homePage.html");
        String js = AppTest.sentToPage(main.getWebView());
        assertTrue(js, js.contains("name: 'switchTab',tabName:'Home'") && js.contains("name: 'firstapp'"));
        assertTrue(main.isLoadFinished);

        // A url extra '/home/me' selects the Me tab, loads that route and emits backRefresh.
        controller.newIntent(new Intent().putExtra("url", "/home/me"));
        ReactRootView bar = main.findViewById(R.id.rtView);
        assertEquals("Me", bar.getAppProperties().getString("selectedTab"));
        assertEquals(main.getRealUrl("/home/me"), main.getWebView().getUrl());
        assertTrue(events(main).contains("backRefresh"));

        // A selectedTab extra of 'seller' emits checkSeller.
        controller.newIntent(new Intent().putExtra("selectedTab", "seller"));
        assertTrue(events(main).contains("checkSeller"));

        // The bar found earlier is still the same view, so its properties now show Filter for
        // JPushUrl 'home/sift' with tabIndex 1.
        controller.newIntent(new Intent().putExtra("JPushUrl", "home/sift").putExtra("tabIndex", 1));
        assertEquals("Filter", bar.getAppProperties().getString("selectedTab"));
        assertEquals(main.getRealUrl("home/sift"), main.getWebView().getUrl());
    }
}
