/*
 * Implements the image picker's ImageLoader on top of Glide. It turns a local file path into a
 * file Uri and binds it to the given ImageView, either with a default image while loading and on
 * error (displayImage) or without one (displayImagePreview).
 */
package com.quadelin.android.imageloader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quadelin.android.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

/**
 * 描    述：Glide图片加载工具类
 */
public class GlideImageLoader implements ImageLoader {

    /**
     * path must be a local file path, since it is wrapped as a file Uri. The same default drawable
     * covers both the loading and the failed state. DiskCacheStrategy.ALL keeps both the decoded
     * source and the resized result on disk.
     */
    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .error(R.drawable.ic_default_image)
                .placeholder(R.drawable.ic_default_image)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // Same load as displayImage but without placeholder or error drawables.
        Glide.with(activity)
                .load(Uri.fromFile(new File(path)))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {

    }
}
