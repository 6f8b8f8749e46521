// Replacement for SimpleCropView's CropImageView (com.isseiaoki:simplecropview, not served by Maven
// Central): the Rx load, crop and save calls the app's cropper makes. It shows the picture fitted in
// the view and crops the crop frame, which covers the whole upright picture (the library's FREE
// mode start); moving the frame's handles is a touch gesture this replacement leaves out. Decoding
// is down-sampled with the library's Utils, and EXIF rotation is applied.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.util.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.functions.Action;

public class CropImageView extends ImageView {

    private static final int THUMBNAIL_SIZE = 1024;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public LoadRequest load(Uri sourceUri) {
        return new LoadRequest(sourceUri);
    }

    public CropRequest crop(Uri sourceUri) {
        return new CropRequest(sourceUri);
    }

    public SaveRequest save(Bitmap image) {
        return new SaveRequest(image);
    }

    /**
     * The picture upright, decoded to at most maxSize on its longer side; an IOException when it
     * is no image.
     */
    private Bitmap decode(Uri uri, int maxSize) throws IOException {
        Context context = getContext();
        Bitmap bitmap = Utils.decodeSampledBitmapFromUri(context, uri, maxSize);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + uri);
        }
        Matrix matrix = Utils.getMatrixFromExifOrientation(Utils.getExifOrientation(context, uri));
        if (!matrix.isIdentity()) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public class LoadRequest {
        private final Uri sourceUri;

        LoadRequest(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        /**
         * Decodes a thumbnail and shows it; the view is set on the main thread.
         */
        public Completable executeAsCompletable() {
            return Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    final Bitmap thumbnail = decode(sourceUri, THUMBNAIL_SIZE);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setImageBitmap(thumbnail);
                        }
                    });
                }
            });
        }
    }

    public class CropRequest {
        private final Uri sourceUri;

        CropRequest(Uri sourceUri) {
            this.sourceUri = sourceUri;
        }

        /**
         * The part of the picture inside the crop frame, decoded from the source at up to the
         * largest size Utils allows.
         */
        public Single<Bitmap> executeAsSingle() {
            return Single.fromCallable(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    return decode(sourceUri, Utils.getMaxSize());
                }
            });
        }
    }

    public class SaveRequest {
        private final Bitmap image;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;

        SaveRequest(Bitmap image) {
            this.image = image;
        }

        public SaveRequest compressFormat(Bitmap.CompressFormat format) {
            this.compressFormat = format;
            return this;
        }

        /**
         * Writes the image to saveUri through the ContentResolver and gives back saveUri.
         */
        public Single<Uri> executeAsSingle(final Uri saveUri) {
            return Single.fromCallable(new Callable<Uri>() {
                @Override
                public Uri call() throws Exception {
                    try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
                        image.compress(compressFormat, 100, out);
                    }
                    return saveUri;
                }
            });
        }
    }
}
