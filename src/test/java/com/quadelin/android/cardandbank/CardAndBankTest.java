/*
 * Robolectric tests that walk the ID-card upload, contract, bank form, country picker and done
 * screens against the fake server behind AppTest, then check what that server stored. Each test
 * builds a screen, clicks its views, answers the intents it starts for a result by hand through
 * its ShadowActivity, and uses AppTest.waitFor for work that finishes off the main thread. The
 * helpers at the bottom drain the main looper, find popup views, write files behind FileProvider
 * Uris, stand in for the cropper, and turn wheel or side-bar positions into touch events. Each
 * test gets its own token, so a server record looked up by that token belongs to that test.
 */
package com.quadelin.android.cardandbank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.quadelin.android.R;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.tools.SideBar;
import com.quadelin.android.utils.ScreenShot;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.wheelview.WheelView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CardAndBankTest {

    /**
     * The three media permissions are granted or denied together, except in the permission test,
     * which grants only the two storage ones so that the camera is left as the one to request.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private Application app;
    /**
     * Built from the nanosecond clock in setUp, so it differs between tests; it goes to the
     * screens through an extra or SpUtils and is the key for AppTest.server().shop.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        // The support setup runs before the application is fetched and before any screen is built.
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
        token = "tk-" + System.nanoTime();
    }

    // Each ID card side by camera or gallery, cropped, compressed and uploaded; next PUTs both references.
    @Test
    public void bothCardSidesAreUploadedCompressedAndPutThenTheContractOpens() throws Exception {
        // The extra is a JSON string holding the token; only this test also passes type "1".
        UploadCardActivity card = Robolectric.buildActivity(UploadCardActivity.class, new Intent(app, UploadCardActivity.class)
                .putExtra("realNameCertification", "{\"type\":\"1\",\"token\":\"" + token + "\"}")).setup().get();
        // Next is tapped before any upload and before any permission is granted, so the check for
        // a missing front side must come before any permission work.
        card.findViewById(R.id.layout_next).performClick();
        idle();
        assertEquals("请上传身份证正面照片", ShadowToast.getTextOfLatestToast());
        // The grant comes only after that first check, so everything after it can reach the camera
        // and the gallery.
        shadowOf(app).grantPermissions(MEDIA);
        ShadowActivity shadow = shadowOf(card);

        byte[] front = picture(1);
        card.findViewById(R.id.layout_card_front).performClick();
        idle();
        popup(card, R.id.btn_camera).performClick();
        idle();
        // Taking the camera intent from the queue gives the EXTRA_OUTPUT Uri that the activity
        // chose; the test writes the picture there as a camera app would and returns RESULT_OK
        // with no data, because the file itself is the result.
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        write(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), front);
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // The camera result makes the screen start the cropper next, and crop answers it, which
        // leads to the upload.
        crop(shadow);
        // The upload runs off the main thread, so the reference is polled for rather than read
        // after idle().
        AppTest.waitFor("the front upload", () -> card.cardFront.getCard1() != null);
        // With only the front side stored, next now names the missing back side.
        card.findViewById(R.id.layout_next).performClick();
        idle();
        assertEquals("请上传身份证反面照片", ShadowToast.getTextOfLatestToast());

        // The gallery picture is written to real external storage and handed over as a
        // FileProvider content Uri, so the screen reads it the way it would read a picker's
        // result.
        File galleryFile = new File(Environment.getExternalStorageDirectory(), "DCIM/back.png");
        galleryFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(galleryFile)) {
            out.write(picture(2));
        }
        card.findViewById(R.id.layout_card_background).performClick();
        idle();
        popup(card, R.id.btn_photo).performClick();
        idle();
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // Unlike the camera, the gallery answer carries the picture's Uri as the result data.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(share(galleryFile)));
        crop(shadow);
        AppTest.waitFor("the back upload", () -> card.cardBack.getCard2() != null);
        // The previews are set apart from the upload references, so they get their own wait.
        AppTest.waitFor("the previews", () -> ((ImageView) card.findViewById(R.id.img_front_f)).getDrawable() != null
                && ((ImageView) card.findViewById(R.id.img_bg_b)).getDrawable() != null);

        // The stored front must start with the JPEG marker bytes 0xFF 0xD8 and be shorter than the
        // PNG it came from, which shows it was both re-encoded and shrunk before the upload.
        byte[] uploaded = AppTest.server().upload(card.cardFront.getCard1());
        assertTrue("compressed to a smaller JPEG", uploaded[0] == (byte) 0xFF && uploaded[1] == (byte) 0xD8 && uploaded.length < front.length);
        card.findViewById(R.id.layout_next).performClick();
        // started skips the camera, cropper and permission intents that are still queued on the
        // shadow.
        AppTest.waitFor("the contract screen", () -> started(shadow, EmployActivity.class) != null);
        Map<String, Object> shop = AppTest.server().shop(token);
        assertEquals(card.cardFront.getCard1(), shop.get("card1"));
        assertEquals(card.cardBack.getCard2(), shop.get("card2"));
        // Seeds 1 and 2 give different pictures, so the two references must differ as well.
        assertTrue(!card.cardFront.getCard1().equals(card.cardBack.getCard2()));

        // The mark layout shows a dialog fragment under the tag "show"; a non-null dialog means it
        // is on screen.
        card.findViewById(R.id.layout_card_mark).performClick();
        idle();
        assertNotNull(((DialogFragment) card.getSupportFragmentManager().findFragmentByTag("show")).getDialog());
    }

    // A screen recreated while the camera is open drops its result instead of crashing.
    @Test
    public void aResultReachingARecreatedScreenIsDropped() {
        // The controller is kept so that the activity can be recreated while the camera intent is
        // still waiting for its answer.
        ActivityController<UploadCardActivity> controller = Robolectric.buildActivity(UploadCardActivity.class, new Intent(app, UploadCardActivity.class)
                .putExtra("realNameCertification", "{\"token\":\"" + token + "\"}")).setup();
        shadowOf(app).grantPermissions(MEDIA);
        controller.get().findViewById(R.id.layout_card_front).performClick();
        idle();
        popup(controller.get(), R.id.btn_camera).performClick();
        idle();
        Intent camera = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // recreate gives a new activity instance; the camera result is then delivered to that
        // instance, which never started the camera.
        UploadCardActivity recreated = controller.recreate().get();
        shadowOf(recreated).receiveResult(camera, Activity.RESULT_OK, null);
        idle();
        // No cropper starts and no front reference appears, so the result is dropped and not acted
        // on.
        assertNull(shadowOf(recreated).getNextStartedActivityForResult());
        assertNull(recreated.cardFront.getCard1());
    }

    // The permission rules: the explanation dialog comes before the system's request, and a refusal offers the app's details page.
    @Test
    public void missingStorageExplainsFirstAndARefusalLeadsToTheAppDetailsPage() {
        UploadCardActivity card = Robolectric.buildActivity(UploadCardActivity.class, new Intent(app, UploadCardActivity.class)
                .putExtra("realNameCertification", "{\"token\":\"" + token + "\"}")).setup().get();
        // With every media permission denied, the first camera tap must explain before it asks.
        shadowOf(app).denyPermissions(MEDIA);
        card.findViewById(R.id.layout_card_front).performClick();
        idle();
        popup(card, R.id.btn_camera).performClick();
        idle();
        // The latest dialog is the app's own explanation, checked by its title string, not the
        // system request.
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_media_storage_request), ((TextView) explain.findViewById(R.id.alert_title)).getText().toString());
        explain.findViewById(R.id.btn_ok).performClick();
        idle();
        // Confirming the explanation requests only WRITE_EXTERNAL_STORAGE, not all three
        // permissions.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(card).getLastRequestedPermission().requestedPermissions);

        // With storage granted and the camera still denied, the next tap goes straight to the
        // system request, which shows up as a started-for-result intent.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        card.findViewById(R.id.layout_card_front).performClick();
        idle();
        popup(card, R.id.btn_camera).performClick();
        idle();
        ShadowActivity.IntentForResult ask = shadowOf(card).getNextStartedActivityForResult();
        // The answer carries the permission-name and result extras that the platform's request
        // returns, here marking CAMERA as denied.
        shadowOf(card).receiveResult(ask.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
        // A refusal brings an AppCompat alert, and its positive button leads to the settings
        // screen.
        androidx.appcompat.app.AlertDialog settings = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent details = shadowOf(card).getNextStartedActivity();
        // Earlier starts such as the permission request are still queued, so the loop discards
        // them until it reaches the details action.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(details.getAction())) {
            details = shadowOf(card).getNextStartedActivity();
        }
        // The details page must be for this app, given as a package: Uri.
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    // The contract: the fields and a drawn signature, the form's screenshot uploaded, the contract PUT.
    @Test
    public void contractWithADrawnSignatureIsUploadedAndPutThenTheBankFormOpens() {
        // EmployActivity reads the token from SpUtils rather than from an intent extra.
        SpUtils.putString(app, "token", token);
        shadowOf(app).grantPermissions(MEDIA);
        EmployActivity employ = Robolectric.buildActivity(EmployActivity.class, new Intent(app, EmployActivity.class)).setup().get();
        String[] toasts = {"雇员姓名不能为空", "雇员身份证号码不能为空", "手写签名不能为空"};
        int[] fields = {R.id.edit_employer_name, R.id.edit_employer_card};
        String[] values = {"张三", "110101199001011234"};
        // Each tap of next must name the first missing item; after toast i is checked, field i is
        // filled. The third item is the signature, which the loop cannot type in, so it stops
        // after checking that toast.
        for (int i = 0; i < toasts.length; i++) {
            employ.findViewById(R.id.layout_next).performClick();
            idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) {
                ((EditText) employ.findViewById(fields[i])).setText(values[i]);
            }
        }

        employ.findViewById(R.id.btn_employer_sign).performClick();
        idle();
        // The signature pad is a dialog fragment also tagged "show", and its views come from
        // getView.
        View pad = ((DialogFragment) employ.getSupportFragmentManager().findFragmentByTag("show")).getView();
        View ok = pad.findViewById(R.id.btn_sign_ok);
        ok.performClick();
        idle();
        // Confirming an empty pad only gives the toast asking for a signature first.
        assertEquals("请先签名", ShadowToast.getTextOfLatestToast());
        // The pad's first child is the drawing view. The stroke is one DOWN, two MOVEs and one UP,
        // 10 ms apart, through four points, enough to count as a signature.
        View signView = ((ViewGroup) pad.findViewById(R.id.sign_pad)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        float[][] stroke = {{10, 10}, {60, 40}, {120, 20}, {160, 80}};
        for (int i = 0; i < stroke.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == stroke.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            signView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, stroke[i][0], stroke[i][1], 0));
        }
        ok.performClick();
        idle();
        // After confirming, the signature image is shown on the sign button itself.
        assertNotNull(((ImageView) employ.findViewById(R.id.btn_employer_sign)).getDrawable());

        // Without storage access the tap only asks for it; the form is shot and sent on the tap after the grant.
        shadowOf(app).denyPermissions(MEDIA);
        // The screenshot path is read before the tap; an unchanged path after it shows that no new
        // screenshot was taken while access was missing.
        String shot = ScreenShot.getPath();
        employ.findViewById(R.id.layout_next).performClick();
        idle();
        assertEquals(app.getString(R.string.permission_media_storage_request),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString());
        assertEquals(shot, ScreenShot.getPath());
        shadowOf(app).grantPermissions(MEDIA);
        employ.findViewById(R.id.layout_next).performClick();
        ShadowActivity shadow = shadowOf(employ);
        // Starting the bank form follows the screenshot upload and the PUT, so waiting for it also
        // waits for both.
        AppTest.waitFor("the bank form", () -> started(shadow, CommitBankInfoActivity.class) != null);
        Map<String, Object> shop = AppTest.server().shop(token);
        assertEquals("张三", shop.get("name"));
        assertEquals("110101199001011234", shop.get("idCard"));
        // signDate is today's date in yyyy-MM-dd, formatted with the default locale as the screen
        // does.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()), shop.get("signDate"));
        byte[] screenshot = AppTest.server().upload((String) shop.get("signImg"));
        // The uploaded screenshot must begin with the PNG signature 0x89 'P' 'N' 'G'.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(screenshot, 4));
    }

    // The bank form: bank from the wheel, country code, the SMS code the server sent, the form submitted.
    @Test
    public void bankFormWithPickedBankCountryAndSmsCodeIsSubmittedWithEachFieldInItsPlace() {
        SpUtils.putString(app, "token", token);
        CommitBankInfoActivity bank = Robolectric.buildActivity(CommitBankInfoActivity.class,
                new Intent(app, CommitBankInfoActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(bank);
        bank.findViewById(R.id.edit_bank).performClick();
        // The picker is the latest dialog, and the wheel wv1 inside it holds the bank names.
        WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wv1);
        // Up to the last bank once the whole list has arrived, then three back.
        AppTest.waitFor("the bank list", () -> "汇丰银行".equals(drag(wheel, -400)));
        // Three rows of 40 dp each are dragged down, scaled by density: at 1.0 that is 120 px, at
        // 2.0 it is 240 px, moving back three items.
        assertEquals("中国工商银行", drag(wheel, 3 * 40 * app.getResources().getDisplayMetrics().density));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertEquals("中国工商银行", ((TextView) bank.findViewById(R.id.edit_bank)).getText().toString());

        bank.findViewById(R.id.count).performClick();
        idle();
        ShadowActivity.IntentForResult country = shadow.getNextStartedActivityForResult();
        assertEquals(CountryActivity.class.getName(), country.intent.getComponent().getClassName());
        // The picker answers with CommitBankInfoActivity.COUNTRY_CODE as its result code, not
        // RESULT_OK, so the test answers the same way.
        shadow.receiveResult(country.intent, CommitBankInfoActivity.COUNTRY_CODE, new Intent().putExtra("countryName", "新加坡").putExtra("countryNumber", "65"));
        // The label joins the name, two spaces, a plus sign and the number.
        assertEquals("新加坡  +65", ((TextView) bank.findViewById(R.id.count)).getText().toString());

        ((EditText) bank.findViewById(R.id.edit_phone)).setText("81234567");
        bank.findViewById(R.id.text_get_msg).performClick();
        // The success toast comes after a server round trip, so it is polled for.
        AppTest.waitFor("the SMS toast", () -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        TextView resend = bank.findViewById(R.id.text_get_msg);
        // While counting down, the button's text ends with the resend suffix and the button can't
        // be clicked.
        assertTrue(resend.getText().toString().endsWith("秒后重发") && !resend.isClickable());

        ((EditText) bank.findViewById(R.id.editr_name)).setText("李四");
        ((EditText) bank.findViewById(R.id.edit_employer_card)).setText("6222020200112233445");
        ((EditText) bank.findViewById(R.id.edit_msg)).setText(AppTest.server().smsCode("65", "81234567"));
        bank.findViewById(R.id.btn_commit).performClick();
        AppTest.waitFor("the done page", () -> started(shadow, CommitInfoActivity.class) != null);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        @SuppressWarnings("unchecked")
        Map<String, Object> info = (Map<String, Object>) AppTest.server().shop(token).get("bankInfo");
        assertEquals("李四", info.get("cashName"));
        assertEquals("中国工商银行", info.get("bankName"));
        assertEquals("6222020200112233445", info.get("bankCardNo"));
        assertEquals("65", info.get("bankCountryCode"));
        assertEquals("81234567", info.get("bankMobile"));
    }

    // The bank form's checks: a failed bank list, each empty field's toast in order, a number the country refuses, a wrong code.
    @Test
    public void bankFormNamesTheFirstMissingFieldAndRefusesABadNumberOrCode() {
        SpUtils.putString(app, "token", token);
        // Removing "banks" makes the list request fail; finally puts it back even if the wait
        // fails, so the screen built next gets its list.
        Object banks = AppTest.server().data().remove("banks");
        try {
            Robolectric.buildActivity(CommitBankInfoActivity.class, new Intent(app, CommitBankInfoActivity.class)).setup();
            AppTest.waitFor("the bank list failure", () -> "获取银行列表失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppTest.server().data().put("banks", banks);
        }
        CommitBankInfoActivity bank = Robolectric.buildActivity(CommitBankInfoActivity.class,
                new Intent(app, CommitBankInfoActivity.class)).setup().get();
        // Asking for a code with an empty phone is stopped on the device with a toast.
        bank.findViewById(R.id.text_get_msg).performClick();
        idle();
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.edit_phone)).setText("12345");
        bank.findViewById(R.id.text_get_msg).performClick();
        AppTest.waitFor("the refusal", () -> "验证码发送失败".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bank.findViewById(R.id.edit_phone)).setText("");

        String[] toasts = {"姓名不能为空", "账户不能为空", "请选择银行", "手机号不能为空", "验证码不能为空"};
        Runnable[] fills = {
            () -> ((EditText) bank.findViewById(R.id.editr_name)).setText("李四"),
            () -> ((EditText) bank.findViewById(R.id.edit_employer_card)).setText("6222"),
            () -> {
                bank.findViewById(R.id.edit_bank).performClick();
                WheelView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wv1);
                AppTest.waitFor("a bank", () -> wheel.getSelectedItem() != null);
                ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            },
            () -> ((EditText) bank.findViewById(R.id.edit_phone)).setText("13800138000"),
            () -> ((EditText) bank.findViewById(R.id.edit_msg)).setText("000000"),
        };
        // Each commit must name the first empty field in the order of toasts, then fills[i] fills
        // it. The bank step opens the wheel and waits until some bank is selected before
        // confirming.
        for (int i = 0; i < toasts.length; i++) {
            bank.findViewById(R.id.btn_commit).performClick();
            idle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            fills[i].run();
        }
        // The request count is taken first, so the later wait knows that the submit got an answer.
        int before = AppTest.server().requests().size();
        bank.findViewById(R.id.btn_commit).performClick();
        AppTest.waitFor("the submit", () -> AppTest.requested("/imapp/user/shop/submit"));
        AppTest.waitFor("its answer", () -> AppTest.server().requests().size() > before);
        AppTest.waitFor("the refusal toast", () -> "提交失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(shadowOf(bank), CommitInfoActivity.class));
        // The refused submit opens no done page and stores no shop record for this token.
        assertNull(AppTest.server().shop(token));
    }

    // The country picker: a failed list is told; hot and A-Z lists, the side bar jumps to a letter's section, a pick goes back with code 103.
    @Test
    public void countryPickerJumpsByLetterAndReturnsThePickedCountry() {
        // The same remove, wait and restore pattern as for the bank list, here for the country
        // data.
        Object countries = AppTest.server().data().remove("countries");
        try {
            Robolectric.buildActivity(CountryActivity.class, new Intent(app, CountryActivity.class)).setup();
            AppTest.waitFor("the country list failure", () -> "获取国家地区数据失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            AppTest.server().data().put("countries", countries);
        }
        CountryActivity picker = Robolectric.buildActivity(CountryActivity.class, new Intent(app, CountryActivity.class)).setup().get();
        ListView list = picker.findViewById(R.id.country_lv_list);
        AppTest.waitFor("the countries", () -> list.getAdapter() != null);
        // The adapter holds 13 rows; row 0 and row 3 are checked by name.
        assertEquals(13, list.getAdapter().getCount());
        assertEquals("中国", name(list, 0));
        assertEquals("澳大利亚", name(list, 3));

        SideBar bar = picker.findViewById(R.id.country_sidebar);
        // Touching M shows the letter in country_dialog, and after idle the list starts at M's
        // first row, position 5.
        touchLetter(bar, "M");
        assertEquals("M", ((TextView) picker.findViewById(R.id.country_dialog)).getText().toString());
        idle();
        assertEquals(5, list.getFirstVisiblePosition());
        assertEquals("美国", name(list, 5));
        // Touching B leaves the list where it was, at position 5.
        touchLetter(bar, "B");
        idle();
        assertEquals(5, list.getFirstVisiblePosition());

        // A row is clicked with a fresh view from the adapter; the picker finishes and hands back
        // that row's name and code.
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        assertTrue(picker.isFinishing());
        assertEquals(CommitBankInfoActivity.COUNTRY_CODE, shadowOf(picker).getResultCode());
        assertEquals("马来西亚", shadowOf(picker).getResultIntent().getStringExtra("countryName"));
        assertEquals("60", shadowOf(picker).getResultIntent().getStringExtra("countryNumber"));
    }

    // The done page closes itself and the contract screen.
    @Test
    public void donePageClosesItselfAndTheContractScreen() {
        // The contract screen is built first, so it is open when the back button on the done page
        // closes it too.
        EmployActivity employ = Robolectric.buildActivity(EmployActivity.class, new Intent(app, EmployActivity.class)).setup().get();
        CommitInfoActivity done = Robolectric.buildActivity(CommitInfoActivity.class, new Intent(app, CommitInfoActivity.class)).setup().get();
        done.findViewById(R.id.btn_back).performClick();
        idle();
        assertTrue(done.isFinishing());
        assertTrue(employ.isFinishing());
    }

    /** The next started activity of that class, skipping others (camera, cropper, permissions). */
    private static Intent started(ShadowActivity shadow, Class<?> screen) {
        // Each call takes intents off the shadow's queue, so those it skips are gone for later
        // calls too. Intents with no component, such as the camera or cropper actions, are passed
        // over, and null means the queue ran out.
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper so that the work a click posts has happened
        // before asserting; work on other threads needs AppTest.waitFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A view of the shown popup window. */
    private static View popup(Activity activity, int id) {
        // Popups are added as separate windows; the search starts from the newest, so the popup
        // shown last wins if ids repeat.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = views.size() - 1; i >= 0; i--) {
            View view = views.get(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        throw new AssertionError("no popup");
    }

    /** A noisy picture made for the run, well over Luban's 100 KB. */
    private static byte[] picture(int seed) {
        // A fixed seed makes the bytes the same on every run, and a different seed gives a
        // different picture.
        Random random = new Random(seed);
        int[] pixels = new int[480 * 300];
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel is fully opaque with a random colour from 0 to 0xFFFFFE; 480 × 300 =
            // 144,000 pixels of noise leave PNG little to compress.
            pixels[i] = 0xFF000000 | random.nextInt(0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 480, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private Uri share(File file) {
        // The Uri uses the package name plus ".fileprovider" as its authority, so the screen
        // resolves it through the app's provider.
        return FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", file);
    }

    /** The file behind one of the app's FileProvider Uris (external-path "external"). */
    private static File file(Uri uri) {
        // The first path segment must be "external". The rest is relative to external storage:
        // /external/DCIM/back.png maps to DCIM/back.png in that directory.
        assertEquals("external", uri.getPathSegments().get(0));
        return new File(Environment.getExternalStorageDirectory(), uri.getPath().substring("/external/".length()));
    }

    private static void write(Uri uri, byte[] bytes) throws Exception {
        try (OutputStream out = new FileOutputStream(file(uri))) {
            out.write(bytes);
        }
    }

    /** The system cropper, keeping the whole picture. */
    private void crop(ShadowActivity shadow) throws Exception {
        // The cropper must be the next started-for-result intent; writing its input unchanged to
        // its EXTRA_OUTPUT stands for a crop that keeps the whole picture.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        write(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT), Files.readAllBytes(file(crop.getData()).toPath()));
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** Drags the wheel by dy pixels and returns its selected item. */
    private static String drag(WheelView wheel, float dy) {
        long t = SystemClock.uptimeMillis();
        // The finger goes down at (50, 500), moves dy/20 further in each of 20 steps 1 ms apart,
        // then lifts at 500 + dy; for dy = -400 each step is 20 px up.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 500, 0));
        for (int step = 1; step <= 20; step++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + step, MotionEvent.ACTION_MOVE, 50, 500 + dy * step / 20, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 21, MotionEvent.ACTION_UP, 50, 500 + dy, 0));
        return wheel.getSelectedItem();
    }

    private static void touchLetter(SideBar bar, String letter) {
        // The touch lands in the middle of the letter's band, (index + 0.5) × height / count; with
        // 26 letters on a 520 px bar, index 12 gives 12.5 × 20 = 250. Only DOWN is sent, with no
        // UP after it.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
    }

    private static String name(ListView list, int position) {
        // The row is built fresh from the adapter for that position rather than read from the
        // screen, so rows that are not visible can be checked too.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.country_name)).getText().toString();
    }
}
