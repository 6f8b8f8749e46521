/*
 * Pages through images with a ViewPager. Each page is an ImageView built when the pager asks for
 * it, filled by Glide from the entry's toString(), and removed when the pager drops it. The view
 * serves as the page's key object.
 */
package com.quadelin.android.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * One full-screen page per image URL or file path.
 */
public class ViewpagerAdapter extends PagerAdapter {
    private final Activity mActivity;
    /**
     * A raw list; each element only needs a toString() that gives a URL or file path Glide can
     * load.
     */
    private final ArrayList mImages;

    public ViewpagerAdapter(Activity activity, ArrayList images) {
        mActivity = activity;
        mImages = images;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check is enough, because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView image = new ImageView(mActivity);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(mActivity).load(mImages.get(position).toString()).into(image);
        // Added to the container before returning, as the pager expects the page to be attached.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
