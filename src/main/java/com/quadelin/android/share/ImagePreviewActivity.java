/*
 * Full-screen pager that shows the image URLs passed in the intent, opens at a chosen index and
 * can save the page in view to the gallery. onCreate reads "items" and "selected_image_position",
 * binds views and sets up the pager. The page listener keeps saveId and the "n of total" header in
 * step with the selected page. The save button downloads the URL at saveId and writes the bitmap
 * to the gallery.
 */
package com.quadelin.android.share;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadelin.android.R;
import com.quadelin.android.adapter.ViewpagerAdapter;
import com.quadelin.android.common.CommonFragmentActivity;
import com.quadelin.android.utils.ImageUtils;
import com.quadelin.android.utils.ToastUtil;
import com.lzy.imagepicker.view.ViewPagerFixed;

import java.util.ArrayList;

public class ImagePreviewActivity extends CommonFragmentActivity {
    /**
     * Holds the URL strings; onCreate replaces it with the "items" extra, which must be non-null
     * for the adapter and for list.size().
     */
    private ArrayList list = new ArrayList();
    /**
     * Index of the page to open first; it defaults to 0 when the extra is absent.
     */
    protected int position = 0;
    @BindView(R.id.text_head_name)
    TextView textHeadName;
    @BindView(R.id.img_back)
    ImageView imgBack;
    @BindView(R.id.layout_back)
    RelativeLayout layoutBack;
    @BindView(R.id.layout_action_bar)
    RelativeLayout layoutActionBar;
    @BindView(R.id.viewpager)
    ViewPagerFixed viewpager;
    @BindView(R.id.save)
    TextView save;
    @BindView(R.id.layout_save)
    RelativeLayout layoutSave;

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.d("position=", position + "");
            // Tracking the selected page makes the save button store the image in view, not the
            // one first opened.
            ImagePreviewActivity.this.saveId = position;
            // The header is 1-based, e.g. index 2 of a five-item list shows 3 of 5.
            textHeadName.setText(getString(R.string.ip_preview_image_count, position + 1, list.size()));
        }

    }

    /**
     * Starts at the opening index and follows page changes; it is the list index used when saving.
     */
    private int saveId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        position = this.getIntent().getIntExtra("selected_image_position", 0);
        list = this.getIntent().getStringArrayListExtra("items");
        setContentView(R.layout.activity_img_preview);
        // Binding looks up views in the window, so setContentView must come first.
        ButterKnife.bind(this);
        ViewpagerAdapter viewpagerAdapter = new ViewpagerAdapter(this, list);
        viewpager.setAdapter(viewpagerAdapter);
        // false jumps without animation; the listener is attached afterwards, so this jump fires
        // no onPageSelected and the header and saveId are set by hand below.
        viewpager.setCurrentItem(position, false);
        viewpager.setOnPageChangeListener(new PageChangeListener());
        textHeadName.setText(getString(R.string.ip_preview_image_count, position + 1, list.size()));
        saveId = position;
    }


    @OnClick({R.id.layout_back, R.id.layout_save})
    public void onButterKnifeBtnClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.layout_save:
                // Saving to the gallery happens only once the download succeeds; a failed download
                // or write only shows a toast.
                ImageUtils.getInstance(this).downloadImage(list.get(saveId).toString(), new ImageUtils.Callback() {
                    // The listed actions only run once the download succeeds.
                    @Override
                    public void onScucess(String url, Bitmap bm) {
                        if (ImageUtils.saveImageToGallery(ImagePreviewActivity.this, bm)) {
                            // saveImageToGallery returns false when the write fails, which leads
                            // to the failure toast instead.
                            ToastUtil.show(getString(R.string.saved, "sysyemfile"));
                        } else {
                            ToastUtil.show(R.string.save_fail);
                        }
                    }

                    @Override
                    public void onError(int status, String error) {
                        ToastUtil.show(R.string.save_fail);
                    }
                });

                break;
        }
    }

    /**
     * These lifecycle overrides only call through to the superclass and add no behaviour.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
