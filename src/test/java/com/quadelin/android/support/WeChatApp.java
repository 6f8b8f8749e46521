package com.quadelin.android.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

/**
 * The WeChat app as the device would have it: installed under com.tencent.mm with WeChat's
 * certificate (the one the SDK checks), so the SDK hands its requests over by starting WeChat's
 * entry activity; and WeChat's answers, sent back to the app's entry activities as WeChat sends them.
 */
public final class WeChatApp {
    private static final String PACKAGE = "com.tencent.mm";
    private static final String TOKEN = "com.tencent.mm.openapi.token";
    private static final int SDK_VERSION = 0x28000000;

    private WeChatApp() {
    }

    public static void install() throws Exception {
        Field f = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        f.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[]{new Signature((String) f.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", SDK_VERSION);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The extras of the latest request the SDK handed to WeChat (null when none), dropping others. */
    public static Bundle request() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Bundle found = null;
        for (Intent i; (i = app.getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && PACKAGE.equals(i.getComponent().getPackageName())) {
                found = i.getExtras();
            }
        }
        return found;
    }

    /** WeChat's answer as WeChat sends it: it starts the app's entry activity with resp in the intent. */
    public static Intent answer(Class<? extends Activity> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", TOKEN);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return PACKAGE;
            }
        }, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(entry.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
