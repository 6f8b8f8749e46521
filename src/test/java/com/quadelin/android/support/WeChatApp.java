package com.quadelin.android.support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

/**
 * The WeChat app as the device would have it: installed under com.tencent.mm with WeChat's
 * certificate (the one the SDK checks), so the SDK hands its requests over by starting WeChat's
 * entry activity; and WeChat's answers, sent back to the app's WXEntryActivity as WeChat sends them.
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

    /** WeChat's answer intent to the app's WXEntryActivity, carrying resp of the given command. */
    public static Intent answer(BaseResp resp) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        Intent intent = new Intent().setClassName(app, "com.quadelin.android.wxapi.WXEntryActivity");
        intent.putExtras(extras);
        intent.putExtra("wx_token_key", TOKEN);
        intent.putExtra("_mmessage_sdkVersion", SDK_VERSION);
        intent.putExtra("_mmessage_appPackage", PACKAGE);
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_checksum", (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                .getMethod("a", String.class, int.class, String.class).invoke(null, content, SDK_VERSION, PACKAGE));
        intent.putExtra("_wxapi_command_type", resp.getType());
        return intent;
    }
}
