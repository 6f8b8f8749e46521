/*
 * Checks the push receiver by broadcasting the opened-notification intent with a JSON extra and
 * reading which screen it starts. An order type or a path type opens WebActivity on the
 * notification page, with the parameters after "#". An unknown type, a non-JSON extra or a null
 * extra falls back to HomeTabActivity. It also checks that the manifest maps the user-service
 * action to PushService.
 */
package com.quadelin.android.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.quadelin.android.WebActivity;
import com.quadelin.android.home.HomeTabActivity;
import com.quadelin.android.support.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Sends JPush's opened-notification broadcast and returns the screen the app starts. */
    private Intent opened(String extra) {
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
        // The broadcast is delivered on the main looper, so idling it runs the receiver before the
        // started activity is read; otherwise nothing would have started yet.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call to opened sees only
        // what its own broadcast started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openedPushesStartTheOrderTheUrlOrTheHomePage() {
        Intent order = opened("{\"type\":\"0\",\"orderId\":\"7\",\"orderNum\":\"A1\"}");
        assertEquals(WebActivity.class.getName(), order.getComponent().getClassName());
        // The fragment's orderId takes orderNum's value, "A1", not the orderId field "7".
        assertEquals("external://feature/notification/notification.html#type=0&orderId=A1", order.getStringExtra("url"));

        Intent path = opened("{\"type\":\"path\",\"url\":\"https://gateway.example/promo\"}");
        assertEquals("external://feature/notification/notification.html#type=path&url=https://gateway.example/promo",
                path.getStringExtra("url"));

        // An unknown type, text that is not JSON and a missing extra all end on the home tabs
        // rather than a web page.
        assertEquals(HomeTabActivity.class.getName(), opened("{\"type\":\"9\"}").getComponent().getClassName());
        assertEquals(HomeTabActivity.class.getName(), opened("not json").getComponent().getClassName());
        assertEquals(HomeTabActivity.class.getName(), opened(null).getComponent().getClassName());

        // Resolving by action within this package shows the service is declared for the push SDK's
        // user-service action.
        Intent service = new Intent("cn.jiguang.user.service.action").setPackage(app.getPackageName());
        assertEquals(PushService.class.getName(),
                app.getPackageManager().resolveService(service, 0).serviceInfo.name);
    }
}
