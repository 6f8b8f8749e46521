/*
 * Tests how the app opens the Unicorn customer service and explains permission requests to the
 * user. One set drives CallPlugin.getCall through a WebActivity's Cordova plugin manager and
 * checks the service requests Unicorn recorded and the user info it holds, which follows the
 * user_info item written through SecureLocalStorage. The other set calls the permission-request
 * handler that QYinit registers (event type 5) with a plain Activity, then checks the explanation
 * dialog's text, the answers given to a shared callback, and the settings intent offered after a
 * refusal. Each test needs setUp to have run QYinit before any of these calls.
 */
package com.quadelin.android.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.qiyukf.unicorn.api.event.EventCallback;
import com.qiyukf.unicorn.api.event.UnicornEventBase;
import com.qiyukf.unicorn.api.event.entry.RequestPermissionEventEntry;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.WebActivity;
import com.quadelin.android.support.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.cordova.PluginManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    /** What the service's callback was told. */
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each outcome as a string so that tests can compare their order: OK on a scene 7
     * request adds "go on 7", and Cancel adds "dropped".
     */
    private final EventCallback<RequestPermissionEventEntry> callback = new EventCallback<RequestPermissionEventEntry>() {
        @Override
        public void onProcessEventSuccess(RequestPermissionEventEntry event) {
            answers.add("go on " + event.getScenesType());
        }

        @Override
        public void onInterceptEvent() {
            answers.add("dropped");
        }
    };

    @Before
    public void setUp() {
        // Runs the shared test setup before the service is started and before any activity is
        // built.
        AppTest.setUp();
        // FlashActivity starts the service after the user's consent.
        MyApplication.getApplication().QYinit();
    }

    /** The plugins of a web page as the bridge reaches them. */
    private static PluginManager pagePlugins() {
        // The page URL is needed because WebActivity is built around a page; the test only uses
        // its plugins.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "external://feature/notification/notification.html");
        // setup() takes the activity through create, start and resume, so the web view and its
        // plugin manager exist; exec on the manager then calls a plugin the way the page's bridge
        // would, with no JavaScript running.
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get().getWebView().getPluginManager();
    }

    private static Unicorn.ServiceRequest lastOpened() {
        // Needs at least one recorded request; an empty list makes get(-1) throw.
        List<Unicorn.ServiceRequest> opened = Unicorn.getServiceRequests();
        return opened.get(opened.size() - 1);
    }

    /** The handler the service asks for before a permission request (event type 5). */
    @SuppressWarnings("unchecked")
    private static UnicornEventBase<RequestPermissionEventEntry> permissionHandler() {
        // eventOf hands back an untyped handler, hence the unchecked cast and the SuppressWarnings
        // above.
        return Unicorn.getOptions().sdkEvents.eventProcessFactory.eventOf(5);
    }

    private static RequestPermissionEventEntry request(int scene, String... permissions) {
        RequestPermissionEventEntry entry = new RequestPermissionEventEntry();
        entry.setScenesType(scene);
        // Arrays.asList gives a fixed-size list backed by the varargs array.
        entry.setPermissionList(Arrays.asList(permissions));
        return entry;
    }

    private static String text(AlertDialog dialog, int id) {
        // Assumes the view exists and is a TextView; otherwise this throws a NullPointerException
        // or ClassCastException.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    // getCall opens the service for a guest, then as the user the page stored, then for a guest after sign-out.
    @Test
    public void getCallOpensTheServiceForAGuestOrAsTheStoredUser() throws Exception {
        PluginManager plugins = pagePlugins();
        // Counts are checked relative to this size, so requests recorded before this test do not
        // matter.
        int before = Unicorn.getServiceRequests().size();
        // The arguments are the plugin service, the action, a callback id and the argument array
        // as a JSON string.
        plugins.exec("CallPlugin", "getCall", "CallPlugin1", "[{\"sourcePage\":\"goodsDetail\"}]");
        assertEquals(before + 1, Unicorn.getServiceRequests().size());
        assertEquals("goodsDetail", lastOpened().source.uri);
        assertTrue(lastOpened().context instanceof WebActivity);
        // With no stored user the service opens for a guest, so it holds no user info.
        assertNull(Unicorn.getUserInfo());

        JSONObject user = new JSONObject().put("userId", "u42").put("mobile", "13800000000");
        // Stores the user as a JSON string under user_info, which the next getCall reads.
        plugins.exec("SecureLocalStorage", "setItem", "SecureLocalStorage1",
                new JSONArray().put("user_info").put(user.toString()).toString());
        plugins.exec("CallPlugin", "getCall", "CallPlugin2", "[{\"sourcePage\":\"mine\"}]");
        assertEquals(before + 2, Unicorn.getServiceRequests().size());
        assertEquals("mine", lastOpened().source.uri);
        YSFUserInfo loggedIn = Unicorn.getUserInfo();
        assertEquals("u42", loggedIn.userId);
        // The user's fields reach the service as a JSON array of key/value pairs, here userId and
        // then mobile.
        assertEquals("[{\"key\":\"userId\",\"value\":\"u42\"},{\"key\":\"mobile\",\"value\":\"13800000000\"}]",
                loggedIn.data);

        // signed out: the page empties user_info, and the service opens for a guest again
        plugins.exec("SecureLocalStorage", "setItem", "SecureLocalStorage2", "[\"user_info\",\"\"]");
        // After user_info is emptied, this request opens as a guest again.
        plugins.exec("CallPlugin", "getCall", "CallPlugin3", "[{\"sourcePage\":\"mine\"}]");
        assertEquals(before + 3, Unicorn.getServiceRequests().size());
        assertNull(Unicorn.getUserInfo());
    }

    // The register page's caller gets the service once, for a guest, whether or not a user is stored.
    @Test
    public void getCallFromTheRegisterPageOpensTheServiceOnceForAGuest() throws Exception {
        PluginManager plugins = pagePlugins();
        int before = Unicorn.getServiceRequests().size();
        plugins.exec("CallPlugin", "getCall", "CallPlugin1", "[{\"sourcePage\":\"register\"}]");
        assertEquals(before + 1, Unicorn.getServiceRequests().size());

        plugins.exec("SecureLocalStorage", "setItem", "SecureLocalStorage1",
                new JSONArray().put("user_info").put(new JSONObject().put("userId", "u42").toString()).toString());
        // Even with u42 stored, a register-page request still opens with no user info.
        plugins.exec("CallPlugin", "getCall", "CallPlugin2", "[{\"sourcePage\":\"register\"}]");
        assertEquals(before + 2, Unicorn.getServiceRequests().size());
        assertEquals("register", lastOpened().source.uri);
        assertNull(Unicorn.getUserInfo());
    }

    // getCall's argument is optional (absent or JSON null); the service opens with no source.
    @Test
    public void getCallWithoutAnArgumentOpensWithNoSource() {
        PluginManager plugins = pagePlugins();
        // "[]" covers an absent argument and "[null]" a JSON null; both must open the service with
        // no source uri or custom source.
        plugins.exec("CallPlugin", "getCall", "CallPlugin1", "[]");
        assertNull(lastOpened().source.uri);
        plugins.exec("CallPlugin", "getCall", "CallPlugin2", "[null]");
        assertNull(lastOpened().source.custom);
    }

    // The permission explanation dialog answers after OK and Cancel; a refusal offers the settings page.
    @Test
    public void permissionDialogAnswersOkCancelAndOffersSettingsAfterARefusal() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UnicornEventBase<RequestPermissionEventEntry> handler = permissionHandler();

        // Scene 7 with CAMERA: the title is built from the app name and "摄像头", and the text from
        // the camera label "相机".
        handler.onEvent(request(7, "android.permission.CAMERA"), screen, callback);
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("\"ExampleShop\"想访问摄像头", text(asked, R.id.alert_title));
        assertEquals("为保证您拍照功能的正常使用，需要使用您的：相机权限，\n拒绝或取消不影响使用其他服务",
                text(asked, R.id.alert_text));
        // OK closes the dialog and tells the callback to go on with the request's scene.
        asked.findViewById(R.id.btn_ok).performClick();
        assertFalse(asked.isShowing());

        handler.onEvent(request(8, "android.permission.RECORD_AUDIO"), screen, callback);
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("\"ExampleShop\"想访问麦克风", text(second, R.id.alert_title));
        // Cancel tells the callback that the request is dropped, so the list now holds both
        // answers in click order.
        second.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Arrays.asList("go on 7", "dropped"), answers);

        // a screen handed over inside a wrapper gets the same dialog
        handler.onEvent(request(7, "android.permission.CAMERA"), new ContextWrapper(screen), callback);
        // The dialog still appears when the Activity is passed inside a ContextWrapper, so the
        // handler must reach the Activity behind the wrapper.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Arrays.asList("go on 7", "dropped", "go on 7"), answers);

        // A refusal is reported as handled (true) and shows a standard AlertDialog offering the
        // settings page.
        assertTrue(handler.onDenyEvent(screen, request(7, "android.permission.CAMERA")));
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您没有：相机权限，\n是否进行其他设置", shadowOf(denied).getMessage().toString());
        denied.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's listener runs from a main-looper message, so the looper is idled
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opened is the details page of the app's own package.
        assertEquals("package:com.quadelin.android", settings.getDataString());
    }

    // Permission requests: scene 10 and a finishing screen show nothing; labels are shared, unlisted ones read "相关".
    @Test
    public void noticeSceneAndFinishingScreenShowNothingAndPermissionsReadAsTheirLabels() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        UnicornEventBase<RequestPermissionEventEntry> handler = permissionHandler();
        // Scene 10 (notifications) shows no dialog at all; none has been shown yet in this test,
        // so the latest dialog is null.
        handler.onEvent(request(10, "android.permission.POST_NOTIFICATIONS"), screen, callback);
        assertNull(ShadowDialog.getLatestDialog());

        // READ and WRITE storage share the one label "存储", so two permissions read as a single
        // label in the text.
        handler.onEvent(request(5, "android.permission.READ_EXTERNAL_STORAGE",
                "android.permission.WRITE_EXTERNAL_STORAGE"), screen, callback);
        assertTrue(text((AlertDialog) ShadowDialog.getLatestDialog(), R.id.alert_text).contains("您的：存储权限，"));
        handler.onEvent(request(6, "android.permission.READ_CONTACTS"), screen, callback);
        // READ_CONTACTS has no label of its own, so the text falls back to "相关".
        assertTrue(text((AlertDialog) ShadowDialog.getLatestDialog(), R.id.alert_text).contains("您的：相关权限，"));

        screen.finish();
        int shown = ShadowDialog.getShownDialogs().size();
        // A finishing screen gets no new dialog, so the count of shown dialogs stays the same.
        handler.onEvent(request(7, "android.permission.CAMERA"), screen, callback);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // Empty, because the scene 5 and 6 dialogs were left unanswered and the finishing screen
        // made no call to the callback.
        assertTrue(answers.isEmpty());
    }
}
