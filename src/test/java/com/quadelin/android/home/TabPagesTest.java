/*
 * Walks the four web tabs of HomeTabActivity, pairing each radio button in RADIOS with the route
 * at the same index in ROUTES. It checks the URL each tab loads, that a bus post reloads the open
 * tab, that each tab picks up a newly placed page package on its next opening, and how back is
 * handled. setUp stores a token first so that the cart tab opens instead of asking for login, then
 * launches the one host each test works on.
 */
package com.quadelin.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.quadelin.android.R;
import com.quadelin.android.eventbus.EventBusHelper;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.support.TabHostShadows;
import com.quadelin.android.utils.CheckVersionHelper;

import java.io.File;

import nl.afas.cordova.plugin.secureLocalStorage.CommonLocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Group.class,
        TabHostShadows.Tabs.class, TabHostShadows.Sandbox.class})
public class TabPagesTest {

    // RADIOS and ROUTES are parallel arrays, so they must keep the same order and length.
    private static final int[] RADIOS = {R.id.tab_shift, R.id.tab_settlecenter, R.id.tab_cart, R.id.tab_me};
    private static final String[] ROUTES = {"home/sift", "home/seller-center", "home/cart", "home/me"};

    private HomeTabActivity home;

    @Before
    public void setUp() throws Exception {
        AppTest.setUp();
        Application app = RuntimeEnvironment.getApplication();
        new CommonLocalStorage().setItem(app, "token", "t-1");
        home = Robolectric.buildActivity(HomeTabActivity.class, new Intent(app, HomeTabActivity.class)).setup().get();
    }

    // Clicks a tab's radio button and idles until the switch completes, then returns the host's
    // current tab.
    private BaseTabActivity open(int radio) {
        home.findViewById(radio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (BaseTabActivity) home.getCurrentActivity();
    }

    @Test
    public void eachTabLoadsItsRouteReloadsOnTheBusAndAfterAnUpdate() {
        for (int i = 0; i < RADIOS.length; i++) {
            BaseTabActivity tab = open(RADIOS[i]);
            assertEquals(home.getRealUrl(ROUTES[i]), tab.getWebView().getUrl());

            WebView view = (WebView) tab.getWebView().getView();
            int reloads = shadowOf(view).getReloadInvocations();
            // Posting an empty string with code 1 reloads the open tab's web view exactly once.
            EventBusHelper.post("", 1);
            assertEquals(reloads + 1, shadowOf(view).getReloadInvocations());
        }

        // an H5 package is in place: each tab shows the updated files when it comes back
        String folder = CheckVersionHelper.getInstance().getLocalLaunchFold();
        new File(folder, "202501150930").mkdirs();
        CheckVersionHelper.getInstance().writeLatestVersion("202501150930");
        // Code 10 with the version name announces the package: each tab, when next opened, loads
        // its updated URL and clears needRefreshPage.
        EventBusHelper.post("202501150930", 10);
        for (int i = 0; i < RADIOS.length; i++) {
            BaseTabActivity tab = open(RADIOS[i]);
            assertFalse(tab.needRefreshPage);
            assertEquals(home.getRealUrl(ROUTES[i]), tab.getWebView().getUrl());
            assertTrue(tab.getWebView().getUrl().contains("/202501150930/www/"));
        }
        // once reloaded, a tab keeps the page the user moved on to when it comes back again
        BaseTabActivity filter = open(R.id.tab_shift);
        // Moves the filter tab to a sub-route, then leaves for the cart and comes back.
        filter.getWebView().loadUrl(home.getRealUrl("home/sift/brand"));
        open(R.id.tab_cart);
        assertEquals(home.getRealUrl("home/sift/brand"), open(R.id.tab_shift).getWebView().getUrl());
    }

    @Test
    public void backStaysInTheTabAndTheHostAsksBeforeExiting() {
        BaseTabActivity cart = open(R.id.tab_cart);
        // Back inside a tab returns false from onKeyDown, and the tab stays open.
        assertFalse(cart.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(cart.isFinishing());

        // Back at the host shows the exit toast and leaves the host open.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
    }
}
