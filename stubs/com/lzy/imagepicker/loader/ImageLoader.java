// Replacement for lzy ImagePicker (com.lzy.widget:imagepicker, not served by Maven Central): the
// image-loading hook the app implements with Glide, Picasso, UIL or xUtils.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
