/*
 * Implements the image picker's ImageLoader with xUtils3. Each call builds ImageOptions and binds
 * a local file's Uri string to the ImageView through x.image(). displayImage adds the default
 * drawable for the loading and failed states, while displayImagePreview does not.
 */
package com.quadelin.android.imageloader;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.quadelin.android.R;
import com.lzy.imagepicker.loader.ImageLoader;

import java.io.File;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 描    述：XUtils3图片加载工具类
 */
public class XUtils3ImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888. A 1000×1000 image thus
        // takes about 2,000,000 bytes. The memory cache is kept on, and crop is off, so the image
        // is scaled to the size rather than cut.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.ic_default_image)
                .setFailureDrawableId(R.drawable.ic_default_image)
                .setConfig(Bitmap.Config.RGB_565)
                .setSize(width, height)
                .setCrop(false)
                .setUseMemCache(true)
                .build();
        x.image().bind(imageView, Uri.fromFile(new File(path)).toString(), imageOptions);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        // Same decode settings as displayImage, but no loading or failure drawable is set.
        ImageOptions imageOptions = new ImageOptions.Builder()
                .setConfig(Bitmap.Config.RGB_565)
                .setSize(width, height)
                .setCrop(false)
                .setUseMemCache(true)
                .build();
        x.image().bind(imageView, Uri.fromFile(new File(path)).toString(), imageOptions);
    }

    @Override
    public void clearMemoryCache() {

    }
}
