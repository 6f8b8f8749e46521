package com.quadelin.android.imageselector.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows the picture to search by, fitted whole inside the view (the clip area).
 */
public class ClipImageView extends ImageView {

    public ClipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setBitmapData(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
