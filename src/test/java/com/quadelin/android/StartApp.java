/*
 * Walks through the app's start in a single Robolectric test. It accepts the consent dialog, goes
 * through every guide page and hands the guide's result back to the flash screen. It then waits
 * for the poster, skips to HomeTabActivity, and taps Cart twice: first without a token, which
 * starts login, then with a saved token. Robolectric records started activities without running
 * them, so each next screen is built by hand from the intent the previous one recorded. Every step
 * prints a line through show.
 */
package com.quadelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quadelin.android.guide.FlashActivity;
import com.quadelin.android.guide.WelcomeGuideActivity;
import com.quadelin.android.home.HomeTabActivity;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.support.TabHostShadows;
import com.facebook.react.ReactRootView;

import nl.afas.cordova.plugin.secureLocalStorage.CommonLocalStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ShopServer;

/**
 * The app's start, as the README runs it: the launcher activity from the manifest, against the
 * replacement server, moved through as a user would, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabHostShadows.Host.class, TabHostShadows.Spec.class, TabHostShadows.Group.class,
        TabHostShadows.Tabs.class, TabHostShadows.Sandbox.class})
public class StartApp {

    // Each printed line has the form "[screen] what", and these lines are the test's readable
    // output.
    private static void show(String screen, String what) {
        System.out.println("[" + screen + "] " + what);
    }

    @Test
    public void start() throws Exception {
        AppTest.setUp();
        // The launch intent comes from the package manager, so it follows whichever activity the
        // manifest marks as the launcher.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quadelin.android");
        show("launcher", launcher.getComponent().getClassName());
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();

        AlertDialog consent = AppTest.consentDialog();
        show("consent", ((TextView) consent.findViewById(R.id.alert_title)).getText().toString());
        show("consent", ((TextView) consent.findViewById(R.id.alert_text)).getText().toString());
        show("consent", "tap " + ((TextView) consent.findViewById(R.id.btn_ok)).getText());
        consent.findViewById(R.id.btn_ok).performClick();
        // Idling the main looper runs the work the OK click posted, after which the flash screen
        // has started the guide for a result.
        shadowOf(Looper.getMainLooper()).idle();

        Intent guideIntent = shadowOf(flash).getNextStartedActivityForResult().intent;
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        // Each page is selected in turn and the looper idled so the page settles before its line
        // is printed, for example "page 1 of 3" when the adapter has three pages.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            show("guide", "page " + (page + 1) + " of " + pager.getAdapter().getCount());
        }
        TextView start = guide.findViewById(R.id.btn_guide_start);
        show("guide", "tap " + start.getText());
        start.performClick();
        // The guide's result code is passed back to the flash screen by hand, which is what moves
        // the flash screen on to the poster.
        shadowOf(flash).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);

        View poster = flash.findViewById(R.id.iv_guide);
        // The poster becomes visible only after its network work finishes, so visibility is
        // polled. The server requests that led to it are printed afterwards.
        AppTest.waitFor("the poster", () -> poster.getVisibility() == View.VISIBLE);
        for (ShopServer.Request request : AppTest.server().requests()) {
            show("server", request.method + " " + request.host + request.path);
        }
        show("poster", "shown, with " + ((TextView) flash.findViewById(R.id.btn_skip)).getText());
        show("poster", "tap " + ((TextView) flash.findViewById(R.id.btn_skip)).getText());
        flash.findViewById(R.id.btn_skip).performClick();

        Intent homeIntent = shadowOf(flash).getNextStartedActivity();
        show("home", "started " + homeIntent.getComponent().getClassName() + " with " + homeIntent.getExtras());
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, homeIntent).setup().get();
        showTab(home);
        MainActivity main = (MainActivity) home.getCurrentActivity();
        ReactRootView bar = main.findViewById(R.id.rtView);
        show("home", "React Native bar: " + bar.getJSModuleName() + " " + bar.getAppProperties());

        show("home", "tap the Cart tab without a token");
        // With no token saved, tapping Cart starts the login screen instead of switching tabs. The
        // login intent's "data" bundle is printed.
        home.findViewById(R.id.tab_cart).performClick();
        Intent login = shadowOf((Activity) home).getNextStartedActivity();
        show("login", "started " + login.getComponent().getClassName() + " with " + login.getBundleExtra("data"));
        // A value under "token" in CommonLocalStorage is what the second tap reads as being signed
        // in.
        new CommonLocalStorage().setItem(home, "token", "start-token");
        show("home", "signed in; tap the Cart tab again");
        home.findViewById(R.id.tab_cart).performClick();
        showTab(home);
    }

    // Prints the checked radio button's label, the current tab activity's class and its web view
    // URL. The current activity is cast to BaseActivity.
    private static void showTab(HomeTabActivity home) {
        RadioGroup tabs = home.findViewById(R.id.main_radio);
        RadioButton selected = home.findViewById(tabs.getCheckedRadioButtonId());
        BaseActivity page = (BaseActivity) home.getCurrentActivity();
        show("home", "selected tab " + selected.getText() + ": " + page.getClass().getSimpleName()
                + " showing " + page.getWebView().getUrl());
    }
}
