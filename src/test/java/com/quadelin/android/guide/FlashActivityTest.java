/*
 * Drives the app's two launch screens, FlashActivity and the older GuideSplashActiivty, under
 * Robolectric against the stub server that AppTest sets up, and checks where each path leads:
 * launch video, consent dialog, welcome guide, promotion poster, push links and deep links. Most
 * tests first store privacy as shown and first-open as false so the launch skips consent and the
 * guide; the consent tests leave out those calls and expect the dialog. Launch-video state lives
 * in the LaunchVideoManager singleton, which tearDown clears. Downloads and banner requests are
 * awaited with AppTest.waitFor polls, and tasks posted to the main looper are run by idling the
 * shadow looper.
 */
package com.quadelin.android.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.quadelin.android.MainActivity;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.WebActivity;
import com.quadelin.android.home.HomeTabActivity;
import com.quadelin.android.home.SellerSettleActivity;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.utils.ShareprefrenceHelper;
import com.quadelin.android.utils.SpUtils;

import com.quadelin.android.launchvideo.LaunchVideoManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class FlashActivityTest {

    /**
     * The shared singleton rather than a fresh instance, so whatever one test downloads or marks
     * stays visible to the next until tearDown clears it.
     */
    private final LaunchVideoManager videos = LaunchVideoManager.getInstance();

    @Before
    public void setUp() {
        AppTest.setUp();
        // Serves a short fixed video/mp4 body for the launch video path so that fetchVideo's
        // download can finish; missing.mp4 is never routed, and the expiry test relies on that to
        // see a failed download.
        AppTest.server().route("static.example", "/launch.mp4",
                request -> new ShopServer.Response(200, "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
    }

    @After
    public void tearDown() {
        // Clears the manager's stored video data so that a video fetched in one test cannot make a
        // later launch play it.
        videos.clearAllData();
    }

    /** A video within its dates, fetched; the download's last step records it as the one to play. */
    private void fetchVideo() {
        // The window runs from one hour ago to one hour ahead, so the present falls inside it and
        // the video can play.
        videos.handleRemoteConfig("http://static.example/launch.mp4", hoursFromNow(-1), hoursFromNow(1));
        // Polls until the recorded play MD5 equals the MD5 of this URL, which the download sets as
        // its last step, so the video is fully in place before any launch.
        AppTest.waitFor("the video download", () -> LaunchVideoManager.getMD5("http://static.example/launch.mp4").equals(videos.getPlayMD5()));
    }

    private static String hoursFromNow(int hours) {
        // Formats the current time plus the offset in the yyyy-MM-dd HH:mm:ss form that
        // handleRemoteConfig takes, using the default locale; 3600000 ms is one hour, so -1 gives
        // one hour ago, and the long literal keeps the product in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    @Test
    public void aReadyLaunchVideoPlaysInsteadOfThePosterAndSkipOpensHome() {
        // Consent already given and not a first launch, so the launcher skips the consent dialog
        // and the welcome guide and goes straight to choosing between the video and the poster.
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        fetchVideo();

        FlashActivity activity = launch().get();
        // With a video ready, its container is shown and the poster view stays gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_guide).getVisibility());
        activity.findViewById(R.id.btn_skip).performClick();
        // Runs what the skip click posted to the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A skipped video counts as played, so it is no longer offered for a launch.
        assertTrue(!videos.hasAvailableVideoForLaunch());
    }

    @Test
    public void aLaunchVideoPlayedToItsEndOpensHomeAndClosesTheSplash() {
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        fetchVideo();

        FlashActivity activity = launch().get();
        // Robolectric plays no media, so the VideoView's completion listener is fired by hand; the
        // completion path must start the home tabs and finish the splash.
        shadowOf((VideoView) activity.findViewById(R.id.video)).getOnCompletionListener().onCompletion(null);
        assertEquals(HomeTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    // LaunchVideoManager: a played video's last frame stays until a new video replaces it; an expired one is not
    // fetched, one whose dates are still ahead is fetched but not played yet.
    @Test
    public void aPlayedVideoKeepsItsLastFrameUntilItIsReplacedAndAnExpiredOneIsNotFetched() {
        // A fetched video inside its window is available; saving a 4x4 bitmap writes the
        // last-frame file, and marking the video played withdraws it while the file stays on disk.
        fetchVideo();
        assertTrue(videos.hasAvailableVideoForLaunch());
        videos.saveLastFrameImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File lastFrame = new File(videos.getLastFrameImagePath());
        assertTrue(lastFrame.exists());
        videos.markVideoPlayed();
        assertFalse(videos.hasAvailableVideoForLaunch());

        // A new URL with no route: even though its download fails, the old last-frame file is
        // deleted, and no video is left to play.
        videos.handleRemoteConfig("http://static.example/missing.mp4", hoursFromNow(-1), hoursFromNow(1));
        AppTest.waitFor("the failed download", () -> videos.getDownloadStatus() == LaunchVideoManager.DOWNLOAD_STATUS_FAILED);
        assertFalse(lastFrame.exists());
        assertFalse(videos.hasAvailableVideoForLaunch());

        // A window that ended two hours ago is refused at once, with the EXPIRED status readable
        // straight after the call and nothing to wait for.
        videos.handleRemoteConfig("http://static.example/launch.mp4", hoursFromNow(-3), hoursFromNow(-2));
        assertEquals(LaunchVideoManager.DOWNLOAD_STATUS_EXPIRED, videos.getDownloadStatus());
        assertFalse(videos.hasAvailableVideoForLaunch());

        // setUp routes only launch.mp4, so the third video's path is added here with the same
        // body.
        AppTest.server().route("static.example", "/next.mp4",
                request -> new ShopServer.Response(200, "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
        // A window two to three hours ahead: the download completes, yet the video is not offered
        // because its window has not begun.
        videos.handleRemoteConfig("http://static.example/next.mp4", hoursFromNow(2), hoursFromNow(3));
        AppTest.waitFor("the early download", () -> videos.getDownloadStatus() == LaunchVideoManager.DOWNLOAD_STATUS_COMPLETED);
        assertFalse(videos.hasAvailableVideoForLaunch());
    }

    @Test
    public void aPushLinkOpeningTheAppIsHandedToHomeTabs() {
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        Intent push = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quadelin.android")
                .setData(Uri.parse("quadelin://push?type=path&url=https%3A%2F%2Fgateway.example%2Fpromo"));
        FlashActivity activity = Robolectric.buildActivity(FlashActivity.class, push).setup().get();
        View poster = activity.findViewById(R.id.iv_guide);
        AppTest.waitFor("the poster", () -> poster.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The push query reaches the home tabs as a pushParams bundle, with the url decoded back
        // to a plain https address.
        Bundle params = shadowOf(activity).getNextStartedActivity().getBundleExtra("pushParams");
        assertEquals("path", params.getString("type"));
        assertEquals("https://gateway.example/promo", params.getString("url"));
    }

    // Deep links: a linkim:// link reaches the launcher; a first launch hands it to the home tabs, a
    // later one (a page open, signed in) opens its page at once.
    @Test
    public void aLinkimLinkOpensItsPageOnAFirstAndOnALaterLaunch() {
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        // smsLink order/5 is what ends up as the page fragment on the later launch.
        String data = "linkim://open?type=1&smsLink=order/5";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(data)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolves the browsable VIEW intent through the manifest to show that FlashActivity
        // claims the linkim scheme, then pins the intent to that component.
        ActivityInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo;
        assertEquals(FlashActivity.class.getName(), target.name);
        link.setClassName(target.packageName, target.name);

        // The redirect happens during setup: the started activity is there without any wait,
        // carrying the raw link string unchanged as linkRedirectUrl.
        FlashActivity first = Robolectric.buildActivity(FlashActivity.class, link).setup().get();
        Intent home = shadowOf(first).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(data, home.getStringExtra("linkRedirectUrl"));

        // A stored token plus an open WebActivity make the next launch a later one: smsLink is
        // appended to the home page URL as #/order/5 and the launcher finishes.
        SpUtils.putString(RuntimeEnvironment.getApplication(), "token", "t-1");
        Robolectric.buildActivity(WebActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "file:///android_asset/www/feature/homePage/homePage.html")).setup();
        FlashActivity later = Robolectric.buildActivity(FlashActivity.class, link).setup().get();
        assertEquals("file:///android_asset/www/feature/homePage/homePage.html#/order/5",
                shadowOf(later).getNextStartedActivity().getStringExtra("url"));
        assertTrue(later.isFinishing());
    }

    private ActivityController<FlashActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quadelin.android");
        // setup runs create, start and resume, so the launch decision has been made before the
        // controller is returned.
        return Robolectric.buildActivity(FlashActivity.class, launcher).setup();
    }

    /**
     * Gathers the clickable spans in the consent dialog's text; the consent test relies on index 0
     * opening the service agreement and index 1 the privacy policy.
     */
    private static ClickableSpan[] links(AlertDialog dialog) {
        TextView text = dialog.findViewById(R.id.alert_text);
        Spanned spanned = (Spanned) text.getText();
        return spanned.getSpans(0, spanned.length(), ClickableSpan.class);
    }

    @Test
    public void consentLinksOpenTheAgreementPagesAndCancelClosesTheApp() {
        // No privacy flag is stored here, so the launch shows the consent dialog that
        // AppTest.consentDialog finds.
        FlashActivity activity = launch().get();
        AlertDialog dialog = AppTest.consentDialog();
        assertTrue(dialog.isShowing());

        ClickableSpan[] links = links(dialog);
        links[0].onClick(dialog.findViewById(R.id.alert_text));
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        assertTrue(agreement.getStringExtra("url").endsWith("#serviceAgreement"));
        links[1].onClick(dialog.findViewById(R.id.alert_text));
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("#privacyPolicy"));

        // Cancel finishes the launcher and leaves the privacy flag false.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(!ShareprefrenceHelper.getPrivacyShow("quadelin"));
    }

    @Test
    public void consentOkStartsTheAppAndTheGuideGoesOnToThePoster() {
        FlashActivity activity = launch().get();
        // OK stores consent and sets the MyApplication flag; idling runs the posted follow-up that
        // starts the guide.
        AppTest.consentDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShareprefrenceHelper.getPrivacyShow("quadelin"));
        assertTrue(MyApplication.IS_SHOWN_PRIVACY);

        // The guide is started for a result, so it is read from the for-result queue rather than
        // with getNextStartedActivity.
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WelcomeGuideActivity.class.getName(), guide.getComponent().getClassName());
        ActivityController<WelcomeGuideActivity> guideController = Robolectric.buildActivity(WelcomeGuideActivity.class, guide).setup();
        WelcomeGuideActivity welcome = guideController.get();
        ViewPager pager = welcome.findViewById(R.id.guide_pager);
        // Moves the pager to its last page before the start button is clicked.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.btn_guide_start).performClick();
        assertTrue(welcome.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());

        // Robolectric does not hand the guide's result back by itself, so RESULT_OK is delivered
        // to the launcher, which then moves on to the poster and requests the banners.
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null);
        View poster = activity.findViewById(R.id.iv_guide);
        AppTest.waitFor("the poster", () -> poster.getVisibility() == View.VISIBLE);
        // The newer launcher asks the /imapp banner endpoint, while the older one uses
        // /shoplus-buyer, as the last test checks.
        assertTrue(AppTest.requested("/imapp/new/app/get/allPromotionBanners"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_skip).getVisibility());
    }

    @Test
    public void posterSkipOrFiveSecondsOpenHomeTabs() {
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        FlashActivity skipped = launch().get();
        View poster = skipped.findViewById(R.id.iv_guide);
        AppTest.waitFor("the poster", () -> poster.getVisibility() == View.VISIBLE);
        skipped.findViewById(R.id.btn_skip).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(skipped).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), home.getComponent().getClassName());
        // Skip hands the home tabs type 2, unlike the timed jump below, which carries
        // banner_pos_id 1.
        assertEquals("2", home.getStringExtra("type"));
        assertTrue(skipped.isFinishing());

        FlashActivity waited = launch().get();
        View waitedPoster = waited.findViewById(R.id.iv_guide);
        AppTest.waitFor("the poster", () -> waitedPoster.getVisibility() == View.VISIBLE);
        // Right after the poster appears nothing has been started yet; the jump is still waiting
        // out its 5 s.
        assertEquals(null, shadowOf(waited).peekNextStartedActivity());
        // The 5 s jump is posted from the banner answer's thread, so the clock moves on a second at a time.
        AppTest.waitFor("the jump", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(waited).peekNextStartedActivity() != null;
        });
        // The timed jump carries the position id of the banner on show.
        Intent jumped = shadowOf(waited).getNextStartedActivity();
        assertEquals(HomeTabActivity.class.getName(), jumped.getComponent().getClassName());
        assertEquals("1", jumped.getStringExtra("banner_pos_id"));
    }

    // Both launchers: a tap on the poster opens the banner that is shown, though it is not listed first.
    @Test
    @SuppressWarnings("unchecked")
    public void aPosterTapOpensTheShownBannerEvenWhenItIsNotListedFirst() {
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        // The stub server's banner list is reversed in place so that the shown banner is not the
        // first listed; the finally block reverses it again, restoring the original order.
        List<Object> banners = (List<Object>) AppTest.server().data().get("banners");
        Collections.reverse(banners);
        try {
            FlashActivity activity = launch().get();
            View poster = activity.findViewById(R.id.iv_guide);
            AppTest.waitFor("the poster", () -> poster.getVisibility() == View.VISIBLE);
            poster.performClick();
            Intent home = shadowOf(activity).getNextStartedActivity();
            // The newer launcher sends type 3 with the banner's position id and its forward URL
            // tagged with formPage=startPageProduct.
            assertEquals("3", home.getStringExtra("type"));
            assertEquals("1", home.getStringExtra("banner_pos_id"));
            assertEquals("/promotion/3001;formPage=startPageProduct", home.getStringExtra("forwardurl"));

            GuideSplashActiivty splash = Robolectric.buildActivity(GuideSplashActiivty.class,
                    new Intent(RuntimeEnvironment.getApplication(), GuideSplashActiivty.class)).setup().get();
            View olderPoster = splash.findViewById(R.id.iv_guide);
            AppTest.waitFor("the poster", () -> olderPoster.getVisibility() == View.VISIBLE);
            olderPoster.performClick();
            Intent main = shadowOf(splash).getNextStartedActivity();
            assertEquals("1", main.getStringExtra("banner_pos_id"));
            // The older launcher sends the same banner's forward URL without the formPage suffix.
            assertEquals("/promotion/3001", main.getStringExtra("forwardurl"));
        } finally {
            Collections.reverse(banners);
        }
    }

    /**
     * Reads the private mJumpHandler and jumpRunnable fields by reflection and asks whether the
     * runnable is still queued, so both launchers must declare fields under these names.
     */
    private static boolean jumpQueued(Activity launcher) {
        Handler handler = ReflectionHelpers.getField(launcher, "mJumpHandler");
        return handler.hasCallbacks(ReflectionHelpers.getField(launcher, "jumpRunnable"));
    }

    // Back on the poster ends both launchers: their queued 5 s jump no longer opens the home screen.
    @Test
    public void backOnThePosterCancelsTheJumpHome() {
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        ActivityController<FlashActivity> flash = launch();
        ActivityController<GuideSplashActiivty> splash = Robolectric.buildActivity(GuideSplashActiivty.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideSplashActiivty.class)).setup();
        View poster = flash.get().findViewById(R.id.iv_guide);
        View olderPoster = splash.get().findViewById(R.id.iv_guide);
        // Waits for both posters and both queued jumps, so back is pressed while a jump is
        // actually pending.
        AppTest.waitFor("the posters and their jumps", () -> poster.getVisibility() == View.VISIBLE
                && olderPoster.getVisibility() == View.VISIBLE && jumpQueued(flash.get()) && jumpQueued(splash.get()));
        flash.get().onBackPressed();
        splash.get().onBackPressed();
        // Takes each launcher through pause, stop and destroy, as a finished activity would go.
        flash.pause().stop().destroy();
        splash.pause().stop().destroy();
        // Six seconds passes the 5 s delay, and no activity may have been started by either
        // launcher.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    // The older launcher goes home when its poster request fails.
    @Test
    public void olderLauncherGoesHomeWhenThePosterRequestFails() {
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        // Replacing the banner list with a string makes the stub answer 500; put returns the old
        // list so that the finally block can restore it.
        Object banners = AppTest.server().data().put("banners", "unreadable"); // the server answers 500
        GuideSplashActiivty splash;
        try {
            splash = Robolectric.buildActivity(GuideSplashActiivty.class,
                    new Intent(RuntimeEnvironment.getApplication(), GuideSplashActiivty.class)).setup().get();
            // The error answer arrives asynchronously, so the launcher's finishing is polled.
            AppTest.waitFor("home", splash::isFinishing);
        } finally {
            AppTest.server().data().put("banners", banners);
        }
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // On a failed request the older launcher goes to MainActivity with type 2, the same as a
        // skip.
        assertEquals("2", main.getStringExtra("type"));
    }

    // The older launcher and the seller settle tab page.
    @Test
    public void olderLauncherShowsThePosterOpensMainActivityAndSellerSettleShowsItsPage() {
        ShareprefrenceHelper.setPrivacyShow("quadelin", true);
        ShareprefrenceHelper.setFirstOpen(false);
        GuideSplashActiivty splash = Robolectric.buildActivity(GuideSplashActiivty.class,
                new Intent(RuntimeEnvironment.getApplication(), GuideSplashActiivty.class)).setup().get();
        View poster = splash.findViewById(R.id.iv_guide);
        AppTest.waitFor("the poster", () -> poster.getVisibility() == View.VISIBLE);
        assertTrue(AppTest.requested("/shoplus-buyer/app/get/allPromotionBanners"));
        // The older launcher starts MainActivity straight from the click, with no looper idling
        // needed.
        splash.findViewById(R.id.btn_skip).performClick();
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("2", main.getStringExtra("type"));
        assertTrue(splash.isFinishing());

        SellerSettleActivity settle = Robolectric.buildActivity(SellerSettleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SellerSettleActivity.class)).setup().get();
        // SellerSettleActivity loads the real URL of its home/seller-settle route during setup.
        assertEquals(settle.getRealUrl("home/seller-settle"), settle.getWebView().getUrl());
    }
}
