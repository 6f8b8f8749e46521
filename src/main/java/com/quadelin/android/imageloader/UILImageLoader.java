/*
 * Implements the image picker's ImageLoader with Universal Image Loader. Both methods turn the
 * local path into a file Uri string and hand it to the library's singleton with a target size of
 * width×height. The library's class is written fully qualified because its simple name clashes
 * with the imported picker interface.
 */
package com.quadelin.android.imageloader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;

/**
 * 描    述：UIL图片加载工具类
 */
public class UILImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        ImageSize targetSize = new ImageSize(width, height); // result Bitmap will be fit to this size
        // The library's singleton must be initialised with a configuration before this call; if it
        // is not, getInstance().displayImage throws.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), imageView, targetSize);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        ImageSize targetSize = new ImageSize(width, height); // result Bitmap will be fit to this size
        // Identical to displayImage, so previews and thumbnails are loaded the same way.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(Uri.fromFile(new File(path)).toString(), imageView, targetSize);
    }

    @Override
    public void clearMemoryCache() {

    }
}
