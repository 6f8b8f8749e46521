package com.quadelin.android.support;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets a TabActivity host its tabs as Android does: Robolectric's own shadows of TabHost,
 * TabActivity and ActivityGroup keep the tabs in lists and start no tab activity, so these
 * replace them with shadows that run the framework's code; and on SDK 35 the
 * LocalActivityManager's launch fails the SDK-sandbox check, which no intent of this app passes.
 * Use all of them: {@code @Config(shadows = {TabHostShadows.Host.class, TabHostShadows.Spec.class,
 * TabHostShadows.Group.class, TabHostShadows.Tabs.class, TabHostShadows.Sandbox.class})}.
 */
public final class TabHostShadows {

    private TabHostShadows() {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
