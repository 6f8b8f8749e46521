/*
 * Implements the image picker's ImageLoader with Picasso. It loads a local file by its file Uri,
 * scales it to fit inside width×height and binds it to the ImageView. Neither method reads from or
 * writes to Picasso's memory cache; only displayImage shows a default image while loading and on
 * failure.
 */
package com.quadelin.android.imageloader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.quadelin.android.R;
import com.lzy.imagepicker.loader.ImageLoader;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 描    述：Picasso图片加载工具类
 */
public class PicassoImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // centerInside only works after resize. It keeps the aspect ratio, so a 2000×1000 file in
        // a 200×200 box comes out 200×100. NO_CACHE with NO_STORE skips the memory cache on both
        // lookup and store.
        Picasso.with(activity)
                .load(Uri.fromFile(new File(path)))
                .placeholder(R.drawable.ic_default_image)
                .error(R.drawable.ic_default_image)
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // Same scaling and cache policy as displayImage, but without placeholder or error
        // drawables.
        Picasso.with(activity)
                .load(Uri.fromFile(new File(path)))
                .resize(width, height)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(imageView);
    }

    @Override
    public void clearMemoryCache() {

    }
}
