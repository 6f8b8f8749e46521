/*
 * Robolectric tests of the image-search flow and of the drag-to-close picture gallery. search
 * builds RxActivity with one picked file in select_result and an optional rootName. scan calls
 * startResultActivity with a crop, builds the ResultActivity it started, waits for its picture and
 * advances the clock for the scan. opened waits for the next started activity and pops it. The
 * tests check where uploads went through the server's recorded requests and by fetching the
 * returned URLs. setUp stores a user token, and tests that need a different token or none
 * overwrite it before building the activities.
 */
package com.quadelin.android.simplecropviewsample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.imageselector.ADDragImageActivity;
import com.quadelin.android.search.DiscernActivity;
import com.quadelin.android.search.GoToWebActivity;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.support.ShadowGifInfoHandle;
import com.quadelin.android.support.ShadowNumericInetAddressUtils;
import com.quadelin.android.utils.ImageDownLoadUtil;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.dragviewpager.widget.DragViewPager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGifInfoHandle.class, ShadowNumericInetAddressUtils.class})
public class ImageToolsTest {

    // The gateway path the discern test matches recorded requests against.
    private static final String UPLOAD = "/imapp/center/upload/file/imappImgSearch";
    private Application app;

    @Before
    public void setUp() {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
        // The default token for the direct-upload route; the OSS route and the failure test
        // replace it.
        SpUtils.putString(app, "token", "user-token");
    }

    /** A picture of the user's, 240x160, in the album. */
    private static File picture(String name, String format) throws IOException {
        // An orange 240x160 picture with a blue rectangle, so the crop has real content and a
        // known width to check.
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.ORANGE);
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.BLUE);
        g.fillRect(40, 40, 80, 60);
        g.dispose();
        // The folder is created if absent; ImageIO picks the encoder by format name, such as gif,
        // png or jpg.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(image, format, file);
        return file;
    }

    private RxActivity search(File picked, String rootName) {
        Intent intent = new Intent(app, RxActivity.class)
                .putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(picked.getPath())));
        // The extra is added only when a rootName is given, so the first test can check that it is
        // absent.
        if (rootName != null) {
            intent.putExtra("rootName", rootName);
        }
        return Robolectric.buildActivity(RxActivity.class, intent).setup().get();
    }

    /** The result screen RxActivity opens for a crop, run through its scan delay. */
    private ResultActivity scan(RxActivity rx, File crop) {
        // Called directly instead of through the done button, with a crop file the test wrote.
        rx.startResultActivity(Uri.fromFile(crop));
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, shadowOf(rx).getNextStartedActivity()).setup().get();
        ImageView image = result.findViewById(R.id.result_image);
        AppTest.waitFor("the scanned picture", () -> image.getDrawable() != null);
        // Two seconds of looper time pass the scan delay, so the upload has started by the time
        // scan returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return result;
    }

    private static Intent opened(Activity activity, String what) {
        // Peeking lets the wait watch without using up the intent, and it is popped only once it
        // is there.
        AppTest.waitFor(what, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static byte[] fetch(String url) throws IOException {
        // Downloads the whole body; a non-empty result shows that the returned URL serves the
        // upload.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // The first picked picture (a GIF: its first frame) goes to the cropper, and its crop,
    // a new file, to the result screen.
    @Test
    public void theFirstPickedGifIsCroppedIntoACopyForTheResultScreen() throws Exception {
        File gif = picture("pick.gif", "gif");
        RxActivity rx = search(gif, null);
        // The picked GIF is not used in place: the activity works from a file named tmpsearch.jpg.
        assertTrue(rx.img_path.endsWith("tmpsearch.jpg"));
        ImageView cropView = rx.findViewById(R.id.cropImageView);
        AppTest.waitFor("the picture in the cropper", () -> cropView.getDrawable() != null);

        rx.findViewById(R.id.buttonDone).performClick();
        Intent result = opened(rx, "the result screen");
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertFalse(result.hasExtra("rootName"));
        File crop = new File(result.getData().getPath());
        // The crop is a third file, neither the picked picture nor the activity's working file.
        assertFalse(crop.equals(gif) || crop.getPath().equals(rx.img_path));
        // 240 is the picture's full width, so the crop keeps the whole width.
        assertEquals(240, BitmapFactory.decodeFile(crop.getPath()).getWidth());
    }

    // The scan saves, compresses and uploads the crop, to the upload gateway without a
    // rootName and to OSS with one, then opens the result page with the URL the server gave.
    @Test
    public void scanUploadsDirectlyOrThroughOssAndOpensTheResultPage() throws Exception {
        File picked = picture("pick.png", "png");
        RxActivity rx = search(picked, null);
        File crop = picture("crop.jpg", "jpg");
        ResultActivity result = scan(rx, crop);
        Intent page = opened(result, "the result page");
        assertEquals(GoToWebActivity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("data");
        assertTrue(url, url.startsWith(ShopServer.STATIC + "search/"));
        assertTrue(fetch(url).length > 0);
        // After success both screens finish, the crop is deleted and the picked picture is kept.
        assertTrue(result.isFinishing() && rx.isFinishing());
        assertFalse(crop.exists());
        assertTrue(picked.exists());

        // The OSS route runs under a seller token and first fetches its OSS config, which the
        // requested() check confirms.
        SpUtils.putString(app, "token", "seller-token");
        RxActivity seller = search(picked, "sameStyle");
        ResultActivity viaOss = scan(seller, picture("crop2.jpg", "jpg"));
        Intent ossPage = opened(viaOss, "the result page of the OSS way");
        assertEquals("sameStyle", ossPage.getStringExtra("rootName"));
        String ossUrl = ossPage.getStringExtra("data");
        assertTrue(ossUrl, ossUrl.startsWith("http://quadelin-search.oss-cn-hongkong.aliyuncs.com/imgsearch/"));
        assertTrue(AppTest.requested("/sc-seller-backend/oss/config/detail"));
        assertTrue(fetch(ossUrl).length > 0);
        assertTrue(viaOss.isFinishing() && seller.isFinishing());
    }

    // The older search screen shows the picture in its clip view, uploads it to the
    // gateway and opens the result page, closing the crop screen with it.
    @Test
    public void discernScreenUploadsThePictureAndOpensTheResultPage() throws Exception {
        RxActivity rx = search(picture("pick.png", "png"), null);
        rx.startDiscernActivity(null);
        Intent intent = shadowOf(rx).getNextStartedActivity();
        // The discern screen receives the working file's path rather than a crop.
        assertEquals(rx.img_path, intent.getStringExtra("img_path"));
        DiscernActivity discern = Robolectric.buildActivity(DiscernActivity.class, intent).setup().get();
        assertTrue(((ImageView) discern.findViewById(R.id.process_img)).getDrawable() != null);

        // The same two-second delay as scan gives the discern screen time to upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent page = opened(discern, "the result page");
        assertTrue(page.getStringExtra("data").startsWith(ShopServer.STATIC + "search/"));
        // The picture must have gone to the gateway host at the upload path.
        assertTrue(AppTest.server().requests().stream().anyMatch(r -> r.host.equals("gateway.example") && r.path.equals(UPLOAD)));
        assertTrue(discern.isFinishing() && rx.isFinishing());
    }

    private static void drag(DragViewPager pager, float distance) {
        long t = SystemClock.uptimeMillis();
        // Four moves of a quarter of the distance each, 20 ms apart, then a lift at the full
        // distance; for 300 the finger passes y 175, 250, 325 and 400, and lifts at 400.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int step = 1; step <= 4; step++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, 100, 100 + distance * step / 4, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
        // One second of looper time lets the spring-back or the closing finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // The gallery pages through the given pictures, saves the shown one to the album, and
    // closes when dragged down far enough (a short drag springs back).
    @Test
    public void galleryPagesSavesTheShownPictureAndClosesWhenDraggedDown() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> urls = new ArrayList<>(Arrays.asList(ShopServer.STATIC + "img/poster-1.png", ShopServer.STATIC + "img/banner-2.png"));
        // Opened at index 1, the last of two pictures, so the indicator reads 2/2 and the right
        // arrow is disabled.
        ADDragImageActivity.startImagePage(caller, urls, 1, new JSONObject().put("product_spu_id", "p-1").put("sale_spu_id", "s-1"), null);
        ADDragImageActivity gallery = Robolectric.buildActivity(ADDragImageActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        DragViewPager pager = gallery.findViewById(R.id.pager);
        TextView indicator = gallery.findViewById(R.id.indicator);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("2/2", indicator.getText().toString());
        assertFalse(gallery.findViewById(R.id.iv_arrow_right).isEnabled());
        // Three distinct constant states show that the two arrows and the download button each
        // have their own image.
        Set<Drawable.ConstantState> looks = new HashSet<>();
        for (int id : new int[]{R.id.iv_arrow_left, R.id.iv_arrow_right, R.id.btn_img_download}) {
            looks.add(((ImageView) gallery.findViewById(id)).getDrawable().getConstantState());
        }
        assertEquals(3, looks.size()); // each control told apart
        gallery.findViewById(R.id.iv_arrow_left).performClick();
        assertEquals("1/2", indicator.getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        gallery.findViewById(R.id.btn_img_download).performClick();
        AppTest.waitFor("the saved toast", () -> "已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file sits in FILE_IMAGE under the derived name, and its bytes match the
        // server's copy exactly.
        File saved = new File(MyApplication.getApplication().FILE_IMAGE, ImageDownLoadUtil.createDldImageName(urls.get(0)));
        assertTrue(Arrays.equals(fetch(urls.get(0)), Files.readAllBytes(saved.toPath())));

        // A 40-pixel drag springs back, and a 300-pixel drag closes the gallery with RESULT_OK and
        // position 0, the page the left arrow moved to.
        drag(pager, 40);
        assertFalse(gallery.isFinishing());
        drag(pager, 300);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(0, shadowOf(gallery).getResultIntent().getIntExtra(ADDragImageActivity.STATE_POSITION, -1));

        // Opened without product params, the download still saves the picture.
        ADDragImageActivity.startImagePage(caller, urls, 1, null, null);
        ADDragImageActivity plain = Robolectric.buildActivity(ADDragImageActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Reset so the wait below sees a new toast, not the one from the first gallery.
        ShadowToast.reset();
        plain.findViewById(R.id.btn_img_download).performClick();
        AppTest.waitFor("the saved toast", () -> "已保存至相册".equals(ShadowToast.getTextOfLatestToast()));
    }

    // RxActivity's error path: a picked "GIF" that is no picture gives the error toast and no
    // cropper. ResultActivity's: uploads refused for want of a login (the gateway's token, the
    // seller's token for OSS) show the failure and stay, leaving the crop screen open.
    @Test
    public void aPickThatIsNoPictureOrARefusedUploadShowsTheFailureAndStays() throws Exception {
        File broken = new File(app.getCacheDir(), "broken.gif");
        // A file with a .gif name but plain text bytes, which cannot be decoded as a picture.
        Files.write(broken.toPath(), "no picture".getBytes());
        RxActivity bad = search(broken, null);
        // Idling runs the decode and its error toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取图片出错,请换张图重试", ShadowToast.getTextOfLatestToast());
        // The crop view is never found, so the cropper was never shown.
        assertNull(bad.findViewById(R.id.cropImageView));

        // An empty token is used for both the gateway and the OSS route.
        SpUtils.putString(app, "token", "");
        for (String rootName : new String[]{null, "sameStyle"}) {
            RxActivity rx = search(picture("pick.png", "png"), rootName);
            // Reset before each round, so the wait sees this round's toast.
            ShadowToast.reset();
            ResultActivity result = scan(rx, picture("crop.jpg", "jpg"));
            AppTest.waitFor("the failure toast", () -> "上传图像失败".equals(ShadowToast.getTextOfLatestToast()));
            // A refused upload opens nothing, and neither screen finishes.
            assertNull(shadowOf(result).getNextStartedActivity());
            assertFalse(result.isFinishing() || rx.isFinishing());
        }
    }
}
