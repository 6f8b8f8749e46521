/*
 * Runs the launch screen. On a launch where the privacy terms have not yet been accepted, it shows
 * a consent dialog and waits for OK; otherwise it starts the analytics, push, logging, crash and
 * image SDKs and routes at once. Routing opens the welcome guide on first open, or fetches
 * promotion banners. When a position-1 banner has a poster URL, the poster is shown with a skip
 * button and a 5-second timer. Each home path goes through one of the two enterHomeActivity
 * overloads, which adds a launchUrl when the local version is newer than the asset version and
 * then finishes this screen. The flags isSkip and isTouchGuide, set by clicks, keep the timer from
 * navigating a second time.
 */
package com.quadelin.android.guide;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.growingio.android.sdk.collection.Configuration;
import com.growingio.android.sdk.collection.GrowingIO;
import com.quadelin.android.MainActivity;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.WebActivity;
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.model.AppInfo;
import com.quadelin.android.model.GuideBanner;
import com.quadelin.android.model.PosterImgIos;
import com.quadelin.android.tools.FixMemLeakUtils;
import com.quadelin.android.utils.CheckVersionHelper;
import com.quadelin.android.utils.ImageDownLoadUtil;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.NetUtils;
import com.quadelin.android.utils.ShareprefrenceHelper;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.UIUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class GuideSplashActiivty extends Activity  {


    @BindView(R.id.iv_splash)
    ImageView ivSplash;

    @BindView(R.id.btn_skip)
    Button btnSkip;
    @BindView(R.id.iv_guide)
    ImageView ivGuide;
    /**
     * Set by the skip button; jumpRunnable reads it so the timer does not open MainActivity again
     * after a skip.
     */
    private boolean isSkip = false;
    /**
     * Set when the poster is tapped; checked by jumpRunnable for the same reason as isSkip.
     */
    private boolean isTouchGuide = false;
    private AppInfo mAppInfo;
    /**
     * Captured once in onCreate, before the stored flag is cleared, so it stays true for this
     * whole first session. It decides between the guide and the banners, and whether tapping the
     * splash image reopens the guide.
     */
    private boolean isFirstOpen = true;
    private Handler mJumpHandler;
    private Gson gson;
    /**
     * Stays "" until a poster is shown, then holds the chosen banner's position as text ("1",
     * since only position 1 is ever chosen); passed to MainActivity as the banner_pos_id extra.
     */
    private String banner_pos_id = "";
    private GuideBanner mGuideBanner;
    /**
     * Banner whose poster is on screen; null until getBannerPic finds a match.
     */
    private GuideBanner.PromotionBannersBean mShownBanner;
    private PosterImgIos mPosterImgIos;
    private Unbinder unbinder;
    /**
     * Request code for the guide screen; onActivityResult only looks at the result code, not at
     * this value.
     */
    private final int FIRST_REQUEST_CODE = 100;

    private Runnable jumpRunnable = null;

    private AlertDialog mAlertDialog;

    private int isForceUpdate = 0;

    private String rnHashName = "";


    private ReactInstanceManager mReactInstanceManager;
    private ReactRootView mRNRootView;
    private static final String TAG = "GuideSplashActiivty";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // Stores the launch timestamp in a static field on MyApplication, where other code can
        // read it.
        MyApplication.START_APP_TIME = System.currentTimeMillis();
        LogUtil.d("startTime-----" + MyApplication.START_APP_TIME);
        setContentView(R.layout.activity_guide_splash);
        unbinder = ButterKnife.bind(this);
        btnSkip.setVisibility(View.GONE);
        ivSplash.setVisibility(View.VISIBLE);
        ivGuide.setVisibility(View.GONE);
        mJumpHandler = new Handler();

        // Reads the first-open flag and, if it is true, stores false right away so the next launch
        // is not treated as first; the field keeps true for this run.
        this.isFirstOpen = ShareprefrenceHelper.isFirstOpen();
        if(isFirstOpen){
            ShareprefrenceHelper.setFirstOpen(!isFirstOpen);

        }
        // Until the privacy terms are accepted, both SDK start-up and routing wait for the
        // dialog's OK button; after that, both run directly here.
        if(!isShownedPrivacy()){
            showPrivacyAlert();
        }else{
            doAppInit();
            doAfterCheckVersion();
        }

        // Only navigates if no click has already done so; it runs when getBannerPic posts it with
        // a delay.
        jumpRunnable = new Runnable() {
            @Override
            public void run() {
                if (!isSkip && !isTouchGuide) {
                    enterHomeActivity(banner_pos_id, "2");
                }
            }
        };

        // 用户同意隐私协议后再初始化各 SDK
        mHandler = new Handler(){
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what){
                    case showPrivacyFinish:{
                        doAppInit();

                    }
                    default:
                        break;
                }
            }
        };
    }


    private void doAfterCheckVersion(){
        if(isFirstOpen){
            enterGuideActivity();
        }else{
            getBannerPic();
        }
    }

    private final int showPrivacyFinish = 10000;
    private Handler mHandler ;
    /**
     * Starts the third-party SDKs. It is reached either directly from onCreate or through the
     * showPrivacyFinish message sent by the privacy dialog's OK button, so it runs once per launch
     * in either case.
     */
    private void doAppInit(){
        GrowingIO.startWithConfiguration(MyApplication.getApplication(), new Configuration()
                .trackAllFragments()
                .setTestMode(true)
                .setDebugMode(false)
                // 可选, 自定义渠道
                .setChannel("production")
        );
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        MyApplication.getApplication().QYinit();
        // The stored user id becomes the unique id of the log client, so uploaded logs can be tied
        // to the user.
        String uid = ShareprefrenceHelper.getUserId(this);
        AliyunLogHelper.getLogInstance().setupSLSClient(this, true);
        AliyunLogHelper.getLogInstance().setUniqId(uid);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        Fresco.initialize(this);
    }



    /**
     * Downloads one image URL into the app's image cache directory. On success it decodes the
     * first downloaded file into ivGuide and then compresses it; a failed download does nothing.
     */
    private void downloadSplashImage(final String imgUrl) {

        ArrayList<String> urls = new ArrayList<>();
        urls.add(imgUrl);
        final String path = MyApplication.getApplication().getImgCacheDir();
        ImageDownLoadUtil.doDownloadImage(GuideSplashActiivty.this, MyApplication.getApplication().mThreadPool, urls, path, false, new ImageDownLoadUtil.OnImageLoaded() {
            @Override
            public void onDownloadComplete(ArrayList<String> data) {
                // ivGuide becomes null once the view bindings are unbound, so the bitmap is only
                // set while the views are bound.
                if (ivGuide != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(data.get(0));

                    ivGuide.setImageBitmap(bitmap);

                }


                // Compression runs even when the view is gone, so the cached copy is still
                // replaced and recorded.
                compressWithLuban(data.get(0), path, imgUrl);

            }

            @Override
            public void onDownloadFailure() {
            }
        });
    }


    /**
     * On either error callback the app goes straight home with type "2", as with no banners.
     */
    private void getBannerPic() {

        // The banner list request is sent without parameters; the host comes from NetUtils.
        NetUtils.getInstance().request(NetUtils.getHost() + "/shoplus-buyer/app/get/allPromotionBanners", null, new NetUtils.Callback() {
            @Override
            public void onError(int statusCode, String msg) {
                LogUtil.e("msg--" + msg);
                enterHomeActivity(banner_pos_id, "2");
            }

            @Override
            public void onNetError(int statusCode, String msg) {
                LogUtil.e("msg2--" + msg);
                enterHomeActivity(banner_pos_id, "2");
            }

            @Override
            public void onScucess(String data) {
                // The response body is parsed into GuideBanner. An empty banner list routes home
                // at once and cancels any pending timer.
                mGuideBanner = gson.fromJson(data, GuideBanner.class);
                if (mGuideBanner.getPromotionBanners().isEmpty()) {
                    btnSkip.setVisibility(View.GONE);
                    enterHomeActivity(banner_pos_id, "2");
                    mJumpHandler.removeCallbacks(jumpRunnable);
                } else {
                    boolean isFindBanner = false;
                    // Picks the first banner at position 1 whose poster_img_ios (a JSON string) is
                    // non-empty, parses that string into PosterImgIos, and stops searching.
                    // Example: for [position 2, position 1 with poster], the second one is chosen.
                    for (GuideBanner.PromotionBannersBean promotionBannersBean : mGuideBanner.getPromotionBanners()) {
                        if (promotionBannersBean.banner_pos_id == 1 && !promotionBannersBean.poster_img_ios.isEmpty()) {
                            isFindBanner = true;
                            mShownBanner = promotionBannersBean;
                            mPosterImgIos = gson.fromJson(promotionBannersBean.poster_img_ios, PosterImgIos.class);
                            // View changes are wrapped in runOnUiThread so they run on the main
                            // thread whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // IP8 is the poster URL that is used. With it, the splash
                                        // view is swapped for the poster view and the skip button
                                        // appears; without it, the app goes home with type "2".
                                        if (mPosterImgIos.IP8 != null && !mPosterImgIos.IP8.isEmpty()) {
                                            ivSplash.setVisibility(View.GONE);
                                            ivGuide.setVisibility(View.VISIBLE);
                                            banner_pos_id = String.valueOf(mShownBanner.banner_pos_id);
                                            btnSkip.setVisibility(View.VISIBLE);
                                            loadSplash(mPosterImgIos.IP8);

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
                            // 5000 ms after a match, jumpRunnable goes home with type "2" unless a
                            // click has already set isSkip or isTouchGuide.
                            mJumpHandler.postDelayed(jumpRunnable, 5000);
                            break;
                        } else {
                            continue;
                        }
                    }
                    // No banner matched position 1 with a poster, so the app goes straight home.
                    if (!isFindBanner) {
                        btnSkip.setVisibility(View.GONE);
                        enterHomeActivity(banner_pos_id, "2");
                        mJumpHandler.removeCallbacks(jumpRunnable);
                    }
                }

            }
        });
    }

    /**
     * Glide rejects loads for a destroyed activity with IllegalArgumentException. This method
     * checks isDestroyed first, and also catches the exception and uploads an error log at level
     * 1.
     */
    private void loadSplash(String imgUrl) {
        if (!this.isDestroyed())
            try {
                Glide.with(this).load(imgUrl).into(ivGuide);

            } catch (IllegalArgumentException e) {
                AliyunLogHelper.getLogInstance().asyncUploadLog(1, "首页加载图片出错！");
            }
    }

    /**
     * The guide's result comes back through onActivityResult; only RESULT_OK goes on to load
     * banners.
     */
    public void enterGuideActivity() {

        Intent intent = new Intent(this, WelcomeGuideActivity.class);
        startActivityForResult(intent, FIRST_REQUEST_CODE);
    }

    /**
     * Type codes used in this file: "1" means the poster was tapped and has no forward URL; "2"
     * covers timeout, skip, errors and missing banners; "3" means the poster was tapped and has a
     * forward URL. finish() removes the splash screen so back does not return to it.
     */
    public void enterHomeActivity(String banner_pos_id, String type) {
        Intent intent = new Intent(this, MainActivity.class);

        // launchUrl is added only when the locally stored version is newer than the bundled asset
        // version; otherwise MainActivity gets no launchUrl extra.
        if(CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()){
            intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
        }

        intent.putExtra("banner_pos_id", banner_pos_id);
        intent.putExtra("type", type);
        startActivity(intent);
        finish();
    }

    /**
     * Type "4" sends forward_url as resource_id and omits banner_pos_id. Every other type sends
     * banner_pos_id plus forward_url as forwardurl. Both branches then finish this screen.
     */
    public void enterHomeActivity(String banner_pos_id, String type, String forward_url) {
        if (type.equals("4")) {
            Intent intent = new Intent(this, MainActivity.class);
            if(CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()){
                intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
            }
            intent.putExtra("type", type);
            intent.putExtra("resource_id", forward_url);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            if(CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().getLocalVersion()){
                intent.putExtra("launchUrl", CheckVersionHelper.getInstance().getLocalUrl());
            }
            intent.putExtra("banner_pos_id", banner_pos_id);
            intent.putExtra("type", type);
            intent.putExtra("forwardurl", forward_url);
            startActivity(intent);
        }
        finish();

    }



    @OnClick({R.id.btn_skip, R.id.iv_guide, R.id.iv_splash})
    public void onButterKnifeBtnClick(View view) {
        switch (view.getId()) {
            case R.id.btn_skip:

                // Clears the first_open key through SpUtils, a different store from the one
                // ShareprefrenceHelper reads in onCreate.
                SpUtils.putBoolean(GuideSplashActiivty.this, "first_open", false);
                isSkip = true;
                enterHomeActivity(banner_pos_id, "2");
                break;
            case R.id.iv_guide:
                isTouchGuide = true;

                // Reads the banner whose poster is shown, which is set because the poster view is
                // visible only after banners loaded.
                if (!mShownBanner.poster_img_ios.isEmpty()) {
                    // Checked in order: a forward URL that is non-empty after trimming gives type
                    // "3"; otherwise a set banner_pos_id gives "1"; otherwise "2". Example:
                    // forward_url "  " trims to empty, and banner_pos_id "1" is set once the
                    // poster shows, so the result is type "1".
                    if(!mShownBanner.forward_url.trim().isEmpty() ) {
                        enterHomeActivity(banner_pos_id, "3", mShownBanner.forward_url.trim());

                    } else if (!banner_pos_id.isEmpty()) {
                        enterHomeActivity(banner_pos_id,"1");

                    } else {
                        enterHomeActivity(banner_pos_id, "2");

                    }
                } else {

                    enterHomeActivity(banner_pos_id, "2");
                }

                break;
            // Tapping the splash image only matters on first open, where it reopens the guide. It
            // returns before removeCallbacks because nothing has navigated home.
            case R.id.iv_splash:

                if(isFirstOpen) {
                    enterGuideActivity();
                }
                return;
            default:
                return;
        }
        // Reached only after a skip or poster tap has navigated home; cancels the pending timer so
        // it cannot fire later.
        mJumpHandler.removeCallbacks(jumpRunnable);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK from the guide loads banners; other results leave the splash screen as it
        // is.
        if (resultCode == RESULT_OK) {
            getBannerPic();


        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }


    /**
     * Builds a non-cancelable consent dialog. Its text has two clickable links that open
     * WebActivity at URLs from getRealUrl. Cancel closes this screen; OK routes, triggers SDK
     * start-up and records acceptance.
     */
    private void showPrivacyAlert(){
        int screenWidth = UIUtil.getScreenWidth(MyApplication.getAppContext());
        SpannableString serviceAgreement = new SpannableString("《服务协议》");
        SpannableString privacyPolicy = new SpannableString("《隐私政策》");


        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                String url = getRealUrl("serviceAgreement");

                Intent intent = new Intent(GuideSplashActiivty.this, WebActivity.class);
                intent.putExtra("url",url);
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
                Intent intent = new Intent(GuideSplashActiivty.this, WebActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.privacy_link_color));
            }
        };

        // The span covers indices 0 to 6, which is the whole of each six-character bracketed link
        // string.
        serviceAgreement.setSpan(agreementClick, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        privacyPolicy.setSpan(privacyClick, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = getLayoutInflater().inflate(R.layout.privacy_layout, null);
        TextView title = view.findViewById(R.id.alert_title);
        title.setText("服务协议与隐私政策");
        TextView alertText = view.findViewById(R.id.alert_text);
        Button alertCancel = view.findViewById(R.id.btn_cancel);
        alertCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the dialog cannot be cancelled, this button and OK are the only ways out
                // of it.
                GuideSplashActiivty.this.finish();
            }
        });
        Button alertOk = view.findViewById(R.id.btn_ok);
        alertOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing starts here, and doAppInit then runs from the handler message. Storing
                // the flag makes later launches skip the dialog.
                doAfterCheckVersion();
                mHandler.sendMessage(mHandler.obtainMessage(showPrivacyFinish));
                ShareprefrenceHelper.setPrivacyShow("quadelin",true);
                if(mAlertDialog!=null) {
                    mAlertDialog.dismiss();
                }
            }
        });



        alertText.append(getString(R.string.privacy_content_1));
        alertText.append(serviceAgreement);
        alertText.append("和");
        alertText.append(privacyPolicy);
        alertText.append(getString(R.string.privacy_content_2));
        // LinkMovementMethod is what makes the ClickableSpans respond to taps inside a TextView.
        alertText.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setView(view);
        builder.setCancelable(false);
        mAlertDialog = builder.create();
        mAlertDialog.show();
        // The dialog width is set after show(): 200 px less than the screen width, centred
        // horizontally. Example: a 1080 px screen gives 880.
        WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.width = screenWidth - 200;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        mAlertDialog.getWindow().setAttributes(params);


    }
    public boolean isShownedPrivacy(){
        boolean isShow = ShareprefrenceHelper.getPrivacyShow("quadelin");
        LogUtil.d("isShow--" + isShow);
        return isShow;
    }

    /**
     * Builds the URL for a policy page by appending "#" and the page name to a base URL. The local
     * URL is used when the latest version read is newer than the asset version; otherwise the
     * bundled launch URL is used. Example: "privacyPolicy" gives base + "#privacyPolicy".
     */
    public String getRealUrl(String pagename){
        String url = "";
        if(CheckVersionHelper.getInstance().getAssetVersion() < CheckVersionHelper.getInstance().readLatestVersion()){
            url = CheckVersionHelper.getInstance().getLocalUrl() + "#"+pagename;
        }else{
            url = CheckVersionHelper.getInstance().getAssetLanchUrl() + "#"+pagename;
        }
        LogUtil.d("trueurl::" + url);
        return url;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending timer so jumpRunnable cannot start MainActivity after this screen is
        // gone.
        mJumpHandler.removeCallbacks(jumpRunnable);
        FixMemLeakUtils.fixLeak(MyApplication.getAppContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears first_open each time the screen pauses, including when the guide or MainActivity
        // opens over it.
        SpUtils.putBoolean(GuideSplashActiivty.this, "first_open", false);
    }



    public void onRNDownloadSuccess(String resourceName){
        this.rnHashName = resourceName;

    }

    /**
     * Luban skips files up to 100 KB, and the filter excludes empty paths and .gif files. On
     * success the file at the source path is deleted and the compressed file's path is stored
     * under a name derived from the image URL. Start and error callbacks do nothing.
     */
    private void compressWithLuban(String path, String targetDir, String imgUrl) {
        final String newName = ImageDownLoadUtil.createDldImageName(imgUrl);
        Luban.with(this)
                .load(path)
                .ignoreBy(100)
                .setTargetDir(targetDir)
                .setFocusAlpha(false)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        File oldFile = new File(path);
                        if (oldFile.exists()) {
                            oldFile.delete();
                        }

                        ShareprefrenceHelper.setStringContent(newName, file.getAbsolutePath());


                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                    }
                }).launch();
    }
}
