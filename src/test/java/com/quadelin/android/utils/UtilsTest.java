/*
 * Robolectric tests for the app's helper classes: time comparison, request headers, runtime
 * permissions, image downloads, gallery saves and the download and unzip of H5 packages. Each test
 * starts from AppTest.setUp and the Robolectric application. Downloads go to ShopServer.STATIC
 * URLs, which a test can reroute with AppTest.server().route. Asynchronous answers land in small
 * recorder classes (Loaded, Progress, or a CopyOnWriteArrayList), which the test polls with
 * AppTest.waitFor before asserting.
 */
package com.quadelin.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.quadelin.android.R;
import com.quadelin.android.model.AppInfo;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.web.NetworkUtil;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The Robolectric application; the download tests create their files under its cache
     * directory.
     */
    private Context app;

    @Before
    public void setUp() {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void sameMinuteAndReoperateHeaderOnPlainInput() {
        Calendar early = Calendar.getInstance();
        Calendar late = (Calendar) early.clone();
        // late is three hours after early, so the two times differ by far more than a minute.
        // Checking both argument orders means the answer must not depend on which time comes
        // first.
        late.add(Calendar.HOUR_OF_DAY, 3);
        assertFalse(TimeRange.sameMinute(early, late));
        assertFalse(TimeRange.sameMinute(late, early));

        Map<String, String> header = new HashMap<>();
        header.put("seller-token", "t-1");
        header.put("lang", "zh");
        // Headers whose values are plain strings are expected to come back with both entries
        // unchanged.
        Map<String, String> sent = NetworkUtil.Companion.getInstance().reoperateHeader(header);
        assertEquals("t-1", sent.get("seller-token"));
        assertEquals("zh", sent.get("lang"));
    }

    @Test
    public void storageCountsAsGrantedOnlyWithReadAndWrite() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Granted permissions add up on the shadow application. With only READ granted the STORAGE
        // group still counts as denied. After WRITE is added it counts as granted, so every
        // permission in the group is needed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        assertFalse(PermissionUtil.checkPermissions(activity, Permission.Group.STORAGE));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtil.checkPermissions(activity, Permission.Group.STORAGE));
    }

    // An interrupted prompt answers with empty arrays; a rotation answers the new instance.
    @Test
    public void permissionAnswersReachTheCallbackAfterAnInterruptionOrARecreation() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        List<Boolean> answers = new ArrayList<>();
        // Request code 11 ties this request to the result below. answers::add records each boolean
        // the callback delivers.
        PermissionHelper.checkPermission(controller.get(), Manifest.permission.CAMERA, 11, null, null, answers::add);
        // Empty permission and result arrays are what an interrupted prompt returns. They must
        // still produce exactly one answer, false.
        PermissionHelper.onRequestPermissionResult(controller.get(), 11, new String[0], new int[0]);
        assertEquals(Collections.singletonList(false), answers);

        PermissionHelper.checkPermission(controller.get(), Manifest.permission.CAMERA, 12, null, null, answers::add);
        // recreate swaps in a new activity instance, so the result for code 12 arrives on a
        // different activity than the one that asked. The callback is still expected to receive
        // true.
        controller.recreate();
        PermissionHelper.onRequestPermissionResult(controller.get(), 12, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList(false, true), answers);
    }

    /**
     * Records which download callback fired. The fields are volatile because the download runs on
     * the pool thread while the test thread polls them.
     */
    private static class Loaded implements ImageDownLoadUtil.OnImageLoaded {
        volatile ArrayList<String> complete;
        volatile boolean failed;

        @Override
        public void onDownloadComplete(ArrayList<String> imgs) {
            complete = imgs;
        }

        @Override
        public void onDownloadFailure() {
            failed = true;
        }
    }

    @Test
    public void aMissingImageIsReportedAsAFailure() {
        // READ_MEDIA_IMAGES is granted first, unlike in the media-prompt test, so the download is
        // not held up by a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExecutorService pool = Executors.newSingleThreadExecutor();
        Loaded loaded = new Loaded();
        String dir = new File(app.getCacheDir(), "dl").getAbsolutePath();
        new File(dir).mkdirs();
        // The test server has no image at this path, so the one-image download is expected to end
        // in onDownloadFailure.
        ImageDownLoadUtil.doDownloadImage(activity, pool, Collections.singletonList(ShopServer.STATIC + "img/missing.png"), dir, false, loaded);
        // The wait ends on either callback. A wrong success therefore fails the asserts below
        // rather than timing out.
        AppTest.waitFor("the download's answer", () -> loaded.failed || loaded.complete != null);
        assertTrue(loaded.failed);
        assertNull(loaded.complete);
        pool.shutdown();
    }

    @Test
    public void confirmingTheMediaPromptAsksForTheMediaPermissionOnce() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String[]> asked = new ArrayList<>();
        // The delegate records each permission request and returns true, so the framework does not
        // make the request itself. The finally block removes the delegate so later tests are not
        // affected.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity a, String[] permissions, int requestCode) {
                asked.add(permissions);
                return true;
            }

            @Override
            public boolean onActivityResult(Activity a, int requestCode, int resultCode, android.content.Intent data) {
                return false;
            }
        });
        try {
            ImageDownLoadUtil.doDownloadImage(activity, Executors.newSingleThreadExecutor(),
                    Collections.singletonList(ShopServer.STATIC + "img/qr-5001.png"), app.getCacheDir().getAbsolutePath(), false, new Loaded());
            // The media prompt that doDownloadImage shows when the permission is missing; clicking
            // btn_ok confirms it.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
            // Confirming must lead to exactly one request, for READ_MEDIA_IMAGES only.
            assertEquals(1, asked.size());
            assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, asked.get(0));
        } finally {
            ActivityCompat.setPermissionCompatDelegate(null);
        }
    }

    // A gallery save whose folder can't be made reports it and sends nothing to the scanner.
    @Test
    public void aGallerySaveThatCannotWriteIsNotScanned() throws Exception {
        // A plain file named "sysyemfile" in external storage stops a folder of that name from
        // being created, which makes the gallery save fail.
        File blocker = new File(Environment.getExternalStorageDirectory(), "sysyemfile");
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        try {
            ImageUtils.saveImageToGallery(app, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
            // No path may reach the media scanner when the save could not write.
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        } finally {
            // The file is deleted even if an assert fails, so later tests can create the folder.
            blocker.delete();
        }
    }

    /**
     * Records DownloadPackageHelper's callbacks. The fields are volatile for the same reason as in
     * Loaded.
     */
    private static class Progress implements DownloadPackageHelper.OnProgressResult {
        volatile File zip;
        volatile boolean complete;
        volatile Exception error;

        @Override
        public void OnProgress(int progress) {
        }

        @Override
        public void OnComplete() {
            complete = true;
        }

        @Override
        public void OnDownLoadSuccess(File zipFile) {
            zip = zipFile;
        }

        @Override
        public void OnDownloadError(Exception e) {
            error = e;
        }
    }

    /**
     * Builds a helper and starts its download immediately. The version string sets the primary
     * URL, the backup URL and a long. For example, "202507010000" gives
     * STATIC+"h5/www-202507010000.zip", the backup STATIC+"h5/v2/www-202507010000.zip" and
     * 202507010000L. Files are unpacked under cache/files/<file_path>.
     */
    private DownloadPackageHelper helper(String version, int per, boolean force, Progress progress) {
        File files = new File(app.getCacheDir(), "files/" + app.getString(R.string.file_path));
        DownloadPackageHelper helper = new DownloadPackageHelper(ShopServer.STATIC + "h5/www-" + version + ".zip",
                ShopServer.STATIC + "h5/v2/www-" + version + ".zip", files, 10, per, Long.parseLong(version), force, version);
        helper.setProcessCallback(progress);
        helper.startDownloadTask();
        return helper;
    }

    // The forced update's unzip leaves the UI thread at once; the result comes back on it.
    @Test
    public void forcedUpdateUnzipsOffTheUiThread() {
        Progress progress = new Progress();
        DownloadPackageHelper helper = helper("202507010000", 50, true, progress);
        AppTest.waitFor("the download", () -> progress.zip != null);
        helper.doUpdateFiles();
        // complete is still false right after doUpdateFiles returns. This shows the call only
        // hands the unzip off rather than running it before returning.
        assertFalse(progress.complete);
        AppTest.waitFor("the unzip", () -> progress.complete);
        assertTrue(new File(app.getCacheDir(), "files/" + app.getString(R.string.file_path) + "/202507010000/www/js/app.js").isFile());
    }

    // A broken package (forced or not) and a failed download whose backup won't start reach OnDownloadError.
    @Test
    public void failedPackagesReachTheErrorCallback() {
        // Returns status 200 with a zip content type, but the body is plain text, so unzipping
        // must fail. It replaces the route for version 202507020000's primary URL.
        ShopServer.Handler broken = request -> new ShopServer.Response(200, "application/zip", "not a zip".getBytes(StandardCharsets.UTF_8));
        AppTest.server().route("static.example", "/h5/www-202507020000.zip", broken);
        Progress forced = new Progress();
        DownloadPackageHelper helper = helper("202507020000", 50, true, forced);
        AppTest.waitFor("the download", () -> forced.zip != null);
        helper.doUpdateFiles();
        // A forced update whose unzip fails reports the exception and never reaches OnComplete.
        AppTest.waitFor("the forced unzip's error", () -> forced.error != null);
        assertFalse(forced.complete);

        Progress background = new Progress();
        // Without force, doUpdateFiles is not called here. The test still expects the helper to
        // attempt the unzip by itself once the download ends, and to report that error.
        helper("202507020000", 50, false, background);
        AppTest.waitFor("the unzip's error", () -> background.error != null);
        assertFalse(background.complete);

        AppTest.server().route("static.example", "/h5/www-202507030000.zip",
                request -> new ShopServer.Response(404, "text/plain", new byte[0]));
        Progress noBackup = new Progress();
        // The primary URL answers 404 and per is 0. The error must reach the callback without the
        // v2 backup URL ever being requested.
        helper("202507030000", 0, false, noBackup);
        AppTest.waitFor("the download's error", () -> noBackup.error != null);
        assertFalse(AppTest.requested("/h5/v2/www-202507030000.zip"));

        // The splash's package download (CheckVersionHelper) with the broken package.
        AppInfo info = new AppInfo();
        info.downloadUrl = ShopServer.STATIC + "h5/www-202507020000.zip";
        // Copy-on-write because the callback may come from another thread while the test thread
        // reads the list.
        List<String> failures = new CopyOnWriteArrayList<>();
        CheckVersionHelper.getInstance().downloadZipPackage(info, new CheckVersionHelper.CheckVersionCallback() {
            @Override
            public void onDownloadSuccess() {
                failures.add("success");
            }

            @Override
            public void onFail(long errorCode, String msg) {
                failures.add(msg);
            }

            @Override
            public void onLoading(int percent) {
            }
        });
        AppTest.waitFor("the splash package's answer", () -> !failures.isEmpty());
        // The first answer must be a failure with message "unzip failed", not "success".
        assertEquals("unzip failed", failures.get(0));
    }
}
