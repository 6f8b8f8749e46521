/*
 * Robolectric tests of the share-and-recommend screen and of the share dialogs and activities
 * around it. Most tests build ShareAndRecommendActivity from product JSON and drive its views
 * through helpers that scroll a RecyclerView to a position and advance the main looper. They check
 * results through fragment fields, toasts, the share-template POSTs the server recorded and the
 * request WeChatApp captured. setUp gives each test a fresh token, and saved and lastSave use it
 * to pick this test's requests out of the server's record. Gallery answers MediaStore queries with
 * one picture, so the image picker has something to list.
 */
package com.quadelin.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.tabs.TabLayout;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.adapter.TagAdapter;
import com.quadelin.android.support.AppTest;
import com.quadelin.android.support.ShadowMediaScanner;
import com.quadelin.android.support.WeChatApp;
import com.quadelin.android.utils.ImageDownLoadUtil;
import com.quadelin.android.utils.SpUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import server.ShopServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMediaScanner.class})
public class ShareAndRecommendActivityTest {

    // The server's prefix for static files; the product images, poster and card URLs all start
    // with it.
    private static final String STATIC = ShopServer.STATIC;
    private Application app;
    private String token;

    @Before
    public void setUp() throws Exception {
        AppTest.setUp();
        app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app); // as FlashActivity does at start
        // Granted up front, so code that checks this permission finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        WeChatApp.install();
        // nanoTime makes each test's token distinct, so requests left over from other tests are
        // never counted.
        token = "tk-" + System.nanoTime();
        // FileProvider keeps its roots in a static cache; each test has its own external folder
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The private static field is reached by reflection, and the map is cleared in place
        // rather than replaced.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The product JSON the share plugin hands over: three images (two thumbnails and the QR code). */
    private String product(boolean images) {
        // With images false, the thumbnails and qrCodeUrl keys are left out entirely; the token is
        // always included, since the activity stores it under "token".
        return "{\"productId\":5001,\"userId\":9,\"shopProductId\":7001,\"token\":\"" + token + "\","
                + "\"category1\":\"鞋\",\"category2\":\"运动鞋\",\"category3\":\"跑鞋\",\"brand\":\"Quadelin\""
                + (images ? ",\"thumbnails\":[\"" + STATIC + "img/product-5001-1.png\",\"" + STATIC + "img/product-5001-2.png\"],"
                + "\"qrCodeUrl\":\"" + STATIC + "img/qr-5001.png\"" : "") + "}";
    }

    private ShareAndRecommendActivity open(boolean images) {
        Intent intent = new Intent(app, ShareAndRecommendActivity.class).putExtra("extra", product(images));
        return Robolectric.buildActivity(ShareAndRecommendActivity.class, intent).setup().get();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of that type the support manager holds, or null; each test
        // expects one fragment of each type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void frame() {
        // Moves the paused main looper's clock forward 100 ms and runs whatever is posted or due
        // within that time, such as RecyclerView layout and click debounce.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View item(RecyclerView list, int position, int id) {
        // Scrolling first makes the holder exist, since findViewHolderForAdapterPosition gives
        // null for positions not laid out; id 0 returns the whole item view.
        list.scrollToPosition(position);
        frame();
        View v = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? v : v.findViewById(id);
    }

    private static SendMessageToWX.Req sent() {
        // sent asserts that a request is already there; it suits shares that send at once.
        Bundle extras = WeChatApp.request();
        assertNotNull("a request handed to WeChat", extras);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(extras);
        return req;
    }

    private SendMessageToWX.Req waitSent() {
        // For shares that download first, this waits until a request shows up; the one-slot array
        // lets the lambda keep the bundle it saw.
        final Bundle[] got = new Bundle[1];
        AppTest.waitFor("the request to WeChat", () -> (got[0] = WeChatApp.request()) != null);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(got[0]);
        return req;
    }

    @Test
    public void sharePageShowsThreeTabsFeedsTheImagesTabAndFetchesPosterAndCard() {
        ShareAndRecommendActivity activity = open(true);
        TabLayout tabs = activity.findViewById(R.id.mytab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("分享海报", tabs.getTabAt(1).getText().toString());
        assertEquals("分享推荐", ((TextView) activity.findViewById(R.id.text_head_name)).getText().toString());
        // two thumbnails and the QR code, then the add cell; the shop's URLs show their pictures
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(4, grid.getAdapter().getItemCount());
        // Positions 0 to 2 are the three images; each must end up showing a decoded bitmap.
        for (int i = 0; i < 3; i++) {
            ImageView image = (ImageView) item(grid, i, R.id.iv_img);
            AppTest.waitFor("picture " + i, () -> image.getDrawable() instanceof BitmapDrawable);
        }
        assertEquals(token, SpUtils.getString(activity, "token"));
        PostShareFragment poster = fragment(activity, PostShareFragment.class);
        ProgramShareFragment program = fragment(activity, ProgramShareFragment.class);
        // The poster and the card are fetched after the page opens, so both fields are awaited
        // before the URLs are compared.
        AppTest.waitFor("poster and card", () -> poster.imageUrl != null && program.shareInfo != null);
        assertEquals(STATIC + "img/share-poster-5001.png", poster.imageUrl);
        assertEquals(STATIC + "img/moments-5001.png", program.imageUrl);
    }

    @Test
    public void aProductWithoutImagesStillFetchesThePostersAndLeavesTheButtonsUsable() {
        ShareAndRecommendActivity activity = open(false);
        assertEquals(token, SpUtils.getString(activity, "token"));
        PostShareFragment poster = fragment(activity, PostShareFragment.class);
        AppTest.waitFor("the poster", () -> poster.imageUrl != null);
        View download = activity.findViewById(R.id.layout_download);
        // With nothing selected, download and share each show a prompt toast and stay enabled, so
        // a later tap still works.
        download.performClick();
        frame();
        assertEquals("请选择要下载的图片", ShadowToast.getTextOfLatestToast());
        assertTrue(download.isEnabled());
        View share = activity.findViewById(R.id.layout_share);
        share.performClick();
        frame();
        assertEquals("请选择要分享的图片", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isEnabled());
    }

    @Test
    public void labelsLoadMoveCustomDeleteDragAndAreSavedOnPageChangeAndLeaving() {
        // The controller is kept so the test can later pause, stop and destroy the activity and
        // check the save made on leaving.
        ActivityController<ShareAndRecommendActivity> controller = Robolectric.buildActivity(ShareAndRecommendActivity.class,
                new Intent(app, ShareAndRecommendActivity.class).putExtra("extra", product(true))).setup();
        ShareAndRecommendActivity activity = controller.get();
        TextView label = activity.findViewById(R.id.tv_show_label);
        AppTest.waitFor("the labels", () -> label.getText().length() > 0);
        // The label view starts with a space and joins the selected labels with single spaces.
        assertEquals(" 品牌:Quadelin 价格:299.00", label.getText().toString());
        RecyclerView selected = activity.findViewById(R.id.recyclerView_select);
        RecyclerView unselected = activity.findViewById(R.id.recyclerView_unselect);
        // unselected: 包邮, 正品保证, 自定义
        item(unselected, 0, R.id.tv_tag).performClick();
        assertEquals(" 品牌:Quadelin 价格:299.00 包邮", label.getText().toString());
        // Id 0 clicks the whole cell: the first selected label, the brand, leaves the selection
        // and drops out of the text.
        item(selected, 0, 0).performClick();
        assertEquals(" 价格:299.00 包邮", label.getText().toString());
        // After 包邮 was moved, position 0 of the unselected list holds 正品保证; deleting it leaves 自定义
        // at position 0 for the next click.
        item(unselected, 0, R.id.iv_delete).performClick(); // 正品保证
        item(unselected, 0, R.id.tv_tag).performClick(); // 自定义
        frame();
        // The custom-label click opens a dialog fragment tagged mytitle; confirming appends its
        // text as a new selected label.
        View dialog = activity.getSupportFragmentManager().findFragmentByTag("mytitle").getView();
        ((EditText) dialog.findViewById(R.id.et_title)).setText("新品");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(" 价格:299.00 包邮 新品", label.getText().toString());
        // a drag of the first label onto the second, as the touch helper reports it
        ((TagAdapter) selected.getAdapter()).onItemMove(0, 1);
        assertEquals(" 包邮 价格:299.00 新品", label.getText().toString());

        ((ViewPager) activity.findViewById(R.id.my_viewpager)).setCurrentItem(1);
        AppTest.waitFor("the labels saved", () -> saved() == 1);
        String body = lastSave().body;
        assertTrue(body, body.indexOf("包邮") < body.indexOf("价格") && body.contains("新品") && body.contains("品牌")
                && !body.contains("正品保证") && !body.contains("自定义"));
        assertEquals(token, lastSave().header("token"));
        // Destroying the activity makes a second save with the same token.
        controller.pause().stop().destroy();
        AppTest.waitFor("the labels saved on leaving", () -> saved() == 2);
    }

    private long saved() {
        // Counts POSTs to a path ending in shareTemplate that carry this test's token.
        return AppTest.server().requests().stream()
                .filter(r -> r.path.endsWith("shareTemplate") && "POST".equals(r.method) && token.equals(r.header("token"))).count();
    }

    private ShopServer.Request lastSave() {
        // Keeps the last matching request in the server's recorded order, or null if there is
        // none.
        ShopServer.Request last = null;
        for (ShopServer.Request r : AppTest.server().requests()) {
            if (r.path.endsWith("shareTemplate") && "POST".equals(r.method) && token.equals(r.header("token"))) {
                last = r;
            }
        }
        return last;
    }

    /** The device's gallery as MediaStore lists it: one picture. */
    public static class Gallery extends ContentProvider {
        /**
         * Set before the provider is created and before the screen queries it.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs exactly one value per projection column; the seven values give the file
            // name, path, size, the 64x48 size picture() draws, a PNG type and a fixed time.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{picture.getName(), picture.getAbsolutePath(), picture.length(), 64, 48, "image/png", 1700000000L});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private File picture(String name) throws Exception {
        // Writes a 64x48 PNG into the app's files folder and returns the file.
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void imagesArePickedPreviewedDeletedAndDownloadedIntoTheGallery() throws Exception {
        Gallery.picture = picture("camera-1.png");
        // Registered under "media", the authority of MediaStore's URIs, so the picker's MediaStore
        // queries reach Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        ShareAndRecommendActivity activity = open(true);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // Position 3 is the add cell that follows the three images.
        item(grid, 3, R.id.iv_img).performClick(); // the add cell
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        choices.performItemClick(null, 1, 1); // 相册
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        // The picker's views are reached by child index: the grid is child 1 and the confirm
        // button child 0.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((GridView) root.getChildAt(1)).performItemClick(null, 1, 1); // after the camera cell
        ((Button) root.getChildAt(0)).performClick();
        // The picker's result is delivered by hand, because Robolectric does not pass results
        // between separately built activities.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Five cells: the three images, the picked picture and the add cell.
        assertEquals(5, grid.getAdapter().getItemCount());

        item(grid, 3, R.id.iv_img).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        ImagePreviewActivity previewScreen = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        // Position 3 is the picked picture, the fourth of four images, so the preview title reads
        // 4/4.
        assertEquals("4/4", ((TextView) previewScreen.findViewById(R.id.text_head_name)).getText().toString());

        item(grid, 0, R.id.iv_delete).performClick(); // the first thumbnail
        assertEquals(4, grid.getAdapter().getItemCount());
        View download = activity.findViewById(R.id.layout_download);
        // The button is disabled while the download runs and enabled again when it ends, which is
        // what the wait watches for.
        download.performClick();
        assertTrue(!download.isEnabled());
        AppTest.waitFor("the download", download::isEnabled);
        assertEquals("图片已下载到相册", ShadowToast.getTextOfLatestToast());
        // Each of the two remaining server images lands in the image folder under the name
        // createDldImageName derives, and is handed to the media scanner.
        for (String url : new String[]{STATIC + "img/product-5001-2.png", STATIC + "img/qr-5001.png"}) {
            String path = MyApplication.getApplication().getImageDir() + "/" + ImageDownLoadUtil.createDldImageName(url);
            assertTrue(path, new File(path).length() > 0);
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        }
    }

    @Test
    public void imagesAndPosterAreSentToWeChatChatOrMoments() {
        ShareAndRecommendActivity activity = open(true);
        TextView label = activity.findViewById(R.id.tv_show_label);
        AppTest.waitFor("the labels", () -> label.getText().length() > 0);
        // The labels are awaited first, since their text is copied to the clipboard when the image
        // share is sent.
        activity.findViewById(R.id.layout_share).performClick();
        AppTest.waitFor("the chooser", () -> activity.getSupportFragmentManager().findFragmentByTag("mShareDialog") != null);
        frame();
        activity.getSupportFragmentManager().findFragmentByTag("mShareDialog").getView().findViewById(R.id.view_share_circle).performClick();
        SendMessageToWX.Req moments = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, moments.scene);
        assertTrue(moments.message.mediaObject instanceof WXImageObject);
        assertTrue(((WXImageObject) moments.message.mediaObject).imagePath.contains("/share/")); // the merged picture
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
        // The clipboard holds the label text without the leading space the label view shows.
        assertEquals("品牌:Quadelin 价格:299.00", clip.getPrimaryClip().getItemAt(0).getText().toString());

        PostShareFragment poster = fragment(activity, PostShareFragment.class);
        AppTest.waitFor("the poster", () -> poster.imageUrl != null);
        ((ViewPager) activity.findViewById(R.id.my_viewpager)).setCurrentItem(1);
        activity.findViewById(R.id.share_post).performClick();
        frame();
        activity.getSupportFragmentManager().findFragmentByTag("mPostShareDialog").getView().findViewById(R.id.view_share_wx).performClick();
        // The poster is downloaded before sending, so the request is awaited, and its image path
        // ends with the downloaded file's name.
        SendMessageToWX.Req chat = waitSent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, chat.scene);
        String saved = MyApplication.getApplication().getImageDir() + "/" + ImageDownLoadUtil.createDldImageName(poster.imageUrl);
        assertTrue(new File(saved).length() > 0);
        assertTrue(((WXImageObject) chat.message.mediaObject).imagePath.endsWith(new File(saved).getName()));
    }

    @Test
    public void theMiniProgramCardGoesToWeChatWithItsThumbnailCached() {
        ShareAndRecommendActivity activity = open(true);
        ProgramShareFragment program = fragment(activity, ProgramShareFragment.class);
        AppTest.waitFor("the card", () -> program.shareInfo != null);
        ((ViewPager) activity.findViewById(R.id.my_viewpager)).setCurrentItem(2);
        program.getView().findViewById(R.id.share_post).performClick();
        SendMessageToWX.Req req = waitSent();
        WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
        assertEquals("gh_0a1b2c3d4e5f@app", card.userName); // the SDK marks the id as an app's
        assertEquals("pages/product/detail.html?productId=5001&shareUserId=9", card.path); // as the SDK sends a page
        assertEquals("轻羽跑步鞋", req.message.title);
        // The card's thumbnail is cached under the cache folder, in files/ plus the file_path
        // string, and keeps the server file's name.
        assertTrue(new File(app.getCacheDir(), "files/" + app.getString(R.string.file_path) + "/moments-5001.png").length() > 0);
    }

    // share/NotificationDialog: only its two buttons close it, not the back key.
    @Test
    public void theNotificationPromptStaysOnBack() {
        // NotificationDialog is shown through the framework FragmentManager, so a plain Activity
        // is enough as host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationDialog prompt = new NotificationDialog();
        prompt.show(host.getFragmentManager(), "notification");
        frame();
        // Back is sent straight to the dialog, so no activity handling comes into play.
        prompt.getDialog().onBackPressed();
        frame();
        assertTrue(prompt.isAdded() && prompt.getDialog().isShowing());
    }

    @Test
    public void theImagesTabPlaysTheTutorialVideo() {
        ShareAndRecommendActivity activity = open(true);
        VideoView video = activity.findViewById(R.id.videoView);
        assertEquals("http://static.example/WechatSharing.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void inviteFriendsSendsTheLinkToMoments() {
        String invite = "{\"type\":\"web\",\"url\":\"https://m.shop.example/invite?u=9\",\"title\":\"邀请好友\",\"subTitle\":\"一起来逛\",\"icon\":\"\"}";
        ShareNewFriendsActivity activity = Robolectric.buildActivity(ShareNewFriendsActivity.class,
                new Intent(app, ShareNewFriendsActivity.class).putExtra("getAppShareToFriend", invite)).setup().get();
        activity.findViewById(R.id.view_share_circle).performClick();
        frame(); // ButterKnife takes clicks again once its debounce runs
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://m.shop.example/invite?u=9", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("邀请好友", req.message.title);
    }

    @Test
    public void downloadedImagesAreMergedPreviewedAndSentToMoments() throws Exception {
        // Five 64x48 PNGs serve as the downloaded images.
        ArrayList<String> files = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            files.add(picture("dl-" + i + ".png").getAbsolutePath());
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadResultDialogFragment dialog = new DownloadResultDialogFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("imageurls", files);
        dialog.setArguments(args);
        dialog.show(host.getFragmentManager(), "download");
        frame();
        View share = dialog.getView().findViewById(R.id.dlg_share);
        // A long press on share starts PuzzleActivity with the images; building it runs its setup
        // before share is tapped.
        share.performLongClick();
        Intent puzzle = shadowOf(host).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), puzzle.getComponent().getClassName());
        Robolectric.buildActivity(PuzzleActivity.class, puzzle).setup();
        share.performClick();
        SendMessageToWX.Req req = sent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The merged picture is written under a share folder in external storage, the same /share/
        // path the moments image share checks.
        File[] merged = new File(android.os.Environment.getExternalStorageDirectory(), "share").listFiles();
        assertTrue(merged != null && merged.length > 0);
    }
}
