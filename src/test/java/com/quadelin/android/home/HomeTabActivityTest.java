/*
 * Exercises HomeTabActivity, the tab host whose current tab is MainActivity or another web tab,
 * under Robolectric with the TabHostShadows shadows installed. The tests cover the login gate on
 * the cart tab, how the launch extras (a push bundle, JPushUrl and a link redirect) open pages,
 * how getRealUrl switches from the bundled assets to a downloaded version folder, and the
 * notification prompt shown by the home page. The cart test stores its token through
 * CommonLocalStorage and the extras test through SpUtils, each writing the store its path reads.
 */
package com.quadelin.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.RadioButton;

import com.quadelin.android.MainActivity;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.WebActivity;
import com.quadelin.android.reactnative.BaseReactActivity;
import com.quadelin.android.share.NotificationDialog;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.support.TabHostShadows;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.afas.cordova.plugin.secureLocalStorage.CommonLocalStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Group.class,
        TabHostShadows.Tabs.class, TabHostShadows.Sandbox.class})
public class HomeTabActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    // setup runs the full create, start and resume, so the first tab and any extras are handled
    // before the activity is returned.
    private static HomeTabActivity launch(Intent intent) {
        return Robolectric.buildActivity(HomeTabActivity.class, intent).setup().get();
    }

    @Test
    public void cartAsksForLoginWithoutATokenAndOpensWithOne() throws Exception {
        HomeTabActivity home = launch(new Intent(app, HomeTabActivity.class));
        // On launch the index tab is current and loads the bundled home page.
        MainActivity main = (MainActivity) home.getCurrentActivity();
        assertEquals("file:///android_asset/www/feature/homePage/homePage.html", main.getWebView().getUrl());

        // Without a token the cart tab starts the React login page, and the host stays on the
        // index tab with the same MainActivity.
        home.findViewById(R.id.tab_cart).performClick();
        Intent login = shadowOf((Activity) home).getNextStartedActivity();
        assertEquals(BaseReactActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("LoginPage", login.getBundleExtra("data").getString("pageName"));
        assertTrue(((RadioButton) home.findViewById(R.id.tab_index)).isChecked());
        assertTrue(home.getCurrentActivity() == main);

        // Once a token is stored, the same click switches to CartActivity at the real URL of its
        // route.
        new CommonLocalStorage().setItem(app, "token", "t-1");
        home.findViewById(R.id.tab_cart).performClick();
        CartActivity cart = (CartActivity) home.getCurrentActivity();
        assertEquals(home.getRealUrl("home/cart"), cart.getWebView().getUrl());
    }

    @Test
    public void pushLaunchAndDeepLinkExtrasOpenTheirPages() {
        SpUtils.putString(app, "token", "t-1");
        // The deep-link flag must be set for the link redirect to be handled; handling it clears
        // the flag again.
        MyApplication.getApplication().setNeedToProcessDeepLink(true);
        Bundle push = new Bundle();
        push.putString("type", "0");
        push.putString("orderNum", "A1");
        // Three extras at once: a push bundle of type 0 for order A1, a JPushUrl route and a link
        // redirect.
        Intent intent = new Intent(app, HomeTabActivity.class)
                .putExtra("pushParams", push)
                .putExtra("JPushUrl", "/orders/pending")
                .putExtra("linkRedirectUrl", "linkim://open?type=1&smsLink=order/5");
        HomeTabActivity home = launch(intent);

        List<String> pages = new ArrayList<>();
        // Drains every started activity and keeps only the URLs of WebActivity starts.
        for (Intent started; (started = shadowOf((Activity) home).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(WebActivity.class.getName())) {
                pages.add(started.getStringExtra("url"));
            }
        }
        // latest first
        assertEquals(Arrays.asList("file:///android_asset/www/feature/homePage/homePage.html#/order/5",
                "external://feature/notification/notification.html#type=0&orderId=A1"), pages);
        assertTrue(!MyApplication.getApplication().isNeedToProcessDeepLink());
        // JPushUrl opens no separate page: it is loaded into the index tab's own web view.
        assertEquals(home.getRealUrl("/orders/pending"), ((MainActivity) home.getCurrentActivity()).getWebView().getUrl());
    }

    @Test
    public void realUrlPointsAtTheUpdatedFilesOnlyWhenTheyAreNewer() {
        // Built without setup: getRealUrl answers without the activity having been created.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class).get();
        assertEquals("file:///android_asset/www/feature/homePage/homePage.html#home/me", home.getRealUrl("home/me"));

        String folder = CheckVersionHelper.getInstance().getLocalLaunchFold();
        // With this version folder present and written as latest, the URL still points at the
        // bundled assets.
        new File(folder, "202001010000").mkdirs();
        CheckVersionHelper.getInstance().writeLatestVersion("202001010000");
        assertTrue(home.getRealUrl("home/me").startsWith("file:///android_asset/"));

        new File(folder, "202501150930").mkdirs();
        CheckVersionHelper.getInstance().writeLatestVersion("202501150930");
        assertEquals("file:///" + folder + "/202501150930/www/feature/homePage/homePage.html#home/me", home.getRealUrl("home/me"));
    }

    /** The prompt the home page shows as the home tabs open, or null. */
    private NotificationDialog homePrompt() {
        // Each call opens a fresh host; idling lets the home page post its prompt, which is found
        // under the notification tag, or null when none was shown.
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, new Intent(app, HomeTabActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationDialog) ((MainActivity) home.getCurrentActivity()).getFragmentManager().findFragmentByTag("notification");
    }

    private boolean noShow() {
        // The flag the dialog's cancel button stores, read as false when never written.
        return app.getSharedPreferences(NotificationDialog.PRE_SETTING, Context.MODE_PRIVATE)
                .getBoolean(NotificationDialog.KEY_NO_SHOW, false);
    }

    // share/NotificationDialog, shown by the home page while notifications are off.
    @Test
    public void homeAsksForNotificationsOpensTheAppSettingsAndStopsWhenToldNotTo() {
        // Notifications switched off is the condition under which the prompt appears.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        homePrompt().getView().findViewById(R.id.confirm).performClick();
        Intent settings;
        // Other activities are started as the host opens, so earlier starts are skipped until the
        // app details settings intent.
        do {
            settings = shadowOf(app).getNextStartedActivity();
        } while (!"android.settings.APPLICATION_DETAILS_SETTINGS".equals(settings.getAction()));
        // The settings screen targets this package, and confirming leaves the don't-show flag
        // unset.
        assertEquals("package:com.quadelin.android", settings.getDataString());
        assertFalse(noShow());

        // Cancel sets the flag, and the next host opens with no prompt.
        homePrompt().getView().findViewById(R.id.cancel).performClick();
        assertTrue(noShow());
        assertNull(homePrompt());

        // With the flag cleared but notifications on, there is still no prompt.
        app.getSharedPreferences(NotificationDialog.PRE_SETTING, Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        assertNull(homePrompt());
    }
}
