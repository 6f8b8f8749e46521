package com.quadelin.android.web;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.quadelin.android.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetBroadcastReceiverTest {

    private void connectivity(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void losingTheNetworkClearsTheFlagAndTheUpdateAndRegainingItSetsTheFlag() {
        MyApplication.getApplication().setUpdating(true);
        connectivity(false);
        assertFalse(MyApplication.IS_NETWORK_AVAILABLE);
        assertFalse(MyApplication.getApplication().isUpdating());

        connectivity(true);
        assertTrue(MyApplication.IS_NETWORK_AVAILABLE);
    }
}
