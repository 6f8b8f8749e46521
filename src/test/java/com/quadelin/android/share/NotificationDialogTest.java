package com.quadelin.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quadelin.android.MainActivity;
import com.quadelin.android.R;
import com.quadelin.android.home.HomeTabActivity;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.support.TabHostShadows;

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
public class NotificationDialogTest {

    private Application app;

    @Before
    public void setUp() {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
    }

    /** The prompt the home page shows as the home tabs open, or null. */
    private NotificationDialog homePrompt() {
        HomeTabActivity home = Robolectric.buildActivity(HomeTabActivity.class, new Intent(app, HomeTabActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (NotificationDialog) ((MainActivity) home.getCurrentActivity()).getFragmentManager().findFragmentByTag("notification");
    }

    private boolean noShow() {
        return app.getSharedPreferences(NotificationDialog.PRE_SETTING, Context.MODE_PRIVATE)
                .getBoolean(NotificationDialog.KEY_NO_SHOW, false);
    }

    @Test
    public void homeAsksForNotificationsOpensTheAppSettingsAndStopsWhenToldNotTo() {
        homePrompt().getView().findViewById(R.id.confirm).performClick();
        Intent settings;
        do {
            settings = shadowOf(app).getNextStartedActivity();
        } while (!"android.settings.APPLICATION_DETAILS_SETTINGS".equals(settings.getAction()));
        assertEquals("package:com.quadelin.android", settings.getDataString());
        assertFalse(noShow());

        homePrompt().getView().findViewById(R.id.cancel).performClick();
        assertTrue(noShow());
        assertNull(homePrompt());

        app.getSharedPreferences(NotificationDialog.PRE_SETTING, Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        assertNull(homePrompt());
    }
}
