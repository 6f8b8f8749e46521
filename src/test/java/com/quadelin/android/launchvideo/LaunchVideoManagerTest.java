package com.quadelin.android.launchvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.quadelin.android.support.AppTest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchVideoManagerTest {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private final LaunchVideoManager videos = LaunchVideoManager.getInstance();

    @Before
    public void setUp() {
        AppTest.setUp();
        AppTest.server().route("static.example", "/ready.mp4",
                request -> new ShopServer.Response(200, "video/mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'}));
    }

    @After
    public void tearDown() {
        videos.clearAllData();
    }

    private String hoursFromNow(int hours) {
        return format.format(new Date(System.currentTimeMillis() + hours * 3600000L));
    }

    @Test
    public void aVideoWithinItsDatesIsFetchedAndKeepsItsLastFrameUntilItIsReplaced() {
        videos.handleRemoteConfig("http://static.example/ready.mp4", hoursFromNow(-1), hoursFromNow(1));
        AppTest.waitFor("the download", () -> videos.getDownloadStatus() == LaunchVideoManager.DOWNLOAD_STATUS_COMPLETED);
        assertTrue(videos.hasAvailableVideoForLaunch());

        videos.saveLastFrameImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File lastFrame = new File(videos.getLastFrameImagePath());
        assertTrue(lastFrame.exists());
        videos.markVideoPlayed();
        assertFalse(videos.hasAvailableVideoForLaunch());

        videos.handleRemoteConfig("http://static.example/missing.mp4", hoursFromNow(-1), hoursFromNow(1));
        AppTest.waitFor("the failed download", () -> videos.getDownloadStatus() == LaunchVideoManager.DOWNLOAD_STATUS_FAILED);
        assertFalse(lastFrame.exists());
        assertFalse(videos.hasAvailableVideoForLaunch());
    }

    @Test
    public void anExpiredVideoIsNotFetched() {
        videos.handleRemoteConfig("http://static.example/ready.mp4", hoursFromNow(-3), hoursFromNow(-2));
        assertEquals(LaunchVideoManager.DOWNLOAD_STATUS_EXPIRED, videos.getDownloadStatus());
        assertFalse(videos.hasAvailableVideoForLaunch());
    }
}
