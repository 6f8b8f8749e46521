package com.quadelin.dragviewpager.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bumptech.glide.Glide;
import com.quadelin.dragviewpager.widget.DragViewPager;

import java.util.ArrayList;

/**
 * One full-screen picture page per URL for a DragViewPager. Like CommonImageAdapter it sets
 * itself as the pager's adapter, and it tells the pager which page's view is shown: the page at
 * the given position once its view exists, then each page the pager makes primary.
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private static final String ARG_URL = "url";
    private static final String ARG_FIRST_SHOWN = "first_shown";

    private final ArrayList<String> mUrls;
    private final DragViewPager mPager;
    private final int mShowPosition;
    private final Fragment[] mFragments;

    public ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls, DragViewPager pager, int position) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mUrls = urls;
        this.mPager = pager;
        this.mShowPosition = position;
        this.mFragments = new Fragment[urls.size()];
        pager.setAdapter(this);
    }

    @Override
    public int getCount() {
        return mUrls.size();
    }

    /**
     * The page fragment of the position, the same one each time.
     */
    @Override
    public Fragment getItem(int position) {
        if (mFragments[position] == null) {
            Bundle args = new Bundle();
            args.putString(ARG_URL, mUrls.get(position));
            args.putBoolean(ARG_FIRST_SHOWN, position == mShowPosition);
            ImageFragment fragment = new ImageFragment();
            fragment.setArguments(args);
            mFragments[position] = fragment;
        }
        return mFragments[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        View view = ((Fragment) object).getView();
        if (view != null) {
            mPager.setCurrentShowView(view);
        }
    }

    /**
     * One picture, fitted to the screen and loaded with Glide.
     */
    public static class ImageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ImageView imageView = new ImageView(inflater.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (getArguments().getBoolean(ARG_FIRST_SHOWN)) {
                ((DragViewPager) container).setCurrentShowView(imageView);
            }
            return imageView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            Glide.with(this).load(getArguments().getString(ARG_URL)).into((ImageView) view);
        }
    }
}
