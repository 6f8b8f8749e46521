package com.quadelin.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quadelin.android.guide.FlashActivity;
import com.quadelin.android.guide.WelcomeGuideActivity;
import com.quadelin.android.home.HomeTabActivity;
import com.quadelin.android.support.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ShopServer;

/**
 * The app's start, as the README runs it: the launcher activity from the manifest, against the
 * replacement server, moved through as a user would, printing what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static void show(String screen, String what) {
        System.out.println("[" + screen + "] " + what);
    }

    @Test
    public void start() {
        AppTest.setUp();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quadelin.android");
        show("launcher", launcher.getComponent().getClassName());
        FlashActivity flash = Robolectric.buildActivity(FlashActivity.class, launcher).setup().get();

        AlertDialog consent = AppTest.consentDialog();
        show("consent", ((TextView) consent.findViewById(R.id.alert_title)).getText().toString());
        show("consent", ((TextView) consent.findViewById(R.id.alert_text)).getText().toString());
        show("consent", "tap " + ((TextView) consent.findViewById(R.id.btn_ok)).getText());
        consent.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent guideIntent = shadowOf(flash).getNextStartedActivityForResult().intent;
        WelcomeGuideActivity guide = Robolectric.buildActivity(WelcomeGuideActivity.class, guideIntent).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            shadowOf(Looper.getMainLooper()).idle();
            show("guide", "page " + (page + 1) + " of " + pager.getAdapter().getCount());
        }
        TextView start = guide.findViewById(R.id.btn_guide_start);
        show("guide", "tap " + start.getText());
        start.performClick();
        shadowOf(flash).receiveResult(guideIntent, shadowOf(guide).getResultCode(), null);

        View poster = flash.findViewById(R.id.iv_guide);
        AppTest.waitFor("the poster", () -> poster.getVisibility() == View.VISIBLE);
        for (ShopServer.Request request : AppTest.server().requests()) {
            show("server", request.method + " " + request.host + request.path);
        }
        show("poster", "shown, with " + ((TextView) flash.findViewById(R.id.btn_skip)).getText());
        show("poster", "tap " + ((TextView) flash.findViewById(R.id.btn_skip)).getText());
        flash.findViewById(R.id.btn_skip).performClick();

        Intent homeIntent = shadowOf(flash).getNextStartedActivity();
        show("home", "started " + homeIntent.getComponent().getClassName() + " with " + homeIntent.getExtras());
    }
}
