/*
 * Pages a list of image URIs or paths through a DragViewPager with one zoomable
 * SubsamplingScaleImageView per entry. initPhoto builds the views and starts a Glide download for
 * each; a finished download is shown and, at the starting index, handed to the pager as its
 * current view. Views stay in mPhoto by list index and are reused as pages come and go.
 */
package com.quadelin.dragviewpager.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.quadelin.dragviewpager.widget.DragViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonImageAdapter extends PagerAdapter {
    private List<SubsamplingScaleImageView> mPhoto = new ArrayList<>();
    private Activity mContext;
    private int mShowPosition = 0;
    private List<String> mList;
    private DragViewPager mPager;

    public CommonImageAdapter(Activity activity, List<String> list, DragViewPager pager) {
        this.mContext = activity;
        this.mList = list;
        this.mPager = pager;
        pager.setAdapter(this);
        initPhoto();
    }

    public CommonImageAdapter(Activity activity, List<String> list, DragViewPager pager, int position) {
        this.mContext = activity;
        this.mList = list;
        this.mPager = pager;
        this.mShowPosition = position;
        pager.setAdapter(this);
        initPhoto();
    }

    // creates image views only for entries added since the last call
    private void initPhoto() {
        // Starting at the current view count makes this incremental: with 3 views built and a list
        // grown to 5, only indices 3 and 4 are created, so new entries must be appended at the
        // end.
        int length = mPhoto.size();
        final List<SubsamplingScaleImageView> photos = new ArrayList<>();
        ViewGroup.LayoutParams params = new ViewPager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        for (int i = length; i < mList.size(); i++) {
            final SubsamplingScaleImageView photoView = new SubsamplingScaleImageView(mContext);

            photoView.setMaxScale(10);
            photoView.setZoomEnabled(true);
            photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
            photoView.setLayoutParams(params);
            photos.add(photoView);
            final int position = i;
            Glide.with(mContext)
                    .load(mList.get(i))
                    .downloadOnly(new ViewTarget<SubsamplingScaleImageView, File>(photoView) {
                        @Override
                        @NonNull
                        public SubsamplingScaleImageView getView() {
                            return super.getView();
                        }

                        @Override
                        public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {

                            photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM);
                            photoView.setImage(ImageSource.uri(Uri.fromFile(resource)));
                            photoView.setDoubleTapZoomStyle(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER_IMMEDIATE);
                            // Called after every finished load, so a postponed enter transition
                            // resumes once the first image is ready.
                            ActivityCompat.startPostponedEnterTransition(mContext);
                            // position is captured per iteration, so only the view at the starting
                            // index becomes the pager's current view; if its load fails that call
                            // never happens.
                            if (position == mShowPosition) {
                                mPager.setCurrentShowView(photoView);
                            }
                        }
                    });
        }
        mPhoto.addAll(photos);
        photos.clear();
    }

    @Override
    public void destroyItem( ViewGroup container, int position, Object object) {
        // The view is only detached; it stays in mPhoto with its loaded image so instantiateItem
        // can re-add it.
        container.removeView(mPhoto.get(position));
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public View getItem(int position) {
        return mPhoto.get(position);
    }

    @Override
    public boolean isViewFromObject( View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mPhoto.get(position));
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return mPhoto.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // Views are built before the superclass notifies the pager, so any new index already has a
        // view when pages are instantiated.
        initPhoto();
        super.notifyDataSetChanged();
    }
}
