/*
 * Runs the app's launch screen and decides where the user goes next. On a first launch it shows a
 * privacy consent dialog and starts the SDKs only after consent; later launches start them at
 * once. It then opens the onboarding guide, plays a cached launch video, or fetches a promotion
 * poster. Most paths end in enterHomeActivity or processLinkData, which start the next screen and
 * finish this one. Shared flags (isSkip, isTouchGuide and the video flags) and a five-second
 * jumpRunnable on mJumpHandler make sure only one route navigates; early exits remove the pending
 * jump so home is not started twice.
 */
package com.quadelin.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.WebActivity;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.eventbus.EventBusHelper;
import com.quadelin.android.home.HomeTabActivity;
import com.quadelin.android.launchvideo.LaunchVideoManager;
import com.quadelin.android.model.ActivityModel;
import com.quadelin.android.model.AppInfo;
import com.quadelin.android.model.GuideBanner;
import com.quadelin.android.model.PosterImgIos;
import com.quadelin.android.reactnative.BaseReactActivity;
import com.quadelin.android.tools.FixMemLeakUtils;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.CommonUtils;
import com.quadelin.android.utils.GsonUtils;
import com.quadelin.android.utils.ImageDownLoadUtil;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.ShareprefrenceHelper;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.UIUtil;
import com.quadelin.android.utils.event.GrowingIOHelper;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.quadelin.android.widget.SplashVideoView;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class FlashActivity extends Activity {

    @BindView(R.id.iv_guide)
    ImageView ivGuide;
    @BindView(R.id.iv_splash)
    ImageView ivSplash;
    @BindView(R.id.btn_skip)
    Button btnSkip;
    @BindView(R.id.splash_container)
    RelativeLayout mSplashVideoContainer;
    @BindView(R.id.video_frame)
    ImageView mVideoFrame;
    @BindView(R.id.video)
    SplashVideoView mVideoView;
    /**
     * Promotion response parsed in getBannerPic's success callback from the "data" member of the
     * reply.
     */
    private GuideBanner mGuideBanner;
    /**
     * The first banner whose banner_pos_id is 1 and whose poster JSON is non-empty. The iv_guide
     * click handler reads it; it is assigned before the UI runnable that makes ivGuide visible.
     */
    private GuideBanner.PromotionBannersBean mShownBanner;
    /**
     * Parsed from mShownBanner.poster_img_ios; its IP8 value is the image URL loaded into ivGuide.
     */
    private PosterImgIos mPosterImgIos;
    private static final String TAG = "FlashActiivty";
    /**
     * Created in onCreate on the main thread, so the delayed jumpRunnable runs on the UI thread.
     */
    private Handler mJumpHandler;
    /**
     * Empty until a poster is shown, then the chosen banner's id as text (for example "1"); passed
     * to home as the "banner_pos_id" extra.
     */
    private String banner_pos_id = "";
    /**
     * Read from ShareprefrenceHelper in onCreate; true sends the user to the guide instead of the
     * startup screen.
     */
    private boolean isFirstOpen = true;
    /**
     * Set when the poster is tapped so that jumpRunnable, if it still fires, does nothing.
     */
    private boolean isTouchGuide = false;
    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mRNRootView;
    /**
     * Set by the skip button; like isTouchGuide it turns jumpRunnable into a no-op.
     */
    private boolean isSkip = false;
    /**
     * True from mVideoView.start() until completion, skip or a dynamic-mode error; onResume
     * restarts playback only while it holds.
     */
    private boolean isSplashVideoShowing = false;
    /**
     * Mirrors the persisted "splash_video_showed" preference; showStartUpScreen resets it when a
     * new video is available.
     */
    private boolean isSplashVideoShowed = false;
    /**
     * True when the video came from LaunchVideoManager; only then are last-frame capture,
     * played-marking and error fallback applied.
     */
    private boolean isDynamicVideoMode = false;
    /**
     * Privacy dialog built in showPrivacyAlert and dismissed by its OK button.
     */
    private AlertDialog mAlertDialog;
    private AppInfo mAppInfo;
    /**
     * "type" and "url" query values of the launch URI, or null when it has none; when present,
     * enterHomeActivity adds task flags and forwards the bundle.
     */
    private Bundle mPushParams;
    private Unbinder unbinder;

    /**
     * Single handler for the poster, the static splash image and the skip button.
     */
    @OnClick({R.id.iv_guide, R.id.iv_splash, R.id.btn_skip})
    public void onButterKnifeBtnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_guide:
                // Set first so a jumpRunnable already on its way finds the tap and does not
                // navigate again.
                isTouchGuide = true;
                if (!mShownBanner.poster_img_ios.isEmpty()) {
                    // Type codes sent to home: "3" when the banner has a link, "1" when only a
                    // banner id is known, and "2" for a plain home launch. For example, a
                    // forward_url of " /promo " becomes type "3" with forwardurl
                    // "/promo;formPage=startPageProduct".
                    if (!mShownBanner.forward_url.trim().isEmpty()) {
                        enterHomeActivity(banner_pos_id, "3", mShownBanner.forward_url.trim());
                        try {
                            JSONObject attributes = new JSONObject();
                            attributes.put("flowName_var", "开屏页");
                            attributes.put("pageName_var", "开屏页");
                            attributes.put("promotion_id", mShownBanner.promotion_id);
                            // Analytics click event tagged with the banner's promotion_id; a JSON
                            // error is only printed and does not block navigation.
                            GrowingIOHelper.gioUplaod("allFlowLocationClick", attributes);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else if (!banner_pos_id.isEmpty()) {
                        enterHomeActivity(banner_pos_id, "1");
                    } else {
                        enterHomeActivity(banner_pos_id, "2");
                    }
                } else {
                    enterHomeActivity(banner_pos_id, "2");
                }
                // Cancels the pending five-second jump because navigation already happened.
                mJumpHandler.removeCallbacks(jumpRunnable);
                break;
            case R.id.iv_splash:
                // Tapping the static image reopens the guide only on a first launch; otherwise the
                // tap is ignored.
                if (isFirstOpen) {
                    enterGuideActivity();
                }
                break;
            case R.id.btn_skip:
                // Clears "first_open" so later launches take the regular path.
                SpUtils.putBoolean(this, "first_open", false);
                isSkip = true;
                // Skipping mid-video counts as a full viewing: playback stops, the showed flag is
                // persisted, and a dynamic video is marked played, exactly as on completion.
                if (isSplashVideoShowing) {
                    if (mVideoView != null) {
                        mVideoView.stopPlayback();
                    }
                    isSplashVideoShowing = false;
                    isSplashVideoShowed = true;
                    SpUtils.putBoolean(MyApplication.getAppContext(), "splash_video_showed", true);
                    if (isDynamicVideoMode) {
                        LaunchVideoManager.getInstance().markVideoPlayed();
                    }
                }
                btnSkip.setVisibility(View.GONE);
                enterHomeActivity(banner_pos_id, "2");
                mJumpHandler.removeCallbacks(jumpRunnable);
                break;
        }
    }

    /**
     * Assigned in onCreate; getBannerPic posts it with a five-second delay, and most other exits
     * remove it.
     */
    private Runnable jumpRunnable = null;
    private final int FIRST_REQUEST_CODE = 100;//表示进入引导页
    /**
     * Held but not read by any code in this class.
     */
    private int isForceUpdate = 0;
    /**
     * Set only through onRNDownloadSuccess.
     */
    private String rnHashName = "";
    /**
     * Full "linkim" URI from the launch intent, or empty; forwarded to home or to the open web
     * screen by processLinkData.
     */
    private String mDeepLinkData = "";

    /**
     * 开屏视频播放
     * @param videoPath 视频文件路径或URL
     */
    private void showSplashVideo(String videoPath) {
        // The container, the placeholder frame and the skip button appear together; the frame
        // covers the view until the player reports its first info event.
        mSplashVideoContainer.setVisibility(View.VISIBLE);
        mVideoFrame.setVisibility(View.VISIBLE);
        btnSkip.setVisibility(View.VISIBLE);
        
        // Uri.parse accepts both a local file path and a remote URL, so either source plays
        // through the same view.
        Uri uri = Uri.parse(videoPath);
        mVideoView.setVideoURI(uri);

        // From API 26, AUDIOFOCUS_NONE stops the view from requesting audio focus, so audio
        // already playing in other apps is not interrupted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mVideoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
        }

        // On completion the showed state is stored both in the field and in preferences. A dynamic
        // video also gets its last frame saved and is marked played. processLinkData then hands
        // off to home or to the deep link; nothing else navigates after a video.
        mVideoView.setOnCompletionListener(player -> {
            isSplashVideoShowed = true;
            isSplashVideoShowing = false;
            SpUtils.putBoolean(MyApplication.getAppContext(), "splash_video_showed", true);
            LogUtil.d("Video complete, SPLASH_VIDEO_SHOWED:" + isSplashVideoShowed);
            AliyunLogHelper.getLogInstance().asyncUploadLog(1, "开机屏视频播放完成");
            if (isDynamicVideoMode) {
                captureLastFrame(player);
                LaunchVideoManager.getInstance().markVideoPlayed();
            }
            btnSkip.setVisibility(View.GONE);
            processLinkData();
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(final MediaPlayer mediaPlayer) {
                LogUtil.d("onPrepared");
                // Scales the video to fill the view and crops the overflow, so the aspect ratio is
                // kept without black bars.
                mediaPlayer.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);

                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        LogUtil.d("video what:" + what);
                        // Any info event hides the placeholder frame; the rendering-start event
                        // also clears the view background so the first video frame is visible.
                        mVideoFrame.setVisibility(View.GONE);
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            LogUtil.d("Video start!");
                            mVideoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int j) {
                LogUtil.d("onError:" + i + "   ex:" + j);
                // Only a dynamic video recovers from an error: the manager records the failure,
                // the video UI is hidden and the poster flow takes over. Returning true keeps
                // MediaPlayer from calling the completion listener as well.
                if (isDynamicVideoMode) {
                    LaunchVideoManager.getInstance().handlePlayFailure();
                    isSplashVideoShowing = false;
                    btnSkip.setVisibility(View.GONE);
                    mSplashVideoContainer.setVisibility(View.GONE);
                    getBannerPic();
                }
                return true;
            }
        });

        mVideoView.start();
        // Set after start() so onResume sees a playing video; completion, skip and dynamic errors
        // clear it.
        isSplashVideoShowing = true;
    }

    /**
     * Saves a frame near the end of the current launch video through LaunchVideoManager. Any
     * exception is printed and ignored.
     */
    private void captureLastFrame(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        
        try {
            // Duration is in milliseconds and getFrameAtTime takes microseconds, so 5000 ms
            // becomes 5,000,000 µs. OPTION_CLOSEST_SYNC picks the nearest key frame to that time.
            int duration = mediaPlayer.getDuration();
            if (duration <= 0) {
                return;
            }

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Frames are read from the manager's stored file path, not from the player, so nothing
            // happens when the manager reports no path.
            String videoPath = LaunchVideoManager.getInstance().getAvailableVideoPath();
            if (TextUtils.isEmpty(videoPath)) {
                return;
            }

            retriever.setDataSource(videoPath);
            
            Bitmap lastFrame = retriever.getFrameAtTime(duration * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            retriever.release();

            // The bitmap is recycled as soon as saveLastFrameImage returns.
            if (lastFrame != null) {
                LaunchVideoManager.getInstance().saveLastFrameImage(lastFrame);
                lastFrame.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showStartUpScreen() {
        // Both branches play any video the manager offers. When a video was already shown, the
        // showed flag is reset in memory and in preferences so the new video is treated as unseen
        // until it finishes or is skipped.
        if (!isSplashVideoShowed) {
            LaunchVideoManager videoManager = LaunchVideoManager.getInstance();
            if (videoManager.hasAvailableVideoForLaunch()) {
                String videoPath = videoManager.getAvailableVideoPath();
                LogUtil.d("开机屏展示动态视频播放");
                isDynamicVideoMode = true;
                // Persists that the current launch uses a dynamic video.
                SpUtils.putBoolean(MyApplication.getAppContext(), "splash_video_dynamic", true);
                showSplashVideo(videoPath);
                return;
            }
        } else {
            LaunchVideoManager videoManager = LaunchVideoManager.getInstance();
            if (videoManager.hasAvailableVideoForLaunch()) {
                String videoPath = videoManager.getAvailableVideoPath();
                LogUtil.d("开机屏展示动态视频播放（新视频）");
                isDynamicVideoMode = true;
                isSplashVideoShowed = false;
                SpUtils.putBoolean(MyApplication.getAppContext(), "splash_video_dynamic", true);
                SpUtils.putBoolean(MyApplication.getAppContext(), "splash_video_showed", false);
                showSplashVideo(videoPath);
                return;
            }
        }
        
        // With no playable video, the promotion poster request decides the next screen.
        LogUtil.d("开机屏展示活动图片");
        getBannerPic();
    }

    /**
     * 进入引导页面
     */
    public void enterGuideActivity() {
        // FIRST_REQUEST_CODE marks the guide launch; onActivityResult continues only when the
        // guide returns RESULT_OK.
        Intent intent = new Intent(this, WelcomeGuideActivity.class);
        startActivityForResult(intent, FIRST_REQUEST_CODE);
    }

    /**
     * The request code is not checked. Any RESULT_OK result moves on to the startup screen; other
     * results leave this screen as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            showStartUpScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("FlashActivity onCreate");
        MyApplication.getApplication().getmActivities();
        // Deep-link parsing runs first because its setNeedToProcessDeepLink flag decides below
        // whether the normal startup flow or processLinkData runs.
        receiveLinkData(getIntent());
        mPushParams = handlePushIntent();
        // Start time of the launch, stored statically for later timing.
        MyApplication.START_APP_TIME = System.currentTimeMillis();
        LogUtil.d("startTime-----" + MyApplication.START_APP_TIME);

        // Restores whether a launch video was already watched on an earlier launch.
        isSplashVideoShowed = SpUtils.getBoolean(MyApplication.getAppContext(), "splash_video_showed");
        LogUtil.d("isSplashShowed--------" + isSplashVideoShowed);

        setContentView(R.layout.activity_guide_splash);
        unbinder = ButterKnife.bind(this);
        // Initial state: only the static splash image is visible until the video or poster flow
        // changes it.
        btnSkip.setVisibility(View.GONE);
        ivSplash.setVisibility(View.VISIBLE);
        ivGuide.setVisibility(View.GONE);
        // The no-argument Handler binds to the looper of the current thread, here the main thread.
        mJumpHandler = new Handler();

        isFirstOpen = ShareprefrenceHelper.isFirstOpen();
        // The first-open flag is cleared at once, so a launch that quits before the guide finishes
        // is not treated as first again.
        if (isFirstOpen) {
            ShareprefrenceHelper.setFirstOpen(!isFirstOpen);
        }

        // set before the poster request starts: its answer posts this jump from another thread
        jumpRunnable = new Runnable() {
            @Override
            public void run() {
                // Navigates only if neither skip nor a poster tap already did; otherwise the
                // delayed run does nothing.
                if (!isSkip) {
                    if (!isTouchGuide) {
                        enterHomeActivity(banner_pos_id, "2");
                    }
                }
            }
        };

        // Without stored consent, SDK init and navigation wait for the dialog's OK button; with
        // consent, both start here.
        if (!isShownedPrivacy()) {
            showPrivacyAlert();
        } else {
            doAppInit();

            //刚刚进去应用，发现应用完全没有启动，这时候触发deep Link
            if (!MyApplication.getApplication().isNeedToProcessDeepLink()) {
                // No pending deep link, so the guide or startup screen runs as usual.
                doAfterCheckVersion();
            } else {
                processLinkData();
            }
        }
    }

    /**
     * First launch goes to the guide, whose RESULT_OK later leads back to showStartUpScreen; other
     * launches go straight to the startup screen.
     */
    private void doAfterCheckVersion() {
        if (isFirstOpen) {
            enterGuideActivity();
        } else {
            showStartUpScreen();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending jump so it cannot start home after this activity is gone.
        mJumpHandler.removeCallbacks(jumpRunnable);
        FixMemLeakUtils.fixLeak(MyApplication.getAppContext());

    }

    public void JumpWithDeepLink(Activity activity, String dataPath) {

        // The link is used only if it contains "type=". The text after "smsLink=", or after
        // "pdfLink=" when only that appears, is appended after the hash of the bundled home page.
        // For example, "...type=h5&pdfLink=doc/view" becomes a route ending in "#/doc/view".
        String partitions[] = dataPath.split("type=");
        if (partitions.length > 1) {
            String target = partitions[1];
            LogUtil.d("sqlite--" + target);


            String fileLine = "smsLink=";
            if (dataPath.contains("smsLink")) {
                fileLine = "smsLink=";
            } else if (dataPath.contains("pdfLink")) {
                fileLine = "pdfLink=";
            }

            int index = dataPath.indexOf(fileLine);
            String htmlFileName = dataPath.substring(index + fileLine.length());
            LogUtil.d("JumpWithDeepLink:" + htmlFileName);
            String url = "file:///android_asset/www/feature/homePage/homePage.html#/";
            url = url + htmlFileName;
            LogUtil.d("JumpWithDeepLink final:" + url);

            // While an H5 update is flagged, no web screen is opened and the link is only logged.
            if (!MyApplication.getApplication().isH5Update()) {
                // The given activity serves only as the Intent's context; this activity performs
                // the launch.
                Intent intent = new Intent(activity, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            } else {
                LogUtil.d("MyApplication isH5Update");
            }
        }

    }

    private void processLinkData() {

        List<Activity> activityList = MyApplication.getActivities();
        // A null list, or at most one tracked activity, counts as a cold start. Home receives the
        // deep link as "linkRedirectUrl" and handles it itself.
        if (activityList == null ||  activityList.size() <= 1) {//空和1 表示, 都是冷启动
            LogUtil.d("冷启动场景");
            Intent mainIntent = new Intent(FlashActivity.this, HomeTabActivity.class);
            mainIntent.putExtra("linkRedirectUrl", mDeepLinkData);
            startActivity(mainIntent);
            finish();
        } else {//热启动直接快速跳转就行
            LogUtil.d("热启动场景");

            List<ActivityModel> activityModelList = MyApplication.getApplication().getmActivities();
            // On a warm start with no WebActivity open, the link is sent over the event bus with
            // code 200 and home is brought up to receive it.
            if (activityModelList == null || !MyApplication.getApplication().isContainActivity(WebActivity.class.getSimpleName())) {
                EventBusHelper.post(mDeepLinkData, 200);
                Intent mainIntent = new Intent(FlashActivity.this, HomeTabActivity.class);
                startActivity(mainIntent);
                finish();
                return;
            }

            //存在webview那么只要将新开的webview的url地址替换成新的就行
            for(int i = activityModelList.size() - 1; i > 0; i--) {
                ActivityModel model = activityModelList.get(i);
                if (model.getActivityName().equals(WebActivity.class.getSimpleName())) {
                    String tokenStr = SpUtils.getString(MyApplication.getAppContext(), "token");
                    // A stored token means the user is logged in, so the link opens as a web
                    // route; otherwise the React login page opens instead.
                    if (tokenStr != null && !tokenStr.isEmpty()) {
                        JumpWithDeepLink(model.getmActivity(), mDeepLinkData);
                    } else {
                        Intent intent = new Intent(model.getmActivity(), BaseReactActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pageName", "LoginPage");
                        bundle.putString("pageTitle", "");
                        intent.putExtra("data", bundle);
                        startActivity(intent);
                    }
                    // This screen finishes after the first WebActivity match only; if none
                    // matches, it stays open.
                    finish();
                    break;

                }
            }
        }



    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Passes the intent to the analytics agent only; link and push handling from onCreate is
        // not repeated for a new intent.
        VdsAgent.onNewIntent(this, intent);
        LogUtil.d("FlashActivity onNewIntent");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving this screen also clears "first_open".
        SpUtils.putBoolean(this, "first_open", false);
        // mVideoView is bound by ButterKnife, so the playback position is saved on every pause,
        // even when no video is playing.
        if (mVideoView != null) {
            mVideoView.pause();
            int currentPosition = mVideoView.getCurrentPosition();
            LogUtil.d("onPause, currentPosition:" + currentPosition);
            SpUtils.putInt(this, "splash_video_position", currentPosition);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only a video that was playing when paused, seeking back to the position saved in
        // onPause.
        if (mVideoView != null && isSplashVideoShowing && !mVideoView.isPlaying()) {
            int position = SpUtils.getInt(this, "splash_video_position");
            LogUtil.d("onResume, currentPosition:" + position);
            mVideoView.seekTo(position);
            mVideoView.start();
        }
    }


    /**
     * The "launchUrl" extra is added only when the downloaded local H5 version is newer than the
     * bundled asset version.
     */
    public void enterHomeActivity(String banner_pos_id, String type) {
        LogUtil.d("enterHomeActivity");
        Intent intent = new Intent(this, HomeTabActivity.class);
        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
            intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
        }
        intent.putExtra("banner_pos_id", banner_pos_id);
        intent.putExtra("type", type);
        if (mPushParams != null) {
            // A push launch brings the home task to the front with a new-task flag and forwards
            // the push bundle.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("pushParams", mPushParams);
        }
        // Logs the moment of the home jump for launch-time statistics.
        AliyunLogHelper.getLogInstance().uploadPageTimeLog("页面启动统计用户点击跳转首页|" + System.currentTimeMillis());
        startActivity(intent);
        finish();
    }

    public void enterHomeActivity(String banner_pos_id, String type, String forward_url) {
        LogUtil.d("enterHomeActivity:" + forward_url + "   type--" + type);
        // Type "4" passes forward_url as a resource id. Every other type adds the banner id and
        // sends the URL with ";formPage=startPageProduct" appended. Only the type-"4" branch
        // forwards the push bundle.
        if (type.equals("4")) {
            Intent intent = new Intent(this, HomeTabActivity.class);
            if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
            }
            intent.putExtra("type", type);
            intent.putExtra("resource_id", forward_url);
            if (mPushParams != null) {
                intent.putExtra("pushParams", mPushParams);
            }
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, HomeTabActivity.class);
            if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()) {
                intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
            }
            intent.putExtra("banner_pos_id", banner_pos_id);
            intent.putExtra("type", type);
            intent.putExtra("forwardurl", forward_url + ";formPage=startPageProduct");
            startActivity(intent);
        }

        finish();
    }

    /**
     * Requests all promotion banners. Errors or an empty answer go straight to home with type "2";
     * a valid poster is shown and the five-second jump is queued.
     */
    private void getBannerPic() {

        NetUtils.getInstance().request("http://gateway.app.example/imapp/new/app/get/allPromotionBanners", null,
                new NetUtils.Callback() {
                    @Override
                    public void onError(int code, String msg) {
                        LogUtil.e("msg--" + msg);
                        btnSkip.setVisibility(View.GONE);
                        enterHomeActivity(banner_pos_id, "2");
                        mJumpHandler.removeCallbacks(jumpRunnable);
                    }

                    @Override
                    public void onNetError(int code, String msg) {
                        LogUtil.e("msg2--" + msg);
                        btnSkip.setVisibility(View.GONE);
                        enterHomeActivity(banner_pos_id, "2");
                        mJumpHandler.removeCallbacks(jumpRunnable);
                    }

                    @Override
                    public void onScucess(String data) {
                        LogUtil.d("getBannerPic-----" + data);
                        try {
                            JSONObject rootObject = new JSONObject(data);
                            // Only the "data" member is parsed; a missing member yields an empty
                            // string for Gson to read.
                            mGuideBanner = GsonUtils.fromJson(rootObject.optString("data"), GuideBanner.class);
                            if (mGuideBanner != null && mGuideBanner.getPromotionBanners() != null && !mGuideBanner.getPromotionBanners().isEmpty()) {
                                boolean found = false;
                                for (GuideBanner.PromotionBannersBean promotionBannersBean : mGuideBanner.getPromotionBanners()) {
                                    // Only position-1 banners with poster JSON qualify, and the
                                    // first match wins.
                                    if (promotionBannersBean.banner_pos_id != 1 || promotionBannersBean.poster_img_ios.isEmpty()) {
                                        continue;
                                    }
                                    mPosterImgIos = GsonUtils.fromJson(promotionBannersBean.poster_img_ios, PosterImgIos.class);
                                    mShownBanner = promotionBannersBean;
                                    // View updates go through runOnUiThread because the response
                                    // arrives off the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The poster shows only when IP8 is a non-empty URL;
                                                // otherwise the user goes home at once.
                                                if (mPosterImgIos.IP8 != null && !mPosterImgIos.IP8.isEmpty()) {
                                                    ivSplash.setVisibility(View.GONE);
                                                    ivGuide.setVisibility(View.VISIBLE);
                                                    banner_pos_id = String.valueOf(mShownBanner.banner_pos_id);
                                                    btnSkip.setVisibility(View.VISIBLE);
                                                    loadSplash(mPosterImgIos.IP8);
                                                    try {
                                                        JSONObject attributes = new JSONObject();
                                                        attributes.put("pageName_var", "开屏页");
                                                        GrowingIOHelper.gioSetEver(attributes);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    btnSkip.setVisibility(View.GONE);
                                                    enterHomeActivity(banner_pos_id, "2");
                                                    mJumpHandler.removeCallbacks(jumpRunnable);
                                                }
                                            } catch (NullPointerException e) {
                                                e.printStackTrace();
                                                btnSkip.setVisibility(View.GONE);
                                                enterHomeActivity(banner_pos_id, "2");
                                                mJumpHandler.removeCallbacks(jumpRunnable);
                                            }
                                        }
                                    });
                                    mJumpHandler.postDelayed(jumpRunnable, 5000);//延迟5秒跳到首页
                                    // Marks that a poster path was taken, so the fallback below is
                                    // skipped.
                                    found = true;
                                    break;
                                }
                                // The banner list had entries, but none was position 1 with poster
                                // JSON.
                                if (!found) {
                                    btnSkip.setVisibility(View.GONE);
                                    enterHomeActivity(banner_pos_id, "2");
                                    mJumpHandler.removeCallbacks(jumpRunnable);
                                }
                            } else {
                                btnSkip.setVisibility(View.GONE);
                                enterHomeActivity(banner_pos_id, "2");
                                mJumpHandler.removeCallbacks(jumpRunnable);
                            }

                        } catch (JSONException e) {
                            // A malformed reply goes home with type "2".
                            e.printStackTrace();
                            enterHomeActivity(banner_pos_id, "2");
                        }

                    }
                });
    }

    /**
     * Stores the downloaded React Native bundle hash; no other code in this class reads it.
     */
    public void onRNDownloadSuccess(String rnHashName) {
        this.rnHashName = rnHashName;
    }

    /**
     * Compresses a downloaded image into simpleTargetPath. On success it deletes the source file
     * and records the compressed file's path under a key derived from imgUrl.
     */
    private void compressWithLuban(final String filename, final String simpleTargetPath, final String imgUrl) {
        final String imageNmae = ImageDownLoadUtil.createDldImageName(imgUrl);
        Luban.with(this)
                .load(filename)
                .ignoreBy(100)
                .setTargetDir(simpleTargetPath)
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Empty paths and GIF files are not compressed.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后删除原图，记录压缩后的图片文件
                        File oldFile = new File(filename);
                        if (oldFile.exists()) {
                            // Deleted only after compression succeeds, so a failure leaves the
                            // original download in place.
                            oldFile.delete();
                        }
                        ShareprefrenceHelper.setStringContent(imageNmae, file.getAbsolutePath());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).launch();

    }

    /**
     * 判断是否显示过隐私政策文案
     */
    public boolean isShownedPrivacy() {
        // Reads the stored consent flag and mirrors it into the static IS_SHOWN_PRIVACY for other
        // components.
        boolean isShow = ShareprefrenceHelper.getPrivacyShow("quadelin");
        LogUtil.d("isShow--" + isShow);
        MyApplication.IS_SHOWN_PRIVACY = isShow;
        return isShow;
    }

    /**
     * Message code that tells mHandler to run doAppInit.
     */
    private final int showPrivacyFinish = 10000;
    /**
     * Created during construction on the main thread; it runs doAppInit after the dialog's OK
     * click handler has returned.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == showPrivacyFinish) {
                doAppInit();
            }
        }
    };

    private void doAppInit() {
        // Marks consent as given before any SDK starts.
        MyApplication.IS_SHOWN_PRIVACY = true;
        // 用户id调取
        getUID();

        //增加GrowingIO埋点
        GrowingIO.startWithConfiguration(MyApplication.getApplication(), new Configuration()
                .trackAllFragments().setTestMode(true).setDebugMode(false)
                .setChannel("production"));

        //增加推送消息接收
        JPushInterface.setDebugMode(false);
        // Push registration starts only here, after consent.
        JPushInterface.init(this);

        //TPush
        XGPushConfig.setAutoInit(false);
        XGPushConfig.enableDebug(this, false);

        MyApplication.getApplication().QYinit();

        MyApplication.getApplication().initTDRisk();


        //阿里SLS log日志
        String userId = ShareprefrenceHelper.getUserId(FlashActivity.this);
        // The remote log client is tagged with the stored user id.
        AliyunLogHelper.getLogInstance().setupSLSClient(FlashActivity.this, true);
        AliyunLogHelper.getLogInstance().setUniqId(userId);

        //增加bugly上报
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        Fresco.initialize(this);

        // Records how the app was opened: code 4 for a "linkim" URI, code 5 when the intent
        // carries no data. Other URIs send no open event.
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {

            Uri uri = intent.getData();
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                LogUtil.d("params uri---" + uri.toString());
                if (uri.toString().startsWith("linkim")) {
                    //直接收到 linkim打开app
                    GrowingIOHelper.gioUploadOpenAppEvent(4);
                }
            }
        } else {
            //点击APP打开
            GrowingIOHelper.gioUploadOpenAppEvent(5);
        }
    }

    /**
     * Builds the consent dialog with two clickable links that open the service agreement and
     * privacy policy in WebActivity via getRealUrl.
     */
    private void showPrivacyAlert() {
        int screenWidth = UIUtil.getScreenWidth(MyApplication.getAppContext());

        SpannableString serviceAgreement = new SpannableString("《服务协议》");
        SpannableString privacyPolicy = new SpannableString("《隐私政策》");

        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View v) {
                String url = getRealUrl("serviceAgreement");
                Intent intent = new Intent(FlashActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.privacy_link_color));
            }
        };
        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = getRealUrl("privacyPolicy");
                Intent intent = new Intent(FlashActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.privacy_link_color));
            }
        };
        // Each label is six characters long, so the span 0 to 6 makes the whole label clickable.
        serviceAgreement.setSpan(agreementClick, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyPolicy.setSpan(privacyClick, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.privacy_layout, null);
        TextView title = view.findViewById(R.id.alert_title);
        title.setText("服务协议与隐私政策");

        TextView content = view.findViewById(R.id.alert_text);

        Button btnCancel = view.findViewById(R.id.btn_cancel);
        // Cancel only closes this screen. No consent is stored, so the next launch shows the
        // dialog again.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btnOK = view.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation starts first. SDK init is queued on mHandler, then consent is
                // persisted and the dialog closed.
                doAfterCheckVersion();
                mHandler.sendMessage(mHandler.obtainMessage(showPrivacyFinish));
                ShareprefrenceHelper.setPrivacyShow("quadelin", true);
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
            }
        });
        content.append(getString(R.string.privacy_content_1));
        content.append(serviceAgreement);
        content.append("和");
        content.append(privacyPolicy);
        content.append(getString(R.string.privacy_content_2));
        // Without LinkMovementMethod the ClickableSpans would draw but not react to taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(view);
        // The dialog cannot be dismissed with back or an outside tap; the user must choose a
        // button.
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.show();
        WindowManager.LayoutParams lp = mAlertDialog.getWindow().getAttributes();
        // Width is the screen width minus 200 px, for example 1080 becomes 880, centred
        // horizontally.
        lp.width = screenWidth - 200;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        mAlertDialog.getWindow().setAttributes(lp);

    }

    private Bundle handlePushIntent() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null && !uri.isOpaque()) {
            Bundle params = new Bundle();
            String paramsJson = new Gson().toJson(uri.getQueryParameterNames());
            LogUtil.d("----params-----" + paramsJson);
            String type = uri.getQueryParameter("type");
            String url = uri.getQueryParameter("url");
            LogUtil.d("----params2-----:" + type + "   url----:" + url);
            params.putString("type", type);
            params.putString("url", url);
            return params;
        } else {
            LogUtil.d("----params-----");
        }
        return null;
    }

    private void loadSplash(String url) {
        // Glide refuses to start a load for a destroyed activity, so the load is skipped then; an
        // IllegalArgumentException is logged remotely instead of crashing.
        if (!isDestroyed()) {
            try {
                Glide.with(this).load(url).into(ivGuide);
            } catch (IllegalArgumentException e) {
                AliyunLogHelper.getLogInstance().asyncUploadLog(1, "首页加载图片出错！");
            }
        }
    }

    private void receiveLinkData(Intent intent) {
        // Only data URIs starting with "linkim" count as deep links; all others leave
        // mDeepLinkData empty.
        if (intent == null || intent.getData() == null) {
            return;
        }

        Uri uri = intent.getData();
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return;
        }

        LogUtil.d("params uri---" + uri.toString());
        if (!uri.toString().startsWith("linkim")) {
            return;
        }

        mDeepLinkData = uri.toString();
        // This flag makes onCreate run processLinkData instead of the normal startup flow.
        MyApplication.getApplication().setNeedToProcessDeepLink(true);
        String tokenStr = SpUtils.getString(MyApplication.getAppContext(), "token");
        // Without a login token the link is stored under "SP_KEY_DEEPLINK_URL", so it can be read
        // back later.
        if (tokenStr.isEmpty()) {
            LogUtil.d("putString mDeepLinkData: " + mDeepLinkData);
            SpUtils.putString(MyApplication.getAppContext(), "SP_KEY_DEEPLINK_URL", mDeepLinkData);
        }
    }

    private void getUID() {
        // Runs only when no uid is stored yet, so the request is made once until a uid is saved.
        if (TextUtils.isEmpty(SpUtils.getString(MyApplication.getAppContext(), "uid"))) {
            JSONObject jsonObject = CommonUtils.getCommonInfo(MyApplication.getAppContext());
            Map<String, String> header = new ArrayMap<>();
            LogUtil.d("header-----" + jsonObject.toString());
            try {
                // Common device info is sent as JSON in a "baseparams" header.
                header.put("baseparams", jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            NetworkUtil.Companion.getInstance().doHttpGet("http://gateway.app.example/imapp/v1/im/config/base", "/imapp/v1/im/config/base", header, null, new OnNetworkResponse() {
                @Override
                public void OnNetworkFail(@NotNull String message) {
                    LogUtil.d("uid OnNetworkFail---" + message);
                    // The uid is read only from a failure message that looks like a JSON object;
                    // the success and server-error callbacks only log.
                    if (!TextUtils.isEmpty(message) && message.startsWith("{")) {
                        try {
                            String uid = new JSONObject(message).optString("uid");
                            if (!TextUtils.isEmpty(uid)) {
                                SpUtils.putString(MyApplication.getAppContext(), "uid", uid);
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }

                @Override
                public void OnNetworkSuccess(@NotNull String message) {
                    LogUtil.d("uid OnNetworkSuccess:" + message);

                }

                @Override
                public void OnNetworkServerError() {
                    LogUtil.d("uid OnNetworkServerError:");
                }
            });
        }
    }

    /**
     * Chooses the downloaded local H5 bundle when its latest version is newer than the bundled
     * asset, otherwise the asset launch URL, then adds "#" and the page name. For example,
     * "privacyPolicy" gives "<base>#privacyPolicy".
     */
    public String getRealUrl(String htmlFileName) {
        String url;
        if (CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().readLatestVersion()) {
            url = CheckVersionHelper.getInstance().getLocalUrl() + "#" + htmlFileName;
        } else {
            url = CheckVersionHelper.getInstance().getAssetLanchUrl() + "#" + htmlFileName;
        }
        LogUtil.d("trueurl::" + url);
        return url;
    }

    /**
     * Downloads one image into the app's image cache directory, shows it on ivGuide, then
     * compresses the saved file. A failed download is ignored.
     */
    private void downloadSplashImage(String url) {
        final ArrayList<String> imgUrlList = new ArrayList<>();
        imgUrlList.add(url);
        final String simpleTargetPath = MyApplication.getApplication().getImgCacheDir();
        ImageDownLoadUtil.doDownloadImage(this, MyApplication.getApplication().mThreadPool, imgUrlList, simpleTargetPath, false, new ImageDownLoadUtil.OnImageLoaded() {
            @Override
            public void onDownloadComplete(final ArrayList<String> data) {
                if (ivGuide != null) {
                    // The first entry of data is the local path of the single downloaded image.
                    Bitmap bitmap = BitmapFactory.decodeFile(data.get(0));
                    ivGuide.setImageBitmap(bitmap);
                }
                compressWithLuban(data.get(0), simpleTargetPath, url);
            }

            @Override
            public void onDownloadFailure() {

            }
        });
    }
}
