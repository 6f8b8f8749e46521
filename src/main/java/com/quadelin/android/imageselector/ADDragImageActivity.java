/*
 * Full-screen, swipeable viewer for a list of image URLs. It is started through startImagePage,
 * which uses a shared-element transition named "img" when a source view is given and a fade
 * otherwise. The start page comes from the intent or, after recreation, from the saved state.
 * Arrow buttons step the pager, and an indicator shows "current of total". The download button
 * records an analytics event and saves the visible image. A tap, a drag-release or back all finish
 * through transitionFinish, which returns the current index under STATE_POSITION.
 */
package com.quadelin.android.imageselector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.app.SharedElementCallback;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.collection.AbstractGrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.utils.ImageDownLoadUtil;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.dragviewpager.adapter.ImagePagerAdapter;
import com.quadelin.dragviewpager.widget.DragViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ADDragImageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by startImagePage and onCreate/initView.
     */
    private static final String EXTRA_IMAGE_INDEX = "image_index";
    private static final String EXTRA_IMAGE_URLS = "image_urls";
    /**
     * Used both as the saved-instance key and as the result extra holding the index being viewed
     * on close.
     */
    public static final String STATE_POSITION = "STATE_POSITION";

    private DragViewPager mPager;
    private TextView indicator;
    private ArrayList<String> mImgs;
    private int pagerPosition;
    private ImagePagerAdapter mAdapter;
    private ImageView mLeftArr, mRightArr;
    private ImageButton mBtnDownload;

    // 简化ADDragImageActivity.startImagePage()的重载函数，需要参数时由成员变量传参
    private static JSONObject mParams;

    /**
     * Any JSONException, for example a missing key in mParams, skips the remaining puts. The event
     * is still sent below with whatever was added. currentItem is zero-based, so the first image
     * is reported as "0".
     */
    private void growingioEvent(int currentItem) {
        AbstractGrowingIO growingIO = AbstractGrowingIO.getInstance();

        JSONObject actionAttribute = new JSONObject();
        try {
            actionAttribute.put("environment", "production");
            // Timestamp pattern is year-month-day-hour-minute-second joined by dashes, formatted
            // with the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
            String date = sdf.format(new Date());
            actionAttribute.put("exposure_time", date);
            // 页面名称，选填自行写入
            actionAttribute.put("pageName_var", "单图下载页面");
            // 流程名称，选填自行写入
            actionAttribute.put("flowName_var", "下载按钮");
            // 自己记录是流程的第几步，选填自行写入
            actionAttribute.put("flowPosition_var", currentItem + "");
            // The value read from sale_spu_id is sent under the key spu_id. Without params (never
            // set, or set to null) the event goes without both.
            if (mParams != null) {
                actionAttribute.put("product_spu_id", mParams.getString("product_spu_id"));
                actionAttribute.put("spu_id", mParams.getString("sale_spu_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        growingIO.track("allFlowLocationClick", actionAttribute);
    }


    private void initView() {

        // mImgs must be non-null here, because its size is read a few lines below.
        mImgs = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        mPager = (DragViewPager) findViewById(R.id.pager);
        // 单击、下滑拖拽结束、松开 回调
        mPager.setIAnimClose(new DragViewPager.IAnimClose() {

            @Override
            public void onPictureSwapDown(View v, float distanceX, float distanceY) {
            }

            @Override
            public void onPictureClick() {
                transitionFinish();
            }

            @Override
            public void onPictureRelease(View v) {
                transitionFinish();
            }
        });
        // A limit equal to the image count keeps every page alive. The enter callback can then
        // fetch the current page's view at any position.
        mPager.setOffscreenPageLimit(mImgs.size());

        // The indicator below reads mPager.getAdapter(), so it relies on the pager having an
        // adapter by that point.
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), mImgs, mPager, pagerPosition);
        indicator = (TextView) findViewById(R.id.indicator);
        mLeftArr = (ImageView) findViewById(R.id.iv_arrow_left);
        mLeftArr.setOnClickListener(this);
        mRightArr = (ImageView) findViewById(R.id.iv_arrow_right);
        mRightArr.setOnClickListener(this);
        mBtnDownload = (ImageButton) findViewById(R.id.btn_img_download);
        mBtnDownload.setOnClickListener(this);

        // Starts at page 1. For a non-zero start page, setCurrentItem below triggers
        // onPageSelected, which rewrites the text.
        String text = getString(R.string.pager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {

                // With 3 images, position 0 disables left, position 2 disables right and position
                // 1 enables both. The position 0 test is checked first.
                if (position == 0) {
                    mLeftArr.setEnabled(false);
                    mRightArr.setEnabled(true);
                } else if (position == mPager.getAdapter().getCount() - 1) {
                    mLeftArr.setEnabled(true);
                    mRightArr.setEnabled(false);
                } else {
                    mLeftArr.setEnabled(true);
                    mRightArr.setEnabled(true);
                }
                String text = getString(R.string.pager_indicator, mPager.getCurrentItem() + 1, mPager
                        .getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Called after the listener is registered, so moving to a non-zero start page updates the
        // arrows and the indicator.
        mPager.setCurrentItem(pagerPosition);

        // 进入后执行必须在ViewPager初始化之后
        setEnterSharedElementCallback(new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Replaces the mapping with the view of the page now shown under "img". The
                // matching transition then animates to that page, not to the one the viewer opened
                // on.
                View sharedView = mAdapter.getItem(mPager.getCurrentItem()).getView();
                sharedElements.clear();
                sharedElements.put("img", sharedView);
            }
        });
    }

    /**
     * Stores params in the static field that growingioEvent reads later, then delegates to the
     * overload without params.
     */
    public static void startImagePage(Activity activity, ArrayList<String> imgUrls, int pagerPosition
            , JSONObject params, @Nullable View sharedView) {
        mParams = params;
        startImagePage(activity, imgUrls, pagerPosition, sharedView);
    }

    public static void startImagePage(Activity activity, ArrayList<String> imgUrls, int pagerPosition
            , @Nullable View sharedView) {
        Intent intent = new Intent(activity, ADDragImageActivity.class);
        intent.putExtra(EXTRA_IMAGE_URLS, imgUrls);
        intent.putExtra(EXTRA_IMAGE_INDEX, pagerPosition);
        Bundle options = null;
        // With no source view, a custom fade runs. Otherwise a scene transition named "img" is
        // built, and that name must match the key used in onMapSharedElements.
        if (sharedView == null) {  // 使用普通的动画，类似QQ头像
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeCustomAnimation(activity
                    , R.anim.dragimg_fade_in, R.anim.dragimg_fade_out);
            options = optionsCompat.toBundle();
        } else {  // 使用深入动画，类似微信图片
            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                    .makeSceneTransitionAnimation(activity, sharedView, "img");
            options = optionsCompat.toBundle();
        }
        ContextCompat.startActivity(activity, intent, options);
    }

    /**
     * Hands the current zero-based index back to the caller with RESULT_OK. The fade set after
     * finish replaces the default close animation.
     */
    private void transitionFinish() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt(STATE_POSITION, mPager.getCurrentItem());
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same path, so the caller also receives the index when the user
        // leaves with back.
        transitionFinish();
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);

        if (v.getId() == R.id.iv_arrow_left) {
            // ViewPager clamps out-of-range items, so pressing left on page 0 (-1) or right on the
            // last page stays put.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else if (v.getId() == R.id.iv_arrow_right) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        } else if (v.getId() == R.id.btn_img_download) {
            //growingio
            // 新增自定义事件
            growingioEvent(mPager.getCurrentItem());

            // Only the image on screen is saved; it is wrapped in a one-item list because the
            // download utility takes a list.
            String url = mImgs.get(mPager.getCurrentItem());

            ArrayList<String> imgUrls = new ArrayList<>();
            imgUrls.add(url);
            //保存图片存储地址
            String localPath = MyApplication.getApplication().FILE_IMAGE.getAbsolutePath();
            ImageDownLoadUtil.doDownloadImage(this, MyApplication.getApplication()
                    .mThreadPool, imgUrls, localPath, new ImageDownLoadUtil.OnImageLoaded() {
                @Override
                public void onDownloadComplete(ArrayList<String> localPaths) {
                    // The saved toast appears only when the callback reports at least one local
                    // path.
                    if (localPaths != null && !localPaths.isEmpty()) {
                        ToastUtil.show(ADDragImageActivity.this, "已保存至相册");
                    }
                }

                @Override
                public void onDownloadFailure() {
                    ToastUtil.show(getResources().getString(R.string.image_has_download));
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why these two calls
        // come before it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        setContentView(R.layout.activity_adaddragimage);

        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        // A saved position overrides the intent's index, so after recreation the viewer reopens on
        // the page last shown.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION, 0);
        }
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current page under the key that onCreate reads back on recreation.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }
}
