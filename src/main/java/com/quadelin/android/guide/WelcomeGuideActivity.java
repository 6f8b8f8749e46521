/*
 * Builds one ImageView per guide image, stretched to fill its page, and pages them in a ViewPager.
 * The start button shows only while the last page is selected. Tapping it ends the activity with
 * RESULT_OK.
 */
package com.quadelin.android.guide;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.quadelin.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次打开的引导页。FlashActivity 以 startActivityForResult 启动它，最后一页点击"立即体验"后
 * 返回 RESULT_OK，FlashActivity 随后展示开屏。
 */
public class WelcomeGuideActivity extends Activity {

    /**
     * The page order; the last entry's index decides when the start button shows, so adding an
     * image moves the button to the new last page.
     */
    private static final int[] GUIDE_IMAGES = {
            R.drawable.guide_page_1,
            R.drawable.guide_page_2,
            R.drawable.guide_page_3
    };

    private ViewPager mViewPager;
    private Button btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_guide);
        mViewPager = findViewById(R.id.guide_pager);
        btnStart = findViewById(R.id.btn_guide_start);

        // Every page view is built up front, one per image, in the order of GUIDE_IMAGES.
        List<View> guideViews = new ArrayList<>();
        for (int image : GUIDE_IMAGES) {
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(image);
            guideViews.add(imageView);
        }
        mViewPager.setAdapter(new GuideViewPagerAdapter(guideViews));

        // 只在最后一页显示"立即体验"
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three images the button is visible only at position 2. This listener runs
                // on page changes, so it does not set the button for the first page shown.
                btnStart.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });

        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before finish so that the caller receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
