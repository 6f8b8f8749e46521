package com.quadelin.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.quadelin.android.MainActivity;
import com.quadelin.android.R;
import com.quadelin.android.home.SellerSettleActivity;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.utils.ShareprefrenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    private Application app;

    @Before
    public void setUp() {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void olderLauncherShowsThePosterOpensMainActivityAndSellerSettleShowsItsPage() {
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        GuideSplashActiivty splash = Robolectric.buildActivity(GuideSplashActiivty.class,
                new Intent(app, GuideSplashActiivty.class)).setup().get();
        View poster = splash.findViewById(R.id.iv_guide);
        AppTest.waitFor("the poster", () -> poster.getVisibility() == View.VISIBLE);
        assertTrue(AppTest.requested("/shoplus-buyer/app/get/allPromotionBanners"));
        splash.findViewById(R.id.btn_skip).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("2", main.getStringExtra("type"));
        assertTrue(splash.isFinishing());

        SellerSettleActivity settle = Robolectric.buildActivity(SellerSettleActivity.class,
                new Intent(app, SellerSettleActivity.class)).setup().get();
        assertEquals(settle.getRealUrl("home/seller-settle"), settle.getWebView().getUrl());
    }
}
