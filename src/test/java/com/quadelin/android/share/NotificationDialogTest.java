package com.quadelin.android.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.quadelin.android.R;
import com.quadelin.android.support.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationDialogTest {

    @Before
    public void setUp() {
        AppTest.setUp();
    }

    @Test
    public void confirmAsksTheHostAndDontShowAgainIsRemembered() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] asked = new boolean[1];
        NotificationDialog dialog = new NotificationDialog();
        dialog.setOnNotificationListener(new NotificationDialog.OnSetNotification() {
            @Override
            public void onAction() {
                asked[0] = true;
            }

            @Override
            public void onCancel() {
            }
        });
        dialog.show(host.getFragmentManager(), "notification");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getView().findViewById(R.id.confirm).performClick();
        assertTrue(asked[0]);
        assertFalse(host.getSharedPreferences(NotificationDialog.PRE_SETTING, Context.MODE_PRIVATE)
                .getBoolean(NotificationDialog.KEY_NO_SHOW, false));

        NotificationDialog again = new NotificationDialog();
        again.show(host.getFragmentManager(), "notification");
        shadowOf(Looper.getMainLooper()).idle();
        again.getView().findViewById(R.id.cancel).performClick();
        assertTrue(host.getSharedPreferences(NotificationDialog.PRE_SETTING, Context.MODE_PRIVATE)
                .getBoolean(NotificationDialog.KEY_NO_SHOW, false));
    }
}
