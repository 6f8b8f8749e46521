/*
 * Tests how WXEntryActivity passes on WeChat responses. Each response is wrapped by
 * WeChatApp.answer into the intent the activity is started with. Share results are expected as
 * app-wide broadcasts, which the shadow application records. Login results are expected as local
 * broadcasts, which need a registered receiver to be observed. WeChatApp.install in setUp must run
 * before any activity is built.
 */
package com.quadelin.android.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadelin.android.support.AppTest;
import com.quadelin.android.support.WeChatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
        WeChatApp.install();
    }

    private WXEntryActivity answer(BaseResp resp) throws Exception {
        // setup drives the activity through create, start and resume, so it handles the response
        // before this returns.
        return Robolectric.buildActivity(WXEntryActivity.class, WeChatApp.answer(WXEntryActivity.class, resp)).setup().get();
    }

    @Test
    public void shareAndLoginAnswersReachTheirReceivers() throws Exception {
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        shared.transaction = "img1700000000000";
        // The activity finishes itself after handling a response.
        assertTrue(answer(shared).isFinishing());
        SendMessageToWX.Resp failed = new SendMessageToWX.Resp();
        failed.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(failed);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Indexing from the end skips any broadcasts sent earlier. The success broadcast carries
        // the share's transaction, and the user-cancelled share comes right after it as
        // WX_SHARE_FAIL.
        assertEquals("WX_SHARE_SUCCESS", sent.get(sent.size() - 2).getAction());
        assertEquals("img1700000000000", sent.get(sent.size() - 2).getStringExtra("transaction"));
        assertEquals("WX_SHARE_FAIL", sent.get(sent.size() - 1).getAction());

        final List<Intent> login = new ArrayList<>();
        // LocalBroadcastManager intents do not show up in the shadow's broadcast list, so a
        // receiver captures them.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                login.add(intent);
            }
        }, new IntentFilter("action.wx.login.complete"));
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "code-42";
        auth.state = "login";
        answer(auth);
        // Exactly one login broadcast, carrying the response's code and state as extras.
        assertEquals(1, login.size());
        assertEquals("code-42", login.get(0).getStringExtra("auth_code"));
        assertEquals("login", login.get(0).getStringExtra("state"));
    }
}
