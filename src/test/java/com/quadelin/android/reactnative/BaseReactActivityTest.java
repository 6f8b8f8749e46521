/*
 * Runs BaseReactActivity under Robolectric. A page built from a "data" bundle shows the React
 * component it names, with the bundle as its properties, and also loads a hidden web view. It
 * forwards topicStatusChange broadcasts to React as reloadRNpage events and carries the activity's
 * lifecycle into its own React instance. Two tests call checkPermissionAndLoadApk with version
 * info from a real version check. One walks storage permission, then the install-sources settings,
 * then download and installer. The other has both permissions granted and a failed download, which
 * returns to MainActivity.
 */
package com.quadelin.android.reactnative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.quadelin.android.MainActivity;
import com.quadelin.android.R;
import com.quadelin.android.model.AppInfo;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.NetUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseReactActivityTest {

    @Before
    public void setUp() {
        AppTest.setUp();
    }

    @Test
    public void promotionPageShowsItsComponentAndPassesTopicChangesAndLifecycleOn() {
        // HomeTabActivity's promotion intent (type "4"); its tab host does not start under Robolectric
        Bundle data = new Bundle();
        data.putString("pageName", "PromotionSitePage");
        data.putString("pageTitle", "");
        data.putString("showTitle", "false");
        data.putString("Id", "3001");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), BaseReactActivity.class).putExtra("data", data);

        ActivityController<BaseReactActivity> controller = Robolectric.buildActivity(BaseReactActivity.class, page).setup();
        BaseReactActivity activity = controller.get();
        // The React root is the first child of the content view.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("PromotionSitePage", root.getJSModuleName());
        // The bundle's values are the component's properties, so "Id" arrives as "3001".
        assertEquals("3001", root.getAppProperties().getString("Id"));
        shadowOf(Looper.getMainLooper()).idle();
        // The web view loads only after the main looper runs; it ends on the logon page.
        assertTrue(shadowOf((WebView) activity.getAppWebview().getView()).getLastLoadedUrl()
                .endsWith("/www/feature/logon/logon.html"));

        ReactInstanceManager manager = activity.getReactInstanceManager();
        assertEquals(LifecycleState.RESUMED, manager.getLifecycleState());
        activity.sendBroadcast(new Intent("topicStatusChange").putExtra("topicId", "77").putExtra("status", true));
        shadowOf(Looper.getMainLooper()).idle();
        List<ReactContext.EmittedEvent> events = manager.getCurrentReactContext().getEmittedEvents();
        ReactContext.EmittedEvent event = events.get(events.size() - 1);
        assertEquals("reloadRNpage", event.eventName);
        // The event data adds key=topicStatusChange to the broadcast's extras, with status kept as
        // a boolean.
        assertEquals("{key=topicStatusChange, topicId=77, status=true}", ((WritableMap) event.data).toString());

        // The menu key is consumed, returning true.
        assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause();
        // Pausing moves the React instance back to BEFORE_RESUME; destroying takes it to
        // BEFORE_CREATE and drops its context.
        assertEquals(LifecycleState.BEFORE_RESUME, manager.getLifecycleState());
        controller.stop().destroy();
        assertEquals(LifecycleState.BEFORE_CREATE, manager.getLifecycleState());
        assertNull(manager.getCurrentReactContext()); // the page's own React instance goes with it
    }

    /**
     * A bundle with only a page name and an empty title, enough for the download tests.
     */
    private static Intent page(String pageName) {
        Bundle data = new Bundle();
        data.putString("pageName", pageName);
        data.putString("pageTitle", "");
        return new Intent(RuntimeEnvironment.getApplication(), BaseReactActivity.class).putExtra("data", data);
    }

    /** The app's version check, as the server answers it. */
    private static AppInfo onlineAppInfo() {
        // The callback may run on another thread, so an AtomicReference hands the parsed info to
        // waitFor.
        AtomicReference<AppInfo> info = new AtomicReference<>();
        CheckVersionHelper.getInstance().getOnlineVersion(new NetUtils.Callback() {
            @Override
            public void onScucess(String content) {
                // Only success stores a value; on either error the wait below runs until it gives
                // up.
                info.set(AppInfo.parse(content));
            }

            @Override
            public void onNetError(int errorCode, String content) {
            }

            @Override
            public void onError(int errorCode, String content) {
            }
        });
        AppTest.waitFor("the version check", () -> info.get() != null);
        return info.get();
    }

    @Test
    public void apkDownloadAsksForStorageAndInstallsThenOpensTheInstaller() {
        // Without permission to install packages, the settings screen must come before the
        // download.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        BaseReactActivity activity = Robolectric.buildActivity(BaseReactActivity.class, page("LoginPage")).setup().get();
        AppInfo info = onlineAppInfo();
        activity.checkPermissionAndLoadApk(info);
        // An explanation dialog comes first, and the system is asked only after its OK button.
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_media_storage_request),
                ((TextView) explain.findViewById(R.id.alert_title)).getText().toString());
        explain.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Takes the system's permission screen off the queue so the next read returns the settings
        // screen.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission screen
        // Granted before the callback so a later permission check sees it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        // no install permission yet: the settings screen first, the download once it returns
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        // The result code is ignored; the activity checks canRequestPackageInstalls again, now
        // true, and starts the download.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null); // as that screen answers
        // A dialog stays showing while the APK downloads.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AppTest.waitFor("the installer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The APK is saved as app-<version>.apk under Pictures/Download in external files and
        // handed over through the app's FileProvider.
        assertEquals("content://com.quadelin.android.provider/external_files/Pictures/Download/app-" + info.appVersion + ".apk",
                installer.getData().toString());
        assertTrue(AppTest.requested("/apk/app-" + info.appVersion + ".apk"));
        // The activity finishes once the installer is opened.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withBothPermissionsTheDownloadStartsAtOnceAndAFailureGoesBackToMainActivity() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        BaseReactActivity activity = Robolectric.buildActivity(BaseReactActivity.class, page("LoginPage")).setup().get();
        AppInfo info = onlineAppInfo();
        // A path the server does not serve, so the download fails.
        info.appDownloadUrl = info.appDownloadUrl.replace("/apk/", "/apk/gone/");
        activity.checkPermissionAndLoadApk(info);
        // Nothing is started for a result: with both permissions held, neither dialog nor settings
        // screen appears.
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult());

        AppTest.waitFor("the way back", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The way back carries type "2" and no launchUrl.
        assertEquals("2", back.getStringExtra("type"));
        assertEquals(null, back.getStringExtra("launchUrl"));
        assertTrue(activity.isFinishing());
    }
}
